/*
 * Hosts a HotFeedFragment opened at a given page and list position, and on back returns the
 * fragment's current page and first visible position to the caller. start packs both values into
 * the intent and launches from a fragment with startActivityForResult. initData reads the values
 * back, defaulting to page 1 and position 0, and reuses a fragment already restored under the
 * class-name tag.
 */
package com.fenmevia.belribex

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.widget.ImageView
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.fragment.HotFeedFragment
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.util.ToolbarHelper
import com.belribex.commons.base.BaseActivity as ActivityTransition
import kotlinx.android.synthetic.main.c0.*

/**
 * 热门模板
 */
class HotTemplateActivity : BaseActivity() {

    private var templateFragment: HotFeedFragment? = null

    override fun finish() {
        super.finish()
        ActivityTransition.pushHorizontal(this, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.c0)
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.e6))
        StatusBarHelper.setDarkStatusBarMode(this)
        // initView is empty here, so initData alone sets up the toolbar and the fragment.
        initData()
    }

    override fun initView() {}

    override fun initData() {
        val ivLeft = layoutToolBar.findViewById<ImageView>(R.id.ky)
        ivLeft.setImageResource(R.drawable.vs)
        // The toolbar icon goes through onBackPressed, so the result is set before finishing.
        ivLeft.setOnClickListener {
            onBackPressed()
        }
        ToolbarHelper.setTitle(layoutToolBar, getString(R.string.em))
        var currentPage = 1
        var selectPosition = 0
        val extras = intent.extras
        if (extras != null) {
            currentPage = extras.getInt(KEY_CURRENT_PAGE, 1)
            selectPosition = extras.getInt(KEY_SELECT_POSITION, 0)
        }
        val tag = HotFeedFragment::class.java.name
        // After recreation the restored fragment is found by tag and reused, so no second copy is
        // added and templateFragment still points at the shown fragment.
        templateFragment = findFragmentByTag(tag) as HotFeedFragment?
        if (templateFragment == null) {
            templateFragment = HotFeedFragment.newInstance(currentPage, selectPosition)
            addFragment(templateFragment!!, R.id.h5, 0, 0, tag, true)
        }
    }

    // The current page and the getFirstVisiblePosition value go back under the same keys start() uses, with
    // RESULT_OK.
    override fun onBackPressed() {
        intent.putExtra(KEY_CURRENT_PAGE, templateFragment?.pageIndex)
        intent.putExtra(KEY_SELECT_POSITION, templateFragment?.getFirstVisiblePosition())
        setResult(Activity.RESULT_OK, intent)
        finish()

    }

    // The keys are private, but the getters return them, so a caller of start can read the same
    // extras in its onActivityResult.
    companion object HotTemplateCompanion {
        var REQUEST_CODE = 100
        private var KEY_CURRENT_PAGE = "currentPage"
        private var KEY_SELECT_POSITION = "selectPosition"

        fun getKeyCurrentPage(): String {
            return KEY_CURRENT_PAGE
        }

        fun getKeySelectPosition(): String {
            return KEY_SELECT_POSITION
        }

        fun start(fragment: Fragment, currentPage: Int, position: Int) {
            val intent = Intent(fragment.activity, HotTemplateActivity::class.java)
            val bundle = Bundle()
            bundle.putInt(getKeyCurrentPage(), currentPage)
            bundle.putInt(getKeySelectPosition(), position)
            intent.putExtras(bundle)
            // Started from the fragment, so the result goes back to that fragment's
            // onActivityResult with REQUEST_CODE.
            fragment.startActivityForResult(intent, REQUEST_CODE)
            ActivityTransition.pushHorizontal(fragment.activity, true)
        }
    }
}
