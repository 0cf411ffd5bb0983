/*
 * Binds a list of ColorItem entries into two row layouts: color swatches (type 0) and divider rows
 * (type 1, used when an item's isShowDivider is set). Selection is tracked by index, so selectItem
 * can clear the old pick and refresh only the two affected rows, while clearAllLocks resets every
 * lock flag and redraws the whole list.
 */
package com.fenmevia.belribex.edit.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import com.fenmevia.belribex.R
import com.fenmevia.belribex.edit.widget.EditColorItemView
import com.fenmevia.belribex.entity.ColorItem
import com.fenmevia.belribex.util.DensityUtil
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.util.DrawableBuilder

class ColorAdapter2(context: Context) : BaseRecyclerAdapter<ColorItem>(context) {
    /**
     * Starts at 0, so the first selectItem call clears isSelect on item 0 whether or not it was
     * selected; the list must hold at least one item first.
     */
    private var selectedIndex = 0
    override
    fun getViewTypes() = arrayOf(ItemViewType(0, R.layout.go),ItemViewType(1, R.layout.gp))

    override
    /**
     * The returned ids 0 and 1 must match those declared in getViewTypes.
     */
    fun resolveViewType(position: Int) = if (getItem(position).isShowDivider) 1 else 0

    override
    fun initItemView(view: View?, viewType: Int) {}

    override
    fun bindItem(position: Int, view: View?, viewType: Int, t: ColorItem?) {
        bindColor(position, view, viewType, t)
    }

    private fun bindColor(position: Int, view: View?, viewType: Int, t: ColorItem?) {
        if (t != null) {
            if (viewType == 0) {
                val colorView: EditColorItemView? = view?.findViewById(R.id.ke)
                colorView?.let {
                    it.customPlateRes = R.drawable.n6
                    // Only the swatch at position 0 is flagged as the color plate; customPlateRes
                    // is set before that flag.
                    it.setIsColorPlate(position == 0)
                    it.setColor(t.color)
                    it.setSelect(t.isSelect)
                    it.setLock(t.isLock)
                }
            } else {
                // Divider rows use the same view id and get a fixed-color background whose corner
                // radius is derived from 50 dp.
                val divider = view?.findViewById<View>(R.id.ke)
                DrawableBuilder.create().solidColor(Color.parseColor("#EDEFF2"))
                        .cornerRadius(DensityUtil.dp2pxRadius(divider?.context, 50f))
                        .into(divider)
            }
        }
    }

    /**
     * The old item is cleared before the new one is set, so selecting the current index again
     * leaves it selected; selectedIndex is stored only after both rows are refreshed.
     */
    fun selectItem(position: Int) {
        getItem(selectedIndex).isSelect = false
        getItem(position).isSelect = true
        notifyItemChanged(selectedIndex)
        notifyItemChanged(position)
        selectedIndex = position
    }

    fun clearAllLocks() {
        items.forEach {
            it.isLock = false
        }
        notifyDataSetChanged()
    }
}
