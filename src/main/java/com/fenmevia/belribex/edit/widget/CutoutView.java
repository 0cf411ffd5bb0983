/*
 * Displays a bitmap scaled to fit the view and lets the user paint a mask over it with a brush,
 * eraser or shape cutouts; it then exports the source pixels under that mask. Touches reach
 * cutoutOkCallback through a ZoomTouchListener: single-finger events become strokes or
 * CutoutHelper calls, and pinch/pan gestures go to setTransform, which rebuilds imageMatrix.
 * Committed strokes and shapes are drawn into cacheBitmap in scaled-image coordinates and pushed
 * as PathEntity objects carrying the imageMatrix of that moment. undo, redo, rebuildCache and
 * getCutoutBitmap replay them through that matrix's inverse. sourceBitmap must be set before the
 * first sized layout, because updateImageSize scales it and scaledBitmap is read everywhere after.
 */
package com.fenmevia.belribex.edit.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import com.fenmevia.belribex.edit.cache.BitmapTrimmer;
import com.fenmevia.belribex.edit.cache.CutoutHelper;
import com.fenmevia.belribex.edit.entity.PathEntity;
import com.fenmevia.belribex.edit.widget.zoom.ZoomAnimator;
import com.fenmevia.belribex.edit.widget.zoom.ZoomTouchListener;
import com.fenmevia.belribex.edit.widget.zoom.ZoomUtils;

import java.util.Stack;

public class CutoutView extends View {
    /**
     * Committed strokes and shapes in order; the cache and the exported mask are rebuilt only from
     * this stack, and ERASER entries must replay after the strokes they clear. addEntity empties
     * redoStack, and undo/redo move entries between the two.
     */
    private final Stack<PathEntity> undoStack = new Stack<>();
    private final Stack<PathEntity> redoStack = new Stack<>();
    /**
     * Installed as this view's OnTouchListener in init; its translation and scale fields are kept
     * equal to the applied transform so the next gesture starts from what is on screen.
     */
    ZoomTouchListener touchController;
    private CutoutMode mode;
    /**
     * callback
     */
    private CutoutListener viewCallback;
    private TouchCallback touchCallback;
    /**
     * offsetX/offsetY and scaleX/scaleY hold the last arguments of setTransform; finishStroke and
     * onCutoutApplied undo them on cacheCanvas (scale 1/scale, then translate -offset) to map view
     * paths into cache space.
     */
    private float offsetY;
    /**
     * ARGB colour of strokePaint and of CutoutHelper; eraserColor below tints the live eraser
     * trail drawn by cursorPaint.
     */
    private int strokeColor = 0x99_FF_5D_79;
    private int eraserColor = 0x80_75_AF_FF;
    private float lastX;
    private float lastY;
    /**
     * Base brush width in view pixels; every draw that damps the width sets it back to this value
     * afterwards, and addEntity copies the paint at this width.
     */
    private float strokeWidth = 1;
    private CutoutHelper cutoutHelper;
    private RectF clipBounds = new RectF();
    private Canvas cacheCanvas;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float offsetX;
    /**
     * Set by a second pointer or a transform gesture during the current touch so finishStroke
     * neither records nor draws the stroke; cleared at the end of onUp.
     */
    private boolean strokeCancelled;
    /**
     * True only between the first onDrag and onUp; onDraw reports a cursor rectangle only while it
     * is true.
     */
    private boolean touchDown = false;
    /**
     * Side of the square cursor region sent to onCutoutRectChanged: 110dp in pixels, e.g. 330 at
     * density 3.
     */
    private float cursorSize;
    /**
     * cutout rect
     */
    private RectF cutoutBounds = new RectF();

    /**
     * scaled bitmap bounds
     */
    private RectF imageBounds = new RectF();

