/*
 * Wraps a no-argument Kotlin lambda as an OnGlobalLayoutListener and invokes it on every global
 * layout pass of the observed tree.
 */
package com.fenmevia.belribex.util

import android.view.ViewTreeObserver

/**
 * Kotlin-SAM adapter for ViewTreeObserver.OnGlobalLayoutListener.
 */
class GlobalLayoutAdapter(private val callback: () -> Unit) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        callback.invoke()
    }
}
