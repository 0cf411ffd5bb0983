package com.fenmevia.belribex.edit.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.fenmevia.belribex.edit.adapter.ColorAdapter2;
import com.fenmevia.belribex.entity.ColorItem;
import com.fenmevia.belribex.util.VipManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of colours of the mask and border panels (MaskFragment, BorderFragment). Position 0 is the
 * colour plate: it opens ColorPickerDialog and holds the custom colour. White and black are free;
 * the other presets are locked for users without VIP (the panels check the lock on confirm), and
 * reset() reads the VIP state again.
 */
public class ColorPickerListView extends RecyclerView {
    private static final int[] PRESETS = {Color.WHITE, Color.BLACK, 0xFFFF4D4D, 0xFFFF9F2E, 0xFFFFE14D,
            0xFF5CD67A, 0xFF4DB8FF, 0xFF4D6BFF, 0xFFA05CFF, 0xFFFF6FB5, 0xFF8C8C8C};
    private static final int FREE = 3;

    public interface Callback {
        void onColorSelected(int color);
    }

    private final ColorAdapter2 adapter;
    private Callback callback;
    private ColorItem selectColor;

    public ColorPickerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new ColorAdapter2(context);
        List<ColorItem> items = new ArrayList<>();
        items.add(new ColorItem(Color.WHITE));
        for (int color : PRESETS) {
            items.add(new ColorItem(color));
        }
        adapter.setItems(items, false);
        adapter.onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (position == 0) {
                    showPlate();
                } else {
                    select(position, true);
                }
            }
        };
        setAdapter(adapter);
        reset();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Selects the preset of this colour, or puts it on the plate; the callback is not called. */
    public void setSelectColor(int color) {
        for (int i = 1; i < adapter.items.size(); i++) {
            if (adapter.getItem(i).getColor() == color) {
                select(i, false);
                return;
            }
        }
        adapter.getItem(0).setColor(color);
        select(0, false);
    }

    public int getColor() {
        return selectColor == null ? Color.WHITE : selectColor.getColor();
    }

    public ColorItem getSelectColor() {
        return selectColor;
    }

    public void reset() {
        boolean vip = VipManager.checkVip(getContext());
        for (int i = FREE; i < adapter.items.size(); i++) {
            adapter.getItem(i).isLock = !vip;
        }
        adapter.notifyDataSetChanged();
    }

    private void select(int position, boolean notify) {
        adapter.selectItem(position);
        selectColor = adapter.getItem(position);
        if (notify && callback != null) {
            callback.onColorSelected(selectColor.getColor());
        }
    }

    private void showPlate() {
        ColorPickerDialog dialog = new ColorPickerDialog(getContext());
        dialog.colorListener = new ColorPickerDialog.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                adapter.getItem(0).setColor(color);
                select(0, true);
            }
        };
        dialog.setCurrentColor(getColor());
        dialog.show();
    }
}
