package com.fenmevia.belribex.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * One sticker on the cut-and-paste canvas (TemplatePreviewFragment, CutPhotoFragment): the
 * image (contentView) inside a box with three corner handles whose sizes place the host's
 * delete/flip/zoom buttons. Dragging moves it, dragging the bottom-right handle scales and turns
 * it. It reports to its callback by message id: 2 selected, 5 deleted, 23 added, 21 add a copy,
 * 33 loaded, 44 reselected; its handler takes 5 (delete) and 71 (flip) from the host's buttons.
 */
public class StickerView extends RelativeLayout {
    public interface StickerViewCallback {
        void handleMessage(Message msg, int msgId);
    }

    public final ImageView contentView;
    public final View topLeftHandle;
    public final View topRightHandle;
    public final View bottomRightHandle;
    public String filePath;
    public Bitmap sourceBitmap;
    /** The centre on the canvas, in pixels. */
    public Point location;
    public PointF anchorPoint;
    /** Opacity in percent (10 to 100): alpha as loaded, alphaPercent as edited. */
    public int alpha = 100;
    public int alphaPercent = 100;
    /** Rotation in degrees: angle as loaded, rotation as turned. */
    public float angle;
    public float rotation;
    public boolean flipped;
    public boolean flipLocked;
    public boolean showControls = true;
    public boolean selected;
    public int effectIndex;
    public int contentWidth;
    public int contentHeight;
    public int boxWidth;
    public int boxHeight;
    private final int handleSize;
    private StickerViewCallback callback;
    private float lastX;
    private float lastY;
    private boolean turning;
    private final float baseWidth;
    private final float baseHeight;
    private float scaledWidth;

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 71) {
                flipped = !flipped;
                contentView.setScaleX(flipped ? -1 : 1);
            } else {
                send(msg.what);
            }
        }
    };

    /** A sticker the user adds: at least minSize wide, at most half the container, centred on (x, y) (the container's middle when both are 0). */
    public StickerView(String filePath, Context context, Bitmap bitmap, int minSize, int containerWidth,
                       boolean selectAfterAdd, int x, int y) {
        this(filePath, context, bitmap, 0, x == 0 && y == 0 ? containerWidth / 2 : x, x == 0 && y == 0 ? containerWidth / 2 : y, 0f, 1, 1,
                Math.max(minSize, Math.min(containerWidth / 2, bitmap.getWidth())),
                Math.max(minSize, Math.min(containerWidth / 2, bitmap.getWidth())) * bitmap.getHeight() / (double) bitmap.getWidth(),
                100, true);
        selected = selectAfterAdd;
    }

    /** A template sticker: centred on (x, y), width x height pixels, turned by angle degrees, at alpha percent. */
    public StickerView(String filePath, Context context, Bitmap bitmap, int layer, int x, int y, float angle,
                       int sampleX, int sampleY, double width, double height, int alpha, boolean enabled) {
        super(context);
        this.filePath = filePath;
        this.sourceBitmap = bitmap;
        this.handleSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());
        this.baseWidth = (float) width;
        this.baseHeight = (float) height;
        this.angle = angle;
        this.rotation = angle;
        this.alpha = alpha;
        this.alphaPercent = alpha;
        this.location = new Point(x, y);
        this.anchorPoint = new PointF(x, y);
        contentView = new ImageView(context);
        contentView.setScaleType(ImageView.ScaleType.FIT_XY);
        contentView.setImageBitmap(bitmap);
        topLeftHandle = new View(context);
        topRightHandle = new View(context);
        bottomRightHandle = new View(context);
        addView(contentView);
        addView(topLeftHandle, new LayoutParams(handleSize, handleSize));
        LayoutParams tr = new LayoutParams(handleSize, handleSize);
        tr.addRule(ALIGN_PARENT_RIGHT);
        addView(topRightHandle, tr);
        LayoutParams br = new LayoutParams(handleSize, handleSize);
        br.addRule(ALIGN_PARENT_RIGHT);
        br.addRule(ALIGN_PARENT_BOTTOM);
        addView(bottomRightHandle, br);
        setEnabled(enabled);
        setViewAlpht(alpha);
        resize(1f);
        setRotation(rotation);
    }

    public void setCallBack(StickerViewCallback callback) {
        this.callback = callback;
    }

    /** Sets the opacity in percent (below 10 counts as 10). */
    public void setViewAlpht(int percent) {
        alphaPercent = Math.max(10, percent);
        contentView.setAlpha(alphaPercent / 100f);
    }

    /** Ends editing: hides the controls and reports the sticker as placed. */
    public void setFinish() {
        showControls = false;
        selected = false;
        send(44);
    }

    public float getReallyViewWith() {
        return contentWidth;
    }

    public float getReallyViewHight() {
        return contentHeight;
    }

    /** left, top, right, bottom of the turned box on the canvas. */
    public List<Object> getLeftAndTop() {
        double rad = Math.toRadians(rotation);
        double w = Math.abs(contentWidth * Math.cos(rad)) + Math.abs(contentHeight * Math.sin(rad));
        double h = Math.abs(contentWidth * Math.sin(rad)) + Math.abs(contentHeight * Math.cos(rad));
        List<Object> box = new ArrayList<>();
        box.add((int) (location.x - w / 2));
        box.add((int) (location.y - h / 2));
        box.add((int) (location.x + w / 2));
        box.add((int) (location.y + h / 2));
        return box;
    }

    /** The template bounds string "{{0, 0}, {w, h}}" of the content, in template units. */
    public String getBounds(float scale) {
        return "{{0, 0}, {" + (int) (contentWidth / scale) + ", " + (int) (contentHeight / scale) + "}}";
    }

    /** Turns a template angle in radians into degrees in [0, 360). */
    public static double normalizeAngle(Double radians) {
        double degrees = Math.toDegrees(radians == null ? 0 : radians) % 360;
        return degrees < 0 ? degrees + 360 : degrees;
    }

    private void resize(float factor) {
        scaledWidth = Math.max(handleSize, contentWidth == 0 ? baseWidth : scaledWidth * factor);
        contentWidth = (int) scaledWidth;
        contentHeight = Math.max(handleSize, (int) (contentWidth * baseHeight / baseWidth));
        LayoutParams content = new LayoutParams(contentWidth, contentHeight);
        content.leftMargin = handleSize / 2;
        content.topMargin = handleSize / 2;
        contentView.setLayoutParams(content);
        boxWidth = contentWidth + handleSize;
        boxHeight = contentHeight + handleSize;
        place();
    }

    private void place() {
        LayoutParams params = new LayoutParams(boxWidth, boxHeight);
        params.leftMargin = location.x - boxWidth / 2;
        params.topMargin = location.y - boxHeight / 2;
        setLayoutParams(params);
        anchorPoint.set(location.x, location.y);
    }

    private void send(int msgId) {
        if (callback != null) {
            Message msg = Message.obtain(null, msgId, this);
            callback.handleMessage(msg, msgId);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        send(23);
        if (selected) {
            send(2);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getRawX();
        float y = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                turning = event.getX() >= boxWidth - handleSize && event.getY() >= boxHeight - handleSize;
                selected = true;
                showControls = true;
                send(2);
                break;
            case MotionEvent.ACTION_MOVE:
                if (turning) {
                    int[] origin = new int[2];
                    ((View) getParent()).getLocationOnScreen(origin);
                    float dx = x - origin[0] - location.x;
                    float dy = y - origin[1] - location.y;
                    float was = (float) Math.hypot(lastX - origin[0] - location.x, lastY - origin[1] - location.y);
                    if (was > 0) {
                        resize((float) Math.hypot(dx, dy) / was);
                    }
                    rotation = (float) normalizeAngle(Math.atan2(dy, dx) - Math.atan2(contentHeight, contentWidth));
                    setRotation(rotation);
                } else {
                    int stepX = (int) (x - lastX);
                    int stepY = (int) (y - lastY);
                    location.offset(stepX, stepY);
                    x = lastX + stepX;
                    y = lastY + stepY;
                    place();
                }
                break;
            default:
                send(44);
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
