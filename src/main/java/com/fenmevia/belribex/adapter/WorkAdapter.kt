/*
 * Lays out work thumbnails in a GridLayoutManager grid with three kinds of cells: a single item, a
 * vertical pair and a full cell two thirds of the screen wide. Cell sizes come from screenWidth,
 * read once at construction, and a small hang offset of 8dp / 6. The location field of each item
 * picks the thumbnail's alignment inside its cell. New pages go through addItems, which hands the
 * raw list to ItemRowArranger to rearrange the backing list before notifying the inserted range.
 * Every thumbnail click reports its WorkBean to listener.
 */
package com.fenmevia.belribex.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.PairItem
import com.fenmevia.belribex.entity.PositionedItem
import com.fenmevia.belribex.entity.WorkBean
import com.fenmevia.belribex.entity.WorkEntity
import com.fenmevia.belribex.entity.WorkItem
import com.fenmevia.belribex.loadUrlFitCenter
import com.fenmevia.belribex.util.DensityUtil
import com.fenmevia.belribex.util.ItemRowArranger
import com.fenmevia.belribex.util.MarkerTwo
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder

class WorkAdapter constructor(private val context: Context) : BaseRecyclerAdapter<PositionedItem>(context) {

    /**
     * Pixel width of the display, set in init. All cell widths are fractions of it.
     */
    private  var screenWidth = 1

    var listener: OnWorkClickListener? = null

    var presenter: MarkerTwo? = null

    /**
     * Rearranges incoming entries into the backing list. Its return value and takeColumnSpan()
     * decide the range that addItems notifies.
     */
    var diffHelper: ItemRowArranger = ItemRowArranger()

    init {
        screenWidth = context.resources.displayMetrics.widthPixels
    }

    override fun getViewTypes(): Array<ItemViewType> {
        return arrayOf(
                ItemViewType(TYPE_ITEM, R.layout.ij),
                ItemViewType(TYPE_PAIR, R.layout.ii),
                ItemViewType(TYPE_FULL, R.layout.ih))
    }

    /**
     * The type follows the item's class. An item of any other class falls back to the single-cell
     * layout.
     */
    override fun resolveViewType(position: Int): Int {
        if (items[position] is WorkEntity) {
            return TYPE_ITEM
        } else if (items[position] is PairItem) {
            return TYPE_PAIR
        } else if (items[position] is WorkItem) {
            return TYPE_FULL
        } else {
            return TYPE_ITEM
        }
    }

    override fun initItemView(view: View?, viewType: Int) {
    }

    override fun bindItem(position: Int, view: View, viewType: Int, item: PositionedItem) {
        bindItem(view, item)
    }

    /**
     * A null view or item binds nothing. Each branch relies on the class checks matching
     * resolveViewType, so the inflated layout holds the views the binder looks up.
     */
    private fun bindItem(view: View?, item: PositionedItem?) {
        if (item == null || view == null) return

        if (item is WorkEntity) {
            bindWorkItem(view, item)

            if (presenter != null) {
                item.workBean
            }
        } else if (item is PairItem) {
            bindPairItem(view, item)

            if (item.topItem != null && presenter != null) {
                item.topItem.workBean
            }

            if (item.bottomItem != null && presenter != null) {
                item.bottomItem.workBean
            }

        } else if (item is WorkItem){
            bindFullItem(view, item)

            if (presenter != null) {
                item.workBean
            }
        }
    }

    private fun bindWorkItem(view: View, item: PositionedItem?) {
        if (item is WorkEntity) {
            // Hang offset: with 8dp = 24px at density 3, it is 4px.
            val hangWidth = DensityUtil.dpToPx(context, 8f) / 6f
            val workBean = item.workBean

            val photoRecord = ViewFinder.findOrCacheView<View>(view, R.id.qj)
            val workThumb = ViewFinder.findOrCacheView(view, R.id.mq) as ImageView
            // Example on a 1080px screen with a 4px hang: a 360 × 364 cell holding a 352px square
            // thumbnail.
            val photoWidth = screenWidth / 3f
            val photoHeight = photoWidth + hangWidth

            val cellParams = photoRecord.layoutParams as GridLayoutManager.LayoutParams
            cellParams.width = photoWidth.toInt()
            cellParams.height = photoHeight.toInt()
            photoRecord.layoutParams = cellParams


            val workThumbWidth = photoWidth - 2 * hangWidth
            val fl = workThumb.layoutParams as FrameLayout.LayoutParams
            fl.width = workThumbWidth.toInt()
            fl.height = workThumbWidth.toInt()

            // location 1 aligns left, 2 aligns right, and anything else centers.
            if (item.location == 1) {
                fl.gravity = Gravity.LEFT
            } else if (item.location == 2) {
                fl.gravity = Gravity.RIGHT
            } else {
                fl.gravity = Gravity.CENTER_HORIZONTAL
            }

            workThumb.layoutParams = fl
            workThumb.loadUrlFitCenter(workBean.thumb)

            // The listener is read at click time, so a listener set after binding still receives
            // clicks.
            view.setOnClickListener {
                listener?.onWorkClick(item.workBean)

                if (presenter != null) {
                    item.workBean
                }
            }
        }
    }


