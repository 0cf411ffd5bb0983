/*
 * Shows topics as "#name" tags in a flexbox-laid-out list and splits them over two rows of similar
 * width. setItems first runs computeWrapIndices, which measures tag text with a TextPaint at 13sp
 * plus fixed dp padding and gaps. It picks the tag index that should start the second row and
 * stores it in wrapIndices. bindTopicView later reads that shared array to set wrapBefore on the
 * matching item, sends tag clicks to listener and shows a recommended or hot marker in the corner
 * image.
 */
package com.fenmevia.belribex.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextPaint
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayoutManager
import com.fenmevia.belribex.R
import com.fenmevia.belribex.BelribexApplication
import com.fenmevia.belribex.entity.Topic
import com.fenmevia.belribex.util.DensityUtil
import com.fenmevia.belribex.util.MarkerThree
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder
import com.belribex.commons.util.DrawableBuilder

class TopicTagAdapter constructor(private val context: Context) : BaseRecyclerAdapter<Topic>(context) {

    /**
     * Positions whose item starts a new flexbox line. It is null until setItems receives a
     * non-null list, and holds exactly one index after that.
     */
    private var wrapIndices: Array<Int>? = null

    var listener: OnTopicClickListener? = null

    var presenter: MarkerThree? = null

    override fun getViewTypes(): Array<ItemViewType> {
        return arrayOf(ItemViewType(0, R.layout.ic))
    }

    override fun resolveViewType(position: Int): Int {
        return 0
    }

    override fun initItemView(view: View?, viewType: Int) {
    }

    override fun bindItem(position: Int, view: View, viewType: Int, item: Topic) {
        bindTopicView(position, view, item)
    }

    private fun bindTopicView(position: Int, view: View, topic: Topic?) {
        val tagTv = ViewFinder.findOrCacheView(view, R.id.a57) as TextView
        val flagImg = ViewFinder.findOrCacheView(view, R.id.mo) as ImageView
        // The cast assumes the list is laid out by a FlexboxLayoutManager; under another layout
        // manager it throws.
        val layoutParams = view.layoutParams as FlexboxLayoutManager.LayoutParams
        // Views are recycled, so the flag is cleared first; otherwise a view that once started the
        // second row would keep wrapping at whatever position it is rebound to.
        layoutParams.setWrapBefore(false)
        wrapIndices?.let {
            it.forEach { index ->
                if (position == index) {
                    layoutParams.setWrapBefore(true)
                    return@forEach
                }
            }
        }
        topic?.apply {
            val tagNameText = "#" + topic.topicName
            tagTv.text = tagNameText
            topic.color?.let {
                DrawableBuilder.create()
                        .cornerRadius(context, 6f)
                        .solidColor(it)
                        .into(tagTv)
                if (topic.topicId == null) {
                    tagTv.setTextColor(Color.parseColor("#ffffff"))
                } else {
                    tagTv.setTextColor(Color.parseColor("#ffffff"))
                }
            }
            view.setOnClickListener {
                listener?.onTopicClick(topic)
            }

            // rec wins over hot. Resource 0 clears any marker left over from a recycled view.
            if (topic.rec == 1) {
                flagImg.setImageResource(R.drawable.n1)
            } else if (topic.hot == 1) {
                flagImg.setImageResource(R.drawable.my)
            } else {
                flagImg.setImageResource(0)
            }
        }
    }

    override fun setItems(items: List<@JvmSuppressWildcards Topic>?, notify: Boolean) {
        // Computed before the super call so that bindings triggered by notify already see the new
        // wrap position. A null list leaves the previous indices in place.
        items?.let { computeWrapIndices(it) }
        super.setItems(items, notify)
    }

