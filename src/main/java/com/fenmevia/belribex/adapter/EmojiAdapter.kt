/*
 * Shows a grid of emoji, each item an Int code, in one layout type. An item equal to PARAM_CLEAR
 * shows an icon instead of emoji text. Each bind sets both views' visibility for its item and
 * attaches a click handler that sends the item's value to the optional listener.
 */
package com.fenmevia.belribex.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenmevia.belribex.R
import com.fenmevia.belribex.util.EmojiUtils
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder

class EmojiAdapter(private val mContext: Context) : BaseRecyclerAdapter<Int>(mContext) {

    var listener: OnEmojiClickListener? = null

    override fun bindItem(position: Int, view: View, viewType: Int, item: Int?) {
        bindEmoji(view, viewType, item)
    }

    override fun initItemView(view: View, viewType: Int) {

    }

    override fun getViewTypes(): Array<ItemViewType> {
        return arrayOf(ItemViewType(VIEW_TYPE_EMOJI, R.layout.gu))
    }

    override fun resolveViewType(position: Int): Int {
        return VIEW_TYPE_EMOJI
    }

    /**
     * Both branches set both views' visibility, because a recycled view may still be in the other
     * state from a previous item.
     */
    private fun bindEmoji(convertView: View, viewType: Int, emoji: Int?) {
        when (viewType) {
            VIEW_TYPE_EMOJI -> {
                val tv = ViewFinder.findOrCacheView<TextView>(convertView, R.id.a36)
                val iv = ViewFinder.findOrCacheView<ImageView>(convertView, R.id.lp)
                if (emoji == PARAM_CLEAR) {
                    tv.visibility = View.INVISIBLE
                    iv.visibility = View.VISIBLE
                } else {
                    iv.visibility = View.GONE
                    tv.visibility = View.VISIBLE
                    // The emoji is asserted non-null here, so a null item in the list throws at
                    // bind time.
                    EmojiUtils.setEmojiText(tv, emoji!!)
                }
                // The listener is read when the click happens, so a listener set after binding
                // still gets clicks.
                convertView.setOnClickListener {
                    listener?.let {
                        it.onEmojiSelected(emoji)
                    }
                }
            }
        }
    }

    interface OnEmojiClickListener {
        fun onEmojiSelected(emoji: Int)
    }

    companion object {
        // Item value that shows the back icon instead of an emoji
        const val PARAM_CLEAR = 1111111

        private val VIEW_TYPE_EMOJI = 0
    }
}
