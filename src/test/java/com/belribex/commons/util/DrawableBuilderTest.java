package com.belribex.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawableBuilderTest {
    private static GradientDrawable shape(int color) {
        DrawableBuilder b = new DrawableBuilder();
        b.solidColor = color;
        return b.build();
    }

    @Test
    public void stateListPicksCheckedDrawableAndFallsBackToDefault() {
        GradientDrawable checked = shape(0xFFFF5D78);
        GradientDrawable normal = shape(0xFFF2F4F7);
        DrawableBuilder.StateListBuilder builder = new DrawableBuilder.StateListBuilder();
        builder.states.add(new int[]{android.R.attr.state_checked});
        builder.drawables.add(checked);
        builder.defaultDrawable = normal;
        StateListDrawable list = builder.build();

        list.setState(new int[]{android.R.attr.state_checked});
        assertSame(checked, list.getCurrent());
        list.setState(new int[0]);
        assertSame(normal, list.getCurrent());
        assertEquals(0xFFFF5D78, ((GradientDrawable) checked).getColor().getDefaultColor());
    }

    @Test
    public void addedDrawablesAreNormalThenPressed() {
        Drawable normal = shape(0xFF000000);
        Drawable pressed = shape(0xFFFFFFFF);
        StateListDrawable list = new DrawableBuilder.StateListBuilder().addDrawable(normal).addDrawable(pressed).build();
        list.setState(new int[]{android.R.attr.state_pressed});
        assertSame(pressed, list.getCurrent());
        list.setState(new int[0]);
        assertSame(normal, list.getCurrent());
    }

    @Test
    public void textColoursFollowSelection() {
        DrawableBuilder.TextColorBuilder builder = new DrawableBuilder.TextColorBuilder().setNormalColor(0xFFFFFFFF);
        builder.selectedColor = 0xFFFEBCC7;
        ColorStateList colors = builder.build();
        assertEquals(0xFFFEBCC7, colors.getColorForState(new int[]{android.R.attr.state_selected}, 0));
        assertEquals(0xFFFFFFFF, colors.getColorForState(new int[0], 0));
    }
}
