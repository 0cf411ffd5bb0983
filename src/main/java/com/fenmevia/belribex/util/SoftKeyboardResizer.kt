package com.fenmevia.belribex.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout

/**
 * Resizes the activity's root view to the visible window frame,
 * e.g. when the soft keyboard appears or disappears.
 */
class SoftKeyboardResizer(activity: Activity) {

    private val content: ViewGroup = activity.findViewById(android.R.id.content)
    private val rootView: View = content.getChildAt(0)
    /**
     * The cast assumes the content container gives its child FrameLayout params.
     */
    private val contentParams: FrameLayout.LayoutParams = rootView.layoutParams as FrameLayout.LayoutParams
    /**
     * Starts at 0, so the first layout pass always applies the visible height.
     */
    private var lastHeight: Int = 0
    val treeObserver: ViewTreeObserver = rootView.viewTreeObserver

    // Not registered here; callers add it to treeObserver as a global layout listener.
    val layoutCallback: () -> Unit = { resizeContent() }

    private fun resizeContent() {
        val visibleRect = Rect()
        content.getWindowVisibleDisplayFrame(visibleRect)
        val height = visibleRect.height()
        // requestLayout triggers another global layout. Skipping unchanged heights stops that from
        // looping.
        if (height != lastHeight) {
            contentParams.height = height
            rootView.layout(rootView.left, rootView.top, rootView.right, rootView.top + height)
            rootView.requestLayout()
            lastHeight = height
        }
    }
}
