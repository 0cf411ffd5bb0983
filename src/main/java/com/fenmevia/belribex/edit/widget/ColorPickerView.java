package com.fenmevia.belribex.edit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Hue bar of ColorPickerDialog: dragging picks the hue, reported as the fully saturated colour. */
public class ColorPickerView extends View {

    public interface OnColorChangeListener {
        void onColorChanged(int color);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint marker = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float hue;
    private OnColorChangeListener listener;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        marker.setColor(Color.WHITE);
        marker.setStyle(Paint.Style.STROKE);
        marker.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnColorChangedListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    /** Takes the hue of the given colour. */
    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hue = hsv[0];
        invalidate();
    }

    public int getPaintColor() {
        return Color.HSVToColor(new float[]{hue, 1f, 1f});
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        paint.setShader(new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        float x = hue / 360f * getWidth();
        canvas.drawLine(x, 0, x, getHeight(), marker);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0) return false;
        hue = Math.max(0f, Math.min(359.9f, event.getX() / getWidth() * 360f));
        invalidate();
        if (listener != null) listener.onColorChanged(getPaintColor());
        return true;
    }
}
