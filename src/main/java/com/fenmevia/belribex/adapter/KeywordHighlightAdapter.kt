/*
 * Shows quick-search result names in a list, one layout per row, bolding and recoloring the part
 * of each name that spans the current keyword. The caller sets keyword, and each bind reads it, so
 * rows already on screen only change after a rebind.
 */
package com.fenmevia.belribex.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.QuickSearchBean
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder
import java.util.Locale

class KeywordHighlightAdapter(context: Context) : BaseRecyclerAdapter<QuickSearchBean>(context) {

    override fun getViewTypes(): Array<ItemViewType> {
        return arrayOf(ItemViewType(0, R.layout.i_))
    }

    override fun resolveViewType(position: Int): Int {
        return 0
    }

    override fun initItemView(view: View, viewType: Int) {
    }

    override fun bindItem(position: Int, view: View, viewType: Int, item: QuickSearchBean?) {
        bindHighlight(view, item)
    }

    private fun bindHighlight(view: View, bean: QuickSearchBean?) {
        val textView = ViewFinder.findOrCacheView<TextView>(view, R.id.a5a)
        // When the bean, its name or the keyword is missing, the plain name (or nothing) is shown.
        if (bean != null && bean.name != null && !TextUtils.isEmpty(keyword)) {

            // Matching ignores case by uppercasing both sides. start is the first place the
            // keyword's first character occurs in the name, and end is the first place its last
            // character occurs. For example, with name "Hello World" and keyword "lo", start is 2
            // and end is 4, so "llo" is highlighted.
            val start = bean.name!!.toUpperCase(Locale.getDefault()).indexOf(Character.toUpperCase(keyword.first()))
            val end = bean.name!!.toUpperCase(Locale.getDefault()).indexOf(Character.toUpperCase(keyword.last()))
            // A span must not end before it starts
            if (start == -1 || end == -1 || end < start) {
                textView.text = bean.name
            } else {
                val sp = SpannableString(bean.name)
                // The span end is exclusive, hence end + 1 so the last matched character is
                // included.
                sp.setSpan(ForegroundColorSpan(Color.parseColor("#252527")), start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                sp.setSpan(StyleSpan(Typeface.BOLD), start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                textView.text = sp
            }

        } else {
            textView.text = bean?.name
        }
    }

    /**
     * Defaults to empty, which shows every name without highlighting.
     */
    var keyword: String = ""
}
