/*
 * Lays out work thumbnails in a staggered grid, sizing each cell from the screen width and the
 * work's scale. A null item shows only a gradient placeholder. A bound item hides the placeholder,
 * sets the cell's layout params, loads the image fit-center, and reports click and long click by
 * position to the optional listener.
 */
package com.fenmevia.belribex.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.widget.ImageView
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.ForkResult
import com.fenmevia.belribex.loadUrlFitCenter
import com.fenmevia.belribex.util.DensityUtil
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder
import com.belribex.commons.util.DrawableBuilder

class WorkAdapter2(private val mContext: Context) : BaseRecyclerAdapter<ForkResult.ForkBean>(mContext) {

    var listener: OnWorkClickListener? = null

    /**
     * Screen width in pixels, read once at construction. The 1 is only its value before init runs.
     */
    private var screenWidth = 1

    init {
        screenWidth = mContext.resources.displayMetrics.widthPixels
    }

    override fun bindItem(position: Int, view: View?, viewType: Int, item: ForkResult.ForkBean?) {
        bindWork(position, view, item)
    }

    override fun initItemView(view: View, viewType: Int) {

    }

    override fun getViewTypes(): Array<ItemViewType> {
        return arrayOf(ItemViewType(VIEW_TYPE_WORK, R.layout.h1))
    }

    override fun resolveViewType(position: Int): Int {
        return VIEW_TYPE_WORK
    }

    private fun bindWork(position: Int, convertView: View?, work: ForkResult.ForkBean?) {
        val view = ViewFinder.findOrCacheView<View>(convertView, R.id.qj)
        val content = ViewFinder.findOrCacheView<ImageView>(convertView, R.id.mq)
        val placeHolder = ViewFinder.findOrCacheView<ImageView>(convertView, R.id.ma)
        val bg1 = ContextCompat.getColor(mContext, R.color.bl)
        val bg2 = ContextCompat.getColor(mContext, R.color.bm)
        DrawableBuilder.create().gradient(GradientDrawable.Orientation.LEFT_RIGHT, bg1, bg2).into(placeHolder)
        placeHolder.visibility = View.VISIBLE
        work?.let { workNN ->
            placeHolder.visibility = View.INVISIBLE
            val defaultWidth = screenWidth / 2f - DensityUtil.dp2px(mContext, 5f)
            // Height is width divided by scale, with scale floored at 0.75: a width of 500 and a
            // scale of 1.25 give 400, while a scale of 0.5 counts as 0.75 and gives about 666. A
            // null scale, or any exception while converting it, falls back to a square cell.
            val defaultHeight = try {
                defaultWidth / Math.max(workNN.scale!!.toFloat(), 0.75f)
            } catch (e: Exception) {
                e.printStackTrace()
                defaultWidth
            }

            // This cast needs a StaggeredGridLayoutManager. Under any other layout manager it
            // throws a ClassCastException.
            val lps = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
            lps.width = defaultWidth.toInt()
            lps.height = defaultHeight.toInt()
            view.layoutParams = lps
            content.loadUrlFitCenter(workNN.thumb)

            convertView?.setOnClickListener {
                listener?.onWorkClick(position)
            }
            convertView?.setOnLongClickListener {
                listener?.onWorkLongClick(position)
                // Returning false leaves the long click unconsumed, so the view's normal
                // long-click handling still runs.
                false
            }
        }
    }

    interface OnWorkClickListener {
        fun onWorkClick(position: Int)
        fun onWorkLongClick(position: Int)
    }

    companion object {

        private val VIEW_TYPE_WORK = 0
    }
}
