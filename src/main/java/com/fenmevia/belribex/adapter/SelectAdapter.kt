/*
 * Binds labels as selectable chips: selected ones are blue with white text, unselected ones light
 * grey with dark text. showDelete is only read while binding, so after changing it the caller must
 * rebind the rows for them to update.
 */
package com.fenmevia.belribex.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.LabelListBean
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder
import com.belribex.commons.util.DrawableBuilder

class SelectAdapter(context: Context) :
        BaseRecyclerAdapter<LabelListBean>(context) {

    /**
     * When true, selected chips also show the R.id.m9 view; unselected chips never show it.
     */
    var showDelete = false

    /**
     * Every item uses view type 0, backed by the single layout in getViewTypes.
     */
    override fun resolveViewType(position: Int): Int {
        return 0
    }

    override fun getViewTypes(): Array<ItemViewType> {
        return arrayOf(ItemViewType(0, R.layout.i7))
    }

    override fun initItemView(itemView: View, viewType: Int) {
    }

    override fun bindItem(position: Int, view: View?, viewType: Int, item: LabelListBean?) {
        bindTag(view, item)
    }

    private fun bindTag(view: View?, label: LabelListBean?) {
        // A null label leaves the recycled row unchanged.
        if (label != null) {
            val textView = ViewFinder.findOrCacheView<TextView>(view, R.id.a5a)
            val selectTextColor = if (label.isSelect) Color.WHITE else Color.parseColor("#252527")
            val selectTextBgColor = if (label.isSelect) Color.parseColor("#679CFF") else Color.parseColor("#F5F7FA")
            DrawableBuilder.create().cornerRadius(view?.context, 15f).solidColor(selectTextBgColor)
                    .into(ViewFinder.findOrCacheView<View>(view, R.id.dx))
            textView.text = label.label
            textView.setTextColor(selectTextColor)
            val selectView = ViewFinder.findOrCacheView<View>(view, R.id.m9)
            // Both the label's selection and showDelete must hold; any other case hides the view,
            // which also clears state left by a recycled row.
            if (label.isSelect && showDelete) {
                selectView.visibility = View.VISIBLE
            } else {
                selectView.visibility = View.GONE
            }
        }
    }
}
