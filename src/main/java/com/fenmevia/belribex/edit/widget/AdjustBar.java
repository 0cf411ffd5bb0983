/*
 * Draws a slider whose value, progress, lies between min and max, shown as a filled range from
 * centerProgress to progress over a track, with a dot at centerProgress and a thumb drawable at
 * progress. Sizes and colours start from density-based defaults and are then overridden by styled
 * attributes. onSizeChanged derives the track rectangle and thumb bounds, and all drawing and
 * touch math is measured from the content centre. A drag maps touch x back to a value, notifies
 * the listener and moves an optional indicator view; setProgressAndShowAnim animates the value
 * without notifying.
 */
package com.fenmevia.belribex.edit.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.ResourceIds;
import com.fenmevia.belribex.anim.FadeOutAnimator;

public class AdjustBar extends View {
    /**
     * fromUser is true for drag changes and false for resetProgress; start and stop bracket each
     * drag.
     */
    public interface OnChangeListener {
        void onStartTrackingTouch(AdjustBar bar);
        void onStopTrackingTouch();
        void onProgressChanged(AdjustBar bar, float progress, boolean fromUser);
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    /**
     * thumbRatio is the fraction of thumbSize kept as an inset at each track end, so the thumb
     * centre never reaches the track edge.
     */
    private float min, max, progress, centerProgress, thumbRatio = 0;

    /**
     * bitmapResId stays -1 unless the bitmap attribute is given, and drawTrack uses that value to
     * pick a rounded rectangle or the bitmap.
     */
    private int trackHeight, progressRangeColor, progressBackgroundColor,
            shadowColor, centerHelpRadius, progressCenterHelpColor,
            centerX, centerY,
            thumbSize, bitmapResId = -1;

    private final RectF trackRect = new RectF(), drawRect = new RectF();
    private Paint paint;
    private Drawable thumbDrawable;
    private boolean vertical, dragging = false;
    private OnChangeListener listener;
    private Bitmap bitmap;
    private View indicatorView;

    private FadeOutAnimator indicatorAnimator;

    private ValueAnimator progressAnimator;

    public AdjustBar(Context context) {
        super(context);
        init(context, null);
    }

