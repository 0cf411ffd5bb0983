/*
 * Binds a single-layout list of downloadable resources, each shown as a Glide-loaded preview with
 * a download overlay and a selection state. Download status drives two views, the progress wheel
 * and a rounded overlay behind it, which follow different rules. selectedPosition is read on every
 * bind, so only rows bound after it changes show the new selection.
 */
package com.fenmevia.belribex.edit.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;

import com.bumptech.glide.Glide;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.edit.entity.FontResource;
import com.fenmevia.belribex.edit.widget.ProgressWheel;
import com.fenmevia.belribex.download.DownloadItem;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.util.DrawableBuilder;
import com.belribex.roundedcornerwidget.RoundedImageView;

public final class FilterAdapter2 extends BaseRecyclerAdapter<FontResource> {
    /**
     * -1 matches no row, since adapter positions start at 0, so nothing is selected until a caller
     * sets it.
     */
    public int selectedPosition = -1;
    private Drawable backgroundDrawable;

    public FilterAdapter2(Context context) {
        super(context);
        DrawableBuilder builder = new DrawableBuilder();
        builder.orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        // Built once in the constructor as a top-to-bottom two-color gradient.
        builder.gradientColors = new int[]{0xFFFF7DA4, 0xFFFF7593};
        backgroundDrawable = builder.build();
    }

    @Override
    public final ItemViewType[] getViewTypes() {
        return new ItemViewType[]{new ItemViewType(0, R.layout.g4)};
    }

    @Override
    public final int resolveViewType(int position) {
        return 0;
    }

    @Override
    public final void initItemView(View convertView, int position) {

    }

    @Override
    public final void bindItem(int position, View convertView, int viewType, FontResource data) {
        bindView(position, convertView, (FontResource) data);
    }

    private void bindView(final int position, final View parent, FontResource item) {
        // A null item skips all binding.
        if (item != null) {
            final RoundedImageView ivFilter = parent.findViewById(R.id.kc);
            ProgressWheel progress = parent.findViewById(R.id.tb);
            View tvFilterBg = parent.findViewById(R.id.a7w);
            View viewProgressBg = parent.findViewById(R.id.a8_);

            ((GlideRequests) Glide.with(parent)).load(item.getPreview()).into(ivFilter);
            ivFilter.setFilterColor(-0x1);
            DrawableBuilder builder = new DrawableBuilder();
            builder.solidColor = 0x6614161A;
            builder.gradientColors = null;
            // 8 dp in pixels, rounded half up: density 2.0 gives 16.0 + 0.5, truncated to 16.
            builder.cornerRadius = (int) (parent.getContext().getResources().getDisplayMetrics().density * 8.0F + 0.5F);
            GradientDrawable progressBackground = builder.build();

            // setBackground exists only from API 16, so older releases use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                viewProgressBg.setBackgroundDrawable(progressBackground);
            } else {
                viewProgressBg.setBackground(progressBackground);
            }

            // The wheel shows only while downloading; INVISIBLE keeps its space, so the row layout
            // does not shift.
            if (item.getStatus() == DownloadItem.DownloadStatus.DOWNLOADING) {
                progress.setVisibility(View.VISIBLE);
            } else {
                progress.setVisibility(View.INVISIBLE);
            }

            // The overlay stays for every status except FINISHED, so both undownloaded and
            // downloading items are covered.
            if (item.getStatus() == DownloadItem.DownloadStatus.FINISHED) {
                viewProgressBg.setVisibility(View.INVISIBLE);
            } else {
                viewProgressBg.setVisibility(View.VISIBLE);
            }

            // The selected row gets background iv and the image filter, and every other row gets
            // iu and no filter, so each bind sets both views whichever row the view last showed.
            if (selectedPosition == position) {
                tvFilterBg.setBackgroundResource(R.drawable.iv);
                ivFilter.setUseFilter(true);
            } else {
                ivFilter.setUseFilter(false);
                tvFilterBg.setBackgroundResource(R.drawable.iu);
            }
        }

    }
}