    /**
     * bitmap rect
     */
    private RectF imageRect = new RectF();
    /**
     * Top-left offset that centres scaledBitmap in the view; created lazily by centerImage, and
     * onDraw calls centerImage when it is still null.
     */
    private Point centerPoint;
    private ZoomTouchListener.GestureCallback cutoutOkCallback = new ZoomTouchListener.GestureCallback() {
        @Override
        public void onDown(float x, float y) {
            // Cleared here so a tap with no movement never counts as a drag in onDraw.
            touchDown = false;
            touchPoint.set(x, y);
            // Brush modes start a path and the six shape modes forward to CutoutHelper; ZOOM and
            // AUTO_DRAW start nothing here.
            if (mode == CutoutMode.DAUB || mode == CutoutMode.ERASER) {
                startStroke(x, y);
            } else if (mode == CutoutMode.RECTANGULAR || mode == CutoutMode.CIRCULAR || mode == CutoutMode.LOVE || mode == CutoutMode.STARS || mode == CutoutMode.FLOWER || mode == CutoutMode.CLOUD) {
                cutoutHelper.onTouchDown(x, y);
            }
            if (touchCallback != null) {
                touchCallback.onTouchDown(x, y);
            }
        }

        @Override
        public void onPointerDown() {
            // A second finger abandons the stroke: the flag stops finishStroke from committing it
            // and the reset removes the live path from the next frame.
            strokeCancelled = true;
            if (strokePath != null) {
                strokePath.reset();
                invalidate();
            }
        }

        @Override
        public void onDrag(float x, float y) {
            // Marks a real drag so onDraw starts reporting the cursor rectangle for brush modes.
            touchDown = true;

            touchPoint.set(x, y);
            if (mode == CutoutMode.DAUB || mode == CutoutMode.ERASER) {
                continueStroke(x, y);
            } else if (mode == CutoutMode.RECTANGULAR || mode == CutoutMode.CIRCULAR || mode == CutoutMode.LOVE || mode == CutoutMode.STARS || mode == CutoutMode.FLOWER || mode == CutoutMode.CLOUD) {
                cutoutHelper.onTouchMove(x, y);
            }

            if (touchCallback != null) {
                touchCallback.onTouchMove(x, y);
            }
        }

        @Override
        public void onTransform(float translateX, float translateY, float scaleX, float scaleY) {
            // Panning or zooming also cancels the stroke, and the new transform is applied
            // immediately instead of waiting for the finger to lift.
            strokeCancelled = true;
            setTransform(translateX, translateY, scaleX, scaleY);
        }

        @Override
        public void onUp() {
            touchDown = false;

            // Brush strokes are committed here; for shapes, a non-empty rect calls the helper's
            // callback, which for the cutoutCallback passed in prepareCutoutHelper clears the redo
            // stack.
            if (mode == CutoutMode.DAUB || mode == CutoutMode.ERASER) {
                finishStroke();
            } else if (mode == CutoutMode.RECTANGULAR || mode == CutoutMode.CIRCULAR || mode == CutoutMode.LOVE || mode == CutoutMode.STARS || mode == CutoutMode.FLOWER || mode == CutoutMode.CLOUD) {
                if (!cutoutHelper.cutoutRect.isEmpty()) {
                    cutoutHelper.callback.onCancel();
                }
            }

            if (touchCallback != null) {
                touchCallback.onTouchUp();
            }

            // After every gesture the clamped current and initial states are recomputed first,
            // because applyZoomParams reads both to pick and animate towards a resting position.
            computeCurrentParams();
            computeInitialParams();
            applyZoomParams();

            //恢复值
            strokeCancelled = false;
        }
    };
    // 缩放
    private ValueAnimator zoomAnimator;
    /**
     * Receives each animation frame from ZoomAnimator.animateTransform; it writes the values back
     * into touchController before setTransform so the touch state never lags the drawn state.
     */
    private ZoomAnimator.TransformListener zoomAnimatorListener;
    private Paint strokePaint;
    private int eraserCursorWidth;
    private Paint cursorPaint;
    private boolean erasing = false;
    /**
     * The stroke in progress in view coordinates; only startStroke and continueStroke add to it,
     * so it stays empty in shape modes, and finishStroke resets it.
     */
    private Path strokePath;
    /**
     * image matrix
     */
    private Matrix imageMatrix;
    /**
     * Shared scratch matrix: it holds an entity's inverse during replay, the inverse of
     * imageMatrix in finishStroke, and is handed to ZoomUtils in the fit methods, so its contents
     * are valid only within one use.
     */
    private Matrix inverseMatrix;
    private float[] matrixBuffer;
    /**
     * Scratch copy of a path that is transformed into cache or image space without changing the
     * stored path.
     */
    private Path transformedPath;
    /**
     * During a brush drag onDraw records drawContent into this picture at the size of
     * scaledBitmap; setPicture swaps which instance is recorded.
     */
    private Picture picture;
    /**
     * Last down or drag position in view coordinates; onDraw centres the cursor square on it.
     */
    private PointF touchPoint;
    /**
     * currentParams and initialParams are rebuilt on each finger-up from touchController.
     * initialParams is also reset by computeFitParams to scale equal to the fit ratio at the
     * origin; fitInsideParams centres the whole image and is returned by getFitCenterParams.
     */
    private ZoomAnimator.TransformState currentParams;
    private ZoomAnimator.TransformState initialParams;
    private ZoomAnimator.TransformState fitInsideParams;
    /**
     * scale params of fit outside
     */
    private ZoomAnimator.TransformState fitOutsideParams;

    /**
     * cutout bitmap
     */
    private Bitmap sourceBitmap;
    /**
     * The source scaled to fit inside the view; null until updateImageSize runs with a non-zero
     * size, and most drawing and layout maths dereference it.
     */
    private Bitmap scaledBitmap;
    /**
     * View-sized layer holding committed strokes in scaled-image coordinates; drawContent draws it
     * with imageMatrix, so it pans and zooms with the image.
     */
    private Bitmap cacheBitmap;
    /**
     * Eight floats for four corner points filled by ZoomUtils.transformRectCorners.
     */
    private float[] matrixValues;
    private PointF mappedPoint;
    /**
     * 取景框扣图库
     */
    private CutoutHelper.CutoutCallback cutoutCallback = new CutoutHelper.CutoutCallback() {

        // The path is taken to be in view coordinates: the canvas is mapped by the inverse of the
        // current transform before the draw, and the same path is then recorded with the current
        // imageMatrix.
        @Override
        public void onCutoutApplied(Path path, CutoutMode drawMode, RectF rect) {
            // In shape modes strokePaint is a filled SRC paint set up by prepareCutoutHelper, so
            // the shape area is written into the cache at the stroke colour.
            Paint pp = new Paint(strokePaint);
            // save/restoreToCount keep the inverse transform from leaking into later cache draws.
            int count = cacheCanvas.save();
            cacheCanvas.scale(1 / scaleX, 1 / scaleY);
            cacheCanvas.translate(-offsetX, -offsetY);
            cacheCanvas.drawPath(path, pp);
            cacheCanvas.restoreToCount(count);
            addEntity(path, drawMode, rect);
            invalidate();
        }

        @Override
        public void onCancel() {
            // The redo history is dropped and undo is reported as enabled.
            clearRedoStack();
        }
    };
    /**
     * SRC replaces cache pixels with the paint colour for the brush and shapes; CLEAR, used by
     * ERASER, makes them transparent.
     */
    private Xfermode srcXfermode;
    private Xfermode clearXfermode;

    /**
     * Every constructor ends in init, so paints, matrices and the touch listener exist before any
     * layout pass.
     */
    public CutoutView(Context context) {
        super(context);
        init(context);
    }

    public CutoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CutoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * ##********************************* public interface **********************************************
     */
    public void setCallback(CutoutListener callback) {
        viewCallback = callback;
    }

    public void setTouchCallback(TouchCallback callback) {
        touchCallback = callback;
    }

