/*
 * Shows sticker packs as round icons, each with an optional red dot, a lock badge for packs that
 * need VIP and a ring around the selected pack. The VIP state is read once in the constructor and
 * the selected id is a public field; nothing here notifies the list when either changes, so
 * callers must refresh the rows themselves.
 */
package com.fenmevia.belribex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.entity.StickerZip;
import com.fenmevia.belribex.util.VipManager;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;
import com.belribex.commons.util.DrawableBuilder;

public final class ItemBadgeAdapter extends BaseRecyclerAdapter<StickerZip> {

    /**
     * Set from VipManager.checkVip at construction; while true, shouldShowLock never returns true.
     */
    public boolean unlocked;
    public Context context;
    /**
     * Compared with each item's stsId on bind to decide which row shows the selection ring.
     */
    public String selectedStsId = "";

    public ItemBadgeAdapter(Context context) {
        super(context);
        this.context = context;
        unlocked = VipManager.checkVip(context);
    }

    @Override
    public final ItemViewType[] getViewTypes() {
        return new ItemViewType[]{new ItemViewType(0, R.layout.lh), };
    }

    @Override
    public final int resolveViewType(final int position) {
        return 0;
    }

    @Override
    public final void initItemView(final View itemView, final int viewType) {

    }

    @Override
    public final void bindItem(final int position, final View itemView, final int viewType, final StickerZip item) {
        bindItem(itemView, item);
    }

    private void bindItem(View itemView, StickerZip item) {
        View textView = ViewFinder.findOrCacheView(itemView, R.id.n6);
        View redDotView = ViewFinder.findOrCacheView(itemView, R.id.ob);
        // getHasRedDot is a Boolean, and null counts as no dot.
        redDotView.setVisibility(item.getHasRedDot() != null && item.getHasRedDot() ? View.VISIBLE : View.GONE);
        DrawableBuilder drawableBuilder = new DrawableBuilder();
        // The badge gets a 50 dp corner radius and a 2 dp white stroke around its fill; at density
        // 2 those are 100 px and 4 px.
        drawableBuilder.cornerRadius = (int)(context.getResources().getDisplayMetrics().density * 50.0f + 0.5f);

        int bgColor = Color.parseColor("#EEBC2C");
        drawableBuilder.solidColor = bgColor;
        drawableBuilder.gradientColors = null;
        int borderWidth = (int)(context.getResources().getDisplayMetrics().density * 2.0f + 0.5f);
        int borderColor = Color.parseColor("#ffffff");
        drawableBuilder.strokeWidth = borderWidth;
        drawableBuilder.strokeColor = borderColor;
        GradientDrawable badgeDrawable =  drawableBuilder.build();
        // setBackground needs API 16; older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            textView.setBackground(badgeDrawable);
        } else {
            textView.setBackgroundDrawable(badgeDrawable);
        }
        // vip未解锁
        if (shouldShowLock(item)) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
        ImageView selectedIv = (ImageView) ViewFinder.findOrCacheView(itemView, R.id.iy);
        DrawableBuilder selectedDrawableBuilder = new DrawableBuilder();
        // Alpha 00 makes the fill fully transparent, so only the 2 dp stroke of the ring shows.
        String colorString = "#00ffffff";
        selectedDrawableBuilder.solidColor = Color.parseColor(colorString);
        selectedDrawableBuilder.gradientColors = null;
        int selectedBorderWidth = (int)(context.getResources().getDisplayMetrics().density * 2.0f + 0.5f);
        int selectedColor = Color.parseColor("#FFFF5D79");
        selectedDrawableBuilder.strokeWidth = selectedBorderWidth;
        selectedDrawableBuilder.strokeColor = selectedColor;
        // The radius is half of 43 dp: density 2 gives 86/2 + 0.5 = 43.5, truncated to 43 px.
        selectedDrawableBuilder.cornerRadius = (int)(context.getResources().getDisplayMetrics().density * 43f / 2f + 0.5f);
        GradientDrawable selectedDrawable = selectedDrawableBuilder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            selectedIv.setBackground(selectedDrawable);
        } else {
            selectedIv.setBackgroundDrawable(selectedDrawable);
        }
        // Hidden first because recycled views keep the previous row's visibility; only a row whose
        // stsId equals selectedStsId shows the ring.
        selectedIv.setVisibility(View.GONE);
        if (selectedStsId.equals(item.getStsId())) {
            selectedIv.setVisibility(View.VISIBLE);
        }
        ImageView imageView = (ImageView) ViewFinder.findOrCacheView(itemView, R.id.jl);
        ((GlideRequests) Glide.with(context)).load(item.getIcon()).fitCenter()
                .placeholder(R.color.e3).into(imageView);
    }

    /**
     * A lock shows only when stype is "2", the user is not VIP and isUnlock is "0"; a null item or
     * null field means no lock.
     */
    private boolean shouldShowLock(StickerZip item) {
        return item != null && item.getStype() != null && item.getStype().equals("2") && !unlocked &&
                item.isUnlock != null && item.isUnlock.equals("0");
    }
}
