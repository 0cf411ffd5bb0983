/*
 * Binds sticker groups as rows, each showing the group's tag name above a ViewPager that pages
 * through its stickers in a grid of up to three rows, with a CircleIndicator for the pages. The
 * outer adapter sizes the pager to the rows it needs. It then hands the group's details, column
 * count and page size to a PagerGridAdapter, created once per pager view and reused afterwards.
 * useFileImages switches to file-path images, five columns and a smaller tile, and turns position
 * 0 into a button row coloured with the static selectedColor. Taps on a sticker tile go to
 * clickListener when one is set.
 */
package com.fenmevia.belribex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.entity.StickerDetail;
import com.fenmevia.belribex.entity.StickerGroup;
import com.fenmevia.belribex.widget.PagerGridAdapter;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;
import com.belribex.commons.util.DrawableBuilder;

import me.relex.circleindicator.CircleIndicator;

public final class TagPagerAdapter extends BaseRecyclerAdapter {

    /**
     * Static, so every instance reads the same value. It is parsed each time a button row is
     * bound, so a change applies from the next bind.
     */
    public static String selectedColor = "#FF446B";
    private Context context;
    private int screenWidth;
    /**
     * Shared tile side in pixels. The inner pager adapter reads it whenever it binds a sticker, so
     * tiles use whatever value the latest outer bind stored.
     */
    private int itemSize;

    /**
     * Must be set before binding, because it decides the view type of position 0, the column
     * count, the tile size and whether images load from files.
     */
    public boolean useFileImages = false;

    @Override
    public final void bindItem(int position, View view, int viewType, Object item) {
        bindTag(view, viewType, (StickerGroup.Sticker) item);
    }

