/*
 * Binds a feed of DynamicFeed entries into a RecyclerView, choosing one of five row layouts from
 * each entry's string type code and filling in its title, date badge, image grid or user rows.
 * resolveViewType picks the layout for a position, and bindItem runs bindTitle on every row before
 * handing off to the binder for that layout. Taps on follow, like, collect, sticker and image
 * views go to the optional ItemActionListener, which is read when the tap happens. Taps on a user
 * row open ProfileActivity directly. Pixel sizes, the current user id and a day formatter are
 * computed once on first use and shared by all binds.
 */
package com.fenmevia.belribex.adapter

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.support.constraint.ConstraintLayout
import android.support.constraint.Group
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import com.fenmevia.belribex.ProfileActivity
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.DynamicFeed
import com.fenmevia.belribex.loadUrl
import com.fenmevia.belribex.loadUrlCenterInside
import com.fenmevia.belribex.util.DateHelper
import com.fenmevia.belribex.util.DensityUtil
import com.fenmevia.belribex.util.NicknameHelper
import com.fenmevia.belribex.util.UserSession
import com.fenmevia.belribex.util.ImageUtils
import com.belribex.commons.adapter.ViewFinder
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.util.DrawableBuilder
import java.text.SimpleDateFormat
import java.util.Locale

class WorkDetailAdapter(private val activity: Activity) : BaseRecyclerAdapter<DynamicFeed>(activity) {

    /**
     * These constants link the ItemViewType pairs in getViewTypes to the values that
     * resolveViewType returns, so the three places must stay in step.
     */
    companion object {
        // View Type
        const val TYPE_THUMB = 0
        const val TYPE_STICKER = 1
        const val TYPE_USER = 2
        const val TYPE_TIME_TITLE = 3
        const val TYPE_FOOTER = 4
    }

    /**
     * The setter is internal, so only code in the same module can assign it. While it is null,
     * taps on follow, like, collect, sticker and image views do nothing.
     */
    var listener: ItemActionListener? = null
        internal set

    /**
     * 是否展示关注按钮
     */
    var showFollowButton: Boolean = false

    // params
    private val mDp_10 by lazy { DensityUtil.dp2px(activity, 10f) }
    /**
     * Both sizes are converted from dp once. 10dp is the inner padding of sticker cells and the
     * date badge margin when a relative label is shown. 15dp is the badge margin when the month is
     * shown.
     */
    private val mDp_15 by lazy { DensityUtil.dp2px(activity, 15f) }
    /**
     * This is compared with each user's id to hide the follow button on the current user's own
     * row. If the lookup throws, the trace is printed and the fallback is cached by lazy, so the
     * lookup is never retried.
     */
    private val mUid: String by lazy {
        try {
            UserSession.getUid(activity)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
    /**
     * "dd" pads the day of month to two digits, so the 5th prints as "05". It is only used when
     * DateHelper has no relative label for the time.
     */
    private val mSimpleDateFormat by lazy { SimpleDateFormat("dd", Locale.getDefault()) }

    /**
     * The host adds this decoration to the list. It gives only the row at adapter position 0 a 6dp
     * top offset. Any other position, including NO_POSITION (-1) for a view being removed, keeps a
     * zero offset.
     */
    val mItemDecoration: RecyclerView.ItemDecoration by lazy {
        object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent?.getChildAdapterPosition(view)
                if (position != null && position == 0) {
                    outRect?.top = DensityUtil.dp2px(activity, 6f)
                }
            }
        }
    }

    /**
     * No setup is done when a view is created, so all lookups and listeners are set in bindItem on
     * every bind.
     */
    override fun initItemView(itemView: View, type: Int) {

    }

    /**
     * Item view types
     * @see resolveViewType
     */
    override fun getViewTypes(): Array<ItemViewType> = arrayOf(
            ItemViewType(TYPE_THUMB, R.layout.ht),
            ItemViewType(TYPE_STICKER, R.layout.hs),
            ItemViewType(TYPE_USER, R.layout.hu),
            ItemViewType(TYPE_TIME_TITLE, R.layout.jr),
            ItemViewType(TYPE_FOOTER, R.layout.hr)
    )


    /**
     * Worked cases: type "1" with three detail entries becomes TYPE_STICKER, and with one entry it
     * becomes TYPE_THUMB. "TimeTitle" and "list_bottom" are marker entries for the year header and
     * the footer. Any unknown code falls back to TYPE_THUMB.
     */
    override fun resolveViewType(position: Int): Int {
        return when (getItem(position).type) {
            "1" -> if (getItem(position).detail.size > 1) TYPE_STICKER else TYPE_THUMB
            "2" -> TYPE_STICKER
            "3" -> TYPE_USER
            "5" -> TYPE_STICKER
            "4" -> TYPE_THUMB
            "TimeTitle" -> TYPE_TIME_TITLE // 展示年月标题
            "list_bottom" -> TYPE_FOOTER
            else -> TYPE_THUMB
        }
    }

