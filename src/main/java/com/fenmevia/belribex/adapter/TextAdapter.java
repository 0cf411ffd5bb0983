/*
 * Shows a list of strings, one text row per item, all using a single view type.
 */
package com.fenmevia.belribex.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;

public final class TextAdapter extends BaseRecyclerAdapter {
    public TextAdapter(Context context) {
        super(context);
    }

    @Override
    public final ItemViewType[] getViewTypes() {
        return new ItemViewType[]{
                new ItemViewType(0, R.layout.l5),
        };
    }

    @Override
    public final int resolveViewType(int position) {
        return 0;
    }

    @Override
    public final void initItemView(View view, int viewType) {

    }

    @Override
    public final void bindItem(int position, View itemView, int viewType, Object item) {
        bindText(itemView, viewType, (String) item);
    }

    /**
     * Items are cast to String. String.valueOf turns a null item into the text "null" instead of
     * throwing.
     */
    private static void bindText(View view, int type, String model) {
        switch (type) {
            case 0:
                ((TextView) ViewFinder.findOrCacheView(view, R.id.a6c)).setText(String.valueOf(model));
                break;
        }
    }
}
