/*
 * Makes the image view invisible, when one was given, as soon as the video player reports that
 * rendering has started.
 */
package com.fenmevia.belribex.fragment

import android.view.View
import android.widget.ImageView
import com.belribex.commons.util.VideoPlayer

internal class ImageHider(private val imageView: ImageView?) : VideoPlayer.OnRenderStartListener {
    override fun onRenderStart() {
        if (imageView != null) {
            imageView.visibility = View.INVISIBLE
        }
    }
}
