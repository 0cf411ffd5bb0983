/*
 * Backs a horizontal RecyclerView of background-color choices. The list always starts with a PLATE
 * entry, followed by a NONE entry when showNoneItem is set, and then the caller's colors. Because
 * of these leading entries, callers convert positions with toDataPosition and toAdapterPosition.
 * Every entry uses one view type and one layout, bound to an EditColorItemView. attachTo installs
 * the horizontal layout manager, registers the adapter and turns off change animations.
 */
package com.fenmevia.belribex.edit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenmevia.belribex.R;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.fenmevia.belribex.edit.widget.EditColorItemView;
import android.support.v7.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

public final class EditBackgroundColorAdapter extends BaseRecyclerAdapter {

    /**
     * Read by setItems and the position converters, and patched into the current list by
     * setShowNoneItem. It must match the list or the position math is off by one.
     */
    private boolean showNoneItem;
    private Context context;

    public EditBackgroundColorAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public final ItemViewType[] getViewTypes() {
        return new ItemViewType[] {
                new ItemViewType(0, R.layout.fd)
        };
    }

    @Override
    public final void setItems(List items, boolean clear) {
        // Example: items [red, blue] with showNoneItem true becomes [PLATE, NONE, red, blue]. The
        // caller's list is not modified.
        List<Object> newItems = new ArrayList<>();
        newItems.add(new BackgroundColor(BackgroundColor.ItemType.PLATE));
        if (showNoneItem) {
            newItems.add(new BackgroundColor(BackgroundColor.ItemType.NONE));
        }
        newItems.addAll(items);
        super.setItems(newItems, clear);
    }

    public final void setShowNoneItem(boolean showNoneItem) {
        this.showNoneItem = showNoneItem;

        // With an empty list only the flag is stored, and the next setItems applies it. The cast
        // requires every item to be a BackgroundColor.
        if (!items.isEmpty()) {
            boolean hasNoneItem = items.size() > 1
                    && ((BackgroundColor) items.get(1)).type == BackgroundColor.ItemType.NONE;
            if (hasNoneItem) {
                if (!showNoneItem) {
                    // NONE can only sit at index 1, right after PLATE, so it is removed from
                    // there.
                    items.remove(1);
                    notifyDataSetChanged();
                }
            } else {
                if (showNoneItem) {
                    // Inserted at index 1 so PLATE stays first.
                    items.add(1, new BackgroundColor(BackgroundColor.ItemType.NONE));
                    notifyDataSetChanged();
                }
            }
        }
    }

    public final int toDataPosition(int adapterPosition) {
        // Example: showNoneItem true, adapter position 3 gives data position 1. PLATE and NONE
        // positions map to negative values.
        int offset = showNoneItem ? 2 : 1;
        return adapterPosition - offset;
    }

    public final int toAdapterPosition(int dataPosition) {
        int offset = showNoneItem ? 2 : 1;
        return dataPosition + offset;
    }

    @Override
    public final int resolveViewType(int position) {
        return 0;
    }

    @Override
    public final void bindItem(int position, View rootView, int itemViewType, Object item) {
        bindColorView(rootView, (BackgroundColor) item);
    }

    @Override
    public final void initItemView(View rootView, int itemViewType) {
    }

    private static void bindColorView(View rootView, BackgroundColor backgroundColor) {
        EditColorItemView itemView = (EditColorItemView) rootView.findViewById(R.id.k4);
        // PLATE and NONE set one of the two flags each; a COLOR entry sets neither and shows its
        // own color.
        itemView.setIsColorPlate(backgroundColor.type == BackgroundColor.ItemType.PLATE);
        itemView.setIsNoneColor(backgroundColor.type == BackgroundColor.ItemType.NONE);
        itemView.setColor(backgroundColor.color);
        itemView.setSelect(backgroundColor.selected);
    }

    public final void attachTo(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(this);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * A single entry with public mutable fields; callers set selected directly and then refresh
     * the adapter.
     */
    public static final class BackgroundColor {

        public ItemType type;
        public int color;
        public boolean selected;

        /**
         * Private, so COLOR entries can only be created through fromColors.
         */
        private BackgroundColor(int color) {
            this.color = color;
            this.type = ItemType.COLOR;
        }

        BackgroundColor(ItemType type) {
            // PLATE and NONE entries have no color of their own, so they get Color.WHITE.
            this.color = Color.WHITE;
            this.type = type;
        }

        public enum ItemType {
            COLOR, PLATE, NONE
        }

        /**
         * Makes one unselected COLOR entry per int, in array order. An empty array gives an empty
         * list.
         */
        public static List<BackgroundColor> fromColors(int[] colors) {
            List<BackgroundColor> backgroundColors = new ArrayList<>();
            for (int color : colors) {
                backgroundColors.add(new BackgroundColor(color));
            }
            return backgroundColors;
        }

    }

}
