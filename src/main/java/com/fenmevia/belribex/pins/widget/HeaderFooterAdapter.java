/*
 * Shows an inner adapter's items with an optional header view before them and an optional footer
 * view after them, each present only while its field is non-null. getInnerOffset gives 1 while a
 * header is set, so relayed inner notifications land one position lower. getItemViewType labels
 * the header -1 and the footer -2. onCreateViewHolder wraps the stored view for those types, and
 * onBindViewHolder skips them while passing the rest to the inner adapter with the header removed
 * from the position. On attach, a GridLayoutManager gets a span lookup and a
 * StaggeredGridLayoutManager is remembered, so header and footer stretch across all columns.
 */
package com.fenmevia.belribex.pins.widget;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

public final class HeaderFooterAdapter extends DelegatingAdapter {
    /**
     * Non-null means a footer row is shown; the view is used as given and never bound.
     */
    public View footer;
    View header;
    /**
     * Captured on attach and read by onCreateViewHolder; before any attach it is null, so no
     * full-span params are applied.
     */
    private RecyclerView.LayoutManager layoutManager;

    public HeaderFooterAdapter(RecyclerView.Adapter innerAdapter) {
        super(innerAdapter);
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) layoutManager;
            // header and footer span the full row
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public final int getSpanSize(int position) {
                    final boolean headerPos = position == 0 && header != null;
                    // getItemCount() here includes header and footer, so its last position is the footer's.
                    final boolean footerPos = position == HeaderFooterAdapter.this.getItemCount() - 1 && footer != null;
                    // Header and footer get manager.getSpanCount() spans; every other item gets 1.
                    return (footerPos || headerPos) ? manager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * The header, when set, stands before the inner items.
     */
    @Override
    protected final int getInnerOffset() {
        return header != null ? 1 : 0;
    }

    @Override
    public final int getItemCount() {
        // Example: 5 inner items with both header and footer give 7, with positions 0 header, 1 to
        // 5 inner 0 to 4, and 6 footer.
        return super.getItemCount() + (header != null ? 1 : 0) + (footer != null ? 1 : 0);
    }

    @Override
    public final int getItemViewType(int position) {
        if (header != null && position == 0) {
            // -1 and -2 are reserved; if the inner adapter used them while a header or footer is
            // set, onCreateViewHolder would hand out the header or footer view for those items.
            return -1;
        } else if (footer != null && position == getItemCount() - 1) {
            return -2;
        }

        // Example: with a header, outer position 3 asks the inner adapter about position 2.
        position = (header != null) ? position - 1 : position;
        return super.getItemViewType(position);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = null;
        if (viewType == -1) {
            layout = header;
        } else if (viewType == -2) {
            layout = footer;
        }

        if (layout != null) {
            // A staggered grid needs its own LayoutParams type to mark a full-span item; the
            // view's existing width and height are kept.
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
                final StaggeredGridLayoutManager.LayoutParams clp;
                if (layoutParams != null) {
                    clp = new StaggeredGridLayoutManager.LayoutParams(layoutParams.width, layoutParams.height);
                } else {
                    // A view with no params gets full width and its natural height.
                    clp = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                clp.setFullSpan(true);
                layout.setLayoutParams(clp);
            }
            // ViewHolder is abstract, so an empty anonymous subclass wraps the single header or
            // footer view.
            return new RecyclerView.ViewHolder(layout) {
            };
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int viewType = getItemViewType(position);
        if (viewType == -1 || viewType == -2) {
            // Nothing to bind, since the header and footer views are filled in by whoever set
            // them.
            return;
        }
        // Same shift as getItemViewType, so the inner adapter sees its own indices.
        position = (header != null) ? position - 1 : position;
        super.onBindViewHolder(holder, position);

    }
}
