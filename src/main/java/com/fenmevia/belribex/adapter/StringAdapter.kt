/*
 * Shows a list of strings and reports taps on a row's clickable area through callback, passing the
 * row's position and text.
 */
package com.fenmevia.belribex.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.fenmevia.belribex.R
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder

class StringAdapter(context: Context) : BaseRecyclerAdapter<String>(context) {

    override fun getViewTypes(): Array<ItemViewType> {
        return arrayOf(ItemViewType(0, R.layout.i6))
    }

    override fun resolveViewType(position: Int): Int {
        return 0
    }

    override fun initItemView(view: View, viewType: Int) {
    }

    override fun bindItem(position: Int, view: View, viewType: Int, item: String?) {
        bindText(position, view, item)
    }

    private fun bindText(position: Int, view: View, str: String?) {
        val textView = ViewFinder.findOrCacheView<TextView>(view, R.id.a5a)
        textView.text = str
        // The position passed is the one captured at bind time. callback is read at tap time, so
        // it may be set after binding.
        ViewFinder.findOrCacheView<View>(view, R.id.ly).setOnClickListener { callback?.invoke(position, str) }
    }

    /**
     * Receives the position and the string, which may be null.
     */
    var callback: ((Int, String?) -> Unit)? = null
}
