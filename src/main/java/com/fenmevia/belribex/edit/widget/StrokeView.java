/*
 * Shows a picture scaled to fit inside a padded bitmap, traces the picture's outlines on a worker
 * thread, and strokes those outlines around it in one of several modes. It can also redraw the
 * same stroke at the source picture's own resolution. setBitmapPair builds the padded copy, turns
 * drawing off and starts the trace. The worker fills framePaths, derives dottedPaths from a
 * widened copy, then turns drawing back on and notifies the listener. onDraw and getStrokeBitmap
 * both read those paths and share strokePaint, setting its width, colour and dash before they
 * stroke.
 */
package com.fenmevia.belribex.edit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.Pair;
import android.view.View;

import com.fenmevia.belribex.edit.cache.OutlineTracer;

import java.util.ArrayList;
import java.util.List;

/**
 * 描边控制view
 *
 */
public final class StrokeView extends View {
	/**
	 * NORMAL strokes nothing. FRAME and both double modes stroke framePaths; SPACING_FRAME and
	 * DOTTED_LINE stroke dottedPaths, and DOTTED_LINE dashes them.
	 */
	public enum StrokeMode {
		NORMAL, // 普通
		FRAME, //边框
		SPACING_FRAME, //间隔边框
		DOTTED_LINE, //点线
		INSIDE_DOUBLE_FRAME, //内边框
		OUTSIDE_DOUBLE_FRAME //外边框
	}
	/**
	 * onReady runs on the tracing worker thread, not the UI thread, once the paths for the latest
	 * bitmap are ready.
	 */
	public interface OnReadyListener {
		public void onReady();
	}

	/**
	 * Blank margin in dp around the scaled picture, turned into pixels by density and rounding; 40
	 * at density 2.0 gives 80 px. It is static, so it is shared by every instance.
	 */
	public static int paddingDp = 40;

	private OnReadyListener callback;

	private StrokeMode mode;
	
	/**
	 * Written by both the worker and the UI thread; it stays false while a new bitmap is traced,
	 * so onDraw shows nothing meanwhile.
	 */
	private volatile boolean drawEnabled;

	private Paint strokePaint;
	private Paint bitmapPaint;
	/**
	 * Replaced whole by the worker and read on the UI thread, hence volatile; coordinates are in
	 * paddedBitmap pixels.
	 */
	private volatile List<Path> framePaths;
	/**
	 * Traced from the picture widened by a thick stroke, so these lie outside framePaths.
	 */
	private volatile List<Path> dottedPaths;
	/**
	 * Serialises tracing workers; a worker whose bitmap has already been replaced returns without
	 * tracing.
	 */
	private final Object traceLock = new Object();
	
	private int strokeColor;
	private int strokeWidth;
	/**
	 * Colour and width of the second stroke in the double-frame modes.
	 */
	private int fixedColor;
	private int fixedStrokeWidth;
	private DashPathEffect dottedEffect;
	
	/**
	 * Scaled picture with padding on every side, in view pixels; it is null until setBitmapPair
	 * runs.
	 */
	private volatile Bitmap paddedBitmap;
	private Matrix drawMatrix;

	/**
	 * Factor from source pixels to paddedBitmap pixels; getStrokeBitmap divides by it to map back.
	 */
	private float scale;

	/**
	 * first holds an available width and height in pixels; second holds the source picture.
	 */
	private Pair<int[], Bitmap> bitmapPair;
	
	public StrokeView(Context context) {
		super(context);
		framePaths = new ArrayList<Path>();
		dottedPaths = new ArrayList<Path>();
		mode = StrokeMode.NORMAL;
		drawEnabled = false;
		initPaints();
	}

