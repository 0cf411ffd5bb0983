/*
 * Gives the app's activities shared setup and teardown: onCreate applies DensityFixer and records
 * the screen size, onResume and onPause report to AnalyticsHelper, and onDestroy dismisses the
 * loading dialog and cancels OkGo requests tagged with the activity. LoadingView2 is served by one
 * lazily built MessageImageDialog and short toasts. Helpers cache views by id, add fragments and
 * look for a navigation bar.
 */
package com.fenmevia.belribex.base

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import com.growingio.android.sdk.b.g
import com.fenmevia.belribex.util.AnalyticsHelper
import com.fenmevia.belribex.widget.MessageImageDialog
import com.lzy.okgo.OkGo
import com.belribex.commons.util.DensityFixer
import java.util.HashMap

abstract class BaseActivity : com.belribex.commons.base.BaseActivity(),
                              LoadingView2 {

    private val navigationBarName = "navigationBarBackground"
    private var viewCache: HashMap<Int, View?>? = null
    var loadingDialog: MessageImageDialog? = null
    /**
     * Pixel sizes set in onCreate. The Display values are read first, and displayMetrics is used
     * if that throws.
     */
    var screenWidth: Int = 0
    private var screenHeight: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DensityFixer.initActivityDensity(this)
        initScreenSize()
    }

    private fun initScreenSize() {
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        try {
            screenWidth = wm.defaultDisplay.width
            screenHeight = wm.defaultDisplay.height
        } catch (e: Exception) {
            screenWidth = resources.displayMetrics.widthPixels
            screenHeight = resources.displayMetrics.heightPixels
        }

    }

    /**
     * The dialog is dismissed here because dismissLoading does nothing once the activity is
     * finishing. cancelTag reaches only requests tagged with this activity.
     */
    override fun onDestroy() {
        loadingDialog?.run {
            if (isShowing) dismiss()
        }
        super.onDestroy()
        OkGo.getInstance().cancelTag(this@BaseActivity)
    }

    abstract fun initView()
    abstract fun initData()


    /**
     * Null text shows nothing. The method is final, so subclasses cannot change toast handling.
     */
    final override fun showToast(text: String?) {
        text?.let {
            val toast = Toast.makeText(this, it, Toast.LENGTH_SHORT)
            toast.show()
            g.ʻ(toast)
        }
    }

    /**
     * One dialog is built on the first call and reused, so later calls only show it again. Nothing
     * happens while the activity is finishing.
     */
    override fun showLoading() {
        if (isFinishing) return
        if (loadingDialog == null && !isFinishing) {
            loadingDialog = MessageImageDialog(this@BaseActivity)
        }
        loadingDialog?.run {
            show()
            g.ʿ()
        }
    }

    override fun dismissLoading() {
        if (isFinishing) return
        loadingDialog?.run {
            dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsHelper.onPageResume(this)
    }

    override fun onPause() {
        super.onPause()
        AnalyticsHelper.onPagePause(this)
    }

    /**
     * 检查当前手机是否存在底部导航栏
     */
    fun hasNavigationBar(): Boolean {
        // Only direct children of the decor view are checked. Children with View.NO_ID are skipped
        // because getResourceEntryName throws for an id it cannot resolve.
        val window = window
        val decorView = window.decorView
        val rootGroup = decorView as ViewGroup
        val childCount = rootGroup.childCount
        for (i in 0..childCount - 1) {
            if (rootGroup.getChildAt(i).id != View.NO_ID
                    && navigationBarName == resources.getResourceEntryName(rootGroup.getChildAt(i).id)) {
                return true
            }
        }
        return false
    }

    /**
     * Uses the activity's own fragment manager with no animations, and visible=false hides the
     * fragment in the same transaction as the add. executePendingTransactions applies the add
     * before return, and its IllegalStateException is ignored.
     */
    fun addFragment(fragment: Fragment, containerId: Int,
                    tag: String,
                    visible: Boolean) {
        val childFragmentManager = supportFragmentManager
        if (visible) {
            val ft = childFragmentManager.beginTransaction().setCustomAnimations(0, 0)
                    .add(containerId, fragment, tag)
            g.ʼ(fragment)
            ft.commitAllowingStateLoss()
        } else {
            val ft = childFragmentManager.beginTransaction().setCustomAnimations(0, 0)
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

    /**
     * A null lookup is stored but still counts as a miss, so it is retried. For example, an id
     * that is absent before setContentView is found on a later call.
     */
    open fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
