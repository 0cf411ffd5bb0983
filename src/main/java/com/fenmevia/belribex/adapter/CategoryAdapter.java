/*
 * Binds sticker groups as selectable category tabs and tracks the selection by group name in
 * selectedName, not by position. Each bind paints the tab's background and label according to
 * whether its group name matches that selection. While nothing is selected, the group bound at
 * position 0 becomes the selection. Tapping a tab stores its name and redraws every tab. When a
 * StickerFragment instance exists, the tap also scrolls that fragment's sticker list to the offset
 * its sectionOffsets map holds for the tab's position.
 */
package com.fenmevia.belribex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextPaint;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.entity.StickerGroup;
import com.fenmevia.belribex.fragment.StickerFragment;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;
import com.belribex.commons.util.DrawableBuilder;

public final class CategoryAdapter extends BaseRecyclerAdapter {

    /**
     * Empty until position 0 is first bound or a tab is tapped; because matching is by name, two
     * groups with the same name are highlighted together.
     */
    public String selectedName = "";
    private Context context;

    @Override
    public final void bindItem(int position, View view, int viewType, Object item) {
        bindCategory(position, view, viewType, (StickerGroup) item);
    }

    public CategoryAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public final ItemViewType[] getViewTypes() {
        return new ItemViewType[]{new ItemViewType(0, R.layout.lf)};
    }

    @Override
    public final int resolveViewType(int position) {
        return 0;
    }

    @Override
    public final void initItemView(View view, int viewType) {

    }

    private void bindCategory(int position, View view, int viewType, StickerGroup group) {
        switch (viewType) {
            case 0:
                View itemView;
                RelativeLayout layout;
                GradientDrawable drawable;
                // The default applies only while nothing is selected, so later binds of position 0
                // leave an existing choice alone.
                if(selectedName.equals("") && position == 0)
                    selectedName = group.getName();
                itemView = ViewFinder.findOrCacheView(view, R.id.ug);
                layout = (RelativeLayout)itemView;
                // Eight radii are handed to the builder as four pairs; the first and last pairs
                // are 0 and the middle two are 50, so only the corners those middle pairs address
                // are rounded.
                final float[] cornerRadius = new float[]{0, 0, 50, 50, 50, 50, 0, 0};
                if(selectedName.equals(group.getName())) {
                    DrawableBuilder builder = new DrawableBuilder();
                    builder.solidColor = Color.parseColor("#ff5d79");
                    builder.gradientColors = null;
                    drawable = builder.cornerRadii(context, cornerRadius).build();
                } else {
                    DrawableBuilder builder = new DrawableBuilder();
                    // Unselected tabs get a fully transparent fill. The background is set in both
                    // branches so that a recycled view does not keep an earlier highlight.
                    builder.solidColor = Color.parseColor("#00ffffff");
                    builder.gradientColors = null;
                    drawable = builder.build();
                }
                // setBackground exists from API 16 on; older devices use setBackgroundDrawable
                // instead.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    layout.setBackground(drawable);
                } else {
                    layout.setBackgroundDrawable(drawable);
                }

                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        com.growingio.android.sdk.b.g.ʻ(this, v);
                        selectedName = group.getName();
                        // Every item is rebound because the previously selected tab, wherever it
                        // sits, must lose its highlight.
                        notifyDataSetChanged();
                        if(StickerFragment.instance != null) {
                            StickerFragment fragment = StickerFragment.instance;
                            int index = position;
                            // Scroll the sticker list to the first item of this category.
                            ((LinearLayoutManager) fragment.recyclerView.getLayoutManager())
                                    .scrollToPositionWithOffset(fragment.sectionOffsets.get(Integer.valueOf(index)).intValue(), 0);
                        }
                    }
                });
                
                View labelView;
                TextView nameView;
                TextPaint textPaint;
                labelView = ViewFinder.findOrCacheView(view, R.id.a6a);
                nameView = (TextView)labelView;
                nameView.setText("" + group.getName());
                textPaint = nameView.getPaint();
                // Colour and fake bold are also reset in the unselected branch, since a recycled
                // TextView would otherwise keep bold text from an earlier selected bind.
                if(selectedName.equals(group.getName())) {
                    nameView.setTextColor(Color.parseColor("#ffffff"));
                    textPaint.setFakeBoldText(true);
                } else {
                    nameView.setTextColor(Color.parseColor("#1c1c1d"));
                    textPaint.setFakeBoldText(false);
                }
                break;
            default:
                break;
        }
    }
}
