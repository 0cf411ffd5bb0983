/*
 * Binds ImageItem objects to rounded thumbnails in a RecyclerView, with a single view type and
 * layout and each image loaded from its URL by ImageLoadKt.loadUrl.
 */
package com.fenmevia.belribex.edit.adapter;

import android.content.Context;
import android.view.View;

import com.fenmevia.belribex.ImageLoadKt;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.edit.entity.ImageItem;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;
import com.belribex.roundedcornerwidget.RoundedImageView;

/**
 * 圆角图片适配器
 */
public final class RoundedImageAdapter extends BaseRecyclerAdapter {

    public RoundedImageAdapter(Context context) {
        super(context);
    }

    @Override
    public final ItemViewType[] getViewTypes() {
        return new ItemViewType[]{new ItemViewType(0, R.layout.gc)};
    }

    @Override
    public final int resolveViewType(int position) {
        // Every position maps to view type 0, the only entry declared in getViewTypes.
        return 0;
    }

    @Override
    public final void initItemView(View contentView, int viewType) {
    }

    @Override
    public final void bindItem(int position, View contentView, int viewType, Object data) {
        ImageItem model = (ImageItem) data;
        // ViewFinder.findOrCacheView is used so the view is not looked up again on every bind.
        RoundedImageView imageView = (RoundedImageView) ViewFinder.findOrCacheView(contentView, R.id.lq);
        // A null item skips the load, so the image view keeps whatever it showed before.
        if (model != null) {
            ImageLoadKt.loadUrl(imageView, model.getImage());
        }
    }
}
