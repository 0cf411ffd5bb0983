/*
 * Binds template items into a grid of rounded preview tiles, each with an empty-state icon, a
 * download progress wheel over an overlay, a lock badge and a selection frame. Membership is read
 * once at construction into isMember and feeds isLocked; a click reads it again, rebinds every row
 * if it changed, then sends the item to onLockedItemClick or onItemClick. Null and placeholder
 * items show only the rounded placeholder drawable, while real items load from the assets folder
 * or from their preview string.
 */
package com.fenmevia.belribex.edit.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.edit.entity.BorderItem;
import com.fenmevia.belribex.edit.widget.ProgressWheel;
import com.fenmevia.belribex.util.RoundTransform;
import com.fenmevia.belribex.util.VipManager;
import com.fenmevia.belribex.download.DownloadItem;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.util.DrawableBuilder;

public final class TemplateAdapter extends BaseRecyclerAdapter {
    /**
     * Receives taps forwarded by the row click handler: unlocked items with their bound position,
     * locked items without one.
     */
    public interface TemplateClickListener {
        void onItemClick(int position, BorderItem item);

        void onLockedItemClick(BorderItem item);
    }

    /**
     * Defaults to 0, so the first row shows the selection frame until a caller changes it.
     */
    public int selectedPosition = 0;
    public TemplateClickListener listener;
    /**
     * Cached membership result; isLocked reads it and the click handler refreshes it.
     */
    public boolean isMember;
    /**
     * Used for resource lookups and the round transform during binding, and for the membership
     * check on click.
     */
    public Context context;

    public TemplateAdapter(Context context) {
        super(context);
        this.context = context;
        this.isMember = VipManager.checkVip(context);
    }

    @Override
    public final ItemViewType[] getViewTypes() {
        return new ItemViewType[]{new ItemViewType(0, R.layout.fm)};
    }

    @Override
    public final int resolveViewType(int position) {
        return 0;
    }

    @Override
    public final void initItemView(View convertView, int position) {

    }

    @Override
    public final void bindItem(int position, View convertView, int viewType, Object data) {
        bindView(position, convertView, (BorderItem) data);
    }

    private void bindView(final int position, final View view, final BorderItem item) {
        ImageView imageView = view.findViewById(R.id.mp);
        ImageView ivEmpty = view.findViewById(R.id.nc);
        View ivSelectRec = view.findViewById(R.id.a7u);
        ProgressWheel progress = view.findViewById(R.id.tb);
        View viewProgressBg = view.findViewById(R.id.a8_);
        View viewLock = view.findViewById(R.id.n6);


        DrawableBuilder placeholderBuilder = new DrawableBuilder();
        placeholderBuilder.solidColor = 0xFFF2F4F7;
        placeholderBuilder.gradientColors = null;
        // 8 dp in pixels rounded half up, e.g. density 2.625 gives 21.0 + 0.5, truncated to 21.
        placeholderBuilder.cornerRadius = (int) (context.getResources().getDisplayMetrics().density * 8.0F + 0.5F);
        GradientDrawable gradientDrawable = placeholderBuilder.build();


        DrawableBuilder progressBuilder = new DrawableBuilder();
        progressBuilder.solidColor = 0x6614161A;
        progressBuilder.gradientColors = null;
        progressBuilder.cornerRadius = (int) (view.getContext().getResources().getDisplayMetrics().density * 8.0F + 0.5F);
        GradientDrawable progressBackground = progressBuilder.build();

        // setBackground exists only from API 16, so older releases use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            viewProgressBg.setBackgroundDrawable(progressBackground);
        } else {
            viewProgressBg.setBackground(progressBackground);
        }
        // A null entry shows the empty icon and no download state; a new Glide request into the
        // view replaces any earlier one from a recycled row and puts up the rounded placeholder.
        if (item == null) {
            ivEmpty.setVisibility(View.VISIBLE);
            progress.setVisibility(View.INVISIBLE);
            viewProgressBg.setVisibility(View.INVISIBLE);
            ((GlideRequests) Glide.with(view)).load("")
                    .placeholder(gradientDrawable)
                    .centerCrop()
                    .apply(RequestOptions.bitmapTransform(new RoundTransform(context, 8f)))
                    .into(imageView);
        } else if (item.isPlaceholder()) {
            // Placeholder items are drawn like null entries except that the empty icon is hidden.
            ivEmpty.setVisibility(View.GONE);
            progress.setVisibility(View.INVISIBLE);
            viewProgressBg.setVisibility(View.INVISIBLE);
            ((GlideRequests) Glide.with(view)).load("")
                    .placeholder(gradientDrawable)
                    .centerCrop()
                    .apply(RequestOptions.bitmapTransform(new RoundTransform(context, 8f)))
                    .into(imageView);
        } else {
            ivEmpty.setVisibility(View.GONE);
            // bundled templates are loaded from the assets folder
            String img = item.isLocal() ? "file:///android_asset/b/" + item.getPreview() : item.getPreview();
            ((GlideRequests) Glide.with(view)).load(img)
                    .placeholder(gradientDrawable)
                    .centerCrop()
                    .apply(RequestOptions.bitmapTransform(new RoundTransform(context, 8f)))
                    .into(imageView);
            // Wheel and overlay appear together, and only while the item is downloading.
            if (item.getStatus() == DownloadItem.DownloadStatus.DOWNLOADING) {
                progress.setVisibility(View.VISIBLE);
                viewProgressBg.setVisibility(View.VISIBLE);
            } else {
                progress.setVisibility(View.INVISIBLE);
                viewProgressBg.setVisibility(View.INVISIBLE);
            }

        }


        // Null entries never show the lock badge, since isLocked returns false for them.
        if (isLocked(item)) {
            viewLock.setVisibility(View.VISIBLE);
        } else {
            viewLock.setVisibility(View.INVISIBLE);
        }

        if (selectedPosition == position) {
            ivSelectRec.setVisibility(View.VISIBLE);
        } else {
            ivSelectRec.setVisibility(View.INVISIBLE);
        }
        // A new listener is attached on every bind, replacing the one from an earlier bind of this
        // view; position and item are those captured in this bind.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.growingio.android.sdk.b.g.ʻ(this, v);
                // refresh the lock state if the membership changed meanwhile
                boolean isMember = VipManager.checkVip(context);
                // Rebinding all rows lets every lock badge follow the new membership state.
                if (TemplateAdapter.this.isMember != isMember) {
                    TemplateAdapter.this.isMember = isMember;
                    notifyDataSetChanged();
                }
                // Runs after the refresh, so a user who has just become a member reaches
                // onItemClick on the first tap.
                if (isLocked(item)) {
                    // With no listener set, a tap only refreshes the membership state.
                    if (listener != null) {
                        listener.onLockedItemClick(item);
                    }
                } else {
                    if (listener != null) {
                        listener.onItemClick(position, item);
                    }
                }
            }
        });
    }

    // Locked: unlock type "2", not unlocked yet and the user is no member
    final boolean isLocked(BorderItem item) {
        // Each null check comes before its equals call, so a missing field means unlocked.
        // Example: unlock type "2", isUnlock "0" and isMember false give true; isMember true or
        // isUnlock "1" give false.
        return item != null
                && item.getUnlockType() != null
                && item.getUnlockType().equals("2")
                && !isMember
                && item.getIsUnlock() != null
                && item.getIsUnlock().equals("0");
    }
}
