package com.fenmevia.belribex.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.UserInfoResult
import com.fenmevia.belribex.entity.Work
import com.fenmevia.belribex.loadUrl
import com.fenmevia.belribex.util.UserSession

/**
 * The feed of WorkFeedFragment2 and its subclasses: one card per work or sticker, and at
 * mHeaderPosition the recommended-users card (an empty Work holds its slot). Every tap goes to
 * mListener with the row's data and adapter position.
 */
class FeedAdapter2(context: Context) : BaseRecyclerAdapter<Work>(context) {
    var mShowFeatured = true
    var mShowRecommend = true
    /** 0 works, 1 stickers. */
    var mFeedType = 0
    var mSourceType = 0
    var mAllowAvatarClick = true
    var mAllowFollow = true
    var mListener: FeedActionListener? = null
    var exposureListener: ExposureListener? = null
    /** Position of the recommended-users card, -1 while there is none. */
    var mHeaderPosition = -1
    var mItemsList: MutableList<UserInfoResult>? = null
    var mAvatarAdapter: RecyclerView.Adapter<*>? = null
    /** Whether a loading indicator shows under the last row. */
    private var mLoadingVisible = false

    override fun getViewTypes(): Array<ItemViewType> = arrayOf(
            ItemViewType(TYPE_WORK, R.layout.feed_item_work),
            ItemViewType(TYPE_USERS, R.layout.feed_item_users))

    override fun resolveViewType(position: Int) = if (position == mHeaderPosition) TYPE_USERS else TYPE_WORK

    override fun initItemView(itemView: View, viewType: Int) {
        if (viewType == TYPE_USERS) {
            (itemView as RecyclerView).layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        }
    }

    override fun bindItem(position: Int, itemView: View, viewType: Int, data: Work?) {
        if (viewType == TYPE_USERS) {
            if ((itemView as RecyclerView).adapter != mAvatarAdapter) itemView.adapter = mAvatarAdapter
            return
        }
        if (data == null) return
        val isSticker = mFeedType == 1
        ViewFinder.findOrCacheView<ImageView>(itemView, R.id.feed_avatar).apply {
            loadUrl(data.uAvatar)
            setOnClickListener { if (mAllowAvatarClick) mListener?.onForwardClick(data.nickName, data.uid, if (isSticker) "sticker" else null) }
        }
        ViewFinder.findOrCacheView<TextView>(itemView, R.id.feed_nickname).text = data.nickName
        ViewFinder.findOrCacheView<TextView>(itemView, R.id.feed_follow).apply {
            visibility = if (mShowRecommend && mAllowFollow && data.isFocus == 0 && data.isSelectFocus == 0 && data.uid != UserSession.getUid(itemView.context)) View.VISIBLE else View.GONE
            setOnClickListener { mListener?.onUserClick(data.uid, position) }
        }
        ViewFinder.findOrCacheView<View>(itemView, R.id.feed_more).setOnClickListener { mListener?.onMoreClick(data) }
        ViewFinder.findOrCacheView<ImageView>(itemView, R.id.feed_image).apply {
            loadUrl(data.purl)
            setOnClickListener {
                val url = data.purl
                when {
                    !data.jumpContent.isNullOrEmpty() -> mListener?.onJumpClick(data.jumpContent!!)
                    isSticker -> mListener?.onImageClick(data, mSourceType)
                    !data.videourl.isNullOrBlank() -> mListener?.onVideoClick(data.videourl!!, itemView)
                    url != null -> mListener?.onPictureClick(url)
                }
            }
        }
        // A video work shows its player, cover, loading mark and mute button over the picture; WorkFeedFragment2.playVideo drives them.
        val isVideo = !isSticker && !data.videourl.isNullOrBlank()
        for (id in intArrayOf(R.id.zz, R.id.nt, R.id.oe, R.id.on)) ViewFinder.findOrCacheView<View>(itemView, id).visibility = if (isVideo) View.VISIBLE else View.GONE
        if (isVideo) ViewFinder.findOrCacheView<ImageView>(itemView, R.id.nt).loadUrl(data.purl)
        ViewFinder.findOrCacheView<TextView>(itemView, R.id.feed_desc).text = data.desc
        ViewFinder.findOrCacheView<ImageView>(itemView, R.id.feed_like).apply {
            isSelected = data.isLike == 1
            setOnClickListener { mListener?.onLikeClick((if (isSticker) data.sid else data.tid) ?: "", data.isLike == 1, position) }
        }
        ViewFinder.findOrCacheView<TextView>(itemView, R.id.feed_like_count).apply {
            text = data.likeCount
            setOnClickListener { mListener?.onLikeCountClick(data) }
        }
        ViewFinder.findOrCacheView<View>(itemView, R.id.feed_comment).setOnClickListener { mListener?.onCommentClick(data) }
        ViewFinder.findOrCacheView<TextView>(itemView, R.id.feed_comment_count).apply {
            text = data.textCommentCount
            setOnClickListener { mListener?.onCommentCountClick(data) }
        }
        ViewFinder.findOrCacheView<ImageView>(itemView, R.id.feed_collect).apply {
            isSelected = data.isCollect == 1
            setOnClickListener {
                if (isSticker) mListener?.onRecommendClick(data, position)
                else mListener?.onCollectClick(data.tid ?: "", data.isCollect == 1, position)
            }
        }
        ViewFinder.findOrCacheView<View>(itemView, R.id.feed_use).apply {
            visibility = if (!isSticker && !data.zipurl.isNullOrEmpty()) View.VISIBLE else View.GONE
            setOnClickListener { mListener?.onDownloadClick(data) }
        }
        ViewFinder.findOrCacheView<View>(itemView, R.id.feed_loading).visibility =
                if (mLoadingVisible && position == items.size - 1) View.VISIBLE else View.GONE
    }

