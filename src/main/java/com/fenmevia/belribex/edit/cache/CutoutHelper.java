/*
 * Runs an on-screen cutout selection over a CutoutView and reports the final shape through a
 * callback. A touch-down while the selection is active tests the bottom-right handle and the
 * padded border. It then resizes, moves, or, when neither is hit, ends the mode and applies the
 * cutout. A touch-move with no hit drags out a new rectangle from the press point. Each step keeps
 * borderRect padding pixels outside cutoutRect and invalidates the view, so draw() paints the
 * filled shape, a white border and the handle. The heart, star, flower and cloud outlines are
 * parsed once from SVG data, cached, and stretched into cutoutRect on every draw.
 */
package com.fenmevia.belribex.edit.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.edit.widget.CutoutView;

/**
 * 处理抠图的辅助工具
 */
public final class CutoutHelper {
    /**
     * Receives the path, mode and rectangle when applyCutout() reports a shape.
     */
    public CutoutCallback callback;
    // 描边区域
    public RectF borderRect;
    /**
     * Fill colour for the preview shape painted by draw().
     */
    public int color;
    /**
     * One of the CutoutShape constants. With NONE, draw() paints only the border and handle, and
     * applyCutout() reports nothing.
     */
    public int shape = CutoutShape.NONE;
    // 抠图模式开关
    public boolean active = false;
    // 要抠出来的区域（矩形、椭圆）
    public RectF cutoutRect;
    /**
     * Scratch rectangle reused by fitPathToRect(), so drawing a shape path allocates no bounds
     * object.
     */
    private RectF tempBounds = new RectF();
    private int touchSlop;
    private int padding;
    // 拉伸按钮
    private Bitmap handleBitmap;
    private Paint paint;
    private Matrix matrix;
    // 点击的坐标
    private float downX, downY, lastX, lastY;
    private CutoutView view;
    /**
     * Reset on every touch-down and set by the hit tests there. If both are true, onTouchMove()
     * resizes.
     */
    private boolean moving, resizing;
    private float deltaX, deltaY;
    /**
     * Each shape path is parsed on first use and then cached. fitPathToRect() rewrites it in
     * place, so it keeps the geometry of the last draw.
     */
    private Path starPath;
    private Path flowerPath;
    private Path cloudPath;
    private Path heartPath;
    public CutoutHelper(CutoutView cutoutView, CutoutCallback cutoutCallback) {
        this.view = cutoutView;
        this.callback = cutoutCallback;
        // density is the display scale factor; at 3.0 the padding is (int)(15.5) = 15 px and
        // touchSlop is (int)(6.5) = 6 px, with +0.5 rounding to nearest.
        float densityDpi = view.getContext().getResources().getDisplayMetrics().density;
        this.padding = (int) (5.0f * densityDpi + 0.5f);
        this.touchSlop = (int) (2.0f * densityDpi + 0.5f);
        init();
    }

