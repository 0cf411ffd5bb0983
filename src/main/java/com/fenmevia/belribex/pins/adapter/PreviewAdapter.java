/*
 * Shows each path from the given list as a center-cropped image in its own cell, loaded by Glide
 * without animation. The list reference is held rather than copied, so the caller's later changes
 * appear after a notify.
 */
package com.fenmevia.belribex.pins.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.R;

import java.util.List;

public final class PreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<String> paths;

    final class PreviewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        PreviewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.nn);
        }
    }

    public PreviewAdapter(Context context, List<String> list) {
        this.context = context;
        this.paths = list;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PreviewHolder(LayoutInflater.from(this.context).inflate(R.layout.hl, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Out-of-range positions and null paths leave the recycled image as it was.
        if (this.paths != null && this.paths.size() > position) {
            String path = (String) this.paths.get(position);
            if (path != null) {
                ((GlideRequests) Glide.with(this.context)).load(path).centerCrop().dontAnimate().into(((PreviewHolder) holder).image);
            }
        }
    }

    @Override
    public final int getItemCount() {
        // A null list gives an empty adapter.
        return this.paths == null ? 0 : this.paths.size();
    }
}
