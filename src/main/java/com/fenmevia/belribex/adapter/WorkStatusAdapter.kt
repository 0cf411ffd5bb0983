/*
 * Shows challenge participation entries as cover images with a status label whose text and
 * background come from item.status. Status "2" gets R.string.oi with a gradient, "3" gets
 * R.string.og with a solid fill, and any other value, including null, falls back to R.string.oh
 * with a different solid fill. Each cover is a RoundImageView whose corner flags are reset to
 * false, false on every bind before the thumbnail loads.
 */
package com.fenmevia.belribex.adapter

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.ChallengeDetailResult
import com.fenmevia.belribex.loadUrl
import com.fenmevia.belribex.pins.widget.RoundImageView
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder
import com.belribex.commons.util.DrawableBuilder

class WorkStatusAdapter(private val activity: Activity) : BaseRecyclerAdapter<ChallengeDetailResult.ParticipationBean>(activity) {
    override fun resolveViewType(position: Int): Int {
        return 0
    }

    override fun getViewTypes(): Array<ItemViewType> {
        return arrayOf(ItemViewType(0, R.layout.i0))
    }

    override fun initItemView(view: View?, viewType: Int) {

    }

    override fun bindItem(position: Int, view: View?, viewType: Int, item: ChallengeDetailResult.ParticipationBean?) {
        bindWork(view, item)
    }

    /**
     * A null item returns without touching the row, so a recycled view keeps the previous entry's
     * cover and label.
     */
    private fun bindWork(view: View?, item: ChallengeDetailResult.ParticipationBean?) {
        item?.let {
            val cover = ViewFinder.findOrCacheView(view, R.id.op) as RoundImageView
            val label = ViewFinder.findOrCacheView(view, R.id.a4p) as TextView
            cover.setCornerFlags(false, false)
            loadUrl(cover, item.thumb)
            label.visibility = View.VISIBLE
            // Text and background are chosen by two separate when blocks on the same status, so a
            // new status must be added to both to keep the label's text and style matching.
            val status = when (item.status) {
                "2"-> activity.getString(R.string.oi)
                "3"-> activity.getString(R.string.og)
                else-> activity.getString(R.string.oh)
            }
            label.text = status
            when (item.status) {
                "2"-> {
                    // If DrawableBuilder passes these to GradientDrawable's eight-value radii (x,y
                    // pairs clockwise from top-left), only the bottom corners are rounded, each by
                    // 19/5 = 3.8.
                    val builder = DrawableBuilder.create().cornerRadii(activity, floatArrayOf(0f, 0f, 0f, 0f, 19f / 5, 19f / 5, 19f / 5, 19f / 5))
                    builder.gradient(GradientDrawable.Orientation.LEFT_RIGHT,ContextCompat.getColor(activity, R.color.bl),ContextCompat.getColor(activity, R.color.bm))
                    builder.into(label)
                }
                "3"-> {
                    val builder = DrawableBuilder.create().cornerRadii(activity, floatArrayOf(0f, 0f, 0f, 0f, 19f / 5, 19f / 5, 19f / 5, 19f / 5))
                    builder.solidColor("#c9cdd2").into(label)
                }
                else->{
                    val builder = DrawableBuilder.create().cornerRadii(activity, floatArrayOf(0f, 0f, 0f, 0f, 19f / 5, 19f / 5, 19f / 5, 19f / 5))
                    builder.solidColor("#5d86ff").into(label)
                }
            }
        }
    }

}
