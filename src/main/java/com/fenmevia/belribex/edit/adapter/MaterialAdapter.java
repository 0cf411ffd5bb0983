/*
 * Shows an edit's layers as a RecyclerView list built on BaseRecyclerAdapter. Each LayerItem
 * preview is drawn as a bitmap, a path image loaded through Glide, a solid color, or an SVG read
 * from a file. resolveViewType picks layout gl for ordinary rows and layout gm for a type-0 item
 * whose image path is "defaultBg"; only gl rows go through the private bindItem. Row clicks,
 * visibility toggles and ACTION_DOWN on the o2 view are forwarded to the public listener, which
 * may be null. selectedPosition is compared with each item's list index at bind time, so rows must
 * be bound again after it changes.
 */
package com.fenmevia.belribex.edit.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGImageView;
import com.caverock.androidsvg.SVGParseException;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.edit.entity.LayerItem;
import com.fenmevia.belribex.util.FileUtils;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;
import com.belribex.commons.util.DrawableBuilder;

import java.util.List;

public final class MaterialAdapter extends BaseRecyclerAdapter<LayerItem> {
    /**
     * Receives row clicks, visibility toggles and touch-downs; every call site checks it for null,
     * so leaving it unset drops those events.
     */
    public OnItemActionListener listener;
    /**
     * -1 matches no row, since every bound item comes from the list and has an index of 0 or more.
     */
    public int selectedPosition = -1;
    
    @Override
    public final void bindItem(int position, View item, int itemViewType, LayerItem layerItem) {
        // Rows of type 1 (the gm layout) keep whatever the base adapter sets up; only type 0 rows
        // are filled in here.
        switch (itemViewType) {
            case 0:
                bindItem(item, layerItem);
                return;
            default:
                return;
        }
    }
    
    public MaterialAdapter(Context context) {
        super(context);
    }
    
    @Override
    public final ItemViewType[] getViewTypes() {
        // These type numbers must match the values returned by resolveViewType.
        return new ItemViewType[]{new ItemViewType(0, R.layout.gl), new ItemViewType(1, R.layout.gm)};
    }
    
    @Override
    public final void initItemView(View view, int itemViewType) {
    }
    
    @Override
    public final int resolveViewType(int position) {
        // A null item falls through to type 0, so an empty slot uses the ordinary layout and the
        // null branch of bindItem.
        LayerItem item = this.items.get(position);
        // The default background item uses its own layout.
        if (item == null || item.getType() != 0 || !"defaultBg".equals(item.getImagePath())) {
            return 0;
        }
        return 1;
    }
    