    public AdjustBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AdjustBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public AdjustBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * 初始化
     */
    private void init(Context context, AttributeSet attrs) {
        // Software rendering lets the shadow layer set in drawTrack show on filled shapes, which
        // hardware-accelerated canvases ignore before API level 28.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Defaults come first so each attribute read in readAttributes falls back to them.
        setDefaults();
        readAttributes(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    private void setDefaults() {
        min = 0.0f;
        max = 100.0f;
        progress = 0.0f;
        centerProgress = 0.0f;
        progressCenterHelpColor = Color.TRANSPARENT;
        progressRangeColor = Color.WHITE;
        progressBackgroundColor = 0x4CFFFFFF;
        // Rounds dp to the nearest pixel: at density 3.0, 3 * 3 + 0.5 = 9.5 truncates to a 9 px
        // track, and the thumb becomes 23 * 3 + 0.5 = 69.5, so 69 px.
        trackHeight = (int) (getContext().getResources().getDisplayMetrics().density * 3.0F + 0.5F);
        centerHelpRadius = trackHeight;
        thumbSize = (int) (getContext().getResources().getDisplayMetrics().density * 23.0F + 0.5F);
        thumbRatio = 0.5f;
        shadowColor = Color.TRANSPARENT;
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        Drawable drawable = null;
        if (attrs != null) {
            TypedArray array = context.getTheme().obtainStyledAttributes(
                    attrs,
                    ResourceIds.Styleable.AdjustBar,
                    0, 0);
            min = array.getFloat(5, min);
            max = array.getFloat(4, max);
            progress = array.getFloat(2, progress);
            centerProgress = array.getFloat(1, centerProgress);
            trackHeight = array.getDimensionPixelOffset(12, trackHeight);
            progressBackgroundColor = array.getColor(9, progressBackgroundColor);
            progressRangeColor = array.getColor(13, progressRangeColor);
            shadowColor = array.getColor(14, shadowColor);
            progressCenterHelpColor = array.getColor(10, progressCenterHelpColor);
            centerHelpRadius = array.getDimensionPixelOffset(11, centerHelpRadius);
            // Unlike the other attributes, the fallback here is seven track heights rather than
            // the 23 dp default: a 9 px track gives 63 px.
            thumbSize = array.getDimensionPixelOffset(8, trackHeight * 7);
            thumbRatio = array.getFloat(7, thumbRatio);
            drawable = array.getDrawable(6);
            bitmapResId = array.getResourceId(0, -1);
            vertical = array.getBoolean(3, false);
            if(bitmapResId != -1 && bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getResources(), bitmapResId);
            }
            array.recycle();
        }
        // Without a thumb drawable attribute, including when no attributes are given at all, the
        // hj drawable is used and thumbRatio is forced to 0.326, overriding any ratio read above.
        if (drawable == null) {
            drawable = getResources().getDrawable(R.drawable.hj);
            thumbRatio = 0.326f;
        }
        // A vertical bar is the horizontal bar rotated 90 degrees, posted to the view's message
        // queue; layout and touch math stay horizontal.
        if(vertical) {
            post(new Runnable() {
                @Override
                public final void run() {
                    setRotation(90);
                }
            });
        }
        thumbDrawable = drawable;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);

        int width = w - getPaddingLeft() - getPaddingRight();
        int height = h - getPaddingTop() - getPaddingBottom();
        //如果出现round的情况,int,自动舍去小数点部分,

        centerX = width / 2 + getPaddingLeft();
        centerY = height / 2 + getPaddingTop();

        // Bounds start as a thumbSize square around the origin, then one side shrinks to keep the
        // drawable's aspect ratio: a 40x80 drawable has ratio 0.5, so with thumbSize 69 the width
        // becomes 34, spanning -17..17, while height stays -34..34.
        int left = -thumbSize / 2;
        int top = -thumbSize / 2;
        int right = thumbSize / 2;
        int bottom = thumbSize / 2;

        if (thumbDrawable != null) {
            float imageRatio = ((float)thumbDrawable.getIntrinsicWidth()) / thumbDrawable.getIntrinsicHeight();
            float ratio = (float)1.0 / imageRatio;
            if (1.0 > imageRatio) {
                int resizeWidth =(int)(thumbSize * imageRatio);
                    left = -resizeWidth / 2;
                    right = left + resizeWidth;
            } else {
                    int resizeHeight = (int)(thumbSize * ratio);
                    top = - resizeHeight / 2;
                    bottom = top + resizeHeight;
            }
            thumbDrawable.setBounds(left, top, right, bottom);
        }

        // Only the width of this rectangle drives value mapping; the drawn track height comes from
        // trackHeight.
        trackRect.set(-width / 2, -height / 2, width / 2, height / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Everything below is drawn relative to the content centre, matching trackRect; the thumb
        // is drawn last so it covers the track, range and dot.
        canvas.translate(centerX, centerY);
        drawTrack(canvas);
        drawProgressRange(canvas);
        drawCenterHelp(canvas);
        canvas.save();
        canvas.translate(valueToOffset(progress), 0.0F);
        thumbDrawable.draw(canvas);
        canvas.restore();
        canvas.restore();
    }

    private void drawTrack(Canvas canvas) {
        drawRect.left = getTrackLeft();
        drawRect.top = (-trackHeight / 2);
        drawRect.right = getTrackRight();
        drawRect.bottom = (trackHeight / 2);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(255);
        paint.setColor(progressBackgroundColor);
        // The shadow stays on the shared paint until clearShadowLayer below, so the range and dot
        // are drawn without it.
        if (shadowColor != 0){
            paint.setShadowLayer((int) (getContext().getResources().getDisplayMetrics().density * 3.0F + 0.5F),
                    0.0F, (int) (getContext().getResources().getDisplayMetrics().density  + 0.5F), shadowColor);
        }
        //只有当不用bitmap的时候才用到
        if (bitmapResId == -1){
            canvas.drawRoundRect(drawRect, drawRect.height() / 2.0f, drawRect.height() / 2.0f, paint);
        } else {
            if(bitmap != null) {
                canvas.drawBitmap(bitmap, null, drawRect, paint);
            }
        }
        paint.clearShadowLayer();
    }

    private float getTrackLeft() {
        return trackRect.left;
    }

    private float getTrackRight() {
        return trackRect.right;
    }

    private void drawProgressRange(Canvas canvas) {
        drawRect.top = (-trackHeight / 2);
        drawRect.bottom = (trackHeight / 2);
        // At min or max the end is pushed out by the inset so the fill reaches the track edge.
        // When progress equals centerProgress the else branch draws a zero-width rectangle.
        if (centerProgress < progress) {
            drawRect.left = (valueToOffset(centerProgress));
            if (centerProgress == min) {
                drawRect.left -= (thumbSize * thumbRatio);
            }
            drawRect.right = (valueToOffset(progress));
        } else {
            drawRect.right = (valueToOffset(centerProgress));
            if (centerProgress == max) {
                drawRect.right += thumbSize * thumbRatio;
            }
            drawRect.left = (valueToOffset(progress));
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(progressRangeColor);
        canvas.drawRoundRect(drawRect, drawRect.height() / 2.0f, drawRect.height() / 2.0f, paint);
    }

    private void drawCenterHelp(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(progressCenterHelpColor);
        canvas.drawCircle(valueToOffset(centerProgress), 0, centerHelpRadius, paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!isEnabled()) {
            return false;
        }
        // Moves touch points into the same centre-relative space as trackRect; a rotated view
        // already receives events in its unrotated frame.
        float x = motionEvent.getX() - centerX;
        float y = motionEvent.getY() - centerY;

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a down accepted by hitTestThumb starts a drag, and the thumb jumps to the
                // touch; other downs go to View's handling, while later events are always
                // consumed.
                if (hitTestThumb(x, y)) {
                    dragging = true;
                    startDrag();
                    moveThumb(x);
                    return true;
                }
                return super.onTouchEvent(motionEvent);
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    moveThumb(x);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Up applies the last position before stopDrag, so listeners see the final
                    // value before the stop callback; cancel skips this.
                    moveThumb(x);
                    stopDrag();
                    invalidate();
                    dragging = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    stopDrag();
                    invalidate();
                    dragging = false;
                }
                break;
        }
        return true;
    }

