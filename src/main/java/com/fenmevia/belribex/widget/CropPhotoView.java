package com.fenmevia.belribex.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The photo under CropPhotoActivity's crop frame: the user drags and pinches it; on release it
 * springs back so that it covers the crop window (given in dp, centred horizontally).
 */
public class CropPhotoView extends ImageView {
    public final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap photoBitmap;
    private int cropWidth, cropHeight, cropTop;
    private float lastX, lastY;

    public CropPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
        animator.setDuration(200);
    }

    public void setPhotoBitmap(Bitmap bitmap) {
        photoBitmap = bitmap;
        setImageBitmap(bitmap);
    }

    public Bitmap getPhotoBitmap() {
        return photoBitmap;
    }

    public void setCropWindowWidth(int dp) {
        cropWidth = dp(dp);
    }

    public void setCropWindowHeight(int dp) {
        cropHeight = dp(dp);
    }

    public void setCropWindowMarginTop(int dp) {
        cropTop = dp(dp);
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private RectF cropWindow() {
        float left = (getWidth() - cropWidth) / 2f;
        return new RectF(left, cropTop, left + cropWidth, cropTop + cropHeight);
    }

    /** Where the photo lies in this view. */
    public RectF getLTRB() {
        RectF rect = new RectF(0, 0, photoBitmap == null ? 0 : photoBitmap.getWidth(), photoBitmap == null ? 0 : photoBitmap.getHeight());
        matrix.mapRect(rect);
        return rect;
    }

    /** True once a photo covers the whole crop window. */
    public boolean canCrop() {
        RectF photo = getLTRB();
        RectF window = cropWindow();
        return photoBitmap != null && photo.left <= window.left + 1 && photo.top <= window.top + 1
                && photo.right >= window.right - 1 && photo.bottom >= window.bottom - 1;
    }

    /** The matrix that makes the photo cover the window (scaled up if too small, moved in if off). */
    private Matrix coveringMatrix() {
        Matrix target = new Matrix(matrix);
        RectF window = cropWindow();
        RectF photo = getLTRB();
        float scale = Math.max(window.width() / photo.width(), window.height() / photo.height());
        if (scale > 1f) {
            target.postScale(scale, scale, photo.centerX(), photo.centerY());
        }
        RectF mapped = new RectF(0, 0, photoBitmap.getWidth(), photoBitmap.getHeight());
        target.mapRect(mapped);
        float dx = mapped.left > window.left ? window.left - mapped.left : mapped.right < window.right ? window.right - mapped.right : 0;
        float dy = mapped.top > window.top ? window.top - mapped.top : mapped.bottom < window.bottom ? window.bottom - mapped.bottom : 0;
        target.postTranslate(dx, dy);
        return target;
    }

    private void animateTo(final Matrix target) {
        final float[] from = new float[9];
        final float[] to = new float[9];
        matrix.getValues(from);
        target.getValues(to);
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                float[] values = new float[9];
                for (int i = 0; i < 9; i++) {
                    values[i] = from[i] + (to[i] - from[i]) * f;
                }
                matrix.setValues(values);
                setImageMatrix(matrix);
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (photoBitmap == null || animator.isRunning()) {
            return true;
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                lastY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                animateTo(coveringMatrix());
                break;
        }
        return true;
    }

    /** Posted once the crop window is set: fits the photo so that it just covers the window, centred on it. */
    public class OnDelayRunnable implements Runnable {
        @Override
        public void run() {
            if (photoBitmap == null) {
                return;
            }
            RectF window = cropWindow();
            float scale = Math.max(window.width() / photoBitmap.getWidth(), window.height() / photoBitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate(window.centerX() - photoBitmap.getWidth() * scale / 2f, window.centerY() - photoBitmap.getHeight() * scale / 2f);
            setImageMatrix(matrix);
        }
    }
}
