/*
 * Fragment counterpart of BaseActivity: it records the screen size in onCreate and serves
 * LoadingView2 with a lazily built MessageImageDialog and toasts on the host activity. On destroy
 * it dismisses the dialog and cancels OkGo requests tagged with the fragment. Found views are
 * cached per id, and the cache is emptied in onDestroyView. Companion helpers add, show, hide or
 * toggle fragments on a given FragmentManager; each commits with commitAllowingStateLoss and then
 * runs executePendingTransactions, whose IllegalStateException is ignored.
 */
package com.fenmevia.belribex.base

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import com.growingio.android.sdk.b.g
import com.fenmevia.belribex.R
import com.fenmevia.belribex.widget.MessageImageDialog
import com.lzy.okgo.OkGo
import java.util.HashMap

/**
 * Dialog and toast calls are skipped when getActivity() is null, getActivity() is finishing, or isAdded() is false.
 */
abstract class BaseFragment : com.belribex.commons.base.BaseFragment(),
                              LoadingView2 {
    /**
     * Pixel sizes filled in onCreate from the host's Display, falling back to displayMetrics when
     * that throws.
     */
    @JvmField protected var screenHeight: Int = 0
    private var viewCache: HashMap<Int, View?>? = null
    @JvmField var screenWidth: Int = 0
    /**
     * Private, unlike the activity's dialog, and built only by initLoadingDialog.
     */
    private var loadingDialog: MessageImageDialog? = null

    /**
     * cancelTag reaches only requests tagged with this fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        loadingDialog?.dismiss()
        OkGo.getInstance().cancelTag(this)
    }

    abstract fun initView()

    /**
     * The host activity is the toast context, hence the attachment check.
     */
    final override fun showToast(text: String?) {
        if (text == null) {
            return
        }
        if (activity == null || activity!!.isFinishing || !isAdded) {
            return
        }
        val toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT)
        toast.show()
        g.ʻ(toast)
    }

    final override fun showLoading() {
        // The dialog is built on first use. initLoadingDialog leaves it null when its guard fails, so a
        // later call tries again.
        if (loadingDialog == null) {
            initLoadingDialog()
        }
        // Checked after the build attempt, so a detached fragment neither builds nor shows a
        // dialog.
        if (activity == null || activity!!.isFinishing || !isAdded) {
            return
        }

        loadingDialog?.run {
            show()
            g.ʿ()
        }
    }

    /**
     * If the guard fails, the dialog is left as it is, but onDestroy still dismisses it.
     */
    final override fun dismissLoading() {
        if (activity == null || activity!!.isFinishing || !isAdded) {
            return
        }
        loadingDialog?.run {
            dismiss()
        }
    }

    /**
     * The dialog is bound to the host activity, so it is built only while that activity is
     * attached and not finishing.
     */
    private fun initLoadingDialog() {
        if (activity == null || activity!!.isFinishing || !isAdded) {
            return
        }
        loadingDialog = MessageImageDialog(activity!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate, where the fragment already has its activity.
        initScreenSize()
    }

    /**
     * getActivity() is dereferenced without a null check, so it must be non-null when this runs.
     */
    private fun initScreenSize() {
        val wm = activity!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        try {
            screenWidth = wm.defaultDisplay.width
            screenHeight = wm.defaultDisplay.height
        } catch (e: Exception) {
            screenWidth = resources.displayMetrics.widthPixels
            screenHeight = resources.displayMetrics.heightPixels
        }

    }

    /**
     * The fragment always goes hidden into R.id.gv through the host activity's fragment manager,
     * so that container must be in the activity's layout. activity!! throws when the fragment is
     * detached.
     */
    fun addFragment(fragment: Fragment, tag: String) {
        val hostActivity = activity!!
        val fragmentManager = hostActivity.supportFragmentManager
        val ft = fragmentManager.beginTransaction().setCustomAnimations(0, 0).add(R.id.gv, fragment, tag)
        g.ʼ(fragment)
        ft.hide(fragment)
                .commitAllowingStateLoss()
        try {
            fragmentManager.executePendingTransactions()
        } catch (e: IllegalStateException) {
        }

    }


    abstract fun onViewClick(view: View)

    /**
     * Views are searched through getView(). While getView() is null, null is cached and the search is retried
     * on the next call.
     */
    open fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = getView()?.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    open fun clearViewCache() {
        viewCache?.let {
            it.clear()
        }
    }

    /**
     * The cache is emptied because its views belong to the destroyed hierarchy. Once the view is
     * created again, lookups find the new views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object {

        /**
         * Both branches build the same transaction. The visible=false branch adds hide(fragment)
         * before commitAllowingStateLoss().
         */
        fun replaceFragmentWithAnim(childFragmentManager: FragmentManager,
                                    fragment: Fragment,
                                    containerId: Int,
                                    enter: Int,
                                    exit: Int,
                                    tag: String,
                                    visible: Boolean) {
            // enter and exit go straight to setCustomAnimations. The fragment is added with add(),
            // so fragments already in containerId stay.
            if (visible) {
                val ft = childFragmentManager.beginTransaction()
                        .setCustomAnimations(enter, exit)
                        .add(containerId, fragment, tag)
                g.ʼ(fragment)
                ft.commitAllowingStateLoss()
            } else {
                val ft = childFragmentManager.beginTransaction()
                        .setCustomAnimations(enter, exit)
                        .add(containerId, fragment, tag)
                g.ʼ(fragment)
                ft.hide(fragment)
                        .commitAllowingStateLoss()
            }
            try {
                childFragmentManager.executePendingTransactions()
            } catch (e: IllegalStateException) {
            }

        }

        fun setFragmentVisible(childFragmentManager: FragmentManager,
                               fragment: Fragment,
                               visible: Boolean) {
            // Does nothing unless fragment.isAdded() is true. visible=true acts only when isHidden() also
            // holds.
            if (fragment.isAdded) {
                // Example: for a shown fragment with visible=true, no transaction starts, yet
                // executePendingTransactions still runs for earlier commits.
                if (fragment.isHidden && visible) {
                    val ft = childFragmentManager.beginTransaction().setCustomAnimations(0, 0)
                            .show(
                                    fragment)
                    g.ʿ(fragment)
                    ft.commitAllowingStateLoss()
                } else if (!visible) {
                    childFragmentManager.beginTransaction().setCustomAnimations(0, 0)
                            .hide(fragment)
                            .commitAllowingStateLoss()
                }
                try {
                    childFragmentManager.executePendingTransactions()
                } catch (e: IllegalStateException) {
                }

            }
        }

        /**
         * Each call flips the fragment's hidden state. A fragment that is not added is left alone.
         */
        fun toggleFragmentVisible(childFragmentManager: FragmentManager,
                                  fragment: Fragment) {
            if (fragment.isAdded) {
                // When isHidden() holds, uses R.anim.x/a0 with show(fragment). Otherwise uses R.anim.a3/a6
                // with hide(fragment).
                if (fragment.isHidden) {
                    val ft = childFragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.x, R.anim.a0)
                            .show(fragment)
                    g.ʿ(fragment)
                    ft.commitAllowingStateLoss()
                } else {
                    childFragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.a3, R.anim.a6)
                            .hide(fragment)
                            .commitAllowingStateLoss()
                }
                try {
                    childFragmentManager.executePendingTransactions()
                } catch (e: IllegalStateException) {
                }

            }
        }
    }

}