    /**
     * 获取之前设置的抠图形状的SVG路径
     */
    private Path getShapePath() {
        // Stays null for NONE, RECTANGULAR, CIRCULAR and any other value, so callers must check
        // for null.
        Path origin = null;
        if (shape == CutoutShape.LOVE) { // 爱心
            if (heartPath == null) {
                heartPath = com.fenmevia.belribex.pins.render.SvgPathParser.parse("M511.512906 887.046838a33.441647 33.441647 0 0 1-13.183254-2.706645c-16.395412-7.030114-401.51977-175.810145-401.519769-494.309082 0-139.547243 113.532753-253.077949 253.077949-253.077949 59.418274 0 116.882034 21.10262 162.110121 58.778708 45.228087-37.675064 102.691847-58.778708 162.110122-58.778708 139.550313 0 253.083066 113.530706 253.083065 253.077949 0 318.52145-386.088312 487.293295-402.521586 494.320339a33.467229 33.467229 0 0 1-13.156648 2.695388z");
            }
            origin = heartPath;
        } else if (shape == CutoutShape.STARS) { // 星
            if (starPath == null) {
                starPath = com.fenmevia.belribex.pins.render.SvgPathParser.parse("M367.021,608.236l-226.424,89.408l14.962,-243.227l-154.9,-187.97l235.671,-60.915l130.691,-205.58l130.691,205.58l235.671,60.915l-154.9,187.97l14.962,243.227z");
            }
            origin = starPath;
        } else if (shape == CutoutShape.FLOWER) { // 花
            if (flowerPath == null) {
                flowerPath = com.fenmevia.belribex.pins.render.SvgPathParser.parse("M84.741,484.95C34.228,457.15 0,403.416 0,341.69C0,251.437 73.173,178.273 163.437,178.273C180.234,178.273 196.44,180.807 211.693,185.513C210.716,178.287 210.211,170.911 210.211,163.417C210.211,73.164 283.384,0 373.648,0C463.911,0 537.085,73.164 537.085,163.417C537.085,171.858 536.444,180.15 535.21,188.247C552.777,181.795 571.759,178.273 591.563,178.273C681.827,178.273 755,251.437 755,341.69C755,405.097 718.883,460.07 666.096,487.163C680.622,511.582 688.965,540.109 688.965,570.583C688.965,660.836 615.792,734 525.528,734C457.66,734 399.454,692.637 374.749,633.749C350.043,692.637 291.837,734 223.969,734C133.705,734 60.532,660.836 60.532,570.583C60.532,539.183 69.389,509.852 84.741,484.95L84.741,484.95Z");
            }
            origin = flowerPath;
        } else if (shape == CutoutShape.CLOUD) { // 云
            if (cloudPath == null) {
                cloudPath = com.fenmevia.belribex.pins.render.SvgPathParser.parse("M168.688,151.527C145.909,127.038 143.336,97.586 160.969,63.172C187.418,11.551 289.781,2.34 310.431,64.319C314.962,38.57 329.718,20.524 354.699,10.18C410.074,-12.75 490.613,5.184 503.918,55.805C540.043,22.794 579.079,15.849 621.027,34.969C683.949,63.648 687.453,118.867 682.895,140.379C739.611,130.707 777.763,152.038 797.352,204.371C816.94,256.704 807.273,295.477 768.352,320.688C810.5,356.143 821.569,395.59 801.559,439.027C781.548,482.465 745.353,500.475 692.973,493.059C710.03,550.785 694.548,589.984 646.527,610.656C598.507,631.328 552.189,625.247 507.574,592.414C498.027,641.615 460.703,667.141 395.602,668.992C330.5,670.844 288.506,645.275 269.62,592.285C207.787,611.235 160.414,611.475 127.5,593.004C78.129,565.297 77.523,500.523 104.266,483.688C34.458,458.38 -0.117,421.966 0.539,374.445C1.195,326.924 19.723,297.267 56.121,285.473C21.605,241.168 19.663,200.73 50.293,164.16C80.923,127.59 120.388,123.379 168.688,151.527Z");
            }
            origin = cloudPath;
        }
        return origin;
    }

    /**
     * 将路径缩放和移动到指定的区域内（直接在路径上修改）
     *
     * @param target 目标区域
     * @param path   要修改的路径
     */
    private void fitPathToRect(RectF target, Path path) {
        if (path == null) {
            return;
        }
        matrix.reset();
        tempBounds.setEmpty();
        path.computeBounds(tempBounds, true);
        // X and Y are scaled independently, so the outline is stretched to fill the target rather
        // than keeping its aspect ratio. Since the cached path was already fitted last frame, the
        // factors are relative to those bounds. Example: bounds 0..100 x 0..50 and target
        // (200,300)-(400,400) give a scale of 2 on each axis.
        float scaleX = target.width() / tempBounds.width();
        float scaleY = target.height() / tempBounds.height();
        matrix.reset();
        matrix.postScale(scaleX, scaleY, 0, 0);
        path.transform(matrix);
        // Scaling about the origin also moves the left and top edges, so the bounds are measured
        // again before the offset. In the example they become 0..200 x 0..100, and the offset is
        // (200,300).
        tempBounds.setEmpty();
        path.computeBounds(tempBounds, true);
        path.offset(target.left - tempBounds.left, target.top - tempBounds.top);
    }