    private fun bindPairItem(view: View, item: PositionedItem?) {
        if (item == null) return
        if (item is PairItem) {
            val hangWidth = DensityUtil.dpToPx(context, 8f) / 6f

            val topItem = item.topItem
            val topWorkBean = topItem.workBean

            val topWorkThumb = ViewFinder.findOrCacheView(view, R.id.n1) as ImageView
            topWorkThumb.loadUrlFitCenter(topWorkBean.thumb)
            topWorkThumb.setOnClickListener {
                listener?.onWorkClick(topWorkBean)
            }

            val bottomWorkThumb = ViewFinder.findOrCacheView(view, R.id.mu) as ImageView
            // Recycled views may still show an earlier bottom image and click handler. Clearing
            // them first leaves the slot empty when bottomItem is null.
            bottomWorkThumb.setImageDrawable(null)
            bottomWorkThumb.setOnClickListener(null)
            item.bottomItem?.let {
                val bottomItem = item.bottomItem
                val bottomWorkBean = bottomItem.workBean

                bottomWorkThumb.loadUrlFitCenter(bottomWorkBean.thumb)
                bottomWorkThumb.setOnClickListener {
                    listener?.onWorkClick(bottomWorkBean)
                }
            }

            val photoRecord = ViewFinder.findOrCacheView<View>(view, R.id.qj)
            val photoWidth = screenWidth / 3f
            // Pair cells are two hangs taller than they are wide: 360 × 368 in the 1080px example,
            // with each thumbnail 352px square and the bottom one 12px below the top.
            val photoHeight = photoWidth + 2 * hangWidth

            val cellParams = photoRecord.layoutParams as GridLayoutManager.LayoutParams
            cellParams.width = photoWidth.toInt()
            cellParams.height = photoHeight.toInt()
            photoRecord.layoutParams = cellParams


            val workThumbWidth = photoWidth - 2 * hangWidth
            val topFl = topWorkThumb.layoutParams as LinearLayout.LayoutParams
            topFl.width = workThumbWidth.toInt()
            topFl.height = workThumbWidth.toInt()

            val bottomFl = bottomWorkThumb.layoutParams as LinearLayout.LayoutParams
            bottomFl.width = workThumbWidth.toInt()
            bottomFl.height = workThumbWidth.toInt()
            bottomFl.topMargin = (hangWidth * 3).toInt()


            // Pairs have no centered case: any location other than 1 aligns both thumbnails right.
            if (item.location == 1) {
                topFl.gravity = Gravity.LEFT
                bottomFl.gravity = Gravity.LEFT
            } else {
                topFl.gravity = Gravity.RIGHT
                bottomFl.gravity = Gravity.RIGHT
            }

            topWorkThumb.layoutParams = topFl
            bottomWorkThumb.layoutParams = bottomFl
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindFullItem(view: View, item: PositionedItem?) {
        if (item == null) return
        if (item is WorkItem) {
            val hangWidth = DensityUtil.dpToPx(context, 8f) / 6f

            // Full cells span two thirds of the screen: on a 1080px screen with a 4px hang, the
            // cell is 720 × 728.
            val photoWidth = (screenWidth * 2) / 3f
            val photoHeight = photoWidth + 2 * hangWidth

            val photoRecord = ViewFinder.findOrCacheView(view, R.id.qj) as FrameLayout
            val cellParams = photoRecord.layoutParams as GridLayoutManager.LayoutParams

            val workThumb = ViewFinder.findOrCacheView(view, R.id.mq) as ImageView

            cellParams.width = photoWidth.toInt()
            cellParams.height = photoHeight.toInt()
            photoRecord.layoutParams = cellParams

            // Only one hang is taken off here, giving a 716px thumbnail in the same example.
            // location 1 aligns it left and anything else right.
            val workThumbWidth = photoWidth - hangWidth
            val fl = workThumb.layoutParams as FrameLayout.LayoutParams
            fl.width = workThumbWidth.toInt()
            fl.height = workThumbWidth.toInt()

            if (item.location == 1) {
                fl.gravity = Gravity.LEFT
            } else {
                fl.gravity = Gravity.RIGHT
            }

            workThumb.layoutParams = fl

            workThumb.loadUrlFitCenter(item.workBean.thumb)

            view.setOnClickListener {
                listener?.onWorkClick(item.workBean)

                if (presenter != null) {
                    item.workBean
                }
            }
        }
    }

    /**
     * Inserts directly without going through diffHelper; location must lie within 0..items.size.
     */
    override fun insertItem(location: Int, item: PositionedItem, notify: Boolean) {
        items.add(location, item)
        if (notify) {
            notifyItemInserted(location)
        }
    }

    override fun addItem(item: PositionedItem, notify: Boolean) {
        appendItem(item, notify)
    }

    /**
     * Appends at the end and notifies only that one position, bypassing diffHelper.
     */
    private fun appendItem(item: PositionedItem, notify: Boolean) {
        val position = items.size
        items.add(position, item)
        if (notify) {
            notifyItemInserted(position)
        }
    }

    override fun addItems(items: List<PositionedItem>?) {
        val begin = this.items.size
        // The cast assumes every incoming entry is a WorkEntity. The arranger receives the live
        // backing list, and its result is used as the size of the notified range below.
        val added = diffHelper.arrange(this.items, items as MutableList<WorkEntity>?)

        items?.let {
            // Notification starts takeColumnSpan() positions before the old end, so it can cover
            // rows already present as well as the added ones. A null list notifies nothing.
            notifyItemRangeInserted(begin - diffHelper.takeColumnSpan(), added)
        }
    }

    interface OnWorkClickListener {

        fun onWorkClick(workBean: WorkBean)
    }

    /**
     * View type ids used by getViewTypes; resolveViewType maps item classes onto them.
     */
    companion object {

        private const val TYPE_ITEM = 0
        private const val TYPE_PAIR = 1
        private const val TYPE_FULL = 2
    }
}
