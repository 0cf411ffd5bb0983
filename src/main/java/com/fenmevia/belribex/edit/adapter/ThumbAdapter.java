/*
 * Binds image tool entries into cards that show each entry's image, loaded from its URL, and its
 * name over a solid background with rounded corners.
 */
package com.fenmevia.belribex.edit.adapter;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.ImageLoadKt;
import com.fenmevia.belribex.entity.ImageToolAd;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;
import com.belribex.commons.util.DrawableBuilder;

public final class ThumbAdapter extends BaseRecyclerAdapter<ImageToolAd> {
    public ThumbAdapter(Context context) {
        super(context);
    }

    @Override
    public final ItemViewType[] getViewTypes() {
        return new ItemViewType[]{new ItemViewType(0, R.layout.ga)};
    }

    @Override
    public final int resolveViewType(int position) {
        return 0;
    }

    @Override
    public final void initItemView(View view, int itemViewType) {
    }

    @Override
    public final void bindItem(int position, View view, int itemViewType, ImageToolAd item) {
        // The background drawable is rebuilt on every bind; the radius is 6dp rounded to pixels,
        // for example (int)(18 + 0.5) = 18 at density 3.0.
        View findOrCacheView = ViewFinder.findOrCacheView(view, R.id.a6r);
        DrawableBuilder builder = new DrawableBuilder();
        builder.solidColor = -1;
        builder.gradientColors = null;
        builder.cornerRadius = (int) (findOrCacheView.getContext().getResources().getDisplayMetrics().density * 6.0F + 0.5F);
        // setBackground needs API 16, so older versions fall back to setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            findOrCacheView.setBackground(builder.build());
        } else {
            findOrCacheView.setBackgroundDrawable(builder.build());
        }
        // The image and the name are both set on every bind, so a recycled card always shows the
        // current entry.
        ImageLoadKt.loadUrl((ImageView) ViewFinder.findOrCacheView(view, R.id.oe), item.getImage());
        ((TextView) ViewFinder.findOrCacheView(view, R.id.a47)).setText(item.getName());
    }
}
