/*
 * Hosts a popup child, chosen by showViewId, inside a FrameLayout and places it by a screen anchor
 * while showing is true. onLayout centres that child horizontally on the anchor with its bottom
 * edge on it, clamps it to the screen size read at construction, and shifts it into this layout's
 * coordinates. While showing, a touch that reaches this layout outside the popup fades the popup
 * out, clears showing and requests layout. fadeIn and fadeOut animate the child's alpha, and
 * fadeIn first cancels a pending fade-out.
 */
package com.fenmevia.belribex.edit.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class EditPopupLayout extends FrameLayout {

	public EditPopupLayout(Context context) {
		super(context);
		initScreenSize();
	}
	
	public EditPopupLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScreenSize();
	}
	
	public EditPopupLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScreenSize();
	}

	private int screenWidth = 0;
	private int screenHeight = 0;
	
	/**
	 * 设置是否显示弹出框
	 */
	public boolean showing;
	/**
	 * 弹出框的锚点（屏幕坐标），弹出框水平居中于锚点，底边位于锚点，默认为（0,0）
	 */
	public int anchorX;
	public int anchorY;
	public int showViewId;

	private void initScreenSize() {
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		try {
			screenWidth = windowManager.getDefaultDisplay().getWidth();
			screenHeight = windowManager.getDefaultDisplay().getHeight();
		} catch (Exception e) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (showing) {
			float x = event.getRawX();
			float y = event.getRawY();
			
			// Raw coordinates are screen coordinates, matching getLocationOnScreen, so the hit
			// test needs no conversion through parent views.
			if (showViewLocation == null) {
				showViewLocation = new int[2];
			}
			View view = getShowView();
			view.getLocationOnScreen(showViewLocation);
			int viewWidth = view.getMeasuredWidth();
			int viewHeight = view.getMeasuredHeight();
			if (showViewLocation[0]>x || viewWidth + showViewLocation[0]<x || showViewLocation[1]>y || showViewLocation[1] + viewHeight<y) {
				fadeOut(showViewId);
				showing = false;
				requestLayout();
			}
			// Every touch that reaches this layout while showing is consumed, whether or not it
			// dismissed the popup.
			return true;
		}
		return super.onTouchEvent(event);
	}
	
	int[] showViewLocation;
	private int[] parentLocation;
	private ValueAnimator fadeOutAnimator;
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Only the child whose id is showViewId is positioned here, and only while showing.
		if (showViewId != 0) {
			int childCount = getChildCount();
			for(int i=0;i<childCount;i++){
				View view = getChildAt(i);
				if (view.getId() == showViewId && showing) {
					int viewWidth = view.getMeasuredWidth();
					int viewHeight = view.getMeasuredHeight();
					// Example: anchorX 500 with a 200 px wide child gives 400, while anchorX 50
					// gives -50, which is clamped to 0. On a 1080 px screen the left edge is held
					// at most at 880.
					int targetX = Math.max(0, Math.min(anchorX-(viewWidth /2), screenWidth - viewWidth));
					int targetY = Math.max(0, Math.min(anchorY-viewHeight, screenHeight - viewHeight));
					
					if (parentLocation == null) {
						parentLocation = new int[2];
					}
					// The targets so far are screen coordinates; subtracting this layout's screen
					// position converts them to the parent coordinates that layout() expects. For
					// example, target y 180 with the layout at y 100 becomes 80.
					getLocationOnScreen(parentLocation);
					targetX -= parentLocation[0];
					targetY -= parentLocation[1];
					view.layout(targetX, targetY, targetX+viewWidth, targetY+viewHeight);
				}
			}
		}
	}
	
	public int getShowViewId() {
		return showViewId;
	}
	
	public View getShowView() {
		if (showViewId !=0 && showing) {
			return findChildById(showViewId);
		}else {
			return null;
		}
	}
	
	private View findChildById(int id) {
		if (id != 0) {
			int childCount = getChildCount();
			for(int i=0;i<childCount;i++){
				View view = getChildAt(i);
				if (view.getId() == id) {
					return view;
				}
			}
		}
		return null;
	}
	
	public final void fadeIn(int id) {
		final View view = findChildById(id);
		// The cancel must come before setVisibility, because cancelling runs the fade-out listener
		// that sets the child GONE.
		if (fadeOutAnimator != null) {
			fadeOutAnimator.cancel();
			fadeOutAnimator = null;
		}
		view.setVisibility(View.VISIBLE);
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0,1);
		valueAnimator.setDuration(200).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Float value = (Float) animation.getAnimatedValue();
				view.setAlpha(value);
				invalidate();
			}
		});
		valueAnimator.start();
	}	
	
	public final void fadeOut(int id) {
		final View view = findChildById(id);
		// A child that is not visible is left alone, so repeated dismissals do not start new
		// fades.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(1,0);
		valueAnimator.setDuration(200).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Float value = (Float) animation.getAnimatedValue();
				view.setAlpha(value);
				invalidate();
			}
		});
		valueAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// Both ending and cancelling set the child GONE, so it stops taking space in
				// layout after the fade.
				view.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				view.setVisibility(View.GONE);
			}
		});
		// Kept so that fadeIn can stop this fade before showing the child again.
		fadeOutAnimator = valueAnimator;
		valueAnimator.start();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	

}
