// Rule of the mask and border colour row. Goes to src/test/java/com/fenmevia/belribex/edit/widget/ once
// ColorPickerListView (and ColorAdapter2) compile.
package com.fenmevia.belribex.edit.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.fenmevia.belribex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerListViewTest {
    @Test
    public void withoutVipWhiteAndBlackAreFreeAndTheOtherPresetsLocked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View panel = LayoutInflater.from(activity).inflate(R.layout.dt, null);
        ColorPickerListView colors = panel.findViewById(R.id.ep);
        final int[] picked = {0};
        colors.setCallback(color -> picked[0] = color);

        colors.setSelectColor(Color.WHITE);
        assertFalse(colors.getSelectColor().isLock());
        colors.setSelectColor(Color.BLACK);
        assertFalse(colors.getSelectColor().isLock());
        assertEquals(0, picked[0]);

        // a tap on the fourth cell (plate, white, black, then the first paid colour)
        ((BaseRecyclerAdapter<?>) colors.getAdapter()).onItemClickListener.onItemClick(colors, 3);
        assertTrue(colors.getSelectColor().isLock());
        assertEquals(colors.getColor(), picked[0]);

        // a colour that is no preset sits on the plate, free
        colors.setSelectColor(0xFF123456);
        assertEquals(0xFF123456, colors.getColor());
        assertFalse(colors.getSelectColor().isLock());
    }
}
