/*
 * Lists hot stickers as cards, each with a rounded light-grey background, a thumbnail and the
 * author's name prefixed with @. Taps on the picture and taps on the name go to the optional
 * listener as separate callbacks, each carrying the sticker object, so the caller can react to
 * them differently.
 */
package com.fenmevia.belribex.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.HotSticker
import com.fenmevia.belribex.loadUrlCenterInside
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder
import com.belribex.commons.util.DrawableBuilder

class StickerAdapter3(private val mContext: Context) : BaseRecyclerAdapter<HotSticker>(mContext) {

    var listener: OnStickerActionListener? = null

    override fun bindItem(position: Int, view: View, viewType: Int, item: HotSticker?) {
        bindSticker(position, view, item)
    }

    override fun initItemView(view: View, viewType: Int) {

    }

    override fun getViewTypes(): Array<ItemViewType> {
        return arrayOf(ItemViewType(VIEW_TYPE_STICKER, R.layout.i2))
    }

    override fun resolveViewType(position: Int): Int {
        return VIEW_TYPE_STICKER
    }

    private fun bindSticker(position: Int, view: View, sticker: HotSticker?) {
        val background = ViewFinder.findOrCacheView<View>(view, R.id.a7t)
        val stickerPic = ViewFinder.findOrCacheView<ImageView>(view, R.id.o4)
        val tvName = ViewFinder.findOrCacheView<TextView>(view, R.id.a47)
        // The background is rebuilt on every bind, before the null check, so a null item still
        // gets the rounded card.
        DrawableBuilder.create()
                .cornerRadius(mContext, 10.6f)
                .solidColor("#f2f4f7")
                .into(background)
        // For a null item the picture, the name and the click handlers are left as they were, so a
        // recycled view keeps its previous sticker's content.
        if (sticker != null) {
            stickerPic.loadUrlCenterInside(sticker.thumb)
            // A nickname of "mio" shows as "@mio". A null nickName shows "@null", because Kotlin
            // string concatenation writes null that way.
            tvName.text = "@" + sticker.nickName
            stickerPic.setOnClickListener {
                listener?.onStickerClick(sticker)
            }
            tvName.setOnClickListener {
                listener?.onStickerNameClick(sticker)
            }
        }
    }

    interface OnStickerActionListener {
        fun onStickerClick(sticker: HotSticker)
        fun onStickerNameClick(sticker: HotSticker)
    }

    companion object {


        private val VIEW_TYPE_STICKER = 0
    }
}
