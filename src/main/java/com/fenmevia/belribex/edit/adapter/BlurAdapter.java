/*
 * Shows a horizontal row of blur choices, each drawn as a rounded thumbnail of one source bitmap,
 * either unchanged or blurred. setSourceBitmap scales the image down, drops the cached PNG bytes
 * and schedules a full refresh; renderItem encodes the plain and blurred bitmaps to PNG on first
 * use and hands those bytes to Glide. selectedItem is shared state: setItems defaults it to the
 * first item, select moves it and refreshes the two affected rows, and rendering reads it to
 * toggle the mask, error and label views. A bitmap change only triggers a refresh once
 * attachRecyclerView has been called.
 */
package com.fenmevia.belribex.edit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.edit.cache.StackBlur;
import com.fenmevia.belribex.util.RoundTransform;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;
import com.belribex.commons.util.DrawableBuilder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class BlurAdapter extends BaseRecyclerAdapter<BlurAdapter.BlurOption> {
    private Context context;
    private RecyclerView recyclerView;
    public BlurOption selectedItem;

    private Bitmap sourceBitmap;
    /**
     * PNG bytes of sourceBitmap and of its blurred copy, built lazily in renderItem and reset to
     * null whenever the source changes, so each is encoded at most once per source.
     */
    private byte[] bitmapBytes;
    private byte[] blurredBytes;

    private Drawable placeholder;

    @Override
    public final void bindItem(int pos, View itemView, int viewType, BlurOption item) {
        renderItem(itemView, item);
    }

    public BlurAdapter(Context context) {
        super(context);
        this.context = context;

        DrawableBuilder b = new DrawableBuilder();
        b.shape = 0;
        // Converts 8dp to pixels, rounding by adding 0.5 before truncating; at density 3.0 this
        // gives 24.5, stored as 24.
        b.cornerRadius = (int) (context.getResources().getDisplayMetrics().density * 8.0F + 0.5F);
        b.solidColor = 0xFFF2F4F7;
        b.gradientColors = null;
        placeholder = b.build();
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(this);

        // disable change animations so selection updates don't flicker
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void setItems(List items, boolean append) {
        super.setItems(items, append);
        // Only fills an empty selection, so a choice made earlier is kept when the list is
        // reloaded.
        if (selectedItem == null && getItemCount() > 0) {
            selectedItem = this.items.get(0);
        }
    }

    @Override
    public ItemViewType[] getViewTypes() {
        return new ItemViewType[]{ new ItemViewType(0, R.layout.ge) };
    }

    @Override
    public int resolveViewType(int position) {
        return 0;
    }

    @Override
    public final void initItemView(View view, int viewType) {
        // label background with rounded bottom corners
        DrawableBuilder b = new DrawableBuilder();
        b.solidColor = 0x33000000;
        b.gradientColors = null;
        DrawableBuilder rounded = b.cornerRadii(context, new float[]{  0, 0,  0, 0,  8, 8, 8, 8  });
        View label = ViewFinder.findOrCacheView(view, R.id.a47);
        GradientDrawable labelBackground = rounded.build();
        // View.setBackground exists from API 16 on; older versions fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            label.setBackground(labelBackground);
        } else {
            label.setBackgroundDrawable(labelBackground);
        }

        b = new DrawableBuilder();
        b.solidColor = 0xBFFF5D79;
        b.gradientColors = null;
        b.cornerRadius = (int) (context.getResources().getDisplayMetrics().density * 8.0F + 0.5F);
        View mask = ViewFinder.findOrCacheView(view, R.id.nx);
        GradientDrawable maskBackground = b.build();
        if (Build.VERSION.SDK_INT >= 16) {
            mask.setBackground(maskBackground);
        } else {
            mask.setBackgroundDrawable(maskBackground);
        }

        b = new DrawableBuilder();
        b.solidColor = 0xffffffff;
        b.gradientColors = null;
        b.cornerRadius = (int) (context.getResources().getDisplayMetrics().density * 8.0F + 0.5F);
        View image = ViewFinder.findOrCacheView(view, R.id.mh);
        GradientDrawable imageBackground = b.build();
        if (Build.VERSION.SDK_INT >= 16) {
            image.setBackground(imageBackground);
        } else {
            image.setBackgroundDrawable(imageBackground);
        }
    }

    /**
     * Binds one row: visibility depends on whether this option is the selected one, and the image
     * comes from cached PNG bytes, or from the placeholder when no source bitmap is set.
     */
    private void renderItem(View contentView, BlurOption e) {

        ImageView image = (ImageView) ViewFinder.findOrCacheView(contentView, R.id.mh);

        ImageView mask = (ImageView) ViewFinder.findOrCacheView(contentView, R.id.nx);

        ImageView error = (ImageView) ViewFinder.findOrCacheView(contentView, R.id.lh);

        TextView text = (TextView) ViewFinder.findOrCacheView(contentView, R.id.a47);

        // Selection is compared by reference, so only the exact BlurOption instance stored in
        // selectedItem counts as selected.
        mask.setVisibility(selectedItem == e ? View.VISIBLE : View.INVISIBLE);
        // The error view appears only on the selected row, and never for the original option.
        error.setVisibility(selectedItem == e && !e.key.equals(BlurAdapter.BlurOption.BLUR_ORIGIN) ? View.VISIBLE : View.INVISIBLE);
        text.setVisibility(selectedItem == e ? View.INVISIBLE : View.VISIBLE);
        text.setText(e.labelRes);

        if (sourceBitmap != null) {
            // The encoded bytes are shared by every row that shows the unblurred image, so
            // compression happens once rather than on each bind.
            if (bitmapBytes == null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                sourceBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                bitmapBytes = out.toByteArray();
            }

            byte[] data = bitmapBytes;

            if (e.key.equals(BlurAdapter.BlurOption.EDIT_BLUR_GAUSSIAN)) {
                // The blur runs only the first time a Gaussian row binds after the source changes;
                // later binds reuse blurredBytes.
                if (blurredBytes == null) {
                    Bitmap bitmap = StackBlur.blur(sourceBitmap, StackBlur.getScale(sourceBitmap));
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    blurredBytes = out.toByteArray();
                }

                data = blurredBytes;
            }

            GlideRequests g = (GlideRequests) Glide.with(context);
            // Both disk and memory caching are off, so each bind decodes the byte array it is
            // given now instead of a stored result.
            g.load(data)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .placeholder(placeholder)
                    .apply(RequestOptions.bitmapTransform(new RoundTransform(context, 8.0F)))
                    .into(image);
        } else {
            // With no source bitmap the placeholder is set directly, without going through Glide.
            image.setImageDrawable(placeholder);
        }
    }

    public void select(BlurOption item) {
        if (selectedItem != item) {
            // indexOf returns -1 for an item not in the list, including a null selectedItem, and
            // the matching refresh below is then skipped.
            int prevIndex = items.indexOf(selectedItem);
            int curIndex = items.indexOf(item);

            selectedItem = item;

            // refresh the previously and newly selected rows
            if (prevIndex >= 0) {
                notifyItemRangeChanged(prevIndex, 1);
            }

            if (curIndex >= 0) {
                notifyItemRangeChanged(curIndex, 1);
            }
        }
    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        // Stays 1 when the bitmap already fits, so createBitmap then copies it at its original
        // size.
        float scale = 1f;

        if (sourceBitmap != null) {
            // shrink the thumbnail to fit into 66dp x 66dp
            int maxWidth = (int) (context.getResources().getDisplayMetrics().density * 66.0F + 0.5F);
            int maxHeight = (int) (context.getResources().getDisplayMetrics().density * 66.0F + 0.5F);

            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();

            if (width > maxWidth || height > maxHeight) {
                // Divides by the smaller of the two ratios. At density 3.0 both limits are 198 px;
                // a 396x792 bitmap gives ratios 2 and 4, so scale is 0.5 and the result is
                // 198x396.
                scale = 1f / Math.min((float) width / maxWidth, (float) height / maxHeight);
            }

            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            // The scaled copy is kept rather than the caller's bitmap; filtering is off, so
            // scaling uses no smoothing.
            this.sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, matrix, false);
        } else {
            this.sourceBitmap = null;
        }
        // Both caches are cleared for every call, including a null source, so renderItem
        // re-encodes from the new bitmap.
        bitmapBytes = null;
        blurredBytes = null;

        if (recyclerView != null) {
            // The refresh is posted to the RecyclerView's queue instead of running inside this
            // call; with no attached RecyclerView no refresh happens.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Describes one row: key chooses between the original and blurred image, labelRes is the
     * string shown while the row is unselected.
     */
    public final static class BlurOption {
        static final String BLUR_ORIGIN = "blur_origin";
        static final String EDIT_BLUR_GAUSSIAN = "edit_blur_gaussian";

        public String key;

        int labelRes;

        public float intensity = 1;

        private BlurOption(String key, int labelRes) {
            this.key = key;
            this.labelRes = labelRes;
        }

        /**
         * Returns a new list with the original option first, so setItems makes it the default
         * selection.
         */
        public static List<BlurOption> getOptions() {
            List<BlurOption> options = new ArrayList<>();
            options.add(new BlurOption(BLUR_ORIGIN, R.string.kd));
            options.add(new BlurOption(EDIT_BLUR_GAUSSIAN, R.string.kc));
            return options;
        }
    }
}
