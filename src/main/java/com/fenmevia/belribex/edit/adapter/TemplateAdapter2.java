/*
 * Shows a grid of BrushItem previews with rounded images loaded through Glide. Each image is a
 * quarter of the screen width left after 36dp margins. Overlays show download progress,
 * replaceability, lock state and selection. The VIP status is cached at construction and checked
 * again on each click; if it changed, every row is bound again so the lock overlays match. A click
 * reaches OnTemplateActionListener either as a selection or as a locked-item click, depending on
 * isLockedItem. SpaceItemDecoration adds the vertical spacing and needs a GridLayoutManager.
 */
package com.fenmevia.belribex.edit.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.edit.entity.BrushItem;
import com.fenmevia.belribex.edit.widget.ProgressWheel;
import com.fenmevia.belribex.util.RoundTransform;
import com.fenmevia.belribex.util.ScreenUtils;
import com.fenmevia.belribex.util.VipManager;
import com.fenmevia.belribex.download.DownloadItem;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.util.DrawableBuilder;

public final class TemplateAdapter2 extends BaseRecyclerAdapter {
    /**
     * Pixel width given to each preview image; it is computed once in the constructor.
     */
    private float itemWidth;
    public OnTemplateActionListener actionListener;
    public Context context;
    /**
     * Cached VIP flag read by isLockedItem and refreshed on each click.
     */
    public boolean isVip;
    /**
     * Compared with the adapter position in bindItem; -1 marks no selection.
     */
    public int selectedPosition = -1;
    
    @Override
    public final void bindItem(int position, View item, int itemViewType, Object data) {
        // Every row has the one view type, so the data is always cast to BrushItem.
        bindItem(position, item, (BrushItem) data);
    }
    
    /**
     * Example: on a 1080px screen at density 3.0, each margin is 36 × 3 + 0.5 = 108.5, cast to
     * 108. That leaves 1080 − 216 = 864 and an item width of 216px.
     */
    public TemplateAdapter2(Context context) {
        super(context);
        this.context = context;
        this.isVip = VipManager.checkVip(context);
        // Four items per row after the 36dp margins on each side.
        this.itemWidth = ((float) (ScreenUtils.getScreenWidth() - (((int) ((context.getResources().getDisplayMetrics().density * 36.0f) + 0.5f)) + ((int) ((context.getResources().getDisplayMetrics().density * 36.0f) + 0.5f))))) / 4.0f;
    }
    
    @Override
    public final ItemViewType[] getViewTypes() {
        return new ItemViewType[]{new ItemViewType(0, R.layout.gn)};
    }
    
    @Override
    public final void initItemView(View view, int i) {
    }
    
    @Override
    public final int resolveViewType(int position) {
        return 0;
    }
    
