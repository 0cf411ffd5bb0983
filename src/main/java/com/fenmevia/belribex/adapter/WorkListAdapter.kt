/*
 * Displays challenge works, sizing each frame from the work's scale within bounds taken from a
 * width passed in, and showing the author's nickname only on the row at selectedPosition.
 * setScreenWidth must be called for sizing to mean anything: until then both bounds are 1 pixel.
 * The full image is loaded whether or not sizing succeeded.
 */
package com.fenmevia.belribex.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.ChallengeWorkResult
import com.fenmevia.belribex.loadUrl
import com.fenmevia.belribex.util.DensityUtil
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder

class WorkListAdapter(private val activity: Activity): BaseRecyclerAdapter<Any>(activity) {

    var selectedPosition = 0

    /**
     * Set only by setScreenWidth: baseHeight bounds works taller than wide, baseWidth bounds the
     * rest.
     */
    private var baseHeight = 1
    private var baseWidth = 1

    override fun getViewTypes(): Array<ItemViewType> {
        return arrayOf(ItemViewType(0, R.layout.it))
    }

    override fun resolveViewType(position: Int): Int {
        return 0
    }

    override fun initItemView(view: View?, viewType: Int) {

    }

    override fun bindItem(position: Int, itemView: View?, viewType: Int, item: Any?) {
        bindWork(position,itemView, item as ChallengeWorkResult?)
    }

    private fun bindWork(position: Int, view: View?, work: ChallengeWorkResult?){
        if (work != null) {
            val ivRect = ViewFinder.findOrCacheView<View>(view, R.id.p_)
            val ivFull = ViewFinder.findOrCacheView<ImageView>(view, R.id.mq)
            val tvName = ViewFinder.findOrCacheView<TextView>(view, R.id.a48)
            val scale = work.scale
            try {
                // Scale is width over height. Below 1, height is fixed at baseHeight and width is
                // baseHeight times scale; otherwise width is fixed at baseWidth and height is
                // baseWidth divided by scale. Example: baseHeight 708 and scale 0.5 give 354x708;
                // baseWidth 900 and scale 1.5 give 900x600. If the conversion throws, the frame
                // keeps its previous size.
                val sc = scale.toFloat()
                var scaledWidth = 0
                var scaledHeight = 0
                if (sc < 1.0f) {
                    scaledWidth = (baseHeight * scale.toFloat()).toInt()
                    scaledHeight = baseHeight
                } else {
                    scaledHeight = (baseWidth / sc).toInt()
                    scaledWidth = baseWidth
                }
                val params = ivRect.layoutParams
                params.height = scaledHeight
                params.width = scaledWidth
                ivRect.layoutParams = params
            }catch (ex:Exception){
                ex.printStackTrace()
            }
            ivFull.loadUrl(work.image)
            // Read only during bind, so after changing selectedPosition the caller must notify the
            // affected rows.
            if (selectedPosition == position){
                tvName.visibility = View.VISIBLE
                tvName.text = "@${work.nickName}"
            }else{
                tvName.visibility = View.INVISIBLE
            }

        }
    }

    /**
     * Example at 3x density: width 1080 gives baseHeight 1080 - 372 = 708 and baseWidth 900.
     * notifyDataSetChanged then rebinds every row so all frames pick up the new bounds.
     */
    fun setScreenWidth(width:Int){
        baseHeight = width - DensityUtil.dpToPx(activity, 124f)
        baseWidth = DensityUtil.dpToPx(activity, 300f)
        notifyDataSetChanged()
    }

}
