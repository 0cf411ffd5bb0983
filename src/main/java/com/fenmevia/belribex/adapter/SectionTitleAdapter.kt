/*
 * Lays out a list of title strings in which the first, last and second-to-last rows are styled
 * differently from the rest. Each bind first restores the defaults: visible background, cached
 * heights, text size 15 and the standard colours. Only after that does it apply the override for
 * the row's position, so recycled views never keep another row's styling.
 */
package com.fenmevia.belribex.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.fenmevia.belribex.R
import com.fenmevia.belribex.util.DensityUtil
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder
import java.util.WeakHashMap

class SectionTitleAdapter(context: Context) : BaseRecyclerAdapter<String>(context) {
    /**
     * Remembers each view's layout height from its first bind; weak keys let views that are no
     * longer referenced be collected.
     */
    private val defaultHeights = WeakHashMap<View, Int>()
    override fun bindItem(position: Int, view: View?, viewType: Int, item: String?) {
        bindTitle(position, view, item)
    }

    override fun resolveViewType(position: Int): Int {
        return VIEW_TYPE_TITLE
    }

    override fun getViewTypes(): Array<ItemViewType> {
        return arrayOf(ItemViewType(VIEW_TYPE_TITLE, R.layout.hz))
    }

    override fun initItemView(view: View?, viewType: Int) {

    }

    private fun bindTitle(position: Int, view: View?, title: String?) {
        val tvTitle = ViewFinder.findOrCacheView<TextView>(view, R.id.a58)
        val bg = ViewFinder.findOrCacheView<View>(view, R.id.a89)

        var titleColor = Color.parseColor("#252527")
        bg.visibility = View.VISIBLE
        // Restoring the remembered heights undoes the last-row and second-to-last-row height
        // changes when such a view is recycled into a normal position.
        tvTitle.layoutParams.height = defaultHeights.getOrPut(tvTitle) { tvTitle.layoutParams.height }
        bg.layoutParams.height = defaultHeights.getOrPut(bg) { bg.layoutParams.height }
        tvTitle.textSize = 15f
        bg.setBackgroundColor(Color.parseColor("#D8D8D8"))
        // The checks run in order, so position 0 wins. With itemCount 1 the only row gets the
        // first-row style. With itemCount 5, position 4 is last and position 3 is second-to-last.
        if (position == 0) {
            tvTitle.textSize = 14f
        } else if (position == itemCount - 1) {
            tvTitle.layoutParams.height = DensityUtil.dpToPx(view?.context, 56f)
            titleColor = Color.parseColor("#9DA4AF")
            bg.visibility = View.GONE
        } else if (position == itemCount - 2) {
            bg.setBackgroundColor(Color.parseColor("#66D8D8D8"))
            bg.layoutParams.height = DensityUtil.dpToPx(view?.context, 4f)
        }

        tvTitle.setTextColor(titleColor)
        tvTitle.text = title
    }

    companion object {
        private const val VIEW_TYPE_TITLE = 0
    }
}
