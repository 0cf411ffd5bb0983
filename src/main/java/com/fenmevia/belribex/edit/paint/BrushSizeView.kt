/*
 * Previews the brush size as a white ring of radius pixels centred in the view, drawn with a
 * stroke paint that is built once, on first draw.
 */
package com.fenmevia.belribex.edit.paint

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.fenmevia.belribex.util.DensityUtil

/**
 * 显示笔刷大小
 */
class BrushSizeView : View {
    /** 笔刷大小 */
    var radius: Int = 0
    /** 画笔 */
    private val roundPaint by lazy { getPaint() }

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /** 创建圆形画笔 */
    fun getPaint(): Paint {
        val paint = Paint()
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.ROUND
        paint.isAntiAlias = true
        paint.isDither = true
        paint.strokeCap = Paint.Cap.ROUND
        // -1 is the ARGB int 0xFFFFFFFF, opaque white.
        paint.color = -1
        // The 4dp stroke is centred on the circle's path, so the ring spreads 2dp on either side
        // of radius.
        paint.strokeWidth = DensityUtil.dpToPxFloat(context, 4f)
        return paint
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A zero radius draws nothing; assigning radius does not trigger a redraw by itself, so a
        // new value shows only on the next draw.
        if (radius != 0) {
            canvas?.drawCircle(width / 2f, height / 2f, radius.toFloat(), roundPaint)
        }
    }
}