    /**
     * 初始化
     */
    private void init() {
        this.cutoutRect = new RectF();
        this.borderRect = new RectF();
        this.matrix = new Matrix();
        // The handle image's width sets the size of the touch area in isInsideHandle().
        this.handleBitmap = BitmapFactory.decodeResource(view.getResources(), R.drawable.k6);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setDither(true);
        this.paint.setStyle(Paint.Style.FILL);
    }

    /**
     * 按下开始
     */
    public final void onTouchDown(float x, float y) {
        this.downX = x;
        this.downY = y;
        this.lastX = x;
        this.lastY = y;
        this.resizing = false;
        this.moving = false;
        // When no selection is showing, the press only records the anchor that onTouchMove() may
        // turn into a new rectangle.
        if (this.active) {
            // The handle area overlaps the border's corner, so both checks can pass for the same
            // point.
            this.resizing = isInsideHandle(x, y);
            this.moving = isInsideBorder(x, y);
            this.active = this.moving || this.resizing ? true : false;
            // A press outside both the handle and the border closes the mode and applies whatever
            // rectangle is current.
            if (!this.active) {
                applyCutout();
            }
        }
        view.invalidate();
    }

    /**
     * 移动
     */
    public final void onTouchMove(float x, float y) {
        this.deltaX = x - this.lastX;
        this.deltaY = y - this.lastY;
        this.lastX = x;
        this.lastY = y;
        if (this.resizing) { // 调整大小
            // Only the right and bottom edges follow the finger. The rectangle must stay more than
            // touchSlop wide and high, so it can't collapse or invert; moves that break this are
            // ignored.
            if (lastX > cutoutRect.left + touchSlop && lastY > cutoutRect.top + touchSlop) {
                cutoutRect.set(cutoutRect.left, cutoutRect.top, lastX, lastY);
                borderRect.set(cutoutRect.left - padding, cutoutRect.top - padding, cutoutRect.right + padding, cutoutRect.bottom + padding);
            }
        } else if (this.moving) { // 移动
            // Moving shifts both corners by the same delta, which keeps the size.
            cutoutRect.set(cutoutRect.left + this.deltaX, cutoutRect.top + this.deltaY, cutoutRect.right + this.deltaX, cutoutRect.bottom + this.deltaY);
            borderRect.set(cutoutRect.left - padding, cutoutRect.top - padding, cutoutRect.right + padding, cutoutRect.bottom + padding);
        } else { // 创建新的
            // A rectangle appears only once the finger is more than touchSlop right of and below
            // the press. With a press at (100,100) and a slop of 6, it must pass (106,106);
            // dragging up or left never creates one.
            if (lastX > downX + touchSlop && lastY > downY + touchSlop) {
                this.active = true;
                cutoutRect.set(downX, downY, lastX, lastY);
                borderRect.set(cutoutRect.left - padding, cutoutRect.top - padding, cutoutRect.right + padding, cutoutRect.bottom + padding);
            }
        }
        view.invalidate();
    }

    /**
     * Strict comparisons, so a point exactly on the border line is outside.
     */
    private boolean isInsideBorder(float x, float y) {
        // 指定范围的点都算触摸到了
        return x > borderRect.left && x < borderRect.right && y > borderRect.top && y < borderRect.bottom;
    }

    /**
     * A square of half the handle width on each side of the border's bottom-right corner. Width is
     * used on both axes; a 40 px handle at corner (500,600) accepts x 481..519 and y 581..619.
     */
    private boolean isInsideHandle(float x, float y) {
        // 指定范围的点都算触摸到了
        return x > borderRect.right - handleBitmap.getWidth() / 2 && x < borderRect.right + handleBitmap.getWidth() / 2
                && y > borderRect.bottom - handleBitmap.getWidth() / 2 && y < borderRect.bottom + handleBitmap.getWidth() / 2;
    }

