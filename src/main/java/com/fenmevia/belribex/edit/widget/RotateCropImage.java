/*
 * Shows a bitmap fitted and centred in the view, turned by the quarter-turn orientationAngle plus
 * a free rotateAngle, with a draggable crop frame on top. updateCropRect computes the fitted
 * bounds and turns normalizedCropRect, whose edges are fractions of the bounds' half sizes, into
 * the pixel frame cropRect. Touch handling edits cropRect and syncNormalizedCropRect writes it
 * back, so the frame survives resizes and orientation changes. onDraw paints the bitmap, a dim
 * overlay outside the frame and the grid. Ratio changes and resets animate, and the state can be
 * exported to and reloaded from an EditCropBitmap.
 */
package com.fenmevia.belribex.edit.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenmevia.belribex.ResourceIds;
import com.fenmevia.belribex.edit.entity.EditCropBitmap;

public class RotateCropImage extends View {

    /**
     * Marks that no pointer is tracked; it is set when the tracked finger lifts during a
     * multi-touch gesture.
     */
    private static final int INVALID_POINTER_ID = -1;

    /**
     * 触摸模式：高位标记拖动的边（上 0x80、下 0x100、左 0x200、右 0x400），
     * 低位区分按比例缩放时以哪条边为准
     */
    private static final class TouchMode {
        static final int MODE_NONE = 0;
        /**
         * Each edge flag is a single bit, so moveCropRect tests it with a mask, and every mode
         * below carries the edge bits it drags.
         */
        static final int MODE_COMPACT_TOP = 0x80;
        static final int MODE_COMPACT_BOTTOM = 0x100;
        static final int MODE_COMPACT_LEFT = 0x200;
        static final int MODE_COMPACT_RIGHT = 0x400;
        /**
         * Each of these eight modes carries exactly one edge bit (162 holds only the top bit, 524
         * only the left bit), so only that edge is clamped; the low bits keep them distinct for
         * the switch in moveCropRect.
         */
        static final int MODE_TOP_LEFT = 162;
        static final int MODE_TOP_RIGHT = 194;
        static final int MODE_BOTTOM_LEFT = 290;
        static final int MODE_BOTTOM_RIGHT = 322;
        static final int MODE_LEFT_TOP = 524;
        static final int MODE_LEFT_BOTTOM = 532;
        static final int MODE_RIGHT_TOP = 1036;
        static final int MODE_RIGHT_BOTTOM = 1044;
        /**
         * These four carry two edge bits each, one horizontal and one vertical, and are the values
         * hitTestHandle returns for corners; with a ratio set, moveCropRect picks which one-edge
         * resize to apply.
         */
        static final int MODE_TOP_LEFT_BOTTOM_RIGHT = 686;
        static final int MODE_BOTTOM_LEFT_TOP_RIGHT = 822;
        static final int MODE_TOP_RIGHT_BOTTOM_LEFT = 1230;
        static final int MODE_BOTTOM_RIGHT_TOP_LEFT = 1366;
        /**
         * Holds all four edge bits, so moveCropRect clamps dx and dy against every side and an
         * offset frame cannot leave the bounds.
         */
        static final int MODE_MOVING = 2046;
    }

    private int overlayColor;
    private int guideColor;
    private int cornerColor;
    private int borderColor;
    private int cornerRadius;
    private int borderStrokeWidth;
    private int guideLineWidth;
    /**
     * A count of n draws n - 1 inner lines, so 3 gives a thirds grid and 1 or less draws none.
     */
    private int gridRowCount;
    private int gridColumnCount;
    /**
     * When true, rows and columns trade places while the orientation is 90 or 270 degrees.
     */
    private boolean swapGridOnRotation;
    /**
     * Half-size in pixels of the square hit area around each corner; no XML attribute sets it.
     */
    private int touchRadius;
    /**
     * Smallest frame side in pixels; with a ratio set, the other side is scaled up from it.
     */
    private int minCropSize;
    // Rect (将要旋转的 Bitmap)
    private RectF unrotatedBounds = new RectF();
    /**
     * The fitted bitmap rectangle after orientationAngle quarter turns, centred on the origin; the
     * frame is clamped to it and normalised against it.
     */
    private RectF rotatedBounds = new RectF();
    /**
     * Scratch rectangle reused on each draw for the enlarged bitmap destination.
     */
    private RectF drawRect = new RectF();
    /**
     * Crop frame in pixels, with the origin at the view centre to match the translated canvas and
     * the shifted touch points.
     */
    private RectF cropRect = new RectF();
    /**
     * The crop frame divided by the half-width and half-height of rotatedBounds, so edges run from
     * -1 to 1 when the frame fills the bounds; empty means no frame yet and makes updateCropRect
     * build a default one.
     */
    private RectF normalizedCropRect = new RectF();
    /**
     * Ratio terms as passed in; they are exported and reported to the listener truncated to int.
     */
    private float cropWidth = 0F;
    private float cropHeight = 0F;
    /**
     * When true the bitmap drawing is clipped to rotatedBounds, hiding the corners pushed out by
     * the free rotation.
     */
    private boolean clipToBounds;
    /**
     * Quarter-turn orientation in degrees; the code divides it by 90 and counts clockwise quarter
     * turns from it.
     */
    public int orientationAngle = 0;
    /**
     * Width over height, or 0 for a free frame; it refers to the unturned image and is inverted
     * before use when the orientation is an odd quarter turn.
     */
    private float aspectRatio = 0F;
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
    /**
     * Last touch position in centred coordinates, used to derive the delta of each move.
     */
    private float lastTouchX;
    private float lastTouchY;
    private int touchMode = TouchMode.MODE_NONE;
    /**
     * Id, not index, of the pointer that began the drag, so moves keep following it while other
     * fingers come and go.
     */
    private int activePointerId;
    private Bitmap bitmap;
    /**
     * Free rotation in degrees added to orientationAngle when drawing; it enlarges the bitmap
     * through getRotateBitmapScale but does not move the frame.
     */
    private float rotateAngle;
    /**
     * Shared by drawCropOverlay, which switches its style, width and color for each pass.
     */
    private Paint paint;
    private ValueAnimator rotateAnimator;
    private ValueAnimator cropAnimator;
    private CropScaleListener cropScaleListener;
    /**
     * Told of the ratio terms, truncated to int, when setCropScale changes them and when
     * loadEditBitmap restores them.
     */
    public interface CropScaleListener
    {
        void onCropScaleChanged(int scaleWidth, int scaleHeight);
    }
    /**
     * Every constructor repeats the same setup: attributes first, then an antialiased paint, then
     * a software layer for this view.
     */
    public RotateCropImage(Context context) {
        super(context);
        initAttributes(context, null);
        paint = new Paint();
        paint.setAntiAlias(true);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public RotateCropImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public RotateCropImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        setLayerType(LAYER_TYPE_SOFTWARE, null);

    }