	private void initPaints() {
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setFilterBitmap(true);
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setStrokeJoin(Join.ROUND);
		strokePaint.setStrokeCap(Cap.ROUND);
		
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setDither(true);
		bitmapPaint.setFilterBitmap(true);
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// updateMatrix reads paddedBitmap's size, so setBitmapPair must run before the first
		// measure.
		updateMatrix(getMeasuredWidth(), getMeasuredHeight());
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh) {
			updateMatrix(w, h);
		}
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (drawEnabled) {
			if (drawMatrix == null) {
				updateMatrix(getWidth(), getHeight());
			}
			// Concatenated, so the picture stays inside this view on a software canvas too.
			canvas.concat(drawMatrix);

			// strokePaint is shared with getStrokeBitmap, so its width, colour and dash are reset
			// here before any mode uses them.
			strokePaint.setStrokeWidth(strokeWidth);
			strokePaint.setColor(strokeColor);
			strokePaint.setPathEffect(null);
			// A zero width skips all strokes, and NORMAL matches no branch, so only the picture is
			// drawn.
			if (strokeWidth != 0) {
				if (mode == StrokeMode.FRAME) {
					for (int i = 0; i < framePaths.size(); i++) {
						canvas.drawPath(framePaths.get(i), strokePaint);
					}
				} else if (mode == StrokeMode.SPACING_FRAME || mode == StrokeMode.DOTTED_LINE) {
					if(mode == StrokeMode.DOTTED_LINE) {
						strokePaint.setPathEffect(dottedEffect);
					}
					for (int i = 0; i < dottedPaths.size(); i++) {
						canvas.drawPath(dottedPaths.get(i), strokePaint);
					}
				} else if (mode == StrokeMode.INSIDE_DOUBLE_FRAME) {
					// The wide stroke goes down first and the fixed-width stroke over the same
					// paths, so a narrower fixed stroke shows as a line along the band's middle.
					// OUTSIDE_DOUBLE_FRAME swaps the two colours.
					strokePaint.setStrokeWidth(strokeWidth);
					strokePaint.setColor(strokeColor);
					for (int i = 0; i < framePaths.size(); i++) {
						canvas.drawPath(framePaths.get(i), strokePaint);
					}
					strokePaint.setStrokeWidth(fixedStrokeWidth);
					strokePaint.setColor(fixedColor);
					for (int i = 0; i < framePaths.size(); i++) {
						canvas.drawPath(framePaths.get(i), strokePaint);
					}
				} else if (mode == StrokeMode.OUTSIDE_DOUBLE_FRAME) {
					strokePaint.setStrokeWidth(strokeWidth);
					strokePaint.setColor(fixedColor);
					for (int i = 0; i < framePaths.size(); i++) {
						canvas.drawPath(framePaths.get(i), strokePaint);
					}
					strokePaint.setStrokeWidth(fixedStrokeWidth);
					strokePaint.setColor(strokeColor);
					for (int i = 0; i < framePaths.size(); i++) {
						canvas.drawPath(framePaths.get(i), strokePaint);
					}
				}
			}
			// Drawn after the strokes, so the picture lies on top of them.
			if (paddedBitmap != null) {
				canvas.drawBitmap(paddedBitmap, 0, 0, bitmapPaint);
			}
		}
	}
	
	private void updateMatrix(int width, int height) {
		drawMatrix = new Matrix();
		drawMatrix.reset();
		// Offsets are half the spare room on each axis. A 1080x620 picture in a 1080x1920 view
		// moves right 0 and down 650.
		drawMatrix.postTranslate((width - paddedBitmap.getWidth()) / 2f, (height - paddedBitmap.getHeight()) / 2f);
	}

	public final void setBitmapPair(Pair<int[], Bitmap> bitmapPair) {
		this.bitmapPair = bitmapPair;
		// Shares the worker's final check, so drawing cannot be re-enabled for an older bitmap
		// after this one replaces it.
		synchronized (this) {
			drawEnabled = false;
			renderPaddedBitmap();
		}
		// The worker compares against this reference to spot that a later call has replaced the
		// bitmap.
		final Bitmap traced = paddedBitmap;
		new Thread(new Runnable() {
			@Override
			public final void run() {
				synchronized (traceLock) {
					if (traced != paddedBitmap) {
						return;
					}
					OutlineTracer.getInstance();
					framePaths = OutlineTracer.traceOutlines(traced);
					getStokePath();
					synchronized (StrokeView.this) {
						if (traced != paddedBitmap) {
							return;
						}
						drawEnabled = true;
					}
					// Runs on the worker thread, and nothing here invalidates the view.
					if (callback != null) {
						callback.onReady();
					}
				}
			}
		}).start();
	}
	
	private void renderPaddedBitmap() {
		int padding = (int) (paddingDp * getContext().getResources().getDisplayMetrics().density + 0.5f);
		int width = bitmapPair.first[0];
		int height = bitmapPair.first[1] - (padding << 1);
		// A picture wider than the box is limited by width less both paddings. Otherwise it is
		// limited by height, which has the paddings taken off here after already losing them once
		// above. With padding 80, first {1080, 1600} and a 1000x500 source: height 1440, 2.0 >
		// 0.75, so scale = 920 / 1000 = 0.92.
		if ((float) bitmapPair.second.getWidth() / (float) bitmapPair.second.getHeight() > (float) width / (float) height) {
			scale = (float) (width - (padding << 1)) / (float) bitmapPair.second.getWidth();
		} else {
			scale = (float) (height - (padding << 1)) / (float) bitmapPair.second.getHeight();
		}
		// Scaled size plus padding on both sides, 1080x620 in that example.
		paddedBitmap = Bitmap.createBitmap((int) (scale * (float)bitmapPair.second.getWidth() + (padding << 1)), (int)(scale * (float)bitmapPair.second.getHeight() + (padding << 1)), Config.ARGB_8888);
		Canvas canvas = new Canvas(paddedBitmap);
		// Adds anti-aliasing and bitmap filtering to every draw on this canvas, which smooths the
		// scaled copy.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(padding, padding);
		canvas.drawBitmap(bitmapPair.second, matrix, bitmapPaint);
		updateMatrix(getWidth(), getHeight());
	}

	public final void setStrokeColor(int stokeColor) {
		this.strokeColor = stokeColor;
		invalidate();
	}

	public final void setStrokeWidth(int strokeWidth) {
		// The dash uses the width as given, while the stored width is halved in the spaced modes.
		// For example, 10 in DOTTED_LINE stores 5, with 15 px dashes and gaps. Halving depends on
		// the mode at call time, so set the mode first.
		dottedEffect = new DashPathEffect(new float[]{strokeWidth * 1.5f, strokeWidth * 1.5f}, 0);
		this.strokeWidth = mode == StrokeMode.SPACING_FRAME || mode == StrokeMode.DOTTED_LINE
				? (int) (strokeWidth * 0.5f) : strokeWidth;
		invalidate();
	}

	public final void setFixedColor(int fixedStokeColor) {
		this.fixedColor = fixedStokeColor;
		invalidate();
	}

	public final void setFixedStrokeWidth(int fixedStrokeWidth) {
		// Unlike the other setters it does not invalidate; the new width shows on the next redraw.
		this.fixedStrokeWidth = fixedStrokeWidth;
	}

	public final void setStrokeMode(StrokeMode mode) {
		this.mode = mode;
		invalidate();
	}

	private void getStokePath() {
		// The picture is drawn with every outline stroked 20 dp wide and rounded, then that
		// widened shape is traced. The resulting dottedPaths therefore sit outside the first
		// outlines.
		Bitmap mBitmap = Bitmap.createBitmap(paddedBitmap.getWidth(), paddedBitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(mBitmap);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		Paint p = new Paint();
		p.setStrokeJoin(Paint.Join.ROUND);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setStrokeWidth((int) (20 * getContext().getResources().getDisplayMetrics().density + 0.5f));
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.STROKE);
		p.setColor(Color.RED);
		p.setDither(true);
		canvas.drawBitmap(paddedBitmap, 0, 0, bitmapPaint);
		for (int i = 0; i < framePaths.size(); i++) {
			canvas.drawPath(framePaths.get(i), p);
		}
		OutlineTracer.getInstance();
		dottedPaths = OutlineTracer.traceOutlines(mBitmap);
	}

	public final Bitmap getStrokeBitmap() {
		Bitmap bitmap;;
		// NORMAL returns the source bitmap object itself, with no stroke.
		if (mode == StrokeMode.NORMAL) {
			bitmap = bitmapPair.second;
		} else {
			int padding = (int) (paddingDp * getContext().getResources().getDisplayMetrics().density + 0.5f);
			// Padded size mapped back to source pixels. With scale 0.92 and padding 80, a
			// 1000-wide source gives 1000 + 160 / 0.92, truncated to 1173.
			bitmap = Bitmap.createBitmap((int) ((float) bitmapPair.second.getWidth() + (float) (padding << 1) / scale),
					(int) ((float) bitmapPair.second.getHeight() + (float) (padding << 1) / scale), Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Roughly 1 / scale, here 1173 / 1080 ≈ 1.086; paths and widths measured in
			// paddedBitmap pixels are scaled by it.
			float scaleRate = (float) bitmap.getWidth() / (float) paddedBitmap.getWidth();
			Matrix scaleMatrix = new Matrix();
			scaleMatrix.postScale(scaleRate, scaleRate);

			float scaledWidth = strokeWidth * scaleRate;
			float scaledFixedWidth = fixedStrokeWidth * scaleRate;

			strokePaint.setPathEffect(null);
			if (scaledWidth != 0) {
				// Every mode sets the width and colour it strokes with, as onDraw does.
				if (mode == StrokeMode.FRAME) {
					strokePaint.setStrokeWidth(scaledWidth);
					strokePaint.setColor(strokeColor);
					for (int i = 0; i < framePaths.size(); i++) {
						// Each path is copied before transforming, so the stored outlines stay in
						// paddedBitmap pixels for onDraw.
						Path scaledPath = new Path(framePaths.get(i));
						scaledPath.transform(scaleMatrix);
						canvas.drawPath(scaledPath, strokePaint);
					}
				} else if (mode == StrokeMode.SPACING_FRAME || mode == StrokeMode.DOTTED_LINE) {
					strokePaint.setStrokeWidth(scaledWidth);
					strokePaint.setColor(strokeColor);
					if(mode == StrokeMode.DOTTED_LINE) {
						// Doubling undoes the halving in setStrokeWidth, so dashes keep their
						// on-screen proportion. Stored width 5 at rate 1.086 gives 10, then 15 px
						// dashes.
						int width = (int)(2 * scaledWidth);
						DashPathEffect dashPathEffect = new DashPathEffect(new float[]{width * 1.5f, width * 1.5f}, 0);
						strokePaint.setPathEffect(dashPathEffect);
					}
					for (int i = 0; i < dottedPaths.size(); i++) {
						Path scaledPath = new Path(dottedPaths.get(i));
						scaledPath.transform(scaleMatrix);
						canvas.drawPath(scaledPath, strokePaint);
					}
				} else if (mode == StrokeMode.INSIDE_DOUBLE_FRAME) {
					strokePaint.setStrokeWidth(scaledWidth);
					strokePaint.setColor(strokeColor);
					for (int i = 0; i < framePaths.size(); i++) {
						Path scaledPath = new Path(framePaths.get(i));
						scaledPath.transform(scaleMatrix);
						canvas.drawPath(scaledPath, strokePaint);
					}
					strokePaint.setStrokeWidth(scaledFixedWidth);
					strokePaint.setColor(fixedColor);
					for (int i = 0; i < framePaths.size(); i++) {
						Path scaledPath = new Path(framePaths.get(i));
						scaledPath.transform(scaleMatrix);
						canvas.drawPath(scaledPath, strokePaint);
					}
				} else if (mode == StrokeMode.OUTSIDE_DOUBLE_FRAME) {
					strokePaint.setStrokeWidth(scaledWidth);
					strokePaint.setColor(fixedColor);
					for (int i = 0; i < framePaths.size(); i++) {
						Path scaledPath = new Path(framePaths.get(i));
						scaledPath.transform(scaleMatrix);
						canvas.drawPath(scaledPath, strokePaint);
					}
					strokePaint.setStrokeWidth(scaledFixedWidth);
					strokePaint.setColor(strokeColor);
					for (int i = 0; i < framePaths.size(); i++) {
						Path scaledPath = new Path(framePaths.get(i));
						scaledPath.transform(scaleMatrix);
						canvas.drawPath(scaledPath, strokePaint);
					}
				}
			}
			if (bitmapPair.second != null) {
				// Offset by the padding in source pixels, so the picture lines up with the scaled
				// outlines.
				canvas.drawBitmap(bitmapPair.second, padding / scale, padding / scale, bitmapPaint);
			}
		}
		return bitmap;
	}

	public final void setCallback(OnReadyListener callback) {
		this.callback = callback;
	}

	/**
	 * Sets the flag with no lock and no invalidate, so a running worker can still set it back to
	 * true when its trace completes.
	 */
	public final void setDraw(boolean drawEnabled) {
		this.drawEnabled = drawEnabled;
	}
}