    /**
     * 应用抠图效果，同时也是关闭抠图模式
     */
    public final void applyCutout() {
        // The mode ends even when nothing is reported.
        this.active = false;
        // RectF.isEmpty() is true when left >= right or top >= bottom, as with a rectangle never
        // dragged out. In that case the callback is not called.
        if (cutoutRect.isEmpty()) {
            return;
        }
        Path path = new Path();
        path.moveTo(this.cutoutRect.left, this.cutoutRect.top);
        if (this.shape == CutoutShape.RECTANGULAR) { // 抠矩形
            path.addRect(this.cutoutRect, Path.Direction.CW);
            callback.onCutoutApplied(path, CutoutView.CutoutMode.RECTANGULAR, cutoutRect);
        } else if (this.shape == CutoutShape.CIRCULAR) { // 抠椭圆
            path.addOval(this.cutoutRect, Path.Direction.CW);
            callback.onCutoutApplied(path, CutoutView.CutoutMode.CIRCULAR, cutoutRect);
        } else if (this.shape == CutoutShape.LOVE || this.shape == CutoutShape.STARS || this.shape == CutoutShape.FLOWER || this.shape == CutoutShape.CLOUD) {
            // 一些自定义的SVG路径
            callback.onCutoutApplied(getShapePath(), CutoutView.CutoutMode.CIRCULAR, cutoutRect);
        }
    }

    /**
     * 绘制抠图界面
     *
     * @param canvas 画布
     */
    public final void draw(Canvas canvas) {
        // Nothing is painted while the mode is inactive.
        if (this.active) {
            this.paint.setColor(this.color);
            this.paint.setStyle(Paint.Style.FILL);
            if (this.shape == CutoutShape.RECTANGULAR) { // 抠矩形
                canvas.drawRect(this.cutoutRect, this.paint);
            } else if (this.shape == CutoutShape.CIRCULAR) { // 抠椭圆
                canvas.drawOval(this.cutoutRect, this.paint);
            } else if ((this.shape == CutoutShape.LOVE || this.shape == CutoutShape.STARS || this.shape == CutoutShape.FLOWER || this.shape == CutoutShape.CLOUD)
                    && cutoutRect.width() != 0) {
                // 一些自定义的SVG路径
                Path path = getShapePath();
                if (path != null) {
                    fitPathToRect(cutoutRect, path);
                    canvas.drawPath(path, this.paint);
                }
            }
            // 画边框
            this.paint.setColor(-1);
            this.paint.setStrokeWidth(2.0f);
            this.paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(this.borderRect, this.paint);
            // 画边框右下角的图片
            canvas.drawBitmap(this.handleBitmap, this.borderRect.right - (handleBitmap.getWidth() / 2), this.borderRect.bottom - (handleBitmap.getHeight() / 2), this.paint);
        }
    }

    /**
     * The shapes are plain int constants; values() returns a copy, so callers can't change ALL.
     */
    public static final class CutoutShape {
        public final static int NONE = 1;
        public final static int RECTANGULAR = 2;
        public final static int CIRCULAR = 3;
        public final static int LOVE = 4;
        public final static int STARS = 5;
        public final static int FLOWER = 6;
        public final static int CLOUD = 7;
        private final static int[] ALL = new int[]{NONE, RECTANGULAR, CIRCULAR, LOVE, STARS, FLOWER, CLOUD};

        public static int[] values() {
            return ALL.clone();
        }
    }

    /**
     * Implemented by the owner of the helper to receive the applied shape.
     */
    public interface CutoutCallback {
        void onCutoutApplied(Path path, CutoutView.CutoutMode mode, RectF rect);

        void onCancel();
    }
}
