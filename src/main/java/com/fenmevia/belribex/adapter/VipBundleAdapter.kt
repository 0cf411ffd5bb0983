/*
 * Lists VIP products with two layouts: one for the row at selectedPosition, one for all others.
 * The selected row gets white text and also fills the original price; other rows get blue text and
 * a white, rounded, outlined background drawn in code. Margins on unselected rows depend on
 * selectedPosition and on a flag kept across binds.
 */
package com.fenmevia.belribex.adapter

import android.content.Context
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.TextView
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.VipProduct
import com.fenmevia.belribex.util.DensityUtil
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder
import com.belribex.commons.util.DrawableBuilder

class VipBundleAdapter(context: Context) :BaseRecyclerAdapter<VipProduct>(context) {

    /**
     * Defaults to the second row. It picks both the view type and the colours, so after changing
     * it the caller must notify the adapter to rebind rows with the right layout.
     */
    var selectedPosition:Int = 1

    override fun resolveViewType(position: Int): Int {
        return if(selectedPosition != position){
            0
        }else{
            1
        }
    }

    override fun initItemView(view: View?, viewType: Int) {

    }

    override fun getViewTypes(): Array<ItemViewType>{
        return arrayOf(ItemViewType( 0 ,R.layout.ip),ItemViewType(1,R.layout.ir))
    }

    override fun bindItem(position: Int, viewHolder: View?, viewType: Int, item: VipProduct?) {
     bindBundle(position,viewHolder,item as VipProduct?);
    }

    /**
     * Set by the first unselected bind while selectedPosition is not 1; after that, every
     * unselected bind sets a top margin instead. Nothing shown resets it, so which row gets which
     * margin depends on bind order, including rebinds while scrolling.
     */
    private var done = false
    private fun bindBundle(position: Int, view: View?, bn: VipProduct?){
        if (bn != null){
            val tvName = ViewFinder.findOrCacheView<TextView>(view, R.id.a5a)
            val tvPrice = ViewFinder.findOrCacheView<TextView>(view, R.id.a4l)
            val background = ViewFinder.findOrCacheView<View>(view, R.id.a7t)
            if (selectedPosition == position){
                tvName?.apply {
                    setTextColor(Color.WHITE)
                    text = bn.title
                }
                tvPrice?.apply {
                    setTextColor(Color.parseColor("#B3FFFFFF"))
                    // The current and original prices go through the same format resource.
                    text = String.format(context.getString(R.string.q6),bn.price)
                }
                // The ?. skips this when the lookup finds nothing in the bound layout.
                val oPrice = ViewFinder.findOrCacheView<TextView>(view, R.id.belribex_whitelist_tv_original)
                oPrice?.apply {
                    text = String.format(context.getString(R.string.q6),bn.originalPrice)
                }
            }else{
                // as? gives null when the background's params are not ConstraintLayout params; the
                // margin calls below are then skipped.
                val params = background.layoutParams as? ConstraintLayout.LayoutParams
                // Example: with selectedPosition 0, the first unselected row bound gets a 6dp
                // bottom margin and later ones a 6dp top margin; with selectedPosition 1 no margin
                // is changed. Margins are never cleared here, so a recycled view keeps margins
                // from earlier binds.
                when(selectedPosition){
                    1->{}
                    else->{
                        if (!done){
                            params?.bottomMargin = DensityUtil.dpToPx(background.context, 6f)
                            done = true
                        }else{
                            params?.topMargin = DensityUtil.dpToPx(background.context, 6f)
                        }
                    }
                }
                background.layoutParams = params
                tvName?.apply {
                    setTextColor(Color.parseColor("#6980F7"))
                    text = bn.title
                }
                tvPrice?.apply {
                    setTextColor(Color.parseColor("#A8B5F2"))
                    text = String.format(context.getString(R.string.q6),bn.price)
                }
                background.visibility = View.VISIBLE
                DrawableBuilder.create()
                        .cornerRadius(background.context, 10f)
                        .solidColor(Color.WHITE)
                        .stroke(background.context, 1f, Color.parseColor("#79A9FF"))
                        .into(background)
            }

        }
    }

}
