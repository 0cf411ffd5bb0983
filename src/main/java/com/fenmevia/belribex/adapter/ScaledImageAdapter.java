/*
 * Shows Template images in cells half the screen wide, each as tall as its template's scale
 * requires, over a flat grey background.
 */
package com.fenmevia.belribex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.entity.Template;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;
import com.belribex.commons.util.DrawableBuilder;

public final class ScaledImageAdapter extends BaseRecyclerAdapter<Template> {

    /**
     * 3 sp converted to pixels and truncated, then taken off each cell's width.
     */
    private int spacing;
    /**
     * Half the display width, read once at construction.
     */
    private int imageWidth;

    public ScaledImageAdapter(Context context) {
        super(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        imageWidth = wm.getDefaultDisplay().getWidth();
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3f, context.getResources().getDisplayMetrics());
        imageWidth = imageWidth / 2 ;
    }

    @Override
    public final ItemViewType[] getViewTypes() {
        return new ItemViewType[]{new ItemViewType(0, R.layout.kf), };
    }

    @Override
    public final int resolveViewType(final int position) {
        return 0;
    }

    @Override
    public final void initItemView(final View itemView, final int viewType) {
    }

    @Override
    public final void bindItem(final int position, final View itemView, final int viewType, final Template item) {
        bindImage(itemView, item);
    }

    private void bindImage(View itemView, Template item) {
        ImageView imageView = (ImageView) ViewFinder.findOrCacheView(itemView, R.id.k5);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Width is half the screen minus spacing, and height is width divided by scale: a 1080 px
        // screen with 3 sp = 9 px gives 531 px wide, and scale 0.75 gives 708 px tall.
        layoutParams.width = imageWidth - spacing;
        layoutParams.height = (int) (layoutParams.width / item.getScale());
        imageView.setLayoutParams(layoutParams);
        ((GlideRequests) Glide.with(itemView.getContext())).load(item.getImage()).fitCenter()
                .placeholder(R.color.bn).into(imageView);
        // The background is set only on a view's first bind; recycled views keep it.
        if (itemView.getBackground() == null) {
            DrawableBuilder builder = new DrawableBuilder();
            builder.shape = GradientDrawable.RECTANGLE;
            String colorString = "#d9dadc";
            int color = Color.parseColor(colorString);
            builder.solidColor = color;
            builder.gradientColors = null;
            GradientDrawable drawable = builder.build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                itemView.setBackground(drawable);
            } else {
                itemView.setBackgroundDrawable(drawable);
            }
        }
    }
}
