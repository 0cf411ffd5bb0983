/*
 * Shows overlay items as square grid cells that load previews with Glide and mark locked items
 * with a mask. The cell size is a quarter of the screen width left after 53sp. A click rechecks
 * the VIP status, refreshes the list if it has changed, then reports a locked click or a normal
 * click to the listener.
 */
package com.fenmevia.belribex.edit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.edit.entity.OverlayItem;
import com.fenmevia.belribex.util.VipManager;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;
import com.belribex.commons.util.DrawableBuilder;

import java.io.File;

public final class ThumbnailAdapter2 extends BaseRecyclerAdapter<OverlayItem> {
    public Context context;
    private int screenWidth;
    public boolean isVip;
    /**
     * Side length in pixels of each square cell, computed once in the constructor.
     */
    private int itemSize;


    public ThumbnailAdapter2(Context context) {
        super(context);
        this.context = context;

        this.initScreenWidth(context);
        // Needs screenWidth from the line above. For example, a 1080px screen minus 53sp at scale
        // 3 (159px) is 921, and integer division by 4 gives 230.
        this.itemSize = (this.screenWidth - (int) TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP, 53, this.context.getResources().getDisplayMetrics())) / 4;
        // Cached VIP status that drives isLocked; it is refreshed on each click.
        this.isVip = VipManager.checkVip(this.context);
    }

    @Override
    public final ItemViewType[] getViewTypes() {
        return new ItemViewType[]{new ItemViewType(0, R.layout.gk)};
    }

    @Override
    public final int resolveViewType(int position) {
        return 0;
    }

    @Override
    public final void initItemView(View itemView, int itemType) {
    }

    @Override
    public final void bindItem(int position, View itemView, int itemType, OverlayItem item) {
        bindItemView(itemView, item);
    }

    /**
     * Receives clicks, split into locked and unlocked items.
     */
    public interface OnItemActionListener {
        void onItemClick(OverlayItem item);

        void onLockedItemClick(OverlayItem item);
    }

    public OnItemActionListener listener;

    private void bindItemView(View view, OverlayItem item) {
        RelativeLayout itemContainer = (RelativeLayout) ViewFinder.findOrCacheView(view, R.id.ug);
        DrawableBuilder builder = new DrawableBuilder();
        builder.solidColor = Color.parseColor("#f2f4f7");
        builder.strokeColor = 0;
        builder.cornerRadius = (int) (view.getContext().getResources().getDisplayMetrics().density * 10.0F + 0.5F);
        GradientDrawable gd = builder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            itemContainer.setBackground(gd);
        } else {
            itemContainer.setBackgroundDrawable(gd);
        }

        // The cast requires the container's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemContainer.getLayoutParams();
        params.width = itemSize;
        params.height = itemSize;
        params.topMargin = (int) TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP, 10, view.getContext().getResources().getDisplayMetrics());
        itemContainer.setLayoutParams(params);

        ImageView thumb = (ImageView) ViewFinder.findOrCacheView(view, R.id.xy);
        if (item.getPreview() == null) {
            thumb.setImageResource(0);
        } else if (item.getPreview().startsWith("file://") || item.getPreview().startsWith("/")) {
            File file = new File(item.getPreview().startsWith("file://") ? Uri.parse(item.getPreview()).getPath() : item.getPreview());
            ((GlideRequests) Glide.with(thumb.getContext())).load(file).centerCrop().placeholder(R.color.bk).into(thumb);
        } else {
            ((GlideRequests) Glide.with(view.getContext())).load(item.getPreview()).dontAnimate().placeholder(R.color.e3).into(thumb);
        }
        View mask = ViewFinder.findOrCacheView(view, R.id.n6);
        mask.setVisibility(isLocked(item) ? View.VISIBLE : View.INVISIBLE);

        // The VIP check runs before isLocked, so the click is routed by the current status, and a
        // change redraws every mask.
        view.setOnClickListener(v -> {
            // 会员状态变化时刷新整个列表
            boolean isVipChanged = VipManager.checkVip(this.context);
            if (this.isVip != isVipChanged) {
                this.isVip = isVipChanged;
              notifyDataSetChanged();
            }

            if (isLocked(item)) {
                if (this.listener != null) {
                    this.listener.onLockedItemClick(item);
                }
            } else if (this.listener != null) {
                this.listener.onItemClick(item);
            }
        });
    }

    /**
     * Falls back to the display metrics width if reading the default display throws.
     */
    private void initScreenWidth(Context mContext) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        try {
            this.screenWidth = wm.getDefaultDisplay().getWidth();
        } catch (Exception e) {
            this.screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        }
    }

    final boolean isLocked(OverlayItem item) {
        // Locked only when the unlock type is "2", the user is not VIP, and the unlock flag is
        // "0"; a null field counts as unlocked.
        return item != null && item.getUnlockType() != null && item.getUnlockType().equals("2") && !this.isVip && item.getIsUnlock() != null && item.getIsUnlock().equals("0");
    }
}
