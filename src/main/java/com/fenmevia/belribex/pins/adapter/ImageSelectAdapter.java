/*
 * Shows the chosen photos in a RecyclerView, each with an image loaded through Glide and a delete
 * button. The public images list backs the rows. addImage and removeImage change that list and
 * send the matching insert or remove notification. The delete button removes the row at the
 * holder's current position and then passes the removed photo to the optional listener.
 */
package com.fenmevia.belribex.pins.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.edit.fileloader.FileModel;
import com.belribex.commons.model.Photo;

import java.util.ArrayList;
import java.util.List;

public final class ImageSelectAdapter extends RecyclerView.Adapter {

    public OnImageRemoveListener listener = null;
    private Activity activity;

    /**
     * The list is public, so changes made to it directly skip the notifications that addImage and
     * removeImage send.
     */
    public List<Photo> images = new ArrayList<>();

    public ImageSelectAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hn, parent, false);
        return new ImageSelectHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ImageSelectHolder) holder, position);
    }

    @Override
    public final int getItemCount() {
        return images != null ? images.size() : 0;
    }

    private void bindItem(final ImageSelectHolder holder, int position) {
        // The file at the photo's path is loaded through FileModel with disk caching,
        // center-cropped and without a fade.
        final Photo photo = images.get(position);
        ((GlideRequests) Glide.with(activity))
                .load(new FileModel(photo.getPath()))
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).skipMemoryCache(false).centerCrop().dontAnimate().into(holder.image);
        // delete button
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.growingio.android.sdk.b.g.ʻ(this, v);
                // The position is read when the click happens, not taken from binding, because
                // earlier removals shift later rows; NO_POSITION means the row is no longer in the
                // adapter.
                int removedPosition = holder.getAdapterPosition();
                if (removedPosition != RecyclerView.NO_POSITION) {
                    images.remove(holder.getAdapterPosition());
                    notifyItemRemoved(holder.getAdapterPosition());

                    if (listener != null) {
                        listener.onImageRemove(photo);
                    }
                }
            }
        });
    }

    public static final class ImageSelectHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView deleteButton;

        public ImageSelectHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.k2);
            this.deleteButton = (ImageView) view.findViewById(R.id.f1);
        }
    }

    public final void addImage(Photo photo) {
        if (images != null) {
            images.add(photo);
            // The photo is appended, so its index is the new size minus one; for example, a third
            // photo goes in at index 2.
            notifyItemInserted(images.size() - 1);
        }
    }

    public final void removeImage(Photo photo) {
        if (images != null) {
            // indexOf runs before the removal so that the notification gets the old index;
            // remove(Object) drops the first equal photo, which is the one indexOf found.
            int index = images.indexOf(photo);
            if (index != -1) {
                images.remove(photo);
                notifyItemRemoved(index);
            }
        }
    }

    public interface OnImageRemoveListener {
        public void onImageRemove(Photo photo);
    }
}
