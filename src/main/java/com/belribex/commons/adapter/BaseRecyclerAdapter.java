/*
 * Generic RecyclerView adapter base: subclasses declare their layouts as ItemViewType entries,
 * pick a type per position and fill in each row, while this class inflates rows, keeps the backing
 * list and dispatches row clicks. The constructor turns getViewTypes() into a lookup keyed by
 * type. onCreateViewHolder inflates from that lookup and calls initItemView once per new view, and
 * onBindViewHolder hands the list item to bindItem on every bind. Mutators change the list and,
 * when asked, send the matching notify call so RecyclerView stays consistent with it.
 */
package com.belribex.commons.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.b.g;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.ViewHolder>
{
    private final SparseArray<ItemViewType> viewTypes;
    private final LayoutInflater inflater;
    public OnItemClickListener onItemClickListener;
    public final List<T> items;

    public abstract ItemViewType[] getViewTypes();

    public abstract void initItemView(View itemView, int viewType);

    public abstract void bindItem(int position, View itemView, int viewType, T data);

    public abstract int resolveViewType(int position);

    public BaseRecyclerAdapter(Context context)
    {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        // getViewTypes() runs from this constructor, before subclass field initializers, so it
        // must not depend on subclass instance fields; an empty or non-contiguous array throws
        // here.
        viewTypes = ItemViewType.toSparseArray(getViewTypes());
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        ItemViewType itemViewType = viewTypes.get(viewType);
        // A type from resolveViewType that getViewTypes did not declare fails here instead of
        // inflating some other layout.
        if (itemViewType == null)
        {
            throw new RuntimeException("Can not find view type: " + viewType);
        }
        View itemView = inflater.inflate(itemViewType.layoutRes, parent, false);
        initItemView(itemView, viewType);
        return new ViewHolder(itemView, viewType);
    }

    @Override
    public final void onBindViewHolder(final ViewHolder holder, int position)
    {
        // Positions past the end of the list bind with a null item, so bindItem must accept null.
        T item = position >= items.size() ? null : items.get(position);
        bindItem(position, holder.itemView, holder.type, item);
        // The click handler is attached only if a listener is set at bind time; a listener set
        // later reaches only rows bound after that, and each bind replaces the row's previous
        // handler.
        if (onItemClickListener != null)
        {
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    g.ʻ(this, v);
                    int pos1 = holder.getLayoutPosition();
                    int pos2 = holder.getAdapterPosition();
                    // Both positions are -1 when the holder is not bound, and they can differ
                    // while adapter changes are still pending layout; the click is delivered only
                    // when they agree, e.g. 3 and 3, and is otherwise just logged.
                    if (pos2 != -1 && pos1 != -1 && pos2 == pos1)
                    {
                        // message is built but not logged
                        new StringBuilder("RecyclerView onClick: ").append(pos1).append(", ").append(pos2);
                        // Re-read at click time, so clearing the listener after binding stops
                        // delivery.
                        OnItemClickListener listener = onItemClickListener;
                        if (listener != null)
                        {
                            listener.onItemClick(holder.itemView, pos1);
                        }
                    } else
                    {
                        Log.e("BaseRecyclerViewAdapter", "RecyclerView onClick: " + pos1 + ", " + pos2);
                    }
                }
            });
        }
    }

    @Override
    public final int getItemCount()
    {
        return items.size();
    }

    @Override
    public final int getItemViewType(int position)
    {
        return resolveViewType(position);
    }

    @Override
    public final long getItemId(int position)
    {
        return super.getItemId(position);
    }

    @Override
    public void onViewRecycled(ViewHolder holder)
    {
        super.onViewRecycled(holder);
    }

    public final void setOnItemClickListener(OnItemClickListener listener)
    {
        this.onItemClickListener = listener;
    }

    public final boolean isEmpty()
    {
        return items.size() == 0;
    }

    public final T getItem(int position)
    {
        return items.get(position);
    }

    public final List<T> getItems()
    {
        // Returns the live backing list; changing it directly sends no notify call.
        return items;
    }

    public void setItems(List<T> list, boolean notify)
    {
        this.items.clear();
        this.items.addAll(list);
        if (notify)
        {
            notifyDataSetChanged();
        }
    }

    public void clear(boolean notify)
    {
        this.items.clear();
        if (notify)
        {
            notifyDataSetChanged();
        }
    }

    public void addItem(T data, boolean notify)
    {
        insertItem(items.size(), data, notify);
    }

    public void insertItem(int position, T data, boolean notify)
    {
        items.add(position, data);
        if (notify)
        {
            notifyItemInserted(position);
        }
    }

    /**
     * Always notifies, unlike the other mutators: appending 2 items to a list of 5 reports an
     * insert of 2 at position 5.
     */
    public void addItems(List<T> newItems)
    {
        int pos = items.size();
        items.addAll(pos, newItems);
        int count = newItems.size();
        notifyItemRangeInserted(pos, count);
    }

    public final void replaceItem(T oldData, T newData)
    {
        // indexOf matches by equals and takes the first hit; if oldData is absent the index is -1
        // and set throws IndexOutOfBoundsException.
        int idx = items.indexOf(oldData);
        items.set(idx, newData);
        notifyItemRangeChanged(idx, 1);
    }

    public final void removeItem(T data, boolean notify)
    {
        int idx = items.indexOf(data);
        // idx is an int, so this calls remove(int) by index, not remove(Object); an absent item
        // gives -1 and throws.
        items.remove(idx);
        if (notify)
        {
            notifyItemRangeRemoved(idx, 1);
        }
    }

    public interface OnItemClickListener
    {
        void onItemClick(View v, int position);
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder
    {
        public int type;
        public View itemView;

        public ViewHolder(View itemView, int viewType)
        {
            super(itemView);
            this.itemView = itemView;
            this.type = viewType;
        }
    }
}
