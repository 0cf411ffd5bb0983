/*
 * Makes the image view invisible, if not null, when the video player reports start rather than
 * render start.
 */
package com.fenmevia.belribex.fragment

import android.view.View
import android.widget.ImageView
import com.belribex.commons.util.VideoPlayer

class ImageHiderEnd(private val imageView: ImageView?) : VideoPlayer.OnStartListener {
    override fun onStart() {
        if (imageView != null) {
            imageView.visibility = View.INVISIBLE
        }
    }
}
