package com.fenmevia.belribex.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.bumptech.glide.Glide
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.WorkBean

/**
 * A challenge's results (ReviewActivity): one picture per work; in thumb mode (sticker challenges)
 * the work's first thumbnail, otherwise its picture.
 */
class ReviewDetailAdapter(context: Context) : BaseRecyclerAdapter<WorkBean>(context) {
    var mode = getDefaultMode()

    override fun getViewTypes(): Array<ItemViewType> = arrayOf(ItemViewType(0, R.layout.challenge_work_item))

    override fun resolveViewType(position: Int): Int = 0

    override fun initItemView(itemView: View, viewType: Int) {}

    override fun bindItem(position: Int, itemView: View, viewType: Int, data: WorkBean?) {
        val url = (if (mode == getThumbMode()) data?.thumbs?.firstOrNull() else null) ?: data?.purl ?: return
        Glide.with(itemView).load(url).into(itemView as ImageView)
    }

    companion object {
        fun getDefaultMode() = 0
        fun getThumbMode() = 1
    }
}
