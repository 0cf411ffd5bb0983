/*
 * Records finger strokes over an edited sticker and turns them into a mask bitmap the size of that
 * sticker. Each press starts a StrokePath that holds the inverse of the sticker's matrix and its
 * display scale. Moves extend the path and draw a live preview. Release replays the first
 * undoIndex strokes into the mask and reports it, with undo and redo flags, to the callback.
 * setEditElement must run before any release, because replay does nothing while the mask bitmap is
 * null.
 */
package com.belribex.belribex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belribex.belribex.data.StrokePath;

import java.util.ArrayList;
import java.util.List;

/**
 * 揠皮檫 view
 */
public class EraserView extends View {

    private Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public List<StrokePath> strokes = new ArrayList<>();
    private StrokePath currentStroke;
    private boolean strokeInProgress = false;
    /**
     * Count of strokes applied to the mask; strokes past it form the redo history. The mask is not
     * redrawn while this count exceeds the list size.
     */
    public int undoIndex = 0;
    private float[] mappedPoints = new float[16];
    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    private Paint strokePaint;
    private float density;
    private float brushWidth = 60;
    private Path clipPath = new Path();
    private boolean clipEnabled = false;
    private Path transformedPath = new Path();
    private PointF touchPoint = new PointF();
    private EraserCallback callback;
    private BaseSticker editElement;

    public void setCallback(EraserCallback callback) {
        this.callback = callback;
    }

    public EraserView(Context context) {
        this(context, null);
        init(context);
    }

