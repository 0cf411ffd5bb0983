/*
 * Shows a centered short toast with an icon and a text for a favorite being added or removed. Both
 * show methods first call createToast. It cancels any toast still held, inflates a fresh layout
 * and stores its icon and text views in fields for the caller to fill.
 */
package com.fenmevia.belribex.util

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.fenmevia.belribex.R
import com.fenmevia.belribex.BelribexApplication
import com.belribex.commons.util.DrawableBuilder

/**
 * Custom toast style for collect and uncollect actions.
 */
class FavoriteToast {

    private var toast: Toast? = null
    private var icon: ImageView? = null
    private var textView: TextView? = null

    fun showSuccess(context: Activity, message: String?) {
        createToast(context)
        icon?.setImageResource(R.drawable.om)
        // A null message falls back to the default success text.
        textView?.setText(if (message != null) message else "收藏成功")
        toast?.let {
            it.show()
            com.growingio.android.sdk.b.g.`ʻ`(it)
        }
    }

    fun showCancelled(context: Activity, message: String?) {
        createToast(context)
        icon?.setImageResource(R.drawable.ol)
        textView?.setText(if (message != null) message else "取消收藏")
        toast?.let {
            it.show()
            com.growingio.android.sdk.b.g.`ʻ`(it)
        }
    }

    private fun createToast(activity: Activity) {
        // Cancelling first dismisses the earlier toast before the new one is built and shown.
        toast?.cancel()
        toast = null
        val layout = activity.getLayoutInflater().inflate(R.layout.lo, null)
        DrawableBuilder.create().solidColor(Color.parseColor("#8C000000")).cornerRadius(activity, 10f)
                .into(layout.findViewById(R.id.a78))
        icon = layout.findViewById(R.id.k3)
        textView = layout.findViewById(R.id.a2x)
        // The layout comes from the activity's inflater, but the Toast itself is created on the
        // application context.
        toast = Toast(BelribexApplication.thisApp)
        toast?.setGravity(Gravity.CENTER, 0, 0)
        toast?.setDuration(Toast.LENGTH_SHORT)
        toast?.setView(layout)
    }
}
