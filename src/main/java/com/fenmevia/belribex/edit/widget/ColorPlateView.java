package com.fenmevia.belribex.edit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Saturation/brightness plate of ColorPickerDialog for the hue chosen on the ColorPickerView. */
public class ColorPlateView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint marker = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float hue;
    private float saturation;
    private float value = 1f;
    private ColorPickerView.OnColorChangeListener listener;

    public ColorPlateView(Context context) {
        this(context, null);
    }

    public ColorPlateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        marker.setColor(Color.WHITE);
        marker.setStyle(Paint.Style.STROKE);
        marker.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnColorChangedListener(ColorPickerView.OnColorChangeListener listener) {
        this.listener = listener;
    }

    /** Draws the plate of hueColor's hue with the marker on color. */
    public void updatePlate(int color, int hueColor) {
        float[] hsv = new float[3];
        Color.colorToHSV(hueColor, hsv);
        hue = hsv[0];
        Color.colorToHSV(color, hsv);
        saturation = hsv[1];
        value = hsv[2];
        if (getWidth() > 0) {
            Shader horizontal = new LinearGradient(0, 0, getWidth(), 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP);
            Shader vertical = new LinearGradient(0, 0, 0, getHeight(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
            paint.setShader(new ComposeShader(vertical, horizontal, PorterDuff.Mode.MULTIPLY));
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            Shader horizontal = new LinearGradient(0, 0, w, 0, Color.WHITE, Color.HSVToColor(new float[]{hue, 1f, 1f}), Shader.TileMode.CLAMP);
            Shader vertical = new LinearGradient(0, 0, 0, h, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
            paint.setShader(new ComposeShader(vertical, horizontal, PorterDuff.Mode.MULTIPLY));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        canvas.drawCircle(saturation * getWidth(), (1 - value) * getHeight(), 6 * getResources().getDisplayMetrics().density, marker);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0 || getHeight() == 0) return false;
        saturation = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        value = 1 - Math.max(0f, Math.min(1f, event.getY() / getHeight()));
        invalidate();
        if (listener != null) listener.onColorChanged(Color.HSVToColor(new float[]{hue, saturation, value}));
        return true;
    }
}