    public TagPagerAdapter(Context context) {
        super(context);
        this.context = context;
        readScreenWidth();
        // The screen width less three 8 sp gaps and 86 sp of padding, split over four columns. At
        // 1080 px and scaled density 3, that is 1080 - 72 - 258 = 750, so each tile is 187 px
        // after integer division.
        itemSize = (screenWidth -
                ((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float)8, this.context.getResources().getDisplayMetrics())*3) -
                ((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float)38+24+24, this.context.getResources().getDisplayMetrics()))
        )/4;
    }
   
    /**
     * May stay null, in which case sticker taps are ignored.
     */
    public ItemClickListener clickListener;

    @Override
    public final ItemViewType[] getViewTypes() {
        return new ItemViewType[]{new ItemViewType(0, R.layout.le), new ItemViewType(1, R.layout.ld)};
    }

    private void readScreenWidth() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            screenWidth = windowManager.getDefaultDisplay().getWidth();
        } catch (Exception e) {
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
    }

    @Override
    public final int resolveViewType(int position) {
        // Position 0 becomes the button layout only when file images are used; otherwise every
        // position is a sticker group.
        return useFileImages && position == 0?1:0;
    }

    @Override
    public final void initItemView(View view, int viewType) {

    }

    private void bindTag(View view, int viewType, StickerGroup.Sticker tag) {
        switch (viewType) {
            case 0: {
                if(useFileImages) {
                    // File mode recomputes the tile for five columns with a 70 sp margin: at 1080
                    // px and scaled density 3, (1080 - 210) / 5 = 174 px.
                    itemSize = (screenWidth - (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 70.0F, this.context.getResources().getDisplayMetrics())) / 5;
                }
                TextView tagNameView = (TextView) ViewFinder.findOrCacheView(view, R.id.zb);
                tagNameView.setText("" + tag.getTagName());

                ViewPager pager = (ViewPager) ViewFinder.findOrCacheView(view, R.id.a8b);

                PagerGridAdapter pAdapter = (PagerGridAdapter) pager.getAdapter();
                // A recycled pager keeps its adapter, so the inner adapter is built only the first
                // time this pager view is bound, and its data are replaced further down.
                if(pAdapter == null) {
                    pAdapter = new PagerGridAdapter() {
                        @Override
                        public final void bindItem(View view, Object item) {
                            bindSticker(view, (StickerDetail) item);
                        }

                        private void bindSticker(View itemView, StickerDetail sticker) {
                            RelativeLayout layout = (RelativeLayout) ViewFinder.findOrCacheView(itemView, R.id.ug);
                            DrawableBuilder builder = new DrawableBuilder();
                            builder.solidColor = Color.parseColor("#f2f4f7");
                            builder.gradientColors = null;
                            builder.cornerRadius = (int) (TagPagerAdapter.this.context.getResources().getDisplayMetrics().density * 10.6F + 0.5F);
                            GradientDrawable drawable = builder.build();
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                layout.setBackground(drawable);
                            } else {
                                layout.setBackgroundDrawable(drawable);
                            }

                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)layout.getLayoutParams();
                            layoutParams.width = TagPagerAdapter.this.itemSize;
                            layoutParams.height = TagPagerAdapter.this.itemSize;
                            layout.setLayoutParams(layoutParams);

                            ImageView imageView = (ImageView) ViewFinder.findOrCacheView(itemView, R.id.xy);
                            if(TagPagerAdapter.this.useFileImages) {
                                ((GlideRequests) Glide.with(TagPagerAdapter.this.context)).load("file://"+sticker.getImage()).fitCenter().placeholder(R.color.e3).into(imageView);
                            } else {
                                ((GlideRequests) Glide.with(TagPagerAdapter.this.context)).load(sticker.getThumb()).fitCenter().placeholder(R.color.e3).into(imageView);
                            }
                            
                            layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View v) {
                                    com.growingio.android.sdk.b.g.ʻ(this, v);
                                    if(TagPagerAdapter.this.clickListener != null)
                                        TagPagerAdapter.this.clickListener.onItemClick(sticker);
                                }
                            });
                        }
                    };
                    pager.setAdapter(pAdapter);
                }

                // Resets the page so a recycled pager does not open on the page it showed for an
                // earlier group.
                pager.setCurrentItem(0);
                int columns = 4;
                int tagSize = 0;
                // A detail list that cannot be sized, such as a null one, counts as zero stickers
                // and gets a single row.
                try {
                    tagSize = tag.getDetail().size();
                } catch (Exception e) { }

                if(useFileImages)
                    columns = 5;
                
                // The pager shows one, two or three rows depending on the item count.
                int pagerHeight = tagSize > (columns<<1) ?
                        (itemSize + (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float)11, this.context.getResources().getDisplayMetrics()))*3 :
                        tagSize > columns ?
                        ((itemSize + (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float)11, this.context.getResources().getDisplayMetrics()))<<1) :
                                (itemSize + (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float)11, this.context.getResources().getDisplayMetrics()));

                // Example: with four columns and nine stickers, 9 > 8 picks three rows; with 187
                // px tiles and 11 sp = 33 px, the height is (187 + 33) * 3 = 660 px.
                ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
                layoutParams.height = pagerHeight;
                pager.setLayoutParams(layoutParams);
                pAdapter.items = tag.getDetail();
                pAdapter.spanCount = columns;
                // Three rows per page matches the tallest pager height, so a full page fits the
                // pager.
                pAdapter.pageSize = pAdapter.spanCount * 3;
                pAdapter.notifyDataSetChanged();

                // The indicator is attached after the adapter has its new items, so it is built
                // from the current page count.
                CircleIndicator indicator = (CircleIndicator)view.findViewById(R.id.k7);
                indicator.setViewPager(pager);
                break;
            }
            case 1: {
                TextView button = (TextView) ViewFinder.findOrCacheView(view, R.id.id);
                DrawableBuilder builder = new DrawableBuilder();
                builder.solidColor = Color.parseColor(selectedColor);
                builder.gradientColors = null;
                builder.cornerRadius = (int) (this.context.getResources().getDisplayMetrics().density * 50.0F + 0.5F);
                GradientDrawable drawable = builder.build();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    button.setBackground(drawable);
                } else {
                    button.setBackgroundDrawable(drawable);
                }

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        com.growingio.android.sdk.b.g.ʻ(this, v);

                    }
                });
                break;
            }
            default:
                break;
        }
    }

    /**
     * Receives the StickerDetail whose tile was tapped in any group's pager.
     */
    public interface ItemClickListener {
        void onItemClick(StickerDetail sticker);
    }
}
