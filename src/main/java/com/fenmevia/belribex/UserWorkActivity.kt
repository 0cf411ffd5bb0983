/*
 * Shows one user's list of works in a WorkListFragment and reports the list's scroll position and
 * page back to the fragment that opened it. launch packs the user id, nickname, selected tid,
 * page, position and flag into extras. initData reads them back, filling defaults when there are
 * no extras, and attaches the fragment only once. onBackPressed writes the fragment's position and
 * page into the same intent and sets RESULT_OK before finishing.
 */
package com.fenmevia.belribex

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.fragment.WorkListFragment
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.util.ToolbarHelper

class UserWorkActivity : BaseActivity() {
    companion object Launcher {
        val REQUEST_CODE = 100
        private val EXTRA_USER_ID = "userId"
        private val EXTRA_NICKNAME = "nickname"
        val EXTRA_CURRENT_PAGE = "currentPage"
        val EXTRA_SELECT_POSITION = "selectPosition"
        val EXTRA_SELECT_TID = "selectTid"
        private val EXTRA_IS_FROM_ORIGINAL = "isFromOriginal"

        /**
         * Started through the fragment, so the result arrives in that fragment's onActivityResult
         * with REQUEST_CODE 100; the horizontal transition is played with true right after the
         * start.
         */
        fun launch(fragment: Fragment, uid: String, nickname: String, tid: String?, currentPage: Int, selectPosition: Int, isFromOriginal: Boolean) {
            val intent = Intent(fragment.activity, UserWorkActivity::class.java)
            intent.putExtras(Bundle().apply {
                putString(EXTRA_USER_ID, uid)
                putString(EXTRA_NICKNAME, nickname)
                putString(EXTRA_SELECT_TID, tid)
                putInt(EXTRA_CURRENT_PAGE, currentPage)
                putInt(EXTRA_SELECT_POSITION, selectPosition)
                putBoolean(EXTRA_IS_FROM_ORIGINAL, isFromOriginal)
            })
            fragment.startActivityForResult(intent, REQUEST_CODE)
            com.belribex.commons.base.BaseActivity.pushHorizontal(fragment.activity, true)
        }
    }

    /**
     * Assigned in initData; onBackPressed uses safe calls on it.
     */
    private var fragment: WorkListFragment? = null
    /**
     * Plays the transition with false after finishing, matching the true used in launch.
     */
    override fun finish() {
        super.finish()
        com.belribex.commons.base.BaseActivity.pushHorizontal(this, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.c0)
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.e6))
        StatusBarHelper.setDarkStatusBarMode(this)
        initData()
    }

    // Hands the fragment's current position and page back to the caller
    override fun onBackPressed() {
        // Reuses the launching intent, so the caller gets back the original extras such as userId
        // and selectTid alongside the updated position and page.
        intent.putExtra(EXTRA_SELECT_POSITION, fragment?.getFirstVisiblePosition())
        intent.putExtra(EXTRA_CURRENT_PAGE, fragment?.pageIndex)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun initView() {

    }

    override fun initData() {
        val toolBar = findViewById<View>(R.id.layoutToolBar)
        val ivBack = toolBar.findViewById<ImageView>(R.id.ky)
        ivBack.setImageResource(R.drawable.vs)
        // Routes the toolbar back icon through onBackPressed, so the result is set the same way as
        // for the hardware back key.
        ivBack.setOnClickListener {
            onBackPressed()
        }
        // Each branch below assigns every one of these vals exactly once.
        val userId: String
        val selectTid: String
        val currentPage: Int
        val selectPosition: Int
        val isFromOriginal: Boolean
        val bundle = intent.extras
        if (bundle != null) {
            bundle.getString(EXTRA_NICKNAME)?.let {
                ToolbarHelper.setTitle(findViewById<View>(R.id.layoutToolBar), it)
            }
            userId = bundle.getString(EXTRA_USER_ID)
            // A null tid passed to launch comes back as "" here, since the default replaces a null
            // value.
            selectTid = bundle.getString(EXTRA_SELECT_TID, "")
            // Page defaults to 1 and position to 0 when the key is absent.
            currentPage = bundle.getInt(EXTRA_CURRENT_PAGE, 1)
            selectPosition = bundle.getInt(EXTRA_SELECT_POSITION, 0)
            isFromOriginal = bundle.getBoolean(EXTRA_IS_FROM_ORIGINAL)
        } else {
            userId = "0"
            selectTid = ""
            currentPage = 1
            selectPosition = 0
            isFromOriginal = false
        }
        val tag = WorkListFragment::class.java.name
        // Looks the fragment up by its class-name tag first, so a fragment restored after
        // recreation is reused instead of a second one being added.
        fragment = findFragmentByTag(tag) as WorkListFragment?
        if (fragment == null) {
            val newFragment = WorkListFragment.newInstance(userId, selectTid, currentPage, selectPosition, isFromOriginal)
            fragment = newFragment
            addFragment(newFragment, R.id.h5, 0, 0, tag, true)
        }
    }
}
