/*
 * A drawing surface that keeps doodle strokes over a background bitmap, with pinch zoom and pan,
 * undo/redo and a magnifier preview. setContentBounds and setPenParams must come before
 * setBgBitmap and before touch input: the first fixes where the image sits, the second decides
 * whether ACTION_DOWN starts a stroke. Each stroke is a DoodleLayer that draws into the shared
 * stroke, preview and eraser bitmaps. onDraw paints the background through bgMatrix and the
 * strokes through strokeMatrix. Two-finger moves change both matrices together, and on finger lift
 * checkBounds animates them back into range. Undone strokes go onto historyStack, which redo
 * drains.
 */
package com.fenmevia.belribex.edit.paint;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorSpace;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PathMeasure;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;

import com.fenmevia.belribex.edit.cache.BitmapTrimmer;
import com.fenmevia.belribex.edit.widget.zoom.ZoomAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own touches (registered as listener in init) and owns all bitmaps, matrices and
 * stroke lists; every public method is meant for the UI thread.
 */
public class ScrawlView extends View implements OnTouchListener {
    /**
     * Caps how many strokes can sit in the redo history; canUndo refuses once the history holds
     * this many.
     */
    private static final int HISTORY_STACK_SIZE = 10;

    /**
     * Receives drawing, undo/redo availability and magnifier events; every call site checks for
     * null, so a callback is optional.
     */
    public interface ScrawlCallback {
        void onDrawStart();

        void onDrawEnd();

        void onUndoStateChanged(boolean state);

        void onRedoStateChanged(boolean state);

        void onCursorMove(float cursorX);

        void onCursorDraw(Rect rect);
    }

    /**
     * Int constants telling the animator listeners how to rebuild the matrices: ALL rebuilds scale
     * and translation from the animated values, TRANSLATION adds the animated offset to the saved
     * matrix.
     */
    static final class ZoomMode {
        public static final int ALL = 1;
        public static final int TRANSLATION = 2;

        private static final int[] MODES = new int[] {ALL, TRANSLATION};

        /**
         * Returns a copy so callers cannot change the shared array.
         */
        public static int[] values() {
            return MODES.clone();
        }
    }

    /**
     * Gesture state for onTouch: set to SINGLE_FINGER on ACTION_DOWN, to DOUBLE_FINGERS when a
     * second pointer lands, and back to NO_FINGER on up or cancel.
     */
    static final class TouchState {
        public static final int NO_FINGER = 1;
        public static final int SINGLE_FINGER = 2;
        public static final int DOUBLE_FINGERS = 3;

        private static final int[] STATES = new int[] {NO_FINGER, SINGLE_FINGER, DOUBLE_FINGERS};

        /**
         * Returns a copy so callers cannot change the shared array.
         */
        public static int[] values() {
            return STATES.clone();
        }
    }

    // 不可撤销的最后一笔下标
    private int currentPenIndex = -1;
    /**
     * Read by both animator listeners; set by checkBounds and alignToBounds just before
     * resetAnimator starts.
     */
    private int zoomMode;
    private int penType;
    private int lineWidth;
    private int imageWidth;
    private int strokeLineWidth;
    private int penIndex; // 画笔种类
    private int penSize; // 画笔尺寸。
    private int penColorValue; // 颜色
    private int penExtra;
    private boolean fillMode = false;
    private boolean sketchMode = false;
    private boolean markerMode = false;
    /**
     * Set when the pen list changes (undo, redo, short-stroke removal); onDraw then wipes the
     * stroke and eraser bitmaps and clears the flag.
     */
    private boolean needRedraw = false;

    private Context context;
    private boolean eraserMode;
    private float penHardness = 0.0f;

    /**
     * Reused list, cleared by resetDrawState and refilled by setPenParams, then handed to each new
     * DoodleLayer.
     */
    private ArrayList<String> categoryIds;

    public ScrawlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ScrawlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * Only affects pens created afterwards and the size of the preview circle; strokes already in
     * the list keep the mode they were made with.
     */
    public void setEraser(boolean erase) {
        eraserMode = erase;
    }

    private Bitmap previewBitmap;
    private Canvas previewCanvas;
    private Canvas strokeCanvas;
    private Canvas eraserCanvas;
    private Bitmap strokeBitmap;
    private Bitmap eraserBitmap;

    /**
     * Strokes in drawing order; the last entry is the one undo removes, and entries at or below
     * currentPenIndex cannot be undone.
     */
    private ArrayList<BrushSource> pens;
    private Bitmap imageBitmap;
    /**
     * Read by dispatchTouchEvent; while false the view swallows no touches at all.
     */
    public boolean touchEnabled = false;