    private fun computeWrapIndices(items: List<Topic>) {
        val sb = StringBuffer()
        for (item in items) {
            sb.append(item.topicName)
        }
        val fullString = sb.toString()
        val textPaint = TextPaint()
        textPaint.textSize = DensityUtil.spToPx(BelribexApplication.thisApp, 13f)
        val tagSpacing = DensityUtil.dpToPx(BelribexApplication.thisApp, 8f)
        val stringRightSpacing = DensityUtil.dpToPx(BelribexApplication.thisApp, 24f)
        val hashSignWidth = textPaint.measureText("#")
        val textSize = DensityUtil.spToPx(BelribexApplication.thisApp, 13f)
        val textWidth = textPaint.measureText(fullString)
        val countDifference = items.size - 2

        // Estimates one row holding every tag: the text of all names, plus a "#" and right padding
        // per tag, plus items.size - 2 gaps.
        val fullWidth: Float = countDifference * tagSpacing +
                (hashSignWidth + stringRightSpacing) * items.size + textWidth

        // Target width for the first row: half of the estimate.
        val averageWidth: Float = fullWidth / 2

        val indices = Array(1) { 0 }
        val firstWidths = Array(2) { 0f }

        var resultIndex = 0;
        var checkWidth = 0f;
        sb.setLength(0)
        // Plan A grows the first row tag by tag until it reaches half. The tag that crosses the
        // half stays in the first row, so the wrap goes before index + 1. For example, with
        // cumulative widths 150 and 330 against averageWidth 300, the loop breaks at index 1 and
        // indices[0] becomes 2.
        for (index in 0 until items.size) {
            val currentItem = items[index]
            val currentTopicName = currentItem.topicName
            sb.append(currentTopicName)
            val checkString = sb.toString()
            checkWidth = textPaint.measureText(checkString) +
                    tagSpacing * index + (hashSignWidth + stringRightSpacing) * (index + 1)

            if (checkWidth >= averageWidth) {
                Log.i(TAG, "checkString: $checkString, checkWidth: $checkWidth > averageWidth\n" +
                        "wrapBeforeTag: $currentTopicName, wrapBeforeIndex: ${index + 1})")
                if (resultIndex <= 0) indices[resultIndex] = index + 1
                if (resultIndex < 2) firstWidths[resultIndex] = checkWidth
                resultIndex++
                sb.setLength(0)
            }
            // Only the first crossing counts. If no prefix reaches half, indices[0] stays 0,
            // position 0 gets the wrap, and planAFirstWidth is the width of all tags.
            if (resultIndex > 0) break
        }
        val planAFirstWidth = checkWidth
        val planASecondWidth = fullWidth - planAFirstWidth

        // Plan B ends the first row one tag earlier. The loop below skips ahead and returns the
        // width measured at index indices[0] - 2, or at the first index if that is negative.
        val bPlanWrapWidthIndex = indices[0] - 1;
        sb.setLength(0)
        val planBFirstWidth = run planLabel@{
            for (index in 0 until items.size) {
                val currentItem = items[index]
                val currentTopicName = currentItem.topicName
                sb.append(currentTopicName)
                val checkString = sb.toString()
                val checkWidth = textPaint.measureText(checkString) +
                        tagSpacing * index + (hashSignWidth + stringRightSpacing) * (index + 1)

                if (index < bPlanWrapWidthIndex - 1) {
                    continue
                }
                Log.i(TAG, "planBCheckString: $checkString, checkWidth: $checkWidth > averageWidth\n" +
                        "wrapBeforeTag: $currentTopicName, wrapBeforeIndex: $index")
                return@planLabel checkWidth
            }
            // Reached only when the list is empty; plan B's first row is then 0.
            return@planLabel 0f
        }
        val planBSecondWidth = fullWidth - planBFirstWidth

        // Each offset measures how unequal the two rows would be. For example, with fullWidth 600,
        // a plan A first row of 340 gives offsetA 80, and a plan B first row of 250 gives offsetB
        // 100, so plan A is kept.
        val offsetA = Math.abs(planAFirstWidth - planASecondWidth)
        val offsetB = Math.abs(planBFirstWidth - planBSecondWidth)
        val differenceAB = Math.abs(offsetA - offsetB)

        Log.i(TAG, "planAFirstWidth: $planAFirstWidth, planASecondWidth: $planASecondWidth, offsetA: $offsetA")
        Log.i(TAG, "planBFirstWidth: $planBFirstWidth, planBSecondWidth: $planBSecondWidth, offsetB: $offsetB")
        Log.i(TAG, "paddingWidth: $stringRightSpacing, gapWidth: $tagSpacing, textSize: $textSize")
        // Plan B is taken only if it is more balanced and better by more than one gap, one right
        // padding and the text size together. Smaller gains keep the greedy split.
        if (offsetA > offsetB && differenceAB > tagSpacing + stringRightSpacing + textSize) {
            indices[0] = indices[0] - 1
            Log.i(TAG, "use offsetB wrapBeforeIndex: ${indices[0]}")
        }
        // Binding reads this later; views already on screen pick it up only when they are rebound.
        wrapIndices = indices
    }

    /**
     * 定制话题事件监听
     */
    interface OnTopicClickListener {
        /**
         * 点击了话题tag
         * @param topic
         */
        fun onTopicClick(topic: Topic)
    }

    companion object {

        /**
         * Log tag for the split measurements.
         */
        private val TAG = TopicTagAdapter::class.java!!.getSimpleName()
    }
}
