/*
 * Shows a list of string tags in which each row has a tap area that reports onSelect and a close
 * area that reports onRemove to the public listener. The adapter never removes a tag by itself;
 * whoever handles onRemove calls removeItem, which drops the matching string and runs the removal
 * animation. There is a single view type, so every row goes through the same binding.
 */
package com.fenmevia.belribex.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;

public final class StringTagAdapter extends BaseRecyclerAdapter<String> {

    public interface OnTagActionListener {
        void onSelect(String tag);
        void onRemove(String tag);
    }

    /**
     * Receives tag taps and close taps; while it is null, both are ignored.
     */
    public OnTagActionListener listener;

    public StringTagAdapter(Context context) {
        super(context);
    }

    /**
     * Finds the tag with indexOf, so only the first equal string is removed and later duplicates
     * stay in the list.
     */
    public final void removeItem(String item) {
        int pos = items.indexOf(item);
        items.remove(pos);
        notifyItemRangeRemoved(pos, 1);
    }

    // BaseRecyclerAdapter Method Overrides
    //----------------------------------------------------------------------------------------------

    @Override
    public final ItemViewType[] getViewTypes() {
        return new ItemViewType[] { new ItemViewType(0, R.layout.l6)};
    }

    @Override
    public final int resolveViewType(int position) {
        return 0;
    }

    @Override
    public final void initItemView(View view, int viewType) {
    }

    @Override
    public final void bindItem(final int position, View view, int viewType, String item) {
        // Position is not needed, because the listeners capture the tag string itself.
        bindItem(view, viewType, item);
    }

    private void bindItem(View view, int viewType, final String tag) {
        switch (viewType) {
            case 0: {
                //----------------------------------------------------------------------------------
                // 绑定数据
                //----------------------------------------------------------------------------------

                TextView text = ViewFinder.findOrCacheView(view, R.id.a6c);
                // String.valueOf prints "null" for a null tag instead of throwing.
                text.setText(String.valueOf(tag));

                RelativeLayout clickTag = ViewFinder.findOrCacheView(view, R.id.ux);
                // Listeners are set again on each bind so a recycled row reports its current tag,
                // not the one it showed before.
                clickTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        com.growingio.android.sdk.b.g.ʻ(this, v);
                        if (listener != null) {
                            listener.onSelect(tag);
                        }
                    }
                });

                RelativeLayout closeTag = ViewFinder.findOrCacheView(view, R.id.uk);
                closeTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        com.growingio.android.sdk.b.g.ʻ(this, v);
                        if (listener != null) {
                            listener.onRemove(tag);
                        }
                    }
                });
                break;
            }
        }
    }
}
