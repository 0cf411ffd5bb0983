/*
 * Shows downloadable text-style previews, each loaded with Glide over a shared dark placeholder,
 * with overlays for its state. A rounded translucent cover stays until the download status is
 * FINISHED, and a progress wheel shows while it is DOWNLOADING. A check mark shows at
 * selectedPosition, and a lock shows when isLocked is true. VIP status is read once in the
 * constructor, so a later change is only seen after isVipUser is reassigned or a new adapter is
 * made.
 */
package com.fenmevia.belribex.edit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;

import com.bumptech.glide.Glide;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.edit.entity.TextStyleItem;
import com.fenmevia.belribex.edit.widget.ProgressWheel;
import com.fenmevia.belribex.util.VipManager;
import com.fenmevia.belribex.download.DownloadItem;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;
import com.belribex.commons.util.DrawableBuilder;
import com.belribex.roundedcornerwidget.RoundedImageView;

public final class DownloadableAdapter extends BaseRecyclerAdapter<TextStyleItem> {
    /**
     * -1 matches no position, so no check mark shows until a caller sets it.
     */
    public int selectedPosition = -1;
    public Context context;
    private Drawable placeholder;
    /**
     * Public and read by isLocked on every bind, so reassigning it and rebinding updates the lock
     * markers.
     */
    public boolean isVipUser;

    @Override
    public final void initItemView(View view, int i) {
    }

    public DownloadableAdapter(Context context) {
        super(context);
        this.context = context;
        DrawableBuilder builder = new DrawableBuilder();
        builder.solidColor = Color.parseColor("#1D1D1D");
        builder.gradientColors = null;
        // A single placeholder drawable built here is shared by all rows.
        placeholder = builder.build();
        isVipUser = VipManager.checkVip(context);
    }

    private void bindData(int position, View view, TextStyleItem item) {
        if (item != null) {

            View check = view.findViewById(R.id.a8c);
            RoundedImageView previewView = (RoundedImageView) view.findViewById(R.id.kc);
            View cover = view.findViewById(R.id.a8_);
            ProgressWheel progressWheel = (ProgressWheel) view.findViewById(R.id.tb);

            DrawableBuilder builder = new DrawableBuilder();
            builder.solidColor = 0x6614161A;
            builder.gradientColors = null;
            // Converts 8 dp to pixels with rounding. For example, at density 2.0 this is 8 × 2 +
            // 0.5 = 16.5, cast to 16; at density 1.5 it is 12.5, cast to 12.
            builder.cornerRadius = (int) (view.getContext().getResources().getDisplayMetrics().density * 8.0F + 0.5F);
            final GradientDrawable roundDrawable = builder.build();
            // View.setBackground exists from API 16; older releases only have
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                cover.setBackground(roundDrawable);
            } else {
                cover.setBackgroundDrawable(roundDrawable);
            }

            GlideRequests request = (GlideRequests) Glide.with(view);
            request.load(item.getPreview())
                    .placeholder(placeholder)
                    .into(previewView);

            // Any status other than FINISHED, including DOWNLOADING, keeps the cover shown.
            if (item.getStatus() == DownloadItem.DownloadStatus.FINISHED) {
                cover.setVisibility(View.INVISIBLE);
            } else {
                cover.setVisibility(View.VISIBLE);
            }

            if (item.getStatus() == DownloadItem.DownloadStatus.DOWNLOADING) {
                progressWheel.setVisibility(View.VISIBLE);
            } else {
                progressWheel.setVisibility(View.INVISIBLE);
            }

            if (selectedPosition == position) {
                check.setVisibility(View.VISIBLE);
            } else {
                check.setVisibility(View.INVISIBLE);
            }

            View lockView = ViewFinder.findOrCacheView( view, R.id.n6 );
            // 非VIP用户显示会员锁
            if ( isLocked(item)) {
                lockView.setVisibility(View.VISIBLE);
            } else {
                lockView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public final int resolveViewType(int position) {
        return 0;
    }


    @Override
    public final ItemViewType[] getViewTypes() {
        return new ItemViewType[]{
                new ItemViewType(0, R.layout.gt),
        };
    }


    @Override
    public final void bindItem(int position, View view, int viewType, TextStyleItem item) {
        bindData(position, view, (TextStyleItem) item);
    }

    /**
     * Returns true only when all of these hold: the unlock type is "2", the user is not VIP, and
     * isUnlock is "0". A null item, or a null value in either field, counts as not locked.
     */
    public final boolean isLocked(TextStyleItem item) {
        return (item != null
                && item.getUnlockType() != null
                && item.getUnlockType().equals( "2")
                && !isVipUser
                && (item.getIsUnlock() != null)
                && item.getIsUnlock().equals( "0"));
    }
}
