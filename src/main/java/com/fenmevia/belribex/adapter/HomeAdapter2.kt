/*
 * Feeds a home-screen RecyclerView grid with three kinds of row: single work thumbnails, stacked
 * pairs of thumbnails and a looping banner ViewPager, each sized as a fraction of the screen
 * width. The base adapter asks resolveViewType for a type, inflates the matching layout from
 * getViewTypes and calls bindItem, which hands off to one bind method per type. Banner rows keep
 * their current page in bannerPlays, keyed by adapter position. setBanners must run before any
 * banner row binds, because that map is read with !!. While started, a weakly held LoopHandler
 * advances every visible banner every five seconds, using the GridLayoutManager assigned to
 * layoutManager.
 */
package com.fenmevia.belribex.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Message
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.fenmevia.belribex.R
import com.fenmevia.belribex.RouterActivity
import com.fenmevia.belribex.WebActivity
import com.fenmevia.belribex.loadUrl
import com.fenmevia.belribex.loadUrlFitCenter
import com.fenmevia.belribex.entity.BannerBean
import com.fenmevia.belribex.entity.BannerListItem
import com.fenmevia.belribex.entity.DoubleItem
import com.fenmevia.belribex.entity.ListItem
import com.fenmevia.belribex.entity.WorkParcelItem
import com.fenmevia.belribex.util.AnalyticsHelper
import com.fenmevia.belribex.util.DensityUtil
import com.fenmevia.belribex.util.GridArranger
import com.fenmevia.belribex.util.MarkerTwo
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder
import com.belribex.roundedcornerwidget.RoundedImageView
import java.lang.ref.WeakReference

/**
 * The constructor context is also cast to Activity when a banner page is clicked, so it must be an
 * Activity for banner clicks to open anything.
 */
class HomeAdapter2(mContext: Context) : BaseRecyclerAdapter<ListItem>(mContext) {
    companion object {
        private val TAG = HomeAdapter2::class.java.simpleName
    }

    private val context = mContext
    private val bannerHeight: Int = 100
    var sectionHelper: GridArranger = GridArranger()
    /**
     * Starts at 1 and is replaced in init by the display width in pixels; every cell size below is
     * derived from it.
     */
    private var screenWidth: Int = 1
    private var loopHandler: LoopHandler? = null

    var listener: OnItemClickListener? = null
    var dataHelper: MarkerTwo? = null
    var layoutManager: GridLayoutManager? = null
    /**
     * Saved page index per banner row position; stays null until setBanners, which replaces it
     * with an empty map so earlier saved pages are dropped.
     */
    private var bannerPlays: HashMap<Int, BannerPlayState>? = null

    /**
     * Both callbacks receive the adapter position captured when the row was bound; onBannerClick
     * carries 1 for the top image and 2 for the bottom image of a paired row.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int)
        fun onBannerClick(position: Int, bannerIndex: Int)
    }

    init {
        screenWidth = context.resources.displayMetrics.widthPixels
    }

    /**
     * Dispatches on the type chosen by resolveViewType; a type outside 0 to 2 binds nothing.
     */
    override fun bindItem(position: Int, convertView: View, viewType: Int, item: ListItem?) {
        when (viewType) {
            0 -> {
                bindSingleItem(position, convertView, item)

                if (item is WorkParcelItem) {
                    val work = item.workBean
                    if (work != null && dataHelper != null) {
                    }
                }
            }
            1 -> {
                bindDoubleItem(position, convertView, item)

                if (item is DoubleItem) {
                    if(item.topItem != null) {
                        val topWork = item.topItem.workBean
                        if (topWork != null && dataHelper != null) {
                        }
                    }
                    if(item.bottomItem != null) {
                        val bottomWork = item.bottomItem.workBean
                        if (bottomWork != null && dataHelper != null) {
                        }
                    }
                }
            }
            2 -> bindBannerItem(position, convertView, item)
        }
    }

    /**
     * Unlike addItems, insertItem and addItem put a single row straight into items and skip the
     * GridArranger layout step.
     */
    override fun insertItem(position: Int, item: ListItem, notify: Boolean) {
        items.add(position, item)
        if (notify) {
            notifyItemInserted(position)
        }
    }

