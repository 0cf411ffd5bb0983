/*
 * Shows picked stickers as rounded tiles loaded from local files, alongside an add tile, choosing
 * the layout for each item from its isAddIcon flag. resolveViewType and getViewTypes share the two
 * type values in the companion object, and the private bindItem styles each tile according to that
 * type.
 */
package com.fenmevia.belribex.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.fenmevia.belribex.GlideApp as ImageLoader
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.PostStickerBean
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder
import com.belribex.commons.util.DrawableBuilder
import java.io.File

class StickerAdapter(private val mContext: Activity) : BaseRecyclerAdapter<PostStickerBean>(mContext) {
    override fun resolveViewType(position: Int): Int {
        // getItem is called for the position, so the adapter's data must contain it when the type
        // is resolved.
        return if (getItem(position).isAddIcon)
            typeAdd
        else
            typeItem
    }

    override fun getViewTypes(): Array<ItemViewType> {
        return arrayOf(ItemViewType(typeItem, R.layout.hi),
                ItemViewType(typeAdd, R.layout.hj)
        )
    }

    override fun initItemView(itemView: View, viewType: Int) {

    }

    override fun bindItem(position: Int, view: View?, viewType: Int, item: PostStickerBean?) {
        // Forwards to the private overload; the position is not used.
        bindItem(view, viewType, item)
    }

    private fun bindItem(view: View?, viewType: Int, item: PostStickerBean?) {
        if (viewType == typeItem) {
            val frameLayout = ViewFinder.findOrCacheView<View>(view, R.id.qj)
            val imageView = ViewFinder.findOrCacheView(view, R.id.o4) as ImageView
            // Sticker tiles get a grey filled rounded background; it is drawn even when the item
            // is null.
            DrawableBuilder.create().cornerRadius(mContext, 10.6f).solidColor("#f2f4f7").into(frameLayout)
            item?.apply {
                // filePath is loaded as a local File, fitted inside the view, with a colour
                // placeholder shown while loading.
                ImageLoader.with(imageView.context).load(File(filePath)).fitCenter().placeholder(R.color.bk).into(imageView)
            }
        } else if (viewType == typeAdd) {
            val frameLayout = ViewFinder.findOrCacheView<View>(view, R.id.qj)
            // The add tile gets a white fill with a thin border and no image.
            DrawableBuilder.create().cornerRadius(mContext, 10.6f).solidColor("#ffffff").stroke(mContext, 1f, "#dee0ec").into(frameLayout)
        }


    }

    companion object {

        /**
         * The two type values must differ, since resolveViewType returns them and getViewTypes
         * maps each to its own layout.
         */
        private val typeItem = 0

        private var typeAdd = 1
    }

}
