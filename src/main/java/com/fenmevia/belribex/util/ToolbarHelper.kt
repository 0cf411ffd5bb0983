/*
 * Fills the title and right-hand text views of a toolbar, looking each one up by id inside the
 * given layout.
 */
package com.fenmevia.belribex.util

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.fenmevia.belribex.R

/**
 * Toolbar setup helper methods.
 */
class ToolbarHelper {

    companion object {
        fun setTitle(layoutToolbar: View, title: String) {
            val tvTitle = layoutToolbar.findViewById<TextView>(R.id.a23)
            tvTitle.text = title
            // setTitle always resets the color to black, overriding whatever color the layout set.
            tvTitle.setTextColor(Color.BLACK)
        }

        fun setTitleWithColor(layoutToolbar: View, title: String, color: Int) {
            val tvTitle = layoutToolbar.findViewById<TextView>(R.id.a23)
            tvTitle.text = title
            tvTitle.setTextColor(color)
            // The float overload of setTextSize uses scaled pixels, so this sets 16sp.
            tvTitle.setTextSize(16f)
        }

        fun setRightText(layoutToolbar: View, text: String, color: Int): TextView {
            val tvRight = layoutToolbar.findViewById<TextView>(R.id.a1n)
            tvRight.text = text
            tvRight.setTextColor(color)
            // The right-hand view is returned so the caller can attach a click listener or change
            // it later.
            return tvRight
        }
    }
}
