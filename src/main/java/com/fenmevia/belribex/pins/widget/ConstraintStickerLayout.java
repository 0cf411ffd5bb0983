/*
 * Lets the user drag, pinch-scale and twist stickers (child views cast to RoundFrameLayout) inside
 * a ConstraintLayout by rewriting their ConstraintSet margins and sizes on touch events. A
 * touch-down picks the topmost sticker under the finger, a second finger switches from dragging to
 * scaling and rotating, and lifting any finger ends the gesture. Position and size live in the
 * ConstraintSet handed in through setApplyConstraintSet, which must be set before drags or pinches
 * have any effect. Each sticker's scale and angle are stored on the sticker itself and re-applied
 * to the view after every touch event and, when keepRotation is on, after every layout.
 */
package com.fenmevia.belribex.pins.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.fenmevia.belribex.widget.RoundFrameLayout;

import java.util.Random;

public class ConstraintStickerLayout extends ConstraintLayout {

    private static final String TAG = ConstraintStickerLayout.class.getSimpleName();
    private static boolean enableLog = true;

    /**
     * Gesture states; MODE_NONE is set when any finger lifts and makes further moves do nothing
     * until the next ACTION_DOWN.
     */
    private static int MODE_NONE = -1;
    private static int MODE_DRAG = 0;
    private static int MODE_ROTATE = 1;

    private RoundFrameLayout selectedSticker = null;
    private int touchMode = MODE_DRAG;
    /**
     * constraintSet is the caller's live set that every gesture edits and applies;
     * initialConstraintSet is a copy of it taken in setApplyConstraintSet and used as the reset
     * target.
     */
    private ConstraintSet constraintSet, initialConstraintSet;
    private Paint borderPaint;
    private boolean debugMode = false;
    private boolean freedomMode = false;
    private float touchX, touchY;

    public interface OnStickerSelectListener {
        void onStickerSelected(View stickerView);
    }

    private OnStickerSelectListener selectListener;
    private float paddingPx;

    /**
     * Refreshed in onMeasure; the max values cap how large a pinch can make a sticker.
     */
    private float stepX = 1f;
    private float stepY = 1f;
    private float maxWidth = 1f;
    private float maxHeight = 1f;

    /**
     * Two-finger baseline: lastDistance is the finger spacing at the previous scale step, and
     * lastAngle is the finger angle minus the sticker's rotation when the second finger went down.
     */
    private float lastDistance;
    private float lastAngle;
    private boolean keepRotation = true;

    public ConstraintStickerLayout(Context context) {
        this(context, null);
    }