    override fun addItem(item: ListItem, notify: Boolean) {
        val position = items.size
        items.add(position, item)
        if (notify) {
            notifyItemInserted(position)
        }
    }

    /**
     * Clears saved banner pages, gives the banner rows to the GridArranger and then resets it; a
     * banner row bound before this call would fail on the null bannerPlays.
     */
    fun setBanners(bannerItemList: ArrayList<BannerListItem>) {
        bannerPlays = HashMap()
        sectionHelper.setSpacers(bannerItemList)
        sectionHelper.reset()
    }

    /**
     * WorkParcelItem maps to 0, DoubleItem to 1 and BannerListItem to 2. Any other ListItem falls
     * back to 0, which bindSingleItem then ignores because it checks for WorkParcelItem.
     */
    override fun resolveViewType(position: Int): Int {
        var viewType = 0
        if (items[position] !is WorkParcelItem) {
            if (items[position] is DoubleItem) {
                viewType = 1
            } else if (items[position] is BannerListItem) {
                viewType = 2
            }
        }
        return viewType
    }

    /**
     * The integers here must match the values from resolveViewType and the branches in bindItem.
     */
    override fun getViewTypes(): Array<ItemViewType> {
        return arrayOf(ItemViewType(0, R.layout.fw), ItemViewType(1, R.layout.fu),
                ItemViewType(2, R.layout.ft))
    }

    override fun initItemView(view: View, viewType: Int) {}

    private fun bindSingleItem(position: Int, view: View, item: ListItem?) {
        if (item != null && item is WorkParcelItem) {
            // Spacing is one sixth of 8dp in pixels. If dp2px returns 24, spacing is 4, so on a
            // 1080-pixel screen the cell is 360 wide and 364 tall, and the square image is 352.
            val spacingDp = DensityUtil.dp2px(context, 8.0f)
            val spacing = spacingDp / 6f
            val work = item.workBean
            val layoutRoot: View = ViewFinder.findOrCacheView<View>(view, R.id.qj)
            val ivImage = ViewFinder.findOrCacheView<ImageView>(view, R.id.mq)
            val oneThirdWidth = screenWidth / 3f
            val layoutHeight = oneThirdWidth + spacing
            // The cell root's params are cast to GridLayoutManager.LayoutParams, so this row must
            // be laid out by a GridLayoutManager or the cast throws.
            var layoutParams: GridLayoutManager.LayoutParams = layoutRoot.layoutParams as GridLayoutManager.LayoutParams
            layoutParams.width = oneThirdWidth.toInt()
            layoutParams.height = layoutHeight.toInt()
            layoutRoot.layoutParams = layoutParams
            val flImageParam = oneThirdWidth - 2 * spacing
            var flayoutParams = ivImage.layoutParams as FrameLayout.LayoutParams
            flayoutParams.width = flImageParam.toInt()
            flayoutParams.height = flImageParam.toInt()
            // location 1 pins the image to the start of the one-third cell, 2 pins it to the end,
            // and any other value centres it.
            if (item.location == 1) {
                flayoutParams.gravity = Gravity.START
            } else if (item.location == 2) {
                flayoutParams.gravity = Gravity.END
            } else {
                flayoutParams.gravity = Gravity.CENTER_HORIZONTAL
            }
            ivImage.layoutParams = flayoutParams
            loadUrlFitCenter(ivImage, work.thumb)
            // Set again on every bind so a recycled view reports its current position rather than
            // the one it was first bound with.
            view.setOnClickListener {
                listener?.onItemClick(position)
            }
        }
    }

