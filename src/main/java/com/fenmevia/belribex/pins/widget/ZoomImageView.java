/*
 * Image cell that keeps its whole pan, zoom and fit state in one matrix, bgImageMatrix, with
 * savedMatrix and midPoint as scratch state shared with TouchHandler and the two deferred
 * runnables. setBitmapAndInit installs a bitmap and a fresh TouchHandler, then posts runnables
 * that cover-fit the image and record the view size once layout has happened. In fixed mode the
 * image is kept covering the view: size changes rescale or refit it, and settle moves run through
 * one shared ValueAnimator that rebuilds the matrix from a snapshot on each frame. Sibling cells
 * are reached through the grandparent view group, which lets a lifted image float in its own
 * window, highlight the cell under the finger and swap bitmaps with it. In freedom mode the image
 * is fitted inside the view minus a border and centred instead.
 */
package com.fenmevia.belribex.pins.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

@SuppressLint({"NewApi", "AppCompatCustomView"})
public class ZoomImageView extends ImageView {
    static final String TAG = ZoomImageView.class.getSimpleName();

    // Static scratch buffer reused by getMatrixScale and animateScaleTo; every instance shares it.
    private static final float[] matrixValues = new float[9];

    // The image displayed in this ZoomImageView
    public Bitmap bitmap;

    // Window screen
    private WindowManager windowManager;
    private int screenWidth;
    private int screenHeight;

    // Stroke paint for the cell outline drawn in onDraw; initView gives it a 4 dp width.
    private Paint borderPaint;
    // Corner radius of that outline; the default of 0 gives square corners.
    private float cornerRadius;

    // Created on the first onSizeChanged and resized to the full view on each one; onDraw strokes
    // it in fixed mode.
    private RectF borderRect;

    // Layout of the floating window, kept so updateFloatingPosition can move the window by
    // changing x and y.
    private WindowManager.LayoutParams windowParams;

    private Context context;
    boolean debug = true;
    // True by default: enables touch handling, cover-fit sizing and the outline.
    // setFreedomMode(true) clears it.
    boolean fixedMode = true;
    int viewWidthOnUp = 0;
    int viewHeightOnUp = 0;
    int bitmapWidth;
    int bitmapHeight;
    // The single transform applied to the bitmap; gestures, animations and fits all edit it in
    // place and then push it with setImageMatrix.
    public Matrix bgImageMatrix = new Matrix();
    // Snapshot taken at the start of a gesture or animation; each frame or move resets
    // bgImageMatrix to it before applying the new delta.
    Matrix savedMatrix = new Matrix();
    PointF startPoint = new PointF();
    // Shared pivot: the pinch midpoint during gestures, or the image centre set by computeCenter
    // before a fit scale.
    PointF midPoint = new PointF();
    float pinchStartDistance;
    float startRotation = 0;
    float totalRotation = 0;
    private boolean pendingFlag = false;
    // Duration in milliseconds of both settle animations.
    private int animDuration = 250;
    // One 0-to-1 animator reused for every settle move; starting a new one cancels the current one
    // and drops its listeners.
    ValueAnimator animator;
    boolean floatingShown = false;
    // Screen coordinates of the touch-down, where a long-press floating copy is centred.
    int downRawX;
    int downRawY;
    // Floating window size, 1.2 times the view, kept so updateFloatingPosition can keep the window
    // centred under the finger.
    private int floatingWidth;
    private int floatingHeight;
    // Set while a floating window is attached, null after hideFloatingView.
    ImageView floatingView;
    // Posted 500 ms after down and removed by hideFloatingView; if it runs, it shows the floating
    // copy at the down point.
    Runnable longPressRunnable = new Runnable() {
        @Override
        public final void run() {
            floatingShown = true;
            showFloatingView(bitmap, downRawX, downRawY);
        }
    };

