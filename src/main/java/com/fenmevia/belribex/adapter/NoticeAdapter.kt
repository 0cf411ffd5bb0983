/*
 * Binds notification rows for a RecyclerView, one notice kind per adapter instance. The kind
 * passed to the constructor becomes the view type of every row, picks the layout through
 * getViewTypes, and routes binding through bindItemByType to one of the bindX methods. Each bindX
 * first calls bindBase to fill the avatar, nickname and date. Outside the follow layout, bindBase
 * also fills the thumbnail and comment text. The bindX method then sets the action text from a
 * string resource. Taps go to the optional ItemListener set through setListener; with none set,
 * taps do nothing.
 */
package com.fenmevia.belribex.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.Notice
import com.fenmevia.belribex.loadUrl
import com.fenmevia.belribex.util.ImageUtils
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The constructor's viewType is fixed for the adapter's lifetime and should be one of the
 * companion values, since resolveViewType returns it for every row.
 */
class NoticeAdapter(private val mContext: Activity, private val viewType: Int) : BaseRecyclerAdapter<Notice>(mContext) {

    /**
     * Values 0 to 4 identify the notice kinds; getViewTypes and bindItemByType both compare
     * against these same fields.
     */
    companion object {
        val atType = 0
        var followType = 1
        var forkType = 2
        var likeType = 3
        var commentType = 4


    }

    private var listener: ItemListener? = null

    fun setListener(listener: ItemListener?) {
        this.listener = listener
    }

    /**
     * The viewType parameter here shadows the constructor property, and dispatch uses the value
     * passed in.
     */
    override fun bindItem(position: Int, itemView: View?, viewType: Int, item: Notice?) {
        bindItemByType(position, itemView, viewType, item)
    }

    /**
     * atType, forkType, likeType and commentType share layout h_. Only followType uses ha.
     */
    override fun getViewTypes(): Array<ItemViewType> = arrayOf(
            ItemViewType(atType, R.layout.h_),
            ItemViewType(followType, R.layout.ha),
            ItemViewType(forkType, R.layout.h_),
            ItemViewType(likeType, R.layout.h_),
            ItemViewType(commentType, R.layout.h_)
    )

    /**
     * Every position gets the same type, so one list never mixes notice kinds.
     */
    override fun resolveViewType(position: Int): Int {
        return viewType
    }

    override fun initItemView(view: View?, viewType: Int) {

    }

    /**
     * A null item leaves the recycled view as it was. A type outside 0 to 4 gets only the shared
     * bindBase fields and no action text.
     */
    private fun bindItemByType(position: Int, itemView: View?, viewType: Int, item: Notice?) {
        if (item == null) {
            return
        }
        if (viewType == atType) {
            bindAt(itemView, viewType, item)
        } else if (viewType == followType) {
            bindFollow(position, itemView, viewType, item)
        } else if (viewType == forkType) {
            bindFork(itemView, viewType, item)
        } else if (viewType == likeType) {
            bindLike(itemView, viewType, item)
        } else if (viewType == commentType) {
            bindComment(itemView, viewType, item)
        } else {
            bindBase(itemView, viewType, item)
        }
    }

    private fun bindBase(itemView: View?, viewType: Int, notice: Notice) {
        val avatarLayout = ViewFinder.findOrCacheView<View>(itemView, R.id.p9)

        val tvNickname = ViewFinder.findOrCacheView<TextView>(itemView, R.id.a48)
        val tvTime = ViewFinder.findOrCacheView<TextView>(itemView, R.id.a59)

        ImageUtils.bindProfileItem(avatarLayout, notice.uAvatar, notice.decoration,
                notice.tag, notice.uid, mContext)

        tvNickname.text = "@" + notice.nickName

        tvNickname.requestLayout()

        // postTime holds seconds: it is turned into text, parsed as a Long and multiplied by 1000
        // for Date's milliseconds. For example, 86400 becomes 86400000, which is 1970-01-02 in
        // UTC, though the output uses the device's default time zone. Text that is not a whole
        // number makes toLong throw NumberFormatException.
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date(("" + notice.postTime).toLong() * 1000))
        tvTime.text = day


