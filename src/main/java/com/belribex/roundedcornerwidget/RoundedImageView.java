package com.belribex.roundedcornerwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * ImageView clipped to rounded corners, with an optional fill colour drawn behind the image
 * and an optional colour filter that can be switched on and off.
 */
public class RoundedImageView extends AppCompatImageView {
    private final Path clip = new Path();
    private final RectF rect = new RectF();
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float cornerRadius;
    private int filterColor;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(0);
    }

    public void setRoundCornerRadius(float radius) {
        cornerRadius = radius;
        invalidate();
    }

    /** Colour painted inside the rounded shape behind the image; 0 paints nothing. */
    public void setCustomBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    public void setFilterColor(int color) {
        filterColor = color;
    }

    /** Multiplies the image by the filter colour while on. */
    public void setUseFilter(boolean use) {
        if (use) {
            setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
        } else {
            clearColorFilter();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        if (backgroundPaint.getColor() != 0) {
            canvas.drawRect(rect, backgroundPaint);
        }
        super.onDraw(canvas);
        canvas.restore();
    }
}
