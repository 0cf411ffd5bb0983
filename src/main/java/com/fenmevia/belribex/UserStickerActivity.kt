package com.fenmevia.belribex

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.fragment.UserStickerFragment
import com.fenmevia.belribex.util.ToolbarHelper

/**
 * One user's stickers (RouterActivity's user sticker links): hosts UserStickerFragment, which turns
 * on avatar clicks, follow and load-more when its host is this activity.
 */
class UserStickerActivity : BaseActivity() {
    companion object {
        private const val EXTRA_UID = "uid"

        fun start(activity: Activity, uid: String?) {
            activity.startActivity(Intent(activity, UserStickerActivity::class.java).putExtra(EXTRA_UID, uid))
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
        ToolbarHelper.setTitle(toolBar, getString(R.string.lj))
        toolBar.findViewById<ImageView>(R.id.ky).apply {
            setImageResource(R.drawable.vs)
            setOnClickListener { finish() }
        }
        val tag = UserStickerFragment::class.java.name
        if (findFragmentByTag(tag) == null) {
            addFragment(UserStickerFragment.newInstance(intent.getStringExtra(EXTRA_UID), -1), R.id.h5, tag, true)
        }
    }
}
