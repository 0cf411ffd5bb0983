/*
 * Shows a row of color swatches. They come either from a list of solid color strings or from a
 * list of start/end gradient pairs, and useSolidColors chooses which list drives both the count
 * and the binding. A tap plays a short shrink-and-return animation and passes the choice on. A
 * solid color goes to the listener if one is set, otherwise to EventBus as a NonEmptyText. A
 * gradient always goes to EventBus as a NonEmptyPair.
 */
package com.fenmevia.belribex.pins.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.pins.text.NonEmptyPair;
import com.fenmevia.belribex.pins.text.NonEmptyText;
import com.belribex.commons.util.DrawableBuilder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 纯色/渐变Adapter
 */
public final class ColorAdapter extends RecyclerView.Adapter {
    public List<String> colors;
    /**
     * Each inner list gives the start and end color strings in its first two elements; any further
     * elements are ignored.
     */
    public List<List<String>> gradientPairs;

    /**
     * Changing this switches which list getItemCount and binding read, so the caller must refresh
     * the adapter afterwards.
     */
    public boolean useSolidColors;
    private Context context;
    public OnColorClickListener listener;

    public ColorAdapter(Context context) {
        this.context = context;
        colors = new ArrayList<>();
        gradientPairs = new ArrayList<>();
        useSolidColors = true;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fo, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ColorViewHolder) holder, position);
    }

    private void bindItem(final ColorViewHolder holder, int position) {
        if (useSolidColors) {
            final String color = colors.get(position);
            DrawableBuilder builder = new DrawableBuilder();
            // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
            // on an unrecognized string, so a bad entry fails during binding.
            builder.solidColor = Color.parseColor(color);
            builder.gradientColors = null;
            GradientDrawable drawable = builder.build();
            if (Build.VERSION.SDK_INT >= 16) {
                holder.swatch.setBackground(drawable);
            } else {
                holder.swatch.setBackgroundDrawable(drawable);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    com.growingio.android.sdk.b.g.ʻ(this, v);
                    animatePress(v);
                    // A set listener replaces the event instead of adding to it.
                    if (listener != null) {
                        listener.onColorClick(color);
                    } else {
                        EventBus.getDefault().post(new NonEmptyText(color));
                    }
                }
            });
        } else {
            final String sc = gradientPairs.get(position).get(0);
            final String ec = gradientPairs.get(position).get(1);
            DrawableBuilder builder = new DrawableBuilder();
            // The first color is painted at the top and fades into the second at the bottom.
            builder.orientation = GradientDrawable.Orientation.TOP_BOTTOM;
            builder.gradientColors = new int[]{Color.parseColor(sc), Color.parseColor(ec)};
            GradientDrawable drawable = builder.build();
            if (Build.VERSION.SDK_INT >= 16) {
                holder.swatch.setBackground(drawable);
            } else {
                holder.swatch.setBackgroundDrawable(drawable);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    com.growingio.android.sdk.b.g.ʻ(this, v);
                    animatePress(v);
                    EventBus.getDefault().post(new NonEmptyPair(sc, ec));
                }
            });
        }
    }

    @Override
    public final int getItemCount() {
        if (useSolidColors) {
            return colors != null ? colors.size() : 0;
        } else {
            return gradientPairs != null ? gradientPairs.size() : 0;
        }
    }

    final static class ColorViewHolder extends RecyclerView.ViewHolder {
        View swatch;

        // init subviews
        public ColorViewHolder(View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.a6v);
        }

    }

    /**
     * Shrinks the view to 85% about its center over 200 ms, and one reversed repeat brings it back
     * to full size, 400 ms in all; clearAnimation first cancels a running press so quick taps
     * restart it.
     */
    static void animatePress(View view) {
        view.clearAnimation();
        ScaleAnimation scale = new ScaleAnimation(1.0f, 0.85f, 1.0f, 0.85f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(200);
        scale.setRepeatMode(Animation.REVERSE);
        scale.setRepeatCount(1);
        view.startAnimation(scale);
    }

    public interface OnColorClickListener {
        void onColorClick(String color);
    }
}
