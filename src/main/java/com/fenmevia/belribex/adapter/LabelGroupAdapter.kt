/*
 * Lists label groups, each row showing a group title over a wrapping grid of selectable labels,
 * and keeps one selection shared by all groups, capped at three. Tapping a label toggles it in
 * selectedLabels, stamps it with its group and label positions, and reports the whole list through
 * onSelectionChanged. deselectLabel uses those stamped positions to clear a label from outside and
 * rebind its group row.
 */
package com.fenmevia.belribex.adapter

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.google.android.flexbox.FlexboxLayoutManager
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.LabelListBean
import com.fenmevia.belribex.entity.StickerTagList
import com.fenmevia.belribex.util.DensityUtil
import com.fenmevia.belribex.widget.ToastHelper
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder

class LabelGroupAdapter(context: Context) : BaseRecyclerAdapter<StickerTagList>(context) {
    /**
     * Adds 20dp below the last group row only. It is created lazily and takes effect only once the
     * caller adds it to the RecyclerView.
     */
    val mItemDecoration: RecyclerView.ItemDecoration by lazy {
        object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect?, view: View, parent: RecyclerView?, state: RecyclerView.State?) {
                super.getItemOffsets(outRect, view, parent, state)
                if (parent?.getChildAdapterPosition(view) == itemCount - 1) {
                    outRect?.bottom = DensityUtil.dp2px(context, 20f)
                }
            }
        }
    }

    override fun getViewTypes(): Array<ItemViewType> = arrayOf(ItemViewType(0, R.layout.i8))

    override fun resolveViewType(position: Int): Int = 0

    override fun initItemView(view: View, viewType: Int) {
    }

    override fun bindItem(position: Int, view: View, viewType: Int, item: StickerTagList?) {
        bindLabels(position, view, item)
    }

    private fun bindLabels(groupPosition: Int, view: View, stickerTagList: StickerTagList?) {
        // Groups with a null or empty label list skip all binding.
        if (stickerTagList != null && stickerTagList.labelList != null && stickerTagList.labelList!!.isNotEmpty()) {

            val textView = ViewFinder.findOrCacheView<TextView>(view, R.id.a5a)
            val labels = stickerTagList.labelList

            val list = ViewFinder.findOrCacheView<RecyclerView>(view, R.id.w2)
            val labelAdapter: SelectAdapter
            // The nested list is set up once per row view: animations off, a flex layout and a new
            // SelectAdapter. A recycled row reuses its adapter and only swaps in this group's
            // labels.
            if (list.adapter == null) {
                list.itemAnimator = null
                val layoutManager = FlexboxLayoutManager(view.context)
                list.layoutManager = layoutManager
                labelAdapter = SelectAdapter(view.context)
                labelAdapter.setItems(labels, false)
                list.adapter = labelAdapter
            } else {
                labelAdapter = list.adapter as SelectAdapter
                labelAdapter.setItems(labels, true)
            }

            // The listener is set again on every bind, so the captured groupPosition and labels
            // match the group now shown in this row.
            labelAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    val label = labelAdapter.getItem(position)

                    if (!selectedLabels.contains(label)) {
                        // The cap counts selections across all groups. At three, a new label is
                        // refused with a toast and nothing changes.
                        if (selectedLabels.size >= 3) {
                            ToastHelper.makeToast(textView.context, "最多选择3个标签哦", Toast.LENGTH_SHORT).show()
                            return
                        }
                        label.isSelect = true
                        label.superPosition = groupPosition
                        label.childPosition = position
                        selectedLabels.add(label)
                    } else {
                        selectedLabels.remove(label)
                        label.isSelect = false
                    }
                    labelAdapter.notifyItemChanged(position)
                    // Receives the adapter's own list, not a copy.
                    onSelectionChanged?.invoke(selectedLabels)
                }
            })

            textView.text = stickerTagList.typeName


        }
    }



    fun deselectLabel(label: LabelListBean) {
        selectedLabels.remove(label)
        label.isSelect = false

        // Also clears the flag on the label stored in its group, then rebinds that group row so
        // its nested list redraws.
        getItem(label.superPosition).labelList?.get(label.childPosition)?.isSelect = false
        notifyItemChanged(label.superPosition)
        onSelectionChanged?.invoke(selectedLabels)
    }

    var selectedLabels = arrayListOf<LabelListBean>()
    var onSelectionChanged: ((ArrayList<LabelListBean>) -> Unit)? = null

}