    private void startDrag() {
        // Keeps a scrolling parent from taking the gesture until stopDrag releases it.
        getParent().requestDisallowInterceptTouchEvent(true);
        if (indicatorAnimator != null) {
            FadeOutAnimator animator = indicatorAnimator;
            if (animator.isStarted()) {
                animator.cancel();
            }
            animator.setFloatValues(0.0F, 1.0F);
            animator.start();
        }
        if (listener != null) {
            listener.onStartTrackingTouch(this);
        }
    }

    private void stopDrag() {
        getParent().requestDisallowInterceptTouchEvent(false);
        if (listener != null) {
            listener.onStopTrackingTouch();
        }
        if (indicatorAnimator != null) {
            indicatorAnimator.fadeOut();
        }
    }

    private void moveThumb(float x) {
        // The clamp bounds equal valueToOffset(min) and valueToOffset(max), so a drag only yields
        // values in min..max: width 300, thumbSize 69 and thumbRatio 0.5 limit x to -115.5..115.5.
        x = Math.max(trackRect.left + thumbSize * thumbRatio, Math.min(trackRect
                .right - thumbSize * thumbRatio, x));
        float value = offsetToValue(x);
        // Callbacks and redraws happen only on a real change.
        if (progress != value) {
            progress = value;
            if ((indicatorView != null)) {
                  if (vertical) {
                      indicatorView.setY((getY() + getThumbX()) - (indicatorView.getWidth()/6f) - centerX);
                  } else {
                      indicatorView.setX(getThumbX() + getX() - (indicatorView.getWidth() / 2f));
                  }
            }
            if (listener != null) {
                listener.onProgressChanged(this, progress, true);
            }
            invalidate();
        }
    }

