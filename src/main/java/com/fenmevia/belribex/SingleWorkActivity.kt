package com.fenmevia.belribex

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.fragment.WorkLikeFragment
import com.fenmevia.belribex.util.ToolbarHelper

/**
 * One work or sticker on its own (from notices, the timeline, links): WorkLikeFragment for the id
 * and type (WorkLikeFragment.feedTypeForTid / feedTypeForSid), titled with the author's nickname.
 */
class SingleWorkActivity : BaseActivity() {
    companion object {
        private const val EXTRA_ID = "id"
        private const val EXTRA_TYPE = "type"

        @JvmStatic
        fun start(activity: Activity?, id: String?, type: Int) {
            if (activity == null || id == null) return
            val intent = Intent(activity, SingleWorkActivity::class.java)
            intent.putExtra(EXTRA_ID, id)
            intent.putExtra(EXTRA_TYPE, type)
            activity.startActivity(intent)
            com.belribex.commons.base.BaseActivity.pushHorizontal(activity, true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.c0)
        initData()
    }

    override fun finish() {
        super.finish()
        com.belribex.commons.base.BaseActivity.pushHorizontal(this, false)
    }

    override fun initView() {
    }

    override fun initData() {
        val toolBar = findViewById<View>(R.id.layoutToolBar)
        toolBar.findViewById<ImageView>(R.id.ky).apply { setImageResource(R.drawable.vs) }.setOnClickListener { finish() }
        val tag = WorkLikeFragment::class.java.name
        val nicknameListener = object : WorkLikeFragment.NicknameCallback {
            override fun onNicknameLoaded(nickname: String) = ToolbarHelper.setTitle(toolBar, nickname)
        }
        val restored = findFragmentByTag(tag)
        if (restored == null) {
            val fragment = WorkLikeFragment.newInstance(intent.getStringExtra(EXTRA_ID)!!, intent.getIntExtra(EXTRA_TYPE, 0))
            fragment.listener = nicknameListener
            addFragment(fragment, R.id.h5, tag, true)
        } else {
            (restored as? WorkLikeFragment)?.listener = nicknameListener
        }
    }
}
