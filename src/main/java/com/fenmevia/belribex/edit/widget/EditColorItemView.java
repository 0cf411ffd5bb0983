/*
 * Draws one colour choice as a circle centred in the padded area, or in its place a cached
 * none-colour icon or colour-plate icon. The setters only store state and do not invalidate, so
 * the owner must trigger a redraw after changing them. onSizeChanged computes the centre and
 * radius, and onDraw translates the canvas to that centre so drawContent can draw every shape
 * around the origin.
 */
package com.fenmevia.belribex.edit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.fenmevia.belribex.R;

public class EditColorItemView extends View {

	private int color = 0xFFFFFFFF;
	private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private float strokeWidth;
	private float centerX;
	private float centerY;
	private boolean selected;
	private boolean isColorPlate;

	private Drawable selectedDrawable;
	private Drawable colorPlateDrawable;

	private boolean locked;
	private Drawable lockDrawable;
	private int customPlateRes;
	private boolean isNoneColor;
	private Drawable noneColorDrawable;

	public int getCustomPlateRes() {
		return customPlateRes;
	}

	public void setCustomPlateRes(int customPlateRes) {
		this.customPlateRes = customPlateRes;
	}

	public void setLock(boolean lock) {
		this.locked = lock;
	}

	public EditColorItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EditColorItemView(Context context) {
		this(context, null);
	}

	/**
	 * In the layout preview the swatch is marked selected and its colour field is set to black.
	 */
	private void init(Context context) {
		//如果是视图模式(layout界面)，默认显示值
		if (isInEditMode()) {
			color = 0xFF000000;
			selected = true;
		}
		fillPaint.setStyle(Style.FILL);
		strokePaint.setStyle(Style.STROKE);
		strokeWidth = context.getResources().getDisplayMetrics().density;
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setColor(0xffe2e2e2);
	}

	/**
	 * The paint is updated together with the field because drawContent fills with the paint but
	 * tests the field for white.
	 */
	public void setColor(int color) {
		this.color = color;
		fillPaint.setColor(this.color);
	}

	public void setSelect(boolean selected) {
		this.selected = selected;
	}

	public void setIsColorPlate(boolean isColorPlate) {
		this.isColorPlate = isColorPlate;
	}

	public void setIsNoneColor(boolean isNoneColor){
		this.isNoneColor = isNoneColor;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The radius comes from the padded width only: with width 40 and padding 4 on each side,
		// the centre x is 20 and the radius 16.
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		this.centerX = getPaddingLeft() + width / 2.0f;
		this.centerY = height / 2.0f + getPaddingTop();
		this.radius = width / 2.0f;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//将画布的中心点移动到中心位置，方便绘制
		canvas.save();
		canvas.translate(centerX, centerY);
		drawContent(canvas);
		canvas.restore();
	}

	private void drawContent(Canvas canvas) {
		
		
		// The none-colour icon takes priority over the plate. Either one replaces the circle, the
		// selection mark and the lock.
		if (isNoneColor) {
			if (noneColorDrawable == null) {
				noneColorDrawable = getResources().getDrawable(R.drawable.dz);
				noneColorDrawable.setBounds(-noneColorDrawable.getIntrinsicWidth()/2, -noneColorDrawable.getIntrinsicHeight()/2, noneColorDrawable.getIntrinsicWidth()/2, noneColorDrawable.getIntrinsicHeight()/2);
			}
			noneColorDrawable.draw(canvas);
		}else if (isColorPlate) {
			if (colorPlateDrawable == null) {
				// The drawable is created and its centred bounds fixed on the first plate draw, so
				// customPlateRes only takes effect if it is set before then. A value of zero
				// selects the default resource.
				colorPlateDrawable = customPlateRes == 0 ? getResources().getDrawable(R.drawable.dy) : getResources().getDrawable(customPlateRes);
				colorPlateDrawable.setBounds(-colorPlateDrawable.getIntrinsicWidth()/2, -colorPlateDrawable.getIntrinsicHeight()/2, colorPlateDrawable.getIntrinsicWidth()/2, colorPlateDrawable.getIntrinsicHeight()/2);
			}
			colorPlateDrawable.draw(canvas);
		}else {
			canvas.drawCircle(0, 0, radius, fillPaint);
			// Only a white fill gets a grey ring, inset by one stroke width, which gives it a
			// visible edge.
			if (color == Color.WHITE) {
				canvas.drawCircle(0, 0, radius-strokeWidth, strokePaint);
			}

			if (selected) {
				if (selectedDrawable == null) {
					selectedDrawable = getResources().getDrawable(R.drawable.e0);
					selectedDrawable.setBounds(-selectedDrawable.getIntrinsicWidth()/2, -selectedDrawable.getIntrinsicHeight()/2, selectedDrawable.getIntrinsicWidth()/2, selectedDrawable.getIntrinsicHeight()/2);
				}
				selectedDrawable.draw(canvas);
			}
			if (locked) {
				if (lockDrawable == null) {
					lockDrawable = getResources().getDrawable(R.drawable.jc);
					// Places the lock near the top-right of the circle, computed once with the
					// radius at that moment: radius 16 and a 12 px icon give left 16 - 12 + 3 = 7
					// and top -(16 + 6) + 7 = -15.
					int left = (int) (radius - lockDrawable.getIntrinsicWidth())+3;
					int top = (int) -(radius + lockDrawable.getIntrinsicHeight() / 2)+7;
					lockDrawable.setBounds(left, top, left + lockDrawable.getIntrinsicWidth(), top + lockDrawable.getIntrinsicHeight());
				}
				lockDrawable.draw(canvas);
			}
			
		}
	}
	
}
