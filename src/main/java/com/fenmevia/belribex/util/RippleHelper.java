/*
 * Gives a view touch feedback: on API 21 and later a ripple clipped to a rounded-rectangle mask,
 * and on older versions a ViewShadow set up once per view. The one-argument overload passes a null
 * content drawable, so the ripple has no layer beneath it.
 */
package com.fenmevia.belribex.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.view.View;

import com.fenmevia.belribex.widget.ViewShadow;

import java.util.Arrays;

public final class RippleHelper {
    public static void setRippleBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= 21) {
            // The ripple color is black at low alpha; the mask's red paint matters only for its
            // shape, which bounds the ripple to the rounded rectangle.
            view.setBackground(new RippleDrawable(ColorStateList.valueOf(Color.parseColor("#10000000")), drawable, createRoundRectDrawable(Color.parseColor("#FF0000"))));
        } else if (view.getTag() == null) {
            // The view tags itself so the fallback feedback is only installed once
            view.setTag(view);
            ViewShadow.ShadowBuilder builder = ViewShadow.with(view);
            builder.color = Color.parseColor("#000000");
            builder.alpha = 0.2f;
            builder.enabled = true;
            builder.apply();
        }
    }

    public static void setRippleBackground(View view) {
        setRippleBackground(view, null);
    }

    private static Drawable createRoundRectDrawable(int color) {
        // Eight values give the x and y radius of each of the four corners, all 3 pixels here.
        float[] radii = new float[8];
        Arrays.fill(radii, 3.0f);
        RoundRectShape roundRectShape = new RoundRectShape(radii, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(color);
        return shapeDrawable;
    }
}
