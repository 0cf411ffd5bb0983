/*
 * Shows a recorded Picture of the doodle, shifted so that the top-left corner of contentBounds
 * lands at the view origin, and frames it with a white 5dp rounded border. While mPicture is null
 * nothing is drawn, not even the border.
 */
package com.fenmevia.belribex.edit.paint

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Picture
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.fenmevia.belribex.util.DensityUtil

/**
 * 绘制涂鸦内容视图
 */
class PaintWindowView : View {
    /** 涂鸦内容 */
    var mPicture: Picture? = null
    /** 内容边界 */
    var contentBounds:Rect = Rect()
    /** 笔刷 */
    private val strokePaint: Paint = Paint().apply {
        isAntiAlias = true
        isDither = true
        style = Paint.Style.STROKE
        strokeWidth = DensityUtil.dpToPxFloat(context, 5f)
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        color = -1
    }
    /** 边界 */
    private val bounds:RectF = RectF()
    /** 圆角矩形圆角半径 */
    private val strokeRadius:Float by lazy { DensityUtil.dpToPxFloat(context, 8f) }

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The frame is inset by 2px on every side; for example, a 100x60 view gives bounds from
        // (2,2) to (98,58).
        bounds.set(2.0f, 2.0f, w - 2.0f, h - 2.0f)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        mPicture?.let {
            canvas?.let {c ->
                // 绘制内容
                val sc = c.save()
                // Translating by minus the content origin moves content point (left, top) to
                // (0,0); for example, with bounds starting at (40,30), that point of the picture
                // appears at the view's corner.
                c.translate(-contentBounds.left.toFloat(), -contentBounds.top.toFloat())
                c.drawPicture(it)
                // Restoring before drawing the frame keeps the border in view coordinates rather
                // than shifted along with the content.
                c.restoreToCount(sc)
                c.drawRoundRect(bounds, strokeRadius, strokeRadius, strokePaint)
            }
        }
    }
}