    public ConstraintStickerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConstraintStickerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // 10dp converted to pixels and rounded to the nearest whole pixel, e.g. 10 * 2.75 + 0.5
        // truncates to 28.
        paddingPx = (int) (10 * getContext().getResources().getDisplayMetrics().density + 0.5f);
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        // Stroke width is in raw pixels and is used only for the debug outlines in dispatchDraw.
        borderPaint.setStrokeWidth(10);
    }

    public void setFreedomMode(boolean freedomMode) {
        this.freedomMode = freedomMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false outside freedom mode lets the touch go to other handlers; returning true
        // otherwise keeps the rest of the gesture coming here.
        if (!freedomMode) {
            return false;
        } else {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    handleActionDown(event);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    handleActionPointerDown(event);
                    break;
                case MotionEvent.ACTION_MOVE: {
                    handleActionMove(event);
                    break;
                }
                case MotionEvent.ACTION_UP:
                // Lifting either finger ends the gesture, so a drag does not resume while one of
                // two fingers stays down.
                case MotionEvent.ACTION_POINTER_UP:
                    touchMode = MODE_NONE;
                    break;
            }
            // Runs after every event, so each sticker's view rotation is set back to its stored
            // angle whatever the branch above did.
            syncStickerRotation();
            return true;
        }
    }

    private void handleActionDown(MotionEvent event) {
        touchMode = MODE_DRAG;
        touchX = event.getX();
        touchY = event.getY();
        // Selection is replaced on every touch-down and becomes null when the touch misses all
        // stickers, which turns later moves into no-ops.
        selectedSticker = findStickerAt(touchX, touchY);
        if (null != selectedSticker) {
            if (enableLog) {
                new StringBuilder("is contain sticker ").append(selectedSticker.hashCode());
            }
            // Raising the sticker makes it the last child, so findStickerAt, which searches from
            // the last child, finds it first where stickers overlap.
            selectedSticker.bringToFront();
            invalidate();
            if (null != selectListener) {
                selectListener.onStickerSelected(selectedSticker);
            }
        }
    }

    private void handleActionPointerDown(MotionEvent event) {
        if (null != selectedSticker) {
            lastDistance = getDistance(event);
            lastAngle = getAngle(event);
            // Rotate/scale mode starts only when the fingers are more than 10 px apart; this also
            // keeps lastDistance above zero for the division in handleActionMove.
            if (lastDistance > 10) {
                float currentRotate = selectedSticker.getCurrentRotate();
                // Storing the angle relative to the current rotation makes the sticker continue
                // from where it is: fingers at 30 degrees and a sticker at 10 give lastAngle 20,
                // and a later finger angle of 45 gives rotation 25.
                lastAngle -= currentRotate;
                touchMode = MODE_ROTATE;
            }
        }
    }

    private void handleActionMove(MotionEvent event) {
        if (null == selectedSticker) {
            return;
        }
        if (touchMode == MODE_DRAG) {
            if (constraintSet != null) {
                float destX = event.getX();
                float destY = event.getY();
                // Delta since the previous event, not since touch-down, because touchX/touchY are
                // advanced on each move.
                float deltaX = destX - touchX;
                float deltaY = destY - touchY;
                touchX = destX;
                touchY = destY;
                float left = selectedSticker.getX();
                float top = selectedSticker.getY();
                left = left + deltaX;
                top = top + deltaY;
                // The sticker is pinned to all four parent edges with margins equal to its new
                // distance from each edge; in a 1000 px wide layout a 200 px sticker moved to left
                // 300 gets start margin 300 and end margin 500. Margins are truncated to int.
                float right = getWidth() - (left + selectedSticker.getWidth());
                float bottom = getHeight() - (top + selectedSticker.getHeight());

                constraintSet.connect(selectedSticker.getId(), ConstraintSet.START, getId(), ConstraintSet.START, (int) left);
                constraintSet.connect(selectedSticker.getId(), ConstraintSet.END, getId(), ConstraintSet.END, (int) right);
                constraintSet.connect(selectedSticker.getId(), ConstraintSet.TOP, getId(), ConstraintSet.TOP, (int) top);
                constraintSet.connect(selectedSticker.getId(), ConstraintSet.BOTTOM, getId(), ConstraintSet.BOTTOM, (int) bottom);

                constraintSet.applyTo(ConstraintStickerLayout.this);
            }
        } else if (touchMode == MODE_ROTATE) {
            if (constraintSet == null) return;
            float distance = getDistance(event);
            float angle = getAngle(event);

            // Frames with the fingers 10 px apart or closer are skipped and leave lastDistance
            // unchanged, so scale never divides by a tiny spacing.
            if (distance > 10f) {
                // Scale is relative to the previous frame and compounds into the stored scale:
                // spacing going from 200 to 220 gives 1.1, taking a stored 1.0 to 1.1.
                float scale = distance / lastDistance;
                float currentScale = selectedSticker.getCurrentScale();
                currentScale *= scale;
                lastDistance = distance;

                float width, height;
                width = selectedSticker.getWidth();
                height = selectedSticker.getHeight();
                float borderWidth = selectedSticker.getBorderWidth();
                float originWidth = selectedSticker.getOriginWidth();
                float originHeight = selectedSticker.getOriginHeight();

                // The border is added on both sides outside the scaled content: origin width 100,
                // scale 1.1 and border 5 give 120.
                float destWidth = originWidth * currentScale + 2 * borderWidth;
                float destHeight = originHeight * currentScale + 2 * borderWidth;
                // Too large for the layout: shrink slightly from the previous scale instead
                if (destWidth > maxWidth + 2 * borderWidth || destHeight > maxHeight + 2 * borderWidth) {
                    // Example: with maxWidth 100, border 5 and origin 100, a width of 120 exceeds
                    // 110, so a stored scale of 1.0 becomes 0.99 and the width 109.
                    currentScale = selectedSticker.getCurrentScale() * 0.99f;
                    destWidth = originWidth * currentScale + 2 * borderWidth;
                    destHeight = originHeight * currentScale + 2 * borderWidth;
                }
                // Rounds half up before the int casts below: 120.6 becomes 121.6 and then 121.
                if (destWidth - (int) destWidth >= 0.5f) destWidth += 1;
                if (destHeight - (int) destHeight >= 0.5f) destHeight += 1;

                selectedSticker.setCurrentScale(currentScale);

                constraintSet.constrainWidth(selectedSticker.getId(), (int) destWidth);
                constraintSet.constrainHeight(selectedSticker.getId(), (int) destHeight);

                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) selectedSticker.getLayoutParams();
                // Current margins come from the view's layout params; the new margins below
                // subtract half the size change on each side, so growing from 110 to 120 px wide
                // moves the start and end margins 5 px outward.
                int oldLeft = lp.leftMargin;
                int oldTop = lp.topMargin;

                // Keep the sticker centred while its size changes
                constraintSet.setMargin(selectedSticker.getId(), ConstraintSet.START, oldLeft - (int) ((destWidth - width) / 2f));
                constraintSet.setMargin(selectedSticker.getId(), ConstraintSet.TOP, oldTop - (int) ((destHeight - height) / 2f));
                constraintSet.setMargin(selectedSticker.getId(), ConstraintSet.END, lp.rightMargin - (int) ((destWidth - width) / 2f));
                constraintSet.setMargin(selectedSticker.getId(), ConstraintSet.BOTTOM, lp.bottomMargin - (int) ((destHeight - height) / 2f));
                constraintSet.applyTo(ConstraintStickerLayout.this);

                // Finger angle minus the pointer-down baseline, i.e. the sticker's angle at that
                // moment plus the twist since.
                float rotation = angle - lastAngle;

                // Pivot at the view's centre; integer division drops the half pixel on odd sizes.
                selectedSticker.setPivotX(selectedSticker.getWidth() / 2);
                selectedSticker.setPivotY(selectedSticker.getHeight() / 2);
                selectedSticker.setCurrentRotate(rotation);
                selectedSticker.setRotation(rotation);
            }
        }
    }

    private RoundFrameLayout findStickerAt(float currentX, float currentY) {
        // Searches from the last child, the one drawn on top, so overlapping stickers resolve to
        // the visible one. Every child is cast to RoundFrameLayout, so any other child type throws
        // ClassCastException.
        for (int index = getChildCount() - 1; index >= 0; --index) {
            RoundFrameLayout sticker = (RoundFrameLayout) getChildAt(index);
            if (null == sticker)
                continue;
            // The return value is ignored; the touchRegion field is tested right after, with the
            // coordinates truncated to int.
            sticker.getTouchRegion();
            if (sticker.touchRegion.contains((int) currentX, (int) currentY)) {
                return sticker;
            }
        }
        return null;
    }

    private static float getDistance(MotionEvent ev) {
        float result;
        // With fewer than two pointers both helpers return 0, which keeps handleActionPointerDown
        // from entering rotate mode.
        if (null == ev || ev.getPointerCount() < 2) {
            result = 0;
        } else {
            final double x = ev.getX(0) - ev.getX(1);
            final double y = ev.getY(0) - ev.getY(1);
            result = (float) Math.sqrt(x * x + y * y);
        }
        return result;
    }

    private static float getAngle(MotionEvent ev) {
        float result;
        if (null == ev || ev.getPointerCount() < 2) {
            result = 0;
        } else {
            final float x = ev.getX(0) - ev.getX(1);
            final float y = ev.getY(0) - ev.getY(1);
            // Angle of the vector from pointer 1 to pointer 0, in degrees between -180 and 180.
            result = (float) Math.toDegrees(Math.atan2(y, x));
        }
        return result;
    }

    private void syncStickerRotation() {
        if (getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                RoundFrameLayout sticker = (RoundFrameLayout) getChildAt(i);
                if (null == sticker) {
                    continue;
                }
                sticker.setPivotX(sticker.getWidth() / 2);
                sticker.setPivotY(sticker.getHeight() / 2);
                sticker.setRotation(sticker.getCurrentRotate());
            }
        }
    }

    /**
     * Keeps a reference to the caller's set, not a copy, so gestures change the caller's object;
     * the snapshot is retaken on every call, so resets go back to the last set passed in.
     */
    public void setApplyConstraintSet(ConstraintSet set) {
        constraintSet = set;

        if (initialConstraintSet == null) {
            initialConstraintSet = new ConstraintSet();
        }
        initialConstraintSet.clone(constraintSet);
    }

    /**
     * Re-pins each sticker to the four edges from its current on-screen position, the same way a
     * drag does, applying the set once per child.
     */
    public final void updateConstraintsFromLayout() {
        if (constraintSet != null && getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                RoundFrameLayout roundFrameLayout = (RoundFrameLayout) getChildAt(i);
                if (null == roundFrameLayout) {
                    continue;
                }
                float left = roundFrameLayout.getX();
                float top = roundFrameLayout.getY();

                float right = getWidth() - (left + roundFrameLayout.getWidth());
                float bottom = getHeight() - (top + roundFrameLayout.getHeight());

                constraintSet.connect(roundFrameLayout.getId(), ConstraintSet.START, getId(), ConstraintSet.START, (int) left);
                constraintSet.connect(roundFrameLayout.getId(), ConstraintSet.END, getId(), ConstraintSet.END, (int) right);
                constraintSet.connect(roundFrameLayout.getId(), ConstraintSet.TOP, getId(), ConstraintSet.TOP, (int) top);
                constraintSet.connect(roundFrameLayout.getId(), ConstraintSet.BOTTOM, getId(), ConstraintSet.BOTTOM, (int) bottom);
                constraintSet.applyTo(ConstraintStickerLayout.this);
            }
        }
    }

    /**
     * Stored scale and angle are zeroed without touching view rotation directly; the views take
     * angle 0 when syncStickerRotation next runs. Positions and sizes come back from the snapshot.
     */
    public final void resetScaleAndRotation() {
        if (getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                RoundFrameLayout roundFrameLayout = (RoundFrameLayout) getChildAt(i);
                if (null == roundFrameLayout) {
                    continue;
                }
                roundFrameLayout.setCurrentScale(1f);
                roundFrameLayout.setCurrentRotate(0);
            }
            invalidate();
        }

        if (constraintSet != null && initialConstraintSet != null) {
            constraintSet.clone(initialConstraintSet);
            constraintSet.applyTo(ConstraintStickerLayout.this);
        }
    }

    /**
     * Animates only the view rotation to 0 over 300 ms; the stored angle is left as is, so the
     * next syncStickerRotation sets the view back to it.
     */
    public final void animateRotationReset() {
        if (getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                RoundFrameLayout roundFrameLayout = (RoundFrameLayout) getChildAt(i);
                if (null == roundFrameLayout) {
                    continue;
                }

                roundFrameLayout.setPivotX(roundFrameLayout.getWidth() / 2);
                roundFrameLayout.setPivotY(roundFrameLayout.getHeight() / 2);
                roundFrameLayout.animate()
                        .rotation(0f)
                        .setDuration(300)
                        .start();
            }
        }
    }

    public final void randomizeRotations() {
        if (getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                final RoundFrameLayout sticker = (RoundFrameLayout) getChildAt(i);
                if (null == sticker) {
                    continue;
                }

                sticker.setPivotX(sticker.getWidth() / 2);
                sticker.setPivotY(sticker.getHeight() / 2);
                // Target is the current angle plus a whole number from -15 to 14, e.g. current 10
                // and a draw of 20 give 15.
                final int randomRotation = (int) (new Random(System.nanoTime()).nextInt(30) - 15
                        + sticker.getCurrentRotate());

                ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                animator.setInterpolator(new OvershootInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // The angle sweeps from 0, not from the current angle, to the target,
                        // overshooting slightly before settling, and the stored angle follows on
                        // every frame.
                        float rotate = randomRotation * (Float) valueAnimator.getAnimatedValue();
                        sticker.setPivotX(sticker.getWidth() / 2);
                        sticker.setPivotY(sticker.getHeight() / 2);
                        sticker.setCurrentRotate(rotate);
                        sticker.setRotation(rotate);
                    }
                });
                animator.setDuration(300);
                animator.start();
            }
        }
    }

    public void setDebug(boolean debug) {
        this.debugMode = debug;
        invalidate();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Drawn after the children, so the green position rectangle and yellow touch-region
        // outline sit on top of each sticker.
        if (debugMode) {
            if (getChildCount() > 0) {
                for (int i = 0; i < getChildCount(); i++) {
                    RoundFrameLayout roundFrameLayout = (RoundFrameLayout) getChildAt(i);
                    if (null == roundFrameLayout) {
                        continue;
                    }

                    borderPaint.setColor(Color.GREEN);
                    canvas.drawRect(roundFrameLayout.getPositionRect(), borderPaint);
                    borderPaint.setColor(Color.YELLOW);
                    canvas.drawPath(roundFrameLayout.getRegionPath(), borderPaint);
                }
            }
        }
    }

    public void setKeepRotation(boolean keep) {
        this.keepRotation = keep;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (keepRotation) {
            syncStickerRotation();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Integer division of the measured size, so a width of 1003 px gives stepX 200.
        stepX = getMeasuredWidth() / 5;
        stepY = getMeasuredHeight() / 5;
        // These maxima are the scale cap in handleActionMove; until the first measure they are 1.
        maxWidth = getMeasuredWidth();
        maxHeight = getMeasuredHeight();
    }

    /**
     * Registers the listener told when a touch-down selects and raises a sticker.
     */
    public void setChildOrderChangeListener(OnStickerSelectListener listener) {
        this.selectListener = listener;
    }
}
