/*
 * Shows ranked works in one view type, loading either the first thumbnail or the full picture of
 * each Work depending on mode. The first six positions get a gradient rank badge and different
 * image corner settings through showRank. Later positions hide the badge and use a smaller rounded
 * corner radius. Every bind first hides the horizontal background view.
 */
package com.fenmevia.belribex.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.Work
import com.fenmevia.belribex.loadUrl
import com.fenmevia.belribex.util.DensityUtil
import com.fenmevia.belribex.pins.widget.RoundImageView
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder
import com.belribex.commons.util.DrawableBuilder

class RankWorkAdapter(private val context: Context) : BaseRecyclerAdapter<Work>(context) {
    /**
     * Compared with thumbMode in bindWork; any other value loads purl instead of the first
     * thumbnail.
     */
    var mode = DEFAULT_MODE

    override fun getViewTypes(): Array<ItemViewType> {
        return arrayOf(ItemViewType(VIEW_TYPE_ITEM, R.layout.im))
    }

    override fun bindItem(position: Int, view: View?, viewType: Int, item: Work?) {
        bindWork(position, view, viewType, item)
    }

    override fun initItemView(view: View?, viewType: Int) {

    }

    override fun resolveViewType(position: Int): Int {
        return VIEW_TYPE_ITEM
    }

    private fun bindWork(position: Int, view: View?, viewType: Int, item: Work?) {
        val ivImage = ViewFinder.findOrCacheView<RoundImageView>(view, R.id.op)
        val rankView = ViewFinder.findOrCacheView<TextView>(view, R.id.a4p)
        val horizontalBg = ViewFinder.findOrCacheView<View>(view, R.id.a7y)

        if (viewType == VIEW_TYPE_ITEM) {

            horizontalBg.visibility = View.INVISIBLE
            if (item == null)
                return

            // Positions 0 to 5 show a badge. Recycled views keep their earlier corner and
            // visibility settings, so the else branch has to set them again.
            if (position < 6) {
                showRank(position, ivImage, rankView)
            } else {
                rankView.visibility = View.GONE
                ivImage.visibility = View.VISIBLE
                ivImage.setCornerFlags(true, true)
                ivImage.setRoundCornerRadius(DensityUtil.dpToPxFloat(context, 2.9f))
            }

            if (mode == thumbMode) {
                ivImage.loadUrl(item.thumbs!![0])
            } else {
                ivImage.loadUrl(item.purl)
            }
        }
    }

    private fun showRank(position: Int, imageView: RoundImageView, rankView: TextView) {
        rankView.visibility = View.VISIBLE

        // Builds the badge background again on every call, as a left-to-right gradient between two
        // colour resources.
        DrawableBuilder.create()
                .cornerRadii(context, floatArrayOf(0f, 0f, 0f, 0f, 3.8f, 3.8f, 3.8f, 3.8f))
                .gradient(GradientDrawable.Orientation.LEFT_RIGHT,
                          ContextCompat.getColor(context, R.color.bl),
                          ContextCompat.getColor(context, R.color.bm))
                .into(rankView)
        // The badge number is one-based: position 0 reads No.1 and position 5 reads No.6.
        rankView.text = "No." + (position + 1).toString()

        imageView.visibility = View.VISIBLE
        imageView.setCornerFlags(false, false)
        imageView.setRoundCornerRadius(DensityUtil.dpToPxFloat(context, 7.2f))
    }

    companion object {
        val DEFAULT_MODE = 0
        private val MODE_LIST = 1
        var thumbMode = 1
            private set
        private val VIEW_TYPE_ITEM = 0
    }

}