    public RotateCropImage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Sets dp-based defaults and then overrides them from XML attributes when present. Each dp
     * default is rounded to the nearest pixel: 15dp at density 2.75 gives 41.25 + 0.5, truncated
     * to 41.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        // 设置默认值（相对于系统像素密度，dp -> px）
        touchRadius = (int) (15 * context.getResources().getDisplayMetrics().density + 0.5f); // 15dp
        minCropSize = (int) (30 * context.getResources().getDisplayMetrics().density + 0.5f); // 30dp
        borderStrokeWidth = (int) (2 * context.getResources().getDisplayMetrics().density + 0.5f); // 2dp
        cornerRadius = (int) (5 * context.getResources().getDisplayMetrics().density + 0.5f); // 5dp
        guideLineWidth = (int) (1 * context.getResources().getDisplayMetrics().density + 0.5f); // 1dp
        gridRowCount = 3;
        gridColumnCount = 3;
        swapGridOnRotation = false;
        overlayColor = 0x99000000;
        borderColor = Color.WHITE;
        cornerColor = Color.WHITE;
        guideColor = 0x66FFFFFF;
        clipToBounds = true;

        if (attrs != null) {
            // Attributes are read by their index within the styleable array, so these indices must
            // follow that array's order.
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    ResourceIds.Styleable.RotateCropImage,
                    0, 0);
            minCropSize = a.getDimensionPixelSize(11, minCropSize);
            borderStrokeWidth = a.getDimensionPixelOffset(4, borderStrokeWidth);
            cornerRadius = a.getDimensionPixelOffset(7, cornerRadius);
            guideLineWidth = a.getDimensionPixelOffset(1, guideLineWidth);
            gridRowCount = a.getInteger(2, gridRowCount);
            gridColumnCount = a.getInteger(3, gridColumnCount);
            swapGridOnRotation = a.getBoolean(8, swapGridOnRotation);
            overlayColor = a.getColor(10, overlayColor);
            borderColor = a.getColor(6, borderColor);
            cornerColor = a.getColor(5, cornerColor);
            guideColor = a.getColor(0, guideColor);
            clipToBounds = a.getBoolean(9, clipToBounds);
            // Recycling hands the array back to the framework; it must not be read afterwards.
            a.recycle();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // A size change alters the fitted bounds, so the pixel frame is rebuilt from its
        // normalised copy.
        if (bitmap != null)
            updateCropRect();
    }

    /**
     * 刷新裁剪框
     */
    private void updateCropRect() {
        // Without a laid-out size or a bitmap there is nothing to fit; normalizedCropRect is kept
        // and applied on a later call.
        if (getWidth() == 0 || getHeight() == 0 || bitmap == null) {
            return;
        }
        // 计算 Bitmap 的比例与 View 的大小比例，使得 Bitmap 可以在 View 中居中显示
        float bitmapAspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        // 当前 RotateCropImage 的宽高
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        // 考虑到角度
        // 当角度是 90 度或者 270 度，那么应该交换宽度和高度
        // 然后再根据宽高比需要缩放 Bitmap
        int rectW;
        int rectH;
        // An odd number of quarter turns swaps the displayed axes. Example at 0 degrees: view 1000
        // x 800 and bitmap 400 x 300 (ratio 1.333); 1000 / 800 = 1.25 is not above 1.333, so the
        // rect is 1000 x 750 and leaves bands above and below.
        boolean shouldSwapWidthAndHeight = ((orientationAngle / 90) % 2) == 1;
        if (shouldSwapWidthAndHeight) {
            // When swapped, the displayed width is rectH and the displayed height is rectW, so
            // either rectH takes the view width or rectW takes the view height, whichever fits.
            if (viewHeight / (float) viewWidth > bitmapAspectRatio) {
                rectW = (int) (viewWidth * bitmapAspectRatio);
                rectH = viewWidth;
            } else { // viewHeight / (float) viewWidth <= bitmapAspectRatio
                rectW = viewHeight;
                rectH = (int) (viewHeight / bitmapAspectRatio);
            }
        } else {
            if (viewWidth / (float) viewHeight > bitmapAspectRatio) {
                rectW = (int) (viewHeight * bitmapAspectRatio);
                rectH = viewHeight;
            } else { // viewWidth / (float) viewHeight <= bitmapAspectRatio
                rectW = viewWidth;
                rectH = (int) (viewWidth / bitmapAspectRatio);
            }
        }

        // Centred on the origin, which onDraw places at the view centre; the integer halves drop
        // an odd pixel.
        unrotatedBounds.set(-rectW / 2, -rectH / 2,
                rectW / 2, rectH / 2);

        rotatedBounds.set(unrotatedBounds);

        // 每 90 度顺时针旋转一次
        for (int i = 0; i < orientationAngle; i += 90) {
            rotatedBounds.set(-rotatedBounds.bottom, rotatedBounds.left, -rotatedBounds.top, rotatedBounds.right);
        }

        if (normalizedCropRect.isEmpty()) {
            // Default frame: the whole bounds when free, otherwise the largest centred frame of
            // that ratio; bounds of 1000 x 750 with ratio 1 give width min(1000, 750) = 750 and
            // height 750.
            if (aspectRatio == 0) {
                cropRect.set(rotatedBounds);
            } else {
                float aspectRatio = this.aspectRatio;
                if (shouldSwapWidthAndHeight) {
                    aspectRatio = 1 / aspectRatio;
                }
                cropRect.left = -Math.min(rotatedBounds.width(), (aspectRatio * rotatedBounds.height())) / 2F;
                cropRect.right = -cropRect.left;
                cropRect.bottom = cropRect.width() / aspectRatio / 2F;
                cropRect.top = -cropRect.bottom;
            }
        } else {
            // Scales the normalised frame back to pixels: -0.5 against a width of 1000 gives a
            // left edge at -250.
            cropRect.left = normalizedCropRect.left * (rotatedBounds.width() / 2F);
            cropRect.right = normalizedCropRect.right * (rotatedBounds.width() / 2F);
            cropRect.bottom = normalizedCropRect.bottom * (rotatedBounds.height() / 2F);
            cropRect.top = normalizedCropRect.top * (rotatedBounds.height() / 2F);
        }

        // Written back so the normalised copy matches the frame, including a default built above.
        syncNormalizedCropRect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }

        // The outer save pairs with the final restore and undoes the translation; each inner save
        // and restore keeps its clip local.
        canvas.save();
        // 把画布中心点作为旋转中心
        canvas.translate(getWidth() / 2, getHeight() / 2);

        // The bitmap clip has to be dropped before the overlay, which clips on its own.
        canvas.save();
        // 要绘制的区域（虽然绘制范围是根据屏幕，但是这里会提前剪切好）
        if (clipToBounds) {
            canvas.clipRect(rotatedBounds);
        }
        // 绘制实际旋转后的 Bitmap
        drawRotatedBitmap(canvas);
        canvas.restore();

        // 设置一个 Draw，不绘制裁剪区域
        canvas.save();
        // DIFFERENCE keeps everything outside the frame, so the fill darkens all but the crop area
        // across the whole view, not just over the bitmap.
        canvas.clipRect(cropRect, Region.Op.DIFFERENCE);
        // 裁剪区域的 alpha
        canvas.drawColor(overlayColor);
        canvas.restore();

        // Drawn last so the grid, border and corner dots sit on top of the overlay.
        drawCropOverlay(canvas);
        canvas.restore();
    }

    private void drawRotatedBitmap(Canvas canvas) {
        canvas.save();
        // Turning the canvas by the orientation makes unrotatedBounds land on rotatedBounds; the
        // free angle is added on top.
        canvas.rotate(rotateAngle + orientationAngle);
        // Enlarged so the tilted bitmap still covers the bounds.
        scaleUnrotatedRect(drawRect);
        // Turns on bitmap filtering for the scaled and rotated draw.
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(bitmap, null, drawRect, null);
        canvas.restore();
    }

    private void drawCropOverlay(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(guideLineWidth);
        paint.setColor(guideColor);

        int rowCount = gridRowCount;
        int columnCount = gridColumnCount;
        // Same odd-quarter-turn test as in updateCropRect.
        boolean swapped = ((orientationAngle / 90) % 2) == 1;
        if (swapped && swapGridOnRotation) {
            rowCount = gridColumnCount;
            columnCount = gridRowCount;
        }
        for (int i = 1; i < rowCount; i++) {
            canvas.drawLine(cropRect.left, cropRect.top + (cropRect.height() / rowCount) * i,
                    cropRect.right, cropRect.top + (cropRect.height() / rowCount) * i,
                    paint);
        }
        for (int i = 1; i < columnCount; i++) {
            canvas.drawLine(cropRect.left + (cropRect.width() / columnCount) * i, cropRect.top,
                    cropRect.left + (cropRect.width() / columnCount) * i, cropRect.bottom,
                    paint);
        }

        paint.setStrokeWidth(borderStrokeWidth);
        paint.setColor(borderColor);
        // The border is drawn after the grid, at its own width, so it covers the grid line ends.
        canvas.drawRect(cropRect, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(cornerColor);

        // Filled dots mark the four corners that hitTestHandle accepts.
        canvas.drawCircle(cropRect.left, cropRect.top, cornerRadius, paint);
        canvas.drawCircle(cropRect.left, cropRect.bottom, cornerRadius, paint);
        canvas.drawCircle(cropRect.right, cropRect.top, cornerRadius, paint);
        canvas.drawCircle(cropRect.right, cropRect.bottom, cornerRadius, paint);
    }

    private void scaleUnrotatedRect(RectF rect) {
        float scale = getRotateBitmapScale();
        rect.set(unrotatedBounds.left * scale,
                unrotatedBounds.top * scale,
                unrotatedBounds.right * scale,
                unrotatedBounds.bottom * scale);
    }
    /**
     * Factor by which the fitted rect is enlarged so that, tilted by rotateAngle, it still fills
     * rotatedBounds. theta folds the angle into 0..90 (150 becomes 30); the factor is the
     * half-diagonal times the cosine of the diagonal's angle less theta, over half the short side.
     * For 1000 x 750 at 0 degrees: atan2(1000, 750) is 53.13 degrees, the half-diagonal is 625 and
     * cos 53.13 is 0.6, so 375 / 375 = 1; at 10 degrees cos 43.13 = 0.73 gives about 1.22.
     */
    public float getRotateBitmapScale() {
        float w = rotatedBounds.width();
        float h = rotatedBounds.height();
        float theta = 90 - Math.abs(90 - (Math.abs(rotateAngle) % 180));
        double radians = Math.atan2(Math.max(w, h), Math.min(w, h)) - Math.toRadians(theta);
        double hypotenuse = Math.sqrt(w * w / 4F + h * h / 4F);
        float scale = (float) (hypotenuse * Math.cos(radians) / (Math.min(w, h) / 2F));
        return scale;
    }

    @Override
    @SuppressWarnings("all")
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // 注意调整绘制的原点
                float x = event.getX() - getWidth() / 2;
                float y = event.getY() - getHeight() / 2;
                // hitTestHandle never returns MODE_NONE, so every press starts a drag: on a corner
                // it resizes, elsewhere it moves the frame.
                touchMode = hitTestHandle(x, y);
                if (touchMode != TouchMode.MODE_NONE) {
                    lastTouchX = x;
                    lastTouchY = y;
                    final int pointerIndex = event.getActionIndex();
                    // The pointer id is stored so later moves read this finger even if its index
                    // changes.
                    activePointerId = event.getPointerId(pointerIndex);
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (touchMode != TouchMode.MODE_NONE) {
                    // The tracked pointer is looked up by id on each move, and the delta is taken
                    // from the previous move.
                    float x = event.getX(event.findPointerIndex(activePointerId)) - getWidth() / 2;
                    float y = event.getY(event.findPointerIndex(activePointerId)) - getHeight() / 2;
                    float dx = x - lastTouchX;
                    float dy = y - lastTouchY;
                    moveCropRect(x, y, dx, dy);

                    invalidate();
                    lastTouchX = x;
                    lastTouchY = y;

                    // Synced on every move so a resize or orientation change mid-gesture keeps the
                    // current frame.
                    syncNormalizedCropRect();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // touchMode is not cleared here; the next press replaces it.
                syncNormalizedCropRect();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = event.getActionIndex();
                final int pointerId = event.getPointerId(pointerIndex);
                // Only lifting the tracked finger ends the drag.
                if (pointerId == activePointerId) {
                    touchMode = TouchMode.MODE_NONE;
                    activePointerId = INVALID_POINTER_ID;
                }
                break;
            }
        }
        // Moves and lifts also reach the base View handling, whose result is returned.
        return super.onTouchEvent(event);
    }

    /**
     * Inverse of the mapping in updateCropRect; skipped while the bounds are empty, which also
     * avoids dividing by zero.
     */
    private void syncNormalizedCropRect() {
        if (!rotatedBounds.isEmpty()) {
            normalizedCropRect.set(cropRect.left / (rotatedBounds.width() / 2F),
                    cropRect.top / (rotatedBounds.height() / 2F),
                    cropRect.right / (rotatedBounds.width() / 2F),
                    cropRect.bottom / (rotatedBounds.height() / 2F));
        }
    }

    /**
     * Tests the corners in the order top-left, top-right, bottom-left, bottom-right within a
     * square of touchRadius; when the frame is small enough for hit areas to overlap, the earlier
     * corner wins. Any other press, even outside the frame, moves the frame.
     */
    private int hitTestHandle(float x, float y) {
        if (Math.abs(cropRect.left - x) <= touchRadius && Math.abs(cropRect.top - y) <= touchRadius) {
            return TouchMode.MODE_TOP_LEFT_BOTTOM_RIGHT;
        }
        if (Math.abs(cropRect.right - x) <= touchRadius && Math.abs(cropRect.top - y) <= touchRadius) {
            return TouchMode.MODE_TOP_RIGHT_BOTTOM_LEFT;
        }
        if (Math.abs(cropRect.left - x) <= touchRadius && Math.abs(cropRect.bottom - y) <= touchRadius) {
            return TouchMode.MODE_BOTTOM_LEFT_TOP_RIGHT;
        }
        if (Math.abs(cropRect.right - x) <= touchRadius && Math.abs(cropRect.bottom - y) <= touchRadius) {
            return TouchMode.MODE_BOTTOM_RIGHT_TOP_LEFT;
        }
        return TouchMode.MODE_MOVING;
    }

    private void moveCropRect(float touchX, float touchY, float dx, float dy) {
        // Clamps the delta so no flagged edge passes its bound: with left at -400, bounds left at
        // -500 and dx of -150, dx becomes max(-100, -150) = -100. MODE_MOVING sets all four flags,
        // so both directions are clamped on each axis.
        final boolean left = (touchMode & TouchMode.MODE_COMPACT_LEFT) == TouchMode.MODE_COMPACT_LEFT;
        final boolean right = (touchMode & TouchMode.MODE_COMPACT_RIGHT) == TouchMode.MODE_COMPACT_RIGHT;
        final boolean top = (touchMode & TouchMode.MODE_COMPACT_TOP) == TouchMode.MODE_COMPACT_TOP;
        final boolean bottom = (touchMode & TouchMode.MODE_COMPACT_BOTTOM) == TouchMode.MODE_COMPACT_BOTTOM;
        if (left) {
            dx = Math.max(rotatedBounds.left - cropRect.left, dx);
        }
        if (right) {
            dx = Math.min(rotatedBounds.right - cropRect.right, dx);
        }
        if (top) {
            dy = Math.max(rotatedBounds.top - cropRect.top, dy);
        }
        if (bottom) {
            dy = Math.min(rotatedBounds.bottom - cropRect.bottom, dy);
        }

        if (touchMode == TouchMode.MODE_MOVING) {
            // Moving keeps the size; only the position shifts by the clamped delta.
            cropRect.offset(dx, dy);
        } else {
            // 将 touchX / touchY 限制在 rotatedBounds 中
            touchX = Math.min(rotatedBounds.right, Math.max(rotatedBounds.left, touchX));
            touchY = Math.min(rotatedBounds.bottom, Math.max(rotatedBounds.top, touchY));
            // Inverted for odd quarter turns, as in updateCropRect; 0 stays 0.
            float aspectRatio = this.aspectRatio;
            if ((((orientationAngle / 90) % 2) == 1) && aspectRatio != 0F) {
                aspectRatio = 1F / aspectRatio;
            }
            // Minimum sizes keep the ratio: with minCropSize 90 and ratio 2, minWidth is max(180,
            // 90) = 180 and minHeight is max(45, 90) = 90.
            float minWidth = Math.max(minCropSize * aspectRatio, minCropSize);
            float minHeight = Math.max(aspectRatio == 0 ? 0F : minCropSize / aspectRatio, minCropSize);
            float maxWidth = Math.min(rotatedBounds.width(), (aspectRatio == 0 ? rotatedBounds.width() : aspectRatio * rotatedBounds.height()));
            float maxHeight = Math.min(aspectRatio == 0 ? rotatedBounds.height() : rotatedBounds.width() / aspectRatio, rotatedBounds.height());

            // Each flagged edge stays at least the minimum away from its opposite edge; only a
            // free frame is moved here, while a ratio frame uses the clamped touch values below.
            if ((touchMode & TouchMode.MODE_COMPACT_TOP) == TouchMode.MODE_COMPACT_TOP) {
                touchY = Math.min(cropRect.bottom - minHeight, touchY);
                if (aspectRatio == 0) {
                    cropRect.top = touchY;
                }
            }
            if ((touchMode & TouchMode.MODE_COMPACT_LEFT) == TouchMode.MODE_COMPACT_LEFT) {
                touchX = Math.min(cropRect.right - minWidth, touchX);
                if (aspectRatio == 0) {
                    cropRect.left = touchX;
                }
            }
            if ((touchMode & TouchMode.MODE_COMPACT_BOTTOM) == TouchMode.MODE_COMPACT_BOTTOM) {
                touchY = Math.max(cropRect.top + minHeight, touchY);
                if (aspectRatio == 0) {
                    cropRect.bottom = touchY;
                }
            }
            if ((touchMode & TouchMode.MODE_COMPACT_RIGHT) == TouchMode.MODE_COMPACT_RIGHT) {
                touchX = Math.max(cropRect.left + minWidth, touchX);
                if (aspectRatio == 0) {
                    cropRect.right = touchX;
                }
            }

            // With a ratio set, each corner picks the edge that drives the resize. For the
            // top-left corner with ratio 1, bottom 300, right 300 and touch (-100, 0), the test
            // gives 300 * 1 <= 400, so the top edge drives and the frame becomes 300 square; the
            // smaller candidate frame wins.
            if (aspectRatio > 0) {
                switch (touchMode) {
                    case TouchMode.MODE_TOP_LEFT:
                        resizeTopLeft(touchY, aspectRatio);
                        break;
                    case TouchMode.MODE_LEFT_TOP:
                        resizeLeftTop(touchX, aspectRatio);
                        break;
                    case TouchMode.MODE_TOP_RIGHT:
                        resizeTopRight(touchY, aspectRatio);
                        break;
                    case TouchMode.MODE_RIGHT_TOP:
                        resizeRightTop(touchX, aspectRatio);
                        break;
                    case TouchMode.MODE_BOTTOM_RIGHT:
                        resizeBottomRight(touchY, aspectRatio);
                        break;
                    case TouchMode.MODE_RIGHT_BOTTOM:
                        resizeRightBottom(touchX, aspectRatio);
                        break;
                    case TouchMode.MODE_BOTTOM_LEFT:
                        resizeBottomLeft(touchY, aspectRatio);
                        break;
                    case TouchMode.MODE_LEFT_BOTTOM:
                        resizeLeftBottom(touchX, aspectRatio);
                        break;
                    case TouchMode.MODE_TOP_LEFT_BOTTOM_RIGHT:
                        if ((cropRect.bottom - touchY) * aspectRatio <= cropRect.right - touchX) {
                            resizeTopLeft(touchY, aspectRatio);
                        } else {
                            resizeLeftTop(touchX, aspectRatio);
                        }
                        break;
                    case TouchMode.MODE_TOP_RIGHT_BOTTOM_LEFT:
                        if ((cropRect.bottom - touchY) * aspectRatio <= touchX - cropRect.left) {
                            resizeTopRight(touchY, aspectRatio);
                        } else {
                            resizeRightTop(touchX, aspectRatio);
                        }
                        break;
                    case TouchMode.MODE_BOTTOM_RIGHT_TOP_LEFT:
                        if ((touchY - cropRect.top) * aspectRatio <= touchX - cropRect.left) {
                            resizeBottomRight(touchY, aspectRatio);
                        } else {
                            resizeRightBottom(touchX, aspectRatio);
                        }
                        break;
                    case TouchMode.MODE_BOTTOM_LEFT_TOP_RIGHT:
                        if ((touchY - cropRect.top) * aspectRatio <= cropRect.right - touchX) {
                            resizeBottomLeft(touchY, aspectRatio);
                        } else {
                            resizeLeftBottom(touchX, aspectRatio);
                        }
                        break;
                }
            }
        }
    }

    /**
     * The top edge follows the touch; the left edge comes from height times ratio but stops at the
     * bounds, then the top is recomputed from the width so the ratio holds. With ratio 2, right
     * 300, bottom 300 and bounds left -500: a touch at -100 gives height 400 and left -500; a
     * touch at -200 asks for width 1000, is capped at 800, and the top is pulled back to -100.
     */
    private void resizeTopLeft(float touchY, float aspectRatio) {
        cropRect.top = touchY;
        cropRect.left = cropRect.right - Math.min(cropRect.right - rotatedBounds.left, (aspectRatio * cropRect.height()));
        cropRect.top = cropRect.bottom - cropRect.width() / aspectRatio;
    }

    /**
     * Mirror of resizeTopLeft: the right edge is capped at the right bound before the top is
     * recomputed.
     */
    private void resizeTopRight(float touchY, float aspectRatio) {
        cropRect.top = touchY;
        cropRect.right = cropRect.left + Math.min(rotatedBounds.right - cropRect.left, (aspectRatio * cropRect.height()));
        cropRect.top = cropRect.bottom - cropRect.width() / aspectRatio;
    }

    /**
     * The width follows the touch; the height is derived and capped at the top bound, then the
     * width is recomputed from it.
     */
    private void resizeRightTop(float touchX, float aspectRatio) {
        cropRect.right = touchX;
        cropRect.top = cropRect.bottom - Math.min(cropRect.bottom - rotatedBounds.top, cropRect.width() / aspectRatio);
        cropRect.right = cropRect.left + (aspectRatio * cropRect.height());
    }

    /**
     * As resizeRightTop, but the height grows downward and is capped at the bottom bound.
     */
    private void resizeRightBottom(float touchX, float aspectRatio) {
        cropRect.right = touchX;
        cropRect.bottom = cropRect.top + Math.min(rotatedBounds.bottom - cropRect.top, cropRect.width() / aspectRatio);
        cropRect.right = cropRect.left + (aspectRatio * cropRect.height());
    }

    /**
     * The bottom follows the touch; the width is capped at the right bound and the bottom is
     * recomputed from it.
     */
    private void resizeBottomRight(float touchY, float aspectRatio) {
        cropRect.bottom = touchY;
        cropRect.right = cropRect.left + Math.min(rotatedBounds.right - cropRect.left, (aspectRatio * cropRect.height()));
        cropRect.bottom = cropRect.top + cropRect.width() / aspectRatio;
    }

    /**
     * The bottom follows the touch; the width grows leftward, capped at the left bound, and the
     * bottom is recomputed from it.
     */
    private void resizeBottomLeft(float touchY, float aspectRatio) {
        cropRect.bottom = touchY;
        cropRect.left = cropRect.right - Math.min(cropRect.right - rotatedBounds.left, (aspectRatio * cropRect.height()));
        cropRect.bottom = cropRect.top + cropRect.width() / aspectRatio;
    }

    /**
     * The left edge follows the touch; the height grows downward, capped at the bottom bound, and
     * the left edge is recomputed from it.
     */
    private void resizeLeftBottom(float touchX, float aspectRatio) {
        cropRect.left = touchX;
        cropRect.bottom = cropRect.top + Math.min(rotatedBounds.bottom - cropRect.top, cropRect.width() / aspectRatio);
        cropRect.left = cropRect.right - (aspectRatio * cropRect.height());
    }

    /**
     * The left edge follows the touch; the height grows upward, capped at the top bound, and the
     * left edge is recomputed from it.
     */
    private void resizeLeftTop(float touchX, float aspectRatio) {
        cropRect.left = touchX;
        cropRect.top = cropRect.bottom - Math.min(cropRect.bottom - rotatedBounds.top, cropRect.width() / aspectRatio);
        cropRect.left = cropRect.right - (aspectRatio * cropRect.height());
    }
    /**
     * Setting a bitmap resets orientation, ratio and frame, and animates any free angle back to
     * zero.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        reset();
        invalidate();
    }

    public void setRotateAngle(float angle) {
        // Cancels a running reset animation so its next step cannot overwrite the new angle.
        if (rotateAnimator != null && rotateAnimator.isStarted()) {
            rotateAnimator.cancel();
        }
        rotateAngle = angle;
        invalidate();
    }
    /**
     * 设置裁剪框的宽高比例，任一值为 0 时不限制比例
     *
     * @param width  比例的宽度值
     * @param height 比例的高度值
     */
    public final void setCropScale(float width, float height) {
        // Unchanged terms do nothing, so repeated calls do not restart the animation.
        if (cropWidth != width || cropHeight != height) {
            cropWidth = width;
            cropHeight = height;
            // A zero height gives a free frame, and a zero width alone also gives ratio 0 since 0
            // / h is 0.
            aspectRatio = cropHeight == 0 ? 0 : cropWidth / cropHeight;
            if(cropScaleListener != null)
                cropScaleListener.onCropScaleChanged((int)cropWidth,(int)cropHeight);
            // The target frame is computed into normalizedCropRect, copied to to, and the old
            // value restored, so the animation starts from the current frame.
            RectF from = new RectF();
            RectF to = new RectF();
            from.set(normalizedCropRect);
            if (width == 0 || height == 0) {
                // Clearing both rects makes updateCropRect fall back to the full bounds, which
                // becomes the target.
                cropRect.setEmpty();
                normalizedCropRect.setEmpty();
                updateCropRect();
            } else {
                float aspectRatio = width / height;
                if ((((orientationAngle / 90) % 2) == 1)) {
                    aspectRatio = 1F / aspectRatio;
                }
                // 这里只要调整窗口的宽、高即可
                cropRect.left = -Math.min(rotatedBounds.width(), (aspectRatio * rotatedBounds.height())) / 2F;
                cropRect.right = -cropRect.left;
                cropRect.bottom = cropRect.width() / aspectRatio / 2F;
                cropRect.top = -cropRect.bottom;
                syncNormalizedCropRect();
            }
            to.set(normalizedCropRect);
            normalizedCropRect.set(from);
            animateCropRect(from, to);
        }
    }

    /**
     * Interpolates the normalised frame linearly over 200 ms; each step re-derives the pixel frame
     * through updateCropRect, so it tracks the current bounds. A new call cancels the running one.
     */
    private void animateCropRect(final RectF from, final RectF to) {
        if (cropAnimator != null && cropAnimator.isStarted()) {
            cropAnimator.cancel();
        }
        cropAnimator = ValueAnimator.ofFloat(0F, 1F);
        cropAnimator.setDuration(200).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                normalizedCropRect.set(
                        from.left + (to.left - from.left) * value,
                        from.top + (to.top - from.top) * value,
                        from.right + (to.right - from.right) * value,
                        from.bottom + (to.bottom - from.bottom) * value
                );
                updateCropRect();
                invalidate();
            }
        });
        cropAnimator.start();
    }

    /**
     * Animates the free angle from its current value to 0 over 200 ms, redrawing on each step.
     */
    private void startRotateAnimation() {
        if (rotateAnimator != null && rotateAnimator.isStarted()) {
            rotateAnimator.cancel();
        }
        rotateAnimator = ValueAnimator.ofFloat(rotateAngle, 0);
        rotateAnimator.setDuration(200).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotateAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        rotateAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Animators still running after detach would keep updating and invalidating this view, so
        // both are stopped.
        if (cropAnimator != null && cropAnimator.isStarted()) {
            cropAnimator.cancel();
        }
        if (rotateAnimator != null && rotateAnimator.isStarted()) {
            rotateAnimator.cancel();
        }
    }

    public final void setOrientation(int angle) {
        // Counts clockwise quarter turns from the current orientation: going from 90 to 0 gives (0
        // + 360 - 90) / 90 % 4 = 3.
        int times = ((angle + 360 - orientationAngle) / 90) % 4;
        for (int i = 0; i < times; i++) {
            // Both rects are turned with the same mapping as rotatedBounds; the normalised one
            // stays valid because the bounds' width and height swap as well.
            cropRect.set(-cropRect.bottom, cropRect.left, -cropRect.top, cropRect.right);
            normalizedCropRect.set(-normalizedCropRect.bottom, normalizedCropRect.left, -normalizedCropRect.top, normalizedCropRect.right);
        }
        orientationAngle = angle;
        // Rebuilds the bounds for the new orientation and maps the turned normalised frame back to
        // pixels.
        updateCropRect();
        syncNormalizedCropRect();
        invalidate();
    }

    public final void reset() {
        // Orientation is zeroed without turning the frame, since the frame is cleared below
        // anyway.
        orientationAngle = 0;
        startRotateAnimation();
        // Clears the ratio; when one was set this starts an animation toward the full bounds, the
        // same frame the steps below rebuild.
        setCropScale(0, 0);
        // Emptying both rects makes updateCropRect build the default frame.
        cropRect.setEmpty();
        normalizedCropRect.setEmpty();
        updateCropRect();
        invalidate();
    }

    /**
     * 获取编辑信息
     */
    public EditCropBitmap getEditBitmap() {
        EditCropBitmap editCropBitmap = new EditCropBitmap();
        fillEditBitmap(editCropBitmap);
        return editCropBitmap;
    }
    /**
     * Exports the normalised frame rather than pixels, so the result does not depend on the view
     * size; the free angle is rounded, 12.6 becoming 13, and the scale is the one used for
     * drawing.
     */
    private void fillEditBitmap(EditCropBitmap out) {
        out.setBitmap(bitmap);
        out.setRotateAngle(Math.round(rotateAngle));
        out.setOrientationAngle(orientationAngle);
        out.setScaleCropRect(normalizedCropRect);
        out.setRotateBitmapScale(getRotateBitmapScale());
        out.setCropScale((int) cropWidth, (int) cropHeight);
    }

    /**
     * Restores a saved state. The bitmap is set first because setOrientation relies on
     * updateCropRect, which does nothing without one.
     */
    public final void loadEditBitmap(EditCropBitmap editCropBitmap) {
        if (editCropBitmap != null) {
            bitmap = editCropBitmap.getBitmap();
            setRotateAngle(editCropBitmap.getRotateAngle());

            // Ratio terms are restored directly, without the animation setCropScale would start.
            cropWidth = editCropBitmap.getCropScaleW();
            cropHeight = editCropBitmap.getCropScaleH();
            aspectRatio = cropHeight != 0 ? cropWidth / cropHeight : 0;

            if (cropScaleListener != null) {
                cropScaleListener.onCropScaleChanged((int) cropWidth, (int) cropHeight);
            }
            setOrientation(editCropBitmap.getOrientationAngle());
            // The saved frame replaces whatever setOrientation turned.
            normalizedCropRect.set(editCropBitmap.getScaleCropRect());
            // Before layout the bounds are empty; the saved normalised frame is then applied later
            // by onSizeChanged through updateCropRect.
            if (!rotatedBounds.isEmpty()) {
                cropRect.left = editCropBitmap.getScaleCropRect().left * (rotatedBounds.width() / 2);
                cropRect.right = editCropBitmap.getScaleCropRect().right * (rotatedBounds.width() / 2);
                cropRect.bottom = editCropBitmap.getScaleCropRect().bottom * (rotatedBounds.height() / 2);
                cropRect.top = editCropBitmap.getScaleCropRect().top * (rotatedBounds.height() / 2);
                syncNormalizedCropRect();
                updateCropRect();
            }

        } else {
            // A null state is rejected with an exception instead of being ignored.
            throw new NullPointerException("恢复的 EditCropBitmap 为 null");
        }
    }
    /**
     * Holds one listener; a new one replaces the old, and null stops notifications.
     */
    public void setOnCropScaleChangeListener(CropScaleListener listener)
    {
        cropScaleListener = listener;
    }
}
