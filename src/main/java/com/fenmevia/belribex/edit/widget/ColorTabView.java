/*
 * Draws a two-part colour tab. The left half is filled with the present colour and rounded on its
 * left corners, and the right half is filled with the select colour and rounded on its right
 * corners. A thin grey rounded outline is then drawn over the whole view. Each setter stores its
 * colour and invalidates, so onDraw repaints from the current fields.
 */
package com.fenmevia.belribex.edit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ColorTabView extends View {

	private int presentColor = Color.RED;
	private int selectColor = Color.GREEN;
	private RectF tempRect = new RectF();
	/**
	 * Eight values as Path.addRoundRect expects: an x and y radius per corner, in the order
	 * top-left, top-right, bottom-right, bottom-left. The constructor fills the left pair here and
	 * the right pair in rightRadii.
	 */
	private float[] leftRadii = new float[]{0,0,0,0,0,0,0,0};
	private float[] rightRadii = new float[]{0,0,0,0,0,0,0,0};
	private Path path = new Path();
	private float density = getResources().getDisplayMetrics().density;
	private RectF strokeRect;
	private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint fillPaint;

	public ColorTabView(Context context, AttributeSet attrs) {
		super(context, attrs);

		strokePaint.setColor(0xffdce0e6);
		strokePaint.setStrokeWidth(density);
		strokePaint.setStyle(Style.STROKE);

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Style.FILL);

		// At density 2 the fill corners are 12 px, slightly larger than the 11 px (5.5 × 2)
		// outline corners drawn in onDraw.
		float radius = 6*density;
		leftRadii[0] = radius;
		leftRadii[1] = radius;
		leftRadii[6] = radius;
		leftRadii[7] = radius;

		rightRadii[2] = radius;
		rightRadii[3] = radius;
		rightRadii[4] = radius;
		rightRadii[5] = radius;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// Insetting by half the stroke width keeps the 1 dp outline, which straddles its
		// rectangle, inside the view.
		tempRect.set(density/2,density/2,width/2f,height -density/2);
		path.reset();
		path.addRoundRect(tempRect, leftRadii, Direction.CW);
		fillPaint.setColor(presentColor);
		canvas.drawPath(path, fillPaint);
		
		tempRect.set(width/2f,density/2,width - density/2,height -density/2);
		path.reset();
		path.addRoundRect(tempRect, rightRadii, Direction.CW);
		fillPaint.setColor(selectColor);
		canvas.drawPath(path, fillPaint);
		
		// Built once at the first draw and reset to the current size on every draw, so it
		// follows a resize.
		if (strokeRect == null) {
			strokeRect = new RectF();
		}
		strokeRect.set(density/2,density/2,width - density/2,height -density/2);
		canvas.drawRoundRect(strokeRect, 5.5f*density, 5.5f*density, strokePaint);
	}

	
	public void setAtPresentColor(int color) {
		presentColor = color;
		invalidate();
	}
	
	public void setSelectColor(int secondColor) {
		this.selectColor = secondColor;
		invalidate();
	}
}
