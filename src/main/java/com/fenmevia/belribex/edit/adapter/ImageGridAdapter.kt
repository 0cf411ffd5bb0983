/*
 * Lays out images in a staggered grid of two columns. Each cell's width is fixed to half the
 * screen after margins, and its height comes from the item's scale. mItemDecoration adds margins
 * that add up to the width deducted in dstWidth, so the two columns fill the screen width.
 * isFirstColumn is shared by the decoration to tell the left column from the right.
 */
package com.fenmevia.belribex.edit.adapter

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import com.fenmevia.belribex.R
import com.fenmevia.belribex.edit.entity.ImageItem
import com.fenmevia.belribex.loadUrl
import com.fenmevia.belribex.util.DensityUtil
import com.fenmevia.belribex.util.ScreenUtils
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder
import com.belribex.roundedcornerwidget.RoundedImageView

class ImageGridAdapter(context: Context) : BaseRecyclerAdapter<ImageItem>(context) {
    /**
     * Screen width minus two 12 dp outer margins (shl 1 doubles one) and an 8 dp gap, halved; with
     * 12 dp as 36 px and 8 dp as 24 px on a 1080 px screen, the result is (1080 - 96) / 2 = 492.
     */
    private val dstWidth by lazy { (ScreenUtils.getScreenWidth() - ((DensityUtil.dp2px(context, 12f) shl 1) + DensityUtil.dp2px(context, 8f))) / 2.toFloat() }
    override
    fun getViewTypes() = arrayOf(ItemViewType(0, R.layout.h8))

    override
    fun resolveViewType(position: Int) = 0

    override
    fun initItemView(view: View?, viewType: Int) {}

    override
    fun bindItem(position: Int, view: View?, viewType: Int, t: ImageItem?) {
        bindImage(view, t)
    }

    private fun bindImage(view: View?, t: ImageItem?) {
        if (t != null) {
            val photoView: RoundedImageView = ViewFinder.findOrCacheView(view, R.id.lq)
            // A null scale gives 1, a square cell; scale acts as width over height, so a scale of
            // 0.5 on a 492 px cell gives a height of 984 px.
            val  scale = t.scale?.toFloat() ?: 1f
            val dstHeight = (dstWidth / scale)
            // The existing layoutParams object is changed in place before the image loads, so the
            // cell is sized before any pixels arrive.
            photoView.layoutParams.width = dstWidth.toInt()
            photoView.layoutParams.height = dstHeight.toInt()
            photoView.loadUrl(t.image)
        }
    }

    companion object {
        /**
         * With two spans, spanIndex 0 is the first column and 1 is not.
         */
        fun isFirstColumn(spanCount: Int, spanIndex: Int): Boolean {
            return spanIndex % spanCount == 0
        }
    }

    val mItemDecoration by lazy {
        object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val layoutManager = parent?.layoutManager as? StaggeredGridLayoutManager
                val position = parent?.getChildAdapterPosition(view)
                // The !! throws unless the RecyclerView uses a StaggeredGridLayoutManager.
                val spanCount = layoutManager!!.spanCount
                val params = view?.layoutParams as? StaggeredGridLayoutManager.LayoutParams
                if (params != null && position != null) {
                    // The first column gets 12 dp outside and 4 dp inside, and the other column
                    // the reverse, so 12 + 4 + 4 + 12 equals the 32 dp removed in dstWidth.
                    if (isFirstColumn(spanCount, params.spanIndex)) {
                        outRect?.left = DensityUtil.dp2px(context, 12f)
                        outRect?.right = DensityUtil.dp2px(context, 4f)
                    } else {
                        outRect?.left = DensityUtil.dp2px(context, 4f)
                        outRect?.right = DensityUtil.dp2px(context, 12f)
                    }
                    // Only the first spanCount adapter positions get a 6 dp top offset; every item
                    // gets 8 dp below.
                    if (position < spanCount) outRect?.top = DensityUtil.dp2px(context, 6f)
                    outRect?.bottom = DensityUtil.dp2px(context, 8f)
                }
            }
        }
    }
}
