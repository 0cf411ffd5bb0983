/*
 * Wraps another RecyclerView adapter and forwards view creation, binding, counts, view types, ids,
 * recycling and attach calls to it unchanged. The constructor subscribes to the inner adapter's
 * change notifications and re-announces them from this adapter, shifting their positions by
 * getInnerOffset(). Subclasses can place extra items before the inner ones by overriding
 * getInnerOffset together with getItemCount, getItemViewType and binding, so inner data changes
 * keep landing at the right outer positions.
 */
package com.fenmevia.belribex.pins.widget;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class DelegatingAdapter extends RecyclerView.Adapter {
    /**
     * Supplies the real items; set once in the constructor and never replaced, so the relay
     * observer stays tied to it.
     */
    protected final RecyclerView.Adapter innerAdapter;

    public DelegatingAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
        // Each inner notification is passed on to DelegatingAdapter.this.notify*, its positions
        // moved past the items placed before the inner ones (getInnerOffset). A move is always of
        // one item, since RecyclerView supports no other.
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public final void onChanged() {
                // A full refresh carries no positions, so no offset is applied.
                DelegatingAdapter.this.notifyDataSetChanged();
            }

            @Override
            public final void onItemRangeChanged(int positionStart, int itemCount) {
                DelegatingAdapter.this.notifyItemRangeChanged(positionStart + getInnerOffset(), itemCount);
            }

            @Override
            public final void onItemRangeInserted(int positionStart, int itemCount) {
                DelegatingAdapter.this.notifyItemRangeInserted(positionStart + getInnerOffset(), itemCount);
            }

            @Override
            public final void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Both ends move by the same offset, so the distance of the move is kept;
                // itemCount is dropped because notifyItemMoved takes only two positions.
                DelegatingAdapter.this.notifyItemMoved(fromPosition + getInnerOffset(), toPosition + getInnerOffset());
            }

            @Override
            public final void onItemRangeRemoved(int positionStart, int itemCount) {
                DelegatingAdapter.this.notifyItemRangeRemoved(positionStart + getInnerOffset(), itemCount);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Forwarded as is; a subclass that adds its own view types must catch them before calling
        // this.
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position goes through unshifted, so a subclass with a non-zero offset must convert
        // it to an inner position before calling here.
        innerAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // Inner items only; a subclass adding items must add them to this count.
        return innerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return innerAdapter.getItemViewType(position);
    }

    @Override
    public final long getItemId(int position) {
        return innerAdapter.getItemId(position);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        innerAdapter.onViewRecycled(holder);
    }

    @Override
    public final boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return innerAdapter.onFailedToRecycleView(holder);
    }

    /**
     * Observers registered on this adapter are kept here; inner notifications reach them through the relay.
     */
    @Override
    public final void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
    }

    @Override
    public final void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Only the inner adapter is told; a subclass that overrides this should call it so the
        // inner adapter still hears of the attach.
        innerAdapter.onAttachedToRecyclerView(recyclerView);

    }

    /**
     * How many positions come before the inner adapter's first item; 0 here.
     */
    protected int getInnerOffset() {
        return 0;
    }

    /**
     * Gives callers the wrapped adapter, for example to change its data directly.
     */
    public final RecyclerView.Adapter getInnerAdapter() {
        return innerAdapter;
    }
}
