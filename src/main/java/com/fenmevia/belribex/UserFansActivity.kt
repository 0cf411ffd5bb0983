package com.fenmevia.belribex

import android.app.Activity
import android.content.Intent

/** The users who follow one user (opened from the own profile's fan count). */
class UserFansActivity : UserListActivity() {

    override fun getToolbarTitle(): String = getString(R.string.feed_fans)

    override fun buildUrl(id: String): String = "follow/$id/follower"

    companion object {
        fun start(activity: Activity, uid: String) {
            // "id" is the extra UserListActivity reads the user id from.
            activity.startActivity(Intent(activity, UserFansActivity::class.java).putExtra("id", uid))
        }
    }
}