    /**
     * restore canvas
     */
    public final void reset() {
        // Empties both histories and reports both actions disabled; an active shape is discarded
        // without being applied.
        undoStack.clear();
        redoStack.clear();
        if (viewCallback != null) {
            viewCallback.onUndoStateChanged(false);
            viewCallback.onRedoStateChanged(false);
        }
        if (cutoutHelper != null && cutoutHelper.active) {
            cutoutHelper.active = false;
            cutoutHelper.cutoutRect.setEmpty();
            cutoutHelper.borderRect.setEmpty();
        }
        if (cacheCanvas != null) {
            // The cache is wiped here; when the view already has a size, updateImageSize below
            // replaces it anyway with a fresh empty bitmap.
            cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        // If the view has no size yet, updateImageSize does nothing and the null makes the next
        // onMeasure scale the source again.
        scaledBitmap = null;
        updateImageSize(getWidth(), getHeight());
    }

    /**
     * Leaving a shape mode that has an active shape calls applyCutout, then clears the helper's
     * active flag and rects so the shape is not drawn under the new mode. Going from one shape
     * mode to another also does this, since only equality with the old mode is tested. The helper
     * is non-null whenever the old mode is a shape mode, because prepareCutoutHelper created it.
     */
    public void setMode(CutoutMode m) {
        if (mode == CutoutMode.RECTANGULAR && m != CutoutMode.RECTANGULAR && cutoutHelper.active) {
            cutoutHelper.applyCutout();
            cutoutHelper.active = false;
            cutoutHelper.cutoutRect.setEmpty();
            cutoutHelper.borderRect.setEmpty();
        } else if (mode == CutoutMode.CIRCULAR && m != CutoutMode.CIRCULAR && cutoutHelper.active) {
            cutoutHelper.applyCutout();
            cutoutHelper.active = false;
            cutoutHelper.cutoutRect.setEmpty();
            cutoutHelper.borderRect.setEmpty();
        } else if (mode == CutoutMode.LOVE && m != CutoutMode.LOVE && cutoutHelper.active) {
            cutoutHelper.applyCutout();
            cutoutHelper.active = false;
            cutoutHelper.cutoutRect.setEmpty();
            cutoutHelper.borderRect.setEmpty();
        } else if (mode == CutoutMode.STARS && m != CutoutMode.STARS && cutoutHelper.active) {
            cutoutHelper.applyCutout();
            cutoutHelper.active = false;
            cutoutHelper.cutoutRect.setEmpty();
            cutoutHelper.borderRect.setEmpty();
        } else if (mode == CutoutMode.FLOWER && m != CutoutMode.FLOWER && cutoutHelper.active) {
            cutoutHelper.applyCutout();
            cutoutHelper.active = false;
            cutoutHelper.cutoutRect.setEmpty();
            cutoutHelper.borderRect.setEmpty();
        } else if (mode == CutoutMode.CLOUD && m != CutoutMode.CLOUD && cutoutHelper.active) {
            cutoutHelper.applyCutout();
            cutoutHelper.active = false;
            cutoutHelper.cutoutRect.setEmpty();
            cutoutHelper.borderRect.setEmpty();
        }

        mode = m;
        // A null mode throws NullPointerException at this switch; ZOOM and AUTO_DRAW have no case
        // and leave strokePaint as it is.
        switch (mode) {
            case DAUB:
                // Brush paint: round stroke that writes colour with SRC.
                strokePaint.setXfermode(srcXfermode);
                strokePaint.setStrokeJoin(Paint.Join.ROUND);
                strokePaint.setStrokeCap(Paint.Cap.ROUND);
                strokePaint.setStyle(Paint.Style.STROKE);
                break;
            case ERASER:
                // Same geometry as DAUB but with CLEAR, so drawing it into the cache removes
                // earlier paint.
                strokePaint.setXfermode(clearXfermode);
                strokePaint.setStrokeJoin(Paint.Join.ROUND);
                strokePaint.setStrokeCap(Paint.Cap.ROUND);
                strokePaint.setStyle(Paint.Style.STROKE);
                break;
            case RECTANGULAR:
                // Each shape mode shares the same filled paint and helper and differs only in the
                // shape given to CutoutHelper.
                prepareCutoutHelper();
                cutoutHelper.shape = CutoutHelper.CutoutShape.RECTANGULAR;
                break;
            case CIRCULAR:
                prepareCutoutHelper();
                cutoutHelper.shape = CutoutHelper.CutoutShape.CIRCULAR;
                break;
            case LOVE:
                prepareCutoutHelper();
                cutoutHelper.shape = CutoutHelper.CutoutShape.LOVE;
                break;
            case STARS:
                prepareCutoutHelper();
                cutoutHelper.shape = CutoutHelper.CutoutShape.STARS;
                break;
            case FLOWER:
                prepareCutoutHelper();
                cutoutHelper.shape = CutoutHelper.CutoutShape.FLOWER;
                break;
            case CLOUD:
                prepareCutoutHelper();
                cutoutHelper.shape = CutoutHelper.CutoutShape.CLOUD;
                break;
        }
    }

    /**
     * Switches strokePaint to a filled SRC paint, creates the helper once and passes it the
     * current stroke colour on every call.
     */
    private void prepareCutoutHelper() {
        strokePaint.setXfermode(srcXfermode);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeCap(Paint.Cap.SQUARE);
        strokePaint.setStyle(Paint.Style.FILL);
        if (cutoutHelper == null) {
            cutoutHelper = new CutoutHelper(this, cutoutCallback);
        }
        cutoutHelper.color = strokeColor;
    }

    /**
     * Only RECTANGULAR and CIRCULAR apply an active shape before popping; with an empty stack
     * nothing else happens.
     */
    public final void undo() {
        if (mode == CutoutMode.RECTANGULAR || mode == CutoutMode.CIRCULAR) {
            if (cutoutHelper.active) {
                cutoutHelper.applyCutout();
            }
        }

        if (undoStack.size() > 0) {
            PathEntity oldOne = undoStack.pop();
            redoStack.push(oldOne);

            if (viewCallback != null) {
                viewCallback.onUndoStateChanged(undoStack.size() > 0);
                viewCallback.onRedoStateChanged(redoStack.size() > 0);
            }

            // Erase strokes cannot be reversed one by one, so the cache is cleared and every
            // remaining entity is replayed in order.
            cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            for (PathEntity one : undoStack) {
                if (one.getPath() != null) {
                    // The stored matrix is imageMatrix at commit time; its inverse maps view
                    // coordinates to scaled-image coordinates, and its MSCALE_X equals 1/scale.
                    final float[] values = one.getMatrixArray();
                    inverseMatrix.setValues(values);
                    inverseMatrix.invert(inverseMatrix);
                    inverseMatrix.getValues(matrixBuffer);
                    final float oneScaleX = matrixBuffer[Matrix.MSCALE_X];
                    final float powValue = 0.99f;
                    // Width = stored width × (1/scale) × 0.99^(1/scale − 1). For an entity
                    // committed at scale 2 with width 20: 20 × 0.5 × 0.99^−0.5 ≈ 10.05 image
                    // pixels.
                    final float scaleDamp = (float) Math.pow(powValue, oneScaleX - 1);
                    Paint pp = new Paint(one.getPaint());
                    pp.setStrokeWidth(oneScaleX * one.getPaint().getStrokeWidth() * scaleDamp);
                    transformedPath.set(one.getPath());
                    transformedPath.transform(inverseMatrix);
                    final int sc = cacheCanvas.save();
                    cacheCanvas.drawPath(transformedPath, pp);
                    cacheCanvas.restoreToCount(sc);
                }
            }
            invalidate();
        }
    }

    /**
     * Moves the newest undone entity back and replays the whole undo stack into a cleared cache,
     * exactly as undo does.
     */
    public final void redo() {
        if (redoStack.size() > 0) {
            PathEntity oldOne = redoStack.pop();

            undoStack.push(oldOne);

            if (viewCallback != null) {
                viewCallback.onUndoStateChanged(undoStack.size() > 0);
                viewCallback.onRedoStateChanged(redoStack.size() > 0);
            }

            cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            for (PathEntity one : undoStack) {
                if (one.getPath() != null) {
                    final float[] values = one.getMatrixArray();
                    inverseMatrix.setValues(values);
                    inverseMatrix.invert(inverseMatrix);
                    inverseMatrix.getValues(matrixBuffer);
                    final float oneScaleX = matrixBuffer[Matrix.MSCALE_X];
                    final float powValue = 0.99f;
                    final float scaleDamp = (float) Math.pow(powValue, oneScaleX - 1);
                    Paint pp = new Paint(one.getPaint());
                    pp.setStrokeWidth(oneScaleX * one.getPaint().getStrokeWidth() * scaleDamp);
                    transformedPath.set(one.getPath());
                    transformedPath.transform(inverseMatrix);
                    final int sc = cacheCanvas.save();
                    cacheCanvas.drawPath(transformedPath, pp);
                    cacheCanvas.restoreToCount(sc);
                }
            }
            invalidate();
        }
    }

    /**
     * resize bitmap触发
     */
    private static Bitmap scaleBitmap(Bitmap src, int desireWidth, int desireHeight) {
        float oWidth = src.getWidth();
        float oHeight = src.getHeight();
        final float scale = (oWidth / oHeight) > (desireWidth / (float) desireHeight) ? desireWidth / oWidth : desireHeight / oHeight;
        final Matrix matrix = new Matrix();
        matrix.preScale(scale, scale);
        return Bitmap.createBitmap(src, 0, 0, (int) oWidth, (int) oHeight, matrix, true);
    }

    /**
     * A null bitmap is ignored; the new one is used only at the next updateImageSize (size change,
     * reset, or measure while scaledBitmap is null).
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            this.sourceBitmap = bitmap;
        }
    }

    /**
     * strokePaint is replaced by a copy; entities already hold their own paint copies, so only
     * later strokes use the new width.
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        strokePaint = new Paint(strokePaint);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    /**
     * Commits any active shape, builds an opaque mask at source resolution from undoStack, keeps
     * source pixels only inside it, then trims transparent borders. The int array holds the view's
     * width and height, not the bitmap's.
     */
    public Pair<int[], Bitmap> getCutoutBitmap() {
        if (mode == CutoutMode.RECTANGULAR || mode == CutoutMode.CIRCULAR || mode == CutoutMode.LOVE || mode == CutoutMode.FLOWER || mode == CutoutMode.STARS || mode == CutoutMode.CLOUD) {
            if (cutoutHelper.active) {
                cutoutHelper.applyCutout();
                cutoutHelper.active = false;
                cutoutHelper.cutoutRect.setEmpty();
                cutoutHelper.borderRect.setEmpty();
            }
        }

        Bitmap bmp = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // Adds anti-alias and bitmap filtering to every paint drawn through this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // 画 cutout path
        Paint cutPaint = new Paint();
        cutPaint.setDither(true);
        cutPaint.setAntiAlias(true);
        cutPaint.setFilterBitmap(true);

        // Factor from scaled-image to source pixels, e.g. a 4000-wide source shown 1080 wide gives
        // about 3.704.
        final float rx = bmp.getWidth() / (float) scaledBitmap.getWidth();

        for (PathEntity one : undoStack) {
            if (one.getPath() != null) {
                Path path = new Path(one.getPath());
                // Each path goes view → scaled image via the stored inverse, then postScale(rx) →
                // source pixels; the width gets the same 1/scale and damping as cache replay,
                // times rx.
                inverseMatrix.setValues(one.getMatrixArray());
                inverseMatrix.invert(inverseMatrix);
                inverseMatrix.getValues(matrixBuffer);
                // get one scale
                final float oneScaleX = matrixBuffer[Matrix.MSCALE_X];
                final float mulFactor = 0.99f;
                final float scaleDamp = (float) Math.pow(mulFactor, oneScaleX - 1);
                inverseMatrix.postScale(rx, rx);
                path.transform(inverseMatrix);
                cutPaint.set(one.getPaint());
                // Only alpha matters for the later SRC_IN draw, so an opaque colour gives a
                // full-strength mask; set copies the entity's xfermode, so eraser entries still
                // clear it.
                cutPaint.setColor(Color.BLACK);
                cutPaint.setStrokeWidth(cutPaint.getStrokeWidth() * rx * oneScaleX * scaleDamp);
                canvas.drawPath(path, cutPaint);
            }
        }
        // 画图
        cutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sourceBitmap, 0, 0, cutPaint);

        // trim bitmap
        Bitmap trimBitmap = (Bitmap) BitmapTrimmer.trimTransparent(bmp).first;
        if (trimBitmap != null) {
            return new Pair<>(new int[]{getWidth(), getHeight()}, trimBitmap);
        } else {
            // return default size bitmap
            trimBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas tmpCanvas = new Canvas(trimBitmap);
            tmpCanvas.drawBitmap(sourceBitmap, 0, 0, null);
            return new Pair<>(new int[]{getWidth(), getHeight()}, trimBitmap);
        }
    }