    public ZoomImageView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    // Reads the display size and prepares the border paint and the shared animator; MATRIX scale
    // type makes the view draw through the image matrix instead of its own fitting.
    private void initView() {
        WindowManager systemWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = systemWindowManager.getDefaultDisplay().getWidth();
        screenHeight = systemWindowManager.getDefaultDisplay().getHeight();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // For example this gives a 12 px stroke on a density-3 screen.
        borderPaint.setStrokeWidth(4 * dm.density);
        borderPaint.setStyle(Paint.Style.STROKE);

        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(new DecelerateInterpolator());
        setScaleType(ScaleType.MATRIX);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    // Resets the matrix to identity, installs the bitmap and a new TouchHandler, then defers
    // sizing by 100 ms so the view bounds used by the runnables come from a laid-out view; the
    // centre scale runs only if setNeedBitmapTrans(true) was called beforehand.
    public final void setBitmapAndInit(Bitmap bmp) {
        if (bgImageMatrix != null) {
            bgImageMatrix.reset();
        }
        applyBitmap(bmp);
        setOnTouchListener(new TouchHandler(this));

        // 适应当前控件
        if (needBitmapTrans) {
            new Handler().postDelayed(new CenterScaleRunnable(this), 100);
        }

        // 记录初始视图的大小信息
        new Handler().postDelayed(new RecordSizeRunnable(this), 100);
    }

    // Replaces the bitmap and its cached size without touching the matrix, so the old transform
    // applies to the new image until a caller refits it; a null bitmap throws at getWidth.
    public final void applyBitmap(Bitmap bmp) {
        bitmap = bmp;

        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        setImageBitmap(bitmap);
    }

    // Cover-fit scale is the larger of the width and height ratios, so the scaled bitmap fills the
    // view and overflows on one axis: a 1000×500 bitmap in a 400×400 view gives max(0.4, 0.8) =
    // 0.8, which is 800×400.
    final float getInitBitmapScale() {
        float scale;
        int vL = getLeft();
        int vT = getTop();
        int vW = getRight() - getLeft();
        int vH = getBottom() - getTop();
        float scaleX = vW / (float) bitmapWidth;
        float scaleY = vH / (float) bitmapHeight;
        scale = Math.max(scaleX, scaleY);
        if (debug) {
            new StringBuilder("getInitBitmapScale-view-l:").append(vL).append(",t:").append(vT)
                    .append(",w:").append(vW).append(",h:").append(vH).append(",scale:").append
                    (scale);
        }
        return scale;
    }

    //获取当前的matrix
    public Matrix getBgImageMatrix() {
        return bgImageMatrix;
    }

    // Bounds of the drawn image in view coordinates: the translation gives the top-left corner and
    // the drawable size times the matrix scale gives the extent. Scale is the length of the first
    // matrix column, and the rectangle stays axis-aligned. For example scale 0.8, translation
    // (-100, 0) and a 1000×500 drawable give (-100, 0, 700, 400). It needs a drawable, since
    // getDrawable returns null when none is set.
    public RectF getLTRB() {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        float[] f = new float[9];
        bgImageMatrix.getValues(f);
        // Image scale
        float scale = (float) Math.sqrt((f[Matrix.MSCALE_X] * f[Matrix.MSCALE_X]) + (f[Matrix.MSKEW_Y] * f[Matrix.MSKEW_Y]));
        // Image rotation
        float rotAngle = (float) Math.round(Math.atan2(f[Matrix.MSKEW_X], f[Matrix.MSCALE_X]) * (180 / Math.PI));
        // Image tranX and tranY
        float tranX = f[2];
        float tranY = f[5];
        float right = rect.width() * scale + tranX;
        float bot = rect.height() * scale + tranY;
        new StringBuilder().append(rect.width()).append(",").append(rect.height()).append("\n")
                .append(f[0]).append(",")
                .append(f[1]).append(",")
                .append(f[2]).append(",")
                .append(f[3]).append(",")
                .append(f[4]).append(",")
                .append(f[5]).append(",")
                .append(f[6]).append(",")
                .append(f[7]).append(",")
                .append(f[8]).append("\n")
                .append(rect.width() * f[0]).append(",")
                .append(rect.height() * f[0]).append("\n")
                .append(getPaddingTop()).append(",")
                .append(getPaddingLeft()).append(",")
                .append(getPaddingRight()).append(",")
                .append(getPaddingBottom()).append("\n")
                .append((f[1] * 180.0) / Math.PI).append(",")
                .append((f[3] * Math.PI) / 180).append(",")
                .append(startRotation).append(",")
                .append(totalRotation % 360).append(",")
                .append(totalRotation).append("\n")
                .append(tranX).append(",")
                .append(tranY).append(",")
                .append(right).append(",")
                .append(bot).append(",")
                .append(rotAngle).append(",")
                .append(scale).append(",")
                .append(f[0]).append(",")
                .append(f[3]);
        return new RectF(tranX, tranY, right, bot);
    }

    // Rounded rotation in degrees from atan2 of the skew and scale entries, negated so it has the
    // sign passed to postRotate: after postRotate(30), atan2 yields -30, which is returned as 30.
    public float getAngle() {
        float rotAngle = 0f;
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        float[] f = new float[9];
        bgImageMatrix.getValues(f);
        // Image scale
        float scale = (float) Math.sqrt((f[Matrix.MSCALE_X] * f[Matrix.MSCALE_X]) + (f[Matrix.MSKEW_Y] * f[Matrix.MSKEW_Y]));
        // Image rotation
        rotAngle = -(float) Math.round(Math.atan2(f[Matrix.MSKEW_X], f[Matrix.MSCALE_X]) * (180 / Math.PI));
        return rotAngle;
    }

    private float getScale() {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        float[] f = new float[9];
        bgImageMatrix.getValues(f);
        return f[Matrix.MSCALE_X];
    }

    // Scales about the target point, which stays fixed under the scale, then translates that point
    // to the view centre. For example, from identity a 1000×500 bitmap at 0.8 about (500, 250)
    // spans (100, 50, 900, 450), and the shift of (-300, -50) centres it in a 400×400 view. It
    // also overwrites the shared savedMatrix, midPoint and startPoint.
    public final void scaleAtPoint(float scale, float targetX, float targetY) {
        savedMatrix.set(bgImageMatrix);
        midPoint.set(targetX, targetY);
        bgImageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);  //缩放 目标x元素，目标Y元素，缩放中心x元素，缩放中心Y元素。
        startPoint.set(targetX, targetY);
        int vW = getRight() - getLeft();
        int vH = getBottom() - getTop();
        bgImageMatrix.postTranslate(vW / 2 - startPoint.x, vH / 2 - startPoint.y);              // （x,y） 0,0  ---- x+vW/2-startX  ,y+vH/2-startY
        setImageMatrix(bgImageMatrix);
    }