    fun setLoadingVisible(visible: Boolean) {
        mLoadingVisible = visible
        if (items.isNotEmpty()) notifyItemChanged(items.size - 1)
    }

    fun clearItems(notify: Boolean) = clear(notify)

    fun setItems(list: List<Work>) = setItems(list, true)

    fun updateItems(list: List<Work>, notify: Boolean) = setItems(list, notify)

    /** The recommended users shown in the card at mHeaderPosition. */
    fun setData(users: List<UserInfoResult>) {
        mItemsList = users.toMutableList()
    }

    /** A page of works appended to the feed. */
    @JvmName("addPage")
    fun setData(works: List<Work>) = addItems(works)

    interface ExposureListener {
        fun onExposed(view: View)
        fun onHidden(view: View)
    }

    interface FeedActionListener {
        fun onActionClick(data: Work, feedType: Int)
        fun onForwardClick(nickname: String, uid: String, forward: String?)
        fun onPictureClick(purl: String)
        fun onVideoClick(videourl: String, view: View)
        fun onImageClick(data: Work, type: Int)
        fun onUserClick(uid: String, position: Int)
        fun onFollowClick(uid: String, position: Int)
        fun onLikeClick(tid: String, isLiked: Boolean, position: Int)
        fun onCollectClick(tid: String, isCollected: Boolean, position: Int)
        fun onRecommendClick(data: Work, position: Int)
        fun onCommentClick(data: Work)
        fun onCommentsClick(data: Work)
        fun onLikeCountClick(data: Work)
        fun onCommentCountClick(data: Work)
        fun onChangeImgCommentClick(data: Work)
        fun onForkClick(imgurl: String, ta: ThumbAdapter?, rvView: RecyclerView?, iv: ImageView?)
        fun onUnfoldClick(url: String)
        fun onDownloadClick(data: Work)
        fun onMoreClick(data: Work)
        fun onHeaderClick(view: View)
        fun onFooterClick(view: View)
        fun onJumpClick(jumpContent: String)
    }

    companion object {
        private const val TYPE_WORK = 0
        private const val TYPE_USERS = 1
    }
}
