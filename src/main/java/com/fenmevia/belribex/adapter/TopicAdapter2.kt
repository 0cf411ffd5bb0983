/*
 * Shows topics as a list that mixes title rows and topic rows, chosen per item by its isTitle
 * flag. Topic rows show the name, a mark image picked by type and at most one trailing badge.
 * Title rows use their own layout and get no data bound here.
 */
package com.fenmevia.belribex.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.Topic
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder

class TopicAdapter2(private val context: Context) : BaseRecyclerAdapter<Topic>(context) {
    companion object {
        private const val TYPE_ITEM = 0

        private var TYPE_TITLE = 1
        /**
         * Kept in the companion, so it uses no adapter state and depends only on its arguments.
         */
        private fun bindTopic(view: View, viewType: Int, topic: Topic?) {

            if (viewType == TYPE_ITEM) {
                val tvName = ViewFinder.findOrCacheView(view, R.id.a47) as TextView
                val ivMark = ViewFinder.findOrCacheView(view, R.id.oa) as ImageView
                if (topic != null) {
                    tvName.text = topic.topicName
                    // Type "2" gets one mark, and every other type, including null, gets the
                    // other.
                    if ("2" == topic.type) {
                        ivMark.setImageResource(R.drawable.vi)
                    } else {
                        ivMark.setImageResource(R.drawable.vj)
                    }

                    // hot takes priority over rec when both are 1. With neither, the badge is
                    // cleared so a recycled row drops an earlier one.
                    if (topic.hot == 1) {
                        tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sb, 0)
                    } else if (topic.rec == 1) {
                        tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sc, 0)
                    } else {
                        tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    }
                }
            }

        }
    }

    override fun getViewTypes(): Array<ItemViewType> {
        return arrayOf(ItemViewType(TYPE_ITEM, R.layout.i3), ItemViewType(TYPE_TITLE, R.layout.i4))
    }

    override fun resolveViewType(position: Int): Int {
        return if (items.let {
                    (it[position] as Topic).isTitle
                }) TYPE_TITLE else TYPE_ITEM
    }

    override fun initItemView(view: View, viewType: Int) {
    }

    override fun bindItem(position: Int, view: View, viewType: Int, item: Topic?) {
        bindTopic(view, viewType, item)
    }


}
