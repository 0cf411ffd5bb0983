/*
 * Shows stroke-style thumbnails loaded by Glide from the assets folder "f/", center-cropped and
 * rounded, over a light rounded placeholder. A check mark marks the row at selectedPosition. A
 * null item loads "icon_0.png" from the same folder.
 */
package com.fenmevia.belribex.edit.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.edit.entity.StrokeStyle;
import com.fenmevia.belribex.util.RoundTransform;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.util.DrawableBuilder;

public final class ThumbnailAdapter extends BaseRecyclerAdapter<StrokeStyle> {
    /**
     * Starts at 0, so the first thumbnail shows as checked before any selection is made.
     */
    public int selectedPosition = 0;
    private Context context;

    @Override
    public final void initItemView(View view, int position) {

    }

    @Override
    public final void bindItem(int position, View view, int viewType, StrokeStyle item) {
        bindData(position, view, (StrokeStyle) item);
    }

    private void bindData(int position, View view, StrokeStyle item) {
        final ImageView iconView = (ImageView) view.findViewById(R.id.mp);
        final View checkIcon = view.findViewById(R.id.a7u);

        // A new placeholder drawable is built on every bind. Its corner radius is 8 dp rounded to
        // pixels, the same 8 that is passed to RoundTransform below.
        final DrawableBuilder builder = new DrawableBuilder();
        builder.solidColor = 0xFFF2F4F7;
        builder.gradientColors = null;
        builder.cornerRadius = (int) (context.getResources().getDisplayMetrics().density * 8.0F + 0.5F);
        GradientDrawable placeholder = builder.build();
        // A null item falls back to icon_0.png instead of calling getThumb.
        final String path = item == null ? "icon_0.png" : item.getThumb();

        // Glide is bound to the adapter's Context rather than to the row view.
        GlideRequests with = (GlideRequests) Glide.with(context);
        with.load("file:///android_asset/f/" + path)
                .placeholder(placeholder)
                .centerCrop()
                .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new RoundTransform(context, 8.0F)))
                .into(iconView);

        if (selectedPosition == position) {
            checkIcon.setVisibility(View.VISIBLE);
        } else {
            checkIcon.setVisibility(View.INVISIBLE);
        }
    }

    public ThumbnailAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public final int resolveViewType(int position) {
        return 0;
    }


    @Override
    public final ItemViewType[] getViewTypes() {
        return new ItemViewType[]{
                new ItemViewType(0, R.layout.ib),
        };
    }
}
