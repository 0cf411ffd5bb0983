/*
 * Shows user cards with an avatar, a nickname, up to three work thumbnails and a follow control,
 * in a single view type. bindUserCard hides the thumbnails, returns early for a null item, and
 * then fills each part. It hands the avatar to ImageUtils, the nickname to NicknameHelper and the
 * follow control to FollowHelper. Row taps open ProfileActivity for the item's uid, while
 * thumbnail and follow taps go to the optional listener.
 */
package com.fenmevia.belribex.adapter

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import com.fenmevia.belribex.ProfileActivity
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.UserInfoResult
import com.fenmevia.belribex.entity.Work
import com.fenmevia.belribex.loadUrl
import com.fenmevia.belribex.util.FollowHelper
import com.fenmevia.belribex.util.ImageUtils
import com.fenmevia.belribex.util.NicknameHelper
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder

class UserCardAdapter(private val activity: Activity) : BaseRecyclerAdapter<UserInfoResult>(activity) {
    /**
     * Callbacks for a card's follow control and its work thumbnails; the adapter calls them only
     * while listener is set.
     */
    interface OnUserCardActionListener {
        fun onFollowClick(uid: String, position: Int)
        fun onWorkClick(workInfo: Work)
    }

    var listener: OnUserCardActionListener? = null

    override fun getViewTypes(): Array<ItemViewType> {
        return arrayOf(ItemViewType(VIEW_TYPE_ITEM, R.layout.hx))
    }

    override fun bindItem(position: Int, view: View?, viewType: Int, item: UserInfoResult?) {
        bindUserCard(position, view, viewType, item)
    }

    override fun initItemView(view: View?, viewType: Int) {

    }

    override fun resolveViewType(position: Int): Int {
        return VIEW_TYPE_ITEM
    }

    private fun bindUserCard(position: Int, view: View?, viewType: Int, item: UserInfoResult?) {
        when (viewType) {
            VIEW_TYPE_ITEM -> {

                val avatar = ViewFinder.findOrCacheView<View>(view, R.id.p9)
                val nameLayout = ViewFinder.findOrCacheView<View>(view, R.id.qa)
                val ivAvatarFrame = ViewFinder.findOrCacheView<ImageView>(view, R.id.mk)

                val ivWork1 = ViewFinder.findOrCacheView<ImageView>(view, R.id.oq)
                val ivWork2 = ViewFinder.findOrCacheView<ImageView>(view, R.id.or)
                val ivWork3 = ViewFinder.findOrCacheView<ImageView>(view, R.id.os)
                // Hiding all three thumbnails first stops a recycled card with fewer works from
                // keeping the previous user's images; INVISIBLE keeps their layout space.
                ivWork1.visibility = View.INVISIBLE
                ivWork2.visibility = View.INVISIBLE
                ivWork3.visibility = View.INVISIBLE
                if (item == null) {
                    return
                }

                view?.setOnClickListener(View.OnClickListener {
                    ProfileActivity.start(activity, item.uid, null)
                })

                ImageUtils.bindProfileItem(avatar,
                                           item.uAvatar,
                                           item.decoration,
                                           item.tag,
                                           item.uid,
                                           activity)

                val nickname = item.nickName
                val vipInfo = item.vipInfo

                // The nickname colour is resolved from the layout's own context rather than from
                // the activity.
                NicknameHelper.bindNicknameInLayout(nameLayout,
                                                    nickname,
                                                    vipInfo,
                                                    ContextCompat.getColor(nameLayout.context, R.color.bo))

                // Only the first three works are shown. For a list of two, ivWork1 and ivWork2
                // become visible and ivWork3 stays hidden. A null or empty list leaves all three
                // hidden.
                val workList = item.workList
                if (workList != null) {
                    val size = workList.size
                    if (size > 0) {
                        ivWork1.visibility = View.VISIBLE
                        ivWork1.loadUrl(workList[0].thumb)
                        // Each listener captures workList and a fixed index, so a tap reports the
                        // Work whose thumbnail was loaded into that image.
                        ivWork1.setOnClickListener(View.OnClickListener {
                            listener?.onWorkClick(workList[0])
                        })
                    }
                    if (size > 1) {
                        ivWork2.visibility = View.VISIBLE
                        ivWork2.loadUrl(workList[1].thumb)
                        ivWork2.setOnClickListener(View.OnClickListener {
                            listener?.onWorkClick(workList[1])
                        })
                    }
                    if (size > 2) {
                        ivWork3.visibility = View.VISIBLE
                        ivWork3.loadUrl(workList[2].thumb)
                        ivWork3.setOnClickListener(View.OnClickListener {
                            listener?.onWorkClick(workList[2])
                        })
                    }
                }

                // The follow state and its click handling are left to FollowHelper. The position
                // passed to the listener is this bind's position.
                FollowHelper.FollowButtons.setFollowState(
                        item,
                        ivAvatarFrame,
                        View.OnClickListener { listener?.onFollowClick(item.uid, position) })
            }
        }
    }

    companion object {
        private const val VIEW_TYPE_ITEM = 0
    }
}
