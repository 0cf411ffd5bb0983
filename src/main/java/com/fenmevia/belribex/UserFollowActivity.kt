package com.fenmevia.belribex

import android.app.Activity
import android.content.Intent

/** The users one user follows (opened from the own profile's follow count). */
class UserFollowActivity : UserListActivity() {

    override fun getToolbarTitle(): String = getString(R.string.profile_following)

    override fun buildUrl(id: String): String = "follow/$id/following"

    companion object {
        fun start(activity: Activity, uid: String) {
            // "id" is the extra UserListActivity reads the user id from.
            activity.startActivity(Intent(activity, UserFollowActivity::class.java).putExtra("id", uid))
        }
    }
}