    private Bitmap bgBitmap;
    private Matrix bgMatrix;
    private Paint strokePaint;
    private Paint clearPaint;
    private DashPathEffect dashEffect;
    private Paint circlePaint;
    private Rect cursorRect;
    private int brushSize;
    private DoodleLayer currentPen;
    private PointF lastTouchPoint;
    private ScrawlCallback callback;
    private String penTypeName;
    private String categoryId;
    /**
     * When set, onDraw re-records it every frame with the magnifier content.
     */
    private Picture recordPicture;
    /**
     * Area of the view that holds the image, in view coordinates; used to scale the background,
     * clip drawing and crop the export.
     */
    private Rect contentBounds = new Rect();
    private int baseStrokeWidth;
    private int eraserSize;
    private PointF pivotPoint = new PointF();
    /**
     * Finger distance at the last applied zoom step; the ratio to it gives the next scale factor.
     */
    private float lastFingerDistance;
    /**
     * Inset of the magnifier window from the view edges, 10dp rounded.
     */
    private int cursorMargin;
    /**
     * Screen slot of the magnifier window; updateCursorPosition flips it between the left and
     * right side.
     */
    private Rect viewportRect = new Rect();

    public void setPicture(Picture picture) {
        recordPicture = picture;
    }

    /**
     * The new bitmap must not be null, because its size is read before the null check;
     * contentBounds must already be set or both scales come out 0.
     */
    public void setBgBitmap(Bitmap bitmap) {
        if (null != bgBitmap && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
            bgBitmap = null;
        }

        bgBitmap = bitmap;
        // imageRectF starts in bitmap pixels and is mapped to view coordinates below, becoming the
        // reference rect for checkBounds.
        imageRectF.set(0, 0, bgBitmap.getWidth(), bgBitmap.getHeight());
        bgMatrix.reset();
        strokeMatrix.reset();

        if (null != bgBitmap && !bgBitmap.isRecycled()) {
            // Fits the bitmap to contentBounds, stretching each axis on its own; e.g. a 1000x500
            // bitmap in bounds (0,100,1080,640) gives sx = sy = 1.08 and a translation of (0,100),
            // so imageRectF becomes (0,100,1080,640).
            float sx = contentBounds.width() / (float) bgBitmap.getWidth();
            float sy = contentBounds.height() / (float) bgBitmap.getHeight();

            bgMatrix.postScale(sx, sy);
            bgMatrix.postTranslate(contentBounds.left, contentBounds.top);
            // These snapshots are the rest pose that checkBounds animates back to when the user
            // zooms out below it.
            bgMatrix.getValues(initialBgValues);
            strokeMatrix.getValues(initialStrokeValues);
            bgMatrix.mapRect(imageRectF);
            // contentRect is a scratch copy that checkBounds maps through strokeMatrix and then
            // restores from imageRectF.
            contentRect.set(imageRectF);
        }
        invalidate();
    }

    private Matrix strokeMatrix;
    /**
     * Inverse of strokeMatrix, handed to each new pen so that screen touch points land in
     * stroke-bitmap coordinates.
     */
    private Matrix invertedStrokeMatrix;
    private int touchState;
    /**
     * Last position of pointer 0 during a two-finger gesture; the difference to it is the pan
     * step.
     */
    private PointF lastPointer;
    /**
     * Strokes shorter than this when a second finger lands are treated as accidental and removed.
     */
    private int touchSlop;

    // 背景矩阵动画
    private ValueAnimator zoomAnimator;
    /**
     * Writes animated values into bgMatrix and invalidates.
     */
    private ZoomAnimator.TransformListener scaleListener;
    // 笔刷矩阵动画
    private ValueAnimator translateAnimator;
    /**
     * Writes animated values into strokeMatrix; unlike scaleListener it does not call invalidate.
     */
    private ZoomAnimator.TransformListener translateListener;
    // 重置动画
    private AnimatorSet resetAnimator;

    private RectF contentRect;
    /**
     * Product of all applied pinch factors; capped at 5 in onTouch and reset to 1 when the view
     * snaps back.
     */
    private float currentScale = 1.0f;
    private RectF imageRectF;
    /**
     * 缩放bitmap的矩阵值
     */
    private float[] initialBgValues;
    /**
     * Snapshot of bgMatrix taken in checkBounds; TRANSLATION-mode animation frames start from it.
     */
    private float[] bgValues;
    /**
     * 笔刷移动的矩阵
     */
    private float[] strokeValues;
    private float[] initialStrokeValues;

    // 可视窗口
    private RectF viewRectF = new RectF();

