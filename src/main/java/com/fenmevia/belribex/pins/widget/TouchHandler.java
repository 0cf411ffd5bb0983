/*
 * Drives every touch gesture for one ZoomImageView by editing the owner's bgImageMatrix and
 * pushing it to the view at the end of each handled event. One finger pans from the savedMatrix
 * snapshot taken on down, and a second finger starts a pinch that scales about the two-finger
 * midpoint; on lift the image is eased back so it covers the view. In fixed mode, a held press or
 * a drag that pulls the image off the view's middle third lifts a translucent floating copy.
 * Moving that copy highlights the sibling cell under the finger, and lifting over one swaps
 * bitmaps with it. Events are consumed only in fixed mode, and while the owner's animator runs
 * they are swallowed with no effect.
 */
package com.fenmevia.belribex.pins.widget;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Each instance serves a single owner; setBitmapAndInit and swapWithView install a new one, and
 * that starts touchMode over at 0.
 */
public final class TouchHandler implements View.OnTouchListener {
    final ZoomImageView owner;

    /**
     * Gesture state: 0 idle, 1 single-finger pan, 2 pinch; down sets 1, a second finger far enough
     * apart sets 2, and any up or pointer-up resets it to 0.
     */
    int touchMode;

    public TouchHandler(ZoomImageView obj) {
        owner = obj;
        touchMode = 0;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        boolean handled = false;
        if (owner.fixedMode) {
            // While a settle animation runs, the event is consumed without touching the matrix, so
            // a new gesture cannot compete with the animator's per-frame matrix writes.
            if (owner.fixedMode && owner.animator.isRunning()) {
                handled = true;
            } else {
                ImageView imageView = (ImageView) view;
                // Masking with 255 drops the pointer-index bits, leaving the standard MotionEvent
                // actions: 0 down, 1 up, 2 move, 3 cancel, 5 pointer down, 6 pointer up.
                switch (event.getAction() & 255) {
                    case 0:
                        // Each move rebuilds the matrix from this snapshot plus the total finger
                        // travel since down, so small per-event offsets never accumulate drift.
                        owner.savedMatrix.set(owner.bgImageMatrix);
                        owner.startPoint.set(event.getX(), event.getY());
                        touchMode = 1;
                        // The long press is armed only when there is more than one cell to swap
                        // with; raw screen coordinates are kept because the floating window is
                        // placed in screen space.
                        if (owner.fixedMode && owner.getChildCount() > 1) {
                            owner.downRawX = (int) event.getRawX();
                            owner.downRawY = (int) event.getRawY();
                            owner.postDelayed(owner.longPressRunnable, 500);
                        }
                        break;
                    // Pointer-up is handled like the final up, so lifting either finger of a pinch
                    // ends the whole gesture.
                    case 1:
                    case 6:
                        if (owner.fixedMode) {
                            // Dropping the floating copy over another cell swaps the two bitmaps;
                            // afterwards the floating window and every highlight border are
                            // removed whether or not a swap happened.
                            if (owner.floatingShown && owner.floatingView != null) {
                                int rawX = (int) event.getRawX();
                                int rawY = (int) event.getRawY();
                                int overlapIndex = owner.findOverlappingViewIndex(rawX, rawY);
                                if (overlapIndex >= 0) {
                                    if (owner.debug) {
                                        String tag = ZoomImageView.TAG;
                                    }
                                    // overlapIndex is a position among the grandparent's children,
                                    // which is the index swapWithView expects.
                                    owner.swapWithView(overlapIndex);
                                }
                            }
                            owner.hideFloatingView();
                            owner.clearBorders();
                        }
                        // After a pinch the image is re-fitted: it grows back to cover-fit if it
                        // was shrunk below that, otherwise it only slides. After a pan it slides
                        // back only when an edge has exposed the background.
                        if (touchMode == 2) {
                            if (owner.fixedMode) {
                                owner.fitToView(true);
                            }
                        } else if (touchMode == 1 && owner.fixedMode && !owner.isCoveringView()) {
                            owner.translateToBounds(true);
                        }
                        touchMode = 0;
                        new Handler().postDelayed(new RecordSizeRunnable(owner), 100);
                        break;
                    case 2:
                        if (owner.fixedMode) {
                            if (!owner.floatingShown || owner.floatingView == null) {
                                // Travel is measured in raw screen pixels from the down point, and
                                // squares are compared to avoid a square root: for example dx 6,
                                // dy 6 gives 72, which is above 64.
                                int deltaX = (int) (event.getRawX() - ((float) owner.downRawX));
                                int deltaY = (int) (event.getRawY() - ((float) owner.downRawY));
                                // moved more than 8px: cancel the pending long press
                                if ((deltaX * deltaX) + (deltaY * deltaY) > 64) {
                                    owner.hideFloatingView();
                                }
                            }
                            // Once the floating copy is shown, moves only drag it and refresh
                            // sibling highlights; returning here skips the pan and pinch code and
                            // the final setImageMatrix, so the underlying image stays put.
                            if (owner.floatingShown && owner.floatingView != null) {
                                int rawX = (int) event.getRawX();
                                int rawY = (int) event.getRawY();
                                owner.updateFloatingPosition(rawX, rawY);
                                if (owner.findOverlappingViewIndex(rawX, rawY) >= 0 && owner.debug) {
                                    String tag = ZoomImageView.TAG;
                                }
                                return true;
                            }
                        }

                        if (touchMode == 2) {
                            // Scale is relative to the spacing at pinch start and is applied to
                            // the snapshot; for example fingers moving from 200 px to 300 px apart
                            // give 1.5 about the midpoint fixed at pinch start.
                            float distance = ZoomImageView.pointerDistance(event);
                            if (distance > 10) {
                                owner.bgImageMatrix.set(owner.savedMatrix);
                                float scale = distance / owner.pinchStartDistance;
                                owner.bgImageMatrix.postScale(scale, scale, owner.midPoint.x, owner.midPoint.y);
                            }
                            // The angle applied is minus startRotation, which pointer-down resets
                            // to 0.
                            float rotation = 0.0F - owner.startRotation;
                            ZoomImageView childView = owner;
                            childView.totalRotation = childView.totalRotation + rotation;
                            new StringBuilder("ACTION_MOVE--rotation:").append(rotation).append(",").append(0.0F).append(",").append(owner.startRotation);
                            owner.bgImageMatrix.postRotate(rotation, owner.midPoint.x, owner.midPoint.y);
                        } else {
                            if (touchMode == 1) {
                                // Pan is the snapshot plus the total finger travel in view
                                // coordinates.
                                owner.bgImageMatrix.set(owner.savedMatrix);
                                float tempTransX = event.getX() - owner.startPoint.x;
                                float tempTransY = event.getY() - owner.startPoint.y;
                                owner.bgImageMatrix.postTranslate(tempTransX, tempTransY);
                                if (owner.fixedMode && owner.getChildCount() > 1) {
                                    // A pan that pulls the image off the view's middle third also
                                    // lifts the floating copy; the shown matrix is first committed
                                    // and snapped back so the copy starts from a covering pose.
                                    boolean isOutsideCenterArea = owner.isOutsideCenterArea();
                                    if (owner.debug) {
                                        String tag = ZoomImageView.TAG;
                                    }
                                    if (isOutsideCenterArea) {
                                        owner.setImageMatrix(owner.bgImageMatrix);
                                        if (!owner.isCoveringView()) {
                                            owner.translateToBounds(false);
                                        }
                                        // Set before showing, so the following moves take the
                                        // floating-drag branch above.
                                        owner.floatingShown = true;
                                        owner.showFloatingView(owner.bitmap, owner.downRawX, owner.downRawY);
                                    }
                                }
                            }
                        }
                        break;
                    case 3:
                        // Cancel removes only the floating window and pending long press; the next
                        // down sets touchMode again.
                        if (owner.fixedMode) {
                            owner.hideFloatingView();
                        }
                        break;
                    case 5:
                        // A pinch starts only if the fingers are more than 10 px apart, which also
                        // keeps the later scale divisor well above zero; otherwise touchMode stays
                        // 1 and moves keep panning.
                        owner.startRotation = 0;
                        owner.pinchStartDistance = ZoomImageView.pointerDistance(event);
                        if (owner.pinchStartDistance > 10) {
                            owner.savedMatrix.set(owner.bgImageMatrix);
                            ZoomImageView.midPoint(owner.midPoint, event);
                            touchMode = 2;
                        }
                        break;
                    default:
                        break;
                }
                // The edited matrix is pushed on every handled event, including down and up, so
                // the view always shows bgImageMatrix.
                imageView.setImageMatrix(owner.bgImageMatrix);
                handled = true;
            }
        }
        return handled;
    }
}
