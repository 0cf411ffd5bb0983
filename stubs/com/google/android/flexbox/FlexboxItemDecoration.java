// Small working replacement for Flexbox's FlexboxItemDecoration (com.google.android.flexbox 1.x for
// the support library): the drawable is put after each item and under it, as spacing between items
// and rows.
package com.google.android.flexbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FlexboxItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable drawable;

    public FlexboxItemDecoration(Context context) {
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (drawable == null) outRect.set(0, 0, 0, 0);
        else outRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (drawable == null) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            drawable.setBounds(child.getRight(), child.getTop(), child.getRight() + w, child.getBottom() + h);
            drawable.draw(canvas);
            drawable.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + h);
            drawable.draw(canvas);
        }
    }
}