    /**
     * Builds the paints, matrices and buffers that every other method uses without null checks, so
     * it must run in each constructor before any other call.
     */
    private void init() {
        //用于画笔笔刷等操作
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Style.STROKE);
        strokePaint.setStrokeWidth(30);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        //用于清空画布
        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));

        //用于指示笔刷大小的圆圈
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
        circlePaint.setStyle(Style.STROKE);
        circlePaint.setStrokeJoin(Paint.Join.ROUND);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setColor(Color.parseColor("#ff6c85"));
        // The circle outline is 3dp, rounded to whole pixels; at density 3 that is 9px.
        int px = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, context.getResources().getDisplayMetrics()) + 0.5f);
        circlePaint.setStrokeWidth(px);

        pens = new ArrayList<>();
        historyStack = new SimpleStack<>();
        categoryIds = new ArrayList<>();

        bgMatrix = new Matrix();
        bgMatrix.reset();
        strokeMatrix = new Matrix();
        invertedStrokeMatrix = new Matrix();
        cursorRect = new Rect();
        // Side of the square magnifier window and of the recorded Picture, 110sp.
        cursorSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 110f, context.getResources().getDisplayMetrics());
        lastTouchPoint = new PointF();
        contentRect = new RectF();
        cursorMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context.getResources().getDisplayMetrics()) + 0.5f);
        mappedRect = new RectF();

        setOnTouchListener(this);

        touchState = TouchState.NO_FINGER;
        lastPointer = new PointF();
        initialBgValues = new float[9];
        bgValues = new float[9];
        strokeValues = new float[9];
        initialStrokeValues = new float[9];
        imageRectF = new RectF();

        // Device touch slop, the minimum stroke length kept when a pinch starts.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // The callback is still null here, so these two calls only evaluate the state and notify
        // nobody.
        canUndo();
        canRedo();
        initAnimators();
    }

    /**
     * mappedRect is reset here because onDraw and updateCursorPosition expect it to hold
     * contentBounds between uses; the magnifier goes back to the top-left slot.
     */
    public final void setContentBounds(int left, int top, int right, int bottom) {
        if (null == contentBounds) {
            contentBounds = new Rect();
        }
        contentBounds.set(left, top, right, bottom);
        mappedRect.set(contentBounds);
        viewportRect.set(cursorMargin , cursorMargin
                , cursorSize + cursorMargin, cursorSize + cursorMargin);
    }

    public final void resetViewport() {
        viewportRect.set(cursorMargin , cursorMargin , cursorSize + cursorMargin , cursorSize + cursorMargin);
    }

    /**
     * Creates the preview, stroke and eraser buffers once at the measured view size; later size
     * changes are handled in onSizeChanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (null == previewBitmap || null == previewCanvas) {
            previewBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Config.ARGB_4444);
            previewCanvas = new Canvas(previewBitmap);
        }

        if (null == strokeBitmap || null == strokeCanvas) {
            strokeBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Config.ARGB_4444);
            eraserBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Config.ARGB_4444);
            strokeCanvas = new Canvas(strokeBitmap);
            viewRectF = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
            eraserCanvas = new Canvas(eraserBitmap);
        }
    }

    /**
     * Replaces all three buffers when the size changes, so anything already drawn into them is
     * dropped and viewRectF follows the new size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            previewBitmap.recycle();
            strokeBitmap.recycle();
            eraserBitmap.recycle();
            previewBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Config.ARGB_4444);
            previewCanvas = new Canvas(previewBitmap);
            strokeBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Config.ARGB_4444);
            eraserBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Config.ARGB_4444);
            strokeCanvas = new Canvas(strokeBitmap);
            viewRectF = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
            eraserCanvas = new Canvas(eraserBitmap);
        }
    }

    private RectF mappedRect;

    /**
     * Draws the gray backdrop, the background image and the stroke layer clipped to the zoomed
     * content area, then records the magnifier Picture and refreshes undo/redo availability.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // An empty mappedRect means setContentBounds was never called; then nothing is clipped and
        // no background is drawn.
        if (!mappedRect.isEmpty()) {
            strokeMatrix.mapRect(mappedRect);
            if (null != bgBitmap) {

                canvas.drawColor(Color.parseColor("#F5F7FA"));
                canvas.clipRect(mappedRect);
                canvas.drawBitmap(bgBitmap, bgMatrix, null);
            } else {
                canvas.clipRect(mappedRect);
            }
            mappedRect.set(contentBounds);
        }

        // Every pen is unselected each frame; only in a frame that follows a wipe of the stroke
        // and eraser bitmaps are all pens selected again.
        for (int i = 0; i < pens.size(); i++) {
            pens.get(i).setSelected(false);
        }
        if (needRedraw) {
            // CLEAR mode wipes the bitmaps to transparent before the pens are marked for
            // redrawing.
            strokeCanvas.drawPaint(clearPaint);
            eraserCanvas.drawPaint(clearPaint);
            for (int i = 0; i < pens.size(); i++) {
                pens.get(i).setSelected(true);
            }
            needRedraw = false;
        }
        canvas.drawBitmap(strokeBitmap, strokeMatrix, strokePaint);

        // The Picture is re-recorded each frame: background, strokes and a circle showing the
        // brush or eraser size at the last touch point, drawn in view coordinates with no offset.
        if (null != recordPicture) {
            recordPicture.endRecording();
            Canvas c = recordPicture.beginRecording(cursorSize, cursorSize);
            if (null != c && null != bgBitmap) {
                c.drawBitmap(bgBitmap, bgMatrix, null);
                c.drawBitmap(strokeBitmap, strokeMatrix, null);
                if (eraserMode) {
                    c.drawCircle(lastTouchPoint.x, lastTouchPoint.y, eraserSize, circlePaint);
                } else {
                    c.drawCircle(lastTouchPoint.x, lastTouchPoint.y, brushSize, circlePaint);
                }
                if (null != callback) {
                    callback.onCursorDraw(cursorRect);
                }
            }
        }
        // Runs on every frame so the callback always reflects the current pen and history counts.
        canUndo();
        canRedo();
    }

    /**
     * While touchEnabled is false every event is declined and onTouch never runs.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (touchEnabled) {
            return super.dispatchTouchEvent(event);
        } else {
            return false;
        }
    }

    /**
     * 判断两个区域是否任何区域有发生交集
     */
    private static boolean rectsIntersect(Rect rect, Rect otherRect) {
        return (rect.left + rect.width()) > otherRect.left && (otherRect.left + otherRect.width()) > rect.left && (rect.top + rect.height()) > otherRect.top && (otherRect.top + otherRect.height()) > rect.top;
    }

    /**
     * Routes events by action: one finger draws, two fingers pan and zoom, lifting ends the stroke
     * and triggers checkBounds; the method returns true for every action it does not decline.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A stroke only starts once setPenParams (or a width setter) has given a positive
                // width; otherwise the down is ignored.
                if (strokeLineWidth > 0 || lineWidth > 0 || imageWidth > 0) {
                    // Returning false while the snap-back animation runs declines the whole
                    // gesture, so matrices are not changed under the animator.
                    if (resetAnimator.isRunning()) {
                        return false;
                    }
                    touchState = TouchState.SINGLE_FINGER;

                    // The new pen receives the shared buffers and every current pen setting; later
                    // setting changes do not reach it.
                    currentPen = new DoodleLayer(context, previewBitmap, previewCanvas, strokeBitmap, strokeCanvas
                            , lineWidth, penIndex, markerMode, imageBitmap, dashEffect, penColorValue, penExtra
                            , sketchMode, strokeLineWidth, penSize, categoryIds, fillMode, imageWidth, penHardness, categoryId, penTypeName, eraserCanvas
                            , eraserBitmap
                            , eraserMode, baseStrokeWidth, penType);
                    // Touch points arrive in screen space; the inverse of the current pan/zoom
                    // maps them into the stroke bitmap.
                    strokeMatrix.invert(invertedStrokeMatrix);
                    currentPen.transform.set(invertedStrokeMatrix);
                    pens.add(currentPen);
                    lastTouchPoint.set(event.getX(), event.getY());
                    updateCursorPosition((int) event.getX(), (int) event.getY());
                    // Starting a new stroke empties the redo history.
                    if (null != historyStack) {
                        if (null != historyStack.items) {
                            historyStack.items.clear();
                        }
                    }
                    if (null != currentPen) {
                        currentPen.onTouchDown(v, event);
                    }
                    if (null != callback) {
                        callback.onDrawStart();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Needs a gesture begun by ACTION_DOWN that created a pen; pointerCount already
                // includes the new finger, so 2 means the first second finger.
                if (event.getPointerCount() == 2 && TouchState.NO_FINGER != touchState && null != currentPen) {
                    touchState = TouchState.DOUBLE_FINGERS;
                    lastPointer.set(event.getX(), event.getY());
                    // The pinch pivot is the midpoint of the two fingers.
                    float x = (event.getX(0) + event.getX(1)) / 2;
                    float y = (event.getY(0) + event.getY(1)) / 2;
                    pivotPoint.set(x, y);
                    lastFingerDistance = pointerDistance(event);

                    // 判断该笔线是否过短，过短则移除该笔线。
                    if (null != currentPen.path) {
                        pathMeasure.setPath(currentPen.path, false);
                        if (pathMeasure.getLength() < touchSlop) {
                            pens.remove(currentPen);
                            needRedraw = true;
                            invalidate();
                        }
                    }

                }

                break;
            case MotionEvent.ACTION_POINTER_UP:
                // During ACTION_POINTER_UP the lifting pointer is still counted, so 2 means the
                // pinch is ending; touchState stays DOUBLE_FINGERS, so later single-finger moves
                // draw nothing until the final up.
                if (event.getPointerCount() == 2) {
                    pivotPoint.set(0, 0);
                    lastFingerDistance = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Drawing moves only count while exactly one finger is down and the gesture began
                // as a stroke.
                if (touchState == TouchState.SINGLE_FINGER && event.getPointerCount() == 1) {
                    if (null != currentPen) {
                        currentPen.onTouchMove(v, event);
                    }
                    updateCursorPosition((int) event.getX(), (int) event.getY());
                    lastTouchPoint.set(event.getX(), event.getY());
                } else if (touchState == TouchState.DOUBLE_FINGERS && event.getPointerCount() == 2) {
                    // Pans both matrices by how far pointer 0 moved, keeping background and
                    // strokes aligned.
                    float dx = event.getX() - lastPointer.x;
                    float dy = event.getY() - lastPointer.y;
                    bgMatrix.postTranslate(dx, dy);
                    strokeMatrix.postTranslate(dx, dy);
                    lastPointer.set(event.getX(), event.getY());
                    // Zoom step is the ratio of finger distances, e.g. 200 to 220 gives 1.1.
                    float scale = pointerDistance(event) / lastFingerDistance;
                    float additionalScale = currentScale * scale;
                    // Moves the pivot with the pan so the zoom stays centered between the fingers.
                    pivotPoint.set(dx + pivotPoint.x, dy + pivotPoint.y);
                    // Caps total zoom at 5; e.g. currentScale 4.8 with step 1.1 gives 5.28, so the
                    // step is skipped and lastFingerDistance is kept, and the next ratio is
                    // measured from the older distance.
                    if (additionalScale <= 5f) {
                        // 记录放大值
                        currentScale = additionalScale;
                        bgMatrix.postScale(scale, scale, pivotPoint.x, pivotPoint.y);
                        strokeMatrix.postScale(scale, scale, pivotPoint.x, pivotPoint.y);
                        lastFingerDistance = pointerDistance(event);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            // Cancel is handled like a lift: the stroke is finished and bounds are checked.
            case MotionEvent.ACTION_UP:
                if (null != currentPen) {
                    currentPen.onTouchUp(v, event);
                }
                lastTouchPoint.set(event.getX(), event.getY());
                if (null != callback) {
                    callback.onDrawEnd();
                }
                touchState = TouchState.NO_FINGER;
                // Runs after every gesture, including plain strokes, so any pan or zoom out of
                // range is animated back.
                checkBounds();
                break;
        }
        return true;
    }

    private PathMeasure pathMeasure = new PathMeasure();

    /**
     * Builds the two animators and their listeners and groups them so background and strokes move
     * in step.
     */
    private void initAnimators() {
        zoomAnimator = new ValueAnimator();
        translateAnimator = new ValueAnimator();
        scaleListener = new ZoomAnimator.TransformListener() {
            @Override
            public final void onTransform(float translateX, float translateY, float scaleX, float scaleY) {
                // ALL rebuilds the matrix from the animated scale and translation; otherwise the
                // matrix is restored from the snapshot and shifted by the animated offset.
                if (zoomMode == ZoomMode.ALL) {
                    bgMatrix.reset();
                    bgMatrix.postScale(scaleX, scaleY);
                    bgMatrix.postTranslate(translateX, translateY);
                } else {
                    bgMatrix.setValues(bgValues);
                    bgMatrix.postTranslate(translateX, translateY);
                }
                invalidate();
            }
        };
        translateListener = new ZoomAnimator.TransformListener() {
            @Override
            public final void onTransform(float translateX, float translateY, float scaleX, float scaleY) {
                if (zoomMode == ZoomMode.ALL) {
                    strokeMatrix.reset();
                    strokeMatrix.postScale(scaleX, scaleY);
                    strokeMatrix.postTranslate(translateX, translateY);
                } else {
                    strokeMatrix.setValues(strokeValues);
                    strokeMatrix.postTranslate(translateX, translateY);
                }
            }
        };
        resetAnimator = new AnimatorSet();
        // Played together, so starting, cancelling or checking resetAnimator covers both matrices.
        resetAnimator.playTogether(zoomAnimator, translateAnimator);
    }

    /**
     * 检查边界
     */
    private void checkBounds() {
        // contentRect holds imageRectF on entry, so mapping it gives where the image now sits on
        // screen.
        strokeMatrix.mapRect(contentRect);
        // Snapshots feed the animation start values and the TRANSLATION-mode listeners.
        bgMatrix.getValues(bgValues);
        strokeMatrix.getValues(strokeValues);
        if (!contentRect.contains(imageRectF)) {
            // 如果当前放大值比默认的值小
            if (initialBgValues[Matrix.MSCALE_X] > bgValues[Matrix.MSCALE_X]
                    || initialBgValues[Matrix.MSCALE_Y] > bgValues[Matrix.MSCALE_Y]) {
                Log.e("11111", "缩放值是否比默认的小，直接还原矩阵");
                // 直接还原矩阵
                zoomMode = ZoomMode.ALL;
                // 缩放值
                ZoomAnimator.animateTransformNoRotation(zoomAnimator, bgValues[Matrix.MTRANS_X], initialBgValues[Matrix.MTRANS_X], bgValues[Matrix.MTRANS_Y], initialBgValues[Matrix.MTRANS_Y], bgValues[Matrix.MSCALE_X], initialBgValues[Matrix.MSCALE_X], bgValues[Matrix.MSCALE_Y], initialBgValues[Matrix.MSCALE_Y], scaleListener);
                // The stroke matrix animates back to its own initial snapshot, which setBgBitmap
                // took from an identity matrix.
                ZoomAnimator.animateTransformNoRotation(translateAnimator, strokeValues[Matrix.MTRANS_X], initialStrokeValues[Matrix.MTRANS_X], strokeValues[Matrix.MTRANS_Y], initialStrokeValues[Matrix.MTRANS_Y], strokeValues[Matrix.MSCALE_X], initialStrokeValues[Matrix.MSCALE_X], strokeValues[Matrix.MSCALE_Y], initialStrokeValues[Matrix.MSCALE_Y], translateListener);
                currentScale = 1.0f;
                // A running snap-back is cancelled so the new one starts from the current values.
                if (resetAnimator.isRunning()) {
                    resetAnimator.cancel();
                }
                resetAnimator.start();


            } else if (null != viewRectF && !contentRect.contains(viewRectF)) {
                Log.e("11111", "当移动当rect 不在viewRect的范围需要平移");
                alignToBounds();
            }
        } else if (null != viewRectF && !contentRect.contains(viewRectF)) {
            Log.e("11111", "当移动当rect 不在viewRect的范围需要平移");
            alignToBounds();
        }
        // Restores the unmapped rect so the next call maps from the rest pose again.
        contentRect.set(imageRectF);
    }

    /**
     * Works out a shift dx, dy that centers the content on an axis where it is smaller than the
     * view, or pulls the nearest edge to the view edge where it is larger, then animates that
     * shift.
     */
    private void alignToBounds() {
        zoomMode = ZoomMode.TRANSLATION;
        float dx, dy;
        // Centering case: with view width 1080 and content width 800, the content belongs between
        // 140 and 940, so a left edge at 200 gives dx = -60.
        if (contentRect.width() < getWidth()) {
            float average = getWidth() / 2;
            float calcMinLeft = average - contentRect.width() / 2;
            float calcMaxRight = average + contentRect.width() / 2;
            if (contentRect.left > calcMinLeft) { // 需要向左平移
                dx = -(contentRect.left - calcMinLeft);
                Log.e("11111", "居中左边调整 " + dx);
            } else if (contentRect.right < calcMaxRight) { // 需要向右平移
                dx = calcMaxRight - contentRect.right;
                Log.e("11111", "居中右边调整 " + dx);
            } else { // 当前在指定区域居中
                dx = 0;
            }
        } else if (contentRect.left > 0) { // 需要向左平移
            dx = -contentRect.left;
            Log.e("11111", "贴边左边调整 " + dx);
        } else if (contentRect.right < viewRectF.right) { // 需要向右平移
            dx = viewRectF.right - contentRect.right;
            Log.e("11111", "贴边右边调整 " + dx);
        } else {
            dx = 0;
        }

        // Same rule vertically; when centering, the bottom edge is checked first, so a rect that
        // is too low is only corrected upward if its bottom is not too high.
        if (contentRect.height() < getHeight()) {
            float average = getHeight() / 2;
            float calcMinBottom = average - contentRect.height() / 2;
            float calcMaxTop = average + contentRect.height() / 2;
            if (contentRect.bottom < calcMaxTop) { // 往下移动
                dy = calcMaxTop - contentRect.bottom;
                Log.e("11111", "居中底部调整 " + dy);
            } else if (contentRect.top > calcMinBottom) { // 往上移动
                dy = -(contentRect.top - calcMinBottom);
                Log.e("11111", "居中顶部调整 " + dy);
            } else {
                dy = 0;
            }
        } else if (contentRect.bottom < getHeight()) { // 底部位于可视化窗口以上
            dy = getHeight() - contentRect.bottom;
            Log.e("11111", "贴边底部调整 " + dy);
        } else if (contentRect.top > 0) { // 顶部位于可视化窗口以下
            dy = -contentRect.top;
            Log.e("11111", "贴边顶部调整 " + dy);
        } else {
            dy = 0;
        }

        // TRANSLATION mode makes the listeners restore the snapshots and add the animated offset
        // from 0 to dx, dy; the scale arguments are not used in this mode.
        ZoomAnimator.animateTransformNoRotation(zoomAnimator, 0, dx, 0, dy, bgValues[Matrix.MSCALE_X], initialBgValues[Matrix.MSCALE_X], bgValues[Matrix.MSCALE_Y], initialBgValues[Matrix.MSCALE_Y], scaleListener);
        ZoomAnimator.animateTransformNoRotation(translateAnimator, 0, dx, 0, dy, strokeValues[Matrix.MSCALE_X], initialStrokeValues[Matrix.MSCALE_X], strokeValues[Matrix.MSCALE_Y], initialStrokeValues[Matrix.MSCALE_Y], translateListener);

        // Moves the matrices to the target at once; the animator frames then rebuild them from the
        // snapshots.
        bgMatrix.postTranslate(dx, dy);
        strokeMatrix.postTranslate(dx, dy);
        if (resetAnimator.isRunning()) {
            resetAnimator.cancel();
        }
        resetAnimator.start();
    }

    // ---------------- 更新指示位置-----------------
    private int cursorSize;
    /**
     * Places a cursorSize square centered on the touch point (the first argument is the touch x),
     * clamps it inside the zoomed content and the view height, and moves the magnifier to the
     * other side if the square would cover it.
     */
    private void updateCursorPosition(int padding, int top) {
        mappedRect.set(contentBounds);
        strokeMatrix.mapRect(mappedRect);

        float left = padding - cursorSize / 2;
        float topPoint = top - cursorSize / 2;

        float minLeft = mappedRect.left;
        float maxLeft = mappedRect.right - cursorSize;

        // Left is clamped between the mapped content's left edge and its right edge minus the
        // square; if the content is narrower than the square, the right limit wins.
        if (minLeft > left) {
            left = minLeft;
        }

        if (maxLeft < left) {
            left = maxLeft;
        }

        float minTop = mappedRect.top;
        // The bottom limit is the lower of the content bottom and the view bottom, so the square
        // never leaves the view.
        float maxTop = Math.min(mappedRect.bottom - cursorSize, getHeight() - cursorSize);
        mappedRect.set(contentBounds);

        if (minTop > topPoint) {
            topPoint = minTop;
        }
        if (maxTop < topPoint) {
            topPoint = maxTop;
        }

        cursorRect.set((int) left, (int) topPoint, (int) (left + cursorSize), (int) (topPoint + cursorSize));
        // When the touch square overlaps the magnifier, the magnifier jumps across; e.g. width
        // 1080, cursorSize 330, margin 30 gives offsetX 690, moving left 30 to 720 and back again.
        if (rectsIntersect(viewportRect, cursorRect)) {
            int offsetX = (getWidth() - cursorSize - (cursorMargin << 1));
            if (viewportRect.left == cursorMargin) {
                viewportRect.offset(offsetX, 0);
                if (null != callback) {
                    callback.onCursorMove(offsetX);
                }
            } else {
                viewportRect.offset(-offsetX, 0);
                if (null != callback) {
                    callback.onCursorMove(0);
                }
            }
        }
    }

    /**
     * Clears every pen-shaping value so a setting from the previous pen cannot leak into the next
     * one; the eraser flag and pen names are left alone.
     */
    private void resetDrawState() {
        lineWidth = 0;
        imageWidth = 0;
        strokeLineWidth = 0;
        penIndex = 0;
        penSize = 0;
        penColorValue = 0;
        penExtra = 0;
        fillMode = false;
        sketchMode = false;
        markerMode = false;
        needRedraw = false;
        penHardness = 0.0f;
        imageBitmap = null;
        dashEffect = null;
        categoryIds.clear();
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setStrokeLineWidth(int strokeLineWidth) {
        this.strokeLineWidth = strokeLineWidth;
    }

    /**
     * Sets up the pen for following strokes: the dash lengths are in dp, resId is a file path
     * decoded in sRGB where the platform supports it, and categoryIds must be non-null.
     */
    public final void setPenParams(int lineWidth, int lineType, int lineDashGap, int lineDashWidth, int penColorValue,
                                   int penExtra, String resId, int strokeLineWidth, int penSize, int imageWidth, List<String> categoryIds, float hardness, boolean fillMode,
                                   String tileCategoryId, String penTypeName, int baseStrokeWidth, int penType

    ) {
        resetDrawState();
        this.penTypeName = penTypeName;
        this.categoryId = tileCategoryId;
        this.penIndex = lineType;
        this.penExtra = penExtra;
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            decodeOptions.inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.SRGB);
        }
        imageBitmap = BitmapFactory.decodeFile(resId, decodeOptions);
        this.penSize = penSize;
        this.fillMode = fillMode;
        this.baseStrokeWidth = baseStrokeWidth;
        this.lineWidth = lineWidth;
        this.strokeLineWidth = strokeLineWidth;
        this.imageWidth = imageWidth;
        this.penColorValue = penColorValue;
        this.penType = penType;
        // A dash is only built for a positive gap; both lengths are converted from dp to whole
        // pixels.
        if (lineDashGap > 0) {
            int on = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineDashWidth, context.getResources()
                    .getDisplayMetrics()) + 0.5f);
            int off = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineDashGap, context.getResources()
                    .getDisplayMetrics()) + 0.5f);
            dashEffect = new DashPathEffect(new float[] {on, off}, 0);
        }
        this.penHardness = hardness;
        this.categoryIds.clear();
        this.categoryIds.addAll(categoryIds);
        if (strokeLineWidth > 0) {
            sketchMode = true;
            brushSize = strokeLineWidth;
        }
        if (lineWidth > 0) {
            markerMode = true;
            brushSize = lineWidth * 3;
        }
        if (imageWidth > 0 && this.categoryIds.size() > 0) {
            brushSize = imageWidth;
        }
        // The eraser preview radius is twice the base stroke width.
        eraserSize = baseStrokeWidth << 1;
    }

    /**
     * Radius used for the size circle: marker pens undo the factor of 3 and add 4dp, e.g. line
     * width 10 at density 3 gives 30 / 3 + 12 = 22.
     */
    public int getBrushSize() {
        int brush = 0;
        if (eraserMode) {
            brush = eraserSize;
        } else if (markerMode) {
            brush = brushSize / 3 + (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getContext().getResources().getDisplayMetrics()) + 0.5f);
        } else {
            brush = brushSize;
        }
        return brush;
    }

    /**
     * Distinct thumb paths of all strokes, in first-use order.
     */
    public List<String> getDrawPensType() {
        List<String> pensType = new ArrayList<>();
        for (int i = 0; i < pens.size(); ++i) {
            if (!pensType.contains(pens.get(i).getThumbPath())) {
                pensType.add(pens.get(i).getThumbPath());
            }
        }
        return pensType;
    }

    /**
     * Distinct non-empty titles of all strokes, in first-use order.
     */
    public List<String> getCategoryIdList() {
        List<String> categoryIds = new ArrayList<>();
        for (int i = 0; i < pens.size(); i++) {
            String title = pens.get(i).getTitle();
            if (!TextUtils.isEmpty(title)) {
                if (!categoryIds.contains(title)) {
                    categoryIds.add(title);
                }
            }
        }
        return categoryIds;
    }

    public int getDrawPensSize() {
        return null != pens ? (pens.isEmpty() ? 0 : pens.size()) : 0;
    }

    /**
     * Marks every existing stroke as permanent by moving currentPenIndex to the last one, then
     * empties the redo history and refreshes both states.
     */
    public final void clearHistory() {
        if (pens != null && pens.size() > 0) {
            currentPenIndex = pens.size() - 1;
        }
        if (null != historyStack) {
            if (null != historyStack.items) {
                historyStack.items.clear();
            }
            canRedo();
        }
        canUndo();
    }

    /**
     * Returns both matrices to the rest pose and frees the background; onDraw afterwards only
     * clips and draws strokes.
     */
    public final void resetBackground() {
        currentScale = 1.0f;
        bgMatrix.setValues(initialBgValues);
        strokeMatrix.reset();
        if (null != bgBitmap && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
    }

    /**
     * Moves the newest stroke into the redo history and asks onDraw to rebuild the layers from the
     * remaining pens.
     */
    public final void undo() {
        // 支持向历史记录输出现在画笔信息
        if (canUndo()) {
            if (null != pens && pens.size() > 0) {
                if (null != historyStack) {
                    historyStack.items.add(pens.get(pens.size() - 1));
                }
                pens.remove(pens.size() - 1);
            }
            canUndo();
            needRedraw = true;
            invalidate();
        }
    }

    /**
     * Puts the element peek returns back onto the pen list, removes it from the history and
     * triggers a rebuild.
     */
    public final void redo() {
        if (canRedo()) {
            if (null != historyStack && !historyStack.items.isEmpty()) {
                if (null != pens) {
                    pens.add(historyStack.peek());
                }
                historyStack.pop();
            }
            canRedo();
            needRedraw = true;
            invalidate();
        }
    }

    /**
     * Drops every stroke, the redo history and the undo protection, and wipes all three buffers;
     * the pan and zoom matrices are kept.
     */
    public final void clearCanvas() {
        currentPen = null;
        currentPenIndex = -1;
        if (null != pens) {
            pens.clear();
        }
        if (null != historyStack) {
            if (null != historyStack.items) {
                historyStack.items.clear();
            }
        }

        if (null != strokeCanvas) {
            strokeCanvas.drawPaint(clearPaint);
        }
        if (null != eraserCanvas) {
            eraserCanvas.drawPaint(clearPaint);
        }
        if (null != previewCanvas) {
            previewCanvas.drawPaint(clearPaint);
        }
        invalidate();
    }

    private SimpleStack<BrushSource> historyStack;

    /**
     * Also pushes the result to the callback; undo needs more pens than the protected prefix, e.g.
     * currentPenIndex 2 allows undo only with 4 or more pens, and fewer than HISTORY_STACK_SIZE
     * undone entries.
     */
    private boolean canUndo() {
        if (null != pens && pens.size() > (currentPenIndex + 1) && null != historyStack
                && (null != historyStack.items ? historyStack.items.size() : 0) < HISTORY_STACK_SIZE) {
            if (null != callback) {
                callback.onUndoStateChanged(true);
            }
        } else {
            if (null != callback) {
                callback.onUndoStateChanged(false);
            }
            return false;
        }
        return true;
    }

    /**
     * Also pushes the result to the callback; redo is possible while the history holds any
     * entries.
     */
    private boolean canRedo() {
        if (null != historyStack && (null != historyStack.items ? historyStack.items.size() : 0) > 0) {
            if (null != callback) {
                callback.onRedoStateChanged(true);
            }
        } else {
            if (null != callback) {
                callback.onRedoStateChanged(false);
            }
            return false;
        }
        return true;
    }

    private Pair<Bitmap, Matrix> extraLayer;

    public void setCallback(ScrawlCallback callback) {
        this.callback = callback;
    }

    /**
     * Decodes the file in the pair and keeps it with its matrix as a layer painted under the
     * strokes in getScrawlBitmap; null clears it.
     */
    public final void setExtraData(Pair<String, Matrix> pair) {
        if (null != pair) {
            Bitmap bitmap = BitmapFactory.decodeFile(pair.first);
            Matrix matrix = pair.second;
            extraLayer = new Pair<>(bitmap, matrix);
        } else {
            extraLayer = null;
        }
    }

    /**
     * Exports the strokes: crops the stroke buffer to contentBounds, draws it over the extra layer
     * on a view-sized bitmap, and trims transparent borders; returns null when trimming gives no
     * bitmap.
     */
    public Pair<Bitmap, Point> getScrawlBitmap() {
        Bitmap target = Bitmap.createBitmap(strokeBitmap, contentBounds.left, contentBounds.top, contentBounds.right - contentBounds.left,
                contentBounds.bottom - contentBounds.top);
        Bitmap source = Bitmap.createBitmap(getWidth(), getHeight(), Config.ARGB_4444);
        Canvas canvas = new Canvas(source);
        if (null != extraLayer && null != extraLayer.first) {
            canvas.drawBitmap(extraLayer.first, extraLayer.second, null);
        }
        canvas.drawBitmap(target, contentBounds.left, contentBounds.top, null);
        Pair<Bitmap, int[]> bitmapPair = BitmapTrimmer.trimTransparent(source);

        Pair<Bitmap, Point> filPair = null;
        if (null != bitmapPair.first) {
            Point point = new Point();
            int[] bounds = bitmapPair.second;
            // The point is the trimmed bitmap's top-left offset, taken from the first two bounds
            // values, and stays at 0,0 unless four values come back.
            if (bounds.length == 4) {
                point.set(bounds[0], bounds[1]);
            }
            filPair = new Pair<>(bitmapPair.first, point);
        }
        return filPair;
    }

    /**
     * Straight-line distance between pointers 0 and 1, so the event must carry at least two
     * pointers; e.g. offsets 3 and 4 give 5.
     */
    private static float pointerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }
}
