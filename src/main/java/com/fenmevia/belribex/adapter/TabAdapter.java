/*
 * Lays out a row of equal-width tabs that together span the screen, each with a title and an
 * indicator image. setItems computes the per-tab width from the item count, and bindItem applies
 * that width along with styles built once per view. setSelectedIndex moves the highlight and
 * rebinds only the rows that change.
 */
package com.fenmevia.belribex.adapter;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.entity.Category2;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;
import com.belribex.commons.util.DrawableBuilder.LayerBuilder;
import com.belribex.commons.util.DrawableBuilder;
import com.belribex.commons.util.DrawableBuilder.StateListBuilder;
import com.belribex.commons.util.DrawableBuilder.TextColorBuilder;

import java.util.List;

public final class TabAdapter extends BaseRecyclerAdapter<Object> {
    /**
     * Screen width divided by the item count, set in setItems before the base class stores the
     * list.
     */
    private int itemWidth;
    /**
     * The Selected position.
     */
    private int selectedIndex = 1;
    /**
     * Read once in the constructor from the default display, so a later change in width is not
     * reflected in itemWidth.
     */
    private int screenWidth;

    /**
     * Instantiates a new Tab adapter.
     *
     * @param context the context
     */
    public TabAdapter(Context context) {
        super(context);
        screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    @Override
    public final void setItems(List<Object> list, boolean notify) {
        // Integer division leaves leftover pixels unused: 1080 / 7 gives 154 px per tab, 2 px
        // short. The list must be non-empty, because zero items would divide by zero here.
        itemWidth = screenWidth / list.size();
        super.setItems(list, notify);
    }

    @Override
    public final ItemViewType[] getViewTypes() {
        return new ItemViewType[]{
                new ItemViewType(0, R.layout.ke)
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
        final ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.width = itemWidth;
        itemView.setLayoutParams(layoutParams);
        final TextView title = (TextView) ViewFinder.findOrCacheView(itemView, R.id.a2n);
        // Only Category2 items show a name; any other object gets an empty title.
        title.setText(item instanceof Category2 ? ((Category2) item).getName() : "");
        // The tag marks a title whose color state list is already set, so recycled views do not
        // rebuild it on each bind.
        if (title.getTag() == null) {
            applyTextStyle(title);
            title.setTag(new Object());
        }
        title.setSelected(selectedIndex == position);
        final ImageView indicator = (ImageView) ViewFinder.findOrCacheView(itemView, R.id.a2o);
        // Likewise, an indicator that already has a drawable already has the selector, so it is
        // built only once per view.
        if (indicator.getDrawable() == null) {
            applySelector(indicator);
        }
        indicator.setSelected(selectedIndex == position);
    }

    private static void applyTextStyle(TextView title) {

        // A color state list with R.color.cd as the normal color and R.color.cc when selected; the
        // setSelected call in bindItem picks between them.
        final TextColorBuilder builder = new TextColorBuilder().setNormalColor(title.getContext().getResources().getColor(R.color.cd));
        builder.selectedColor = title.getContext().getResources().getColor(R.color.cc);
        title.setTextColor(builder.build());
    }

    private static void applySelector(ImageView indicator) {
        final Context context = indicator.getContext();
        final StateListBuilder builder = new StateListBuilder();
        final LayerBuilder layerBuilder = new LayerBuilder();

        final DrawableBuilder baseShape = new DrawableBuilder();
        baseShape.solidColor = indicator.getContext().getResources().getColor(R.color.cb);
        baseShape.gradientColors = null;
        // The selected drawable stacks two solid layers: R.color.cb added with 0, then R.color.ca
        // added with 3dp in pixels (density 3 gives 9.5, so 9).
        final LayerBuilder layerDrawable = layerBuilder.addLayer(baseShape.build(), 0);
        final DrawableBuilder topShape = new DrawableBuilder();
        topShape.solidColor = indicator.getContext().getResources().getColor(R.color.ca);
        topShape.gradientColors = null;
        final LayerDrawable indicatorDrawable = layerDrawable.addLayer(topShape.build(),
                (int) (context.getResources().getDisplayMetrics().density * 3.0F + 0.5F)).build();
        builder.states.add(new int[]{android.R.attr.state_selected});
        builder.drawables.add(indicatorDrawable);

        final DrawableBuilder bgShape = new DrawableBuilder();
        bgShape.solidColor = indicator.getContext().getResources().getColor(R.color.ca);
        bgShape.gradientColors = null;
        // In the default state the indicator shows only an R.color.ca fill.
        builder.defaultDrawable = bgShape.build();

        indicator.setImageDrawable(builder.build());
    }

    /**
     * Sets selected index.
     *
     * @param selectedIndex the selected index
     */
    public final void setSelectedIndex(int selectedIndex) {
        // selectedIndex starts at 1, so row 1 is highlighted before the first call. Nothing is
        // redrawn when the index is unchanged. Otherwise the old and new rows are rebound: moving
        // from 1 to 3 refreshes rows 1 and 3, and an old index of -1 skips the first refresh.
        final int oldIndex = this.selectedIndex;
        this.selectedIndex = selectedIndex;
        if (oldIndex != this.selectedIndex) {
            if (oldIndex != -1) {
                notifyItemRangeChanged(oldIndex, 1);
            }
            notifyItemRangeChanged(selectedIndex, 1);
        }
    }
}
