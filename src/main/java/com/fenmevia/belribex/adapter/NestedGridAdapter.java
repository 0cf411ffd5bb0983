/*
 * Lays out a mixed list by position: row 0 is a text header, row 1 a single image, and each later
 * row a nested three-column grid of PhotoProduct items. Each grid row keeps a PhotoAdapter on its
 * own RecyclerView, reuses it when the row is recycled, and passes taps to this adapter's
 * OnItemClickListener as the tapped PhotoProduct.
 */
package com.fenmevia.belribex.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.entity.PhotoProduct;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;

import java.util.List;

public final class NestedGridAdapter extends BaseRecyclerAdapter<Object> {

    /**
     * Created with the adapter; each grid row binds its own PhotoAdapter, kept on its
     * RecyclerView.
     */
    PhotoAdapter photoAdapter;
    private Context context;
    /**
     * Width in pixels applied to the header view, the row-1 image and each nested PhotoAdapter.
     */
    private int itemWidth;
    public NestedGridAdapter.OnItemClickListener listener;
    /**
     * Filled by initScreenWidth, which falls back to the display metrics if reading the default
     * display throws.
     */
    private int screenWidth;

    public NestedGridAdapter(Context context, int imageWidth) {
        super(context);
        this.context = context;
        itemWidth = imageWidth;
        initScreenWidth();
        photoAdapter = new PhotoAdapter(context, imageWidth, (byte) 0);
    }

    private void initScreenWidth() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            screenWidth = wm.getDefaultDisplay().getWidth();
        } catch (Exception e) {
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
    }

    @Override
    public final ItemViewType[] getViewTypes() {
        return new ItemViewType[]{new ItemViewType(0, R.layout.ll), new ItemViewType(1,
                R.layout.lj), new ItemViewType(2, R.layout.lk)
        };
    }

    @Override
    public final int resolveViewType(final int position) {
        // The type depends only on position, so the list must hold a String at 0, an image model
        // at 1 and a List of PhotoProduct at every later index.
        return position == 0 ? 0 : (position == 1 ? 1 : 2);
    }

    @Override
    public final void initItemView(final View itemView, final int viewType) {

    }

    @Override
    public final void bindItem(final int position, final View itemView, final int viewType,
                                  final Object item) {
        switch (viewType) {
            case 0:
                View customRiv = ViewFinder.findOrCacheView(itemView, R.id.v2);
                customRiv.getLayoutParams().width = itemWidth;
                TextView textView = (TextView) ViewFinder.findOrCacheView(itemView, R.id.a9_);
                // Throws ClassCastException if item 0 is not a String.
                textView.setText((String) item);
                break;
            case 1:
                // Glide gets the item unchanged, so it can be any model Glide accepts.
                ImageView imageView = (ImageView) ViewFinder.findOrCacheView(itemView, R.id.jl);
                imageView.getLayoutParams().width = itemWidth;
                ((GlideRequests) Glide.with(context)).load(item).centerCrop()
                        .placeholder(R.color.e3).into(imageView);
                break;
            case 2:
                RecyclerView recyclerView = (RecyclerView) ViewFinder.findOrCacheView(itemView, R.id.tx);
                LinearLayoutManager layoutManager = null;
                // A recycled row keeps its layout manager, so the three-column grid is made only
                // on a RecyclerView's first bind; GridLayoutManager extends LinearLayoutManager,
                // which lets the variable hold it.
                RecyclerView.LayoutManager currentManager = recyclerView.getLayoutManager();
                if (currentManager == null) {
                    layoutManager = new GridLayoutManager(context, 3);
                    layoutManager.setOrientation(GridLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(layoutManager);
                }
                // Reuses the PhotoAdapter already on a recycled row, and makes one sized by
                // itemWidth only when there is none.
                final PhotoAdapter rowAdapter = recyclerView.getAdapter() instanceof PhotoAdapter
                        ? (PhotoAdapter) recyclerView.getAdapter()
                        : new PhotoAdapter(context, itemWidth, (byte) 0);
                recyclerView.setAdapter(rowAdapter);
                // The item must be a List; its elements are cast to PhotoProduct when tapped, so
                // any other type throws ClassCastException at click time.
                rowAdapter.setItems((List)item, true);
                // The click listener is replaced on every bind. It reads this row's adapter items
                // at click time, so the position indexes the list bound to this row.
                rowAdapter.onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public final void onItemClick(View itemView,int position) {
                       if (photoAdapter==null) {
                            return;
                        }
                        PhotoProduct photoProduct = (PhotoProduct) rowAdapter.items.get(position);
                        if (listener != null) {
                            listener.onItemClick(photoProduct);
                        }
                    }
                };
                break;
        }

    }

    public interface OnItemClickListener {
        void onItemClick(PhotoProduct photoProduct);
    }
}
