/*
 * Provides a shared tab screen: onCreate inflates layout ai, tints the status bar, then calls
 * initData, which wires the toolbar back arrow and binds an empty mFragmentList through
 * FragmentListAdapter to vpFragment. Subclasses override initData and call super first so the list
 * and adapter exist, then add fragments, set mTitles and notify the adapter. initView is final and
 * empty.
 */
package com.fenmevia.belribex

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.widget.ImageView
import com.fenmevia.belribex.adapter.FragmentListAdapter
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.util.StatusBarHelper
import com.belribex.commons.base.BaseActivity.pushHorizontal
import kotlinx.android.synthetic.main.ai.*

/**
 *  赞、评论、同人
 */
abstract class  BaseTabActivity : BaseActivity() {

    companion object {
        val idExtraKey = "id"
        val selectExtraKey = "select"
        val hasForkWorkExtraKey = "hasForkWork"
        val keyboardExtraKey = "keyboard"
        val thirdTab = 2
        val secondTab = 1
        val defaultTab = 0
    }

    protected lateinit var mFragmentList: ArrayList<Fragment>
    protected lateinit var mFragmentAdapter: FragmentListAdapter
    protected lateinit var mTitles: Array<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.ai)
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.e6))
        StatusBarHelper.setDarkStatusBarMode(this)

        // Runs after setContentView, because initData reaches the toolbar and pager views from the
        // inflated layout.
        initData()
    }

    override fun finish() {
        super.finish()
        pushHorizontal(this, false)
    }

    final override fun initView() {

    }

    override fun initData() {
        val ivLeft = layoutToolBar.findViewById(R.id.ky) as ImageView
        ivLeft.setImageResource(R.drawable.vs)
        ivLeft.setOnClickListener {
            onBackPressed()
        }
        mFragmentList = ArrayList<Fragment>()
        mFragmentAdapter = FragmentListAdapter(supportFragmentManager, mFragmentList)
        vpFragment.adapter = mFragmentAdapter
        // Keeps up to three pages on each side of the current one alive while swiping.
        vpFragment.offscreenPageLimit = 3
    }

}