    /**
     * A null view or item skips the bind entirely. bindTitle always runs first, so a footer row
     * gets nothing but that call.
     */
    override fun bindItem(position: Int, itemView: View?, type: Int, item: DynamicFeed?) {
        if (itemView == null || item == null) {
            return
        }

        bindTitle(itemView, type, item)

        when (type) {
            TYPE_THUMB -> bindThumb(itemView, item)
            TYPE_STICKER -> bindStickerList(itemView, item, position)
            TYPE_USER -> bindUserList(itemView, item, position)
            // Year header rows show only item.year and skip the date badge, because bindTitle
            // excludes TYPE_TIME_TITLE.
            TYPE_TIME_TITLE -> ViewFinder.findOrCacheView<TextView>(itemView, R.id.a59).let { tv ->
                tv.text = item.year
            }
            else -> {
            }
        }
    }

    /**
     * The title always comes from the first detail entry. Any type other than the three handled
     * leaves the title text as it was.
     */
    private fun bindTitle(itemView: View, type: Int, item: DynamicFeed) {
        val tvTitle = ViewFinder.findOrCacheView<TextView>(itemView, R.id.a5a)
        val tvToDay = ViewFinder.findOrCacheView<TextView>(itemView, R.id.a30)
        val tvMonth = ViewFinder.findOrCacheView<TextView>(itemView, R.id.a45)

        when (type) {
            TYPE_THUMB -> {
                if (item.detail.isNotEmpty()) {
                    val user = item.detail[0]
                    // Type "4" gets a fixed string. Other types in this branch get a prefix, then
                    // "@" and the nickname, then a suffix.
                    tvTitle.text = if ("4" == item.type) {
                        activity.getString(R.string.pe)
                    } else {
                        activity.getString(R.string.pg) + " @" + user.nickName + " " +
                                activity.getString(R.string.od)
                    }
                }
            }
            TYPE_STICKER -> {
                if (item.detail.isNotEmpty()) {
                    val user = item.detail[0]
                    // Type "5" formats the first entry's count. Type "1" formats the number of
                    // entries, so four detail entries pass "4" into the format string.
                    tvTitle.text = if ("5" == item.type) {
                        val str = activity.getString(R.string.pk)
                        String.format(str, user.count)
                    } else if ("1" == item.type) {
                        val str = activity.getString(R.string.pi)
                        String.format(str, item.detail.size.toString())
                    } else {
                        activity.getString(R.string.pg) + " @" + user.nickName + " " +
                                activity.getString(R.string.oc)
                    }
                }
            }
            TYPE_USER -> tvTitle.text = "关注了用户"
        }

        // 解析时间
        if (!TextUtils.isEmpty(item.createAt) && type != TYPE_TIME_TITLE) {
            val clToDay = ViewFinder.findOrCacheView<View>(itemView, R.id.a00)
            // The safe cast leaves toDayParams null for other layout params, and the margin
            // changes below are then skipped. Text and visibility are still set.
            val toDayParams = clToDay?.layoutParams as? ConstraintLayout.LayoutParams
            try {
                // createAt is read as seconds and turned into milliseconds, so "60" becomes 60000.
                // A non-numeric value throws NumberFormatException, which the catch below only
                // logs, leaving the badge untouched.
                val time = item.createAt.toLong() * 1000
                var timeLabel = DateHelper.relativeDayLabel(time)
                // A non-null label from relativeDayLabel is shown as it is. A null label falls
                // back to the two-digit day.
                val dayStr: String = if (timeLabel == null) {
                    mSimpleDateFormat.format(time)
                } else {
                    timeLabel
                }

                // The check is isEmpty rather than null, so an empty label takes the second
                // branch. In that case the text is 18sp, the month reads monthOf(time) followed by
                // 月, and the margin is 15dp.
                if (!TextUtils.isEmpty(timeLabel)) {
                    tvToDay.textSize = 16f
                    tvMonth.visibility = View.GONE
                    toDayParams?.setMarginStart(mDp_10)
                } else {
                    tvToDay.textSize = 18f
                    tvMonth.visibility = View.VISIBLE
                    toDayParams?.setMarginStart(mDp_15)
                    tvMonth.text = "${DateHelper.monthOf(time)}月"
                }

                tvToDay.text = dayStr

            } catch (e: Exception) {
                // Any failure while parsing or formatting is only logged, and the row keeps its
                // earlier date views.
                e.printStackTrace()
            }
        }
    }

