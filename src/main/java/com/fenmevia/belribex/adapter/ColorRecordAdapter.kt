/*
 * Binds ColorItem2 entries into a single-type list, with each row painting its item's color into a
 * ColorRectView that is looked up through ViewFinder's cache. A lazily built item decoration adds
 * 22 dp of left offset at adapter position 0 and 22 dp of right offset at position 5.
 */
package com.fenmevia.belribex.adapter

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.fenmevia.belribex.R
import com.fenmevia.belribex.edit.widget.ColorRectView
import com.fenmevia.belribex.entity.ColorItem2
import com.fenmevia.belribex.util.DensityUtil
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder

class ColorRecordAdapter(context: Context):BaseRecyclerAdapter<ColorItem2>(context) {
    /**
     * Every position maps to view type 0, which matches the single ItemViewType registered in
     * getViewTypes.
     */
    override fun resolveViewType(position: Int): Int {
        return 0
    }

    override fun getViewTypes(): Array<ItemViewType> {
        return arrayOf(ItemViewType(0,R.layout.fp))
    }

    override fun bindItem(position: Int, view: View?, viewType: Int, item: ColorItem2?) {
        bindColor(view,item)
    }

    override fun initItemView(view: View?, viewType: Int) {
    }

    private fun bindColor(view: View?, item: ColorItem2?) {
        // Both the row view and the item are nullable, and either being null leaves the row
        // untouched.
        val colorView = ViewFinder.findOrCacheView<View>(view, R.id.m1) as ColorRectView?
        colorView?.let { c->
            item?.let {
                it.color
                c.setColor(it.color)
            }
        }
    }

    private val mItemDecoration by lazy {
        object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect?, view: View, parent: RecyclerView?, state: RecyclerView.State?) {
                super.getItemOffsets(outRect, view, parent, state)
                // The view's position is null when parent is null, and RecyclerView.NO_POSITION
                // (-1) for a view being removed; neither case matches a branch, so no offset is
                // added.
                val pos = if (parent != null) parent.getChildAdapterPosition(view) else null
                if(pos!=null && pos == 0 ){
                        outRect?.left = DensityUtil.dpToPx(context,22f)
                }else if(pos != null && pos == 5){
                        outRect?.right = DensityUtil.dpToPx(context,22f)
                }
            }
        }
    }
}
