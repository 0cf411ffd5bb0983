/*
 * Shows each product's preview image in a single-layout list, loading it through loadUrl and
 * clearing the image for null entries.
 */
package com.fenmevia.belribex.edit.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.fenmevia.belribex.ImageLoadKt;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.edit.entity.ProductItem;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;

public final class PreviewAdapter extends BaseRecyclerAdapter<ProductItem> {
    public PreviewAdapter(Context context) {
        super(context);
    }

    @Override
    public final ItemViewType[] getViewTypes() {
        return new ItemViewType[]{new ItemViewType(0, R.layout.g0)};
    }

    @Override
    public final int resolveViewType(int position) {
        return 0;
    }

    @Override
    public final void initItemView(View convertView, int position) {

    }

    @Override
    public final void bindItem(int position, View convertView, int viewType, ProductItem data) {
        ProductItem item = (ProductItem) data;
        ImageView imageView = (ImageView) ViewFinder.findOrCacheView(convertView, R.id.od);
        if (item == null) {
            // Resource id 0 sets no drawable, so a recycled row does not keep the previous item's
            // picture.
            imageView.setImageResource(0);
        } else {
            ImageLoadKt.loadUrl(imageView, item.getPreview());
        }
    }
}
