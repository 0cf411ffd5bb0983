/*
 * Shows a list of fork preview thumbnails in a single layout, loading each item's thumb URL into
 * the R.id.mq image view.
 */
package com.fenmevia.belribex.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.ForkPreviewResult
import com.fenmevia.belribex.loadUrl
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder

class ThumbAdapter(private val mContext: Context) : BaseRecyclerAdapter<ForkPreviewResult>(mContext) {

    override fun bindItem(position: Int, view: View?, viewType: Int, item: ForkPreviewResult?) {
        val content = ViewFinder.findOrCacheView<ImageView>(view, R.id.mq)
        // A null item skips loading, so the recycled view keeps whatever image it last showed.
        item?.let { content.loadUrl(it.thumb) }
    }

    override fun initItemView(view: View, viewType: Int) {

    }

    override fun resolveViewType(position: Int): Int {
        return VIEW_TYPE_THUMB
    }

    override fun getViewTypes(): Array<ItemViewType> {
        return arrayOf(ItemViewType(VIEW_TYPE_THUMB, R.layout.gy))
    }

    companion object {

        /**
         * This is the only view type, so resolveViewType returns it for every position.
         */
        private val VIEW_TYPE_THUMB = 0
    }
}
