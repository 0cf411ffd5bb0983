package com.belribex.commons.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the shape drawables of the app's views: a solid colour or a linear gradient, rounded
 * corners, a stroke. Java callers set the public fields and call build(); Kotlin callers chain
 * from create() and end with into(view). Nested builders make state lists, layers, tiled bitmaps
 * and text colour state lists. Sizes given with a Context are in dp, the others in pixels.
 */
public class DrawableBuilder {
    public int shape = GradientDrawable.RECTANGLE;
    public int solidColor;
    /** When not null, a gradient of these colours replaces the solid colour. */
    public int[] gradientColors;
    public GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
    public float cornerRadius;
    /** Top-left, top-right, bottom-right, bottom-left radii as x/y pairs; wins over cornerRadius. */
    public float[] cornerRadii;
    public int strokeWidth;
    public int strokeColor;
    public int width = -1;
    public int height = -1;
    private Drawable drawable;

    public static DrawableBuilder create() {
        return new DrawableBuilder();
    }

    /** Sets the drawable as the view's background. */
    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    private static float dp(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public DrawableBuilder rectangle() {
        shape = GradientDrawable.RECTANGLE;
        return this;
    }

    public DrawableBuilder oval() {
        shape = GradientDrawable.OVAL;
        return this;
    }

    public DrawableBuilder cornerRadius(Context context, float dp) {
        return cornerRadius(dp(context, dp));
    }

    public DrawableBuilder cornerRadius(float px) {
        cornerRadius = px;
        return this;
    }

    public DrawableBuilder cornerRadii(Context context, float[] dp) {
        cornerRadii = new float[dp.length];
        for (int i = 0; i < dp.length; i++) {
            cornerRadii[i] = dp(context, dp[i]);
        }
        return this;
    }

    public DrawableBuilder solidColor(int color) {
        solidColor = color;
        gradientColors = null;
        return this;
    }

    public DrawableBuilder solidColor(String color) {
        return solidColor(Color.parseColor(color));
    }

    public DrawableBuilder gradient(GradientDrawable.Orientation orientation, int startColor, int endColor) {
        this.orientation = orientation;
        gradientColors = new int[]{startColor, endColor};
        return this;
    }

    public DrawableBuilder gradient(GradientDrawable.Orientation orientation, String startColor, String endColor) {
        return gradient(orientation, Color.parseColor(startColor), Color.parseColor(endColor));
    }

    public DrawableBuilder stroke(Context context, float dp, int color) {
        return stroke(Math.round(dp(context, dp)), color);
    }

    public DrawableBuilder stroke(Context context, float dp, String color) {
        return stroke(context, dp, Color.parseColor(color));
    }

    public DrawableBuilder stroke(int px, String color) {
        return stroke(px, Color.parseColor(color));
    }

    public DrawableBuilder stroke(int px, int color) {
        strokeWidth = px;
        strokeColor = color;
        return this;
    }

    /** Uses the given drawable as it is instead of building a shape. */
    public DrawableBuilder drawable(Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    public GradientDrawable build() {
        GradientDrawable d = new GradientDrawable();
        d.setShape(shape);
        if (gradientColors != null) {
            d.setOrientation(orientation);
            d.setColors(gradientColors);
        } else {
            d.setColor(solidColor);
        }
        if (cornerRadii != null) {
            d.setCornerRadii(cornerRadii);
        } else if (cornerRadius > 0) {
            d.setCornerRadius(cornerRadius);
        }
        if (strokeWidth > 0) {
            d.setStroke(strokeWidth, strokeColor);
        }
        if (width >= 0 || height >= 0) {
            d.setSize(width, height);
        }
        return d;
    }

    /** Builds and sets the drawable as the view's background; a null view is ignored. */
    public void into(View view) {
        if (view != null) {
            view.setBackground(drawable != null ? drawable : build());
        }
    }

    /**
     * A StateListDrawable: each states entry picks the drawable at the same index, the first
     * match winning; defaultDrawable covers every other state. addDrawable adds the normal
     * drawable first and then a pressed one.
     */
    public static class StateListBuilder {
        public final List<int[]> states = new ArrayList<>();
        public final List<Drawable> drawables = new ArrayList<>();
        public Drawable defaultDrawable;

        public StateListBuilder addDrawable(Drawable drawable) {
            if (defaultDrawable == null) {
                defaultDrawable = drawable;
            } else {
                states.add(new int[]{android.R.attr.state_pressed});
                drawables.add(drawable);
            }
            return this;
        }

        public StateListDrawable build() {
            StateListDrawable d = new StateListDrawable();
            for (int i = 0; i < states.size() && i < drawables.size(); i++) {
                d.addState(states.get(i), drawables.get(i));
            }
            if (defaultDrawable != null) {
                d.addState(new int[0], defaultDrawable);
            }
            return d;
        }
    }

    /** Layers drawn in order; each later layer is inset from the bottom by the given pixels. */
    public static class LayerBuilder {
        private final List<Drawable> layers = new ArrayList<>();
        private final List<Integer> bottomInsets = new ArrayList<>();

        public LayerBuilder addLayer(Drawable drawable, int bottomInset) {
            layers.add(drawable);
            bottomInsets.add(bottomInset);
            return this;
        }

        public LayerDrawable build() {
            LayerDrawable d = new LayerDrawable(layers.toArray(new Drawable[0]));
            for (int i = 0; i < layers.size(); i++) {
                d.setLayerInset(i, 0, 0, 0, bottomInsets.get(i));
            }
            return d;
        }
    }

    /** A bitmap drawable, tiled with tileMode in both directions when one is set. */
    public static class BitmapBuilder {
        public Resources resources;
        public Bitmap bitmap;
        public Shader.TileMode tileMode;

        public BitmapDrawable build() {
            BitmapDrawable d = new BitmapDrawable(resources, bitmap);
            if (tileMode != null) {
                d.setTileModeXY(tileMode, tileMode);
            }
            return d;
        }
    }

    /** Text colours: selectedColor while selected, normalColor otherwise. */
    public static class TextColorBuilder {
        public int normalColor;
        public int selectedColor;

        public TextColorBuilder setNormalColor(int color) {
            normalColor = color;
            return this;
        }

        public ColorStateList build() {
            return new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                    new int[]{selectedColor, normalColor});
        }
    }
}
