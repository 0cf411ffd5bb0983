/*
 * Shows the home featured feed through the shared feed fragment, with bar toggling and follow
 * buttons switched off after each view click.
 */
package com.fenmevia.belribex.fragment

import android.view.View

class FeaturedFragment : WorkFeedFragment2() {

    override fun getFeedPath() = "home/featured"

    override fun onViewClick(view: View) {
        super.onViewClick(view)

        canToggleBar = false
        showFollowButton = false
    }

    override fun initView() {
        super.initView()
        shareLink = "首页精选页"
    }
}
