/*
 * Shows tags as a row of fixed-width labels sized five to the screen width, with one position at a
 * time highlighted by accent-coloured text and a visible indicator image. The selection is a
 * position index in selectedIndex. setSelectedIndex changes it and notifies only the old and new
 * positions, so just those two labels rebind. Each bind resets the label to the unselected look
 * before applying the highlight, which keeps recycled views consistent.
 */
package com.fenmevia.belribex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.entity.Tag;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;
import com.belribex.commons.util.DrawableBuilder;

public final class LabelAdapter2 extends BaseRecyclerAdapter {
    private Context context;
    private int screenWidth;
    private int itemWidth = 0;

    /**
     * Starts at 0, so the first label is highlighted before any call to setSelectedIndex.
     */
    private int selectedIndex = 0;

    @Override
    public final void bindItem(int position, View view, int viewType, Object item) {
        bindLabel(position, view, viewType, (Tag) item);
    }

    public LabelAdapter2(Context context) {
        super(context);
        this.context = context;
        readScreenWidth();
        // A 1080 px screen gives 216 px per label, so five labels span the width; integer division
        // drops any remainder.
        itemWidth = screenWidth / 5;
    }

    private void readScreenWidth() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            screenWidth = windowManager.getDefaultDisplay().getWidth();
        } catch (Exception e) {
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
    }

    @Override
    public final ItemViewType[] getViewTypes() {
        return new ItemViewType[]{new ItemViewType(0, R.layout.lg)};
    }

    @Override
    public final int resolveViewType(int position) {
        return 0;
    }

    @Override
    public final void initItemView(View view, int viewType) {

    }

    private void bindLabel(final int position, View view, int viewType, Tag label) {
        switch (viewType) {
            case 0:
                View itemView;
                RelativeLayout layout;
                itemView = ViewFinder.findOrCacheView(view, R.id.ug);
                layout = (RelativeLayout)itemView;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)layout.getLayoutParams();
                layoutParams.width = itemWidth;
                layout.setLayoutParams(layoutParams);

                View labelView;
                TextView nameView;
                labelView = ViewFinder.findOrCacheView(view, R.id.a6a);
                nameView = (TextView)labelView;
                nameView.setText(""+label.getName());

                View indicatorView;
                ImageView imageView;
                indicatorView = ViewFinder.findOrCacheView(view, R.id.jv);
                imageView = (ImageView)indicatorView;
                DrawableBuilder builder = new DrawableBuilder();
                builder.solidColor = Color.parseColor("#FFFF5D79");
                builder.gradientColors = null;
                // The indicator radius is 1.5 dp rounded to the nearest pixel: at density 3, 1.5 x
                // 3 + 0.5 = 5.0, giving 5 px.
                builder.cornerRadius = (int) (imageView.getContext().getResources()
                        .getDisplayMetrics().density * 1.5f + 0.5f);
                GradientDrawable drawable = builder.build();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageView.setBackground(drawable);
                } else {
                    imageView.setBackgroundDrawable(drawable);
                }
                // The default colour and hidden indicator are applied on every bind before the
                // selection test, so a recycled view that last held the selected label loses its
                // highlight.
                nameView.setTextColor(Color.parseColor("#FF252527"));
                imageView.setVisibility(View.GONE);
                if(selectedIndex == position) {

                    nameView.setVisibility(View.VISIBLE);
                    nameView.setTextColor(Color.parseColor("#FFFF5D79"));
                    imageView.setVisibility(View.VISIBLE);

                }
                break;
            default:
                break;
        }
    }

    public final void setSelectedIndex(int index) {
        // Passing the current index does nothing. Otherwise the old position is notified so it
        // redraws plain, and the new one so it redraws highlighted.
        if(selectedIndex != index) {
            notifyItemRangeChanged(selectedIndex, 1);
            selectedIndex = index;
            notifyItemRangeChanged(index, 1);
        }
    }
}
