/*
 * Shows sticker thumbnails in one layout, each with a lock overlay. The overlay is visible only
 * when the user is not VIP and the sticker's unlock flag equals "0". VIP status is read once in
 * the constructor, and bindItem uses that stored value.
 */
package com.fenmevia.belribex.edit.adapter;

import android.content.Context;
import android.view.View;

import com.fenmevia.belribex.ImageLoadKt;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.edit.entity.StickerItem;
import com.fenmevia.belribex.util.VipManager;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;
import com.belribex.roundedcornerwidget.RoundedImageView;

public final class LockedImageAdapter extends BaseRecyclerAdapter {
    public boolean vipUser;

    @Override
    public final void initItemView(View view, int i) {
    }

    public LockedImageAdapter(Context context) {
        super(context);
        // Checked only at construction, so a later change in VIP status shows up only if this
        // public field is set again.
        this.vipUser = VipManager.checkVip(context);
    }

    @Override
    public final ItemViewType[] getViewTypes() {
        return new ItemViewType[]{new ItemViewType(0, R.layout.gb)};
    }

    @Override
    public final int resolveViewType(int i) {
        return 0;
    }

    @Override
    public final void bindItem(int i, View view, int i2, Object obj) {
        StickerItem stickerItem = (StickerItem) obj;
        RoundedImageView roundedImageView = (RoundedImageView) ViewFinder.findOrCacheView(view, R.id.lq);
        // A null item skips binding altogether.
        if (stickerItem != null) {
            ImageLoadKt.loadUrl(roundedImageView, stickerItem.getImage());
            String isUnlock = stickerItem.getIsUnlock();
            View lockView = ViewFinder.findOrCacheView(view, R.id.n6);
            // Visibility 4 is INVISIBLE, which keeps the overlay's space, and 0 is VISIBLE. Any
            // flag other than "0", null included, hides the lock.
            if (this.vipUser || !"0".equals(isUnlock)) {
                lockView.setVisibility(4);
            } else {
                lockView.setVisibility(0);
            }
        }
    }
}