        // The layout of followType has no image or comment text.
        if (viewType != followType) {
            val ivImg = ViewFinder.findOrCacheView<ImageView>(itemView, R.id.mq)
            val tvContent = ViewFinder.findOrCacheView<TextView>(itemView, R.id.a2x)

            loadUrl(ivImg, notice.thumb)

            ivImg.setOnClickListener {
                listener?.onImageClick(notice)
            }

            tvContent.text = notice.commentContent

            // A null or whitespace-only commentContent hides the view with GONE so it takes no
            // space. A click handler is attached only while the view is shown.
            if (!tvContent.text.isBlank()) {
                tvContent.visibility = View.VISIBLE
                tvContent.setOnClickListener {
                    listener?.onContentClick(notice)
                }
            } else {
                tvContent.visibility = View.GONE
            }
        }
    }

    private fun bindAt(itemView: View?, viewType: Int, notice: Notice) {
        bindBase(itemView, viewType, notice)

        val tvAction = ViewFinder.findOrCacheView<TextView>(itemView, R.id.a2a)
        // subjectType "2" selects one hint string, and any other value, null included, selects the
        // other.
        var sHint: String = if (notice.subjectType == "2") {
            mContext.getString(R.string.gm)
        } else {
            mContext.getString(R.string.gn)
        }
        tvAction.text = sHint
    }

    private fun bindFollow(position: Int, itemView: View?, viewType: Int, data: Notice) {
        bindBase(itemView, viewType, data)

        val tvAction = ViewFinder.findOrCacheView<TextView>(itemView, R.id.a2a)
        var sHint = mContext.getString(R.string.gp)
        tvAction.text = sHint


        val ivFollow = ViewFinder.findOrCacheView<ImageView>(itemView, R.id.mk)
        // An isFocus of 1 hides the button with INVISIBLE, keeping its space, and clears its
        // listener so a recycled row drops the handler of an earlier item. Any other value shows
        // the button.
        if (data.isFocus == 1) {
            ivFollow.visibility = View.INVISIBLE
            ivFollow.setOnClickListener(null)
        } else {
            ivFollow.visibility = View.VISIBLE
            ivFollow.setOnClickListener {
                // position is captured at bind time, so it is the adapter index this row had when
                // it was bound.
                listener?.onFollowClick(data.uid, position)
            }
        }
    }

    private fun bindFork(itemView: View?, viewType: Int, notice: Notice) {
        bindBase(itemView, viewType, notice)

        val tvAction = ViewFinder.findOrCacheView<TextView>(itemView, R.id.a2a)
        var sHint = mContext.getString(R.string.gq)
        tvAction.text = sHint
    }

    private fun bindLike(itemView: View?, viewType: Int, notice: Notice) {
        bindBase(itemView, viewType, notice)

        val tvAction = ViewFinder.findOrCacheView<TextView>(itemView, R.id.a2a)
        // This is the same subjectType "2" test as bindAt, with its own pair of strings.
        var sHint = if (notice.subjectType == "2") {
            mContext.getString(R.string.gr)
        } else {
            mContext.getString(R.string.gs)
        }
        tvAction.text = sHint
    }

    private fun bindComment(itemView: View?, viewType: Int, notice: Notice) {
        bindBase(itemView, viewType, notice)

        val tvAction = ViewFinder.findOrCacheView<TextView>(itemView, R.id.a2a)
        var sHint = mContext.getString(R.string.go)
        tvAction.text = sHint
    }

    /**
     * onFollowClick receives the user id and row index, and the other two callbacks receive the
     * whole notice.
     */
    interface ItemListener {
        fun onImageClick(notice: Notice?)

        fun onFollowClick(uid: String, position: Int)

        fun onContentClick(notice: Notice?)
    }

}
