package com.fenmevia.belribex.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenmevia.belribex.R;

import java.util.ArrayList;

/**
 * One instance per RecyclerView, kept in a view tag so from() always returns the same object.
 */
public final class ItemClickSupport {
    final RecyclerView recyclerView;
    OnItemClickListener listener;
    /**
     * A single click goes to onItemClick and a double click goes to onItemDoubleClick. The position
     * is -1 when the holder has no owning RecyclerView. Each child gets its own instance, so quick
     * taps on two different items are two single clicks, not a double click.
     */
    final class ChildClickListener extends DoubleClickListener {
        @Override public void onDoubleClick(View v) {
            if (listener != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(v);
                int position = viewHolder.getAdapterPosition();
                listener.onItemDoubleClick(position);
            }
        }

        @Override public void onSingleClick(View v) {
            if (listener != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(v);
                int position = viewHolder.getAdapterPosition();
                listener.onItemClick(position);
            }
        }
    }

    private RecyclerView.OnChildAttachStateChangeListener attachListener
            = new RecyclerView.OnChildAttachStateChangeListener() {
        // Children get the click handler only if a listener exists when this runs. Children
        // already attached when setOnItemClickListener runs get it there instead.
        @Override public void onChildViewAttachedToWindow(View view) {
            if (listener != null) {
                view.setOnClickListener(new ChildClickListener());
            }
        }

        @Override public void onChildViewDetachedFromWindow(View view) {
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {

        this.recyclerView = recyclerView;
        // The tag is set before registration so from() finds this instance.
        this.recyclerView.setTag(R.id.kb, this);
        // register the child attach listener on the RecyclerView
        RecyclerView target = this.recyclerView;
        // The listener list is created directly on the RecyclerView if absent. This class never
        // removes its entry.
        target.addOnChildAttachStateChangeListener(attachListener);
    }

    public static ItemClickSupport from(RecyclerView recyclerView) {
        ItemClickSupport itemClickSupport = (ItemClickSupport) recyclerView.getTag(R.id.kb);
        if (itemClickSupport == null) {
            itemClickSupport = new ItemClickSupport(recyclerView);
        }
        return itemClickSupport;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        // Setting null leaves the handlers on children, but they then check listener and do
        // nothing.
        this.listener = listener;
        if (listener != null) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                recyclerView.getChildAt(i).setOnClickListener(new ChildClickListener());
            }
        }
        return this;
    }

    public interface OnItemClickListener {

        void onItemClick(int position);

        void onItemDoubleClick(int position);

    }
}
