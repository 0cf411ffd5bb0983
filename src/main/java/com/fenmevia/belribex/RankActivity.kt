/*
 * Shows the ranking screen, with a toolbar whose back icon calls onBackPressed and whose title
 * comes from a string resource, above a RankFragment placed in the container. All of this setup is
 * done in initData, and initView is left empty.
 */
package com.fenmevia.belribex

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.fragment.RankFragment
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.util.ToolbarHelper
import com.belribex.commons.base.BaseActivity as ActivityAnim

class RankActivity : BaseActivity() {
    private var rankFragment: RankFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.c0)
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.e6))
        StatusBarHelper.setDarkStatusBarMode(this)
        initData()
    }

    /**
     * Every exit, including back, runs the reverse horizontal transition.
     */
    override fun finish() {
        super.finish()
        ActivityAnim.pushHorizontal(this, false)
    }

    override fun initView() {

    }

    override fun initData() {
        findViewById<View>(R.id.layoutToolBar).findViewById<ImageView>(R.id.ky).apply {
            setImageResource(R.drawable.vs)
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    com.growingio.android.sdk.b.g.ʻ(this, view)
                    onBackPressed()
                }
            })
        }
        ToolbarHelper.setTitle(findViewById(R.id.layoutToolBar), getString(R.string.mr))
        val tag = RankFragment::class.java.name
        // If a fragment is already registered under this class-name tag, it is reused rather than
        // adding a second RankFragment to the container.
        rankFragment = findFragmentByTag(tag) as RankFragment?
        if (rankFragment == null) {
            rankFragment = RankFragment()
            addFragment(rankFragment!!, R.id.h5, 0, 0, tag, true)
        }
    }
}
