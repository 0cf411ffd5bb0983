/*
 * Binds a one-type list of labels, drawing each as a rounded chip whose icon and colours depend on
 * the label's edit and default flags. bindItem hands each row to bindLabel, which sets every
 * visibility on each bind because rows are recycled. mItemDecoration is a lazily built decoration
 * that a RecyclerView using this adapter can attach to add a left gap before the first item only.
 */
package com.fenmevia.belribex.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.LabelListBean
import com.fenmevia.belribex.util.DensityUtil
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder
import com.belribex.commons.util.DrawableBuilder

class LabelAdapter(context: Context) :
        BaseRecyclerAdapter<LabelListBean>(context) {

    /**
     * Every item uses view type 0, so getViewTypes registers a single layout.
     */
    override fun resolveViewType(position: Int): Int {
        return 0
    }

    override fun getViewTypes(): Array<ItemViewType> {
        return arrayOf(ItemViewType(0, R.layout.i9))
    }

    override fun initItemView(itemView: View, viewType: Int) {
    }

    override fun bindItem(position: Int, view: View?, viewType: Int, item: LabelListBean?) {
        bindLabel(view, item)
    }

    /**
     * A null label leaves the row as it was last bound.
     */
    private fun bindLabel(view: View?, label: LabelListBean?) {
        if (label != null) {
            val textView = ViewFinder.findOrCacheView<TextView>(view, R.id.a5a)
            textView.text = label.label
            val selectView = ViewFinder.findOrCacheView<View>(view, R.id.m9)
            val editView = ViewFinder.findOrCacheView<ImageView>(view, R.id.oa)
            // Both visibilities are reset first so a recycled row does not keep the state of the
            // label it showed before.
            selectView.visibility = View.GONE
            editView.visibility = View.VISIBLE
            // isEdit is checked before isDefault, so a label with both flags gets the edit icon; a
            // label with neither hides the icon and shows the select view instead.
            if (label.isEdit) {
                editView.setImageResource(R.drawable.oe)
            } else if (label.isDefault) {
                editView.setImageResource(R.drawable.ob)
            } else {
                editView.visibility = View.GONE
                selectView.visibility = View.VISIBLE
            }
            // Edit labels get a grey chip with grey text; all other labels get a pale blue chip
            // with blue text.
            val selectTextBgColor = if (label.isEdit) Color.parseColor("#F0F3F7") else Color.parseColor("#F0F5FC")
            val selectTextColor = if (label.isEdit) Color.parseColor("#9399A3") else Color.parseColor("#669CFF")
            // The chip background is drawn on R.id.dx with a corner radius of 15 in the units
            // DrawableBuilder applies for the given context.
            DrawableBuilder.create().cornerRadius(view?.context, 15f).solidColor(selectTextBgColor)
                    .into(ViewFinder.findOrCacheView<View>(view, R.id.dx))
            textView.setTextColor(selectTextColor)
        }
    }

    /**
     * Created on first access and then reused, so attaching it to several lists shares one
     * instance.
     */
    val mItemDecoration: RecyclerView.ItemDecoration by lazy {

        object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
                super.getItemOffsets(outRect, view, parent, state)
                // Only adapter position 0 gets a 12dp left offset; every other side and item keeps
                // the offsets from super.
                if (parent != null && parent.getChildAdapterPosition(view) == 0) {
                    outRect?.let {
                        it.left = DensityUtil.dp2px(context, 12f)
                    }
                }

            }
        }
    }
}
