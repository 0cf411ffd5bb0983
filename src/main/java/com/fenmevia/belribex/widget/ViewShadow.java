package com.fenmevia.belribex.widget;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

/** Press feedback without ripples: a coloured, translucent layer over the view while it is pressed. */
public final class ViewShadow {
    private ViewShadow() {
    }

    public static ShadowBuilder with(View view) {
        return new ShadowBuilder(view);
    }

    public static final class ShadowBuilder {
        private final View view;
        public int color;
        public float alpha;
        public boolean enabled;

        ShadowBuilder(View view) {
            this.view = view;
        }

        @SuppressLint("ClickableViewAccessibility")
        public void apply() {
            if (!enabled) {
                view.setOnTouchListener(null);
                return;
            }
            final ColorDrawable layer = new ColorDrawable(color);
            layer.setAlpha((int) (alpha * 255));
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getActionMasked();
                    if (action == MotionEvent.ACTION_DOWN) {
                        layer.setBounds(0, 0, v.getWidth(), v.getHeight());
                        v.getOverlay().add(layer);
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        v.getOverlay().remove(layer);
                    }
                    return false;
                }
            });
        }
    }
}
