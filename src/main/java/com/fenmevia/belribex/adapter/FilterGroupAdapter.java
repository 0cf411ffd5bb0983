/*
 * Builds the rows of a staggered grid of filter groups, each with preview images, a name, a
 * download button and an extra image shown according to the group's free value. The constructor
 * measures the screen once and turns it into pixel sizes for the large container and the medium
 * and small previews, which bindItem applies on every bind. resolveViewType picks a full-span row
 * or a half-width cell from the group's filter count, and bindItem fills the matching layout. The
 * download button reflects FilterManager's downloaded check and forwards clicks, with the whole
 * group, to the listener held in the public field.
 */
package com.fenmevia.belribex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.entity.FilterListResult;
import com.fenmevia.belribex.entity.FilterResult;
import com.fenmevia.belribex.util.FilterManager;
import com.fenmevia.belribex.util.VipManager;
import com.fenmevia.belribex.widget.RoundFrameLayout;
import com.fenmevia.belribex.pins.widget.RoundImageView;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;
import com.belribex.commons.util.DrawableBuilder;

import java.util.List;

/**
 * The type Filter group adapter.
 */
public final class FilterGroupAdapter extends BaseRecyclerAdapter<FilterListResult> {
    /**
     * The Context.
     */
    public Context context;
    /**
     * The Is tablet.
     */
    public boolean isTablet = false;
    /**
     * The Listener.
     */
    public OnFilterClickListener listener;
    /**
     * Read once, in the constructor, through readScreenWidth; both row types size themselves from
     * it, and nothing here reads it again later.
     */
    private int screenWidth;
    /**
     * Height in pixels of the full-span row's image container, 220/333 of the content width. With
     * a 1080 px screen at density 3 the content width is 1080 - 78 = 1002, and 1002*220/333 = 661
     * after integer division.
     */
    private int bigImageHeight;
    /**
     * Width of the large preview in full-span rows, 135/333 of the content width (406 px in the
     * same example); its height is derived from it at bind time.
     */
    private int mediumImageWidth;
    /**
     * Width of each of the three small previews in full-span rows, 50/333 of the content width
     * (150 px in the example).
     */
    private int smallImageWidth;

    /**
     * Instantiates a new Filter group adapter.
     *
     * @param context the context
     */
    public FilterGroupAdapter(Context context) {
        super(context);
        // Must be assigned before readScreenWidth runs, since that method reads this field to
        // reach the window service.
        this.context = context;

        readScreenWidth();
        // item sizes are scaled from a 333-unit wide layout
        int contentWidth = screenWidth - (int) (this.context.getResources().getDisplayMetrics().density * 26.0F + 0.5F);

        isTablet = VipManager.checkVip(this.context);
        // All three sizes use integer math and multiply before dividing so little precision is
        // lost; contentWidth is the screen width minus 26dp rounded to pixels, which is 78 px at
        // density 3.
        bigImageHeight = contentWidth*220/333;
        mediumImageWidth = contentWidth*135/333;
        smallImageWidth = contentWidth*50/333;

    }

