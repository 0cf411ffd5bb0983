package com.fenmevia.belribex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView (tab icon) with a small red dot at its top right while showDot is set. */
public class RedDotViewImageView extends ImageView {
    public boolean showDot;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RedDotViewImageView(Context context) {
        this(context, null);
    }

    public RedDotViewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showDot) {
            float r = 4 * getResources().getDisplayMetrics().density;
            canvas.drawCircle(getWidth() - r, r, r, paint);
        }
    }
}
