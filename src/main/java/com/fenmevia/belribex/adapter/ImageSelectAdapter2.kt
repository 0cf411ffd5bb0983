/*
 * Shows one selection-mark image per item, choosing one drawable for the row at selectedPosition
 * and another for every other row. Items are cast to String and only checked for null; their text
 * is never displayed.
 */
package com.fenmevia.belribex.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.fenmevia.belribex.R
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder

class ImageSelectAdapter2(context:Context):BaseRecyclerAdapter<Any>(context)  {

    /**
     * Read only during bind, so after changing it the caller must notify the old and new rows to
     * redraw them. Defaults to the first row.
     */
    var selectedPosition:Int = 0

    override fun getViewTypes(): Array<ItemViewType> {
        return arrayOf(ItemViewType(0, R.layout.iq))
    }

    override fun resolveViewType(position: Int): Int {
        return 0
    }

    override fun initItemView(view: View?, viewType: Int) {

    }

    override fun bindItem(position: Int, itemView: View?, viewType: Int, item: Any?) {
       bindImage(position,itemView,item as String?)
    }

    private fun bindImage(position: Int, view: View?, image:String?){
        if (image != null){
            val ivSelect = ViewFinder.findOrCacheView<ImageView>(view, R.id.nm)
           ivSelect.setImageResource(if (selectedPosition == position) R.drawable.ov else R.drawable.ou)
        }
    }

}
