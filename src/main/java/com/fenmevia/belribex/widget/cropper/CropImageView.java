package com.fenmevia.belribex.widget.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop window over CutPhotoFragment's background photo: a selection rectangle, free or at a
 * fixed aspect ratio, dragged by its corners. Touches inside it fall through to the BgImageView
 * underneath (pan/zoom); onTouchEnableDelay tells whether the last touch hit a corner.
 */
public class CropImageView extends View {
    public interface CropCallback {
        void onCropModeChanged(boolean cropping);

        void onRatioChanged(float ratio);
    }

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final RectF selection = new RectF();
    private final float handleRadius;
    private CropCallback callback;
    private BgImageView bgImageView;
    private int corner = -1;
    private int aspectX = 1;
    private int aspectY = 1;
    public boolean ratioFixed;
    public boolean onTouchEnableDelay;
    public int selectionWidth;
    public int selectionHeight;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        shadePaint.setColor(0x99000000);
        handleRadius = 24 * getResources().getDisplayMetrics().density;
    }

    public void setBgImageView(BgImageView bgImageView) {
        this.bgImageView = bgImageView;
    }

    public void setCallBack(CropCallback callback) {
        this.callback = callback;
    }

    public void setFixedAspectRatio(boolean fixed) {
        ratioFixed = fixed;
    }

    /** Fits the largest aX:aY rectangle into the view, centred, and reports the new ratio. */
    public void setAspectRatio(int aX, int aY) {
        aspectX = aX;
        aspectY = aY;
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        float sw = w;
        float sh = w * aY / (float) aX;
        if (sh > h) {
            sh = h;
            sw = h * aX / (float) aY;
        }
        selection.set((w - sw) / 2, (h - sh) / 2, (w + sw) / 2, (h + sh) / 2);
        getCropSize();
        if (callback != null) {
            callback.onRatioChanged(aX / (float) aY);
        }
    }

    /** Stores the selection's size in selectionWidth and selectionHeight. */
    public void getCropSize() {
        if (selection.isEmpty()) {
            selection.set(0, 0, getWidth(), getHeight());
        }
        selectionWidth = Math.round(selection.width());
        selectionHeight = Math.round(selection.height());
    }

    /** Remembers the corner under (x, y), if any; onTouchEnableDelay says whether one was hit. */
    public void checkTouchPoint(float x, float y) {
        corner = -1;
        float[] xs = {selection.left, selection.right, selection.left, selection.right};
        float[] ys = {selection.top, selection.top, selection.bottom, selection.bottom};
        for (int i = 0; i < 4; i++) {
            if (Math.hypot(x - xs[i], y - ys[i]) <= handleRadius) {
                corner = i;
            }
        }
        onTouchEnableDelay = corner != -1;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (ratioFixed) {
            setAspectRatio(aspectX, aspectY);
        } else {
            selection.set(0, 0, w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                checkTouchPoint(x, y);
                if (corner == -1) {
                    return bgImageView != null && bgImageView.dispatchTouchEvent(event);
                }
                if (callback != null) {
                    callback.onCropModeChanged(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (corner == -1) {
                    return bgImageView != null && bgImageView.dispatchTouchEvent(event);
                }
                moveCorner(Math.max(0, Math.min(getWidth(), x)), Math.max(0, Math.min(getHeight(), y)));
                invalidate();
                return true;
            default:
                if (corner == -1) {
                    return bgImageView != null && bgImageView.dispatchTouchEvent(event);
                }
                corner = -1;
                getCropSize();
                if (callback != null) {
                    callback.onCropModeChanged(false);
                    callback.onRatioChanged(selection.width() / selection.height());
                }
                return true;
        }
    }

    private void moveCorner(float x, float y) {
        boolean left = corner == 0 || corner == 2;
        boolean top = corner == 0 || corner == 1;
        float fixedX = left ? selection.right : selection.left;
        float fixedY = top ? selection.bottom : selection.top;
        float w = Math.max(handleRadius, Math.abs(x - fixedX));
        float h = Math.max(handleRadius, Math.abs(y - fixedY));
        if (ratioFixed) {
            h = w * aspectY / aspectX;
        }
        selection.set(left ? fixedX - w : fixedX, top ? fixedY - h : fixedY,
                left ? fixedX : fixedX + w, top ? fixedY : fixedY + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), selection.top, shadePaint);
        canvas.drawRect(0, selection.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, selection.top, selection.left, selection.bottom, shadePaint);
        canvas.drawRect(selection.right, selection.top, getWidth(), selection.bottom, shadePaint);
        canvas.drawRect(selection, framePaint);
    }
}
