/*
 * Draws a row of effect tabs, each with a label, an icon and a rounded background that reacts to
 * the selected state. One position at a time can be selected. setSelectedPosition records it and
 * redraws only the rows whose state changed. On rebind, the tab chooses its icon and selected flag
 * by comparing its position with that field. The background is built once per tab view and then
 * reused.
 */
package com.fenmevia.belribex.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.entity.EffectParams;
import com.fenmevia.belribex.fragment.IntensityFragment;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;
import com.belribex.commons.util.DrawableBuilder;
import com.belribex.commons.util.DrawableBuilder.StateListBuilder;

public final class ToolTabAdapter extends BaseRecyclerAdapter {
    private Context context;
    private IntensityFragment listener;

    /**
     * The selected tab position, where -1 means none. It starts at -1 so the first selection
     * redraws only the new row.
     */
    private int selectedPosition = -1;

    public ToolTabAdapter(IntensityFragment fragment, Context context) {
        super(context);
        this.listener = fragment;
        this.context = context;
    }

    /**
     * Does nothing if the position has not changed. Otherwise it redraws the old row, unless that
     * was -1, and then the new one.
     */
    public final void setSelectedPosition(int selectedPosition) {
        int preSelectedPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        if (preSelectedPosition != selectedPosition) {
            if (preSelectedPosition != -1) notifyItemChanged(preSelectedPosition);
            notifyItemChanged(selectedPosition);
        }
    }

    @Override
    public final ItemViewType[] getViewTypes() {
        return new ItemViewType[]{
                new ItemViewType(0, R.layout.kd)
        };
    }

    @Override
    public final int resolveViewType(int position) {
        return 0;
    }

    @Override
    public final void initItemView(View itemView, int viewType) {
    }

    @Override
    public final void bindItem(int position, View itemView, int viewType, Object item) {
        bindTab(position, itemView, viewType, (EffectParams) item);
    }

    private void bindTab(int position, View itemView, int type, EffectParams model) {
        switch (type) {
            case 0:
                Context itemContext = itemView.getContext();
                View tabView = ViewFinder.findOrCacheView(itemView, R.id.ah);

                // Selected state: filled rounded background; default state: outlined rounded background
                if (tabView.getBackground() == null) {
                    // This runs only while the view has no background, so a recycled row keeps the
                    // state list it was first given. Changing the colours here will not affect
                    // views that are already built.
                    StateListBuilder stateListDrawableBuilder = new StateListBuilder();
                    DrawableBuilder builder = new DrawableBuilder();
                    builder.shape = GradientDrawable.RECTANGLE;
                    builder.solidColor = context.getResources().getColor(R.color.a1);
                    builder.gradientColors = null;
                    int strokeColor = context.getResources().getColor(R.color.a2);
                    // The selected state has a stroke colour but zero width, so in practice it is
                    // a plain fill.
                    builder.strokeWidth = 0;
                    builder.strokeColor = strokeColor;
                    // A 70dp corner radius at density 3 becomes 210 px.
                    builder.cornerRadius = (int) (context.getResources().getDisplayMetrics().density * 70.0F + 0.5F);
                    GradientDrawable selectedDrawable = builder.build();
                    stateListDrawableBuilder.states.add(new int[]{android.R.attr.state_selected});
                    stateListDrawableBuilder.drawables.add(selectedDrawable);
                    DrawableBuilder normalBuilder = new DrawableBuilder();
                    normalBuilder.shape = GradientDrawable.RECTANGLE;
                    normalBuilder.solidColor = context.getResources().getColor(R.color.z);
                    normalBuilder.gradientColors = null;
                    int normalStrokeColor = context.getResources().getColor(R.color.a0);
                    // A 0.5dp outline, rounded: at density 3 that is 1.5 + 0.5 = 2 px.
                    normalBuilder.strokeWidth = (int) (itemContext.getResources().getDisplayMetrics().density * 0.5F + 0.5F);
                    normalBuilder.strokeColor = normalStrokeColor;
                    normalBuilder.cornerRadius = (int) (context.getResources().getDisplayMetrics().density * 70.0F + 0.5F);
                    stateListDrawableBuilder.defaultDrawable = normalBuilder.build();
                    // The selected state is listed first, and the outlined drawable is the default
                    // for every other state.
                    StateListDrawable background = stateListDrawableBuilder.build();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        tabView.setBackground(background);
                    } else {
                        tabView.setBackgroundDrawable(background);
                    }
                }
                ((TextView) ViewFinder.findOrCacheView(itemView, R.id.aj)).setText(context.getResources().getString(model.getResId()));
                ImageView imageView = (ImageView) ViewFinder.findOrCacheView(itemView, R.id.ai);
                // The icon and the view's selected flag are set together. The flag is what
                // switches the background between the filled and outlined drawables.
                if (this.selectedPosition == position) {
                    imageView.setImageResource(model.getSelectedDrawableId());
                    tabView.setSelected(true);
                } else {
                    imageView.setImageResource(model.getNormalDrawableId());
                    tabView.setSelected(false);
                }
                break;
        }
    }
}
