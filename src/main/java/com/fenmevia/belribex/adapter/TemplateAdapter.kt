/*
 * Lays out template cards in a staggered grid, each card half the screen wide minus 5dp, with a
 * height derived from the item's scale. The download icon gets a gradient on every bind and is
 * visible only while editable is set. Thumbnails are loaded fit-centred into the card's icon.
 */
package com.fenmevia.belribex.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.widget.ImageView
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.WorkBean
import com.fenmevia.belribex.loadUrlFitCenter
import com.fenmevia.belribex.util.DensityUtil
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder
import com.belribex.commons.util.DrawableBuilder

class TemplateAdapter(private val context: Context):BaseRecyclerAdapter<Any>(context) {

    var editable = false

    /**
     * Captured once in init from the display metrics, so a later rotation or resize is not
     * reflected in card widths.
     */
    private var screenWidth = 1

    init {
        screenWidth = context.resources.displayMetrics.widthPixels
    }

    override fun bindItem(position: Int, itemView: View?, viewType: Int, item: Any?) {
        bindTemplate(position, itemView, item as WorkBean?)
    }

    override fun resolveViewType(position: Int): Int {
        return 0
    }

    override fun initItemView(view: View?, viewType: Int) {

    }

    override fun getViewTypes(): Array<ItemViewType> {
        return arrayOf(ItemViewType(0, R.layout.h1))
    }

    private fun bindTemplate(position: Int, view: View?, item: WorkBean?) {
        val cardView = ViewFinder.findOrCacheView<View>(view, R.id.qj)
        val iconView = ViewFinder.findOrCacheView<ImageView>(view, R.id.mq)
        val ivDownload = ViewFinder.findOrCacheView<ImageView>(view, R.id.ma)
        // Applied before the null check, so rows with a null item get the gradient too.
        DrawableBuilder.create()
                .gradient(GradientDrawable.Orientation.LEFT_RIGHT, ContextCompat.getColor(context, R.color.bl), ContextCompat.getColor(context, R.color.bm))
                .into(ivDownload)
        if (item != null){
            if (editable){
                ivDownload.visibility = View.VISIBLE
                ivDownload.setOnClickListener { item.zipurl }
            }else{
                ivDownload.visibility = View.INVISIBLE
            }
            // Example: a 1080px screen at 3x density gives 540 - 15 = 525px.
            var baseWidth = screenWidth / 2f - DensityUtil.dpToPx(context, 5f)
            var baseHeight:Float
            try{
               // The scale is used as width over height, and values below 0.75 are raised to 0.75,
               // so a card is at most 4/3 as tall as it is wide. With width 525, scale 0.5 becomes
               // 0.75 and gives 700; scale 2 gives 262.5, stored as 262. A null scale, or one
               // whose conversion throws, lands in the catch and gives a square card.
               val ratio = item.scale!!.toFloat()
               baseHeight = baseWidth / (if (ratio < 0.75f) 0.75f else ratio)
            }catch (ex:Exception){
                ex.printStackTrace()
                baseHeight = baseWidth
            }
            // The cast requires the card view's layout params to come from a
            // StaggeredGridLayoutManager; any other layout manager throws ClassCastException here.
            var params = cardView.layoutParams as StaggeredGridLayoutManager.LayoutParams
            params.width = baseWidth.toInt()
            params.height = baseHeight.toInt()
            cardView.layoutParams = params
            iconView.loadUrlFitCenter(item.thumb)
            view?.setOnClickListener{
            }
        }
    }
}