    public EraserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context);
    }

    public EraserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        currentStroke = new StrokePath(new Path(), brushWidth, 1);
        setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Ratio of the sticker's on-screen width to its own width, or 1 with no
                        // sticker. Replay divides the brush by it, so a 60 px brush on a sticker
                        // shown at twice its size marks 30 px of mask.
                        final float scale = editElement != null ? editElement.getScaledWidth() / editElement.getWidth() : 1;
                        currentStroke = new StrokePath(new Path(), brushWidth, scale);

                        //map the view point to original bitmap
                        if (editElement != null) {
                            // Storing the inverse matrix lets applyStrokes map this view-space
                            // path back into the sticker's own pixels, even after the sticker
                            // later moves.
                            editElement.matrix.invert(currentStroke.getMatrix());
                        }

                        currentStroke.getPath().moveTo(event.getX(), event.getY());
                        //清除旧的undo数据
                        if (strokes.size() > 0) {
                            // Drops the redo entries. With five strokes and undoIndex 3, the first
                            // three stay, the new stroke becomes the fourth, and undoIndex becomes
                            // 4.
                            strokes = new ArrayList<>(strokes.subList(0, undoIndex));
                        }
                        updateClipPath();

                        strokes.add(currentStroke);
                        undoIndex = strokes.size();
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        currentStroke.getPath().lineTo(event.getX(), event.getY());
                        strokeInProgress = true;
                        touchPoint.set(event.getX(), event.getY());
                        invalidate();
                    }
                    break;
                    case MotionEvent.ACTION_UP:
                        applyStrokes();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled touch removes the stroke it started, so that stroke never
                        // reaches the mask or the history count.
                        if (strokes.remove(currentStroke)) {
                            undoIndex = strokes.size();
                        }
                        strokeInProgress = false;
                        invalidate();
                        handled = false;
                        break;
                    default:
                        handled = false;
                        break;
                }
                return handled;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(strokeInProgress){
            //绘制触点处的圆圈预览效果
            overlayPaint.setColor(0xffffffff);
            overlayPaint.setStyle(Paint.Style.STROKE);
            overlayPaint.setStrokeWidth(2 * density);
            // Draws an outline circle at the brush radius, then a translucent fill slightly
            // smaller; a 60 px brush gives a 30 px outline radius.
            canvas.drawCircle(touchPoint.x, touchPoint.y, currentStroke.getStrokeWidth() / 2, overlayPaint);
            overlayPaint.setColor(0x44ffffff);
            overlayPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(touchPoint.x, touchPoint.y, (currentStroke.getStrokeWidth() - density) / 2, overlayPaint);

            // Clip the brush path to the boundaries that can be affected by the application of that brush stroke
            if (clipEnabled && clipPath != null && editElement != null) {
                //限制的在sticker的区域内
                canvas.clipPath(clipPath);
            }

            // The color and width are set on every draw because applyStrokes leaves the shared
            // paint white, at the replayed widths.
            strokePaint.setColor(0x80FF0000);
            strokePaint.setStrokeWidth(currentStroke.getStrokeWidth());
            canvas.drawPath(currentStroke.getPath(), strokePaint);
        }
    }

    //设置当前编辑的对象
    public void setEditElement(BaseSticker editElement) {
        this.editElement = editElement;
        // The mask uses the sticker's own pixel size, and each call replaces it with a new blank
        // bitmap. editElement must not be null.
        maskBitmap = Bitmap.createBitmap(editElement.getWidth(), editElement.getHeight(), Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        updateClipPath();
    }

    /**
     * Builds the clip path from the edit element's corner points mapped into view coordinates.
     */
    private void updateClipPath() {
        if (clipEnabled && editElement != null) {
            // mapPoints overwrites the array in place, turning these local points into view
            // coordinates.
            editElement.fillFlipMatrix(mappedPoints);
            //get the transformed coordinates
            editElement.matrix.mapPoints(mappedPoints);

            final float x1 = mappedPoints[0];
            final float y1 = mappedPoints[1];
            final float x2 = mappedPoints[2];
            final float y2 = mappedPoints[3];
            final float x3 = mappedPoints[4];
            final float y3 = mappedPoints[5];
            final float x4 = mappedPoints[6];
            final float y4 = mappedPoints[7];

            clipPath.reset();
            // The points are joined in the order 1, 2, 4, 3 and then closed, so the third and
            // fourth stored points are visited in swapped order.
            clipPath.moveTo(x1, y1);
            clipPath.lineTo(x2, y2);
            clipPath.lineTo(x4, y4);
            clipPath.lineTo(x3, y3);
            clipPath.close();
        }
    }

    /**
     * Erase all the strokes
     */
    public final void clear() {
        currentStroke.getPath().reset();
        strokes.clear();
        undoIndex = 0;
        // Filling opaque black returns the mask to its state with no strokes applied, the same
        // base applyStrokes starts from.
        if (maskCanvas != null) {
            //清除mask
            maskCanvas.drawColor(0xff000000);
        }
    }

    public void setStrokeWidth(float strokeWidth) {
        brushWidth = strokeWidth;
        setPaintStrokeWidth(strokeWidth);
    }

    /**
     * Sets the width and a blur scaled to the sticker. For a 400 by 300 sticker the cap is 300/100
     * = 3, and a 60 px stroke gives 60/50 * 3 = 3.6. The result is kept between 1 and 9, and
     * stickers over 500 px on their short side use a cap of 9.
     */
    private void setPaintStrokeWidth(float strokeWidth) {
        strokePaint.setStrokeWidth(strokeWidth);
        if (editElement != null) {
            //feather higher level means blur more image edges
            final int minSize = Math.min(editElement.getWidth(), editElement.getHeight());
            final float maxBlurLevel = minSize > 500 ? 9 : (float) minSize / 100;
            final float blurLevel = (strokeWidth / 50) * maxBlurLevel;
            final float maxBlur = 9;
            float blurRadius = Math.min(blurLevel, maxBlur);
            blurRadius = Math.max(blurRadius, 1);
            strokePaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        }
    }

    public final void applyStrokes() {
        if (maskBitmap != null && maskCanvas != null) {
            // Replays from scratch on each call, so the mask matches exactly the first undoIndex
            // strokes.
            if (undoIndex <= strokes.size()) {
                //擦除所有的历史操作
                maskCanvas.drawColor(0xff000000);

                // All non-erasing strokes are white!
                strokePaint.setColor(0xffffffff);
                for (int i = 0; i < undoIndex; ++i) {
                    final StrokePath stroke = strokes.get(i);
                    if (stroke != null && !stroke.getPath().isEmpty()) {
                        transformedPath.reset();
                        {
                            //map to the bitmap object
                            stroke.getPath().transform(stroke.getMatrix(), transformedPath);
                            //must set mask filter for every execution
                            setPaintStrokeWidth(stroke.getStrokeWidth() / stroke.getScale());
                            // Each stroke is drawn at its own width divided by its own scale, so
                            // strokes made at different zoom levels keep their size relative to
                            // the sticker's pixels.
                            maskCanvas.drawPath(transformedPath, strokePaint);
                        }
                    }
                }
            }
            if (callback != null) {
                callback.onBitmapChanged(maskBitmap);
                // With three strokes and undoIndex 2, both undo and redo are enabled; with
                // undoIndex 0, only redo is.
                final boolean redoEnabled = undoIndex < strokes.size();
                final boolean undoEnabled = undoIndex > 0;
                callback.onHistoryChanged(undoEnabled, redoEnabled);
            }
            strokeInProgress = false;
            invalidate();
        }
    }

    /**
     * Receives the rebuilt mask after each replay, plus whether stepping back or forward through
     * the history is possible.
     */
    public interface EraserCallback {
        void onBitmapChanged(Bitmap bitmap);

        void onHistoryChanged(boolean undoEnabled, boolean redoEnabled);
    }
}
