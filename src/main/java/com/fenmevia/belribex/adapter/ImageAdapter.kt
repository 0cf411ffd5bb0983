/*
 * Shows a list of RecBean entries as single-image rows: BaseRecyclerAdapter asks for the one view
 * type and layout, then calls bindItem for each position, which loads the item's image and sends a
 * row tap to the optional listener.
 */
package com.fenmevia.belribex.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.RecBean
import com.fenmevia.belribex.loadUrlFitCenter
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder

class ImageAdapter(context: Context) : BaseRecyclerAdapter<RecBean>(context) {
    var listener: OnImageClickListener? = null

    interface OnImageClickListener {
        fun onImageClick(rb: RecBean)
    }

    override fun getViewTypes(): Array<ItemViewType> {
        return arrayOf(ItemViewType(VIEW_TYPE_IMAGE, R.layout.hw))
    }

    override fun bindItem(position: Int, view: View?, viewType: Int, item: RecBean?) {
        bindImage(position, view, item)
    }

    override fun resolveViewType(position: Int): Int {
        return VIEW_TYPE_IMAGE
    }

    override fun initItemView(view: View?, viewType: Int) {

    }

    /**
     * Finds the image view through ViewFinder's cache. With a null item nothing is loaded and no
     * click listener is set, so the row keeps whatever it showed before.
     */
    private fun bindImage(position: Int, view: View?, item: RecBean?) {
        val ivImage = ViewFinder.findOrCacheView<ImageView>(view, R.id.mq)
        if (item != null) {
            ivImage.loadUrlFitCenter(item.image)
            view?.setOnClickListener(View.OnClickListener {
                listener?.onImageClick(item)
            })
        }
    }

    companion object {
        private val VIEW_TYPE_IMAGE = 0
    }
}
