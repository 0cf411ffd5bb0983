/*
 * Holds the color choices for a horizontal picker strip and decides how each entry is drawn.
 * setItems always puts a plate entry first, then a none entry if noneEnabled, then the caller's
 * colors. After that, setShowNone adds or removes the none entry at index 1, and setSmartColors
 * puts palette colors and a line divider just after those leading entries. setShowNone and
 * setSmartColors do nothing while items is empty, so setItems must be called first. Entries of
 * type LINE use the second layout, and every other entry uses the first.
 */
package com.fenmevia.belribex.edit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.edit.widget.EditColorItemView;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.util.DrawableBuilder;

import java.util.ArrayList;
import java.util.List;

public final class ColorPickerAdapter2 extends BaseRecyclerAdapter<ColorPickerAdapter2.ColorItem> {
    private Context context;
    public boolean noneEnabled;
    /**
     * Tracks every entry that setSmartColors added, including its trailing LINE divider, so the
     * next call can take them out of items before adding new ones.
     */
    private List<ColorItem> smartColorList = new ArrayList();

    public static final class ColorItem extends com.fenmevia.belribex.entity.ColorItem {
        public int type;

        public static final class ColorType {
            public static final int COLOR = 1;
            public static final int LINE = 4;
            public static final int NONE = 3;
            public static final int PLATE = 2;
            private static final int[] VALUES = new int[]{COLOR, PLATE, NONE, LINE};

            /**
             * Returns a copy, so callers cannot change the shared VALUES array.
             */
            public static int[] values() {
                return (int[]) VALUES.clone();
            }

            protected ColorType() {
            }
        }

        /**
         * Builds an ordinary color entry of type COLOR that shows the given color.
         */
        ColorItem(int i) {
            super(i);
            this.color = i;
            this.type = ColorType.COLOR;
        }

        /**
         * Builds a marker entry (PLATE, NONE or LINE) whose color is -1. The byte argument only
         * tells this constructor apart from ColorItem(int), and i is the type.
         */
        ColorItem(int i, byte b) {
            super(-1);
            this.color = -1;
            this.type = i;
        }

        public static List<ColorItem> fromColors(int[] colors) {
            List<ColorItem> arrayList = new ArrayList();
            for (int colorItem : colors) {
                arrayList.add(new ColorItem(colorItem));
            }
            return arrayList;
        }
    }

    @Override
    public final void initItemView(View view, int i) {
    }

    public ColorPickerAdapter2(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public final ItemViewType[] getViewTypes() {
        return new ItemViewType[]{new ItemViewType(0, R.layout.g1), new ItemViewType(1, R.layout.g2)};
    }

    @Override
    public final int resolveViewType(int position) {
        // LINE maps to view type 1 (layout g2) and every other type maps to 0 (layout g1),
        // matching the ids in getViewTypes.
        return this.items.get(position).type == ColorItem.ColorType.LINE ? 1 : 0;
    }

    @Override
    public final void setItems(List list, boolean notify) {
        // Example: with noneEnabled true and three colors, the result is [PLATE, NONE, c1, c2,
        // c3].
        List arrayList = new ArrayList();
        arrayList.add(new ColorItem(ColorItem.ColorType.PLATE, (byte) 0));
        if (this.noneEnabled) {
            arrayList.add(new ColorItem(ColorItem.ColorType.NONE, (byte) 0));
        }
        arrayList.addAll(list);
        super.setItems(arrayList, notify);
    }

    public final void setShowNone(boolean showNone) {
        this.noneEnabled = showNone;
        if (!this.items.isEmpty()) {
            // The none entry can only sit at index 1, right after the plate. If the list already
            // matches noneEnabled, nothing changes and no notify is sent.
            if (this.items.size() <= 1 || this.items.get(1).type != ColorItem.ColorType.NONE) {
                if (this.noneEnabled) {
                    this.items.add(1, new ColorItem(ColorItem.ColorType.NONE, (byte) 0));
                    this.notifyDataSetChanged();
                }
            } else if (!this.noneEnabled) {
                this.items.remove(1);
                this.notifyDataSetChanged();
            }
        }
    }

    public final void setSmartColors(List<android.support.v7.graphics.Palette.Swatch> list, boolean z) {
        if (!this.items.isEmpty()) {
            int i;
            // Smart colors go right after the leading entries: at index 2 when the none entry is
            // present, otherwise at index 1.
            if (this.noneEnabled) {
                i = 2;
            } else {
                i = 1;
            }
            // Takes out the entries from the previous call, divider included, so repeated calls do
            // not pile up.
            if (this.smartColorList.size() > 0) {
                for (ColorItem smartItem : this.smartColorList) {
                    this.items.remove(smartItem);
                }
                this.smartColorList.clear();
            }
            int i2 = 0;
            for (android.support.v7.graphics.Palette.Swatch colorEntry : list) {
                ColorItem colorItem = new ColorItem(colorEntry.getRgb());
                // The first four swatches stay unlocked, and later ones are locked unless z is
                // true. Example: six swatches with z false lock the fifth and sixth.
                if (i2 >= 4 && !z) {
                    colorItem.setLock(true);
                }
                colorItem.setSmartColor(true);
                this.items.add(i, colorItem);
                this.smartColorList.add(colorItem);
                // Moving the index forward keeps the swatches in list order. Example: with
                // noneEnabled and two swatches, they land at 2 and 3 and the divider at 4.
                i++;
                i2++;
            }
            // The divider is added even when list is empty, and it is tracked so the next call
            // removes it.
            ColorItem colorItem2 = new ColorItem(ColorItem.ColorType.LINE, (byte) 0);
            this.items.add(i, colorItem2);
            this.smartColorList.add(colorItem2);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public final void bindItem(int position, View view, int itemViewType, ColorItem colorItem) {
        // The type is read from the item at position, not from colorItem.
        if ((this.items.get(position).type == ColorItem.ColorType.LINE ? 1 : 0) == 0) {
            EditColorItemView editColorItemView = (EditColorItemView) view.findViewById(R.id.ke);
            editColorItemView.setIsColorPlate(colorItem.type == ColorItem.ColorType.PLATE);
            boolean isNone = colorItem.type == ColorItem.ColorType.NONE;
            editColorItemView.setIsNoneColor(isNone);
            editColorItemView.setColor(colorItem.color);
            editColorItemView.setSelect(colorItem.isSelect);
            editColorItemView.setLock(colorItem.isLock);
            return;
        }
        view = view.findViewById(R.id.ke);
        DrawableBuilder builder = new DrawableBuilder();
        builder.solidColor = Color.parseColor("#EDEFF2");
        builder.strokeColor = 0;
        // Converts 50dp to pixels, and the +0.5 rounds to the nearest pixel. Example: density 2.0
        // gives 100.5, which becomes 100.
        builder.cornerRadius = (int) ((this.context.getResources().getDisplayMetrics().density * 50.0f) + 0.5f);
        GradientDrawable build = builder.build();
        // View.setBackground exists from API 16, so older devices use setBackgroundDrawable
        // instead.
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(build);
        } else {
            view.setBackgroundDrawable(build);
        }
    }

    public final void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(this);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }
}
