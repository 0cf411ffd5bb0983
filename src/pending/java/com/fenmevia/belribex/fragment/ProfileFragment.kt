package com.fenmevia.belribex.fragment

import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import com.fenmevia.belribex.ResourceIds
import com.fenmevia.belribex.util.BitmapUtils
import com.fenmevia.belribex.util.CommonPreferencesUtil

class ProfileFragment : Fragment() {
    /**
     * Created on first access, so context must be non-null by then.
     */
    private val guideManager: GuideManager
        get() {
            if (guideManager2 == null) {
                guideManager2 = GuideManager(context)
            }
            return guideManager2!!
        }

    private var guideManager2: GuideManager? = null

    /**
     * Expects fragment.view to be non-null and laid out when run.
     */
    class GuidePositionTask(private val fragment: ProfileFragment): Runnable {
        override fun run() {
                val settingPos = IntArray(2)
                fragment.view.findViewById<ImageView>(ResourceIds.ViewIds.ivSetting)
                    .getLocationInWindow(settingPos)
                // An x of 0 is taken as the settings icon not yet placed, and no guide is shown on
                // this run.
                if (settingPos[0] == 0) return
                val levelPos: IntArray = IntArray(2)
                // The level row is highlighted when visible, otherwise the master row; levelPos
                // always matches the captured view.
                val levelRect = if (fragment.view.findViewById<ConstraintLayout>(ResourceIds.ViewIds.cl_level).visibility == View.VISIBLE) {
                    fragment.view.findViewById<ConstraintLayout>(ResourceIds.ViewIds.cl_level).getLocationInWindow(levelPos)
                    fragment.view.findViewById<ConstraintLayout>(ResourceIds.ViewIds.cl_level)
                } else {
                    fragment.view.findViewById<ConstraintLayout>(ResourceIds.ViewIds.cl_master).getLocationInWindow(levelPos)

                    fragment.view.findViewById<ConstraintLayout>(ResourceIds.ViewIds.cl_master)
                }
                fragment.guideManager.showGuide(settingPos, levelPos, BitmapUtils.captureView(fragment.view.findViewById<ImageView>(ResourceIds.ViewIds.ivSetting)), BitmapUtils.captureView(levelRect)) {
                    // The guide-shown flag is saved only when showGuide invokes this callback.
                    CommonPreferencesUtil.getInstance(fragment.context).setProfileGuideShown()
                }
        }
    }
}
