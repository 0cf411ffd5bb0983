/*
 * Hosts a ProfileFragment for the uid and nickname passed in the start intent. initView reuses a
 * fragment already registered under the fragment's class name. If none exists, it adds a new one
 * with an argument saying whether the uid differs from the logged-in user's, then connects the
 * fragment's back callback to onBackPressed. initData then asks the fragment to load that profile,
 * so initView must run first for profileFragment to be set.
 */
package com.fenmevia.belribex

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.fragment.ProfileFragment
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.util.UserSession
import com.belribex.commons.base.BaseActivity as ActivityAnim

class ProfileActivity : BaseActivity() {
    private var profileFragment: ProfileFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.b6)
        StatusBarHelper.makeStatusBarTranslucent(this)
        initView()
        initData()
    }

    override fun finish() {
        super.finish()
        ActivityAnim.pushHorizontal(this, false)
    }

    override fun initView() {
        val uid = intent.getStringExtra(extraUid)
        val isOtherProfile =
            UserSession.getLoginInfo(this).uid != uid
        val tag = ProfileFragment::class.java.name
        profileFragment = findFragmentByTag(tag) as ProfileFragment?
        if (profileFragment == null) {
            profileFragment = ProfileFragment().apply {
                arguments = (Bundle().apply {
                    putBoolean("isOtherProfile", isOtherProfile)
                })
            }
            addFragment(profileFragment!!, R.id.h5, 0, 0, tag, true)
        }
        profileFragment?.listener = object : ProfileFragment.ProfileListener {
            override fun onBack() {
                onBackPressed()
            }

            override fun onAction() {

            }
        }
    }

    override fun initData() {
        val uid = intent.getStringExtra(extraUid)
        val nickname = intent.getStringExtra(extraNickname)
        profileFragment?.loadProfile(uid, nickname)
    }

    companion object {
        /**
         * These keys are shared by start and by the intent reads in initView and initData.
         */
        private var extraUid = "uid"
        private var extraNickname = "nickname"

        fun start(activity: Activity, uid: String?, nickname: String?) {
            val intent = Intent(activity, ProfileActivity::class.java)
            intent.putExtra(extraUid, uid)
            intent.putExtra(extraNickname, nickname)
            activity.startActivity(intent)
            ActivityAnim.pushHorizontal(activity, true)
        }
    }


}
