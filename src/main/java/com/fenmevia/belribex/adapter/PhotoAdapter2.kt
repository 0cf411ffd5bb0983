/*
 * Shows collected sticker thumbnails in tiles with 10.6 rounded corners. When showAddTile is set,
 * positions 0 and 1 get a white fill with a 1 dp border, and position 0 shows drawable rc instead
 * of its thumbnail. Every other tile gets the default fill and loads its thumbnail URL
 * center-inside.
 */
package com.fenmevia.belribex.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.CollectStickerResult
import com.fenmevia.belribex.loadUrlCenterInside
import com.fenmevia.belribex.util.DensityUtil
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder
import com.belribex.commons.util.DrawableBuilder

class PhotoAdapter2(private val context: Context, private val showAddTile:Boolean):BaseRecyclerAdapter<CollectStickerResult.StickerBean>(context) {
    override fun getViewTypes(): Array<ItemViewType> {
        return arrayOf(ItemViewType(0,R.layout.fn))
    }

    override fun resolveViewType(position: Int): Int {
        return 0
    }

    override fun bindItem(position: Int, view: View?, viewType: Int, item: CollectStickerResult.StickerBean?) {
        bindPhoto(position,view,item)
    }

    private fun bindPhoto(position: Int, view: View?, item: CollectStickerResult.StickerBean?) {
        val photo_base = ViewFinder.findOrCacheView(view, R.id.o4) as ImageView
        // A fresh background is built on every bind, so the border given to positions 0 and 1 does
        // not stay on a tile recycled to another position.
        var backColor = "#f2f4f7"
        if (showAddTile&&(position == 0 || position == 1)){
            backColor ="#ffffff"
            val border = DensityUtil.dpToPx(context,1f)
            val builder = DrawableBuilder.create().cornerRadius(context, 10.6f).solidColor(backColor)
            builder.stroke(border, "#dee0ec")
            builder.into(photo_base)
        }else{
            val builder = DrawableBuilder.create().cornerRadius(context, 10.6f).solidColor(backColor)
            builder.into(photo_base)
        }
        // A null item skips the image step entirely. With showAddTile, only position 0 skips the
        // URL load, so position 1 still loads its thumbnail despite sharing the bordered style.
        item?.let{
            if (showAddTile){
                when(position){
                    0->photo_base.setImageResource(R.drawable.rc)
                    else->loadUrlCenterInside(photo_base,item.thumb)
                }
            }else{
                loadUrlCenterInside(photo_base,item.thumb)
            }
        }
    }

    override fun initItemView(view: View?, viewType: Int) {
    }
}
