/*
 * Shows a photo in an image view driven only by its image matrix, letting the user drag it with
 * one finger and pinch-zoom it with two, then snapping it back so it covers a crop rectangle
 * centred in the view. Touch events go through onFirstPointerDown, onSecondPointerDown,
 * onTouchMove and onTouchUp, which share mode, savedMatrix, touchStart and center, and the touch
 * listener pushes photoMatrix to the view after every event. On release, zoomToFill and
 * moveToCropWindow work out corrections from getLTRB and apply them at once or through the one
 * shared ValueAnimator. A single tap reaches the ClickListener after a delay unless doubleTapGuard
 * was ticked by a double tap or a pinch.
 */
package com.fenmevia.belribex.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import com.fenmevia.belribex.edit.cache.IntervalTimer;

public class BgImageView extends AppCompatImageView {
	private static final String TAG = BgImageView.class.getSimpleName();
	/**
	 * Scratch buffer for Matrix.getValues, shared by every instance; its contents mean something
	 * only right after a call fills it.
	 */
	private static final float[] matrixValues = new float[9];

	public Bitmap photoBitmap;
	Matrix photoMatrix;
	int photoWidth;
	int photoHeight;
	/**
	 * Photo size in pixels at the scale from getFillCropWindowScale; this size, centred in the
	 * view, is the crop rectangle that tap tests and snapping compare against.
	 */
	int scaledWidth;
	int scaledHeight;
	private PointF center;
	private ValueAnimator animator;
	IntervalTimer doubleTapGuard;
	private long lastClickTime;
	private Matrix savedMatrix;
	private PointF touchStart;
	private float oldDistance;
	/**
	 * Gesture state: 0 idle, 1 one-finger drag, 2 two-finger zoom; onTouchUp returns it to 0.
	 */
	private int mode = 0;
	private int animDuration = 250;
	/**
	 * Crop window size in dp; initView replaces these defaults with the screen size, and the
	 * setters can change it later.
	 */
	private int cropWindowWidth = 307;
	private int cropWindowHeight = 307;
	ClickListener clickListener;
	private int cropWindowMarginTop = 0;  // top margin of the crop window in dps

