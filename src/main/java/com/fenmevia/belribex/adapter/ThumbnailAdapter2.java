/*
 * Shows one preview per filter style, each rendered from a shared source bitmap by a PhotoFilter.
 * setBitmap must run before rows bind: it releases any earlier renderer, creates and starts a new
 * one, and empties the cache of rendered previews. onBindViewHolder loads each item's config,
 * picks the label and its color by view type, and renders a bitmap only on a cache miss.
 */
package com.fenmevia.belribex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.util.FilterManager;
import com.fenmevia.belribex.pins.widget.RoundImageView;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;
import com.belribex.adjust.ExtraData;
import com.belribex.gl.GlRenderEngine;
import com.belribex.adjust.TextSpanStyle;
import com.belribex.filter.PhotoFilter;

import java.util.List;

/**
 * The type Thumbnail adapter 2.
 */
public final class ThumbnailAdapter2 extends BaseRecyclerAdapter<TextSpanStyle> {
    /**
     * The Listener.
     */
    public Callback listener;
    /**
     * The Filter renderer.
     */
    public PhotoFilter filterRenderer;
    private Context context;
    /**
     * Rendered previews keyed by filter level, offset by 100 for type 0 rows; cleared whenever the
     * source bitmap changes.
     */
    private SparseArray<Bitmap> bitmapCache;

    /**
     * Instantiates a new Thumbnail adapter 2.
     *
     * @param context the context
     */
    public ThumbnailAdapter2(Context context) {
        super(context);

        this.context = context;

        bitmapCache = new SparseArray<>();
    }

    @Override
    public final void setItems(List<TextSpanStyle> items, boolean notify) {
        super.setItems(items, notify);
    }

    /**
     * Release renderer.
     */
    public final void releaseRenderer() {
        // Releases only when a renderer exists, its engine's view is not a GLSurfaceView and the
        // engine has a renderer; otherwise nothing happens.
        if (filterRenderer != null) {
            final GlRenderEngine engine = filterRenderer.engine;
            if (!(engine.view instanceof GLSurfaceView) && engine.renderer != null) {
                engine.renderer.release();
            }
        }
    }

    /**
     * Sets bitmap.
     *
     * @param bitmap the bitmap
     */
    public final void setBitmap(Bitmap bitmap) {
        if (filterRenderer != null) {
            final GlRenderEngine engine = filterRenderer.engine;
            if (!(engine.view instanceof GLSurfaceView) && engine.renderer != null) {
                engine.renderer.release();
            }
        }
        // Cached previews came from the previous bitmap, so the cache is cleared before new ones
        // are rendered, and the engine is started only after the new renderer is built.
        filterRenderer = new PhotoFilter(context, bitmap, "filter");
        bitmapCache.clear();

        filterRenderer.engine.start();
    }

    @Override
    public final ItemViewType[] getViewTypes() {
        // Both types inflate the same layout, R.layout.d7; they differ only in how
        // onBindViewHolder colors and caches them.
        return new ItemViewType[]{
                new ItemViewType(0, R.layout.d7),
                new ItemViewType(1, R.layout.d7),
        };
    }

    @Override
    public final int resolveViewType(int position) {
        final String name = items.get(position).fontFamily;
        int type = 0;

        if (name.startsWith("file://") || name.startsWith("/")) {
            type = 1;
        }
        return type == 0 ? 0 : 1;
    }

    @Override
    public final void initItemView(View itemView, int viewType) {

    }

    /**
     * Left empty; all binding happens in the onBindViewHolder override below.
     */
    @Override
    public final void bindItem(int position, View itemView, int viewType, TextSpanStyle item) {

    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // The base binding runs first, and the views are then filled here.
        super.onBindViewHolder(holder, position, payloads);

        final ImageView preview = (ImageView) ViewFinder.findOrCacheView(holder.itemView, R.id.ja);

        preview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                event.getAction();
                // Returning false leaves the touch unconsumed, so normal handling of the preview
                // continues.
                return false;
            }
        });

        final RoundImageView image = (RoundImageView) ViewFinder.findOrCacheView(holder.itemView, R.id.jy);
        final TextView label = (TextView) ViewFinder.findOrCacheView(holder.itemView, R.id.a6c);
        // The default color is reset on each bind so a recycled row does not keep the type 0
        // color.
        label.setTextColor(Color.parseColor("#252527"));

        final TextSpanStyle filter = items.get(position);
        final ExtraData extraData = FilterManager.loadFilterConfig(context, filter.fontFamily);
        // When no config is found, the label and image are left unchanged for this row.
        if (extraData != null) {
            label.setText(extraData.label);
            int key = extraData.level;

            if (holder.type == 0) {
                label.setTextColor(Color.parseColor("#C9CDD2"));
                label.setText(extraData.label);
                // The 100 offset keeps type 0 and type 1 previews with the same level apart: level
                // 5 uses key 5 for type 1 and key 105 for type 0. Rows that share a level and a
                // type reuse one bitmap.
                key += 100;
            }
            Bitmap bitmap = bitmapCache.get(key);
            if (bitmap == null) {
                // A miss renders during binding and needs filterRenderer, so setBitmap must have
                // been called first.
                bitmap = filterRenderer.renderBitmapSync(extraData, null, true);
                bitmapCache.put(key, bitmap);
            }

            image.setImageBitmap(bitmap);
        }
    }

    /**
     * The interface Callback.
     */
    public interface Callback {
    }
}
