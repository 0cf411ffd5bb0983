/*
 * Builds square previews of collage templates, one per row, by placing one ImageView per template
 * shape over a shared list of bitmaps. For each position, a list of ImageViews is created once
 * from bitmaps and kept in viewCache. On every bind that list is moved into the row's FrameLayout
 * and sized by layoutShapes from the shape points scaled to a 72dp square. Both bitmaps and
 * viewCache are public and must be assigned before the first bind, because bindItem reads them
 * without null checks.
 */
package com.fenmevia.belribex.edit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.pins.template2.CanvasTemplate;
import com.fenmevia.belribex.pins.template2.CollagePoint;
import com.fenmevia.belribex.pins.template2.TemplateShape;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public final class CollageAdapter extends BaseRecyclerAdapter<CanvasTemplate> {
    public List<Bitmap> bitmaps;
    /**
     * Keyed by adapter position; nothing here clears it, so a new bitmaps list only affects
     * positions not yet cached.
     */
    public HashMap<Integer, List<View>> viewCache;
    private Context context;

    public CollageAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public final ItemViewType[] getViewTypes() {
        return new ItemViewType[]{new ItemViewType(0, R.layout.g_)};
    }

    @Override
    public final int resolveViewType(int position) {
        return 0;
    }

    @Override
    public final void initItemView(View view, int itemViewType) {
    }

    @Override
    public final void bindItem(int position, View view, int itemViewType, CanvasTemplate item) {
        FrameLayout frameLayout = (FrameLayout) ViewFinder.findOrCacheView(view, R.id.v0);
        // Views are built only at a position's first bind; later binds reuse the same ImageView
        // objects.
        if (!this.viewCache.containsKey(position)) {
            this.viewCache.put(position, createImageViews(this.bitmaps));
        }
        attachViews(this.viewCache.get(Integer.valueOf(position)), frameLayout);
        // 1dp gap between the tiles
        layoutShapes(item, (int) (this.context.getResources().getDisplayMetrics().density + 0.5F), frameLayout, position);
    }

    /**
     * Creates one CENTER_CROP ImageView per bitmap in list order, so tile index i shows bitmap i.
     */
    private List<View> createImageViews(List<Bitmap> list) {
        List<View> imageViews = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ImageView imageView = new ImageView(this.context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(list.get(i));
            imageView.setEnabled(false);
            imageViews.add(imageView);
        }
        return imageViews;
    }

    /**
     * A cached view can still sit in the frame of another recycled row. Calling removeAllViews on
     * its old parent detaches it, and also clears every other child of that parent, before all
     * views are added here in list order.
     */
    private static void attachViews(List<View> list, FrameLayout frameLayout) {
        int i = 0;
        for (int j = 0; j < list.size(); j++) {
            if (list.get(j).getParent() != null) {
                ((ViewGroup) list.get(j).getParent()).removeAllViews();
            }
        }
        frameLayout.removeAllViews();
        while (i < list.size()) {
            frameLayout.addView(list.get(i));
            i++;
        }
    }

    private void layoutShapes(CanvasTemplate canvasTemplate, int gap, FrameLayout frameLayout, int position) {
        // Preview side is 72dp in pixels, for example (int)(144 + 0.5) = 144 at density 2.0.
        int size = (int) (this.context.getResources().getDisplayMetrics().density * 72.0F + 0.5F);
        float canvas_height = (float) canvasTemplate.getCanvas_height();
        float canvas_width = (float) canvasTemplate.getCanvas_width();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        frameLayout.setLayoutParams(layoutParams);
        // Height and width scale separately, so a non-square canvas is stretched to the square.
        // Example: canvas width 1000 at 144px gives scaleX = 0.144.
        float scaleY = ((float) size) / canvas_height;
        float scaleX = ((float) size) / canvas_width;
        // A template without shapes leaves the frame resized and no tile positioned.
        if (canvasTemplate.getShapes() != null) {
            List shapes = canvasTemplate.getShapes();
            for (int index = 0; index < shapes.size(); index++) {
                TemplateShape templateShape = (TemplateShape) shapes.get(index);
                // Shape index uses cached view index, so bitmaps needs at least as many entries as
                // shapes. Each shape needs at least two points: top-left, then bottom-right.
                ImageView imageView = (ImageView) this.viewCache.get(Integer.valueOf(position)).get(index);
                float x = ((CollagePoint) templateShape.getPoints().get(0)).getX() * scaleX;
                float y = ((CollagePoint) templateShape.getPoints().get(0)).getY() * scaleY;
                float x2 = ((CollagePoint) templateShape.getPoints().get(1)).getX() * scaleX;
                float y2 = ((CollagePoint) templateShape.getPoints().get(1)).getY() * scaleY;
                // Each tile is inset by gap on every side, so neighbours end 2 * gap apart. Example: gap =
                // 2 and a span of 0..72 give width 68 at offset 2.
                float width = (x2 - x) - ((float) (gap << 1));
                float height = (y2 - y) - ((float) (gap << 1));
                float left = x + ((float) gap);
                float top = y + ((float) gap);
                // These cases remove the inset on the canvas border. A tile touching only the left
                // edge starts at 0: gap 1 and span 0..36 of 72 give left 0 and width 35, while its
                // neighbour at 36 starts at 37. The exact float tests match when a point equals
                // the canvas size, since both sides multiply by the same scale.
                if (x == 0.0f && x2 != canvas_width * scaleX) {
                    width += (float) gap;
                    left -= (float) gap;
                }
                // A tile touching only the right edge keeps its left inset, but its width grows to
                // reach x2.
                if (x != 0.0f && x2 == canvas_width * scaleX) {
                    width += (float) gap;
                }
                // A tile spanning the full width drops both insets and covers 0..size exactly.
                if (x == 0.0f && x2 == canvas_width * scaleX) {
                    width += (float) (gap << 1);
                    left -= (float) gap;
                }
                // The same three cases apply vertically, for the top and bottom borders.
                if (y == 0.0f && y2 != canvas_height * scaleY) {
                    height += (float) gap;
                    top -= (float) gap;
                }
                if (y != 0.0f && y2 == canvas_height * scaleY) {
                    height += (float) gap;
                }
                if (y == 0.0f && y2 == canvas_height * scaleY) {
                    height += (float) (gap << 1);
                    top -= (float) gap;
                }
                FrameLayout.LayoutParams tileParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                // Sizes and margins are truncated to whole pixels.
                tileParams.width = (int) width;
                tileParams.height = (int) height;
                tileParams.leftMargin = (int) left;
                tileParams.topMargin = (int) top;
                // Freedom 1 tilts each tile and fits the whole bitmap instead of cropping it. A
                // new seed on each bind gives a fresh tilt whenever the row rebinds.
                if (canvasTemplate.getFreedom() == 1) {
                    // random tilt between -15 and 14 degrees
                    imageView.setRotation((int) (new Random(System.nanoTime()).nextInt(30) - 15));
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                imageView.setLayoutParams(tileParams);
            }
        }
    }
}