    /**
     * Prefers the display's reported width and falls back to the display metrics' pixel width if
     * that call throws for any reason.
     */
    private void readScreenWidth() {
        final WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        try {
            this.screenWidth = windowManager.getDefaultDisplay().getWidth();
        } catch (final Exception ex) {
            this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
    }

    @Override
    public final ItemViewType[] getViewTypes() {
        // Type 0 inflates R.layout.d4 for full-span group rows and type 1 inflates R.layout.d5 for
        // half-width cells; these ids must match the values resolveViewType returns.
        return new ItemViewType[]{
                new ItemViewType(0, R.layout.d4),
                new ItemViewType(1, R.layout.d5)
        };
    }

    @Override
    public final int resolveViewType(int position) {
        // Groups with more than two filters use full-width type 0; all others use half-width type
        // 1. Type 0 binding reads filters 0 to 2, so those groups need at least three filters.
        // Type 1 needs at least one.
        return items.get(position).getFilter().size() > 2 ? 0 : 1;
    }

    @Override
    public final void initItemView(View itemView, int viewType) {

    }

    @Override
    public final void bindItem(int position, View itemView, int viewType, FilterListResult item) {
        // The cast requires the RecyclerView to use a StaggeredGridLayoutManager; any other kind
        // of layout params would throw ClassCastException here.
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
        switch (viewType) {
            case 0: {
                // Full span makes this row cover every column of the grid, and the params are set
                // back so the change takes effect.
                lp.setFullSpan(true);
                itemView.setLayoutParams(lp);
                final RoundFrameLayout thumbContainer = (RoundFrameLayout) ViewFinder.findOrCacheView(itemView, R.id.aq);
                ViewGroup.LayoutParams lp2 = thumbContainer.getLayoutParams();
                lp2.height = bigImageHeight;
                thumbContainer.setLayoutParams(lp2);
                final List<FilterResult> filters = item.getFilter();
                final RoundImageView imgView1 = (RoundImageView) ViewFinder.findOrCacheView(itemView, R.id.j5);
                final RoundImageView imgView2 = (RoundImageView) ViewFinder.findOrCacheView(itemView, R.id.j6);
                final RoundImageView imgView3 = (RoundImageView) ViewFinder.findOrCacheView(itemView, R.id.j7);
                final RoundImageView imgView4 = (RoundImageView) ViewFinder.findOrCacheView(itemView, R.id.j8);

                // The large preview keeps a 135:180 width-to-height ratio: 406*180/135 = 541 px in
                // the example above.
                lp2 = imgView1.getLayoutParams();
                lp2.width = mediumImageWidth;
                lp2.height = mediumImageWidth*180/135;
                imgView1.setLayoutParams(lp2);

                // Only the width of the small previews is set; their height stays as inflated.
                lp2 = imgView2.getLayoutParams();
                lp2.width = smallImageWidth;
                imgView2.setLayoutParams(lp2);

                lp2 = imgView3.getLayoutParams();
                lp2.width = smallImageWidth;
                imgView3.setLayoutParams(lp2);

                lp2 = imgView4.getLayoutParams();
                lp2.width = smallImageWidth;
                imgView4.setLayoutParams(lp2);

                ((GlideRequests) Glide.with(context)).load(filters.get(0).getImage())
                        .centerCrop().placeholder(R.color.bk).into(imgView1);
                ((GlideRequests) Glide.with(context)).load(filters.get(0).getImage())
                        .centerCrop().placeholder(R.color.bk).into(imgView2);
                ((GlideRequests) Glide.with(context)).load(filters.get(1).getImage())
                        .centerCrop().placeholder(R.color.bk).into(imgView3);
                ((GlideRequests) Glide.with(context)).load(filters.get(2).getImage())
                        .centerCrop().placeholder(R.color.bk).into(imgView4);

                ((TextView) ViewFinder.findOrCacheView(itemView, R.id.a6c)).setText(item.getName());
                ((TextView) ViewFinder.findOrCacheView(itemView, R.id.a5w)).setText(item.getDesc());

                // Text and background are reset on every bind before the downloaded check, so a
                // recycled view does not keep the previous group's downloaded look.
                TextView downloadButton = (TextView) ViewFinder.findOrCacheView(itemView, R.id.a5l);
                downloadButton.setText(R.string.dt);
                DrawableBuilder bgBuilder = new DrawableBuilder();
                bgBuilder.orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                bgBuilder.gradientColors = new int[]{Color.parseColor("#ff5d78"),
                        Color.parseColor("#ff59a7")};
                // A 4dp corner radius, rounded to the nearest pixel by adding 0.5 before
                // truncating; at density 2.75 that is 11.5, giving 11 px.
                bgBuilder.cornerRadius = (int) (context.getResources().getDisplayMetrics().density * 4.0F + 0.5F);
                GradientDrawable bgDrawable = bgBuilder.build();
                // setBackground exists from API 16 (Jelly Bean); older versions use the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    downloadButton.setBackground(bgDrawable);
                } else {
                    downloadButton.setBackgroundDrawable(bgDrawable);
                }
                // Checks the group's whole filter list; when it reports true, the label switches
                // to R.string.du and the gradient is replaced by a flat rounded background.
                boolean areFiltersDownloaded = FilterManager.areFiltersDownloaded(context, item.getFilter());
                if (areFiltersDownloaded) {
                    downloadButton.setText(R.string.du);
                    DrawableBuilder downloadedBuilder = new DrawableBuilder();
                    downloadedBuilder.solidColor = Color.parseColor("#E0E0E3");
                    downloadedBuilder.gradientColors = null;
                    downloadedBuilder.cornerRadius = (int) (context.getResources().getDisplayMetrics().density * 4.0F + 0.5F);
                    bgDrawable = downloadedBuilder.build();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        downloadButton.setBackground(bgDrawable);
                    } else {
                        downloadButton.setBackgroundDrawable(bgDrawable);
                    }
                }

                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        com.growingio.android.sdk.b.g.ʻ(this, v);
                        // The listener is an optional public field, and with none set the click
                        // does nothing. In this full-span row the group is passed on whatever its
                        // downloaded state.
                        if (listener != null) {
                            listener.onFilterClick(item);
                        }
                    }
                });
                ImageView tablet = (ImageView) ViewFinder.findOrCacheView(itemView, R.id.jz);
                // Hidden first so a recycled view starts clean; it is shown only when the free
                // value is present and differs from "1", so null or "1" leaves it hidden.
                tablet.setVisibility(View.GONE);
                if (item.getFree() != null && !item.getFree().equals("1")) {
                    tablet.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 1: {
                lp.setFullSpan(false);
                // Each cell takes half the screen width in pixels, and setFullSpan(false) lets it
                // share a row with another cell.
                lp.width = screenWidth / 2;
                itemView.setLayoutParams(lp);
                final RoundFrameLayout thumbContainer = (RoundFrameLayout) ViewFinder.findOrCacheView(itemView, R.id.aq);
                ViewGroup.LayoutParams lp2 = thumbContainer.getLayoutParams();
                // The container height follows a 160:270 ratio to half the screen minus 12dp. With
                // a 1080 px screen at density 3: 540 - 36 = 504, and 270*504/160 = 850 px.
                int width = screenWidth / 2 - (int) (12 * context.getResources().getDisplayMetrics().density + 0.5f);
                lp2.height = (int) (270 * width / 160);
                thumbContainer.setLayoutParams(lp2);

                final RoundImageView imgView = (RoundImageView) ViewFinder.findOrCacheView(itemView, R.id.j5);
                final List<FilterResult> filters = item.getFilter();
                ((GlideRequests) Glide.with(context)).load(filters.get(0).getImage())
                        .centerCrop().placeholder(R.color.bk).into(imgView);

                ((TextView) ViewFinder.findOrCacheView(itemView, R.id.a6c)).setText(item.getName());
                final TextView downloadButton = (TextView) ViewFinder.findOrCacheView(itemView, R.id.a5l);
                downloadButton.setText(R.string.dt);
                // Read once per bind and captured by the click listener below, so the listener
                // acts on the state as of this bind, not as of the click.
                final boolean finalAreFiltersDownloaded = FilterManager.areFiltersDownloaded(context, item.getFilter());
                DrawableBuilder bgBuilder = new DrawableBuilder();
                bgBuilder.orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                bgBuilder.gradientColors = new int[]{Color.parseColor("#ff5d78"),
                        Color.parseColor("#ff59a7")};
                bgBuilder.cornerRadius = (int) (context.getResources().getDisplayMetrics().density * 4.0F + 0.5F);
                GradientDrawable bgDrawable = bgBuilder.build();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    downloadButton.setBackground(bgDrawable);
                } else {
                    downloadButton.setBackgroundDrawable(bgDrawable);
                }

                if (finalAreFiltersDownloaded) {
                    downloadButton.setText(R.string.du);
                    DrawableBuilder downloadedBuilder = new DrawableBuilder();
                    downloadedBuilder.solidColor = Color.parseColor("#E0E0E3");
                    downloadedBuilder.gradientColors = null;
                    downloadedBuilder.cornerRadius = (int) (context.getResources().getDisplayMetrics().density * 4.0F + 0.5F);
                    bgDrawable = downloadedBuilder.build();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        downloadButton.setBackground(bgDrawable);
                    } else {
                        downloadButton.setBackgroundDrawable(bgDrawable);
                    }
                }
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        com.growingio.android.sdk.b.g.ʻ(this, v);
                        // Unlike the full-span row, clicks are forwarded only while the group was
                        // not downloaded at bind time.
                        if (listener != null && !finalAreFiltersDownloaded) {
                            listener.onFilterClick(item);
                        }
                    }
                });
                ImageView tablet = (ImageView) ViewFinder.findOrCacheView(itemView, R.id.jz);
                tablet.setVisibility(View.GONE);
                if (item.getFree() != null && !item.getFree().equals("1")) {
                    tablet.setVisibility(View.VISIBLE);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The interface On filter click listener.
     */
    public interface OnFilterClickListener {
        /**
         * On filter click.
         *
         * @param filters the filters
         */
        void onFilterClick(FilterListResult filters);
    }
}
