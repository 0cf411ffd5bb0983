/*
 * Shows a photo picker grid three columns wide and keeps the file paths the user has picked. The
 * constructor measures the display once to get the column width and the gap. Those values size
 * every tile. Position 0 can hold a null item, which draws as a camera tile with a gradient
 * background. Every other row loads its photo with Glide. togglePhoto changes selectedPaths and
 * redraws one row, and bindView reads the same list to decide whether the tinted selection mask
 * shows.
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
import com.fenmevia.belribex.edit.fileloader.FileModel;
import com.fenmevia.belribex.pins.widget.RoundImageView;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;
import com.belribex.commons.model.Photo;
import com.belribex.commons.util.DrawableBuilder;

import java.util.ArrayList;
import java.util.List;

public final class ImageSelectAdapter extends BaseRecyclerAdapter {

    /**
     * itemSize is one column's width in pixels and spacing is a 4sp gap in pixels. Only
     * measureScreen sets them, and only the constructor calls it.
     */
    private int itemSize;
    private int spacing;
    private int screenWidth;
    private int screenHeight;
    private Context context;

    /**
     * Public list of picked file paths, in the order they were picked. Callers may read or change
     * it directly, but a change made outside togglePhoto redraws nothing.
     */
    public List<String> selectedPaths;
    public ImageSelectAdapter(Context context) {
        super(context);
        this.context = context;
        // measureScreen reads this.context, so the context has to be assigned before this call.
        measureScreen();
        selectedPaths = new ArrayList<>();
    }

    /**
     * Toggles the path in or out of the selection and refreshes only that row. position must be the
     * adapter position of that photo, or the wrong row redraws.
     */
    public final void togglePhoto(String path, int position) {
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        } else {
            selectedPaths.add(path);
        }
        notifyItemRangeChanged(position, 1);
    }


    @Override
    public final ItemViewType[] getViewTypes() {
        return new ItemViewType[]{
                new ItemViewType(0, R.layout.f8),
                new ItemViewType(1, R.layout.f9),

        };
    }

    @Override
    public final int resolveViewType(int position) {
        // The camera layout is chosen only when position 0 holds a null item. A real photo at
        // position 0 uses the photo layout, like every other position.
        if (items.get(position) == null && position == 0) return 0;
        return 1;
    }

    @Override
    public final void initItemView(View itemView, int viewType) {

    }

    @Override
    public final void bindItem(int position, View itemView, int viewType, Object item) {
        bindView(itemView, viewType, (Photo) item);
    }

    private void bindView(View view, int type, Photo photo) {

        DrawableBuilder drawableBuilder;
        GradientDrawable cameraBackground;
        switch (type) {
            case 0:
                ImageView cameraTile = (ImageView) ViewFinder.findOrCacheView(view, R.id.iy);
                ViewGroup.LayoutParams cameraParams = cameraTile.getLayoutParams();
                // The tile is square, with spacing taken off each side of the column. With
                // itemSize 352 and spacing 12, each side is 352 - 24 = 328 px.
                cameraParams.height = cameraParams.width = itemSize - (spacing << 1);
                cameraTile.setLayoutParams(cameraParams);
                drawableBuilder = new DrawableBuilder();
                // Converts 2.9dp to pixels, rounding to nearest. At density 3 that is 8.7 + 0.5 =
                // 9.2, which becomes 9 px.
                drawableBuilder.cornerRadius = (int) (context.getResources().getDisplayMetrics().density * 2.9f + 0.5f);
                drawableBuilder.orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                drawableBuilder.gradientColors = new int[]{
                        Color.parseColor("#FF5D78"),
                        Color.parseColor("#FF59A7")};
                cameraBackground = drawableBuilder.build();
                // setBackground exists only from API 16, so older devices fall back to
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    cameraTile.setBackground(cameraBackground);
                } else {
                    cameraTile.setBackgroundDrawable(cameraBackground);
                }
                break;
            case 1:
                RoundImageView imageView = (RoundImageView) ViewFinder.findOrCacheView(view, R.id.xz);
                ViewGroup.LayoutParams layoutParam = imageView.getLayoutParams();
                layoutParam.height = layoutParam.width = itemSize - (spacing << 1);
                imageView.setLayoutParams(layoutParam);
                String path = photo.getPath();
                GlideRequests requests = (GlideRequests) Glide.with(context);
                // The path is wrapped in FileModel before it is handed to Glide. The image is
                // fit-centred and shows the placeholder colour until it loads. Every variant is
                // cached on disk, and the memory cache stays on.
                requests.load(new FileModel(path)).fitCenter().placeholder(R.color.e3)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).skipMemoryCache(false).into(imageView);
                ImageView selectedMask = (ImageView) ViewFinder.findOrCacheView(view, R.id.je);

                // The mask shares the image's LayoutParams object, so it covers exactly the same
                // square.
                selectedMask.setLayoutParams(layoutParam);

                DrawableBuilder builder = new DrawableBuilder();
                builder.cornerRadius = (int) (context.getResources().getDisplayMetrics().density * 2.9f + 0.5f);
                builder.solidColor = Color.parseColor("#bfff5d79");
                builder.gradientColors = null;
                GradientDrawable drawable = builder.build();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    selectedMask.setBackground(drawable);
                } else {
                    selectedMask.setBackgroundDrawable(drawable);
                }
                // Visibility is set on both branches because a recycled row still carries the mask
                // state of the photo it showed before.
                if (selectedPaths != null && selectedPaths.contains(path)) {
                    selectedMask.setVisibility(View.VISIBLE);
                } else {
                    selectedMask.setVisibility(View.GONE);
                }

                break;
        }
    }

    private void measureScreen() {
        Context context = this.context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4, context.getResources().getDisplayMetrics());
        // The usable width is the display width minus two gaps, split into three columns. For
        // example, a 1080 px width at scaled density 3 gives spacing 12 and an itemSize of (1080 -
        // 24) / 3 = 352.
        itemSize = (windowManager.getDefaultDisplay().getWidth() - (spacing << 1)) / 3;
    }
}