    /**
     * Stacks two square thumbnails in a one-third-width column. topItem must be non-null, while a
     * missing bottomItem leaves an empty slot.
     */
    private fun bindDoubleItem(position: Int, view: View, item: ListItem?) {
        if (item != null && item is DoubleItem) {
            val spacingDp = DensityUtil.dp2px(context, 8.0f)
            val spacing = spacingDp / 6f
            val topItem = item.topItem
            val topWork = topItem!!.workBean
            val ivImageTop = ViewFinder.findOrCacheView<ImageView>(view, R.id.n1)
            loadUrlFitCenter(ivImageTop, topWork.thumb)
            ivImageTop.setOnClickListener {
                listener?.onBannerClick(position, 1)
            }
            val ivImageBottom = ViewFinder.findOrCacheView<ImageView>(view, R.id.mu)
            if (item.bottomItem != null) {
                val bottomItem = item.bottomItem
                val bottomWork = bottomItem!!.workBean
                ivImageBottom.visibility = View.VISIBLE
                loadUrlFitCenter(ivImageBottom, bottomWork.thumb)
            } else {
                // INVISIBLE rather than GONE keeps the slot's space, and clearing the drawable
                // stops a recycled view from showing an older thumbnail.
                ivImageBottom.setImageDrawable(null)
                ivImageBottom.visibility = View.INVISIBLE
            }
            ivImageBottom.setOnClickListener {
                listener?.onBannerClick(position, 2)

                if (item.bottomItem != null && item!!.bottomItem!!.workBean != null && dataHelper != null) {
                }
            }
            val oneThirdWidth = screenWidth / 3f
            // With spacing 4 on a 1080-pixel screen the column is 360 by 368, each image is 352
            // square, and the bottom image sits 12 below the top one.
            val layoutHeight = oneThirdWidth + 2 * spacing
            val layoutRoot: View = ViewFinder.findOrCacheView<View>(view, R.id.qj)
            var layoutParams: GridLayoutManager.LayoutParams = layoutRoot.layoutParams as GridLayoutManager.LayoutParams
            layoutParams.width = oneThirdWidth.toInt()
            layoutParams.height = layoutHeight.toInt()
            layoutRoot.layoutParams = layoutParams
            val ivImageParam = oneThirdWidth - 2 * spacing
            var topParams = ivImageTop.layoutParams as LinearLayout.LayoutParams
            topParams.width = ivImageParam.toInt()
            topParams.height = ivImageParam.toInt()
            var bottomParams = ivImageBottom.layoutParams as LinearLayout.LayoutParams
            bottomParams.width = ivImageParam.toInt()
            bottomParams.height = ivImageParam.toInt()
            bottomParams.topMargin = (spacing * 3f).toInt()

            // Unlike single rows there is no centred case: any location other than 1 aligns both
            // images to the end.
            if (item.location == 1) {
                topParams.gravity = Gravity.START
                bottomParams.gravity = Gravity.START
            } else {
                topParams.gravity = Gravity.END
                bottomParams.gravity = Gravity.END
            }
            ivImageTop.layoutParams = topParams
            ivImageBottom.layoutParams = bottomParams
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindBannerItem(position: Int, view: View, item: ListItem?) {
        if (item != null && item is BannerListItem) {
            val spacingDp = DensityUtil.dp2px(context, 8f)
            val spacing = spacingDp / 6f
            // shl 1 doubles the width before dividing, so a 1080-pixel screen gives 720. With
            // spacing 4 the cell is 720 by 728 and the square pager is 716.
            val twoThirdWidth = (screenWidth shl 1) / 3f
            val layoutHeight = twoThirdWidth + 2 * spacing
            val layoutRoot = ViewFinder.findOrCacheView<FrameLayout>(view, R.id.qj)
            var layoutParams: GridLayoutManager.LayoutParams = layoutRoot.layoutParams as GridLayoutManager.LayoutParams
            val pager = ViewFinder.findOrCacheView<ViewPager>(view, R.id.a8q)
            layoutParams.width = twoThirdWidth.toInt()
            layoutParams.height = layoutHeight.toInt()
            layoutRoot.layoutParams = layoutParams
            val flImageParam = twoThirdWidth - spacing
            var flayoutParams = pager.layoutParams as FrameLayout.LayoutParams
            flayoutParams.width = flImageParam.toInt()
            flayoutParams.height = flImageParam.toInt()
            if (item.location == 1) {
                flayoutParams.gravity = Gravity.START
            } else {
                flayoutParams.gravity = Gravity.END
            }
            pager.layoutParams = flayoutParams

            // Pages are rebuilt on every bind. flist is filled after the adapter is attached, and
            // notifyDataSetChanged then tells the pager about the new pages.
            val flist = ArrayList<RoundedImageView>()
            val adapter = ViewPagerAdapter(flist)
            pager.setOnTouchListener(null)
            var bannerList = item.bannerList
            // Wrap the list with a copy of the last banner in front and of the first banner at the end so paging can loop
            if (!item.isAddLoopData && bannerList.size > 1) {
                var lastBean = bannerList[bannerList.size - 1]
                bannerList.add(0, BannerBean(lastBean.disbId, lastBean.image,
                    lastBean.jumpType, lastBean.jumpContent,
                    lastBean.bannerName))
                // After the insert at index 0, index 1 holds the original first banner, so A, B, C
                // becomes C, A, B, C, A.
                var firstBean = bannerList[1]
                bannerList.add(BannerBean(firstBean.disbId, firstBean.image,
                    firstBean.jumpType, firstBean.jumpContent,
                    firstBean.bannerName))
                // The flag is stored on the item, so rebinding the same row does not wrap
                // bannerList again; the list itself is changed in place.
                item.isAddLoopData = true
            }
            // Only looping rows, which had more than one banner when wrapped, pause auto-play
            // while a finger is down and resume it on release. Returning false leaves the touch to
            // the pager, so swiping still works.
            if (item.isAddLoopData) {
                pager.setOnTouchListener(View.OnTouchListener { view, event ->
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> stopAutoPlay()
                        MotionEvent.ACTION_MOVE -> stopAutoPlay()
                        MotionEvent.ACTION_UP -> startAutoPlay()
                        else -> {
                        }
                    }
                    false
                })
            }
            pager.adapter = adapter
            for (i in 0 until bannerList.size) {
                val banner = bannerList[i]
                flist.add(createBannerView(banner))
            }
            adapter.notifyDataSetChanged()
            // Keeps every page attached, so jumping between a copy and its real page needs no page
            // to be rebuilt.
            pager.offscreenPageLimit = flist.size
            // A row seen for the first time starts on page 1, the first real banner, when it
            // loops, and otherwise stays on the pager's default page. A row already in bannerPlays
            // returns to its saved page.
            val lastPlay: BannerPlayState?
            if (!bannerPlays!!.containsKey(position)) {
                lastPlay = BannerPlayState()
                bannerPlays!![position] = lastPlay
                if (item.isAddLoopData) {
                    pager.setCurrentItem(1, false)
                    lastPlay.position = 1
                }
            }
            else {
                lastPlay = bannerPlays!!.get(position)
                if (lastPlay != null) {
                    pager.setCurrentItem(lastPlay.position, false)
                }
            }
            val state = bannerPlays!!.get(position)
            // Clearing first stops a recycled pager from also updating the saved state of the row
            // it showed before.
            pager.clearOnPageChangeListeners()
            pager.addOnPageChangeListener(BannerPageListener(item, state, pager, bannerList))
        }
    }

    /**
     * Writes each selected page into the shared BannerPlayState. Once scrolling settles on a copy,
     * it jumps without animation to the matching real page.
     */
    private class BannerPageListener(private val item: ListItem, private val state: BannerPlayState?, private val pager: ViewPager,
                                     private val bannerList: List<BannerBean>) : ViewPager.OnPageChangeListener {
        override fun onPageSelected(pos: Int) {
            if (state != null) {
                state.position = pos
            }
        }

        /**
         * The parameter state shadows the field, so the saved page is read through this.state.
         * With C, A, B, C, A (size 5), settling on 0 jumps to 3, the real C, and settling on 4
         * jumps to 1, the real A; each jump fires onPageSelected again and updates the saved page.
         */
        override fun onPageScrollStateChanged(state: Int) {
            if ((item as BannerListItem).isAddLoopData && state == ViewPager.SCROLL_STATE_IDLE) {
                if (this.state != null && this.state.position == 0) {
                    pager.setCurrentItem(bannerList.size - 2, false)
                } else if (this.state != null && this.state.position == bannerList.size - 1) {
                    pager.setCurrentItem(1, false)
                }
            }
        }

        override fun onPageScrolled(pos: Int, posOffset: Float, posOffsetPixels: Int) {}
    }

    /**
     * GridArranger places the new items into items and returns how many rows it added.
     * takePendingSpan moves the start of the notified range back from the old end: an old size of
     * 10 and a pending span of 2 notify from 8. The list is cast to MutableList<WorkParcelItem>,
     * so it is expected to hold work items.
     */
    override fun addItems(list: List<@JvmSuppressWildcards ListItem>?) {
        val len = items.size
        val count = sectionHelper.layoutItems(items, list as MutableList<WorkParcelItem>?)
        val from = len - sectionHelper.takePendingSpan()
        if (list != null) {
            notifyItemRangeInserted(from, count)
        }
    }

    private fun createBannerView(item: BannerBean): RoundedImageView {
        val imageView = RoundedImageView(context)
        imageView.setRoundCornerRadius(DensityUtil.dp2pxRadius(context, 2.0f))
        loadUrl(imageView, item.image)

        imageView.setOnClickListener {
            AnalyticsHelper.trackBannerClick(context, item.bannerName)
            if (item.jumpContent.startsWith("belribex://")) {
                RouterActivity.launchWithDefaultAdType(context as Activity, item.jumpContent)
            } else {
                WebActivity.start(context as Activity, item.jumpContent)
            }
        }
        return imageView
    }

    /**
     * A mutable holder shared through bannerPlays by bindBannerItem, BannerPageListener and
     * LoopHandler. Equality and hash use both fields, so two states with the same page and
     * direction are equal.
     */
    class BannerPlayState {
        var position: Int = 0
        private var direction: Int = 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is BannerPlayState) return false

            return this.position == other.position &&
                    this.direction == other.direction
        }

