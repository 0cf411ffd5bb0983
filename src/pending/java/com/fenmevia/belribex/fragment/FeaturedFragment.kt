package com.fenmevia.belribex.fragment

import android.view.View

class FeaturedFragment : WorkFeedFragment2() {

    override fun onOrderStart() = "home/featured"

    override fun onViewClick(view: View) {
        super.onViewClick(view)

        // After any click this feed stops sliding up and hides follow.
        mAllowSlidingUp = false
        showFollowButton = false
    }

    override fun initView() {
        super.initView()
        mShareLink = "首页精选页"
    }
}