    /**
     * The first entry fills the fixed row pq. Entries 1 to 7 fill up to seven more rows from
     * stubs, so at most eight users show and any further entries are ignored.
     */
    private fun bindUserList(itemView: View, item: DynamicFeed, position: Int) {
        val user = item.detail
        if (user == null || user.isEmpty()) {
            return
        }

        val user0 = user[0]
        val vUserItem = ViewFinder.findOrCacheView<View>(itemView, R.id.pq)
        val ivAvatar = vUserItem.findViewById<View>(R.id.p9)
        val ivNickname = vUserItem.findViewById<View>(R.id.qa)
        val tvIntro = vUserItem.findViewById<TextView>(R.id.a3s)
        val ivFollow = vUserItem.findViewById<ImageView>(R.id.mk)

        // Row taps start ProfileActivity directly and never go through listener.
        vUserItem.setOnClickListener {
            ProfileActivity.start(activity, user0.userId, null)
        }

        ImageUtils.bindProfileItem(ivAvatar, user0.userAvatar, null, user0.tag, user0.userId, activity)

        NicknameHelper.bindNicknameInLayout(ivNickname,
                user0.nickName,
                null,
                ContextCompat.getColor(ivNickname.context, R.color.bo)
        )

        tvIntro.text = user0.shortIntro

        // The button appears only when follow buttons are enabled and the row is not the current
        // user. isFocus "1" shows u2, and any other value shows u1.
        if (showFollowButton && mUid != user0.userId) {
            ivFollow.visibility = View.VISIBLE
            if (user0.isFocus == "1") {
                ivFollow.setImageResource(R.drawable.u2)
            } else {
                ivFollow.setImageResource(R.drawable.u1)
            }
        } else {
            ivFollow.visibility = View.GONE
        }

        // 点击关注
        ivFollow.setOnClickListener {
            // The first argument is true only when isFocus is "0". userPosition 0 marks the fixed
            // first row. The listener is set even when the button is hidden.
            listener?.onFollowClick(user0.isFocus == "0", user0.userId, position, 0)
        }

        // The index in this list is the detail index minus one, so stubIds[0] holds user 1 and
        // stubIds[6] holds user 7.
        val stubIds = arrayListOf(
                R.id.pr,
                R.id.ps,
                R.id.pt,
                R.id.pu,
                R.id.pv,
                R.id.pw,
                R.id.px
        )

        // 重置视图记录
        stubIds
                .map { itemView.findViewById<View>(it) }
                .filter { it != null && it !is ViewStub }
                .forEach { it.visibility = View.GONE }

        // The chain above hides rows inflated by earlier binds and skips stubs that were never
        // inflated. Worked example: with three users, rows pr and ps are filled and shown, and pt
        // to px stay hidden.
        for (i in 1..7) {
            if (user.size > i) {

                // On first use this id still resolves to a ViewStub, which is inflated here. Later
                // binds fetch the row with ViewFinder.findOrCacheView instead.
                val userItem = itemView.findViewById<View?>(stubIds[i - 1])

                // Lazy inflate
                val vStubItem = if (userItem != null && userItem is ViewStub) {
                    userItem.inflate()
                } else {
                    ViewFinder.findOrCacheView<View>(itemView, stubIds[i - 1])
                }

                // This line is needed because the reset pass may have hidden a row that was
                // inflated earlier.
                vStubItem.visibility = View.VISIBLE

                val vStubAvatar = vStubItem.findViewById<View>(R.id.p9)
                val vStubNickname = vStubItem.findViewById<View>(R.id.qa)
                val tvStubIntro = vStubItem.findViewById<TextView>(R.id.a3s)
                val ivStubFollow = vStubItem.findViewById<ImageView>(R.id.mk)
                val itemUser = user[i]

                vStubItem.setOnClickListener {
                    ProfileActivity.start(activity, itemUser.userId, null)
                }

                ImageUtils.bindProfileItem(vStubAvatar, itemUser.userAvatar, null, itemUser.tag, itemUser.userId, activity)

                NicknameHelper.bindNicknameInLayout(vStubNickname,
                        itemUser.nickName,
                        null,
                        ContextCompat.getColor(vStubNickname.context, R.color.bo)
                )

                tvStubIntro.text = itemUser.shortIntro

                if (showFollowButton && mUid != itemUser.userId) {
                    ivStubFollow.visibility = View.VISIBLE
                    if (itemUser.isFocus == "1") {
                        ivStubFollow.setImageResource(R.drawable.u2)
                    } else {
                        ivStubFollow.setImageResource(R.drawable.u1)
                    }
                } else {
                    ivStubFollow.visibility = View.GONE
                }
                ivStubFollow.setOnClickListener {
                    // The index i tells the listener which user inside the row was tapped, and 0
                    // is the fixed first row.
                    listener?.onFollowClick(itemUser.isFocus == "0", itemUser.userId, position, i)
                }
            }
        }
    }

