/*
 * Shows a colour swatch as an anti-aliased rounded rectangle with 6dp corners, filled with the
 * colour passed to setColor. A light grey 1dp outline is added only when the fill is pure white,
 * so a white swatch still shows against its background. Until setColor is called, the fill is
 * transparent.
 */
package com.fenmevia.belribex.edit.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.fenmevia.belribex.util.DensityUtil

/**
 * 颜色方形
 */
class ColorRectView : View {
    private val fillPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bounds: RectF = RectF()
    private val radius: Float by lazy {
        DensityUtil.dpToPxFloat(context, 6f)
    }
    private var strokeWidth:Float = 0f

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        fillPaint.style = Paint.Style.FILL
        fillPaint.color = Color.TRANSPARENT
        strokePaint.style = Paint.Style.STROKE
        // 1dp
        strokeWidth = DensityUtil.dpToPxFloat(context, 1f)
        strokePaint.strokeWidth = strokeWidth
        strokePaint.color = Color.parseColor("#DCE0E6")
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Bounds are inset by the stroke width on each side and recomputed on every measure; for
        // example, if 1dp is 3px, a 90x90 view gets bounds from (3,3) to (87,87).
        bounds.set(strokeWidth, strokeWidth, measuredWidth - strokeWidth, measuredHeight - strokeWidth)
    }

    /**
     * Sets the fill color and redraws the view.
     */
    fun setColor(color: Int) {
        fillPaint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas?.let {
            it.drawRoundRect(bounds, radius, radius, fillPaint)
            // This is an exact int match with opaque white, so near-white colours or white with
            // less than full alpha get no outline.
            if (fillPaint.color == Color.WHITE) {
                // 绘制边框
                it.drawRoundRect(bounds, radius, radius, strokePaint)
            }
        }
    }
}
