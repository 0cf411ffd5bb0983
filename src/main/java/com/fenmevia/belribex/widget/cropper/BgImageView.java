/*
 * Shows a bitmap under a transform matrix and lets the user drag it with one finger or scale and
 * rotate it with two, while fit methods place it against a frame spanning screenWidth by
 * usableHeight. The touch listener and the fit helpers share imageMatrix, savedMatrix, midPoint
 * and lastPoint: each gesture or helper snapshots imageMatrix into savedMatrix, changes
 * imageMatrix and pushes it to the view. setBitmap has to run before fitToRatio or applyLayout,
 * because both re-apply the stored bitmap and read its size. The Callback hears of each move and
 * each finger lift.
 */
package com.fenmevia.belribex.widget.cropper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

@SuppressLint({"NewApi"})
public class BgImageView extends AppCompatImageView {
    // Width divided by height of the current bitmap, refreshed by setBitmap; until then the 1600
    // by 845 defaults below apply.
    public float aspectRatio = 1.0f;
    public int bitmapHeight = 845;
    public int bitmapWidth = 1600;
    private Bitmap bitmap;
    Callback callback = null;
    private CropImageView cropView;
    /** The pan/zoom/rotate touch handling installed by setCropIgv; CutPhotoFragment re-installs it. */
    public OnTouchListener touchListener;
    private Context context;
    private int defaultHeight = 845;
    private int defaultWidth = 1600;
    public boolean enabled = false;
    View frontView;
    // The transform shown by the view; every touch event and fit method writes it and then applies
    // it with setImageMatrix.
    public Matrix imageMatrix = new Matrix();
    // Drag origin; a move translates by the current touch minus this point.
    PointF lastPoint = new PointF();
    // Pivot for pinch scaling and rotation, fixed when the second finger lands.
    PointF midPoint = new PointF();
    private int screenHeight;
    private int screenWidth;
    // Snapshot taken at gesture start, so each move rebuilds imageMatrix from it instead of piling
    // up small steps.
    Matrix savedMatrix = new Matrix();

    public interface Callback {
        void onImageChanged();
    }

    // Finger angle and distance at the second finger's touch-down; moves compare against them.
    float startAngle = 0.0f;
    float startSpacing;
    public float scale = 1.0f;
    private int usableHeight;
    private int marginDp = 195;

    // Averages the first two pointers, so the event must carry at least two.
    static void midPoint(PointF pointF, MotionEvent event) {
        pointF.set((event.getX(0) + event.getX(1)) / 2.0f, (event.getY(0) + event.getY(1)) / 2.0f);
    }

