/*
 * Lays out collected template covers in a staggered grid, sizing each cell from the screen width
 * and the item's scale. The screen width is read once at construction. Each bind restyles the
 * delete badge as an oval gradient, then the editable flag decides whether the badge shows, and
 * the cover loads fit-center.
 */
package com.fenmevia.belribex.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.widget.ImageView
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.CollectTemplateResult
import com.fenmevia.belribex.loadUrlFitCenter
import com.fenmevia.belribex.util.DensityUtil
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder
import com.belribex.commons.util.DrawableBuilder

class WorkGridAdapter(private val context: Context):BaseRecyclerAdapter<CollectTemplateResult.TemplateBean>(context){

    /**
     * The initial 1 holds only until init replaces it with the display width in pixels.
     */
    private var screenWidth = 1
    private var editable = false

    init {
        val resources = context.resources
        val dm = resources.displayMetrics
        screenWidth = dm.widthPixels
    }

    override fun initItemView(view: View?, viewType: Int) {
    }

    override fun bindItem(position: Int, view: View?, viewType: Int, item: CollectTemplateResult.TemplateBean?) {
        bindWork(position,view, item)
    }

    override fun getViewTypes(): Array<ItemViewType> {
        return arrayOf(ItemViewType(0, R.layout.h1))
    }

    override fun resolveViewType(position: Int): Int {
        return 0
    }

    private fun bindWork(position: Int, view: View?, item: CollectTemplateResult.TemplateBean?) {
        val cover_layout = ViewFinder.findOrCacheView<View>(view, R.id.qj)
        val cover = ViewFinder.findOrCacheView(view, R.id.mq) as ImageView
        val delete= ViewFinder.findOrCacheView(view, R.id.ma) as ImageView
        DrawableBuilder.create().oval().gradient(GradientDrawable.Orientation.LEFT_RIGHT, ContextCompat.getColor(context, R.color.bl), ContextCompat.getColor(context, R.color.bm)).into(delete)
        item?.let {
            if(editable){
                delete.visibility = View.VISIBLE
                delete.setOnClickListener ({
                    item.uid
                    item.zipurl
                    item.scale
                })
            }else{
                delete.visibility = View.INVISIBLE
            }
            // parseFloat throws NumberFormatException for null or non-numeric scale. A scale of
            // "0" makes height infinite, which toInt turns into Int.MAX_VALUE.
            val scale = java.lang.Float.parseFloat(item.scale)
            // Each cell is half the screen minus 5 dp. For example, a 1080 px screen with
            // dpToPx(5f) returning 15 gives 525 px, and scale "0.75" then gives a height of 700
            // px.
            val width = screenWidth/2f - DensityUtil.dpToPx(context, 5f)
            val height = width / scale
            // The cast requires the cell root to sit in a RecyclerView using
            // StaggeredGridLayoutManager; params from any other layout manager throw
            // ClassCastException.
            val p = cover_layout.layoutParams as StaggeredGridLayoutManager.LayoutParams
            p.width = width.toInt()
            // toInt truncates, so fractional pixels are dropped from both dimensions.
            p.height = height.toInt()
            cover_layout.layoutParams = p
            loadUrlFitCenter(cover,item.thumb)

            view?.setOnClickListener {
            }

        }

    }

}
