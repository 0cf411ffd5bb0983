package com.fenmevia.belribex.pins.widget;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Forwards every call to innerAdapter, so subclasses override only the calls they change.
 */
public class DelegatingAdapter extends RecyclerView.Adapter {
    protected final RecyclerView.Adapter innerAdapter;

    public DelegatingAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
        // Each inner notification is passed on to DelegatingAdapter.this.ʻ with its arguments
        // unchanged; positions are relayed exactly as the inner adapter reports them.
        innerAdapter.ʻ(new RecyclerView.AdapterDataObserver() {
            @Override
            public final void onChanged() {
                DelegatingAdapter.this.ʻ.ʻ();
            }

            @Override
            public final void ʻ(int positionStart, int itemCount) {
                DelegatingAdapter.this.ʻ.ʻ(positionStart, itemCount);
            }

            @Override
            public final void ʽ(int positionStart, int itemCount) {
                DelegatingAdapter.this.ʻ.ʼ(positionStart, itemCount);
            }

            @Override
            public final void ʾ(int fromPosition, int toPosition) {
                DelegatingAdapter.this.ʻ.ʽ(fromPosition, toPosition);
            }

            @Override
            public final void ʿ(int positionStart, int itemCount) {
                DelegatingAdapter.this.ʻ.ʾ(positionStart, itemCount);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder ʻ(ViewGroup parent, int viewType) {
        return innerAdapter.ʻ(parent, viewType);
    }

    @Override
    public void ʻ(RecyclerView.ViewHolder holder, int position) {
        innerAdapter.ʻ(holder, position);
    }

    @Override
    public int ʻ() {
        return innerAdapter.ʻ();
    }

    @Override
    public int ʻ(int position) {
        return innerAdapter.ʻ(position);
    }

    @Override
    public final long ʼ(int position) {
        return innerAdapter.ʼ(position);
    }

    @Override
    public final void ʻ(RecyclerView.ViewHolder holder) {
        innerAdapter.ʻ(holder);
    }

    @Override
    public final boolean ʼ(RecyclerView.ViewHolder holder) {
        return innerAdapter.ʼ(holder);
    }

    /**
     * Observers registered on this adapter are attached to innerAdapter and not kept here.
     */
    @Override
    public final void ʻ(RecyclerView.AdapterDataObserver observer) {
        innerAdapter.ʻ(observer);
    }

    @Override
    public final void ʼ(RecyclerView.AdapterDataObserver observer) {
        innerAdapter.ʼ(observer);
    }

    @Override
    public void ʻ(RecyclerView recyclerView) {
        innerAdapter.ʻ(recyclerView);
    }

    public final RecyclerView.Adapter getInnerAdapter() {
        return innerAdapter;
    }
}
