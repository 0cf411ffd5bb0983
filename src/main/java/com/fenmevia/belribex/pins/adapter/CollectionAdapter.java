/*
 * Lists photo albums as rows showing each album's first photo, its name and its photo count, and
 * reports taps to an optional listener. The adapter itself is the one click handler attached to
 * every created row. Binding stores the row's position in a tag, and onClick reads that tag back
 * to look up the album.
 */
package com.fenmevia.belribex.pins.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenmevia.belribex.R;
import com.belribex.commons.model.Album;
import com.belribex.commons.model.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册Adapter
 */
public final class CollectionAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Albums in display order; the caller fills or replaces this and must then notify the adapter.
     */
    public List<Album> collections = new ArrayList<>();

    private Activity activity;
    public OnCollectionClickListener listener = null;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fj, parent, false);
        // Attached once per view at creation rather than on every bind; the position tag lets the
        // shared handler serve recycled rows.
        view.setOnClickListener(this);
        return new CollectionViewHolder(view);
    }

    public CollectionAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CollectionViewHolder) holder, position);
    }

    private void bindItem(CollectionViewHolder holder, int position) {
        holder.itemView.setTag(R.id.k2, position);
        Album collection = collections.get(position);
        // Albums with no photos skip the thumbnail load and show no image. Otherwise the first photo's path is used.
        if (collection.getPhotos().size() != 0) {
            Glide.with(activity).load(((Photo) collection.getPhotos().get(0)).getPath()).into(holder.thumbnail);
        } else {
            // Cancels any load still pending on this recycled view, so an earlier album's image
            // cannot arrive later.
            Glide.with(activity).clear(holder.thumbnail);
            holder.thumbnail.setImageDrawable(null);
        }
        holder.nameView.setText(collection.getName());
        // With this boolean resource true, the count is wrapped in full-width parentheses, so 12
        // becomes （12）; otherwise the bare number is shown.
        if (activity.getResources().getBoolean(R.bool.f)) {
            String text = '（' + String.valueOf(collection.getPhotos().size()) + '）';
            holder.countView.setText(text);
        } else {
            holder.countView.setText(String.valueOf(collection.getPhotos().size()));
        }
    }

    @Override
    public final int getItemCount() {
        return collections != null ? collections.size() : 0;
    }

    @Override
    public final void onClick(View v) {
        com.growingio.android.sdk.b.g.ʻ(this, v);
        // Taps are ignored while no listener is set.
        if (listener != null) {
            int position = (int) (v.getTag(R.id.k2));
            listener.onItemClick(collections.get(position), position);
        }
    }

    // 回调点击到的Collection
    public interface OnCollectionClickListener {
        void onItemClick(Album collection, int position);
    }

    public static final class CollectionViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView nameView;
        TextView countView;

        // init subviews
        public CollectionViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.k2);
            nameView = itemView.findViewById(R.id.s0);
            countView = itemView.findViewById(R.id.z0);
        }
    }
}