    @Override
    public final void onBindViewHolder(final BaseRecyclerAdapter.ViewHolder viewHolder, final int position, List<Object> payloads) {
        // The touch listener is attached after the base bind for non-null items only, so empty
        // items keep the null reset from bindItem.
        super.onBindViewHolder(viewHolder, position, payloads);
        View view = ViewFinder.findOrCacheView(viewHolder.itemView, R.id.o2);
        if (view != null && this.items.get(position) != null) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent motionEvent) {
                    // Only the press itself is reported; returning false leaves the event
                    // unconsumed, so the view's own touch handling still runs.
                    if (motionEvent.getAction() != MotionEvent.ACTION_DOWN || MaterialAdapter.this.listener == null) {
                        return false;
                    }
                    MaterialAdapter.this.listener.onItemTouchDown(viewHolder);
                    return false;
                }
            });
        }
    }
    
    private void bindItem(View view, final LayerItem layerItem) {
        ImageView imageView = (ImageView) ViewFinder.findOrCacheView(view, R.id.od);
        // Cancels any Glide request still tied to this recycled ImageView, so a late image from
        // the previous item can't land on the new one.
        Glide.with(imageView.getContext()).clear(imageView);
        final ImageView visibilityIcon = (ImageView) ViewFinder.findOrCacheView(view, R.id.om);
        SVGImageView svgImageView = (SVGImageView) ViewFinder.findOrCacheView(view, R.id.z1);
        final View dragHandle = ViewFinder.findOrCacheView(view, R.id.o2);
        // A null item is an empty slot: it gets the placeholder shape and the g0 icon, shows no
        // SVG, and has no click or touch listener on the icon or the o2 view.
        if (layerItem == null) {
            imageView.setImageResource(0);
            DrawableBuilder drawableBuilder = new DrawableBuilder();
            drawableBuilder.solidColor = 1090519039;
            drawableBuilder.strokeWidth = 0;
            // Converts 6dp to pixels with rounding: at density 3.0, 6 × 3 + 0.5 = 18.5, which the
            // cast turns into 18.
            drawableBuilder.cornerRadius = (int) ((imageView.getContext().getResources().getDisplayMetrics().density * 6.0f) + 0.5f);
            GradientDrawable build = drawableBuilder.build();
            if (Build.VERSION.SDK_INT >= 16) {
                imageView.setBackground(build);
            } else {
                imageView.setBackgroundDrawable(build);
            }
            visibilityIcon.setImageResource(R.drawable.g0);
            visibilityIcon.setOnClickListener(null);
            svgImageView.setVisibility(View.INVISIBLE);
            dragHandle.setOnTouchListener(null);
        } else {
            // Type 3 shows an SVG over its color and type 4 only a color. Type 0 prefers a bitmap,
            // then colors, then a path image. Any other type loads its image path.
            if (layerItem.getType() == 3) {
                loadSvgPreview(imageView, svgImageView, layerItem);
            } else if (layerItem.getType() == 4) {
                applyColorBackground(imageView, svgImageView, layerItem);
            } else if (layerItem.getType() == 0) {
                if (layerItem.getBitmap() != null) {
                    DrawableBuilder drawableBuilder = new DrawableBuilder();
                    drawableBuilder.solidColor = 1090519039;
                    drawableBuilder.strokeWidth = 0;
                    drawableBuilder.cornerRadius = (int) ((imageView.getContext().getResources().getDisplayMetrics().density * 6.0f) + 0.5f);
                    GradientDrawable build = drawableBuilder.build();
                    if (Build.VERSION.SDK_INT >= 16) {
                        imageView.setBackground(build);
                    } else {
                        imageView.setBackgroundDrawable(build);
                    }
                    imageView.setImageBitmap(layerItem.getBitmap());
                    svgImageView.setVisibility(View.INVISIBLE);
                } else if (layerItem.getColors() != null && layerItem.getColors().length >= 4) {
                    applyColorBackground(imageView, svgImageView, layerItem);
                } else {
                    loadImageBackground(imageView, svgImageView, layerItem);
                }
            } else {
                loadImageBackground(imageView, svgImageView, layerItem);
            }
            // Type-0 items have no visibility toggle; other items show g0 when visible and g4 when
            // hidden.
            if (layerItem.getType() == 0) {
                visibilityIcon.setVisibility(View.INVISIBLE);
            } else {
                visibilityIcon.setVisibility(View.VISIBLE);
                // The state is captured at bind time, so a click flips the value seen when the row
                // was bound. The icon image is not changed here; it shows the new state once the
                // row is bound again.
                final boolean isVisible = layerItem.isVisible();
                if (isVisible) {
                    visibilityIcon.setImageResource(R.drawable.g0);
                } else {
                    visibilityIcon.setImageResource(R.drawable.g4);
                }
                visibilityIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        com.growingio.android.sdk.b.g.ʻ(this, view);
                        layerItem.setVisible(!isVisible);
                        if (MaterialAdapter.this.listener != null) {
                            // The position is looked up when clicked, so it reflects any moves
                            // made since the row was bound.
                            MaterialAdapter.this.listener.onItemVisibilityChanged(MaterialAdapter.this.items.indexOf(layerItem), layerItem);
                        }
                    }
                });
            }
            // Types 0 and 1 hide the o2 view, while the other types show it.
            if (layerItem.getType() == 0 || layerItem.getType() == 1) {
                dragHandle.setVisibility(View.INVISIBLE);
            } else {
                dragHandle.setVisibility(View.VISIBLE);
            }
        }

        // Highlights the row whose list index equals selectedPosition. Every other row gets
        // background 0, which also clears a highlight left on a recycled view.
        if (this.selectedPosition == this.items.indexOf(layerItem)) {
            view.setBackgroundColor(-1728053248);
        } else {
            view.setBackgroundColor(0);
        }
        // Set for every row, null items included, and the index is resolved at click time.
        view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public final void onClick(View view) {
                com.growingio.android.sdk.b.g.ʻ(this, view);
                if (MaterialAdapter.this.listener != null) {
                    MaterialAdapter.this.listener.onItemClick(MaterialAdapter.this.items.indexOf(layerItem));
                }
            }
        });
    }
    
    /**
     * Puts the placeholder shape in the background and lets Glide load the image path into the
     * foreground with centerCrop. The SVG view is hidden so it can't cover the image.
     */
    private static void loadImageBackground(ImageView imageView, SVGImageView svgImageView, LayerItem layerItem) {
        DrawableBuilder drawableBuilder = new DrawableBuilder();
        drawableBuilder.solidColor = 1090519039;
        drawableBuilder.strokeWidth = 0;
        drawableBuilder.cornerRadius = (int) ((imageView.getContext().getResources().getDisplayMetrics().density * 6.0f) + 0.5f);
        GradientDrawable build = drawableBuilder.build();
        if (Build.VERSION.SDK_INT >= 16) {
            imageView.setBackground(build);
        } else {
            imageView.setBackgroundDrawable(build);
        }
        ((GlideRequests) Glide.with(imageView.getContext())).load(layerItem.getImagePath()).centerCrop().into(imageView);
        svgImageView.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Clears the foreground image and fills the background with the item's color, read from colors
     * as red, green, blue, alpha. A null array or one with fewer than four floats falls back to
     * the default shape color.
     */
    private static void applyColorBackground(ImageView imageView, SVGImageView svgImageView, LayerItem layerItem) {
        GradientDrawable build;
        imageView.setImageResource(0);
        float[] colors = layerItem.getColors();
        if (colors == null || colors.length < 4) {
            DrawableBuilder drawableBuilder = new DrawableBuilder();
            drawableBuilder.solidColor = 1090519039;
            drawableBuilder.strokeWidth = 0;
            drawableBuilder.cornerRadius = (int) ((imageView.getContext().getResources().getDisplayMetrics().density * 6.0f) + 0.5f);
            GradientDrawable placeholder = drawableBuilder.build();
            if (Build.VERSION.SDK_INT >= 16) {
                imageView.setBackground(placeholder);
            } else {
                imageView.setBackgroundDrawable(placeholder);
            }
        } else {
            int argb = toArgb(colors[3], colors[0], colors[1], colors[2]);
            // A packed value of 0, where all four components round to 0, is swapped for the
            // default color so such an item still draws a fill.
            if (argb == 0) {
                argb = 1090519039;
            }
            DrawableBuilder drawableBuilder = new DrawableBuilder();
            drawableBuilder.solidColor = argb;
            drawableBuilder.strokeWidth = 0;
            drawableBuilder.cornerRadius = (int) ((imageView.getContext().getResources().getDisplayMetrics().density * 6.0f) + 0.5f);
            build = drawableBuilder.build();
            if (Build.VERSION.SDK_INT >= 16) {
                imageView.setBackground(build);
            } else {
                imageView.setBackgroundDrawable(build);
            }
        }
        svgImageView.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Draws the item's color as the background the same way applyColorBackground does, then reads
     * the SVG file at the image path and shows it in the SVG view above.
     */
    private static void loadSvgPreview(ImageView imageView, SVGImageView svgImageView, LayerItem layerItem) {
        GradientDrawable build;
        imageView.setImageResource(0);
        float[] colors = layerItem.getColors();
        if (colors == null || colors.length < 4) {
            DrawableBuilder drawableBuilder = new DrawableBuilder();
            drawableBuilder.solidColor = 1090519039;
            drawableBuilder.strokeWidth = 0;
            drawableBuilder.cornerRadius = (int) ((imageView.getContext().getResources().getDisplayMetrics().density * 6.0f) + 0.5f);
            GradientDrawable placeholder = drawableBuilder.build();
            if (Build.VERSION.SDK_INT >= 16) {
                imageView.setBackground(placeholder);
            } else {
                imageView.setBackgroundDrawable(placeholder);
            }
        } else {
            int argb = toArgb(colors[3], colors[0], colors[1], colors[2]);
            if (argb == 0) {
                argb = 1090519039;
            }
            DrawableBuilder drawableBuilder = new DrawableBuilder();
            drawableBuilder.solidColor = argb;
            drawableBuilder.strokeWidth = 0;
            drawableBuilder.cornerRadius = (int) ((imageView.getContext().getResources().getDisplayMetrics().density * 6.0f) + 0.5f);
            build = drawableBuilder.build();
            if (Build.VERSION.SDK_INT >= 16) {
                imageView.setBackground(build);
            } else {
                imageView.setBackgroundDrawable(build);
            }
        }
        // A null path, a missing file or a parse error hides the SVG view.
        if (layerItem.getImagePath() != null) {
            svgImageView.setVisibility(View.VISIBLE);
            String svgText = FileUtils.readTextFile(svgImageView.getContext(), layerItem.getImagePath());
            if (svgText != null) {
                try {
                    // White fills are drawn dark gray in the preview.
                    svgImageView.setSVG(SVG.getFromString(svgText.replace("fill=\"#FFFFFF\"", "fill=\"#545456\"")));
                    return;
                } catch (SVGParseException e) {
                    e.printStackTrace();
                    svgImageView.setVisibility(View.INVISIBLE);
                    return;
                }
            } else {
                svgImageView.setVisibility(View.INVISIBLE);
                return;
            }
        }
        svgImageView.setVisibility(View.INVISIBLE);
    }
    
    // Packs alpha, red, green and blue components in the range 0..1 into an ARGB color.
    public static int toArgb(float alpha, float red, float green, float blue) {
        // Each component is scaled to 0..255 with rounding and shifted into its byte. For example,
        // alpha 1, red 1, green 0.5, blue 0 gives 255, 255, 128 (127.5 + 0.5) and 0. Inputs must
        // stay within 0..1, because nothing here clamps them and a larger value overflows into the
        // next byte.
        return ((int) ((255.0f * alpha) + 0.5f)) << 24 | ((int) ((255.0f * red) + 0.5f)) << 16 | ((int) ((255.0f * green) + 0.5f)) << 8 | ((int) ((255.0f * blue) + 0.5f));
    }
    
    /**
     * Callback for row events; the positions passed to it come from items.indexOf.
     */
    public interface OnItemActionListener {
        void onItemClick(int position);
        
        void onItemVisibilityChanged(int position, LayerItem layerItem);
        
        void onItemTouchDown(RecyclerView.ViewHolder item);
    }
}
