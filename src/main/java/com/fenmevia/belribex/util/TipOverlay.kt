/*
 * Shows a tip overlay on an activity. It inflates a layout into the container with id v2, places
 * two icon bitmaps at given offsets, gives two views white rounded backgrounds, and dismisses on
 * tap. The activity is held weakly. Dismissal clears that reference, so the same instance cannot
 * show again afterwards.
 */
package com.fenmevia.belribex.util

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.fenmevia.belribex.R
import com.belribex.commons.util.DrawableBuilder
import java.lang.ref.WeakReference

class TipOverlay(activity: Activity) {

    private val activityRef = WeakReference(activity)

    private var container: FrameLayout? = null
    var overlayView: View? = null
    /**
     * hidden is read only when show inflates the view; changing it later does not affect an
     * overlay already shown.
     */
    var hidden: Boolean = false

    fun show(settingPosition: IntArray,
             lvPosition: IntArray,
             settingBitmap: Bitmap?,
             lvBitmap: Bitmap?,
             onDismiss: (() -> Unit)? = null) {
        val activity = activityRef.get() ?: return
        // A non-null container means an overlay is already showing, so a second call is ignored.
        // If the container id is not found, container stays null and a later call tries again.
        if (container != null) return
        container = activity.findViewById(R.id.v2)
        overlayView = View.inflate(activity, R.layout.jo, null)
        overlayView?.visibility = if (hidden) View.GONE else View.VISIBLE
        container ?: return

        val settingIcon = overlayView?.findViewById<ImageView>(R.id.l6)
        val settingIconLp = overlayView?.findViewById<View>(R.id.l6)?.layoutParams
                as? ConstraintLayout.LayoutParams
        // Each position array is read as [x, y]: index 0 goes to marginStart and index 1 to
        // topMargin. For example, [24, 300] places the icon 24 px from the start and 300 px from
        // the top. Each array needs at least two entries. The params are changed in place before
        // the view is attached.
        settingIconLp?.marginStart = settingPosition[0]
        settingIconLp?.topMargin = settingPosition[1]
        settingIcon?.setImageBitmap(settingBitmap)

        val lvIcon = overlayView?.findViewById<ImageView>(R.id.dy)
        val lvIconLp = lvIcon?.layoutParams
                as? ConstraintLayout.LayoutParams
        lvIconLp?.marginStart = lvPosition[0]
        lvIconLp?.topMargin = lvPosition[1]
        lvIcon?.setImageBitmap(lvBitmap)

        overlayView?.findViewById<View>(R.id.a4f)?.let {
            DrawableBuilder.create()
                    .cornerRadius(container!!.context, 27f)
                    .solidColor(Color.WHITE)
                    .into(it)
        }

        overlayView?.findViewById<View>(R.id.a7t)?.let {
            DrawableBuilder.create()
                    .cornerRadius(container!!.context, 13f)
                    .solidColor(Color.WHITE)
                    .into(it)
        }


        // A tap anywhere on the overlay dismisses it. The view is removed, the state and the
        // activity reference are cleared, and then onDismiss runs.
        overlayView?.setOnClickListener {
            container?.removeView(overlayView)
            container = null
            overlayView = null
            activityRef.clear()
            onDismiss?.invoke()
        }
        // The overlay is added last, so it is attached only after its children are fully set up.
        container?.addView(overlayView)
    }
}
