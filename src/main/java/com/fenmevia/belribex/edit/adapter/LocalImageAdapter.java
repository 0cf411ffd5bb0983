/*
 * Shows image file paths as center-cropped thumbnails, with the first row always showing a fixed
 * drawable.
 */
package com.fenmevia.belribex.edit.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.edit.fileloader.FileModel;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;

import java.io.File;

public final class LocalImageAdapter extends BaseRecyclerAdapter<String> {
    public LocalImageAdapter(Context context) {
        super(context);
    }

    @Override
    public final ItemViewType[] getViewTypes() {
        return new ItemViewType[]{new ItemViewType(0, R.layout.g9)};
    }

    @Override
    public final int resolveViewType(int position) {
        return 0;
    }

    @Override
    public final void initItemView(View view, int itemViewType) {
    }

    @Override
    public final void bindItem(int position, View view, int itemViewType, String item) {
        // Position 0 shows the fixed drawable whatever its item holds, so the first entry is never
        // loaded as a file; an empty or null path clears the image so a recycled row shows no old
        // thumbnail.
        if (position == 0) {
            ((ImageView) ViewFinder.findOrCacheView(view, R.id.ni)).setImageResource(R.drawable.ta);
        } else if (TextUtils.isEmpty(item)) {
            ((ImageView) ViewFinder.findOrCacheView(view, R.id.ni)).setImageResource(0);
        } else {
            ImageView imageView = (ImageView) ViewFinder.findOrCacheView(view, R.id.ni);
            // The path is loaded center-cropped behind a color placeholder. The second request
            // wraps it in FileModel with DiskCacheStrategy.ALL, which caches both the source and
            // the transformed data on disk, and leaves the memory cache enabled.
            File file = new File(item);
            ((GlideRequests) Glide.with(imageView.getContext())).load(file).centerCrop().placeholder(R.color.bk).into(imageView);
            ((GlideRequests) Glide.with(imageView.getContext())).load(new FileModel(item)).centerCrop().placeholder(R.color.bk)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).skipMemoryCache(false).into(imageView);
        }
    }
}
