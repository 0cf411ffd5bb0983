/*
 * Binds user records into rows of one layout, each showing avatar, nickname and short intro, and
 * opening that user's profile when the row is tapped. A follow control is shown only while
 * showFollowButton is set and the row's uid differs from the session uid, which is read once and
 * cached. Taps on that control go to the external listener with the user's uid and the row
 * position, so the host decides what following does and refreshes the row.
 */
package com.fenmevia.belribex.adapter

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenmevia.belribex.ProfileActivity
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.UserInfoResult
import com.fenmevia.belribex.util.FollowHelper
import com.fenmevia.belribex.util.ImageUtils
import com.fenmevia.belribex.util.NicknameHelper
import com.fenmevia.belribex.util.UserSession
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder

class FollowUserAdapter(private val activity: Activity) : BaseRecyclerAdapter<UserInfoResult>(activity) {

    /**
     * Resolved on first bind and kept for the adapter's lifetime; if the session lookup throws,
     * the trace is printed and the fallback is cached, so the session is not queried again.
     */
    private val uid: String by lazy {
        try {
            UserSession.getUid(activity)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * While null, taps on the follow control do nothing.
     */
    var listener: OnFollowClickListener? = null

    /**
     * Read on each bind, so a change shows only on rows bound after it, for example after a
     * notify.
     */
    var showFollowButton = true

    override fun getViewTypes(): Array<ItemViewType> {
        return arrayOf(ItemViewType(0, R.layout.follow_user_in))
    }

    override fun resolveViewType(position: Int): Int {
        return 0
    }

    override fun initItemView(view: View?, viewType: Int) {

    }

    override fun bindItem(position: Int, itemView: View?, viewType: Int, item: UserInfoResult?) {
        bindUser(position, itemView, item)
    }

    /**
     * With a null user nothing is rebound, so a recycled row keeps whatever an earlier bind left
     * on it.
     */
    private fun bindUser(position: Int, view: View?, user: UserInfoResult?) {
        val avatarImage = ViewFinder.findOrCacheView<View>(view, R.id.p9)
        val nicknameLayout = ViewFinder.findOrCacheView<View>(view, R.id.qa)
        val description = ViewFinder.findOrCacheView<TextView>(view, R.id.a3s)
        val followImage = ViewFinder.findOrCacheView<ImageView>(view, R.id.mk)
        if (user != null) {
            view?.setOnClickListener {
                ProfileActivity.start(activity, user.uid, null)
            }
            ImageUtils.bindProfileItem(avatarImage, user.uAvatar, user.decoration, user.tag, user.uid, activity)
            NicknameHelper.bindNicknameInLayout(nicknameLayout, user.nickName, user.vipInfo, ContextCompat.getColor(activity, R.color.ab))
            var desc = user.shortIntro
            // isNullOrBlank covers null, empty and whitespace-only intros, so an intro of " " also
            // shows the string resource.
            if (desc.isNullOrBlank()) {
                desc = activity.getString(R.string.ey)
            }
            description.text = desc
            // INVISIBLE rather than GONE keeps the control's space, so the row lays out the same
            // whether or not it is shown.
            if (showFollowButton && uid != user.uid) {
                followImage.visibility = View.VISIBLE
                // The position is captured at bind time, so if items move without a rebind the
                // listener receives the old position.
                FollowHelper.setFollowState(user, followImage,  View.OnClickListener {
                    listener?.onFollowClick(user.uid, position)
                })
            } else {
                followImage.visibility = View.INVISIBLE
            }
        }
    }

    interface OnFollowClickListener {
        fun onFollowClick(uid: String, position: Int)
    }
}
