/*
 * Binds user cards with avatar, nickname, up to three work thumbnails and a follow button whose
 * text, background and click handling depend on user.isFocus. Views come from ViewFinder's cache.
 * The thumbnails are hidden before the null check, so a recycled card drops the previous user's
 * images. Follow taps go through LoginClickListener and reach the optional OnFollowClickListener
 * with the user's uid and the position at bind time.
 */
package com.fenmevia.belribex.adapter

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.UserInfoResult
import com.fenmevia.belribex.loadUrl
import com.fenmevia.belribex.util.ImageUtils
import com.fenmevia.belribex.util.LoginClickListener
import com.fenmevia.belribex.util.NicknameHelper
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder
import com.belribex.commons.util.DrawableBuilder

class UserCardAdapter2(private val activity: Activity) : BaseRecyclerAdapter<UserInfoResult>(activity) {

    /**
     * This is read when the button is tapped, not when the row is bound, so assigning it later
     * still affects rows already on screen.
     */
    var listener: OnFollowClickListener? = null

    override fun getViewTypes(): Array<ItemViewType> {
        return arrayOf(ItemViewType(0, R.layout.hy))
    }

    override fun resolveViewType(position: Int): Int {
        return 0
    }

    override fun initItemView(view: View?, viewType: Int) {
    }

    override fun bindItem(position: Int, view: View?, viewType: Int, item: UserInfoResult?) {
        bindUser(position, view, item)
    }

    private fun bindUser(position: Int, view: View?, user: UserInfoResult?) {
        val avatar_layout = ViewFinder.findOrCacheView<View>(view, R.id.p9)
        val nick_name = ViewFinder.findOrCacheView<View>(view, R.id.qa)
        val feed_thumb1 = ViewFinder.findOrCacheView(view, R.id.oq) as ImageView
        val feed_thumb2 = ViewFinder.findOrCacheView(view, R.id.or) as ImageView
        val feed_thumb3 = ViewFinder.findOrCacheView(view, R.id.os) as ImageView
        val follow_btn = ViewFinder.findOrCacheView(view, R.id.a3e) as TextView

        // INVISIBLE keeps each slot's space, so a user with fewer than three works shows empty
        // slots instead of shifting the layout.
        feed_thumb1.visibility = View.INVISIBLE
        feed_thumb2.visibility = View.INVISIBLE
        feed_thumb3.visibility = View.INVISIBLE

        // Returning here leaves the avatar, nickname and follow button as the recycled row last
        // had them.
        if (user == null) {
            return
        }

        ImageUtils.bindProfileItem(avatar_layout, user.uAvatar, user.decoration, user.tag, user.uid, activity)
        NicknameHelper.bindNicknameInLayout(nick_name, user.nickName, user.vipInfo, ContextCompat.getColor(nick_name.context, R.color.bo))

        val feeds = user.workList
        if (feeds != null) {
            // For example, a workList of two entries shows thumbnails 1 and 2 and keeps 3 hidden,
            // while entries past the third are ignored.
            val size = feeds.size
            if (size > 0) {
                feed_thumb1.visibility = View.VISIBLE
                loadUrl(feed_thumb1, feeds[0].thumb)
            }
            if (size > 1) {
                feed_thumb2.visibility = View.VISIBLE
                loadUrl(feed_thumb2, feeds[1].thumb)
            }
            if (size > 2) {
                feed_thumb3.visibility = View.VISIBLE
                loadUrl(feed_thumb3, feeds[2].thumb)
            }
        }

        // When isFocus is 1, the button gets the R.string.av text, a flat fill and no click
        // handler. Any other value gets the R.string.e1 text, a left-to-right gradient and a
        // login-gated follow action.
        if (user.isFocus == 1) {
            follow_btn.text = activity.getString(R.string.av)
            DrawableBuilder.create().solidColor("#c9cdd2").cornerRadius(activity, 4.8f).into(follow_btn)
            follow_btn.setOnClickListener(null)
        } else {
            follow_btn.text = activity.getString(R.string.e1)
            DrawableBuilder.create()
                    .gradient(GradientDrawable.Orientation.LEFT_RIGHT, ContextCompat.getColor(activity, R.color.bl), ContextCompat.getColor(activity, R.color.bm))
                    .cornerRadius(activity, 4.8f).into(follow_btn)
            follow_btn.setOnClickListener(object : LoginClickListener(activity) {
                override fun onClickAllowed() {
                    if (listener != null) {
                        // user and position are captured by this bind, so the callback reports the
                        // values the row had when it was bound.
                        listener!!.onFollowClick(user.uid, position)
                    }
                }
            })
        }
    }

    interface OnFollowClickListener {
        fun onFollowClick(uid: String, position: Int)
    }
}
