/*
 * Shows the cutout modes as a horizontal row of icon-and-label items, with exactly one item marked
 * selected. createIconList builds the starting list, and selectedPosition starts at the index of
 * its one selected entry. selectItem flips the two isSelect flags and refreshes both rows. On
 * rebind, bindIcon picks the drawable, label and text color from the item's mode and flag.
 * mItemDecoration spaces the items and pads both ends of the row.
 */
package com.fenmevia.belribex.edit.adapter

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenmevia.belribex.R
import com.fenmevia.belribex.edit.widget.CutoutView.CutoutMode
import com.fenmevia.belribex.util.DensityUtil
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder

class CutoutIconAdapter(context: Context) : BaseRecyclerAdapter<CutoutIconAdapter.IconBean>(context) {
    /**
     * Starts at 1 to match createIconList, where DAUB at index 1 is the one initially selected; if
     * the list order changes, this index must change with it, or selectItem will clear the wrong
     * item.
     */
    private var selectedPosition = 1
    override
    fun getViewTypes() = arrayOf(ItemViewType(0, R.layout.g5))

    override
    fun resolveViewType(position: Int) = 0

    override
    fun initItemView(view: View?, viewType: Int) {}

    override
    fun bindItem(position: Int, view: View?, viewType: Int, t: IconBean?) {
        bindIcon(view, t)
    }

    private fun bindIcon(view: View?, icon: IconBean?) {
        if (icon != null) {
            // The drawable depends on both mode and selection, so the icon changes along with the
            // text color.
            val iconRes = getIconRes(icon.type, icon.isSelect)
            val iconName = getIconName(icon.type, view?.context)
            val nameTv: TextView = ViewFinder.findOrCacheView(view, R.id.a5a)
            val iconIv: ImageView = ViewFinder.findOrCacheView(view, R.id.mp)
            iconIv.setImageResource(iconRes)
            nameTv.text = iconName
            // The label color follows the same isSelect flag as the icon.
            nameTv.setTextColor(if (icon.isSelect) selectedColor else unSelectColor)
        }
    }

    /**
     * Clears the old flag, sets the new one, refreshes both rows, and only then stores the new
     * position; reselecting the current position leaves it selected.
     */
    fun selectItem(position: Int) {
        getItem(selectedPosition).isSelect = false
        getItem(position).isSelect = true
        notifyItemChanged(selectedPosition)
        notifyItemChanged(position)
        selectedPosition = position
    }

    //选中颜色
    private val selectedColor = 0XFFFF5D79.toInt()
    //未选中颜色
    private val unSelectColor = 0XFFC9CDD2.toInt()
    /**
     * Each listed mode has a selected and an unselected drawable; any other mode gives resource id
     * 0.
     */
    private fun getIconRes(type: CutoutMode, isSelect: Boolean) = when (type) {
        CutoutMode.ERASER -> if (isSelect) R.drawable.ju else R.drawable.jt
        CutoutMode.DAUB -> if (isSelect) R.drawable.i4 else R.drawable.i3
        CutoutMode.CIRCULAR -> if (isSelect) R.drawable.i0 else R.drawable.hz
        CutoutMode.RECTANGULAR -> if (isSelect) R.drawable.i_ else R.drawable.i9
        CutoutMode.LOVE -> if (isSelect) R.drawable.i8 else R.drawable.i7
        CutoutMode.STARS -> if (isSelect) R.drawable.ib else R.drawable.ia
        CutoutMode.FLOWER -> if (isSelect) R.drawable.i6 else R.drawable.i5
        CutoutMode.CLOUD -> if (isSelect) R.drawable.i2 else R.drawable.i1
        else -> 0
    }

    /**
     * A null context gives null text for every mode; a mode not listed gives an empty string.
     */
    private fun getIconName(type: CutoutMode, context: Context?): String? {
        return when (type) {
            CutoutMode.ERASER -> context?.getString(R.string.jl)
            CutoutMode.DAUB -> context?.getString(R.string.jk)
            CutoutMode.CIRCULAR -> context?.getString(R.string.ji)
            CutoutMode.RECTANGULAR -> context?.getString(R.string.jo)
            CutoutMode.LOVE -> context?.getString(R.string.jn)
            CutoutMode.STARS -> context?.getString(R.string.jp)
            CutoutMode.FLOWER -> context?.getString(R.string.jm)
            CutoutMode.CLOUD -> context?.getString(R.string.jj)
            else -> ""
        }
    }


    /**
     * type is fixed per item, while isSelect is mutable so selectItem can flip it in place.
     */
    data class IconBean(val type: CutoutMode, var isSelect: Boolean)

    companion object {
        /**
         * The order here sets each mode's adapter position (RECTANGULAR comes before CIRCULAR),
         * and only DAUB starts selected.
         */
        fun createIconList(): MutableList<IconBean> {
            val groups = mutableListOf<IconBean>()
            groups.add(IconBean(CutoutMode.ERASER, false))
            groups.add(IconBean(CutoutMode.DAUB, true))
            groups.add(IconBean(CutoutMode.RECTANGULAR, false))
            groups.add(IconBean(CutoutMode.CIRCULAR, false))
            groups.add(IconBean(CutoutMode.LOVE, false))
            groups.add(IconBean(CutoutMode.STARS, false))
            groups.add(IconBean(CutoutMode.FLOWER, false))
            groups.add(IconBean(CutoutMode.CLOUD, false))
            return groups
        }
    }

    /**
     * Built lazily on first access; every item gets a 30 dp left offset, and the last one also
     * gets 30 dp on the right, so with 8 items position 7 is padded on both sides.
     */
    val mItemDecoration by lazy {
        object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
                // A view with no adapter position yields -1 and gets no offsets.
                val itemPosition = parent?.getChildAdapterPosition(view) ?: -1
                if (itemPosition != -1) {
                    outRect?.left = DensityUtil.dp2px(context, 30f)
                    // If the adapter is null, the right-hand side is null and the check fails, so
                    // no right offset is added.
                    if (itemPosition == parent?.adapter?.itemCount?.minus(1)) {
                        outRect?.right = DensityUtil.dp2px(context, 30f)
                    }
                }
            }
        }
    }
}
