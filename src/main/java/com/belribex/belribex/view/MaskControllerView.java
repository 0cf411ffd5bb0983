/*
 * A view that draws stickers, each through its own matrix, then draws a border and control buttons
 * around the selected movable sticker, and turns touches into edits of that matrix. onTouchEvent
 * sorts events by action, and touchMode records the running gesture: 1 is a one-finger drag, 2 is
 * a two-finger pinch or rotate, 3 is dragging a control button, whose delegate gets each move, and
 * 4 is a click. At touch start the sticker matrix is copied into startMatrix, and every move
 * rebuilds tempMatrix from that copy, so changes are measured from the start and never pile up. On
 * release the code applies snapping and reports through OnMaskElementOperationCallback, where
 * operationStarted pairs onOperationStart with onOperationEnd. clipWidth and clipHeight define a
 * frame centered in the view.
 */
package com.belribex.belribex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.belribex.belribex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MaskControllerView extends View {
    public float initialAngle;
    /**
     * Size of the centered frame, written by ClipSizeUpdater. Zero means no frame, and
     * keepInBounds then uses the whole view.
     */
    int clipWidth, clipHeight;
    // The editor refills this list on its engine thread while the UI thread draws and walks it.
    private List<BaseSticker> stickerMaskElements = new CopyOnWriteArrayList<>();
    /**
     * The selected sticker, or null. Drags, pinches and buttons act only on it, and its border and
     * buttons are drawn only while it is movable.
     */
    BaseSticker currentSticker;
    private DrawableTouchSticker touchedButton;
    /**
     * locked makes onTouchEvent refuse every event. active gates move handling and button lookup.
     * angleSet makes transformSticker reuse the button angle it read on the first move of a button
     * drag until up or cancel.
     */
    private boolean enabled = true, active = true, locked, assistantLineEnabled, angleSet;
    private float downX, downY, density,
            minPadding;
    private int touchSlop;
    /**
     * 0 idle, 1 drag, 2 pinch, 3 button drag, 4 click detected on release.
     */
    private int touchMode = 0;
    /**
     * Reference values from the start of a gesture. On down they are the distance and angle
     * between the sticker center and the finger. On a second finger down they are the distance and
     * angle between the two fingers. Later moves divide by baseScale and subtract touchAngle.
     */
    private float touchAngle = 0, baseScale = 0;
    public boolean canChangeSticker = true;
    private boolean canScale = true;
    private long lastClickTime = 0,
            downTime = 0;
    /**
     * startMatrix is the sticker matrix as it was at gesture start. tempMatrix is scratch space,
     * rebuilt from startMatrix on each move before being copied back.
     */
    private Matrix startMatrix = new Matrix(),
            tempMatrix = new Matrix();
    private OnMaskElementOperationCallback operationCallback;
    public boolean operationStarted = false;
    private float[] cornerBuffer = new float[16];
    /**
     * Eight x,y pairs as read by drawMaskElements: four corners in pairs 0 to 3, then the center,
     * then three edge midpoints that anchor button layers 4 to 7.
     */
    private float[] corners = new float[16];
    private final float[] hitPoint = new float[2];
    /**
     * Sticker center in view coordinates. It is the pivot for pinch scaling, rotation and
     * snapRotation, and it is refreshed on down, on second finger down, on pinch start and in
     * keepInBounds.
     */
    private float[] centerPoint = new float[2];
    private PointF tempPointF = new PointF();
    private Paint assistantPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dashes 20 px drawn, 10 px gap, used for the center guide lines.
     */
    private PathEffect dashEffect = new DashPathEffect(new float[]{20f, 10f}, 0);
    public boolean showBorder = true, showIcon = true;
    /**
     * Buttons drawn over the selected sticker. Each button's layer picks its anchor point in
     * drawMaskElements, and findButtonAt scans the list from the end, so later entries win where
     * buttons overlap.
     */
    private List<DrawableTouchSticker> controlButtons = new ArrayList();
    private Paint grayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean keepInBounds = true;

    private void init(Context context) {
        // touchSlop bounds click detection in onActionUp. density turns the dp thresholds used for
        // drag start, snapping and bounds into pixels.
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        this.density = dm.density;
        grayPaint.setColor(Color.GRAY);
        borderPaint.setColor(Color.WHITE);
        // Border stroke is 2 dp wide with a soft gray shadow of half a dp.
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setShadowLayer(density / 2, 0, 0, Color.GRAY);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        initButtons();
    }

    /**
     * Builds the default buttons. The third constructor argument is the layer that
     * drawMaskElements maps to an anchor: 0 is the first corner, 3 the fourth corner, 5 and 6 the
     * two side midpoints.
     */
    private void initButtons() {
        DrawableTouchSticker deleteButton = new DrawableTouchSticker(getContext(), ContextCompat.getDrawable(getContext(), R.drawable.edit_stickers_delete), 0, false);
        deleteButton.delegate = new StickerSelectListener();

        DrawableTouchSticker scaleButton = new DrawableTouchSticker(getContext(), ContextCompat.getDrawable(getContext(), R.drawable.edit_stickers_scale), 3, false);
        scaleButton.delegate = new StretchAction(2, true);

        DrawableTouchSticker horizontalButton = new DrawableTouchSticker(getContext(), ContextCompat.getDrawable(getContext(), R.drawable.edit_stickers_transverse), 6, false);
        horizontalButton.delegate = new StretchAction(1, false);

        DrawableTouchSticker verticalButton = new DrawableTouchSticker(getContext(), ContextCompat.getDrawable(getContext(), R.drawable.edit_stickers_longitudinal), 5, false);
        verticalButton.delegate = new StretchAction(0, false);

        // Clearing first keeps a second call from adding the buttons twice.
        controlButtons.clear();
        controlButtons.add(deleteButton);
        controlButtons.add(scaleButton);
        controlButtons.add(horizontalButton);
        controlButtons.add(verticalButton);
        // The delete icon's width becomes the smallest on-screen size computeMinScale allows.
        minPadding = deleteButton.drawable.getIntrinsicWidth();
    }

    /**
     * Replaces the button list with the given one, and null is ignored. postInvalidate lets a
     * caller off the UI thread request the redraw.
     */
    public void setButtomMaskConfig(List<DrawableTouchSticker> configuration) {
        if (configuration != null) {
            this.controlButtons = configuration;
            postInvalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, then guide lines, then stickers, so stickers sit above the grid.
        super.dispatchDraw(canvas);
        drawAssistantLines(canvas);
        drawMaskElements(canvas);
    }

    private void drawAssistantLines(Canvas canvas) {
        if (!assistantLineEnabled) return;
        assistantPaint.setColor(Color.WHITE);
        // Quarter grid lines
        assistantPaint.setPathEffect(null);
        // Solid lines at one quarter and three quarters of the frame. For example, a 1000 px wide
        // view with an 800 px clip has its frame from 100 to 900, so the vertical lines fall at
        // 300 and 700.
        canvas.drawLine((getWidth() - clipWidth) / 2f, (getHeight() - clipHeight) / 2f + clipHeight / 4f, (getWidth() + clipWidth) / 2f, (getHeight() - clipHeight) / 2f + clipHeight / 4f, assistantPaint);
        canvas.drawLine((getWidth() - clipWidth) / 2f, (getHeight() - clipHeight) / 2f + clipHeight / 4f * 3, (getWidth() + clipWidth) / 2f, (getHeight() - clipHeight) / 2f + clipHeight / 4f * 3, assistantPaint);
        canvas.drawLine((getWidth() - clipWidth) / 2f + clipWidth / 4f, (getHeight() - clipHeight) / 2f, (getWidth() - clipWidth) / 2f + clipWidth / 4f, (getHeight() + clipHeight) / 2f, assistantPaint);
        canvas.drawLine((getWidth() - clipWidth) / 2f + clipWidth / 4f * 3, (getHeight() - clipHeight) / 2f, (getWidth() - clipWidth) / 2f + clipWidth / 4f * 3, (getHeight() + clipHeight) / 2f, assistantPaint);

        // Center line
        assistantPaint.setPathEffect(dashEffect);
        canvas.drawLine((getWidth() - clipWidth) / 2f, getHeight() / 2f, (getWidth() + clipWidth) / 2f, getHeight() / 2f, assistantPaint);
        canvas.drawLine(getWidth() / 2f, (getHeight() - clipHeight) / 2f, getWidth() / 2f, (getHeight() + clipHeight) / 2f, assistantPaint);
    }

    private void drawMaskElements(Canvas canvas) {
        // Indexed walk over a list that another thread may shrink between size() and get(). The
        // catch swallows the resulting index error, and the null check then skips that slot.
        for (int i = 0; i < stickerMaskElements.size(); i++) {
            BaseSticker sticker = null;
            try {
                sticker = stickerMaskElements.get(i);
            } catch (Exception e) {
            }
            // Stickers flagged selected are skipped here, and findStickerAt skips them too.
            if (sticker != null && !sticker.selected) {
                canvas.save();
                canvas.concat(sticker.matrix);
                sticker.draw(canvas, true);
                canvas.restore();
            }
        }

        // If fillFlipMatrix or mapPoints throws, corners keeps the previous frame's points and the
        // border is drawn there.
        if (currentSticker != null && currentSticker.movable) {
            try {
                currentSticker.fillFlipMatrix(corners);
                currentSticker.matrix.mapPoints(corners);
            } catch (Exception e) {
            }

            float x1 = corners[0];
            float y1 = corners[1];
            float x2 = corners[2];
            float y2 = corners[3];
            float x3 = corners[4];
            float y3 = corners[5];
            float x4 = corners[6];
            float y4 = corners[7];
            float centerX = corners[8];
            float centerY = corners[9];

            float leftCenterX = corners[10];
            float leftCenterY = corners[11];

            float rightCenterX = corners[12];
            float rightCenterY = corners[13];

            float topCenterX = corners[14];
            float topCenterY = corners[15];

            // Display borders and icons
            if (showBorder) {
                // The edges join 1-2, 1-3, 2-4 and 4-3, so points 1 and 4 are diagonal and 3-4 is
                // one side of the box.
                canvas.drawLine(x1, y1, x2, y2, borderPaint);
                canvas.drawLine(x1, y1, x3, y3, borderPaint);
                canvas.drawLine(x2, y2, x4, y4, borderPaint);
                canvas.drawLine(x4, y4, x3, y3, borderPaint);
            }
            if (showIcon) {
                // Buttons tilt with the sticker by the angle of the 3-to-4 edge. An edge running
                // down-right at equal x and y steps gives 45 degrees.
                float rotation = (float) Math.toDegrees(Math.atan2(y4 - y3, x4 - x3));
                for (int i = 0; i < controlButtons.size(); i++) {
                    DrawableTouchSticker button = controlButtons.get(i);
                    // A layer outside 0 to 7 leaves the button where it was last placed, but it is
                    // still drawn.
                    switch (button.layer) {
                        case 0:
                            placeButton(button, x1, y1, rotation);
                            break;
                        case 1:
                            placeButton(button, x2, y2, rotation);
                            break;
                        case 2:
                            placeButton(button, x3, y3, rotation);
                            break;
                        case 3:
                            placeButton(button, x4, y4, rotation);
                            break;
                        case 4:
                            placeButton(button, centerX, centerY, rotation);
                            break;
                        case 5:
                            placeButton(button, leftCenterX, leftCenterY, rotation);
                            break;
                        case 6:
                            placeButton(button, rightCenterX, rightCenterY, rotation);
                            break;
                        case 7:
                            placeButton(button, topCenterX, topCenterY, rotation);
                            break;
                        default:
                            break;
                    }
                    // Draw icon
                    button.drawWithMatrix(canvas);
                }
            }
        }
    }

    /**
     * offsetX and offsetY store the button's on-screen center, which findButtonAt tests against.
     * The matrix first rotates the icon about its own middle, then moves that middle onto the
     * anchor point.
     */
    private static void placeButton(DrawableTouchSticker button, float x, float y, float rotation) {
        button.offsetX = x;
        button.offsetY = y;

        button.matrix.reset();
        button.matrix.postRotate(rotation, button.getWidth() / 2, button.getHeight() / 2);
        button.matrix.postTranslate(x - button.getWidth() / 2, y - button.getHeight() / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }

        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                return onActionDown(event);
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger during a button drag is ignored, so the button keeps control.
                if (touchMode == 3) {
                    break;
                }
                // The pinch measures against the two-finger distance and angle from this moment,
                // not from the first finger's down.
                baseScale = getTwoFingerDistance(event);
                touchAngle = getTwoFingerAngle(event);

                if (currentSticker != null) {
                    startMatrix.set(currentSticker.matrix);
                }

                // A pinch starts only if the first finger did not land on a button. Its pivot is
                // the sticker center mapped to the screen.
                if (currentSticker != null && findButtonAt(downX, downY) == null) {
                    BaseSticker sticker = currentSticker;
                    tempPointF.set(sticker.getWidth() / 2f, sticker.getHeight() / 2f);

                    centerPoint[0] = tempPointF.x;
                    centerPoint[1] = tempPointF.y;

                    sticker.matrix.mapPoints(centerPoint);
                    touchMode = 2;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (active) {
                    onActionMove(event);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger ends a pinch: snap, close the operation, report. Mode 0 then
                // makes the remaining finger's moves do nothing until the next down.
                if (currentSticker != null && active && touchMode == 2) {
                    snapToFrame();
                    snapRotation();
                    if (operationCallback != null && operationStarted) {
                        operationCallback.onOperationEnd();
                        operationStarted = false;
                    }
                    if (operationCallback != null) {
                        operationCallback.onElementChanged(currentSticker);
                    }
                }
                touchMode = 0;
                setEnableAssistantLine(false);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                onActionUp(event);
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel resets gesture state and closes any open operation, but applies no
                // snapping.
                angleSet = false;
                touchedButton = null;
                touchMode = 0;
                setEnableAssistantLine(false);
                invalidate();
                if (operationCallback != null && operationStarted) {
                    operationCallback.onOperationEnd();
                    operationStarted = false;
                }
                break;
        }
        return true;
    }

    /**
     * Records when and where the touch began. baseScale is the straight distance from the sticker
     * center to the finger (type 2, no clamping), and touchAngle is the angle from the finger to
     * the center. With no sticker, the origin stands in as the center.
     */
    private boolean onActionDown(MotionEvent event) {
        downTime = SystemClock.uptimeMillis();
        touchMode = 1;
        downX = event.getX();
        downY = event.getY();

        if (currentSticker != null) {
            BaseSticker sticker = currentSticker;
            tempPointF.set(sticker.getWidth() / 2f, sticker.getHeight() / 2f);

            centerPoint[0] = tempPointF.x;
            centerPoint[1] = tempPointF.y;
            currentSticker.matrix.mapPoints(centerPoint);
        } else {
            tempPointF.set(0, 0);

            centerPoint[0] = tempPointF.x;
            centerPoint[1] = tempPointF.y;
        }

        baseScale = computeDistance(centerPoint[0], centerPoint[1], downX, downY, 2, true);
        touchAngle = (float) Math.toDegrees(Math.atan2(centerPoint[1] - downY, centerPoint[0] - downX));

        if (active) {
            touchedButton = findButtonAt(downX, downY);
        }

        // A hit on a button puts the gesture in mode 3, overriding the drag mode set above.
        if (touchedButton != null && active) {
            touchMode = 3;
        }

        if (currentSticker != null) {
            startMatrix.set(currentSticker.matrix);
        }
        boolean result = true;
        // Returns false only when there is no selected sticker, no button was hit and the view is
        // inactive, and then the gesture's later events never arrive.
        if (touchedButton != null || currentSticker != null) {
            setEnableAssistantLine(true);
            invalidate();
            result = true;
        } else {
            result = active;
        }
        return result;
    }

    private void onActionMove(MotionEvent event) {
        switch (touchMode) {
            case 1: // Move
                // A drag starts once the finger has moved more than 1 dp on either axis, so small
                // jitter neither moves the sticker nor opens an operation. The offset is the total
                // since down, applied to startMatrix.
                if (currentSticker != null && ((Math.abs(event.getX() - downX) > density) || (Math.abs(event.getY() - downY) > density)) && currentSticker.editable) {

                    tempMatrix.set(startMatrix);
                    tempMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    currentSticker.matrix.set(tempMatrix);

                    if (keepInBounds) {
                        keepInBounds();
                    }

                    // The first change of a gesture fires onOperationStart once. Every change
                    // after that fires onElementChanged.
                    if (operationCallback != null) {
                        if (!operationStarted) {
                            operationStarted = true;
                            operationCallback.onOperationStart();
                        }
                        operationCallback.onElementChanged(currentSticker);
                    }
                }
                break;

            case 2: // Zoom
                if (currentSticker != null && canScale && currentSticker.editable) {
                    // scaleValue is the sticker's resulting absolute scale, where the matrix's
                    // x-axis length sqrt(scaleX² + skewY²) is its scale whatever the rotation. For
                    // example, at start scale 2, fingers moving from 100 to 300 px apart give a
                    // factor of 3 and a scale of 6. Moving to 600 px gives 12, which is over 10,
                    // so the factor becomes 10/2 = 5 and the result is capped at 10.
                    float newDistance = getTwoFingerDistance(event);
                    float newAngle = getTwoFingerAngle(event);
                    tempMatrix.set(startMatrix);

                    BaseSticker sticker = currentSticker;
                    int scale = Matrix.MSCALE_X;
                    int skewY = Matrix.MSKEW_Y;

                    tempMatrix.getValues(sticker.tempValues);
                    float matrixScale = (float) Math.sqrt(Math.pow(sticker.tempValues[scale], 2) + Math.pow(sticker.tempValues[skewY], 2));

                    float scaleValue = (newDistance * matrixScale) / baseScale;

                    float scaleFactor;
                    if (scaleValue > 10f) {
                        sticker = currentSticker;
                        tempMatrix.getValues(sticker.tempValues);
                        float power = (float) Math.sqrt(Math.pow(sticker.tempValues[scale], 2) + Math.pow(sticker.tempValues[skewY], 2));
                        scaleFactor = 10f / power;
                    } else {
                        scaleFactor = newDistance / baseScale;
                    }

                    // Lower limit is minPadding over the sticker's height in a landscape view and
                    // over its width otherwise. For example, 48 px over a 480 px width gives 0.1,
                    // and the factor is set so the result lands exactly there.
                    if (computeMinScale(2, currentSticker) > scaleValue) {
                        float minScale = computeMinScale(2, currentSticker);
                        sticker = currentSticker;
                        tempMatrix.getValues(sticker.tempValues);
                        float power = (float) Math.sqrt(Math.pow(sticker.tempValues[scale], 2) + Math.pow(sticker.tempValues[skewY], 2));
                        scaleFactor = minScale / power;
                    }

                    tempMatrix.postScale(scaleFactor, scaleFactor, centerPoint[0], centerPoint[1]);
                    // Rotation follows the change in finger angle only for scalable stickers;
                    // others only scale.
                    if (currentSticker.scalable) {
                        tempMatrix.postRotate(newAngle - touchAngle, centerPoint[0], centerPoint[1]);
                    }

                    currentSticker.matrix.set(tempMatrix);

                    if (operationCallback != null) {
                        if (!operationStarted) {
                            operationStarted = true;
                            operationCallback.onOperationStart();
                        }
                        operationCallback.onElementChanged(currentSticker);
                    }
                }
                break;
            // In button mode every move goes to the touched button's delegate along with this
            // view.
            case 3:
                if (currentSticker != null && touchedButton != null) {
                    DrawableTouchSticker button = touchedButton;
                    if (button.delegate != null) {
                        button.delegate.onDown(this, event);
                    }
                }
                break;
        }
    }

    private void onActionUp(MotionEvent event) {
        angleSet = false;
        long now = SystemClock.uptimeMillis();

        // Scale or rotate
        if (touchMode == 3 && touchedButton != null && currentSticker != null) {
            DrawableTouchSticker button = touchedButton;
            button.onUp(this, event);

            if (button.delegate != null && button.delegate instanceof StretchAction) {
                snapRotation();
                if (operationCallback != null && operationStarted) {
                    operationCallback.onOperationEnd();
                    operationStarted = false;
                }
            }
        }

        if (touchMode == 2) {
            snapToFrame();
            snapRotation();

            if (operationCallback != null && operationStarted) {
                operationCallback.onOperationEnd();
                operationStarted = false;
            }
        }

        // Click event detection when move distance is small and time is short
        if (touchMode == 1 && Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop && (now - downTime) < 200L) {
            touchMode = 4;
            if (canChangeSticker) {
                currentSticker = findStickerAt(downX, downY);
            }
            if (operationCallback != null) {
                BaseSticker clickedSticker = findStickerAt(downX, downY);
                operationCallback.onElementClicked(this, currentSticker, clickedSticker != null && clickedSticker == currentSticker);
            }

            // lastClickTime is updated on every release, not only on clicks, so any release within
            // 200 ms before this click counts as the first half of a double click.
            if ((now - lastClickTime) < 200L && active && operationCallback != null) {
                operationCallback.onElementDoubleClicked(currentSticker);
            }
        }
        // End of a drag: try the frame snap, close the operation and report the final state.
        if (touchMode == 1 && currentSticker != null) {
            snapToFrame();
            if (operationCallback != null) {
                if (operationStarted) {
                    operationCallback.onOperationEnd();
                    operationStarted = false;
                }
                operationCallback.onElementChanged(currentSticker);
            }
        }
        setEnableAssistantLine(false);
        touchedButton = null;
        touchMode = 0;
        lastClickTime = now;
        // Closes an operation still open here, for example after a button whose delegate is not a
        // StretchAction.
        if (operationCallback != null && operationStarted) {
            operationCallback.onOperationEnd();
            operationStarted = false;
        }
    }

    /**
     * Keep sticker from moving outside the visible boundaries
     */
    private void keepInBounds() {
        // Shifts the sticker back only once its center has crossed a frame edge and less than 70
        // dp of it remains inside. For example, with density 2 the padding is 140; with the left
        // edge at 100 and the rightmost corner at 200, dx = -200 + 140 + 100 = 40, so that corner
        // ends at 240. Each axis is handled on its own, from the four mapped corners.
        float dx = 0;
        float dy = 0;

        if (currentSticker != null) {
            currentSticker.fillFlipMatrix(corners);
            currentSticker.matrix.mapPoints(corners);

            float padding = density * 70;
            // Zero clip sizes fall back to the whole view; otherwise the frame is centered, with
            // integer halves.
            int left = clipWidth == 0 ? 0 : (getWidth() - clipWidth) / 2;
            int top = clipHeight == 0 ? 0 : (getHeight() - clipHeight) / 2;
            int right = clipWidth == 0 ? getWidth() : (getWidth() - clipWidth) / 2 + clipWidth;
            int bottom = clipHeight == 0 ? getHeight() : (getHeight() - clipHeight) / 2 + clipHeight;

            BaseSticker sticker = currentSticker;
            tempPointF.set(sticker.getWidth() / 2f, sticker.getHeight() / 2f);
            centerPoint[0] = tempPointF.x;
            centerPoint[1] = tempPointF.y;
            currentSticker.matrix.mapPoints(centerPoint);

            if (centerPoint[0] < left) {
                float maxX = Math.max(corners[6], Math.max(corners[4], Math.max(corners[0], corners[2])));
                if (maxX < left + padding) {
                    dx = -maxX + padding + left;
                }
            }
            if (centerPoint[0] > right) {
                float minX = Math.min(corners[6], Math.min(corners[4], Math.min(corners[0], corners[2])));
                if (minX > right - padding) {
                    dx = right - minX - padding;
                }
            }
            if (centerPoint[1] < top) {
                float maxY = Math.max(corners[7], Math.max(corners[5], Math.max(corners[1], corners[3])));
                if (maxY < top + padding) {
                    dy = -maxY + padding + top;
                }
            }
            if (centerPoint[1] > bottom) {
                float minY = Math.min(corners[7], Math.min(corners[5], Math.min(corners[1], corners[3])));
                if (minY > bottom - padding) {
                    dy = bottom - minY - padding;
                }
            }
            currentSticker.matrix.postTranslate(dx, dy);
        }
    }

    /**
     * Rotate to horizontal/vertical angle when close enough
     */
    private void snapRotation() {
        if (currentSticker != null) {
            // Snaps when the angle, read as degrees, is within 3 degrees of a multiple of 90. Java
            // % keeps the dividend's sign, hence the two branches. For example, 92 gives r 2, so
            // it turns -2 to 90. 178.5 gives r 88.5, so it turns +1.5 to 180. -2 turns +2 to 0,
            // and -89 turns -1 to -90. The pivot is the last stored centerPoint.
            float angle = currentSticker.getRotateAngle();
            float r = angle % 90;
            float targetRotation = 0;
            if (angle > 0) {
                if (90 - r > 87) {
                    targetRotation = -r;
                } else if (90 - r < 3) {
                    targetRotation = 90 - r;
                }
            } else {
                r = Math.abs(r);
                if (90 - r > 87) {
                    targetRotation = r;
                } else if (90 - r < 3) {
                    targetRotation = -(90 - r);
                }
            }
            if (targetRotation != 0) {
                currentSticker.matrix.postRotate(targetRotation, centerPoint[0], centerPoint[1]);
                if (operationCallback != null) {
                    operationCallback.onElementChanged(currentSticker);
                }
                invalidate();
            }
        }
    }

    /**
     * Snap to frame edges when close enough
     */
    private void snapToFrame() {
        // Acts only when flipped is set and each mapped corner lies strictly inside the matching
        // frame corner by less than 4 dp (8 px at density 2). Pair 0 is taken as the top-left, 1
        // as the top-right, 2 as the bottom-left and 3 as the bottom-right.
        if (currentSticker != null && currentSticker.flipped) {
            currentSticker.fillFlipMatrix(corners);
            currentSticker.matrix.mapPoints(corners);

            int left = (int) ((getWidth() - clipWidth) / 2f);
            int right = (int) ((getWidth() + clipWidth) / 2f);
            int top = (int) ((getHeight() - clipHeight) / 2f);
            int bottom = (int) ((getHeight() + clipHeight) / 2f);

            if (corners[0] < left + density * 4 && corners[0] > left && corners[1] < top + density * 4 && corners[1] > top && corners[2] > right - density * 4 && corners[2] < right && corners[3] < top + density * 4 && corners[3] > top && corners[4] < left + density * 4 && corners[4] > left && corners[5] > bottom - density * 4 && corners[5] < bottom && corners[6] > right - density * 4 && corners[6] < right && corners[7] > bottom - density * 4 && corners[7] < bottom) {
                // Moves the first corner onto the frame's top-left, then stretches about that
                // point so the width and height equal the frame. Differences between the unmoved
                // corners still give the right sizes, because a shift keeps them unchanged.
                currentSticker.matrix.postTranslate((left - corners[0]), (top - corners[1]));
                float scaleX = clipWidth / (corners[2] - corners[0]);
                float scaleY = clipHeight / (corners[5] - corners[3]);
                currentSticker.matrix.postScale(scaleX, scaleY, left, top);
                invalidate();
            }
        }
    }

    /**
     * Scans from the end so the last-drawn, topmost sticker wins. Points are in view coordinates.
     */
    private BaseSticker findStickerAt(float x, float y) {
        for (int i = stickerMaskElements.size() - 1; i >= 0; i--) {
            if (isStickerAt(stickerMaskElements.get(i), x, y)) {
                return stickerMaskElements.get(i);
            }
        }
        return null;
    }

    private boolean isStickerAt(BaseSticker sticker, float x, float y) {
        hitPoint[0] = x;
        hitPoint[1] = y;
        return !sticker.selected && sticker.containsPoint(hitPoint);
    }

    private DrawableTouchSticker findButtonAt(float x, float y) {
        // Uses each button's center from the last draw, so hits match what was shown. The reach is
        // twice hitRadius; for example, a hitRadius of 20 accepts touches within 40 px.
        if (!showIcon || currentSticker == null || !currentSticker.movable) {
            return null;
        }

        for (int i = controlButtons.size() - 1; i >= 0; i--) {
            DrawableTouchSticker button = controlButtons.get(i);
            float dx = (button.offsetX - x);
            float dy = (button.offsetY - y);
            float distanceSquared = dx * dx + dy * dy;
            if (distanceSquared <= Math.pow(button.hitRadius + button.hitRadius, 2)) {
                return button;
            }
        }

        return null;
    }

    /**
     * The callback sees the sticker before it leaves the list. The selection is cleared even when
     * a different sticker was removed.
     */
    public final void removeSticker(BaseSticker sticker) {
        if (sticker != null) {
            if (operationCallback != null) {
                operationCallback.onElementRemoved(this, sticker);
            }
            stickerMaskElements.remove(sticker);
            currentSticker = null;
            invalidate();
        }
    }

    public final void flipSticker(BaseSticker sticker) {
        if (sticker != null) {
            tempPointF.set(sticker.getWidth() / 2f, sticker.getHeight() / 2f);
            // preScale mirrors in the sticker's own coordinates about its local center, so it
            // flips in place on screen. flipX tracks the mirrored state.
            sticker.matrix.preScale(-1, 1, tempPointF.x, tempPointF.y);
            sticker.flipX = !sticker.flipX;
            if (operationCallback != null) {
                operationCallback.onElementChanged(sticker);
            }
            invalidate();
        }
    }

    /** Turns the sticker a quarter turn clockwise about its on-screen center. */
    public final void rotateSticker(BaseSticker sticker) {
        if (sticker != null) {
            sticker.mapCenter(tempPointF, new float[2], new float[2]);
            sticker.matrix.postRotate(90, tempPointF.x, tempPointF.y);
            if (operationCallback != null) {
                operationCallback.onElementChanged(sticker);
            }
            invalidate();
        }
    }

    public void setEnableAssistantLine(boolean value) {
        assistantLineEnabled = value;
    }

    public void setShowBorderAndIcon(boolean value) {
        showBorder = value;
        showIcon = value;
    }

    public BaseSticker getCurrentSticker() {
        return currentSticker;
    }

    /**
     * Returns the live list, not a copy, so callers change what is drawn and hit-tested.
     */
    public List<BaseSticker> getStickerMaskElements() {
        return stickerMaskElements;
    }

    public void setOnMaskElementOperationCallback(OnMaskElementOperationCallback callback) {
        operationCallback = callback;
    }

    public void setCurrentSticker(BaseSticker sticker) {
        // Does not redraw; callers must invalidate.
        currentSticker = sticker;
    }

    public void setActive(boolean value) {
        active = value;
    }

    public void setCanChangeSticker(boolean value) {
        canChangeSticker = value;
    }

    public void setLocked(boolean value) {
        locked = value;
    }

    // Mode 0 limits by width, mode 1 by height; any other mode picks by the view's orientation
    private float computeMinScale(int mode, BaseSticker sticker) {
        switch (mode) {
            case 0:
                return minPadding / sticker.getWidth();
            case 1:
                return minPadding / sticker.getHeight();
            default:
                if (getWidth() > getHeight()) {
                    return minPadding / sticker.getHeight();
                }
                return minPadding / sticker.getWidth();
        }
    }

    public float getMinPadding() {
        return minPadding;
    }

    /**
     * Changes the minimum size used for later scale clamps, including the value taken from the
     * delete icon.
     */
    public void setMinPadding(float padding) {
        minPadding = padding;
    }

    public MaskControllerView(Context context) {
        this(context, null);
    }

    public MaskControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public int getClipHeight() {
        return clipHeight;
    }

    public int getClipWidth() {
        return clipWidth;
    }

    /**
     * Sets the open-operation flag directly; true suppresses the next onOperationStart.
     */
    public void setStartMoveOrZoom(boolean value) {
        operationStarted = value;
    }

    /**
     * Applies one button-drag move to the sticker, rebuilt from startMatrix around the sticker's
     * starting center. The first call of a drag needs touchedButton set, since it reads the
     * button's rotation, -atan2(skewX, scaleX) in degrees, and caches it in initialAngle. When not
     * rotateOnly, the sticker is turned back by that angle, scaled on its own axes, then turned
     * forward again. scaleDirection 0 scales x only, 1 y only and anything else both. The per-axis
     * distance is used only when the angle is exactly 0.
     */
    public final void transformSticker(BaseSticker sticker, MotionEvent event, boolean rotateOnly, boolean scale,
                                       int scaleDirection) {
        if (sticker == null || !sticker.editable) {
            return;
        }
        PointF center = new PointF();
        center.set(sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        float[] p = new float[]{center.x, center.y};
        startMatrix.mapPoints(p);

        float newDistance;
        float x = event.getX();
        float y = event.getY();
        float rotation;

        if (angleSet) {
            rotation = initialAngle;
        } else {
            DrawableTouchSticker button = touchedButton;
            Matrix matrix = button.matrix;
            int pX = Matrix.MSCALE_X;
            int pY = Matrix.MSKEW_X;

            matrix.getValues(button.tempValues);
            rotation = (float) Math.toDegrees(-Math.atan2(button.tempValues[pY], button.tempValues[pX]));

            button.rotation = rotation;
        }

        if (!angleSet) {
            angleSet = true;
            initialAngle = rotation;
        }

        newDistance = computeDistance(p[0], p[1], x, y, rotation == 0 ? scaleDirection : 2, rotateOnly);
        tempMatrix.set(startMatrix);

        if (!rotateOnly && sticker.scalable) {
            tempMatrix.postRotate(-rotation, p[0], p[1]);
        }
        if (scale) {
            int sX = Matrix.MSCALE_X;
            int sY = Matrix.MSKEW_Y;
            tempMatrix.getValues(sticker.tempValues);
            float mScale = (float) Math.sqrt(Math.pow(sticker.tempValues[sX], 2) + Math.pow(sticker.tempValues[sY], 2));
            float newMSCALE = (newDistance * mScale) / baseScale;
            getWidth();
            sticker.getWidth();

            float scaleFactor;
            // Same clamps as the pinch: the absolute scale is held between computeMinScale and 10.
            if (newMSCALE > 10f) {
                tempMatrix.getValues(sticker.tempValues);
                float power = (float) Math.sqrt(Math.pow(sticker.tempValues[sX], 2) + Math.pow(sticker.tempValues[sY], 2));
                scaleFactor = 10f / power;
            } else {
                scaleFactor = newDistance / baseScale;
            }
            if (computeMinScale(scaleDirection, sticker) > newMSCALE) {
                float minScale = computeMinScale(scaleDirection, sticker);
                tempMatrix.getValues(sticker.tempValues);
                float power = (float) Math.sqrt(Math.pow(sticker.tempValues[sX], 2) + Math.pow(sticker.tempValues[sY], 2));
                scaleFactor = minScale / power;
            }
            tempMatrix.postScale(scaleDirection == 1 ? 1 : scaleFactor, scaleDirection == 0 ? 1 : scaleFactor, p[0], p[1]);
        }
        if (sticker.scalable) {
            // In rotateOnly mode the angle follows the finger around the center relative to
            // touchAngle from down.
            if (rotateOnly) {
                float newAngle = (float) Math.toDegrees(Math.atan2(p[1] - y, p[0] - x));
                tempMatrix.postRotate(newAngle - touchAngle, p[0], p[1]);
            } else {
                tempMatrix.postRotate(rotation, p[0], p[1]);
            }
        }

        sticker.matrix.set(tempMatrix);
        if (operationCallback != null) {
            if (!operationStarted) {
                operationStarted = true;
                operationCallback.onOperationStart();
            }
            operationCallback.onElementChanged(currentSticker);
        }
        invalidate();
    }

    /**
     * Angle in degrees of the line from the second pointer to the first; 0 with fewer than two
     * pointers.
     */
    private static float getTwoFingerAngle(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            return 0;
        }
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
    }

    /**
     * Distance between the first two pointers; 0 with fewer than two.
     */
    private static float getTwoFingerDistance(MotionEvent event) {
        if (event == null || (event.getPointerCount() < 2)) {
            return 0;
        }
        double x = event.getX(0) - event.getX(1);
        double y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((x * x) + (y * y));
    }

    /**
     * rotationOnly uses the raw vector. Otherwise each axis is clamped to the side of the center
     * where the down landed, so moving past the center counts as zero. For example, with px 500
     * and downX 600, x = 650 gives |−150| = 150, while x = 450 gives 0. Type 0 returns |dx|, type
     * 1 returns |dy|, and other types the straight distance.
     */
    private float computeDistance(float px, float py, float x, float y, int type, boolean rotationOnly) {
        double dx, dy;
        if (rotationOnly) {
            dx = px - x;
            dy = py - y;
        } else {
            if (px > downX) {
                dx = Math.max(px - x, 0);
            } else {
                dx = Math.min(px - x, 0);
            }
            if (py > downY) {
                dy = Math.max(py - y, 0);
            } else {
                dy = Math.min(py - y, 0);
            }
        }
        switch (type) {
            case 0: {
                return Math.abs((float) dx);
            }
            case 1: {
                return Math.abs((float) dy);
            }
        }
        return (float) Math.sqrt(dy * dy + dx * dx);
    }

    /**
     * onOperationStart and onOperationEnd bracket a gesture, and onElementChanged can fire on
     * every move between them.
     */
    public interface OnMaskElementOperationCallback {

        void onOperationStart();

        void onOperationEnd();

        void onElementChanged(BaseSticker sticker);

        /**
         * The boolean is true when the clicked point hit the sticker that is now current.
         */
        void onElementClicked(MaskControllerView view, BaseSticker sticker, boolean isOnline);
        void onElementDoubleClicked(BaseSticker sticker);

        void onElementRemoved(MaskControllerView view, BaseSticker sticker);
    }
}
