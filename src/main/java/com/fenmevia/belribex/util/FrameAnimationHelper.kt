/*
 * Plays a frame-by-frame animation in an ImageView. It builds a LoadingDrawable from a fixed list
 * of drawable frames and one duration per frame.
 */
package com.fenmevia.belribex.util

import android.content.Context
import android.widget.ImageView
import com.fenmevia.belribex.R
import com.belribex.commons.util.ImageAnimationUtils
import com.belribex.commons.util.anim.LoadingDrawable
import com.belribex.commons.util.anim.config.LoadingConfig

/**
 * 帧动画
 */
internal object FrameAnimationHelper {
    /**
     * Array order is the frame order given to LoadingConfig. Adding or removing an entry also
     * changes how many durations are created, because both come from this array.
     */
    private val FRAME_IDS = intArrayOf(R.drawable.l5, R.drawable.l6, R.drawable.lg, R.drawable.lr, R.drawable.m2, R.drawable.mc, R.drawable.mk, R.drawable.ml, R.drawable.mm, R.drawable.mn, R.drawable.l7, R.drawable.l8, R.drawable.l9, R.drawable.l_, R.drawable.la, R.drawable.lb, R.drawable.lc, R.drawable.ld, R.drawable.le, R.drawable.lf, R.drawable.lh, R.drawable.li, R.drawable.lj, R.drawable.lk, R.drawable.ll, R.drawable.lm, R.drawable.ln, R.drawable.lo, R.drawable.lp, R.drawable.lq, R.drawable.ls, R.drawable.lt, R.drawable.lu, R.drawable.lv, R.drawable.lw, R.drawable.lx, R.drawable.ly, R.drawable.lz, R.drawable.m0, R.drawable.m1, R.drawable.m3, R.drawable.m4, R.drawable.m5, R.drawable.m6, R.drawable.m7, R.drawable.m8, R.drawable.m9, R.drawable.m_, R.drawable.ma, R.drawable.mb, R.drawable.md, R.drawable.me, R.drawable.mf, R.drawable.mg, R.drawable.mh, R.drawable.mi, R.drawable.mj)

    fun playFrameAnimation(context: Context, iv: ImageView) {
        // Clearing first drops the view's previous drawable before the new one is built and set.
        iv.setImageDrawable(null)

        // The number of durations equals FRAME_IDS.size, so each frame gets exactly one duration.
        val durations = ImageAnimationUtils.createFrameDurations(0f, FRAME_IDS.size)
        val loadingConfig = LoadingConfig(context, FRAME_IDS, durations)
        iv.setImageDrawable(LoadingDrawable(loadingConfig))



    }

}