    private void bindItem(final int position, View view, final BrushItem item) {
        ImageView imageView = (ImageView) view.findViewById(R.id.mp);
        View selectedMark = view.findViewById(R.id.a7u);
        ProgressWheel progressWheel = (ProgressWheel) view.findViewById(R.id.tb);
        View progressMask = view.findViewById(R.id.a8_);
        View findViewById4 = view.findViewById(R.id.n6);
        View replaceBadge = view.findViewById(R.id.nl);
        // Sets the width in the existing layout params on every bind, so recycled views also use
        // itemWidth.
        imageView.getLayoutParams().width = (int) this.itemWidth;
        DrawableBuilder drawableBuilder = new DrawableBuilder();
        drawableBuilder.solidColor = -854793;
        drawableBuilder.strokeWidth = 0;
        // The placeholder's 8dp radius pairs with the 8.0f passed to RoundTransform below.
        drawableBuilder.cornerRadius = (int) ((this.context.getResources().getDisplayMetrics().density * 8.0f) + 0.5f);
        GradientDrawable placeholder = drawableBuilder.build();
        DrawableBuilder maskBuilder = new DrawableBuilder();
        maskBuilder.solidColor = 1712592410;
        maskBuilder.strokeWidth = 0;
        maskBuilder.cornerRadius = (int) ((view.getContext().getResources().getDisplayMetrics().density * 8.0f) + 0.5f);
        GradientDrawable maskBackground = maskBuilder.build();
        if (Build.VERSION.SDK_INT >= 16) {
            progressMask.setBackground(maskBackground);
        } else {
            progressMask.setBackgroundDrawable(maskBackground);
        }
        // Both progress views start hidden and are shown only for an item that is downloading.
        progressWheel.setVisibility(View.INVISIBLE);
        progressMask.setVisibility(View.INVISIBLE);
        // A null item clears the badges and gets a new Glide request for an empty string with the
        // placeholder, replacing whatever the recycled view held.
        if (item == null) {
            progressWheel.setVisibility(View.INVISIBLE);
            progressMask.setVisibility(View.INVISIBLE);
            replaceBadge.setVisibility(View.INVISIBLE);
            ((GlideRequests) Glide.with(view)).load("").placeholder(placeholder).dontAnimate().apply(RequestOptions.bitmapTransform(new RoundTransform(this.context, 8.0f))).into(imageView);
        } else {
            String previewPath;
            if (item.isLocal()) {
                // Local items read their preview from the unpacked folder: directory "/d", zip md5
                // "m" and preview "p.png" give "/d/m/p.png". Remote items pass the preview value
                // to Glide unchanged.
                previewPath = item.getDestFileDir(1).concat("/").concat(item.getZipMd5()).concat("/").concat(item.getPreview());
            } else {
                previewPath = item.getPreview();
            }
            ((GlideRequests) Glide.with(view)).load(previewPath).placeholder(placeholder).dontAnimate().apply(RequestOptions.bitmapTransform(new RoundTransform(this.context, 8.0f))).into(imageView);
            // Only DOWNLOADING shows the wheel and mask; every other status hides them.
            if (item.getStatus() == DownloadItem.DownloadStatus.DOWNLOADING) {
                progressWheel.setVisibility(View.VISIBLE);
                progressMask.setVisibility(View.VISIBLE);
            } else {
                progressWheel.setVisibility(View.INVISIBLE);
                progressMask.setVisibility(View.INVISIBLE);
            }
            if (item.getIsReplaceable() == 1) {
                replaceBadge.setVisibility(View.VISIBLE);
            } else {
                replaceBadge.setVisibility(View.INVISIBLE);
            }
        }
        // The n6 view is shown (0 is VISIBLE) for locked items and hidden (4 is INVISIBLE)
        // otherwise, null items included.
        if (isLockedItem(item)) {
            findViewById4.setVisibility(0);
        } else {
            findViewById4.setVisibility(4);
        }
        // Selection is matched by adapter position, so both the old and the new positions must be
        // bound again when selectedPosition changes.
        if (this.selectedPosition == position) {
            selectedMark.setVisibility(View.VISIBLE);
        } else {
            selectedMark.setVisibility(View.INVISIBLE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                com.growingio.android.sdk.b.g.ʻ(this, view);
                // VIP is checked again before the lock test, so a status that changed since the
                // last bind applies to this click. notifyDataSetChanged then redraws the lock
                // overlay on every row.
                boolean checkVip = VipManager.checkVip(TemplateAdapter2.this.context);
                if (TemplateAdapter2.this.isVip != checkVip) {
                    TemplateAdapter2.this.isVip = checkVip;
                    TemplateAdapter2.this.notifyDataSetChanged();
                }
                if (TemplateAdapter2.this.isLockedItem(item)) {
                    if (TemplateAdapter2.this.actionListener != null) {
                        TemplateAdapter2.this.actionListener.onLockedItemClick(item);
                    }
                } else if (TemplateAdapter2.this.actionListener != null) {
                    TemplateAdapter2.this.actionListener.onItemSelected(position, item);
                }
            }
        });
    }
    
    // Items of unlock type "2" stay locked until unlocked, unless the user is VIP.
    final boolean isLockedItem(BrushItem brushItem) {
        // A null item, unlock type or unlock flag counts as unlocked; only the exact strings "2"
        // and "0" lock an item.
        return brushItem != null && brushItem.getUnlockType() != null && brushItem.getUnlockType().equals("2") && !this.isVip && brushItem.getIsUnlock() != null && brushItem.getIsUnlock().equals("0");
    }
    
    public interface OnTemplateActionListener {
        void onItemSelected(int position, BrushItem brushItem);
        
        void onLockedItemClick(BrushItem brushItem);
    }
    
    /**
     * Adds 12dp below every grid item and 14dp above items in the first row.
     */
    public static final class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public final void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
            // Views without an adapter position get NO_POSITION and receive no offsets.
            int position = parent.getChildAdapterPosition(view);
            if (position != RecyclerView.NO_POSITION) {
                // The cast means this decoration needs a GridLayoutManager. With 4 spans,
                // positions 0 to 3 get the top space.
                int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
                int bottomSpace = (int) ((view.getContext().getResources().getDisplayMetrics().density * 12.0f) + 0.5f);
                // Extra top space for the first row.
                if (position < spanCount) {
                    rect.top = (int) ((view.getContext().getResources().getDisplayMetrics().density * 14.0f) + 0.5f);
                }
                rect.bottom = bottomSpace;
            }
        }
    }
}
