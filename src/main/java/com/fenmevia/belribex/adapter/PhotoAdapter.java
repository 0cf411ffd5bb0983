/*
 * Lays out photo products as square thumbnails in one of several grid modes. An optional selection
 * mode tracks photo ids. A constructor picks the mode, and setupLayout turns that mode into a
 * column count and a pixel item size. The mode also decides the view type resolveViewType returns,
 * and so which of the three bindView branches draws each row. toggleSelection, getSelectedIds and
 * clearSelection share the selectedIds list with bindView. That list starts out non-null only in
 * mode 1, and clearSelection replaces it with an empty list in every mode.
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
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.entity.PhotoProduct;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;
import com.belribex.commons.util.DrawableBuilder;

import java.util.ArrayList;
import java.util.List;

public final class PhotoAdapter extends BaseRecyclerAdapter {

    /**
     * Display width in pixels. bindView also uses it to derive thumbnail padding.
     */
    private int screenWidth;
    private int itemSize = 0;
    /**
     * Layout mode. 0, 1, 2 and 3 come from the first constructor, and -1 from the second. It fixes
     * both the column count and the view type.
     */
    private int mode;
    /**
     * Public flag that bindView reads to show or hide the check overlay. Setting it does not
     * redraw any rows.
     */
    public boolean selectionMode = false;
    /**
     * 已选择的图片的id
     */
    private List<String> selectedIds;
    private Context context;

    private List<PhotoProduct> photos;

    /**
     * The second argument is passed through as the mode. The column count starts at 0, so only
     * modes 1, 2 and 3 set one. Mode 0 keeps itemSize at 0.
     */
    public PhotoAdapter(Context context, int len) {
        super(context);
        this.context = context;
        measureScreen();
        setupLayout(screenWidth, len, 0);
    }

    /**
     * Uses the width the caller gives instead of the screen width, with mode -1 and three columns.
     */
    public PhotoAdapter(Context context, int w, byte marker) {
        super(context);
        this.context = context;
        measureScreen();
        setupLayout(w, -1, 3);
    }

    /**
     * The position must index items, and that item must be a PhotoProduct. Only the row at that
     * position is redrawn.
     */
    public final void toggleSelection(int i) {
        String id = ((PhotoProduct) items.get(i)).getPhotoId();
        if (selectedIds.contains(id)) {
            selectedIds.remove(id);
        } else {
            selectedIds.add(id);
        }
        notifyItemRangeChanged(i, 1);
    }


    /**
     * Returns a new list holding the selected ids in selection order. It returns null when nothing
     * is selected or the list was never created, so callers have to check for null.
     */
    public final List<String> getSelectedIds() {
        photos = items;
        if (selectedIds == null || selectedIds.isEmpty()) {
            return null;
        } else {
            List<String> paths = new ArrayList<>();
            for (int i = 0; i < selectedIds.size(); i++) {
                paths.add(selectedIds.get(i));
            }
            return paths;
        }
    }

    /**
     * Deletes every item whose photo id is selected from the adapter's list in place. It then
     * starts a new empty selection and redraws the whole grid.
     */
    public final void clearSelection() {
        photos = items;
        if (selectedIds != null && !selectedIds.isEmpty()) {
            for (int i = 0; i < selectedIds.size(); i++) {
                for (int j = 0; j < photos.size(); j++) {
                    if (selectedIds.get(i).equals(photos.get(j).getPhotoId())) {
                        photos.remove(j);
                    }
                }
            }
        }
        selectedIds = new ArrayList<>();
        notifyDataSetChanged();
    }

    private void setupLayout(int totalWidth, int mode, int len) {
        Context context = this.context;
        this.mode = mode;
        // Mode 1 creates the selection list and then falls through to case 3, so both use four
        // columns. Mode 2 uses five. Any other mode keeps the len that was passed in.
        switch (mode) {
            case 1:
                selectedIds = new ArrayList<>();
                // mode 1 also uses four columns
            case 3:
                len = 4;
                break;
            case 2:
                len = 5;
                break;
            default:
                break;
        }
        if (mode == -1) {
            // Mode -1 takes a 12sp gutter between each pair of columns. For example, with width
            // 1080, three columns and scaled density 3: (1080 - 72) / 3 = 336.
            this.itemSize = (totalWidth - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (len - 1) * 12, context.getResources().getDisplayMetrics())) / len;
        } else if (len > 0) {
            // Other modes take a 5sp margin on both outer edges and between columns. For example,
            // mode 1 with width 1080 at scaled density 3: (1080 - 75) / 4 = 251, after integer
            // truncation.
            this.itemSize = (totalWidth - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (len + 1) * 5, context.getResources().getDisplayMetrics())) / len;
        }
    }

    /**
     * If querying the default display throws, the width falls back to the resource display
     * metrics.
     */
    private void measureScreen() {
        Context context = this.context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            screenWidth = windowManager.getDefaultDisplay().getWidth();
        } catch (Exception e) {
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
    }


    @Override
    public final ItemViewType[] getViewTypes() {
        // Types 0 and 2 share one layout and differ only in how bindView sizes and decorates them.
        return new ItemViewType[]{
                new ItemViewType(0, R.layout.c2),
                new ItemViewType(1, R.layout.c4),
                new ItemViewType(2, R.layout.c2),
        };
    }

    @Override
    public final int resolveViewType(int position) {
        // Every position in one adapter gets the same type. Mode 1 maps to type 0, mode 2 to type
        // 1, and every other mode, including unknown values, to type 2.
        int i = 2;
        switch (mode) {
            case 0:
                break;
            case 1:
                i = 0;
                break;
            case 2:
                return 1;
            case 3:
                i = 2;
                break;
            case -1:
                i = 2;
                break;
        }
        return i;
    }

    @Override
    public final void initItemView(View view, int viewType) {

    }

    @Override
    public final void bindItem(int position, View itemView, int viewType, Object item) {
        bindView(itemView, viewType, (PhotoProduct) item);
    }
    private void bindView(View view, int type, PhotoProduct product) {
        ImageView imageView;
        ImageView checkLayout;
        ImageView imageView2;
        switch (type) {
            case 0:
                imageView = (ImageView) ViewFinder.findOrCacheView(view, R.id.i0);

                DrawableBuilder drawableBuilder = new DrawableBuilder();
                drawableBuilder.cornerRadius = (int) (context.getResources().getDisplayMetrics().density * 10.0f + 0.5f);
                drawableBuilder.solidColor = Color.parseColor("#f2f4f7");
                drawableBuilder.gradientColors = null;
                GradientDrawable gradientDrawable = drawableBuilder.build();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageView.setBackground(gradientDrawable);
                } else {
                    imageView.setBackgroundDrawable(gradientDrawable);
                }

                ImageView imageView3 = (ImageView) ViewFinder.findOrCacheView(view, R.id.k6);
                imageView2 = (ImageView) ViewFinder.findOrCacheView(view, R.id.i1);
                checkLayout = (ImageView) ViewFinder.findOrCacheView(view, R.id.xp);
                // One square LayoutParams is given to both the image and the background view
                // behind it, so the two line up. Here it is itemSize wide with a 5sp top margin.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemSize, itemSize);
                layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 5, context.getResources().getDisplayMetrics());
                imageView3.setLayoutParams(layoutParams);
                imageView3.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The padding is one sixtieth of the screen width on each side. That is 18 px on a
                // 1080 px screen.
                imageView3.setPadding(screenWidth / 60, screenWidth / 60, screenWidth / 60, screenWidth / 60);
                imageView.setLayoutParams(layoutParams);
                imageView2.setVisibility(View.GONE);
                imageView3.setVisibility(View.VISIBLE);
                // Only mode 1 creates selectedIds in setupLayout, so this branch expects that list
                // to exist.
                if (selectionMode) {
                    checkLayout.setVisibility(View.VISIBLE);
                    if (selectedIds.contains(product.getPhotoId())) {
                        checkLayout.setBackgroundResource(R.drawable.r8);
                    } else {
                        checkLayout.setBackgroundResource(R.drawable.r7);
                    }
                } else {
                    checkLayout.setVisibility(View.GONE);
                }
                String path = product.getPhotoPath();
                // The thumbnail replaces the full path when a thumbnail is set and the photo path
                // is non-empty.
                if (product.getThumb() != null && !"".equals(product.getPhotoPath())) {
                    path = product.getThumb();
                }
                GlideRequests requests = (GlideRequests) Glide.with(context);

                requests.load(path).centerCrop().placeholder(R.color.e3).into(imageView3);
                break;
            case 1:
                imageView = (ImageView) ViewFinder.findOrCacheView(view, R.id.k6);
                imageView2 = (ImageView) ViewFinder.findOrCacheView(view, R.id.i1);
                checkLayout = (ImageView) ViewFinder.findOrCacheView(view, R.id.xp);
                // This type has no rounded background view. It only sizes, pads and fills the
                // image.
                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(itemSize, itemSize);
                layoutParams2.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 5, context.getResources().getDisplayMetrics());
                imageView.setLayoutParams(layoutParams2);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setPadding(screenWidth / 60, screenWidth / 60, screenWidth / 60, screenWidth / 60);
                imageView2.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                if (selectionMode) {
                    checkLayout.setVisibility(View.VISIBLE);
                    if (selectedIds.contains(product.getPhotoId())) {
                        // Uses a different pair of check drawables from type 0.
                        checkLayout.setBackgroundResource(R.drawable.sr);
                    } else {
                        checkLayout.setBackgroundResource(R.drawable.sq);
                    }
                } else {
                    checkLayout.setVisibility(View.GONE);
                }
                String path1 = product.getPhotoPath();


                if (product.getThumb() != null && !"".equals(product.getPhotoPath())) {
                    path1 = product.getThumb();
                }
                ((GlideRequests) Glide.with(context)).load(path1).centerCrop().placeholder(R.color.e3).into(imageView);
                break;
            case 2:

                imageView = (ImageView) ViewFinder.findOrCacheView(view, R.id.i0);

                DrawableBuilder drawableBuilder1 = new DrawableBuilder();
                drawableBuilder1.cornerRadius = (int) (context.getResources().getDisplayMetrics().density * 10.0f + 0.5f);
                drawableBuilder1.solidColor = Color.parseColor("#f2f4f7");
                drawableBuilder1.gradientColors = null;
                GradientDrawable gradientDrawable1 = drawableBuilder1.build();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageView.setBackground(gradientDrawable1);
                } else {
                    imageView.setBackgroundDrawable(gradientDrawable1);
                }
                ImageView imageView4 = (ImageView) ViewFinder.findOrCacheView(view, R.id.k6);
                imageView2 = (ImageView) ViewFinder.findOrCacheView(view, R.id.i1);
                checkLayout = (ImageView) ViewFinder.findOrCacheView(view, R.id.xp);
                RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(itemSize, itemSize);
                // This type uses a larger 12sp top margin and centres the square in its parent. It
                // also adds no padding.
                layoutParams3.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics());
                layoutParams3.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                imageView4.setLayoutParams(layoutParams3);
                imageView4.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setLayoutParams(layoutParams3);

                // This type never shows the check overlay, whatever selectionMode is.
                checkLayout.setVisibility(View.GONE);
                imageView2.setVisibility(View.GONE);
                imageView4.setVisibility(View.VISIBLE);

                String path2 = product.getPhotoPath();


                if (product.getThumb() != null && !"".equals(product.getPhotoPath())) {
                    path2 = product.getThumb();
                }
                GlideRequests requests1 = (GlideRequests) Glide.with(context);

                requests1.load(path2).centerCrop().placeholder(R.color.e3).into(imageView4);
                break;
        }
    }

}
