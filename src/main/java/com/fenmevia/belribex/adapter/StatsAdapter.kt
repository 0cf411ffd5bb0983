/*
 * Builds a statistics list with a fixed shape: a collapsible header at row 0, five option rows at
 * 1 to 5, a footer at row 6, and notice rows from 7 on. Each option row shows an icon, a label and
 * a badge count. resolveViewType maps positions to types, getViewTypes maps types to layouts, and
 * bindItemByType sends each row to its binder. The PollingResult stored by setStatistics feeds the
 * option badges, and the flag from setExpand controls the header; both are read only while rows
 * bind. Taps go to the optional ItemListener.
 */
package com.fenmevia.belribex.adapter

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.Notice
import com.fenmevia.belribex.entity.PollingResult
import com.fenmevia.belribex.loadUrl
import com.fenmevia.belribex.util.DensityUtil
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder
import com.belribex.commons.util.DrawableBuilder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class StatsAdapter(private val mContext: Activity) : BaseRecyclerAdapter<Notice>(mContext) {

    /**
     * Read only when option rows bind; while it is null, every badge is hidden.
     */
    private var stats: PollingResult? = null
    private var listener: ItemListener? = null
    /**
     * Starts true, so the header shows at full height until setExpand(false) is called.
     */
    private var expanded = true

    fun setListener(listener: ItemListener?) {
        this.listener = listener
    }

    /**
     * Only stores the flag; the header changes the next time it is bound, so the caller has to
     * cause that rebind, just as with setStatistics.
     */
    fun setExpand(expand: Boolean) {
        expanded = expand
    }

    fun setStatistics(stats: PollingResult?) {
        this.stats = stats
    }

    override fun bindItem(position: Int, itemView: View?, viewType: Int, item: Notice?) {
        bindItemByType(position, itemView, viewType, item)
    }

    override fun getViewTypes(): Array<ItemViewType> = arrayOf(
            ItemViewType(headerType, R.layout.hb),
            ItemViewType(optionType, R.layout.hc),
            ItemViewType(footerType, R.layout.he),
            ItemViewType(itemType, R.layout.hd)
    )

    // Row 0 is the header, rows 1 to 5 the options, row 6 the footer, the rest are items.
    override fun resolveViewType(position: Int): Int {
        if (position == 0) {
            return headerType
        } else if (1 <= position && 5 >= position) {
            return optionType
        } else if (position == 6) {
            return footerType
        }
        return itemType
    }

    override fun initItemView(view: View?, viewType: Int) {
    }

    /**
     * Every row, including header, option and footer rows whose binders ignore the item, is
     * skipped when the Notice passed for its position is null.
     */
    private fun bindItemByType(position: Int, itemView: View?, viewType: Int, item: Notice?) {
        if (item == null) {
            return
        }
        if (viewType == headerType) {
            bindHeader(itemView)
        } else if (viewType == optionType) {
            bindOption(position, itemView)
        } else if (viewType == footerType) {
            // The footer has nothing to bind.
        } else if (viewType == itemType) {
            bindItemContent(itemView, item)
        }
    }

    private fun bindHeader(itemView: View?) {
        if (itemView == null) {
            return
        }
        // Collapsing sets the root height to 1 pixel and hides it instead of removing the row, so
        // the header still holds position 0 and the options stay at 1 to 5.
        if (!expanded) {
            val layoutRoot = ViewFinder.findOrCacheView<View>(itemView, R.id.qj)
            var lp = layoutRoot.layoutParams
            lp.height = 1
            layoutRoot.layoutParams = lp
            layoutRoot.visibility = View.INVISIBLE
            return
        }
        val layoutRoot = ViewFinder.findOrCacheView<View>(itemView, R.id.qj)
        var lp = layoutRoot.layoutParams
        // Expanding has to restore the height, because a recycled header may still carry the
        // 1-pixel value from a collapsed bind.
        lp.height = DensityUtil.dpToPx(mContext, 74f)
        layoutRoot.layoutParams = lp
        layoutRoot.visibility = View.VISIBLE

        val likeButton = ViewFinder.findOrCacheView<View>(itemView, R.id.a7t)
        val likeTitle = ViewFinder.findOrCacheView<TextView>(itemView, R.id.a52)
        // Backgrounds are rebuilt on every bind: the like button gets a rounded solid fill, and
        // the title gets a left-to-right gradient between colors bl and bm.
        DrawableBuilder.create()
                .cornerRadius(mContext, 7.7f)
                .solidColor("#ffeef3")
                .into(likeButton)
        DrawableBuilder.create()
                .gradient(GradientDrawable.Orientation.LEFT_RIGHT,
                        ContextCompat.getColor(mContext, R.color.bl),
                        ContextCompat.getColor(mContext, R.color.bm))
                .cornerRadius(mContext, 3.8f)
                .into(likeTitle)

        likeTitle.setOnClickListener {
            listener?.onHeaderClick()
        }
    }

    private fun bindOption(position: Int, itemView: View?) {

        val imgIcon = ViewFinder.findOrCacheView<ImageView>(itemView, R.id.mo)
        val tvOption = ViewFinder.findOrCacheView<TextView>(itemView, R.id.a4h)
        val tvNum = ViewFinder.findOrCacheView<TextView>(itemView, R.id.a4c)
        val viewDivider = ViewFinder.findOrCacheView<View>(itemView, R.id.a7y)

        // The badge gets its oval fill on each bind, before setCountText decides whether it is
        // shown.
        DrawableBuilder.create().oval()
                .solidColor("#ff5d7c")
                .into(tvNum)


        // Positions 1 to 5 each set their own icon and label. Only 5, the last option, hides its
        // divider, using INVISIBLE so the row keeps the same height as the others. setCountText
        // picks counts by the same positions, so the two when blocks must stay aligned.
        when (position) {
            1 -> {
                imgIcon.setImageResource(R.drawable.u9)
                tvOption.text = mContext.getString(R.string.f6)
                viewDivider.visibility = View.VISIBLE
            }
            2 -> {
                imgIcon.setImageResource(R.drawable.u6)
                tvOption.text = mContext.getString(R.string.dp)
                viewDivider.visibility = View.VISIBLE
            }
            3 -> {
                imgIcon.setImageResource(R.drawable.u4)
                tvOption.text = mContext.getString(R.string.by)
                viewDivider.visibility = View.VISIBLE
            }
            4 -> {
                imgIcon.setImageResource(R.drawable.u5)
                tvOption.text = mContext.getString(R.string.e6)
                viewDivider.visibility = View.VISIBLE
            }
            5 -> {
                imgIcon.setImageResource(R.drawable.u3)
                tvOption.text = mContext.getString(R.string.b3)
                viewDivider.visibility = View.INVISIBLE
            }
        }

        setCountText(position, stats, tvNum)

        // The whole row is clickable and reports its position from 1 to 5, the same number that
        // chose its icon and count.
        itemView?.setOnClickListener {
            listener?.onOptionClick(position)
        }
    }

    /**
     * Notice rows reuse the header title's gradient style on the reward label, and tapping that
     * label passes jumpContent to the listener.
     */
    private fun bindItemContent(itemView: View?, data: Notice) {
        val ivAvatar = ViewFinder.findOrCacheView<ImageView>(itemView, R.id.lm)

        val tvContent = ViewFinder.findOrCacheView<TextView>(itemView, R.id.a2x)
        val tvTime = ViewFinder.findOrCacheView<TextView>(itemView, R.id.a59)
        val txtReward = ViewFinder.findOrCacheView<TextView>(itemView, R.id.a33)

        DrawableBuilder.create()
                .gradient(GradientDrawable.Orientation.LEFT_RIGHT,
                        ContextCompat.getColor(mContext, R.color.bl),
                        ContextCompat.getColor(mContext, R.color.bm))
                .cornerRadius(mContext, 3.8f)
                .into(txtReward)


        loadUrl(ivAvatar, data.uAvatar)
        tvContent.text = data.content

        // As in NoticeAdapter, postTime is read as seconds and multiplied by 1000 into
        // milliseconds; text that is not a whole number makes toLong throw.
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date(("" + data.postTime).toLong() * 1000))
        tvTime.text = day


        txtReward.setOnClickListener {
            listener?.onJumpClick(data.jumpContent)
        }
    }

    interface ItemListener {
        fun onOptionClick(position: Int)

        fun onHeaderClick()

        fun onJumpClick(jumpContent: String)
    }

    /**
     * The four type keys must stay distinct, because resolveViewType, getViewTypes and
     * bindItemByType all compare against them.
     */
    companion object {
        private const val headerType = 0
        private var optionType = 1
        private var footerType = 2
        private var itemType = 3

        /**
         * Maps the position to a PollingResult field: 1 like, 2 follower, 3 comment, 4 changeimg,
         * 5 mention. A count of 150 shows "99+", 7 shows "7", and 0 or a negative count hides the
         * badge with INVISIBLE. Any other position leaves count at 0 and hides the badge, and null
         * statistics hide it too.
         */
        private fun setCountText(position: Int, statistics: PollingResult?, txtCount: TextView) {
            if (statistics != null) {
                var count: Int = 0
                when (position) {
                    1 -> {
                        count = statistics.like
                    }
                    2 -> {
                        count = statistics.follower
                    }
                    3 -> {
                        count = statistics.comment
                    }
                    4 -> {
                        count = statistics.changeimg
                    }
                    5 -> {
                        count = statistics.mention
                    }
                }

                if (count > 99) {
                    txtCount.text = "99+"
                    txtCount.visibility = View.VISIBLE
                } else if (count > 0) {
                    txtCount.text = "" + count
                    txtCount.visibility = View.VISIBLE
                } else {
                    txtCount.visibility = View.INVISIBLE
                }
                return
            }
            txtCount.visibility = View.INVISIBLE
        }
    }
}
