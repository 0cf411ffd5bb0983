/*
 * Shows sticker search results as a thumbnail plus the uploader's name prefixed by "@", on a
 * rounded background, and forwards taps to a StickerListener. A tap on the row reports
 * onStickerClick. A tap on the name, which has its own click listener, reports onNameClick
 * instead.
 */
package com.fenmevia.belribex.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.SearchStickerResult
import com.fenmevia.belribex.loadUrlCenterInside
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder
import com.belribex.commons.util.DrawableBuilder

class StickerAdapter2(private val context: Context) : BaseRecyclerAdapter<SearchStickerResult>(context) {

    override fun getViewTypes(): Array<ItemViewType> {
        return arrayOf(ItemViewType(0, R.layout.i2))
    }

    override fun resolveViewType(position: Int): Int {
        return 0
    }

    override fun initItemView(view: View, viewType: Int) {
    }

    override fun bindItem(position: Int, view: View, viewType: Int, item: SearchStickerResult?) {
        bindSticker(position, view, item)
    }

    private fun bindSticker(position: Int, view: View, sticker: SearchStickerResult?) {
        val background: View = ViewFinder.findOrCacheView(view, R.id.a7t)
        val ivSticker = ViewFinder.findOrCacheView(view, R.id.o4) as ImageView
        val tvName = ViewFinder.findOrCacheView(view, R.id.a47) as TextView
        // The background shape is applied on every bind, even when the sticker is null.
        DrawableBuilder.create().cornerRadius(context, 10.6f).solidColor("#f2f4f7")
                .into(background);
        if (sticker != null) {
            ivSticker.loadUrlCenterInside(sticker.thumb)
            tvName.text = "@" + sticker.nickName
            // listener is read when the tap happens, so it can be set or replaced after rows are
            // bound. With no listener, taps do nothing.
            view.setOnClickListener {
                listener?.onStickerClick(sticker)
            }
            tvName.setOnClickListener {
                listener?.onNameClick(sticker)
            }
        }
    }

    var listener: StickerListener? = null

    interface StickerListener {
        fun onStickerClick(sticker: SearchStickerResult)
        fun onNameClick(sticker: SearchStickerResult)
    }


}
