/*
 * Binds works into a staggered grid as half-screen-wide thumbnails whose height follows each
 * work's scale, with a badge for featured works and a click callback that gets the work's nickname
 * and position. The screen width is read once in init and used for every bind.
 */
package com.fenmevia.belribex.adapter

import android.app.Activity
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.widget.ImageView
import com.fenmevia.belribex.GlideApp
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.WorkBean
import com.fenmevia.belribex.loadUrlFitCenter
import com.fenmevia.belribex.util.DensityUtil
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder

class ThumbnailAdapter(private val mContext: Activity) : BaseRecyclerAdapter<WorkBean>(mContext) {

    /**
     * Display width in pixels at construction time; the initial 1 is replaced in init.
     */
    private var screenWidth: Int = 1

    init {
        val dm = mContext.resources.displayMetrics
        screenWidth = dm.widthPixels

    }

    /**
     * Optional; when null, taps on a thumbnail do nothing.
     */
    var listener: ThumbnailAdapter.OnItemClickListener? = null


    override fun resolveViewType(position: Int): Int {
        return 0
    }

    override fun getViewTypes(): Array<ItemViewType> {
        return arrayOf(ItemViewType(0, R.layout.h1))
    }

    override fun initItemView(itemView: View, viewType: Int) {

    }

    override fun bindItem(position: Int, convertView: View, viewType: Int, item: WorkBean?) {
        bindItem(position, convertView, item)
    }

    /**
     * A null work leaves the recycled row as it was.
     */
    private fun bindItem(position: Int, view: View, work: WorkBean?) {
        if (work != null) {
            val frameLayout = ViewFinder.findOrCacheView<View>(view, R.id.qj)
            val imageView = ViewFinder.findOrCacheView<ImageView>(view, R.id.mq)
            val imageFilter = ViewFinder.findOrCacheView<ImageView>(view, R.id.ma)
            val imageTop = ViewFinder.findOrCacheView(view, R.id.nz) as ImageView
            imageFilter.visibility = View.INVISIBLE
            // Example: at 1080 px width and 3x density, dp2px(5) gives 15, so targetWidth is 525;
            // a scale of "0.75" gives a height of 700, and a scale of 0 or below is treated as 1,
            // giving 525.
            val targetWidth = screenWidth / 2.0f - DensityUtil.dp2px(mContext, 5f)
            // A null scale (the !! throws) or one that does not parse as a number is caught here,
            // and the tile falls back to a square.
            val targetHeight = try {
                val floatScale = work.scale!!.toFloat()
                val mScale = if (floatScale <= 0f) 1f else floatScale
                targetWidth / mScale
            } catch (e: Exception) {
                e.printStackTrace()
                targetWidth
            }
            // The cast expects the row to be laid out by a StaggeredGridLayoutManager; under
            // another layout manager it throws.
            val lp = frameLayout.layoutParams as StaggeredGridLayoutManager.LayoutParams
            lp.width = targetWidth.toInt()
            lp.height = targetHeight.toInt()
            frameLayout.layoutParams = lp

            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageView.loadUrlFitCenter(work.thumb)

            // The position is the one captured when the row was bound.
            view.setOnClickListener {
                listener?.onItemClick(work.nickName, position)
            }
            // Both branches set the badge, so a recycled row never keeps the previous work's
            // badge.
            if (work.isFeatured == 1) {
                imageTop.visibility = View.VISIBLE
            } else {
                imageTop.visibility = View.INVISIBLE
            }


            // The badge drawable is loaded on every bind, even when the badge is hidden.
            GlideApp.with(mContext).load(R.drawable.p1).into(imageTop)


        }

    }


    /**
     * Receives the work's nickName and its bound position when a thumbnail is tapped.
     */
    interface OnItemClickListener {
        fun onItemClick(nickName: String, position: Int)
    }
}
