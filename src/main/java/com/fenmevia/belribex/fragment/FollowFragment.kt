package com.fenmevia.belribex.fragment

/**
 * The home page's second feed: works of the users the signed-in user follows.
 */
class FollowFragment : WorkFeedFragment2() {

    override fun getFeedPath() = "home/follow"
}
