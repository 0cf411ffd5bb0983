/*
 * Shows ConfirmDialogFragment2 only while a preference flag reads unset. One method checks the
 * first-collect-template flag and the other checks the first-collect-sticker flag. Both set the
 * flag and then show the dialog under a tag equal to the fragment's class name. A fragment already
 * registered under that tag is reused.
 */
package com.fenmevia.belribex.util

import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentManager
import com.fenmevia.belribex.fragment.ConfirmDialogFragment2
import com.fenmevia.belribex.util.AppPreferences as PreferencesUtil

/**
 * FragmentManager helper methods.
 */
class FragmentHelper {

    companion object {
        /**
         * Show a dialog fragment if the preference flag has not been shown yet.
         * Marks the flag after showing.
         */
        fun showDialogIfNeeded(context: Context, supportFragmentManager: FragmentManager): Boolean {
            val prefs = PreferencesUtil.getInstance(context)
            // The flag is marked before show is called, so the dialog is not offered again even if
            // showing it does not succeed.
            if (!PreferencesUtil.isFirstCollectTemplate()) {
                val appPrefs = PreferencesUtil.getInstance(context)
                PreferencesUtil.markFirstCollectTemplate()
                val tag = ConfirmDialogFragment2::class.java.name
                // Both methods use the same tag, so either one may pick up a fragment the other
                // added.
                var fragment = supportFragmentManager.findFragmentByTag(tag) as ConfirmDialogFragment2?
                if (fragment == null) {
                    fragment = ConfirmDialogFragment2()
                    fragment.arguments = Bundle()
                }
                fragment.show(supportFragmentManager, tag)
                com.growingio.android.sdk.b.g.`ʽ`()
                // true means the dialog was shown during this call; false means the flag was
                // already set.
                return true
            }
            return false
        }

        /**
         * Show a dialog fragment if the preference flag has not been shown yet.
         * Marks the flag after showing.
         */
        fun showPromoDialogIfNeeded(context: Context, supportFragmentManager: FragmentManager): Boolean {
            val prefs = PreferencesUtil.getInstance(context)
            if (!PreferencesUtil.isFirstCollectSticker()) {
                val appPrefs = PreferencesUtil.getInstance(context)
                PreferencesUtil.markFirstCollectSticker()
                val tag = ConfirmDialogFragment2::class.java.name
                var fragment = supportFragmentManager.findFragmentByTag(tag) as ConfirmDialogFragment2?
                if (fragment == null) {
                    fragment = ConfirmDialogFragment2()
                    fragment.arguments = Bundle()
                }
                fragment.show(supportFragmentManager, tag)
                com.growingio.android.sdk.b.g.`ʽ`()
                return true
            }
            return false
        }
    }
}
