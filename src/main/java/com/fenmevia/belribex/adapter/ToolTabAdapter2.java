/*
 * Displays a row of equal-width filter category tabs and highlights the selected one with a pink
 * rounded background and pink text. setSelected moves the highlight by rebinding only the old and
 * new positions, and bindItem reads selectedPos to choose each row's look. Position 0 with a null
 * item shows a fixed string resource, so the list can start with an entry that has no
 * FilterTagBean. Items arrive as raw objects and are cast to FilterTagBean on each bind.
 */
package com.fenmevia.belribex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.entity.FilterTagBean;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;
import com.belribex.commons.util.DrawableBuilder;

public final class ToolTabAdapter2 extends BaseRecyclerAdapter {

    /**
     * Position of the highlighted tab; the first tab starts selected.
     */
    private int selectedPos = 0;

    private Context          hostContext;
    private Drawable         tabBackground;
    private int itemWidth;

    public ToolTabAdapter2(Context context, int widthInPx) {
        super(context);
        this.hostContext = context;
        DrawableBuilder builder = new DrawableBuilder();
        // 48dp converted to pixels with rounding; at density 2 that is 96 + 0.5 = 96.5, truncated
        // to 96.
        builder.cornerRadius = (int) (48.0f * context.getResources().getDisplayMetrics().density + 0.5F);
        builder.solidColor = Color.parseColor("#ff5d79");
        builder.gradientColors = null;
        tabBackground = builder.build();
        // Pixel width forced on every tab, whatever the layout file says.
        itemWidth = widthInPx;
    }

    /**
     * Notifies the old position before changing the field and the new one after, so both rows
     * rebind; passing the current position does nothing.
     */
    public final void setSelected(int pos) {
        if (pos != selectedPos) {
            notifyItemRangeChanged(selectedPos, 1);
            selectedPos = pos;
            notifyItemRangeChanged(selectedPos, 1);
        }
    }

    // BaseRecyclerAdapter Method Overrides
    //----------------------------------------------------------------------------------------------

    @Override
    public final void bindItem(int position, View view, int viewType, Object item) {
        // Every item is treated as a FilterTagBean; any other type fails the cast.
        bindItem(position, view, viewType, (FilterTagBean) item);
    }

    @Override
    public final ItemViewType[] getViewTypes() {
        return new ItemViewType[] { new ItemViewType(0, R.layout.d8),};
    }

    @Override
    public final int resolveViewType(int position) {
        return 0;
    }

    @Override
    public final void initItemView(View view, int viewType) {
    }

    private void bindItem(final int position, View view, int viewType, FilterTagBean filterTagBean) {
        switch (viewType) {
            case 0: {
                //----------------------------------------------------------------------------------
                // 绑定数据
                //----------------------------------------------------------------------------------

                FrameLayout root = ViewFinder.findOrCacheView(view, R.id.gp);
                ViewGroup.LayoutParams lp = root.getLayoutParams();
                // Width is applied on every bind, so recycled views also get the constructor's
                // width.
                lp.width = itemWidth;
                root.setLayoutParams(lp);

                ImageView background = ViewFinder.findOrCacheView(view, R.id.jr);

                // The background is set and then hidden on every bind, and only the selected row
                // shows it again below, so a recycled row cannot keep an old highlight.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) background.setBackground(tabBackground);
                else background.setBackgroundDrawable(tabBackground);
                // 默认设置背景为不可见
                background.setVisibility(View.GONE);
                TextView text = ViewFinder.findOrCacheView(view, R.id.a62);

                // Position 0 with no item shows a fixed string; every other row takes its text
                // from the bean's name.
                if (position == 0 && filterTagBean == null) text.setText(R.string.dx);
                else text.setText(filterTagBean.getName());

                // The selected tab shows the background and uses the drawable's pink for its text;
                // other tabs use a dark grey.
                if (selectedPos == position) {
                    background.setVisibility(View.VISIBLE);
                    text.setTextColor(Color.parseColor("#ff5d79"));
                } else {
                    text.setTextColor(Color.parseColor("#252527"));
                }
                break;
            }
        }
    }
}