    /**
     * Fills a grid of nine image views, laid out as three rows of three. The container's aspect
     * ratio grows with the number of thumbnails.
     */
    private fun bindStickerList(itemView: View, item: DynamicFeed, position: Int) {
        val user = item.detail
        if (user.isEmpty()) {
            return
        }
        val user0 = item.detail[0]
        val ivStickerImage0 = ViewFinder.findOrCacheView<ImageView>(itemView, R.id.mz)
        val ivStickerImage1 = ViewFinder.findOrCacheView<ImageView>(itemView, R.id.n0)
        val ivStickerImage2 = ViewFinder.findOrCacheView<ImageView>(itemView, R.id.n2)
        val ivStickerImage3 = ViewFinder.findOrCacheView<ImageView>(itemView, R.id.mw)
        val ivStickerImage4 = ViewFinder.findOrCacheView<ImageView>(itemView, R.id.mx)
        val ivStickerImage5 = ViewFinder.findOrCacheView<ImageView>(itemView, R.id.my)
        val ivStickerImage6 = ViewFinder.findOrCacheView<ImageView>(itemView, R.id.ms)
        val ivStickerImage7 = ViewFinder.findOrCacheView<ImageView>(itemView, R.id.mt)
        val ivStickerImage8 = ViewFinder.findOrCacheView<ImageView>(itemView, R.id.mv)
        val clImageContainer = ViewFinder.findOrCacheView<ConstraintLayout>(itemView, R.id.dx)
        val groupSticker = ViewFinder.findOrCacheView<Group>(itemView, R.id.qn)

        val vStickerImageArray = arrayListOf(
                ivStickerImage0,
                ivStickerImage1,
                ivStickerImage2,
                ivStickerImage3,
                ivStickerImage4,
                ivStickerImage5,
                ivStickerImage6,
                ivStickerImage7,
                ivStickerImage8
        )

        // Views are recycled, so every cell is first cleared to invisible, with no image, the e3
        // background and no click handler. Cells are then shown again only as needed.
        vStickerImageArray.forEach {
            // reset view state
            it.visibility = View.INVISIBLE
            it.setImageResource(0)
            it.setBackgroundColor(ContextCompat.getColor(activity, R.color.e3))
            it.setOnClickListener(null)
        }

        // Type "1" takes one thumb from each detail entry. Every other type uses the first entry's
        // thumbs list, and when that list is null all nine cells stay invisible.
        var thumbs: List<String>? = null

        if ("1" == item.type) {
            val temp = ArrayList<String>()

            item.detail.forEach {
                temp.add(it.thumb)
            }
            thumbs = temp
        } else {
            thumbs = user0.thumbs
        }

        if (thumbs == null) {
            return
        }

        val params = clImageContainer.layoutParams as ConstraintLayout.LayoutParams

        // Only the last needed row is switched on here, and the cells before it stay invisible but
        // still take up space. Worked example: five thumbs give ratio "1.5:1.05" and show cells 3
        // to 5. The loop then fills cells 0 to 4, so cell 5 shows only the e3 background.
        if (thumbs.size > 6) {
            params.dimensionRatio = "1:1.05"
            vStickerImageArray[6].visibility = View.VISIBLE // 展示另外7-9张图片
            vStickerImageArray[7].visibility = View.VISIBLE
            vStickerImageArray[8].visibility = View.VISIBLE
        } else if (thumbs.size > 3) {
            params.dimensionRatio = "1.5:1.05"
            vStickerImageArray[3].visibility = View.VISIBLE // 展示另外4-6张图片
            vStickerImageArray[4].visibility = View.VISIBLE
            vStickerImageArray[5].visibility = View.VISIBLE
        } else {
            params.dimensionRatio = "2.89:1.05"
            vStickerImageArray[0].visibility = View.VISIBLE // 展示前3张图片
            vStickerImageArray[1].visibility = View.VISIBLE
            vStickerImageArray[2].visibility = View.VISIBLE

        }
        // Of the codes routed to this layout ("1", "2", "5"), only "1" takes the non-sticker
        // branch. Its thumbs were built from detail, so detail[i] exists for every i in the loop.
        var isTule = false
        if ("2" == item.type || "5" == item.type) {
            isTule = true
        }

        // At most nine thumbnails are drawn, and any extra entries are ignored.
        for (i in 0 until minOf(thumbs.size, vStickerImageArray.size)) {
            val imageView = vStickerImageArray[i]
            imageView.visibility = View.VISIBLE

            // Each filled cell gets a rounded #f2f4f7 drawable built by DrawableBuilder in place
            // of the reset color.
            DrawableBuilder.create().cornerRadius(activity, 6f).solidColor("#f2f4f7").into(imageView)

            // In sticker mode every cell reports the same first-entry stickerId, gets 10dp padding
            // and is loaded center-inside. Otherwise each cell reports its own entry's tuleId with
            // no padding.
            if (isTule) {
                imageView.setPadding(mDp_10, mDp_10, mDp_10, mDp_10)

                imageView.setOnClickListener {
                    listener?.onStickerClick(user0.stickerId)
                }

                loadUrlCenterInside(imageView, thumbs[i])
            } else {
                imageView.setPadding(0, 0, 0, 0)

                imageView.setOnClickListener {
                    listener?.onTuleClick(item.detail[i].tuleId)
                }

                loadUrl(imageView, thumbs[i])
            }

        }

        // The like and collect controls appear only for sticker codes "2" and "5", and only when
        // follow buttons are enabled. Both read their state from the first entry.
        if (showFollowButton && isTule) {
            groupSticker.visibility = View.VISIBLE

            // like button
            val ivLike = ViewFinder.findOrCacheView<ImageView>(itemView, R.id.belribex_whitelist_iv_like)
            val tvLike = ViewFinder.findOrCacheView<TextView>(itemView, R.id.belribex_whitelist_textView6)

            var likeTextColor = Color.parseColor("#9DA4AF")
            var likeDrawable = R.drawable.o1

            // isLike "1" shows o2 in pink. Any other value shows o1 in gray, and a tap sends like
            // = true only when isLike is "0".
            if (user0.isLike == "1") {
                likeDrawable = R.drawable.o2
                likeTextColor = Color.parseColor("#FF5D79")
            }

            tvLike.setTextColor(likeTextColor)
            ivLike.setImageResource(likeDrawable)

            ivLike.setOnClickListener {
                listener?.onLikeClick(user0.stickerId, user0.isLike == "0", position)
            }
            tvLike.setOnClickListener {
                listener?.onLikeClick(user0.stickerId, user0.isLike == "0", position)
            }

            // collect button
            val ivCollect = ViewFinder.findOrCacheView<ImageView>(itemView, R.id.belribex_whitelist_iv_collect)
            val tvCollect = ViewFinder.findOrCacheView<TextView>(itemView, R.id.belribex_whitelist_textView5)

            var collectTextColor = Color.parseColor("#9DA4AF")
            var collectDrawable = R.drawable.ny

            // isCollect "1" shows nz in yellow, and otherwise ny in gray. A tap passes the whole
            // first entry so the listener can read its state.
            if (user0.isCollect == "1") {
                collectDrawable = R.drawable.nz
                collectTextColor = Color.parseColor("#FFBD4C")
            }

            tvCollect.setTextColor(collectTextColor)
            ivCollect.setImageResource(collectDrawable)
            ivCollect.setOnClickListener {
                listener?.onCollectClick(user0, position)
            }
            tvCollect.setOnClickListener {
                listener?.onCollectClick(user0, position)
            }
        } else {
            groupSticker.visibility = View.GONE
        }
    }

    /**
     * Shows the first entry's single thumb, and a tap reports that entry's tuleId. Empty detail
     * returns before any image or click handler is set.
     */
    private fun bindThumb(itemView: View, item: DynamicFeed) {
        val ivImg = ViewFinder.findOrCacheView<ImageView>(itemView, R.id.mq)
        if (item.detail.isEmpty()) {
            return
        }
        val user = item.detail[0]

        val url = user.thumb
        ivImg.setOnClickListener {
            listener?.onTuleClick(user.tuleId)
        }

        loadUrl(ivImg, url)
    }

    /**
     * The adapter never changes isFocus, isLike or isCollect itself. Icons only change once the
     * listener updates the data and the row is bound again.
     */
    interface ItemActionListener {
        // 贴纸
        fun onStickerClick(stickerId: String)

        // 图集
        fun onTuleClick(tuleId: String)

        // 收藏
        fun onCollectClick(item: DynamicFeed.DynamicItem, position: Int)

        // 赞
        fun onLikeClick(stickerId: String, like: Boolean, position: Int)

        // 关注
        fun onFollowClick(isFollow: Boolean, userId: String, position: Int, userPosition: Int)
    }
}
