/*
 * Records one freehand brush stroke as a smoothed Path plus a trail of sticker bitmaps placed
 * along it, and composites it across three bitmap/canvas pairs supplied by the caller. Within a
 * gesture the touch handlers run in the order onTouchDown, onTouchMove, onTouchUp; they grow the
 * path, add stickers and set the dirty and touchEnded flags. setSelected then renders. With true
 * it draws the stroke straight onto the front canvas. With false it snapshots into the background,
 * redraws through the overlay canvas and, after the gesture ends, writes into the background and
 * sets committed so later calls stop early. Erase mode replaces the stroke with a DST_OUT path.
 */
package com.fenmevia.belribex.edit.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class DoodleLayer extends BrushSource {
    private Context context;

    // Stroke options
    private String title;
    private boolean showOutline = false;

    private DashPathEffect pathEffect;
    private FrameAnimator imageSource;
    private int shadowColor;
    private int shadowRadiusDp;
    private int outlineWidthDp;
    private int outlineColor;
    private int strokeColor;
    private int strokeWidthDp;
    private boolean showStroke = false;
    private boolean rotateStickers = false;
    private int alpha;
    /**
     * Repeating tile of the texture passed to the constructor; null when no texture is given, and
     * only applied to mainPaint when showStroke is set.
     */
    private BitmapShader shader;
    private boolean erasing;
    private int eraserWidthDp;
    private int maxStickerSizeDp;

    // Drawing tools
    private Paint clearPaint;
    private Paint stickerPaint;
    private Paint outlinePaint;
    private Paint mainPaint;
    private Paint eraserPaint;

    // Sticker & geometry data
    private List<StickerItem> stickers;
    /**
     * Extra gap in dp added to the scaled sticker width when onTouchMove decides whether the
     * finger has moved far enough for the next sticker.
     */
    private float stickerSizeDp;
    /**
     * Set by onTouchDown; the next setSelected(false) clears the background and copies frontBitmap
     * into it (and, when erasing, copies the background into the overlay), then resets this flag.
     */
    private boolean dirty = false;
    /**
     * Once true, setSelected(false) returns right after the dirty check, so the commit step runs
     * only once.
     */
    private boolean committed = false;
    /**
     * Set by onTouchUp; the next setSelected(false) performs the commit step and sets committed.
     */
    private boolean touchEnded = false;

    private Bitmap stickerBitmap;
    /**
     * Scale computed for the most recently picked sticker frame; every sticker is drawn with this
     * single value, and it also feeds the spacing threshold.
     */
    private float scale;
    /**
     * Canvas matrix applied to every path and sticker draw; it starts as identity and is
     * package-visible.
     */
    Matrix transform;
    private Matrix stickerMatrix;
    /**
     * Position of the last placed sticker, the origin of the spacing check in onTouchMove.
     */
    private StickerItem lastSticker;
    /**
     * Touch position recorded each time onTouchMove picks a frame, used as the start point of the
     * next sticker's rotation angle.
     */
    private StickerItem lastPoint;
    Path path;

    private String filePath;
    private Bitmap backgroundBitmap;
    private Canvas backgroundCanvas;
    private Bitmap overlayBitmap;
    private Canvas overlayCanvas;
    private Bitmap frontBitmap;
    private Canvas frontCanvas;
    /**
     * Last point accepted into the path; a move shorter than 3 px on both axes from it is not
     * added.
     */
    private float lastTouchX;
    private float lastTouchY;

    public DoodleLayer(Context context, Bitmap backgroundBitmap, Canvas backgroundCanvas,
                       Bitmap frontBitmap, Canvas frontCanvas, int strokeWidthDp, int strokeColor, boolean showStroke,
                       Bitmap shaderTexture, DashPathEffect pathEffect, int shadowRadiusDp, int shadowColor, boolean showOutline,
                       int outlineWidthDp, int outlineColor, List<String> stickerFramePaths, boolean rotateStickers,
                       int maxStickerSizeDp, float stickerSizeDp, String filePath, String title, Canvas overlayCanvas, Bitmap overlayBitmap,
                       boolean erase, int eraserWidthDp, int alpha) {
        this.title = title;
        this.filePath = filePath;

        this.context = context;
        this.erasing = erase;
        this.backgroundBitmap = backgroundBitmap;
        this.backgroundCanvas = backgroundCanvas;
        this.overlayBitmap = overlayBitmap;
        this.overlayCanvas = overlayCanvas;
        this.frontBitmap = frontBitmap;
        this.frontCanvas = frontCanvas;
        this.strokeWidthDp = strokeWidthDp;
        this.alpha = alpha;
        this.strokeColor = strokeColor;
        this.eraserWidthDp = eraserWidthDp;
        this.showStroke = showStroke;
        transform = new Matrix();
        if (shaderTexture != null) {
            shader = new BitmapShader(shaderTexture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        this.pathEffect = pathEffect;
        this.shadowRadiusDp = shadowRadiusDp;
        this.shadowColor = shadowColor;

        this.showOutline = showOutline;
        this.outlineWidthDp = outlineWidthDp;
        this.outlineColor = outlineColor;

        imageSource = new FrameAnimator(this.context, stickerFramePaths);
        this.rotateStickers = rotateStickers;
        this.maxStickerSizeDp = maxStickerSizeDp;
        this.stickerSizeDp = stickerSizeDp;

        stickers = new ArrayList<StickerItem>();
        lastSticker = new StickerItem();
        lastPoint = new StickerItem();
        initPaints();
    }

    private void initPaints() {
        initStrokePaint();
        initOutlinePaint();
        initStickerPaint();
        clearPaint = new Paint();
        // CLEAR used with drawPaint wipes a whole canvas to transparent before it is redrawn.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        initEraserPaint();

        path = new Path();
        stickerMatrix = new Matrix();
    }

    private void initEraserPaint() {
        eraserPaint = new Paint();
        eraserPaint.setAntiAlias(true);
        eraserPaint.setDither(true);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStyle(Paint.Style.STROKE);

        eraserPaint.setColor(Color.WHITE);
        // Converts dp to pixels rounded to the nearest integer: 10 dp at density 2.75 gives 27.5 +
        // 0.5 = 28, which the int cast keeps as 28 px.
        eraserPaint.setStrokeWidth((int) (eraserWidthDp * context.getResources().getDisplayMetrics().density + 0.5f));
        // DST_OUT removes destination pixels under the stroke in proportion to the paint's alpha,
        // so opaque white erases fully and the color itself never appears.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    /**
     * Initialize the stroke paint.
     */
    private void initStrokePaint() {
        mainPaint = new Paint();
        mainPaint.setAntiAlias(true);
        mainPaint.setDither(true);
        mainPaint.setStrokeJoin(Paint.Join.ROUND);
        mainPaint.setStrokeCap(Paint.Cap.ROUND);
        mainPaint.setStyle(Paint.Style.STROKE);

        mainPaint.setColor(strokeColor);
        mainPaint.setStrokeWidth((int) (strokeWidthDp * context.getResources().getDisplayMetrics().density + 0.5f));

        // With a texture, the shader supplies the pixels in place of strokeColor; setting white
        // keeps the paint opaque before alpha is applied at the end.
        if (showStroke) {
            if (shader != null) {
                mainPaint.setColor(Color.WHITE);
                mainPaint.setShader(shader);
            }
        }
        if (pathEffect != null) {
            mainPaint.setPathEffect(pathEffect);
        }

        if (shadowRadiusDp > 0) {
            // Shadow blur radius converted to px with zero x and y offsets, so the shadow
            // surrounds the stroke evenly; skipped when the radius is zero or negative.
            mainPaint.setShadowLayer((int) (shadowRadiusDp * context.getResources().getDisplayMetrics().density + 0.5f), 0, 0, shadowColor);
        }
        // Applied last because setColor above also replaces alpha; setting it earlier would be
        // overwritten.
        mainPaint.setAlpha(alpha);
    }

    /**
     * Initialize the outline paint.
     */
    private void initOutlinePaint() {
        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setDither(true);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        outlinePaint.setStyle(Paint.Style.STROKE);

        outlinePaint.setColor(outlineColor);
        outlinePaint.setStrokeWidth((int) (outlineWidthDp * context.getResources().getDisplayMetrics().density + 0.5f));
        // Set after setColor for the same reason, so the outline and the stroke share one alpha.
        outlinePaint.setAlpha(alpha);
    }

    private void initStickerPaint() {
        stickerPaint = new Paint();
        stickerPaint.setDither(true);

        stickerPaint.setColor(0xFFFFFFFF);
        stickerPaint.setStyle(Paint.Style.STROKE);
        stickerPaint.setStrokeWidth((int) (30 * context.getResources().getDisplayMetrics().density + 0.5f));
        stickerPaint.setStrokeJoin(Paint.Join.ROUND);
        stickerPaint.setStrokeCap(Paint.Cap.ROUND);
        stickerPaint.setAlpha(alpha);
    }

    @Override
    public final void setSelected(boolean selected) {
        if (selected) {
            // save/restore brackets setMatrix so the transform does not stay on frontCanvas after
            // this call; the erase branch restores before its early return for the same reason.
            frontCanvas.save();
            frontCanvas.setMatrix(transform);
            if (path != null) {
                // In erase mode only the eraser path is drawn; outline, stroke and stickers are
                // skipped.
                if (erasing) {
                    frontCanvas.drawPath(path, eraserPaint);
                    frontCanvas.restore();
                    return;
                }
                // The outline is drawn before the main stroke, so the stroke paints over it.
                if (showOutline) {
                    frontCanvas.drawPath(path, outlinePaint);
                }
                if (showStroke) {
                    frontCanvas.drawPath(path, mainPaint);
                }
            }
            if (stickers != null && stickers.size() > 0) {
                for (int i = 0; i < stickers.size(); i++) {
                    if (stickers.get(i).bitmap != null) {
                        // Scales about the bitmap center, then moves the top-left to the touch
                        // point plus the negative half-size offsets, which centres the bitmap
                        // there. For example, a 100x60 bitmap at (300,400) has offsets (-50,-30)
                        // and lands with its top-left at (250,370) before being rotated about the
                        // touch point.
                        stickerMatrix.setScale(scale, scale,
                                stickers.get(i).bitmap.getWidth() / 2,
                                stickers.get(i).bitmap.getHeight() / 2);

                        stickerMatrix.postTranslate(
                                stickers.get(i).x + stickers.get(i).offsetX,
                                stickers.get(i).y + stickers.get(i).offsetY);

                        if (rotateStickers) {
                            stickerMatrix.postRotate(stickers.get(i).rotation, stickers.get(i).x, stickers.get(i).y);
                        }
                        frontCanvas.drawBitmap(stickers.get(i).bitmap, stickerMatrix, stickerPaint);
                    }
                }
            }
            frontCanvas.restore();
        } else {
            // Runs once after each onTouchDown: the background is cleared and replaced with the
            // current frontBitmap contents. In erase mode the overlay receives that same picture,
            // so the eraser cuts into a copy of it.
            if (dirty) {
                backgroundCanvas.drawPaint(clearPaint);
                backgroundCanvas.drawBitmap(frontBitmap, 0, 0, null);
                if (erasing) {
                    overlayCanvas.drawPaint(clearPaint);
                    overlayCanvas.drawBitmap(backgroundBitmap, 0, 0, null);
                }
                dirty = false;
            }
            if (committed) {
                return;
            }
            // Pairs with the restore at the end of either branch, undoing setMatrix(transform) on
            // the overlay.
            overlayCanvas.save();
            if (!erasing) {
                // Front is reset to the background snapshot. The overlay is cleared before its
                // matrix is set, so the whole bitmap is wiped. Stroke and stickers are then drawn
                // onto the overlay, and the overlay is laid over front.
                frontCanvas.drawPaint(clearPaint);
                overlayCanvas.drawPaint(clearPaint);

                frontCanvas.drawBitmap(backgroundBitmap, 0, 0, null);
                overlayCanvas.setMatrix(transform);

                if (path != null) {
                    if (showOutline) {
                        overlayCanvas.drawPath(path, outlinePaint);
                    }
                    if (showStroke) {
                        overlayCanvas.drawPath(path, mainPaint);
                    }
                }
                if (stickers != null && stickers.size() > 0) {
                    for (int i = 0; i < stickers.size(); i++) {
                        if (stickers.get(i).bitmap != null) {
                            stickerMatrix.setScale(scale, scale,
                                    stickers.get(i).bitmap.getWidth() / 2,
                                    stickers.get(i).bitmap.getHeight() / 2);

                            stickerMatrix.postTranslate(
                                    stickers.get(i).x + stickers.get(i).offsetX,
                                    stickers.get(i).y + stickers.get(i).offsetY);

                            if (rotateStickers) {
                                stickerMatrix.postRotate(stickers.get(i).rotation,
                                        stickers.get(i).x, stickers.get(i).y);
                            }
                            overlayCanvas.drawBitmap(stickers.get(i).bitmap, stickerMatrix, stickerPaint);
                        }
                    }
                }
                // After onTouchUp, frontBitmap is drawn into the background here, and committed
                // makes later calls return early.
                if (touchEnded) {
                    committed = true;
                    backgroundCanvas.drawBitmap(frontBitmap, 0, 0, null);
                }
                frontCanvas.drawBitmap(overlayBitmap, 0, 0, null);
                overlayCanvas.restore();
            } else {
                // The overlay already holds the background copy from the dirty step; the eraser
                // path cuts into it and the result is drawn onto the cleared front.
                frontCanvas.drawPaint(clearPaint);
                overlayCanvas.setMatrix(transform);
                if (path != null) {
                    overlayCanvas.drawPath(path, eraserPaint);
                    frontCanvas.drawBitmap(overlayBitmap, 0, 0, null);
                }
                if (touchEnded) {
                    committed = true;
                    backgroundCanvas.drawBitmap(frontBitmap, 0, 0, null);
                }
                overlayCanvas.restore();
            }
        }
    }

    public final void onTouchDown(View view, MotionEvent event) {
        // Starts a new contour at the touch point. Earlier contours stay in path while the sticker
        // list is emptied, and dirty requests a background snapshot on the next render.
        float touchX = event.getX();
        float touchY = event.getY();
        lastPoint.x = touchX;
        lastPoint.y = touchY;
        lastTouchX = touchX;
        lastTouchY = touchY;
        path.moveTo(touchX, touchY);
        stickers.clear();
        dirty = true;
        view.invalidate();
    }

    public final void onTouchMove(View view, MotionEvent event) {
        float currentX = event.getX();
        float currentY = event.getY();
        float deltaX = Math.abs(currentX - lastTouchX);
        float deltaY = Math.abs(currentY - lastTouchY);
        // Smooths the stroke by using the previous point as the control and the midpoint as the
        // end, e.g. last (10,10) and current (20,14) give quadTo(10,10,15,12).
        if ((deltaX >= 3) || (deltaY >= 3)) {
            float touchX = (lastTouchX + currentX) / 2;
            float touchY = (lastTouchY + currentY) / 2;
            path.quadTo(lastTouchX, lastTouchY, touchX, touchY);
            lastTouchX = currentX;
            lastTouchY = currentY;
        }
        view.invalidate();
        float lastX = lastSticker.x;
        float lastY = lastSticker.y;
        // Spacing threshold in px: imageSource.getHalfWidth() doubled and multiplied by the
        // previous scale, plus the stickerSizeDp gap; a null stickerBitmap forces the first pick
        // regardless of distance.
        float minThreshold = scale * imageSource.getHalfWidth() * 2 +
                (int) (stickerSizeDp * context.getResources().getDisplayMetrics().density + 0.5f);
        if (stickerBitmap == null || exceedsDistance(lastX, lastY, currentX, currentY, minThreshold)) {
            stickerBitmap = imageSource.nextFrame();

            if (stickerBitmap != null) {
                float height = stickerBitmap.getHeight();
                float width = stickerBitmap.getWidth();

                // Fits the frame inside a maxStickerSizeDp square while keeping its aspect ratio:
                // with 96 px max and a 200x100 frame, min(96/100, 96/200) = 0.48.
                float scaleHeight = (int) (maxStickerSizeDp * context.getResources().getDisplayMetrics().density + 0.5f) / height;
                float scaleWidth = (int) (maxStickerSizeDp * context.getResources().getDisplayMetrics().density + 0.5f) / width;
                scale = Math.min(scaleHeight, scaleWidth);

                // This local shadows the lastPoint field; the negative half-size offsets centre
                // the bitmap on the touch point when drawn.
                StickerItem lastPoint = new StickerItem(currentX, currentY,
                        -stickerBitmap.getWidth() / 2, -stickerBitmap.getHeight() / 2);

                if (rotateStickers) {
                    // Angle from the previous decision point (the field) to the current touch,
                    // later used as a rotation about the touch point.
                    lastPoint.rotation = AngleCalculator.calculateAngle(this.lastPoint.x, this.lastPoint.y, currentX, currentY);
                }

                lastPoint.bitmap = stickerBitmap;
                stickers.add(lastPoint);
                lastSticker = lastPoint;
            }
            // Updated even when nextFrame returned null, so the next angle starts from here.
            this.lastPoint.x = currentX;
            this.lastPoint.y = currentY;

            view.invalidate();
        }
    }

    public final void onTouchUp(View view, MotionEvent event) {
        touchEnded = true;
        float currentX = event.getX();
        float currentY = event.getY();
        float deltaX = Math.abs(currentX - lastTouchX);
        float deltaY = Math.abs(currentY - lastTouchY);
        // Same 3 px filter and midpoint smoothing as onTouchMove for the final segment; no sticker
        // is added on lift.
        if ((deltaX >= 3) || (deltaY >= 3)) {
            float touchX = (lastTouchX + currentX) / 2;
            float touchY = (lastTouchY + currentY) / 2;
            path.quadTo(lastTouchX, lastTouchY, touchX, touchY);
            lastTouchX = currentX;
            lastTouchY = currentY;
        }

        view.invalidate();
    }

    @Override
    public final String getTitle() {
        return this.title;
    }

    @Override
    public final String getThumbPath() {
        return this.filePath;
    }

    /**
     * Compares Euclidean distance strictly, so points exactly that far apart return false: (0,0)
     * to (3,4) against 5 gives false.
     */
    private static boolean exceedsDistance(float x1, float y1, float x2, float y2,
                                           float distance) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        double abs = Math.abs(dx * dx + dy * dy);
        double sqrt = Math.sqrt(abs);

        return (sqrt > distance);
    }
}