    // Angle in degrees from pointer 1 to pointer 0, in -180 to 180; pointer 0 at (0,100) and
    // pointer 1 at (0,0) give 90.
    static float getAngle(MotionEvent event) {
        double delta_x = event.getX(0) - event.getX(1);
        double delta_y = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(delta_y, delta_x));
    }

    // Straight-line distance between the first two pointers; a gap of (30,40) gives 50.
    static float getSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((x * x) + (y * y));
    }

    public BgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initDisplaySize();
    }

    public BgImageView(Context context) {
        super(context);
        this.context = context;
        initDisplaySize();
    }

    public BgImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initDisplaySize();
    }

    // usableHeight is the screen height less the 195 sp margin; at a scaled density of 3 that
    // margin is 585 px, so a 2340 px screen leaves 1755.
    private void initDisplaySize() {
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        this.screenWidth = wm.getDefaultDisplay().getWidth();
        this.screenHeight = wm.getDefaultDisplay().getHeight();
        // The 195 margin is in sp, so it scales with font size as well as density.
        this.usableHeight = this.screenHeight - ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float) this.marginDp, this.context.getResources().getDisplayMetrics()));
    }

    public void setFrontView(View frontView) {
        this.frontView = frontView;
    }

    // Keeps the crop view and installs the gesture listener, also stored in touchListener.
    public void setCropIgv(CropImageView cropIgv) {
        this.cropView = cropIgv;
        setOnTouchListener(touchListener = new OnTouchListener() {
            // Gesture state per listener; it lasts across events of one gesture.
            int mode = 0;

            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                ImageView view = (ImageView) v;
                // Masking drops the pointer index. mode 0 is idle, 1 drag, 2 pinch and rotate.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        if (BgImageView.this.frontView != null) {
                            BgImageView.this.frontView.setAlpha(1.0f);
                        }
                        // Snapshot plus start point make each move an offset from where the finger
                        // went down.
                        BgImageView.this.savedMatrix.set(BgImageView.this.imageMatrix);
                        BgImageView.this.lastPoint.set(event.getX(), event.getY());
                        this.mode = 1;
                        break;
                    // Any lift, even of one finger among several, ends the gesture, so a remaining
                    // finger does nothing until a new ACTION_DOWN.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        this.mode = 0;
                        if (BgImageView.this.callback != null) {
                            BgImageView.this.callback.onImageChanged();
                            break;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (BgImageView.this.frontView != null) {
                            BgImageView.this.frontView.setAlpha(1.0f);
                        }
                        if (BgImageView.this.callback != null) {
                            BgImageView.this.callback.onImageChanged();
                        }
                        // Scale is spacing over startSpacing about midPoint; starting 200 px apart
                        // and moving to 300 gives 1.5, and the angle change since touch-down
                        // rotates about the same pivot.
                        if (this.mode == 2) {
                            float spacing = BgImageView.getSpacing(event);
                            if (spacing > 10.0f) {
                                BgImageView.this.imageMatrix.set(BgImageView.this.savedMatrix);
                                BgImageView.this.imageMatrix.postScale(spacing / BgImageView.this.startSpacing, spacing / BgImageView.this.startSpacing, BgImageView.this.midPoint.x, BgImageView.this.midPoint.y);
                                BgImageView.this.imageMatrix.postRotate(BgImageView.getAngle(event) - BgImageView.this.startAngle, BgImageView.this.midPoint.x, BgImageView.this.midPoint.y);
                            }
                            break;
                        }
                        // Drag: savedMatrix shifted by the total finger travel since touch-down.
                        if (this.mode == 1) {
                            BgImageView.this.imageMatrix.set(BgImageView.this.savedMatrix);
                            BgImageView.this.imageMatrix.postTranslate(event.getX() - BgImageView.this.lastPoint.x, event.getY() - BgImageView.this.lastPoint.y);
                            break;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        BgImageView.this.startAngle = BgImageView.getAngle(event);
                        BgImageView.this.startSpacing = BgImageView.getSpacing(event);
                        // The pinch starts, with savedMatrix and midPoint refreshed, only when the
                        // fingers start more than 10 px apart.
                        if (BgImageView.this.startSpacing > 10.0f) {
                            BgImageView.this.savedMatrix.set(BgImageView.this.imageMatrix);
                            BgImageView.midPoint(BgImageView.this.midPoint, event);
                            this.mode = 2;
                        }
                        break;
                }
                // The matrix is applied after every event, and returning true keeps the rest of
                // the gesture coming to this listener.
                view.setImageMatrix(BgImageView.this.imageMatrix);
                return true;
            }
        });
    }

    // Needs a non-null bitmap; a 1600 by 845 bitmap gives aspectRatio of about 1.89.
    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.bitmapWidth = this.bitmap.getWidth();
        this.bitmapHeight = this.bitmap.getHeight();
        this.aspectRatio = ((float) this.bitmapWidth) / ((float) this.bitmapHeight);
        setImageBitmap(this.bitmap);
    }

    // Resets the transform, sizes a target frame for targetRatio, then scales the bitmap about its
    // centre and moves that centre to the frame centre. With screenWidth 1080 and ratio 1.5 the
    // frame is 1080 by 720.
    public final void fitToRatio(float targetRatio) {
        this.imageMatrix.reset();
        setBitmap(this.bitmap);
        int targetWidth = this.screenWidth;
        int targetHeight = this.usableHeight;
        if (targetRatio >= 1.0f) {
            targetHeight = (int) (((float) targetWidth) / targetRatio);
        } else {
            targetWidth = (int) (((float) targetHeight) * targetRatio);
        }
        float initScale;
        // Landscape bitmaps match the frame height and square or portrait ones match its width;
        // 1600 by 845 into 1080 by 720 gives 720/845, about 0.85, leaving it wider than the frame.
        if (targetRatio >= 1.0f) {
            if (this.aspectRatio > 1.0f) {
                initScale = ((float) targetHeight) / ((float) this.bitmapHeight);
            } else if (this.aspectRatio == 1.0f) {
                initScale = ((float) targetWidth) / ((float) this.bitmapWidth);
            } else {
                initScale = ((float) targetWidth) / ((float) this.bitmapWidth);
            }
        } else if (this.aspectRatio >= 1.0f) {
            initScale = ((float) targetHeight) / ((float) this.bitmapHeight);
        } else {
            initScale = ((float) targetWidth) / ((float) this.bitmapWidth);
        }
        scaleCenteredAt(initScale, this.bitmapWidth / 2, this.bitmapHeight / 2);
    }

    // Offsets are fractions of the frame trimmed from each side. With screenWidth 1080, ratio 1,
    // offsetLeft 0.1 and offsetRight 0.2, cropLeft is 108 and cropWidth is 756.
    public final void applyLayout(float aspectRatio, float offsetLeft, float offsetTop, float offsetRight, float offsetBottom, float rotation) {
        float frameWidth;
        float frameHeight;
        // The frame fills the screen width for wide ratios or usableHeight for tall ones, as in
        // fitToRatio.
        if (aspectRatio >= 1.0f) {
            frameWidth = (float) this.screenWidth;
            frameHeight = (float) ((int) (((float) this.screenWidth) / aspectRatio));
        } else {
            frameWidth = (float) ((int) (((float) this.usableHeight) * aspectRatio));
            frameHeight = (float) this.usableHeight;
        }
        float cropLeft = frameWidth * offsetLeft;
        float cropTop = frameHeight * offsetTop;
        float cropWidth = (frameWidth - cropLeft) - (frameWidth * offsetRight);
        float cropHeight = (frameHeight - (frameHeight * offsetBottom)) - cropTop;
        if (this.imageMatrix != null) {
            this.imageMatrix.reset();
        }
        setBitmap(this.bitmap);
        float scale = 1.0f;
        // Picks the crop side to match: cropHeight for landscape bitmaps with wide ratios,
        // cropWidth for portrait ones, with square bitmaps taking whichever side the ratio branch
        // chooses.
        if (aspectRatio >= 1.0f) {
            if (this.bitmapWidth <= this.bitmapHeight) {
                scale = cropWidth / ((float) this.bitmapWidth);
            } else if (this.bitmapWidth > this.bitmapHeight) {
                scale = cropHeight / ((float) this.bitmapHeight);
            }
        } else if (this.bitmapWidth >= this.bitmapHeight) {
            scale = cropHeight / ((float) this.bitmapHeight);
        } else if (this.bitmapWidth < this.bitmapHeight) {
            scale = cropWidth / ((float) this.bitmapWidth);
        }
        int newBitmapWidth = (int) (((float) this.bitmapWidth) * scale);
        int newBitmapHeight = (int) (((float) this.bitmapHeight) * scale);
        int moveX = (int) (cropLeft + (cropWidth / 2.0f));
        int moveY = (int) (cropTop + (cropHeight / 2.0f));
        // Scaling from the origin after a reset keeps the scaled bitmap's centre at half its new
        // size, which translateTo relies on.
        scaleFromOrigin(scale);
        // Adds half the unused space so the frame sits centred in the screenWidth by usableHeight
        // area; usableHeight 1755 with ratio 1 on a 1080 screen adds 337 to moveY.
        if (aspectRatio >= 1.0f) {
            moveY += (this.usableHeight - ((int) (((float) this.screenWidth) / aspectRatio))) / 2;
        } else {
            moveX += (this.screenWidth - ((int) (((float) this.usableHeight) * aspectRatio))) / 2;
        }
        translateTo((float) (newBitmapWidth / 2), (float) (newBitmapHeight / 2), (float) moveX, (float) moveY);
        // Rotation comes last and pivots on the crop centre, so it does not undo the centring.
        if (rotation != 0.0f) {
            this.imageMatrix.postRotate(rotation, (float) moveX, (float) moveY);
            setImageMatrix(this.imageMatrix);
        }
    }

    // Only returns a scale; nothing is applied. Landscape ratios are always above 1, so up to 16:9
    // fit the width and wider ones fit usableHeight; portrait ratios from 0.75 up fit usableHeight
    // and narrower ones fit the width.
    public float getInitBitmapScale() {
        float initScale = 1.0f;
        if (this.bitmapWidth == this.bitmapHeight) {
            initScale = ((float) this.screenWidth) / ((float) this.bitmapWidth);
        } else {
            float ratio = ((float) this.bitmapWidth) / ((float) this.bitmapHeight);
            if (this.bitmapWidth > this.bitmapHeight) {
                if (0.75f <= ratio && ratio <= 1.7777778f) {
                    initScale = ((float) this.screenWidth) / ((float) this.bitmapWidth);
                } else {
                    initScale = ((float) this.usableHeight) / ((float) this.bitmapHeight);
                }
            } else if (0.75f <= ratio && ratio <= 1.7777778f) {
                initScale = ((float) this.usableHeight) / ((float) this.bitmapHeight);
            } else {
                initScale = ((float) this.screenWidth) / ((float) this.bitmapWidth);
            }
        }
        return initScale;
    }

    // Composes with the current imageMatrix rather than resetting it. Portrait bitmaps fit
    // usableHeight unless that makes them too wide: 900 by 1000 with usableHeight 1755 would be
    // 1579.5 wide on a 1080 screen, so the scale drops to 1.2.
    public final void fitCenter() {
        float initScale;
        if (this.bitmapWidth >= this.bitmapHeight) {
            initScale = ((float) this.screenWidth) / ((float) this.bitmapWidth);
        } else {
            initScale = ((float) this.usableHeight) / ((float) this.bitmapHeight);
            if (((float) this.bitmapWidth) * initScale > ((float) this.screenWidth)) {
                initScale = ((float) this.screenWidth) / ((float) this.bitmapWidth);
            }
        }
        scaleCenteredAt(initScale, this.bitmapWidth / 2, this.bitmapHeight / 2);
    }

    // The pivot stays put under scaling, so the following translate lands (px, py) exactly on the
    // frame centre; the fields it overwrites are refreshed at the next gesture's start.
    public final void scaleCenteredAt(float scale, float px, float py) {
        this.savedMatrix.set(this.imageMatrix);
        this.midPoint.set(px, py);
        this.imageMatrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
        this.lastPoint.set(px, py);
        this.imageMatrix.postTranslate(((float) (this.screenWidth / 2)) - this.lastPoint.x, ((float) (this.usableHeight / 2)) - this.lastPoint.y);
        setImageMatrix(this.imageMatrix);
    }

    // Scaling about (0,0) keeps the bitmap's top-left corner fixed.
    private void scaleFromOrigin(float scale) {
        this.savedMatrix.set(this.imageMatrix);
        this.midPoint.set(0.0f, 0.0f);
        this.imageMatrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
        setImageMatrix(this.imageMatrix);
    }

    // Moves the image so the point (fromX, fromY) ends up at (toX, toY).
    private void translateTo(float fromX, float fromY, float toX, float toY) {
        this.savedMatrix.set(this.imageMatrix);
        this.lastPoint.set(fromX, fromY);
        this.imageMatrix.postTranslate(toX - fromX, toY - fromY);
        setImageMatrix(this.imageMatrix);
    }

    // In screen coordinates with y pointing down, -90 degrees turns the image counterclockwise
    // about the frame centre.
    public final void rotateCounterClockwise() {
        this.imageMatrix.postRotate(-90.0f, (float) (this.screenWidth / 2), (float) (this.usableHeight / 2));
        setImageMatrix(this.imageMatrix);
    }

    // Holds one callback; a new one replaces the old and null silences it.
    public void setCallBack(Callback callback) {
        this.callback = callback;
    }
}