    public void setPicture(Picture picture) {
        this.picture = picture;
    }

    public ZoomTouchListener getTouchListener() {
        return touchController;
    }

    public ZoomAnimator.TransformState getFitCenterParams() {
        return fitInsideParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only a measure pass without a scaled bitmap runs updateImageSize; later size changes
        // arrive through onSizeChanged.
        if (scaledBitmap == null) {
            updateImageSize(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A real size change re-runs updateImageSize so the scaled bitmap, fit states, transform
        // and cache match the new size.
        super.onSizeChanged(w, h, oldw, oldh);

        // compute scale size once
        if (w != oldw || h != oldh) {
            updateImageSize(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With both listeners set, each frame reports onTouchCancel while a brush drag is live and
        // onTouchUp otherwise.
        if (viewCallback != null && touchCallback != null) {
            if (touchDown && !strokeCancelled && (mode == CutoutMode.DAUB || mode == CutoutMode.ERASER)) {
                touchCallback.onTouchCancel();
            } else {
                touchCallback.onTouchUp();
            }
        }

        // scaledBitmap must already exist when onDraw runs, since both centerImage and the picture
        // setup read it.
        if (centerPoint == null) {
            centerImage(getWidth(), getHeight());
        }

        // step 1: draw background image
        drawContent(canvas);

        Canvas pictureCanvas = null;
        if (picture != null) {
            // Recording starts on every frame, so endRecording below runs on both paths.
            pictureCanvas = picture.beginRecording(scaledBitmap.getWidth(), scaledBitmap.getHeight());
        }


        // Outside a brush drag, the recording is closed with a transparent fill and a zero
        // rectangle is reported; since shapes never touch strokePath, shape modes always report
        // zeros.
        if (strokePath.isEmpty() || !touchDown) {
            if (pictureCanvas != null) {
                pictureCanvas.drawColor(Color.TRANSPARENT);
            }
            if (picture != null) {
                picture.endRecording();
            }
            if (viewCallback != null) {
                viewCallback.onCutoutRectChanged(0, 0, 0, 0);
            }
            return;
        }

        // The live frame, image plus strokes, is copied into the picture for the listener's use.
        drawContent(pictureCanvas);
        if (picture != null) {
            picture.endRecording();
        }

        float width = getWidth();
        float height = getHeight();
        float bitmapWidth = imageRect.width();
        float bitmapHeight = imageRect.height();

        // The image is assumed centred, using its current scaled size from imageRect rather than
        // the actual translation.
        float bitmapXInView = (width - bitmapWidth) / 2;

        float bitmapYInView = (height - bitmapHeight) / 2;

        //真实坐标
        float leftValue = Math.min(Math.max(bitmapXInView, 0), width - cursorSize);
        float rightValue = Math.min(Math.max(bitmapXInView + imageRect.width() - cursorSize, 0), width - cursorSize);
        float topValue = Math.min(Math.max(bitmapYInView, 0), height - cursorSize);
        float bottomValue = Math.min(Math.max(bitmapYInView + imageRect.height() - cursorSize, 0), height - cursorSize);

        float innerX = Math.min(Math.max(touchPoint.x - cursorSize * 0.5f, leftValue), rightValue);
        float innerY = Math.min(Math.max(touchPoint.y - cursorSize * 0.5f, topValue), bottomValue);

        cutoutBounds.set(innerX, innerY, innerX + cursorSize, innerY + cursorSize);

        //bitmap坐标
        float bitmapXInImage = (width - scaledBitmap.getWidth()) / 2;
        float bitmapYInImage = (height - scaledBitmap.getHeight()) / 2;
        float x = innerX - bitmapXInImage;
        float y = innerY - bitmapYInImage;

        float x1 = x + cursorSize;
        float y1 = y + cursorSize;

        if (viewCallback != null) {
            viewCallback.onCutoutRectChanged(x, y, x1, y1);
        }
    }

    /**
     * init paint
     */
    private void init(Context context) {
        strokePath = new Path();

        // 3dp rounded down after +0.5, e.g. 9 at density 3; width of the white ring around the
        // eraser.
        eraserCursorWidth = (int) (context.getResources().getDisplayMetrics().density * 3 + 0.5f);

        initPaints();

        imageMatrix = new Matrix();
        inverseMatrix = new Matrix();

        // 局部变量
        matrixBuffer = new float[9];
        transformedPath = new Path();
        touchPoint = new PointF();
        picture = new Picture();
        matrixValues = new float[8];
        mappedPoint = new PointF();

        // The view size is 0 during construction; updateImageSize later gives the listener real
        // bounds through setBounds.
        touchController = new ZoomTouchListener(getWidth(), getHeight());
        touchController.listener = cutoutOkCallback;
        setOnTouchListener(touchController);

        // 缩放
        zoomAnimator = new ValueAnimator();
        // Animation frames update the gesture state before applying it, so a touch during or after
        // the animation continues from the animated position.
        zoomAnimatorListener = new ZoomAnimator.TransformListener() {
            @Override
            public void onTransform(float mx, float my, float scaleFactorX, float scaleFactorY) {
                touchController.translation.set(mx, my);
                touchController.scaleX = scaleFactorX;
                touchController.scaleY = scaleFactorY;

                setTransform(mx, my, scaleFactorX, scaleFactorY);
            }
        };
        cursorSize = (int) (context.getResources().getDisplayMetrics().density * 110f + 0.5f);
    }

    private void initPaints() {
        // strokePaint draws into the cache and the live brush path; cursorPaint draws only the
        // live eraser trail and ring.
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        srcXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

        strokePaint.setDither(true);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setXfermode(srcXfermode);

        cursorPaint.setDither(true);
        cursorPaint.setColor(eraserColor);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeJoin(Paint.Join.ROUND);
        cursorPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * The cache matches the view size. Entities are replayed with their own paints through the
     * inverse of their stored matrices.
     */
    private void rebuildCache(int width, int height) {
        // A new bitmap replaces the old cache, so no clear is needed before replay; the width
        // formula matches undo.
        cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(cacheBitmap);
        // 重新根据之前的记录绘制图形，防止缩放等操作变没了
        for (PathEntity one : undoStack) {
            if (one.getPath() != null) {
                inverseMatrix.setValues(one.getMatrixArray());
                inverseMatrix.invert(inverseMatrix);
                inverseMatrix.getValues(matrixBuffer);
                final float oneScaleX = matrixBuffer[Matrix.MSCALE_X];
                final float scaleDamp = (float) Math.pow(0.99f, oneScaleX - 1);
                Paint pp = new Paint(one.getPaint());
                pp.setStrokeWidth(oneScaleX * one.getPaint().getStrokeWidth() * scaleDamp);
                transformedPath.set(one.getPath());
                transformedPath.transform(inverseMatrix);
                cacheCanvas.drawPath(transformedPath, pp);
            }
        }
    }

    /**
     * Always reports undo enabled and redo disabled; it is called after addEntity and from the
     * shape helper's cancel callback.
     */
    private void clearRedoStack() {
        if (!redoStack.empty()) {
            redoStack.clear();
        }

        if (viewCallback != null) {
            viewCallback.onUndoStateChanged(true);
            viewCallback.onRedoStateChanged(false);
        }
    }

    private void startStroke(float x, float y) {
        if (mode == CutoutMode.ERASER) {
            // Makes drawContent show the eraser trail and ring until finishStroke clears it.
            erasing = true;
        }

        lastX = x;
        lastY = y;
        if (strokePath == null) {
            strokePath = new Path();
        }
        strokePath.moveTo(x, y);
    }

    private void continueStroke(float x, float y) {
        // Smooths with quadratic curves whose control point is the previous touch and whose end is
        // the midpoint. Example: previous (100,100), new (120,110) → curve to (110,105).
        strokePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
        invalidate();

        lastX = x;
        lastY = y;
    }

    private void finishStroke() {
        // add to stack
        if (!strokeCancelled) {
            if (!strokePath.isEmpty()) {
                addEntity(strokePath, mode, null);
            }
        }

        // daub偏移时绘制原画布
        if (mode == CutoutMode.DAUB && !strokeCancelled && !strokePath.isEmpty()) {
            final int sc = cacheCanvas.save();
            cacheCanvas.scale(1 / scaleX, 1 / scaleY);
            cacheCanvas.translate(-offsetX, -offsetY);
            final float powValue = 0.99f;
            final float scaleDamp = (float) Math.pow(powValue, scaleX - 1);
            strokePaint.setStrokeWidth(scaleDamp * strokeWidth);
            cacheCanvas.drawPath(strokePath, strokePaint);
            strokePaint.setStrokeWidth(strokeWidth);
            cacheCanvas.restoreToCount(sc);
        }

        // 橡皮檫 偏移时绘制原画布
        if (mode == CutoutMode.ERASER) {
            inverseMatrix.reset();
            imageMatrix.invert(inverseMatrix);

            inverseMatrix.getValues(matrixBuffer);
            // 当前矩阵的缩放大小
            final float oneScaleX = matrixBuffer[Matrix.MSCALE_X];
            final float powValue = 0.99f;
            final float scaleDamp = (float) Math.pow(powValue, oneScaleX - 1);
            strokePaint.setStrokeWidth(oneScaleX * strokeWidth * scaleDamp);

            transformedPath.set(strokePath);
            transformedPath.transform(inverseMatrix);
            if (!strokeCancelled) {
                cacheCanvas.drawPath(transformedPath, strokePaint);
            }
            strokePaint.setStrokeWidth(strokeWidth);
            erasing = false;
        }

        invalidate();
        // Reset after invalidate; the next frame draws with an empty live path.
        strokePath.reset();
    }

    /**
     * Copies path and paint so later changes to strokePath or strokePaint don't alter history,
     * stores the current imageMatrix values for replay, and copies the shape rect when one is
     * given.
     */
    private void addEntity(Path path, CutoutMode drawMode, RectF rect) {
        Path cachePath = new Path(path);
        Paint cachePaint = new Paint(strokePaint);
        PathEntity pathEntity = new PathEntity(cachePath, cachePaint);
        pathEntity.setDrawMode(drawMode);
        if (rect != null) {
            pathEntity.setRect(new RectF(rect.left, rect.top, rect.right, rect.bottom));
        }
        imageMatrix.getValues(matrixBuffer);
        pathEntity.setMatrixArray(matrixBuffer);
        undoStack.add(pathEntity);

        clearRedoStack();
    }

    private void centerImage(int vw, int vh) {
        if (centerPoint == null) {
            centerPoint = new Point();
        }

        // Integer division, e.g. (1920 − 810) / 2 = 555.
        centerPoint.x = (vw - scaledBitmap.getWidth()) / 2;
        centerPoint.y = (vh - scaledBitmap.getHeight()) / 2;
    }

    /**
     * Does nothing until the view has a size. sourceBitmap must be set before the first measure.
     * The scaled bitmap is always made from the source. Every call resets the transform to
     * centred at scale 1 and rebuilds the cache.
     */
    private void updateImageSize(int vw, int vh) {
        if (vw > 0 && vh > 0) {
            if (scaledBitmap != null) {
                // Both branches scale from sourceBitmap, so repeated calls never compound scaling
                // losses.
                scaledBitmap = scaleBitmap(sourceBitmap, vw, vh);
            } else {
                scaledBitmap = scaleBitmap(sourceBitmap, vw, vh);
            }

            imageBounds.set(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());
            computeFitParams();

            // Integer division before widening to float; the image starts centred at scale 1
            // because scaleBitmap already fits it.
            float bitmapX = (getWidth() - scaledBitmap.getWidth()) / 2;
            float bitmapY = (getHeight() - scaledBitmap.getHeight()) / 2;
            setTransform(bitmapX, bitmapY, 1, 1);

            // The gesture listener gets the same bounds, translation and scale so the next gesture
            // starts from the drawn state.
            touchController.setBounds(getWidth(), getHeight(), scaledBitmap.getWidth(), scaledBitmap.getHeight());
            touchController.translation.set(bitmapX, bitmapY);
            touchController.scaleX = touchController.scaleY = 1;

            // set has alpha first
            scaledBitmap.setHasAlpha(true);
            centerImage(vw, vh);

            invalidate();
            // The cache is replaced at view size and replayed from undoStack, so committed strokes
            // survive a resize.
            rebuildCache(vw, vh);

            if (viewCallback != null) {
                viewCallback.onBitmapChanged(scaledBitmap);
            }
        }
    }

    private void drawContent(Canvas canvas) {
        // The clip is the image's on-screen rectangle, so the cache and live overlays never draw
        // outside the image.
        if (scaledBitmap != null) {
            canvas.drawBitmap(scaledBitmap, imageMatrix, null);
            // clipRect
            clipBounds.set(imageBounds);
            imageMatrix.mapRect(clipBounds);
            canvas.clipRect(clipBounds);
        }

        if (cacheBitmap != null) {
            canvas.drawBitmap(cacheBitmap, imageMatrix, null);
        }

        if (mode == CutoutMode.DAUB && !strokePath.isEmpty()) {
            // The xfermode is removed so the translucent colour blends over the view instead of
            // replacing it; the SRC mode is put back afterwards.
            strokePaint.setXfermode(null);
            imageMatrix.getValues(matrixBuffer);
            final float powValue = 0.99f;
            final float scaleDamp = (float) Math.pow(powValue, matrixBuffer[Matrix.MSCALE_X] - 1);
            strokePaint.setStrokeWidth(scaleDamp * strokeWidth);
            canvas.drawPath(strokePath, strokePaint);
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setXfermode(srcXfermode);
        }

        // Eraser feedback: the trail in the eraser colour, then a white ring at the last touch
        // with radius half the current brush width.
        if (mode == CutoutMode.ERASER && erasing) {
            cursorPaint.setStrokeWidth(strokeWidth);
            cursorPaint.setColor(eraserColor);
            canvas.drawPath(strokePath, cursorPaint);

            if (!strokeCancelled) {
                cursorPaint.setStrokeWidth(eraserCursorWidth);
                cursorPaint.setColor(Color.WHITE);
                canvas.drawCircle(lastX, lastY, strokePaint.getStrokeWidth() / 2, cursorPaint);
            }
        }

        if (mode == CutoutMode.RECTANGULAR || mode == CutoutMode.CIRCULAR || mode == CutoutMode.LOVE || mode == CutoutMode.STARS || mode == CutoutMode.FLOWER || mode == CutoutMode.CLOUD) {
            // In shape modes prepareCutoutHelper has already created the helper, so this call is
            // reached only with a non-null helper.
            cutoutHelper.draw(canvas);
        }
    }

    /**
     * image中心点的不同情况的缩放参数
     */
    private void computeFitParams() {
        // Fit-inside uses the smaller view/bitmap ratio and fit-outside uses the larger. Example:
        // view 1080×1920, bitmap 1080×810 gives wr=1, hr≈2.370. Fit-inside is scale 1 at (0,555);
        // fit-outside is scale 2.370, about 2560 wide, at (−740,0).
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float bitmapWidth = scaledBitmap.getWidth();
        float bitmapHeight = scaledBitmap.getHeight();

        float wr = viewWidth / bitmapWidth;
        float hr = viewHeight / bitmapHeight;
        float ratio = Math.min(wr, hr);

        fitInsideParams = new ZoomAnimator.TransformState();
        fitInsideParams.translateX = (viewWidth - bitmapWidth * ratio) / 2;
        fitInsideParams.translateY = (viewHeight - bitmapHeight * ratio) / 2;
        fitInsideParams.scaleX = ratio;
        fitInsideParams.scaleY = ratio;

        float ratio2 = Math.max(wr, hr);
        fitOutsideParams = new ZoomAnimator.TransformState();
        fitOutsideParams.translateX = (viewWidth - bitmapWidth * ratio2) / 2;
        fitOutsideParams.translateY = (viewHeight - bitmapHeight * ratio2) / 2;
        fitOutsideParams.scaleX = ratio2;
        fitOutsideParams.scaleY = ratio2;

        initialParams = new ZoomAnimator.TransformState();
        initialParams.translateX = 0;
        initialParams.translateY = 0;
        initialParams.scaleX = ratio;
        initialParams.scaleY = ratio;
    }

    /**
     * Picks the resting target from the current scale: at or below fit-inside it snaps back to the
     * centred fit; up to fit-outside it nudges with applyFitOutside; above that it uses
     * applyFitCenter. Example with the numbers above: 0.8 → inside, 1.5 → outside, 3 → center.
     */
    private void applyZoomParams() {
        // 根据当前的缩放倍数来显示不同的缩放参数
        if (touchController.scaleX <= fitInsideParams.scaleX) {
            applyFitInside();
        } else if (touchController.scaleX <= fitOutsideParams.scaleX) {
            applyFitOutside();
        } else {
            applyFitCenter();
        }
    }

    /**
     * 恢复到默认的位置参数
     */
    private void applyFitInside() {
        if (fitInsideParams != null) {
            // Animates translation and scale together back to the centred whole-image state.
            ZoomAnimator.animateTransform(zoomAnimator, touchController.translation.x, fitInsideParams.translateX, touchController.translation.y, fitInsideParams.translateY, touchController.offsetX, touchController.scaleX, fitInsideParams.scaleX, touchController.scaleY, fitInsideParams.scaleY, zoomAnimatorListener);
        }
    }

    /**
     * Keeps the scale and shifts the translation by mappedPoint, which ZoomUtils computes for the
     * rectangle at currentParams; it animates only when that point differs from the rectangle's
     * top-left corner.
     */
    private void applyFitOutside() {
        if (currentParams != null) {
            final float cw = scaledBitmap.getWidth() * currentParams.scaleX;
            final float ch = scaledBitmap.getHeight() * currentParams.scaleY;
            matrixValues = ZoomUtils.transformRectCorners(matrixValues, inverseMatrix, cw, ch, touchController.translation.x, touchController.translation.y, touchController.scaleX / currentParams.scaleX, touchController.scaleY / currentParams.scaleY);
            float l = currentParams.translateX;
            float t = currentParams.translateY;
            float r = l + cw;
            float b = t + ch;
            mappedPoint = ZoomUtils.computeBoundsOffset(matrixValues, mappedPoint, l, t, r, b);

            if (mappedPoint.x != l || mappedPoint.y != t) {
                float tx = touchController.translation.x;
                float x1 = tx + mappedPoint.x;
                float ty = touchController.translation.y;
                float y1 = ty + mappedPoint.y;
                ZoomAnimator.animateTransform(zoomAnimator, tx, x1, ty, y1, touchController.offsetX, touchController.scaleX, touchController.scaleX, touchController.scaleY, touchController.scaleY, zoomAnimatorListener);
            }
        }
    }

    /**
     * 恢复到最小的位置参数
     */
    private void applyFitCenter() {
        // Same as applyFitOutside, but the rectangle's corner comes from initialParams, the state
        // clamped on both axes by computeInitialParams.
        if (currentParams != null && initialParams != null) {
            float cw = scaledBitmap.getWidth() * currentParams.scaleX;
            final float ch = scaledBitmap.getHeight() * currentParams.scaleY;
            matrixValues = ZoomUtils.transformRectCorners(matrixValues, inverseMatrix, cw, ch, touchController.translation.x, touchController.translation.y, touchController.scaleX / currentParams.scaleX, touchController.scaleY / currentParams.scaleY);
            float l = initialParams.translateX;
            float t = initialParams.translateY;
            float r = l + cw;
            float b = t + ch;
            mappedPoint = ZoomUtils.computeBoundsOffset(matrixValues, mappedPoint, l, t, r, b);

            if (mappedPoint.x != l || mappedPoint.y != t) {
                float tx = touchController.translation.x;
                float x1 = tx + mappedPoint.x;
                float ty = touchController.translation.y;
                float y1 = ty + mappedPoint.y;
                ZoomAnimator.animateTransform(zoomAnimator, tx, x1, ty, y1, touchController.offsetX, touchController.scaleX, touchController.scaleX, touchController.scaleY, touchController.scaleY, zoomAnimatorListener);
            }
        }
    }

    /**
     * 计算图片当前的缩放大小与位置信息
     */
    private void computeCurrentParams() {
        // Clamps translation only on the axis with the smaller view/bitmap ratio and centres the
        // other. On the clamped axis: a leading edge past 0 goes to 0, a trailing edge short of
        // the view end is pulled to it, and otherwise the translation stays. Example: view 1080,
        // bitmap 1080 at scale 2, translation −1500: right edge 660 gives l = −1500 + 420 = −1080.
        currentParams = new ZoomAnimator.TransformState();
        // 视图宽高
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        // 当前图片宽高
        float bitmapWidth = scaledBitmap.getWidth();
        float bitmapHeight = scaledBitmap.getHeight();
        // 图片默认缩放比例
        final float wr = viewWidth / bitmapWidth;
        final float hr = viewHeight / bitmapHeight;

        if (wr < hr) {
            // 视图宽小于视图高，默认按照宽缩放
            float x = touchController.translation.x + touchController.scaleX * bitmapWidth;
            // 根据宽来确定图片的x移动坐标
            float l;
            if (touchController.translation.x >= 0) {
                l = 0;
            } else if (x < viewWidth) {
                l = touchController.translation.x + (viewWidth - x);
            } else {
                l = touchController.translation.x;
            }
            // 根据高来确认缩放后的点
            float t = (viewHeight - touchController.scaleY * bitmapHeight) / 2;

            currentParams.translateX = l;
            currentParams.translateY = t;
            currentParams.scaleX = touchController.scaleX;
            currentParams.scaleY = touchController.scaleY;
        } else {
            // 视图高小于视图宽，默认按照高缩放
            // 根据宽来确认缩放后的点
            float l = (viewWidth - bitmapWidth * touchController.scaleX) / 2;
            float y = touchController.translation.y + bitmapHeight * touchController.scaleY;

            float t;
            if (touchController.translation.y >= 0) {
                t = 0;
            } else if (y < viewHeight) {
                t = touchController.translation.y + (viewHeight - y);
            } else {
                t = touchController.translation.y;
            }

            currentParams.translateX = l;
            currentParams.translateY = t;
            currentParams.scaleX = touchController.scaleX;
            currentParams.scaleY = touchController.scaleY;
        }
    }

    /**
     * 初始化参数，按当前缩放大小把平移限制在视图内
     */
    private void computeInitialParams() {
        // Applies the same edge clamp as computeCurrentParams on both axes; for example an image
        // 1620 high with translation.y = 100 gets t = 0.
        initialParams = new ZoomAnimator.TransformState();

        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float bitmapWidth = scaledBitmap.getWidth();
        float bitmapHeight = scaledBitmap.getHeight();

        float x = touchController.translation.x + touchController.scaleX * bitmapWidth;
        float l;
        if (touchController.translation.x >= 0) {
            l = 0;
        } else if (x < viewWidth) {
            l = touchController.translation.x + (viewWidth - x);
        } else {
            l = touchController.translation.x;
        }

        // final translateX
        initialParams.translateX = l;

        // ****** translateY *********
        float y = touchController.translation.y + bitmapHeight * touchController.scaleY;
        float t;
        if (touchController.translation.y >= 0) {
            t = 0;
        } else if (y < viewHeight) {
            t = touchController.translation.y + (viewHeight - y);
        } else {
            t = touchController.translation.y;
        }

        // final translateY
        initialParams.translateY = t;
        initialParams.scaleX = touchController.scaleX;
        initialParams.scaleY = touchController.scaleY;
    }

    /**
     * 接口方法
     */
    final void setTransform(float translateX, float translateY, float scaleFactorX, float scaleFactorY) {
        this.offsetX = translateX;
        this.offsetY = translateY;
        this.scaleX = scaleFactorX;
        this.scaleY = scaleFactorY;
        imageMatrix.reset();
        imageMatrix.postScale(scaleFactorX, scaleFactorY);
        imageMatrix.postTranslate(translateX, translateY);
        invalidate();

        //原点坐标
        final float curBitmapBoundsWidth = scaledBitmap.getWidth() * scaleFactorX;
        final float curBitmapBoundsHeight = scaledBitmap.getHeight() * scaleFactorY;
        imageRect.set(translateX, translateY, translateX + curBitmapBoundsWidth, translateY + curBitmapBoundsHeight);
        if (viewCallback != null) {
            viewCallback.onTransformChanged(translateX, translateY, scaledBitmap.getWidth() * scaleFactorX, scaledBitmap.getHeight() * scaleFactorY);
        }
    }

    /**
     * Only the brush, eraser and six shape modes change touch or drawing behaviour here; in ZOOM
     * and AUTO_DRAW single-finger touches draw nothing and only transforms apply.
     */
    public enum CutoutMode{
        DAUB, // daub
        RECTANGULAR, // 矩形
        CIRCULAR, //圆形
        ERASER, // 橡皮檫
        LOVE, //爱心
        STARS, // 星星
        FLOWER,// 花
        CLOUD, // 云
        ZOOM, // 缩放
        AUTO_DRAW //魔法画笔
    }


    /**
     * Besides the down, move and up events forwarded from gestures, onDraw calls onTouchUp or
     * onTouchCancel on each frame when a CutoutListener is also set.
     */
    public interface TouchCallback {
        void onTouchDown(float x, float y);

        void onTouchMove(float x, float y);

        void onTouchUp();

        void onTouchCancel();
    }

    /**
     * onCutoutRectChanged gives the cursor square in scaled-bitmap coordinates during a brush drag
     * and all zeros otherwise; undo and redo availability arrive through the two state callbacks.
     */
    public interface CutoutListener {
        void onBitmapChanged(Bitmap bitmap);

        void onTransformChanged(float translateX, float translateY, float scaleWidth, float scaleHeight);

        void onUndoStateChanged(boolean undoEnable);

        void onRedoStateChanged(boolean redoEnable);

        void onCutoutRectChanged(float left, float top, float right, float bottom);
    }
}
