/*
 * Binds user profile cards in a list: an avatar block, a nickname styled with VIP info, up to
 * three work thumbnails and a follow button. Tapping the card opens ProfileActivity for that user
 * directly. Thumbnail taps and follow taps go out through the optional OnProfileActionListener.
 * Follow taps reach it through LoginClickListener.onClickAllowed, with the uid and the row
 * position so the caller can update that row.
 */
package com.fenmevia.belribex.adapter

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import com.fenmevia.belribex.ProfileActivity
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.UserInfoResult
import com.fenmevia.belribex.loadUrl
import com.fenmevia.belribex.util.FollowHelper
import com.fenmevia.belribex.util.ImageUtils
import com.fenmevia.belribex.util.LoginClickListener
import com.fenmevia.belribex.util.NicknameHelper
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder

class ProfileCardAdapter(private val mContext: Activity) : BaseRecyclerAdapter<UserInfoResult>(mContext) {

    var listener: OnProfileActionListener? = null

    override fun bindItem(position: Int, view: View?, viewType: Int, item: UserInfoResult?) {
        bindProfile(position, view, item)
    }

    override fun initItemView(view: View, viewType: Int) {

    }

    override fun getViewTypes(): Array<ItemViewType> {
        return arrayOf(ItemViewType(0, R.layout.gx))
    }

    override fun resolveViewType(position: Int): Int {
        return 0
    }

    /**
     * All three thumbnails are hidden first, so a recycled card never keeps pictures from an
     * earlier user. Each one is shown again only if the work list reaches its index. With a null
     * item nothing else is bound.
     */
    private fun bindProfile(position: Int, view: View?, info: UserInfoResult?) {
        val itemProfile = ViewFinder.findOrCacheView<View>(view, R.id.p9)
        val nickName = ViewFinder.findOrCacheView<View>(view, R.id.qa)
        val follow = ViewFinder.findOrCacheView<ImageView>(view, R.id.mk)
        val pic1 = ViewFinder.findOrCacheView<ImageView>(view, R.id.oq)
        val pic2 = ViewFinder.findOrCacheView<ImageView>(view, R.id.or)
        val pic3 = ViewFinder.findOrCacheView<ImageView>(view, R.id.os)
        pic1.visibility = View.INVISIBLE
        pic2.visibility = View.INVISIBLE
        pic3.visibility = View.INVISIBLE
        info?.let {
            // The card click opens ProfileActivity itself rather than going through the listener.
            view?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    ProfileActivity.start(mContext, it.uid, null)
                }
            })
            ImageUtils.bindProfileItem(itemProfile, it.uAvatar, it.decoration, it.tag, it.uid, mContext)

            val name = it.nickName
            val vipInfo = it.vipInfo
            // The nickname colour comes from R.color.bo, resolved against the nickname view's
            // context.
            NicknameHelper.bindNicknameInLayout(nickName, name, vipInfo,
                    ContextCompat.getColor(nickName.context, R.color.bo))

            val workList = it.workList
            // Thumbnails fill in order: a list of 2 works shows pic1 and pic2 and leaves pic3
            // hidden. Works past the third are never shown.
            workList?.let {
                val workListSize = workList!!.size
                if (workListSize > 0) {
                    pic1.visibility = View.VISIBLE
                    pic1.loadUrl(workList[0].thumb)
                    pic1.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            // The work is looked up at tap time from the list captured at bind
                            // time. Its tid must be non-null, or the tap throws.
                            val work = workList[0]
                            listener?.onWorkClick(work.tid!!)
                        }
                    })
                }
                if (workListSize > 1) {
                    pic2.visibility = View.VISIBLE
                    pic2.loadUrl(workList[1].thumb)
                    pic2.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            val work = workList[1]
                            listener?.onWorkClick(work.tid!!)
                        }
                    })
                }
                if (workListSize > 2) {
                    pic3.visibility = View.VISIBLE
                    pic3.loadUrl(workList[2].thumb)
                    pic3.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            val work = workList[2]
                            listener?.onWorkClick(work.tid!!)
                        }
                    })
                }
            }
            // The position passed on is the one captured at this bind, so the listener gets the
            // row index as it was when the card was bound.
            FollowHelper.setFollowState(it, follow, object : LoginClickListener(mContext) {
                override fun onClickAllowed() {
                    listener?.onFollowClick(it.uid, position)
                }
            })
        }
    }

    interface OnProfileActionListener {
        fun onFollowClick(uid: String, position: Int)
        fun onWorkClick(tid: String)
    }
}
