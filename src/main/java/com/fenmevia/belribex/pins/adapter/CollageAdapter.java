/*
 * Builds the preview cells of a collage-template list. Each cell shows the same picked photos
 * arranged by one CanvasTemplate's shapes, plus a lock badge and a selection border. bindItem
 * creates one ImageView per bitmap the first time a position is bound, caches that list in
 * viewCache, and moves the views into the cell's canvas frame. It then calls prepareLayout, which
 * sizes and places each view from the template's shape corners. bitmaps and viewCache must be set
 * before the first bind, and the static loadBitmaps helper decodes downsampled bitmaps from file
 * paths for that purpose. scale widens cells and canvases horizontally while heights stay at
 * itemSize.
 */
package com.fenmevia.belribex.pins.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.pins.template2.CanvasTemplate;
import com.fenmevia.belribex.pins.template2.CollagePoint;
import com.fenmevia.belribex.pins.template2.TemplateShape;
import com.fenmevia.belribex.util.VipManager;
import com.fenmevia.belribex.widget.RoundFrameLayout;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;
import com.belribex.commons.util.DrawableBuilder;
import com.belribex.bitmap.ExifBitmapDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public final class CollageAdapter extends BaseRecyclerAdapter {
    /**
     * Photos shown in every cell; each cell gets its own ImageViews, but they all display these
     * same bitmaps.
     */
    public List<Bitmap> bitmaps;
    private Drawable selectedBackground;
    private int screenWidth;
    private int screenHeight;
    public Context context;
    /**
     * Per-position ImageView lists, one view per bitmap, reused on rebind so a position keeps its
     * views; layoutShapeViews looks views up here by shape index.
     */
    public HashMap<Integer, List<View>> viewCache;
    private int itemSize;
    /**
     * Horizontal stretch factor: cell and canvas widths are multiplied by it, heights are not.
     * With itemSize 200 and scale 0.75 a canvas container is 150 wide and 200 tall.
     */
    public float scale = 1.0f;
    /**
     * Position drawn with the selection border; binding any other position hides it.
     */
    public int selectedPosition = 0;
    public boolean showSelectedBorder = true;
    /**
     * Read once from VipManager at construction; when true, lock badges are hidden for every
     * template.
     */
    public boolean premium;

    public CollageAdapter(Context context, int size) {
        super(context);
        this.context = context;
        initScreenSize(this.context);
        this.itemSize = size;
        this.premium = VipManager.checkVip(context);
        DrawableBuilder selected = new DrawableBuilder();
        int color = ContextCompat.getColor(context, R.color.cx);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Converts 2dp to pixels, rounded to nearest: at density 2.75 this gives 5.5 + 0.5 = 6 px.
        selected.strokeWidth = (int) ((displayMetrics.density * 2.0f) + 0.5f);
        selected.strokeColor = color;
        // Transparent fill, so only the stroke border shows over the selected cell.
        selected.solidColor = 0;
        selected.gradientColors = null;
        this.selectedBackground = selected.build();
    }

    @Override
    public final void bindItem(int position, View view, int viewType, Object item) {
        bindItem(position, view, viewType, (CanvasTemplate) item);
    }

    private void initScreenSize(Context context) {
        // Falls back to DisplayMetrics if reading the default display throws.
        WindowManager wm = (WindowManager) context.getSystemService("window");
        try {
            this.screenWidth = wm.getDefaultDisplay().getWidth();
            this.screenHeight = wm.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            this.screenWidth = dm.widthPixels;
            this.screenHeight = dm.heightPixels;
        }
    }

    @Override
    public final void initItemView(View view, int type) {
    }

    @Override
    public final ItemViewType[] getViewTypes() {
        // A single layout serves every item, so resolveViewType and bindItem only deal with type
        // 0.
        return new ItemViewType[]{new ItemViewType(0, R.layout.c6)};
    }

    @Override
    public final int resolveViewType(int rawViewType) {
        return 0;
    }

    private void bindItem(int position, View view, int viewType, CanvasTemplate item) {
        switch (viewType) {
            case 0:
                FrameLayout layout = (FrameLayout) ViewFinder.findOrCacheView(view, R.id.v0);
                int count = ((ViewGroup) view).getChildCount();
                // The first bind of a position creates its views from the current bitmaps, and
                // later binds reuse them, so replacing bitmaps afterwards does not change
                // positions already cached.
                if (!this.viewCache.containsKey(Integer.valueOf(position))) {
                    this.viewCache.put(Integer.valueOf(position), createImageViews(this.bitmaps));
                }
                List<View> views = this.viewCache.get(Integer.valueOf(position));
                int i = 0;
                // A View can have only one parent, so each cached view is detached from the cell
                // it was last shown in before being added here; otherwise addView throws
                // IllegalStateException. The whole old parent is cleared, not just this view.
                while (i < views.size()) {
                    if (views.get(i).getParent() != null) {
                        ((ViewGroup) views.get(i).getParent()).removeAllViews();
                    }
                    i++;
                }
                layout.removeAllViews();
                for (i = 0; i < views.size(); i++) {
                    layout.addView(views.get(i));
                }
                // Must run after the views are added, because layoutShapeViews casts and edits the
                // FrameLayout.LayoutParams that addView has just given them.
                prepareLayout(item, layout, position);
                RoundFrameLayout itemLayout = (RoundFrameLayout) ViewFinder.findOrCacheView(view, R.id.ej);
                ViewGroup.LayoutParams itemParams = itemLayout.getLayoutParams();
                int extraSize = this.context.getResources().getDimensionPixelOffset(R.dimen.e0);
                // The outer card width follows scale but its height does not; extraSize is the
                // room around the canvas container sized below.
                itemParams.width = (int) (((float) (this.itemSize + extraSize)) * this.scale);
                itemParams.height = this.itemSize + extraSize;
                itemLayout.setLayoutParams(itemParams);
                // A boolean resource turns on a white rounded card with a light 1dp border.
                if (this.context.getResources().getBoolean(R.bool.g)) {
                    DrawableBuilder drawable = new DrawableBuilder();
                    DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
                    drawable.cornerRadius = (int) ((dm.density * 4.8f) + 0.5f);
                    drawable.solidColor = Color.parseColor("#ffffff");
                    drawable.gradientColors = null;
                    drawable.strokeWidth = (int) ((dm.density * 1.0f) + 0.5f);
                    drawable.strokeColor = Color.parseColor("#e4e6ea");
                    Drawable b = drawable.build();
                    // setBackground exists from API 16; older devices use setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= 16) {
                        itemLayout.setBackground(b);
                    } else {
                        itemLayout.setBackgroundDrawable(b);
                    }
                }
                FrameLayout frameLayoutContainer = (FrameLayout) ViewFinder.findOrCacheView(view, R.id.ap);
                ViewGroup.LayoutParams params = frameLayoutContainer.getLayoutParams();
                params.width = (int) (((float) this.itemSize) * this.scale);
                params.height = this.itemSize;
                frameLayoutContainer.setLayoutParams(params);
                // The lock badge shows only when the template's lock is nonzero and the user is
                // not premium; 4 and 0 are INVISIBLE and VISIBLE.
                if (item.getLock() == 0 || this.premium) {
                    ViewFinder.findOrCacheView(view, R.id.n6).setVisibility(4);
                } else {
                    ViewFinder.findOrCacheView(view, R.id.n6).setVisibility(0);
                }
                // The shared selectedBackground drawable is applied, and the border is made
                // visible only when showSelectedBorder is true; otherwise its visibility stays as
                // a previous bind left it.
                if (this.selectedPosition == position) {
                    View selectedView = ViewFinder.findOrCacheView(view, R.id.xq);
                    Drawable selectedBg = this.selectedBackground;
                    if (Build.VERSION.SDK_INT >= 16) {
                        selectedView.setBackground(selectedBg);
                    } else {
                        selectedView.setBackgroundDrawable(selectedBg);
                    }
                    if (this.showSelectedBorder) {
                        selectedView.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                }
                ViewFinder.findOrCacheView(view, R.id.xq).setVisibility(View.INVISIBLE);
                return;
            default:
                return;
        }
    }

    /**
     * One ImageView per bitmap in list order, so shape i of a template is drawn with bitmap i.
     */
    private List<View> createImageViews(List<Bitmap> bitmapList) {
        List<View> imageViews = new ArrayList<>();
        for (int i = 0; i < bitmapList.size(); i++) {
            ImageView imageView = new ImageView(this.context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap((Bitmap) bitmapList.get(i));
            imageView.setEnabled(false);
            imageViews.add(imageView);
        }
        return imageViews;
    }

    private void prepareLayout(CanvasTemplate canvasTemplate, FrameLayout canvasLayout, int position) {
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        // 2dp outer margin and 1dp gap between shapes, each rounded to whole pixels.
        int margin = (int) ((dm.density * 2.0f) + 0.5f);
        int spacing = (int) ((dm.density * 1.0f) + 0.5f);
        layoutShapeViews(canvasTemplate, this.scale, margin, spacing, canvasLayout, position);
    }

    /**
     * Maps each shape's two corner points from template units to pixels. scaleWidth works out to
     * itemSize*scale divided by the canvas width, so edgeX equals the container width and edgeY
     * the container height. Example: itemSize 200, scale 1, a 100x100 canvas and spacing 3 give
     * factors of 2. A shape from (0,0) to (50,100) then spans 0..100 by 0..200 and starts as
     * 94x194 at (3,3). The left-edge rule widens it to 97 at left 0, and the full-height rule
     * makes it 200 tall at top 0.
     */
    private void layoutShapeViews(CanvasTemplate canvasTemplate, float scale, int margin, int spacing, FrameLayout canvasLayout, int position) {
        float containerHeight = (float) this.itemSize;
        float containerWidth = ((float) this.itemSize) * scale;
        float canvasHeight = canvasTemplate.getCanvas_height();
        float canvasWidth = canvasTemplate.getCanvas_width() * scale;
        FrameLayout.LayoutParams canvasLayoutParams = (FrameLayout.LayoutParams) canvasLayout.getLayoutParams();
        // The canvas frame is inset by margin on every side; margin << 1 is twice the margin.
        canvasLayoutParams.width = ((int) containerWidth) - (margin << 1);
        canvasLayoutParams.height = ((int) containerHeight) - (margin << 1);
        canvasLayout.setLayoutParams(canvasLayoutParams);
        float scaleHeight = containerHeight / canvasHeight;
        float scaleWidth = containerWidth / canvasWidth * scale;
        float edgeX = canvasTemplate.getCanvas_width() * scaleWidth;
        float edgeY = canvasHeight * scaleHeight;
        if (canvasTemplate != null) {
            if (canvasTemplate.getShapes() != null) {
                List<TemplateShape> shape1List = canvasTemplate.getShapes();
                for (int i = 0; i < shape1List.size(); i++) {
                    TemplateShape templateShape = shape1List.get(i);
                    // Shape i uses the i-th cached view, so a template may not have more shapes
                    // than there are bitmaps.
                    ImageView canvasView = (ImageView) this.viewCache.get(Integer.valueOf(position)).get(i);
                    float shape1StartX = ((CollagePoint) templateShape.getPoints().get(0)).getX() * scaleWidth;
                    float shape1StartY = ((CollagePoint) templateShape.getPoints().get(0)).getY() * scaleHeight;
                    float shape1EndX = ((CollagePoint) templateShape.getPoints().get(1)).getX() * scaleWidth;
                    float shape1EndY = ((CollagePoint) templateShape.getPoints().get(1)).getY() * scaleHeight;
                    // The shape first shrinks by spacing on every side; the edge rules below give
                    // that gap back where the shape touches the canvas border.
                    float width = (shape1EndX - shape1StartX) - ((float) (spacing << 1));
                    float height = (shape1EndY - shape1StartY) - ((float) (spacing << 1));
                    float scaledL = shape1StartX + ((float) spacing);
                    float scaledT = shape1StartY + ((float) spacing);
                    // Shapes touching the canvas edge do not keep the spacing on that side
                    if (shape1StartX == 0.0f && shape1EndX != edgeX) {
                        width += (float) spacing;
                        scaledL -= (float) spacing;
                    }
                    // A shape ending on the right edge keeps its left gap but gets back its right
                    // one.
                    if (shape1StartX != 0.0f && shape1EndX == edgeX) {
                        width += (float) spacing;
                    }
                    // A shape spanning the full width gets back both gaps and moves to left 0.
                    if (shape1StartX == 0.0f && shape1EndX == edgeX) {
                        width += (float) (spacing << 1);
                        scaledL -= (float) spacing;
                    }
                    if (shape1StartY == 0.0f && shape1EndY != edgeY) {
                        height += (float) spacing;
                        scaledT -= (float) spacing;
                    }
                    if (shape1StartY != 0.0f && shape1EndY == edgeY) {
                        height += (float) spacing;
                    }
                    if (shape1StartY == 0.0f && shape1EndY == edgeY) {
                        height += (float) (spacing << 1);
                        scaledT -= (float) spacing;
                    }
                    FrameLayout.LayoutParams bottomLayoutParam = (FrameLayout.LayoutParams) canvasView.getLayoutParams();
                    bottomLayoutParam.width = (int) width;
                    bottomLayoutParam.height = (int) height;
                    bottomLayoutParam.leftMargin = (int) scaledL;
                    bottomLayoutParam.topMargin = (int) scaledT;
                    // Freedom-mode templates fit the whole photo and tilt each view by a random
                    // offset from -15 to 14 degrees. The offset is added to the current rotation,
                    // so rebinding a cached view turns it further. Other templates crop to fill.
                    if (canvasTemplate.getFreedom() == 1) {
                        canvasView.setRotation((int) (new Random(System.nanoTime()).nextInt(30) - 15 + canvasView.getRotation()));
                        canvasView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else {
                        canvasView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                    // Setting the params again requests a layout with the edited size and margins.
                    canvasView.setLayoutParams(bottomLayoutParam);
                }
            }
        }
    }

    /**
     * Aims each decode at a fifth of containerWith on the longer side, halved again when there are
     * more than three photos. Example: containerWith 1080 gives 216, or 108 for four photos, and a
     * 4000x3000 photo then gets inSampleSize 4000/108 = 37. Results stay in path order to match
     * the shapes.
     */
    public static List<Bitmap> loadBitmaps(List<String> paths, int containerWith) {
        List<Bitmap> bitmaps = new ArrayList<>();
        int sampleSize = 1;
        int requestWith = Math.round(((float) containerWith) / 5.0f);
        if (paths.size() > 3) {
            sampleSize = 2;
        }
        requestWith /= sampleSize;
        for (int i = 0; i < paths.size(); i++) {
            String path = (String) paths.get(i);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = calcSampleSize(path, requestWith);
            bitmaps.add(ExifBitmapDecoder.decodeFile(path, opt));
        }
        return bitmaps;
    }

    /**
     * Decodes only the image bounds, then divides the longer side by reqSize and truncates; a
     * 4000x3000 image with reqSize 216 gives 18.
     */
    private static int calcSampleSize(String path, int reqSize) {
        int be = 1;
        BitmapFactory.Options opt = null;
        try {
            opt = new BitmapFactory.Options();
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        }
        if (opt == null) {
            return 1;
        }
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        int width = opt.outWidth;
        int height = opt.outHeight;
        if (width >= height) {
            be = (int) (((float) width) / ((float) reqSize));
        } else {
            be = (int) (((float) height) / ((float) reqSize));
        }
        return be;
    }
}