        override fun hashCode(): Int {
            return position * 31 + direction
        }

        override fun toString(): String {
            return "BannerPlay(position=$position, direction=$direction)"
        }

    }

    /**
     * Holds the adapter through a WeakReference so a pending five-second callback does not keep
     * the adapter alive. The no-argument Handler runs on the looper of the thread that creates it.
     */
    private class LoopHandler(da: HomeAdapter2) : Handler() {
        val delayMillis: Int = 5000
        var owner: WeakReference<HomeAdapter2> = WeakReference(da)

        /**
         * On each tick it advances, by one page, the pager of every visible row that has a saved
         * banner state, then posts itself again. At the trailing copy, BannerPageListener wraps
         * the pager back to page 1. It stops rescheduling once the adapter is collected or once
         * layoutManager or bannerPlays is null.
         */
        private val loopRunnable = object : Runnable {
            override fun run() {
                val adapterRef = owner.get()
                if (adapterRef != null) {
                    val manager = adapterRef.layoutManager
                    val plays = adapterRef.bannerPlays
                    if (manager != null && plays != null) {
                        var i = manager.findFirstVisibleItemPosition()
                        val end = manager.findLastVisibleItemPosition() + 1
                        while (i < end) {
                            if (plays.containsKey(i)) {
                                val itemView = manager.findViewByPosition(i)
                                val pager = itemView!!.findViewById<ViewPager>(R.id.a8q)
                                val adapter = pager.adapter
                                val pos = pager.currentItem
                                if (pos < adapter!!.count) {
                                    pager.currentItem = pos + 1
                                }
                            }
                            i++
                        }

                        postDelayed(this, delayMillis.toLong())
                    }
                }
            }
        }

        init {
            owner = WeakReference(da)
        }

        /**
         * Message 100 schedules the first tick after five seconds, and 200 cancels any pending
         * tick; other codes are ignored.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                100 -> postDelayed(loopRunnable, delayMillis.toLong())
                200 -> removeCallbacks(loopRunnable)
                else -> {
                }
            }
        }

    }

    /**
     * The handler is created on first use, so the first call must come from a thread with a
     * looper, normally the main thread.
     */
    fun stopAutoPlay() {
        if (loopHandler == null) {
            loopHandler = LoopHandler(this)
        }
        if (loopHandler != null) {
            loopHandler!!.sendEmptyMessage(200)
        }
    }

    /**
     * Sending 200 first cancels any pending tick. The handler processes both messages in order, so
     * only one tick stays scheduled even when start is called repeatedly.
     */
    fun startAutoPlay() {
        stopAutoPlay()
        if (loopHandler == null) {
            loopHandler = LoopHandler(this)
        }
        if (loopHandler != null) {
            loopHandler!!.sendEmptyMessage(100)
        }
    }

}
