/*
 * Renders topics as chips with rounded solid backgrounds, and turns the final position into a
 * fixed label with a leading icon instead of its topic name. mItemDecoration supplies the matching
 * horizontal spacing. It only takes effect once the caller adds it to the RecyclerView, and it
 * reads the adapter's itemCount at layout time.
 */
package com.fenmevia.belribex.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.Topic
import com.fenmevia.belribex.util.DensityUtil
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder
import com.belribex.commons.util.DrawableBuilder

class TopicAdapter(context: Context) : BaseRecyclerAdapter<Topic>(context) {
    /**
     * Created on first access. The first child gets 12dp on the left and 7dp on the right, the
     * last child gets 12dp on the right, and every other child gets 7dp on the right.
     */
    val mItemDecoration: RecyclerView.ItemDecoration by lazy {
        object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = if (parent != null) parent.getChildAdapterPosition(view) else null
                // A single-item list takes the first-position branch, so its only chip gets a 7dp
                // right inset rather than 12dp.
                if (position == null || position != 0) {
                    if (position == null || position != itemCount - 1) {
                        outRect?.right = DensityUtil.dpToPx(context, 7f)
                    } else {
                        outRect?.right = DensityUtil.dpToPx(context, 12f)
                    }
                } else {//first position
                    outRect?.left = DensityUtil.dpToPx(context, 12f)
                    outRect?.right = DensityUtil.dpToPx(context, 7f)
                }
            }
        }
    }


    override fun getViewTypes(): Array<ItemViewType> {
        return arrayOf(ItemViewType(VIEW_TYPE_ITEM, R.layout.i1))
    }

    override fun bindItem(position: Int, view: View?, viewType: Int, item: Topic?) {
        bindTopic(position, view, item)
    }

    override fun initItemView(view: View?, viewType: Int) {

    }

    override fun resolveViewType(position: Int): Int {
        return VIEW_TYPE_ITEM
    }

    private fun bindTopic(position: Int, view: View?, topic: Topic?) {
        val tvTopic = ViewFinder.findOrCacheView<TextView>(view, R.id.a4w)

        var backgroundColor = Color.parseColor("#F0F5FC")
        var textColor = Color.parseColor("#669CFF")
        // Cleared up front because a recycled view may still carry the icon set for the last
        // position.
        tvTopic.setCompoundDrawables(null, null, null, null)
        var topicName: String? = topic?.topicName

        // The last position ignores its topic's name. For example, with five items, position 4
        // shows the fixed label and icon in the alternate colours.
        if (position == itemCount - 1) {
            backgroundColor = Color.parseColor("#F2F6FF")
            textColor = Color.parseColor("#9FADCB")
            val drawable = ContextCompat.getDrawable(view?.context, R.drawable.oi)
            val length = DensityUtil.dpToPx(view?.context, 14f)
            drawable.setBounds(0, 0, length, length)
            tvTopic.setCompoundDrawables(drawable, null, null, null)
            topicName = "搜索"
        }

        // The rounded background is rebuilt on every bind, so the colour chosen above always
        // replaces a recycled view's previous one.
        DrawableBuilder.create()
                .cornerRadius(view?.context, 15f)
                .solidColor(backgroundColor)
                .into(tvTopic)
        tvTopic.setTextColor(textColor)
        tvTopic.text = topicName
    }

    companion object {
        private val VIEW_TYPE_ITEM = 0
    }
}