    private boolean hitTestThumb(float x, float y) {
        // Accepts touches along the whole track plus half the larger of the thumb size and the dot
        // diameter at each end, and within half the thumb size above or below the centre line.
        return x >= trackRect.left - (Math.max(centerHelpRadius << 1, thumbSize)) / 2 && x <= trackRect.right + (Math.max(centerHelpRadius << 1, thumbSize)) / 2 && y >= -thumbSize / 2 && y <= thumbSize / 2;
    }

    private float valueToOffset(float value) {
        // Maps linearly onto the usable length L = width - 2 * thumbSize * thumbRatio, centred on
        // zero. With the numbers above L is 231, so 0, 50 and 100 in 0..100 give -115.5, 0 and
        // 115.5. Needs max different from min.
        return (value - min) / (max - min) * (trackRect.width() - thumbSize * thumbRatio * 2.0f) - (trackRect.width() - thumbSize * thumbRatio * 2.0f) / 2;
    }

    public float getThumbX() {
        return valueToOffset(progress) + centerX;
    }

    private float offsetToValue(float offset) {
        // Inverse of valueToOffset: offset 57.75 gives (57.75 + 115.5) / 231 * 100 = 75.
        return (offset + (trackRect.width() - thumbSize * thumbRatio * 2.0f) / 2) / (trackRect.width() - thumbSize * thumbRatio * 2.0f) * (max - min) + min;
    }

    public void setMin(float value) {
        // Min, max and progress setters only redraw; they neither clamp progress nor notify the
        // listener.
        min = value;
        invalidate();
    }

    public void setMax(float value) {
        max = value;
        invalidate();
    }

    public void setProgress(float value) {
        progress = value;
        invalidate();
    }

    public void setProgressAndShowAnim(int target) {
        animateProgressTo(target);
    }

    private void animateProgressTo(int progressTo) {
        // Cancelling first keeps two animators from writing progress; an equal target starts
        // nothing.
        if (progressAnimator != null && progressAnimator.isStarted()) {
            progressAnimator.cancel();
        }
        if (progress != progressTo) {
            progressAnimator = ValueAnimator.ofFloat(progress, progressTo);
            progressAnimator.setDuration(200L).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public final void onAnimationUpdate(ValueAnimator progress) {
                    // Each frame writes the value straight into progress without notifying; the
                    // parameter shadows the field, hence AdjustBar.this.
                    AdjustBar.this.progress = (float) progress.getAnimatedValue();
                    invalidate();
                }
            });
            progressAnimator.start();
        }
    }

    public final void resetProgress() {
        // Reported with fromUser false so listeners can tell it from a drag.
        progress = 40;
        if (listener != null) {
            listener.onProgressChanged(this, progress, false);
        }
        invalidate();
    }

    public void setCenterProgress(float value) {
        centerProgress = value;
        invalidate();
    }

    public void setProgressCenterHelpColor(int color) {
        progressCenterHelpColor = color;
        invalidate();
    }

    public void setProgressRangeColor(int color) {
        progressRangeColor = color;
        invalidate();
    }

    public void setProgressBackgroundColor(int color) {
        if (progressBackgroundColor != color) {
            progressBackgroundColor = color;
            invalidate();
        }
    }

    public void setIndicatorView(View view) {
        indicatorView = view;
        // Passing null drops both indicator and animator, so drags then skip indicator updates.
        indicatorAnimator = view == null ? null : new FadeOutAnimator(indicatorView);
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    public float getProgress() {
        return progress;
    }

    public float getCenterProgress() {
        return centerProgress;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a running animation from updating a detached view; the indicator must be set again
        // after reattaching.
        if (progressAnimator != null && progressAnimator.isStarted()) {
            progressAnimator.cancel();
        }
        indicatorAnimator = null;
        indicatorView = null;
    }

}
