/*
 * Draws a thin semi-transparent divider between RecyclerView rows and reserves room for it through
 * item offsets. The divider drawable is built once in the constructor and the orientation is fixed
 * to vertical there, so onDraw takes the vertical path, drawing under each child except the last
 * with the line indented from the left.
 */
package com.fenmevia.belribex.pins.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belribex.commons.util.DrawableBuilder;

public final class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private int orientation;

    public ListDividerDecoration(Context ctx) {
        // Half a dp rounded to whole pixels: 1 px at density 2, 2 px at density 3.
        final int lineHeight = (int) (ctx.getResources().getDisplayMetrics().density * 0.5f + 0.5f);


        final DrawableBuilder builder = new DrawableBuilder();
        builder.shape = 0;
        builder.solidColor = Color.parseColor("#3f3f42");
        builder.gradientColors = null;
        builder.width = 1;
        builder.height = lineHeight;
        divider = builder.build();
        // Alpha 50 of 255 softens the line; drawHorizontal sets 117 on the same drawable, which
        // then stays for later draws.
        divider.setAlpha(50);

        orientation = LinearLayoutManager.VERTICAL;
    }


    @Override
    public final void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }

    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // Stops before the last attached child, so no line follows the final visible row.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();

            final float density = parent.getContext().getResources().getDisplayMetrics()
                    .density;
            // The line starts 95dp right of the left padding, e.g. 190 px plus padding at density
            // 2, and runs to the right padding edge.
            final int margin = parent.getPaddingLeft() + (int) (95 * density + 0.5f);

            divider.setBounds(margin, top, right, bottom);
            divider.draw(c);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.setAlpha(117);
            divider.draw(c);
        }
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        if (orientation == LinearLayoutManager.VERTICAL) {
            // Every item gets bottom space equal to the divider height, including the last one,
            // under which no line is drawn.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

}
