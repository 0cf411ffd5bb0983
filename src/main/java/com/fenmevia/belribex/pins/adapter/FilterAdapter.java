/*
 * Shows filter thumbnails with their names, marks filters that are locked for non-VIP users, and
 * tracks one selected position. Tapping a new unlocked filter moves the highlight, resets
 * clickCount to 1 and posts a FlaggedStyle. Tapping the same filter again increments clickCount
 * and posts an IndexedStyle carrying it instead. Tapping a locked filter re-reads VIP status and
 * opens a web page whose URL comes from AppPreferences.
 */
package com.fenmevia.belribex.pins.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.WebActivity;
import com.fenmevia.belribex.pins.text.FlaggedStyle;
import com.fenmevia.belribex.pins.text.IndexedStyle;
import com.fenmevia.belribex.util.AppPreferences;
import com.fenmevia.belribex.util.VipManager;
import com.belribex.adjust.TextSpanStyle;
import com.belribex.commons.util.DrawableBuilder;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜Adapter
 */
public final class FilterAdapter extends RecyclerView.Adapter {
    public List<TextSpanStyle> filters;
    public boolean isVip;

    /**
     * Starts at 0 while selectedFilter is null, so row 0 is marked but the first tap on it is
     * still handled as a new selection.
     */
    int selectedPosition = 0;
    TextSpanStyle selectedFilter;
    /**
     * Taps on the current filter since it was chosen; it is set to 1 on selection, so the first
     * repeat tap posts 2.
     */
    int clickCount;
    public Activity activity;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.gw, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FilterViewHolder) holder, position);
    }

    public FilterAdapter(Activity activity) {
        this.activity = activity;
        filters = new ArrayList<>();

        isVip = VipManager.checkVip(activity);
    }

    private void bindItem(final FilterViewHolder holder, final int position) {
        final TextSpanStyle filter = filters.get(position);
        // Thumbnail names come from endIndex, so endIndex 3 loads
        // filters_pins/thumbnail/filter_3.png.
        String name = "filter_" + filter.endIndex;

        holder.thumbnail.setImageDrawable(loadThumbnail(name));
        holder.titleView.setText(filter.text);

        // Lock
        if (!filter.bold && !isVip) {
            holder.lockBadge.setVisibility(View.VISIBLE);
        } else {
            holder.lockBadge.setVisibility(View.INVISIBLE);
        }

        // Selected
        DrawableBuilder builder = new DrawableBuilder();
        builder.cornerRadius = (int) (activity.getResources().getDisplayMetrics().density * 4.8f + 0.5f);
        builder.solidColor = Color.parseColor("#bfff5d79");
        builder.gradientColors = null;
        GradientDrawable drawable = builder.build();
        if (Build.VERSION.SDK_INT >= 16) {
            holder.selectionMark.setBackground(drawable);
        } else {
            holder.selectionMark.setBackgroundDrawable(drawable);
        }
        if (selectedPosition == position) {
            holder.selectionMark.setVisibility(View.VISIBLE);
            // The first item shows no mark icon
            if (selectedPosition == 0) {
                // Resource 0 clears the icon, leaving only the colored background on row 0.
                holder.selectionMark.setImageResource(0);
            } else {
                holder.selectionMark.setImageResource(R.drawable.kx);
            }
        } else {
            holder.selectionMark.setVisibility(View.INVISIBLE);
        }

        // Click event
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                com.growingio.android.sdk.b.g.ʻ(this, v);
                if (selectedFilter == filter) {
                    ++clickCount;
                    EventBus.getDefault().post(new IndexedStyle(filter, clickCount));
                } else {
                    // VIP status is re-read only when switching filters; on a change all rows
                    // rebind so the badges match.
                    boolean property = VipManager.checkVip(activity);
                    if (isVip != property) {
                        isVip = property;
                        notifyDataSetChanged();
                    }
                    // Locked: the selection stays unchanged and the VIP page opens instead.
                    if (!filter.bold && !isVip) {
                        AppPreferences.getInstance(activity);
                        WebActivity.start(activity, AppPreferences.getVipIntroduceUrl());
                    } else {
                        selectedFilter = filter;
                        // The old row is refreshed before selectedPosition is overwritten; with
                        // the order reversed, the old row would never be rebound and its mark
                        // would stay.
                        notifyItemChanged(selectedPosition);
                        selectedPosition = position;
                        notifyItemChanged(selectedPosition);
                        clickCount = 1;
                        EventBus.getDefault().post(new FlaggedStyle(filter, false));
                    }
                }
            }
        });
    }

    @Override
    public final int getItemCount() {
        return filters != null ? filters.size() : 0;
    }

    /**
     * Returns null when the asset is missing; the finally block closes the stream whether or not
     * decoding succeeded.
     */
    private Drawable loadThumbnail(String name) {
        Drawable drawable = null;
        InputStream inputStream = null;
        try {
            inputStream = activity.getAssets().open("filters_pins/thumbnail/" + name + ".png");
            drawable = Drawable.createFromStream(inputStream, null);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return drawable;
    }

    final static class FilterViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout container;
        ImageView thumbnail;
        TextView titleView;
        ImageView lockBadge;
        ImageView selectionMark;

        // init subviews
        FilterViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.qj);
            thumbnail = itemView.findViewById(R.id.mf);
            titleView = itemView.findViewById(R.id.a3d);
            lockBadge = itemView.findViewById(R.id.n6);
            selectionMark = itemView.findViewById(R.id.mg);
        }
    }
}
