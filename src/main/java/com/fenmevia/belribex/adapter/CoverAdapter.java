/*
 * Shows albums as cells of a single layout type, each with its cover image loaded from the album's
 * local file path and the album name as its caption. The constructor reads the screen size only
 * after storing the context, because readScreenMetrics needs that context.
 */
package com.fenmevia.belribex.adapter;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.GlideRequests;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;
import com.belribex.commons.model.Album;

public final class CoverAdapter extends BaseRecyclerAdapter {

    private Context context;
    private int screenWidth;
    private int screenHeight;
    @Override
    public final void bindItem(int position, View view, int viewType, Object item) {
        bindCover(view, viewType, (Album) item);
    }
    
    /**
     * Both dimensions are pixel sizes of the default display taken at construction, so a later
     * rotation does not update them.
     */
    private void readScreenMetrics() {
        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        this.screenWidth = windowManager.getDefaultDisplay().getWidth();
        this.screenHeight = windowManager.getDefaultDisplay().getHeight();
    }

    public CoverAdapter(Context context) {
        super(context);
        this.context = context;
        readScreenMetrics();
    }

    @Override
    public final ItemViewType[] getViewTypes() {
        return new ItemViewType[]{new ItemViewType(0, R.layout.f7)};
    }

    @Override
    public final int resolveViewType(int position) {
        return 0;
    }

    @Override
    public final void initItemView(View view, int viewType) {

    }

    private void bindCover(View view, int viewType, Album cover) {
        switch (viewType) {
            case 0:
                View coverView;
                ImageView imageView;
                coverView = ViewFinder.findOrCacheView(view, R.id.xz);
                imageView = (ImageView)coverView;
                ((GlideRequests) Glide.with(this.context)).load("file://"+cover.getCoverPath()).centerCrop().placeholder(R.color.e3).into(imageView);

                View labelView;
                TextView nameView;
                labelView = ViewFinder.findOrCacheView(view, R.id.a62);
                nameView = (TextView)labelView;
                // Concatenating with an empty string turns a null name into the text "null"
                // instead of throwing.
                String title = ""+cover.getName();
                nameView.setText(title);
                break;
            default:
                break;
        }
    }
}