    // Average of the first two pointers, so the event must carry at least two.
    static void midPoint(PointF outPoint, MotionEvent e) {
        float x = e.getX(0) + e.getX(1);
        float y = e.getY(0) + e.getY(1);
        outPoint.set(x / 2, y / 2);
    }

    static float pointerDistance(MotionEvent e) {
        float x = e.getX(0) - e.getX(1);
        float y = e.getY(0) - e.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // True when the image rect reaches or passes every view edge, so no background shows: in a
    // 400×400 view, (-10, 0, 410, 400) covers, while (5, 0, 410, 400) does not because left is
    // above 0.
    final boolean isCoveringView() {
        if (debug) {
            new StringBuilder("view-ltrb: 0, 0, ").append(getWidth()).append(", ").append(getHeight());
        }

        RectF curRectF = getLTRB();
        float l = curRectF.left;
        float t = curRectF.top;
        float r = curRectF.right;
        float b = curRectF.bottom;
        if (debug) {
            new StringBuilder("current-ltrb: ").append(l).append(", ").append(t).append(", ").append(r).append(", ").append(b);
        }

        return !(l > 0 || t > 0 || r < getWidth() || b < getHeight());
    }

    // 根据view矩形边界，平移matrix，使得图像有充满view的趋势
    private PointF getTranslateOffset() {
        // On each axis a gap at the right or bottom is closed first, and a left or top gap only
        // when there is none. For example (20, 0, 380, 400) in a 400-wide view gives deltaX 20,
        // which pins a narrower image to the far edge rather than centring it.
        float deltaX = 0.f;
        float deltaY = 0.f;

        int viewWid = getWidth();
        int viewHig = getHeight();

        RectF curRectF = getLTRB();
        float l = curRectF.left;
        float t = curRectF.top;
        float r = curRectF.right;
        float b = curRectF.bottom;

        if (r < viewWid) {
            deltaX = viewWid - r;
        } else if (l > 0) {
            deltaX = 0 - l;
        } else {
            deltaX = 0;
        }

        if (b < viewHig) {
            deltaY = viewHig - b;
        } else if (t > 0) {
            deltaY = 0 - t;
        } else {
            deltaY = 0;
        }

        return new PointF(deltaX, deltaY);
    }

    // Animated after a finger lift; immediate during a drag or a resize.
    final void translateToBounds(boolean animate) {
        PointF offset = getTranslateOffset();

        if (animate) {
            animateTranslate(offset.x, offset.y);
        } else {
            bgImageMatrix.postTranslate(offset.x, offset.y);
            setImageMatrix(bgImageMatrix);
        }
    }

    // Centres the image rect with one translate: an 800-wide image at left -300 in a 400-wide view
    // targets (400 - 800) / 2 = -200, so it shifts by +100.
    private void centerImage() {
        RectF curRectF = getLTRB();
        float l = curRectF.left;
        float t = curRectF.top;

        float width = curRectF.right - curRectF.left;
        float height = curRectF.bottom - curRectF.top;

        float desX = (getWidth() - width) / 2;
        float desY = (getHeight() - height) / 2;

        bgImageMatrix.postTranslate(desX - l, desY - t);
        setImageMatrix(bgImageMatrix);
    }

    // Each frame rebuilds from the snapshot plus the eased fraction of (dx, dy), so the final
    // matrix is exactly snapshot plus (dx, dy) however many frames run. Old listeners are removed
    // before cancel so the cancel does not notify them, and update listeners are removed so no
    // earlier animation keeps writing the matrix.
    private void animateTranslate(final float dx, final float dy) {
        savedMatrix.set(bgImageMatrix);
        animator.removeAllListeners();
        animator.cancel();
        animator.removeAllUpdateListeners();
        animator.setFloatValues(0f, 1f);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnim) {

                float im = (Float) valueAnim.getAnimatedValue();
                float newDx = dx * im;
                float newDy = dy * im;

                bgImageMatrix.set(savedMatrix);
                bgImageMatrix.postTranslate(newDx, newDy);
                setImageMatrix(bgImageMatrix);
            }
        });
        animator.setDuration(animDuration);
        animator.start();
    }

    // Scales from the current linear scale to scaleEnd about (centerX, centerY) while adding the
    // same fraction of (dx, dy). Each frame applies current/start to the snapshot, so it ends
    // exactly at scaleEnd: with start 0.5 and end 0.8, the halfway frame has scale 0.65 and ratio
    // 1.3.
    private void animateScaleTo(final float dx, final float dy, final float scaleEnd,
                                final float centerX, final float centerY) {
        Matrix rechangeMatrix = bgImageMatrix;
        rechangeMatrix.getValues(matrixValues);
        double aTemp = Math.pow(matrixValues[Matrix.MSCALE_X], 2);
        rechangeMatrix.getValues(matrixValues);
        double bTemp = Math.pow(matrixValues[Matrix.MSKEW_Y], 2);

        final float scaleStart = (float) Math.sqrt(aTemp + bTemp);

        savedMatrix.set(bgImageMatrix);
        animator.removeAllListeners();
        animator.cancel();
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnim) {

                float im = (Float) valueAnim.getAnimatedValue();
                float offsetScale = scaleStart + (scaleEnd - scaleStart) * im;

                float ratio = offsetScale / scaleStart;
                float newDx = dx * im;
                float newDy = dy * im;

                bgImageMatrix.set(savedMatrix);
                bgImageMatrix.postScale(ratio, ratio, centerX, centerY);
                bgImageMatrix.postTranslate(newDx, newDy);
                setImageMatrix(bgImageMatrix);
            }
        });
        animator.setDuration(animDuration);
        animator.start();
    }

    // Uniform scale as the length of the first matrix column, unaffected by rotation: scale 2
    // rotated 90° has MSCALE_X 0 and MSKEW_Y 2, giving 2.
    private static float getMatrixScale(Matrix matrix) {
        Matrix rechangeMatrix = matrix;
        rechangeMatrix.getValues(matrixValues);
        double aTemp = Math.pow(matrixValues[Matrix.MSCALE_X], 2);
        rechangeMatrix.getValues(matrixValues);
        double bTemp = Math.pow(matrixValues[Matrix.MSKEW_Y], 2);
        return (float) Math.sqrt(aTemp + bTemp);

    }

    // Stores the image rect's centre in midPoint, the pivot the fit methods scale about, so the
    // image resizes around its own centre.
    private void computeCenter() {
        RectF curRectF = getLTRB();
        float l = curRectF.left;
        float t = curRectF.top;
        float r = curRectF.right;
        float b = curRectF.bottom;

        float centerX = (l + r) / 2;
        float centerY = (b + t) / 2;

        midPoint.set(centerX, centerY);
    }

    // 将缩放至view的指令,转化为矩形、平移、缩放的组合指令
    public final void fitToView(boolean fromUser) {
        // Below cover-fit (for example vScale 0.8, mScale 0.5, tempScale 1.6) the image returns to
        // vScale about its centre. On a user lift the target pose is probed first: the matrix is
        // scaled up, the edge offset is read, and the scale is undone, so one animation both
        // scales and slides flush. On the resize path the scale is applied at once with no edge
        // correction. At or above cover-fit, only exposed edges are corrected.
        float vScale = getInitBitmapScale();
        float mScale = getMatrixScale(bgImageMatrix);
        if (mScale < vScale) {
            // 缩小时 bitmap.center&scale--->init-view
            float tempScale = vScale / mScale;
            // 组合式动作:缩放
            computeCenter();
            if (fromUser) {
                bgImageMatrix.postScale(tempScale, tempScale, midPoint.x, midPoint.y);
                setImageMatrix(bgImageMatrix);

                //平移
                final PointF offset = getTranslateOffset();
                // 缩放
                bgImageMatrix.postScale(1 / tempScale, 1 / tempScale, midPoint.x, midPoint.y);
                setImageMatrix(bgImageMatrix);

                animateScaleTo(offset.x, offset.y, vScale, midPoint.x, midPoint.y);
            } else {
                bgImageMatrix.postScale(tempScale, tempScale, midPoint.x, midPoint.y);
                setImageMatrix(bgImageMatrix);
            }
        } else {
            setImageMatrix(bgImageMatrix);
            if (!isCoveringView()) {
                translateToBounds(fromUser);
            }
        }
    }

    // Counts cells: the grandparent's children when there is a grandparent, otherwise the
    // parent's, matching the layout findOverlappingViewIndex walks; the count is 0 when the view
    // is detached.
    final int getChildCount() {
        int count = 0;
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            ViewGroup grandParent = (ViewGroup) parent.getParent();
            if (grandParent != null) {
                count = grandParent.getChildCount();
            } else {
                count = parent.getChildCount();
            }
        }
        return count;
    }

    // Thresholds mark the middle third of the view: in a 300×300 view the image must reach left of
    // 100, above 100, right of 200 and below 200, and missing any of these returns true.
    final boolean isOutsideCenterArea() {
        if (debug) {
            new StringBuilder("view-ltrb: 0, 0, ").append(getWidth()).append(", ").append(getHeight());
        }

        RectF curRectF = getLTRB();
        float l = curRectF.left;
        float t = curRectF.top;
        float r = curRectF.right;
        float b = curRectF.bottom;
        if (debug) {
            new StringBuilder("current-ltrb: ").append(l).append(", ").append(t).append(", ").append(r).append(", ").append(b);
        }

        int width = getWidth();
        int height = getHeight();
        int widthStdValue = width / 3;
        int heightStdValue = height / 3;
        int newLeft = widthStdValue;
        int newRight = width - widthStdValue;
        int newTop = heightStdValue;
        int newBottom = height - heightStdValue;
        if (debug) {
            new StringBuilder("threshold-ltrb: ").append(newLeft).append(", ").append(newTop).append(", ").append(newRight).append(", ").append(newBottom);
        }

        return l > newLeft || t > newTop || r < newRight || b < newBottom;
    }

    // Restores this view, detaches the floating window if there is one and removes a pending long
    // press, so it can be called when nothing is shown.
    final void hideFloatingView() {
        floatingShown = false;
        setVisibility(View.VISIBLE);
        if (floatingView != null) {
            windowManager.removeView(floatingView);
            floatingView = null;
        }
        removeCallbacks(longPressRunnable);
    }

    // Replaces any floating window with a new one at 1.2 times the view size, centred on the
    // screen point; a 300×200 view at (500, 800) gives a 360×240 window at (320, 680). The copy
    // uses the current matrix scaled by 1.2 at 60% opacity while this view goes INVISIBLE, keeping
    // its layout space. NOT_TOUCHABLE lets moves keep reaching this view. windowManager is
    // assigned only here.
    void showFloatingView(Bitmap bitmap, int rawX, int rawY) {
        setVisibility(View.VISIBLE);
        if (floatingView != null) {
            windowManager.removeView(floatingView);
            floatingView = null;
        }
        setVisibility(View.INVISIBLE);

        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP | Gravity.START;
        float ratio = 1.2f;
        int vW = (int) (getWidth() * ratio);
        int vH = (int) (getHeight() * ratio);
        floatingWidth = vW;
        floatingHeight = vH;
        windowParams.width = vW;
        windowParams.height = vH;
        int centerX = vW / 2;
        int centerY = vH / 2;
        int x = rawX - centerX;
        int y = rawY - centerY;
        windowParams.x = x;
        windowParams.y = y;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = 0;

        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ScaleType.MATRIX);
        imageView.setImageBitmap(bitmap);

        Matrix newMatrix = new Matrix();
        newMatrix.set(bgImageMatrix);
        newMatrix.postScale(ratio, ratio);
        imageView.setImageMatrix(newMatrix);
        imageView.setAlpha(0.6f);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(imageView, windowParams);
        floatingView = imageView;
    }

    // Keeps the window centred on the finger using the size stored by showFloatingView, so a prior
    // show must have set windowParams and floatingView.
    void updateFloatingPosition(int rawX, int rawY) {
        if (debug) {
            new StringBuilder("rawX: ").append(rawX).append(", rawY: ").append(rawY);
        }

        int x = rawX - floatingWidth / 2;
        int y = rawY - floatingHeight / 2;

        windowParams.x = x;
        windowParams.y = y;
        windowManager.updateViewLayout(floatingView, windowParams);
    }

    // Walks the grandparent's children, taking each child if it is a ZoomImageView, or else the
    // first child of a child group, and skipping this view by hash code. The raw point is tested
    // against each one's screen rect. Hits gain a border and misses lose theirs; when several
    // contain the point the later index wins and the earlier one's border is cleared. Returns that
    // index, or -1.
    int findOverlappingViewIndex(int rawX, int rawY) {
        int resultIndex = -1;
        int selfHash = hashCode();
        int[] location = null;
        ZoomImageView zoomImageView = null;
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            ViewGroup grandParent = (ViewGroup) parent.getParent();
            if (grandParent != null) {
                int childCount = grandParent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = grandParent.getChildAt(i);
                    if (child == null) {
                        continue;
                    }
                    zoomImageView = null;

                    if (child instanceof ZoomImageView) {
                        zoomImageView = (ZoomImageView) child;
                    } else if (child instanceof ViewGroup) {
                        ViewGroup vg = (ViewGroup) child;
                        zoomImageView = (ZoomImageView) vg.getChildAt(0);
                    }

                    if (zoomImageView == null) {
                        continue;
                    }

                    int otherHash = zoomImageView.hashCode();
                    if (otherHash == selfHash) {
                        continue;
                    }

                    location = new int[2];
                    zoomImageView.getLocationOnScreen(location);

                    Rect rect = new Rect(location[0], location[1], location[0]
                            + zoomImageView.getWidth(), location[1] + zoomImageView.getHeight());
                    if (rect.contains(rawX, rawY)) {
                        zoomImageView.setNeedDrawBorder(true);
                        zoomImageView.invalidate();

                        if (child instanceof PathClipLayout) {
                            PathClipLayout postResultLayout = (PathClipLayout) child;
                            postResultLayout.setNeedDrawBorder(true);
                            child.invalidate();
                        }

                        if (resultIndex >= 0) {
                            ViewGroup vg = (ViewGroup) grandParent.getChildAt(resultIndex);
                            if (vg != null) {
                                ZoomImageView triggerZoomImageView = (ZoomImageView) vg.getChildAt(0);
                                if (triggerZoomImageView != null) {
                                    triggerZoomImageView.setNeedDrawBorder(false);
                                    triggerZoomImageView.invalidate();
                                }

                                if (vg instanceof PathClipLayout) {
                                    PathClipLayout postResultLayout = (PathClipLayout) vg;
                                    postResultLayout.setNeedDrawBorder(false);
                                    vg.invalidate();
                                }
                            }
                        }

                        resultIndex = i;
                    } else {
                        zoomImageView.setNeedDrawBorder(false);
                        zoomImageView.invalidate();

                        if (child instanceof PathClipLayout) {
                            PathClipLayout postResultLayout = (PathClipLayout) child;
                            postResultLayout.setNeedDrawBorder(false);
                            child.invalidate();
                        }
                    }
                }
            }
        }
        return resultIndex;
    }

    // Exchanges bitmaps and tags with the cell at targetIndex, reading the target's bitmap and tag
    // before overwriting them. Each side gets a new TouchHandler, keeps its own matrix, and is
    // then cover-fitted and centred for the new bitmap.
    void swapWithView(int targetIndex) {
        ViewGroup child = null;
        ZoomImageView targetImageView = null;
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            ViewGroup grandParent = (ViewGroup) parent.getParent();
            if (grandParent != null) {
                child = (ViewGroup) grandParent.getChildAt(targetIndex);
                if (child != null) {
                    targetImageView = (ZoomImageView) child.getChildAt(0);

                    if (targetImageView != null) {
                        Bitmap targetBitmap = targetImageView.getBitmap();
                        Object targetTag = targetImageView.getTag();

                        targetImageView.applyBitmap(bitmap);
                        targetImageView.setOnTouchListener(new TouchHandler(targetImageView));
                        targetImageView.setImageMatrix(targetImageView.getBgImageMatrix());
                        targetImageView.fillView();
                        targetImageView.centerImage();
                        targetImageView.setTag(getTag());

                        applyBitmap(targetBitmap);
                        setOnTouchListener(new TouchHandler(this));
                        setImageMatrix(bgImageMatrix);
                        fillView();
                        centerImage();
                        setTag(targetTag);
                    }
                }
            }
        }
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    // Chooses between the highlight colour and transparent in onDraw; sibling scans set it.
    private boolean borderVisible = false;

    // Only stores the flag; callers invalidate to get the redraw.
    private void setNeedDrawBorder(boolean borderVisible) {
        this.borderVisible = borderVisible;
        if (debug) {
            new StringBuilder().append(hashCode()).append(" set border flag true");
        }
    }

    // Clears the highlight on every cell reachable through the grandparent, whether the child is a
    // ZoomImageView or a group whose first child is one.
    final void clearBorders() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            ViewGroup grandParent = (ViewGroup) parent.getParent();
            if (grandParent != null) {
                int childCount = grandParent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = grandParent.getChildAt(i);
                    if (child == null) {
                        continue;
                    }

                    if (child instanceof ZoomImageView) {
                        ZoomImageView zoomImageView = (ZoomImageView) child;
                        zoomImageView.setNeedDrawBorder(false);
                        zoomImageView.invalidate();

                    } else if (child instanceof ViewGroup) {
                        ViewGroup vg = (ViewGroup) child;
                        ZoomImageView zoomImageView = (ZoomImageView) vg.getChildAt(0);
                        if (zoomImageView != null) {
                            zoomImageView.setNeedDrawBorder(false);
                            zoomImageView.invalidate();
                        }

                        if (child instanceof PathClipLayout) {
                            PathClipLayout postResultLayout = (PathClipLayout) child;
                            postResultLayout.setNeedDrawBorder(false);
                            child.invalidate();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (fixedMode) {
            if (borderVisible) {
                borderPaint.setColor(0xff4a89ff);
            } else {
                borderPaint.setColor(Color.TRANSPARENT);
            }
            canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
        }
    }

    private boolean initLayout = false; //初始化标识--控制onSizeChanged中的缩放

    // When true, each fixed-mode size change cover-fits and centres the image instead of scaling
    // it by the width ratio.
    public void setInitLayout(boolean isInitLayout) {
        this.initLayout = isInitLayout;
        if (debug) {
            new StringBuilder("setInitLayout: ").append(this.initLayout);
        }
    }

    private boolean needBitmapTrans = false;//是否需要适应当前的view的大小


    // Read only by setBitmapAndInit, so it has to be set before that call.
    public void setNeedBitmapTrans(boolean need) {
        needBitmapTrans = need;
    }

    // When false, the next fixed-mode size change does a full refit and then sets this back to
    // true, so false lasts for one resize.
    private boolean autoScaleEnabled = true;
    //onLayout是否已调用
    private boolean laidOut = false;
    // Set when a fit happens before the first onLayout, so centring waits for layout.
    private boolean pendingFit = false;

    public void setAutoScaleEnable(boolean autoScaleEnabled) {
        this.autoScaleEnabled = autoScaleEnabled;
        if (debug) {
            new StringBuilder("setAutoScaleEnable: ").append(this.autoScaleEnabled);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        laidOut = true;
        if (pendingFit) {
            pendingFit = false;
            centerImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (debug) {
            new StringBuilder("w: ").append(w).append(", oldw: ").append(oldw).append(", h: ")
                    .append(h).append(", oldh: ").append(oldh);
        }
        if (fixedMode) {
            handleAutoScale(w, oldw);
        } else {
            fitWithBorder(this.borderWidth);
            centerImage();
        }

        if (borderRect == null) {
            borderRect = new RectF();
        }
        borderRect.set(0, 0, getWidth(), getHeight());
    }

    // With auto-scale on, the initial layout cover-fits and centres, deferring centring until
    // onLayout has run. Later resizes scale about the origin by the width ratio, so 300 to 450 px
    // gives 1.5, and a first measure with oldw 0 is skipped to avoid dividing by zero. With
    // auto-scale off there is one full refit with edge correction, then auto-scale turns back on.
    private void handleAutoScale(int w, int oldw) {
        if (debug) {
            new StringBuilder("autoScaleEnable: ").append(this.autoScaleEnabled).append(", " +
                    "isInitLayout: ").append(this.initLayout);
        }
        if (this.autoScaleEnabled) {
            if (this.initLayout) {
                //1 适应视图大小
                fillView();
                //2 居中
                if (this.laidOut) {//onlayout调用完毕
                    centerImage();
                } else {
                    pendingFit = true;
                }
            } else if (oldw != 0) {
                float scale = (float) w / (float) oldw;
                bgImageMatrix.postScale(scale, scale);
                setImageMatrix(bgImageMatrix);
            }
        } else {
            fitToView(false);
            setImageMatrix(bgImageMatrix);
            if (!isCoveringView()) {
                translateToBounds(false);
            }
            this.autoScaleEnabled = true;
        }
    }

    // Inset on each side used for freedom-mode fitting.
    private float borderWidth;

    // Refits and centres at once using the current view size.
    public void setBorderWidth(float width) {
        this.borderWidth = width;
        fitWithBorder(this.borderWidth);
        centerImage();
    }

    private void fillView() {
        // Post-scales by target over current about the image centre: current 0.5 and target 0.8
        // give 1.6. The result is not re-centred, so callers follow with centerImage.
        float endScale = computeFitScale(true, 0);//结果上是取大的缩放比例
        //当前的缩放比例
        float currentScale = getMatrixScale(bgImageMatrix);
        float newScale = endScale / currentScale;

        computeCenter();
        bgImageMatrix.postScale(newScale, newScale, midPoint.x, midPoint.y);
        setImageMatrix(bgImageMatrix);
    }

    // 如果传的是true的话,就是正常的适应控件的
    private float computeFitScale(boolean ignoreBorder, float borderWidth) {
        // The larger ratio gives cover-fit and the smaller gives contain-fit inside a border on
        // each side: a 400×300 view, border 10 and 1000×500 bitmap give min(0.38, 0.56) = 0.38.
        float scale = 0;
        int vW = getRight() - getLeft();
        int vH = getBottom() - getTop();
        float scaleX = (vW - 2 * borderWidth) / (float) bitmapWidth;
        float scaleY = (vH - 2 * borderWidth) / (float) bitmapHeight;
        scale = ignoreBorder ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        return scale;
    }

    //添加自由的缩放旋转

    public void setFreedomMode(boolean freedomMode) {
        // Freedom mode is the inverse of fixedMode; while it is on, TouchHandler consumes no
        // events.
        this.fixedMode = !freedomMode;
    }

    //缩放边框的大小
    private void fitWithBorder(float borderWidth) {
        // Like fillView, but contain-fits inside the border so the whole bitmap stays visible;
        // callers centre afterwards.
        float endScale = computeFitScale(false, borderWidth);//结果上是取小的缩放比例
        //当前的缩放比例
        float currentScale = getMatrixScale(bgImageMatrix);
        float newScale = endScale / currentScale;

        computeCenter();
        bgImageMatrix.postScale(newScale, newScale, midPoint.x, midPoint.y);
        setImageMatrix(bgImageMatrix);
    }

}
