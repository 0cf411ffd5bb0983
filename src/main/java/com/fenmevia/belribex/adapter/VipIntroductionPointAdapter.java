package com.fenmevia.belribex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.util.DrawableBuilder;
import com.fenmevia.belribex.R;

/**
 * The dots under VipIntroductionActivity's banner, one per banner image; the dot at
 * selectedPosition (the page shown) is filled white, the others half transparent.
 */
public class VipIntroductionPointAdapter extends BaseRecyclerAdapter<String> {
    public int selectedPosition;

    public VipIntroductionPointAdapter(Context context) {
        super(context);
    }

    @Override
    public ItemViewType[] getViewTypes() {
        return new ItemViewType[]{new ItemViewType(0, R.layout.item_vip_intro_point)};
    }

    @Override
    public void initItemView(View itemView, int viewType) {
    }

    @Override
    public void bindItem(int position, View itemView, int viewType, String data) {
        DrawableBuilder.create().oval().solidColor(position == selectedPosition ? Color.WHITE : 0x80FFFFFF)
                .into(itemView.findViewById(R.id.vip_intro_point));
    }

    @Override
    public int resolveViewType(int position) {
        return 0;
    }
}
