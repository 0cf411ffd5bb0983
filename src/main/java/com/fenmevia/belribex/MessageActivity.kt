/*
 * Shows a SystemNoticeFragment under a toolbar whose back icon goes through onBackPressed.
 * onCreate sets the layout and status bar, then initData, the only setup step, sets the title and
 * adds the fragment.
 */
package com.fenmevia.belribex

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.widget.ImageView
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.fragment.SystemNoticeFragment
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.util.ToolbarHelper
import com.belribex.commons.base.BaseActivity as ActivityTransition
import kotlinx.android.synthetic.main.aq.*

/**
 * 消息
 */
class MessageActivity : BaseActivity() {

    override fun finish() {
        super.finish()
        ActivityTransition.pushHorizontal(this, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aq)
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.e6))
        StatusBarHelper.setDarkStatusBarMode(this)

        initData()
    }

    override fun initView() {}

    override fun initData() {
        ToolbarHelper.setTitle(layoutToolBar, getString(R.string.gl))

        val ivLeft = layoutToolBar.findViewById<ImageView>(R.id.ky)
        ivLeft.setImageResource(R.drawable.vs)
        ivLeft.setOnClickListener {
            onBackPressed()
        }

        showNoticeFragment()
    }

    private fun showNoticeFragment() {
        val tag = SystemNoticeFragment::class.java.name

        // Adds the fragment only when nothing of that type is found under its tag, so a fragment
        // restored after recreation is not added twice; a null lookup also counts as missing.
        if (findFragmentByTag(tag) !is SystemNoticeFragment) {
            addFragment(SystemNoticeFragment(), R.id.hg, 0, 0, tag, true)
        }
    }

    companion object
}
