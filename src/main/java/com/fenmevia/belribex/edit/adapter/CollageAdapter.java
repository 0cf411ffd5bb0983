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

/**
 * Each template row draws a 72dp preview that places the shared bitmaps at the template's shape
 * rectangles.
 */
public final class CollageAdapter extends BaseRecyclerAdapter<CanvasTemplate> {
    public List<Bitmap> bitmaps;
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
        // Views are built once per adapter position, one per bitmap, and reused on every later
        // bind of that position.
        if (!this.viewCache.containsKey(position)) {
            this.viewCache.put(position, createImageViews(this.bitmaps));
        }
        attachViews(this.viewCache.get(Integer.valueOf(position)), frameLayout);
        // 1dp gap between the tiles
        layoutShapes(item, (int) (this.context.getResources().getDisplayMetrics().density + 0.5F), frameLayout, position);
    }

    private List<View> createImageViews(List<Bitmap> list) {
        List<View> arrayList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ImageView imageView = new ImageView(this.context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(list.get(i));
            imageView.setEnabled(false);
            arrayList.add(imageView);
        }
        return arrayList;
    }

    private static void attachViews(List<View> list, FrameLayout frameLayout) {
        int i = 0;
        for (int i2 = 0; i2 < list.size(); i2++) {
            if (list.get(i2).getParent() != null) {
                ((ViewGroup) list.get(i2).getParent()).removeAllViews();
            }
        }
        frameLayout.removeAllViews();
        while (i < list.size()) {
            frameLayout.addView((ImageView) list.get(i));
            i++;
        }
    }

    private void layoutShapes(CanvasTemplate canvasTemplate, int i, FrameLayout frameLayout, int i2) {
        // 72dp in whole pixels, e.g. density 2 gives 144px.
        int size = (int) (this.context.getResources().getDisplayMetrics().density * 72.0F + 0.5F);
        float canvas_height = (float) canvasTemplate.getCanvas_height();
        float canvas_width = (float) canvasTemplate.getCanvas_width();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        frameLayout.setLayoutParams(layoutParams);
        // Height and width scale separately, so a non-square canvas is stretched to the square.
        // Example: canvas width 1000 at 144px gives f2 = 0.144.
        float f = ((float) size) / canvas_height;
        float f2 = ((float) size) / canvas_width;
        if (canvasTemplate.getShapes() != null) {
            List shapes = canvasTemplate.getShapes();
            for (int i3 = 0; i3 < shapes.size(); i3++) {
                TemplateShape templateShape = (TemplateShape) shapes.get(i3);
                // Shape i3 uses cached view i3, so bitmaps needs at least as many entries as
                // shapes. Each shape needs at least two points: top-left, then bottom-right.
                ImageView imageView = (ImageView) this.viewCache.get(Integer.valueOf(i2)).get(i3);
                float x = ((CollagePoint) templateShape.getPoints().get(0)).getX() * f2;
                float y = ((CollagePoint) templateShape.getPoints().get(0)).getY() * f;
                float x2 = ((CollagePoint) templateShape.getPoints().get(1)).getX() * f2;
                float y2 = ((CollagePoint) templateShape.getPoints().get(1)).getY() * f;
                // Each tile is inset by i on every side, so neighbours end 2i apart. Example: i =
                // 2 and a span of 0..72 give width 68 at offset 2.
                float width = (x2 - x) - ((float) (i << 1));
                float f3 = (y2 - y) - ((float) (i << 1));
                float f4 = x + ((float) i);
                float f5 = y + ((float) i);
                if (x == 0.0f && x2 != canvas_width * f2) {
                    width += (float) i;
                    f4 -= (float) i;
                }
                if (x != 0.0f && x2 == canvas_width * f2) {
                    width += (float) i;
                }
                if (x == 0.0f && x2 == canvas_width * f2) {
                    width += (float) (i << 1);
                    f4 -= (float) i;
                }
                if (y == 0.0f && y2 != canvas_height * f) {
                    f3 += (float) i;
                    f5 -= (float) i;
                }
                if (y != 0.0f && y2 == canvas_height * f) {
                    f3 += (float) i;
                }
                if (y == 0.0f && y2 == canvas_height * f) {
                    f3 += (float) (i << 1);
                    f5 -= (float) i;
                }
                FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams2.width = (int) width;
                layoutParams2.height = (int) f3;
                layoutParams2.leftMargin = (int) f4;
                layoutParams2.topMargin = (int) f5;
                if (canvasTemplate.getFreedom() == 1) {
                    // random tilt between -15 and 14 degrees
                    imageView.setRotation((int) (new Random(System.nanoTime()).nextInt(30) - 15));
                    // A tilted tile fits inside its box so the whole bitmap stays visible.
                    // Untilted tiles crop to fill.
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                imageView.setLayoutParams(layoutParams2);
            }
        }
    }
}
