/*
 * Shows hot words as text items, each drawn over a rounded, solid background.
 */
package com.fenmevia.belribex.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.HotWord
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder
import com.belribex.commons.util.DrawableBuilder

class RoundedTextAdapter(context: Context) : BaseRecyclerAdapter<HotWord>(context) {
    override fun getViewTypes(): Array<ItemViewType> {
        return arrayOf(ItemViewType(0, R.layout.ia))
    }

    override fun resolveViewType(position: Int): Int {
        return 0
    }

    override fun initItemView(view: View, viewType: Int) {
    }

    override fun bindItem(position: Int, view: View, viewType: Int, item: HotWord?) {
        bindRoundedText(view, item)
    }

    private fun bindRoundedText(view: View, hotWord: HotWord?) {
        val textView = ViewFinder.findOrCacheView<TextView>(view, R.id.a4w)
        // The background is rebuilt on each bind with a radius of 15, using the view's context, so
        // every recycled row gets the same shape.
        DrawableBuilder.create().cornerRadius(view.context, 15f).solidColor(Color.parseColor("#F5F7FA"))
                .into(textView)

        // A null hot word clears the text.
        textView.text = hotWord?.name
    }
}
