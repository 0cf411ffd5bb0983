/*
 * Lays out photo products as equal square tiles sized for four per row. The first position is
 * drawn as a white outlined tile, and every later position as a grey tile showing the product's
 * thumbnail. The constructor reads the screen width and derives one tile size, which every bind
 * applies to both width and height, so all tiles share a size whatever their content. Each bind
 * rebuilds the tile's background and layout parameters, so recycled views carry nothing over from
 * earlier items.
 */
package com.fenmevia.belribex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.entity.PhotoProduct;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;
import com.belribex.commons.util.DrawableBuilder;

public final class ImageGridAdapter extends BaseRecyclerAdapter {

    private int screenWidth;
    /**
     * Side length in pixels of every square tile, fixed once in the constructor.
     */
    private int itemSize = 0;
    private Context context;

    @Override
    public final void bindItem(int position, View view, int viewType, Object item) {
        bindPhoto(view, viewType, (PhotoProduct) item);
    }
    
    public ImageGridAdapter(Context context) {
        super(context);
        this.context = context;
        readScreenWidth();
        // The screen width less 50 sp of padding, split four ways. On a 1080 px screen with scaled
        // density 3, 50 sp is 150 px, so (1080 - 150) / 4 = 232 px, with integer division dropping
        // any remainder.
        itemSize = (screenWidth -
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20 + 30, context.getResources().getDisplayMetrics())) / 4;
    }

    private void readScreenWidth() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // If reading the display throws, the width falls back to the resource display metrics, so
        // screenWidth is set before the tile size is derived.
        try {
            screenWidth = windowManager.getDefaultDisplay().getWidth();
        } catch (Exception e) {
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        }

    }

    @Override
    public final ItemViewType[] getViewTypes() {
        return (new ItemViewType[]{
                new ItemViewType(0, R.layout.la),
                new ItemViewType(1, R.layout.lb),
                new ItemViewType(2, R.layout.lc)
        });
    }

    @Override
    public final int resolveViewType(int position) {
        // Position 0 gets layout type 1, and every later position gets layout type 2.
        return position == 0 ? 1 : 2;
    }

    @Override
    public final void initItemView(View view, int viewType) {

    }

    private void bindPhoto(View view, int viewType, PhotoProduct photo) {
        switch (viewType) {
            case 0: {
                View itemView = ViewFinder.findOrCacheView(view, R.id.ug);
                RelativeLayout layout = (RelativeLayout) itemView;
                DrawableBuilder builder = new DrawableBuilder();
                builder.solidColor = Color.parseColor("#ffffff");
                builder.gradientColors = null;
                builder.cornerRadius = (int) (this.context.getResources().getDisplayMetrics().density * 10.6F + 0.5F);
                builder.strokeWidth = (int) (this.context.getResources().getDisplayMetrics().density + 0.5F);
                builder.strokeColor = Color.parseColor("#dee0ec");
                GradientDrawable drawable = builder.build();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    layout.setBackground(drawable);
                } else {
                    layout.setBackgroundDrawable(drawable);
                }

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)layout.getLayoutParams();
                layoutParams.width = itemSize;
                layoutParams.height = itemSize;
                layoutParams.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float)9, this.context.getResources().getDisplayMetrics());
                layout.setLayoutParams(layoutParams);
                break;
            }
            // The first tile is white with a one-dp outline, and no image is loaded into it.
            case 1: {
                View itemView = ViewFinder.findOrCacheView(view, R.id.ug);
                RelativeLayout layout = (RelativeLayout) itemView;
                DrawableBuilder builder = new DrawableBuilder();
                builder.solidColor = Color.parseColor("#ffffff");
                builder.gradientColors = null;
                // Adding 0.5 before the int cast rounds to the nearest pixel. At density 3, 10.6
                // dp is 31.8, plus 0.5 is 32.3, giving 32 px; the stroke follows the same rule,
                // with 3 + 0.5 truncating to 3 px.
                builder.cornerRadius = (int) (this.context.getResources().getDisplayMetrics().density * 10.6F + 0.5F);
                builder.strokeWidth = (int) (this.context.getResources().getDisplayMetrics().density + 0.5F);
                builder.strokeColor = Color.parseColor("#dee0ec");
                GradientDrawable drawable = builder.build();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    layout.setBackground(drawable);
                } else {
                    layout.setBackgroundDrawable(drawable);
                }

                // The cast requires the tile's parent to be a RelativeLayout. Width and height
                // both take itemSize to keep the tile square, and the 9 sp top margin separates
                // rows.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)layout.getLayoutParams();
                layoutParams.width = itemSize;
                layoutParams.height = itemSize;
                layoutParams.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float)9, this.context.getResources().getDisplayMetrics());
                layout.setLayoutParams(layoutParams);
                break;
            }
            // Ordinary tiles are grey and unstroked. fitCenter scales the thumbnail so the whole
            // image fits inside the square, and the placeholder colour shows until Glide finishes.
            case 2: {
                View itemView = ViewFinder.findOrCacheView(view, R.id.ug);
                RelativeLayout layout = (RelativeLayout) itemView;
                DrawableBuilder builder = new DrawableBuilder();
                builder.solidColor = Color.parseColor("#f2f4f7");
                builder.gradientColors = null;
                builder.cornerRadius = (int) (this.context.getResources().getDisplayMetrics().density * 10.6F + 0.5F);
                GradientDrawable drawable = builder.build();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    layout.setBackground(drawable);
                } else {
                    layout.setBackgroundDrawable(drawable);
                }

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)layout.getLayoutParams();
                layoutParams.width = itemSize;
                layoutParams.height = itemSize;
                layoutParams.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float)9, this.context.getResources().getDisplayMetrics());
                layout.setLayoutParams(layoutParams);
                ImageView imageView = (ImageView) ViewFinder.findOrCacheView(view, R.id.xy);
                ((GlideRequests) Glide.with(this.context)).load(photo.getThumb()).fitCenter().placeholder(R.color.e3).into(imageView);
                break;
            }
            default:
                break;
        }
    }
}