	private void initView() {
		// Ticked when a double tap or a pinch ends, so that the delayed single-click callback in
		// onTouchUp is skipped.
		this.doubleTapGuard = new IntervalTimer(500);

		// With MATRIX scale type the view draws through the image matrix instead of fitting the
		// image itself, which is what every gesture here edits.
		setScaleType(ScaleType.MATRIX);
		photoMatrix = getImageMatrix();
		savedMatrix = new Matrix();
		touchStart = new PointF();
		center = new PointF();

		final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		if(windowManager != null){
			final Display display = windowManager.getDefaultDisplay();
			final Point size = new Point();
			display.getSize(size);
			// calculate the dps for the window from dims
			cropWindowWidth = (int) (size.x / getContext().getResources().getDisplayMetrics().density + 0.5f);
			cropWindowHeight = (int) (size.y / getContext().getResources().getDisplayMetrics().density + 0.5f);
		}

		animator = ValueAnimator.ofFloat(0, 1);
		animator.setInterpolator(new DecelerateInterpolator());

		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final ImageView view = (ImageView) v;

				// Masking drops the pointer index bits, so second-finger down and up events match
				// ACTION_POINTER_DOWN and ACTION_POINTER_UP.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						onFirstPointerDown(event);
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						onSecondPointerDown(event);
						break;
					case MotionEvent.ACTION_MOVE:
						onTouchMove(event);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_POINTER_UP:
						onTouchUp();
						break;
				}
				// The matrix is pushed after every event, including those the switch ignores;
				// returning true keeps the rest of each gesture coming to this listener.
				view.setImageMatrix(photoMatrix);
				return true; // indicate event was handled
			}
		});
	}

	public void setPhotoBitmap(Bitmap photoBitmap) {
		this.photoBitmap = photoBitmap;

		this.photoWidth = this.photoBitmap.getWidth();
		this.photoHeight = this.photoBitmap.getHeight();
		touchStart.set(photoWidth / 2, photoHeight / 2);
		center.set(photoWidth / 2, photoHeight / 2);

		setImageBitmap(this.photoBitmap);

		// The fit runs 200 ms later on a Handler bound to the calling thread's looper, so this
		// must be called on a looper thread; the task reads the view's size, which stays zero
		// until layout.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// The photo is placed at fit scale around the box centre, that size is recorded as
				// the crop rectangle, and then coverage of the rectangle is checked.
				float scale = getFillCropWindowScale();
				applyZoom(scale);
				scaledWidth = (int) (photoWidth * scale);
				scaledHeight = (int) (photoHeight * scale);
				zoomToFill(false);
				setImageMatrix(photoMatrix);
				if (!isCoveringCropWindow()) {
					moveToCropWindow(false);
				}
			}
		}, 200);
	}

	public Bitmap getPhotoBitmap() {
		return this.photoBitmap;
	}

	public Matrix getPhotoMatrix() {
		return this.photoMatrix;
	}

	/**
	 * Returns the smaller of the two ratios so the whole photo fits inside the window: a 1080×1920
	 * px window and a 2160×2160 photo give min(0.5, 0.889) = 0.5, i.e. 1080×1080.
	 */
	final float getFillCropWindowScale() {
		final int windowWidth = (int) (cropWindowWidth * getContext().getResources().getDisplayMetrics().density + 0.5f);
		final int windowHeight = (int) (cropWindowHeight * getContext().getResources().getDisplayMetrics().density + 0.5f);
		return Math.min((float) windowWidth / (float) photoWidth,
				(float) windowHeight / (float) photoHeight);
	}

	public BgImageView(Context context) {
		this(context, null);
	}

	public BgImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BgImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Replaces any earlier transform: scaling about the photo's own midpoint keeps that point
	 * fixed, and the translation then moves it to the centre of a box as wide as the view and as
	 * tall as the crop window plus twice the top margin.
	 */
	public final void applyZoom(float scale) {
		touchStart.set(photoWidth / 2, photoHeight / 2);
		center.set(photoWidth / 2, photoHeight / 2);
		photoMatrix.reset();
		photoMatrix.postScale(scale, scale, center.x, center.y);
		int viewWidth = getRight() - getLeft();
		int viewHeight = (int) ((cropWindowHeight + (cropWindowMarginTop<<1)) * getContext().getResources().getDisplayMetrics().density + 0.5f);
		photoMatrix.postTranslate(viewWidth / 2 - touchStart.x, viewHeight / 2 - touchStart.y);
		setImageMatrix(photoMatrix);
	}

	private void animateZoom(float scale) {
		int viewWidth = getRight() - getLeft();
		int viewHeight = (int) ((cropWindowHeight + (cropWindowMarginTop<<1)) * getContext().getResources().getDisplayMetrics().density + 0.5f);

		photoMatrix.getValues(matrixValues);
		// Scale is read the same way as in getMatrixScale.
		double currentXScale = Math.pow(matrixValues[0], 2);
		photoMatrix.getValues(matrixValues);
		double currentYScale = Math.pow(matrixValues[3], 2);
		float currentScale = (float) Math.sqrt(currentXScale + currentYScale);

		float scaleChange = scale / currentScale;
		// The target scale is applied about the image centre only long enough for getLTRB to
		// measure where the image would land; the offset that centres it in the box is kept and
		// the scale undone, so the animation starts from the untouched matrix.
		updateImageCenter();
		photoMatrix.postScale(scaleChange, scaleChange, center.x, center.y);
		setImageMatrix(photoMatrix);

		RectF rect = getLTRB();
		float xOffset = ((viewWidth - rect.width()) / 2) - rect.left;
		float yOffset = ((viewHeight - rect.height()) / 2) - rect.top;
		photoMatrix.postScale(1 / scaleChange, 1 / scaleChange, center.x, center.y);
		setImageMatrix(photoMatrix);

		animateScaleTranslate(xOffset, yOffset, scale, center.x, center.y);
	}

	public void setCropWindowWidth(int width) {
		this.cropWindowWidth = width;
	}

	public void setCropWindowHeight(int height) {
		this.cropWindowHeight = height;
	}

	public void setCropWindowMarginTop(int marginTop){
		cropWindowMarginTop = marginTop;
	}

	private void onFirstPointerDown(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		// Tap detection runs before mode changes, because checkDoubleTap only counts taps that
		// begin with no gesture in progress.
		checkDoubleTap(x, y);

		mode = 1; // DRAG
		savedMatrix.set(photoMatrix);
		touchStart.set(x, y);
	}

	private void checkDoubleTap(float x, float y) {
		if (mode == 0) { // no gesture in progress
			// Crop rectangle centred in the view; integer division truncates the margins before
			// they become floats.
			float leftOffset = (getWidth() - scaledWidth) / 2;
			float topOffset = (getHeight() - scaledHeight) / 2;
			float rightOffset = leftOffset + scaledWidth;
			float bottomOffset = topOffset + scaledHeight;

			boolean inWindow = (x >= leftOffset &&
					x <= rightOffset &&
					y >= topOffset &&
					y <= bottomOffset);

			if (inWindow) {
				long now = System.currentTimeMillis();
				// A second tap on the rectangle within 250 ms of the previous one refits the photo
				// 200 ms later and ticks doubleTapGuard, which suppresses the click callbacks
				// already pending from both taps.
				if ((lastClickTime != 0) &&
						(now - lastClickTime <= 250L)) {
					// handle double tap here
					new Handler().postDelayed(new Runnable() {
						public void run() {
							float scale = getFillCropWindowScale();
							animateZoom(scale);
							scaledWidth = (int) (photoWidth * scale);
							scaledHeight = (int) (photoHeight * scale);
							zoomToFill(false);
							setImageMatrix(photoMatrix);
							if (!isCoveringCropWindow()) {
								moveToCropWindow(false);
							}
						}
					}, 200);

					doubleTapGuard.lastTickTime = System.currentTimeMillis();
				}
				// Recorded for every tap inside the rectangle, so three quick taps count as two
				// double taps.
				lastClickTime = now;
			}
		}
	}

	private void onSecondPointerDown(MotionEvent event) {
		// Clearing lastClickTime means the next tap cannot pair with the one that started this
		// pinch.
		lastClickTime = 0;
		oldDistance = spacing(event);
		if (oldDistance > 10f) {  // avoids scaling if the two touch points are too close
			savedMatrix.set(photoMatrix);
			// The finger midpoint becomes the pivot for all scaling in this pinch; with fingers 10
			// px apart or closer, zoom mode is not entered and the gesture stays a drag.
			midPoint(center, event);
			mode = 2; // ZOOM
		}
	}

	final void onTouchMove(MotionEvent event) {
		if (mode == 2) {
			float newDistance = spacing(event);
			if (newDistance > 10f) {  // avoids scaling if the two touch points are too close
				photoMatrix.set(savedMatrix);
				// Scale is relative to the matrix saved at pinch start, so it does not compound
				// across moves: fingers going from 200 px to 300 px apart give 1.5 times the saved
				// matrix.
				float scale = newDistance / oldDistance;
				photoMatrix.postScale(scale, scale, center.x, center.y); // scale relative to center

			}
		} else if (mode == 1) {
			photoMatrix.set(savedMatrix);
			new StringBuilder("move -- x: ").append(event.getX() - touchStart.x)
					.append(", y: ").append(event.getY() - touchStart.y);
			// Dragging also restarts from the saved matrix and adds the total finger movement
			// since ACTION_DOWN.
			photoMatrix.postTranslate(event.getX() - touchStart.x, event.getY() - touchStart.y);
		}
	}

	final void onTouchUp() {
		if (mode == 2) { // ZOOM
			// Ticking the guard suppresses the click that the following ACTION_UP, handled with
			// mode 0, would otherwise deliver.
			this.doubleTapGuard.lastTickTime = System.currentTimeMillis();
			zoomToFill(true);
		} else if (mode == 1) {
			if (!isCoveringCropWindow()) {
				moveToCropWindow(true);
			} else {
				// The click fires 250 ms after release unless the guard was ticked within its
				// interval; the runnable ticks it too, so of several clicks inside one interval
				// only the first reaches clickListener, which must be set by then.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						long now = System.currentTimeMillis();
						boolean wasTickedRecently = now - doubleTapGuard.lastTickTime < doubleTapGuard.interval;
						doubleTapGuard.lastTickTime = now;
						if (!wasTickedRecently)
							clickListener.onClick();
					}
				}, 250L);
			}
		} else {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					long now = System.currentTimeMillis();
					boolean wasTickedRecently = now - doubleTapGuard.lastTickTime < doubleTapGuard.interval;
					doubleTapGuard.lastTickTime = now;
					if (!wasTickedRecently)
						clickListener.onClick();
				}
			}, 250L);
		}
		mode = 0;
	}

	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private static void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Builds the drawn image rectangle from the matrix's scale and translation only; with no
	 * drawable a 1×1 rect is used as the bounds.
	 */
	public RectF getLTRB() {
		Drawable drawable = getDrawable();
		Rect bounds = drawable != null ? drawable.getBounds() : new Rect(0, 0, 1, 1);
		float[] values = new float[9];
		photoMatrix.getValues(values);
		float scaleX = values[Matrix.MSCALE_X];
		float scaleY = values[Matrix.MSKEW_Y];
		float scale = (float) Math.sqrt((scaleX * scaleX) + (scaleY * scaleY));
		// Get the image's current translation
		float transX = values[Matrix.MTRANS_X];
		float transY = values[Matrix.MTRANS_Y];
		// Calculate the scaled dimensions
		float widthScaledRaw = bounds.width() * scale;
		float heightScaledRaw = bounds.height() * scale;
		RectF rawLTRB = new RectF(transX, transY, transX + widthScaledRaw, transY + heightScaledRaw);
		return rawLTRB;
	}

	public final boolean isCoveringCropWindow() {
		RectF LTRB = getLTRB();
		float leftRaw = LTRB.left;
		float topRaw = LTRB.top;
		float rightRaw = LTRB.right;
		float bottomRaw = LTRB.bottom;
		// Round the bounds outwards
		float leftBounds = (float) Math.floor(leftRaw);
		float topBounds = (float) Math.floor(topRaw);
		float rightBounds = (float) Math.ceil(rightRaw);
		float bottomBounds = (float) Math.ceil(bottomRaw);

		float leftOffset = (getWidth() - scaledWidth) / 2;
		float topOffset = (getHeight() - scaledHeight) / 2;
		float rightOffset = leftOffset + scaledWidth;
		float bottomOffset = topOffset + scaledHeight;

		// Covering holds only if no image edge lies inside the crop rectangle; rounding outward
		// lets an image short by under a pixel still count as covering.
		boolean coveringCropWindow = true;
		coveringCropWindow &= !(leftBounds > leftOffset);
		coveringCropWindow &= !(topBounds > topOffset);
		coveringCropWindow &= !(rightBounds < rightOffset);
		coveringCropWindow &= !(bottomBounds < bottomOffset);
		return coveringCropWindow;
	}

	private PointF getTranslateOffset() {
		float xOffset = 0f;
		float yOffset = 0f;
		RectF LTRB = getLTRB();
		float l = LTRB.left;
		float t = LTRB.top;
		float r = LTRB.right;
		float b = LTRB.bottom;

		new StringBuilder("crop window current -- l: ").append(l).append(", t: ").append(t)
				.append(", r: ").append(r).append(", b: ").append(b);

		float left = (getWidth() - scaledWidth) / 2;
		float top = (getHeight() - scaledHeight) / 2;
		float right = left + scaledWidth;
		float bottom = top + scaledHeight;

		new StringBuilder("crop window viewwww -- l: ").append(left).append(", t: ").append(top)
				.append(", r: ").append(right).append(", b: ").append(bottom);

		// Each image edge lying inside the rectangle yields the shift that aligns it, e.g. image
		// left 40 and rectangle left 20 gives xOffset −20; when left and right both apply, right
		// wins by being assigned last, and likewise bottom over top.
		if (l > left) xOffset = left - l;
		if (t > top) yOffset = top - t;
		if (r < right) xOffset = right - r;
		if (b < bottom) yOffset = bottom - b;

		new StringBuilder("crop window offsett -- x: ").append(xOffset).append(", y: ").append(yOffset);
		return new PointF(xOffset, yOffset);
	}

	final void moveToCropWindow(boolean animated) {
		PointF offset = getTranslateOffset();
		float xOffset = offset.x;
		float yOffset = offset.y;

		if (animated) {
			animateTranslate(xOffset, yOffset);
		} else {
			photoMatrix.postTranslate(xOffset, yOffset);
			setImageMatrix(photoMatrix);
		}
	}

	private void animateTranslate(final float xOffset, final float yOffset) {
		// Each frame resets to savedMatrix and adds a fraction of the offset, so frames do not
		// accumulate; cancelling first stops an earlier animation from also writing photoMatrix.
		savedMatrix.set(photoMatrix);
		animator.removeAllListeners();
		animator.cancel();
		animator.removeAllUpdateListeners();
		animator.setFloatValues(0, 1);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float x = xOffset * (Float) animation.getAnimatedValue();
				float y = yOffset * (Float) animation.getAnimatedValue();
				photoMatrix.set(savedMatrix);
				photoMatrix.postTranslate(x, y);
				setImageMatrix(photoMatrix);
			}
		});
		animator.setDuration(animDuration);
		animator.start();
	}

	private void animateScaleTranslate(final float xOffset, final float yOffset,
									   final float targetScale, final float centerX, final float centerY) {
		float currentScale = getMatrixScale(photoMatrix);

		final float finalCurrentScale = currentScale;
		savedMatrix.set(photoMatrix);
		animator.removeAllListeners();
		animator.cancel();
		animator.removeAllUpdateListeners();
		// The animator keeps the 0 to 1 range it was given at creation or by animateTranslate.
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float animatedValue = (Float) animation.getAnimatedValue();
				// Scale moves linearly from start to target and is applied to the saved matrix as
				// a ratio: going from 0.5 to 1.0, the halfway frame uses 0.75 / 0.5 = 1.5.
				float currentScale = finalCurrentScale + (targetScale - finalCurrentScale) * animatedValue;
				float scaleChange = currentScale / finalCurrentScale;
				float x = xOffset * animatedValue;
				float y = yOffset * animatedValue;
				photoMatrix.set(savedMatrix);
				photoMatrix.postScale(scaleChange, scaleChange, centerX, centerY);
				photoMatrix.postTranslate(x, y);
				setImageMatrix(photoMatrix);
			}
		});
		animator.setDuration(animDuration);
		animator.start();
	}

	/**
	 * Scale is the length of the first column (MSCALE_X, MSKEW_Y), which still gives the scale
	 * factor when the matrix also rotates.
	 */
	private static float getMatrixScale(Matrix matrix) {
		matrix.getValues(matrixValues);
		double currentXScale = Math.pow(matrixValues[0], 2);
		matrix.getValues(matrixValues);
		double currentYScale = Math.pow(matrixValues[3], 2);
		return (float) Math.sqrt(currentXScale + currentYScale);
	}

	private void updateImageCenter() {
		RectF LTRB = getLTRB();

		float l = LTRB.left;
		float t = LTRB.top;
		float r = LTRB.right;
		float b = LTRB.bottom;

		// center becomes the midpoint of the drawn image, the pivot that zoomToFill and
		// animateZoom scale about.
		center.set((l + r) / 2, (b + t) / 2);
	}

	public final void zoomToFill(boolean animated) {
		float targetScale = getFillCropWindowScale();

		float currentScale = getMatrixScale(photoMatrix);

		// Below the fit scale the photo is grown about its own centre; otherwise only its position
		// is corrected.
		if (currentScale < targetScale) {
			float scale = targetScale / currentScale;
			updateImageCenter();
			if (animated) {
				// As in animateZoom, the target scale is applied briefly to measure the snap-back
				// offset, then undone so the animation starts from the current matrix.
				photoMatrix.postScale(scale, scale, center.x, center.y);
				setImageMatrix(photoMatrix);
				PointF rectOffset = getTranslateOffset();

				photoMatrix.postScale(1 / scale, 1 / scale, center.x, center.y);
				setImageMatrix(photoMatrix);

				animateScaleTranslate(rectOffset.x, rectOffset.y, targetScale, center.x, center.y);
			} else {
				photoMatrix.postScale(scale, scale, center.x, center.y);
				setImageMatrix(photoMatrix);
			}
		} else {
			setImageMatrix(photoMatrix);
			if (!isCoveringCropWindow()) {
				moveToCropWindow(animated);
			}
		}
	}

	public interface ClickListener{
		void onClick();
	}


	public void setClickListener (ClickListener listener) {
		clickListener = listener;
	}

}
