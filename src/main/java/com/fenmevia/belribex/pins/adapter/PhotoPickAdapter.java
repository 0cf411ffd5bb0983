/*
 * Drives a three-column photo picker grid whose first cell is a camera button and whose other
 * cells show Glide-loaded photos with a selection mask. Cell sizes come from the screen width in
 * initSizes. Tapping a photo cell goes through onClick, which validates the image, toggles its
 * flag in selectedMap, keeps new selections under the limit of nine and reports back through
 * listener. select, deselect and deselectAll let the host change the same state, each refreshing
 * the affected cell. items includes the camera slot, so items.get(0) is never bound as a photo.
 */
package com.fenmevia.belribex.pins.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.edit.fileloader.FileModel;
import com.belribex.commons.model.Photo;
import com.belribex.commons.util.DrawableBuilder;
import com.belribex.commons.util.ImageValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class PhotoPickAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Activity activity;
    private int itemSize;
    /**
     * While null, taps on both photo cells and the camera tile do nothing.
     */
    public Listener listener = null;
    public List<Photo> items;
    private int padding;
    private int screenHeight;
    private int screenWidth;
    /**
     * Count of photos currently marked selected; onClick refuses new selections once it equals 9.
     */
    private int selectedCount = 0;
    /**
     * Per-photo selection flag; a missing entry counts as not selected.
     */
    private HashMap<Photo, Boolean> selectedMap = new HashMap<>();

    public interface Listener {
        void onLimitReached();

        void onSelectionChanged(Photo photo, boolean selected);

        void onCameraClick();
    }

    public static final class CameraHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public CameraHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.iy);
        }
    }

    public static final class PhotoHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        View mask;

        public PhotoHolder(View itemView) {
            super(itemView);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.k2);
            this.mask = itemView.findViewById(R.id.a8_);
        }
    }

    public PhotoPickAdapter(Activity activity) {
        this.activity = activity;
        this.items = new ArrayList<>();
        initSizes();
    }

    private void initSizes() {
        WindowManager wm = (WindowManager) this.activity.getSystemService("window");
        this.screenWidth = wm.getDefaultDisplay().getWidth();
        this.screenHeight = wm.getDefaultDisplay().getHeight();
        // Type 2 is TypedValue.COMPLEX_UNIT_SP, so padding is 4sp converted to pixels.
        this.padding = (int) TypedValue.applyDimension(2, 4.0f, this.activity.getResources().getDisplayMetrics());
        // Three columns across the screen minus padding at both ends: a 1080px screen with 12px
        // padding gives (1080 - 24) / 3 = 352px cells, and the images inside them are 352 - 24 =
        // 328px square.
        this.itemSize = (wm.getDefaultDisplay().getWidth() - (this.padding << 1)) / 3;
    }

    @Override
    public final int getItemViewType(int position) {
        // Position 0 is always the camera tile; every other position is a photo.
        return position == 0 ? 0 : 1;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 0:
                holder = new CameraHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.f8, parent, false));
                break;
            default:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.h0, parent, false);
                // Only photo cells route clicks to this adapter's onClick; the camera tile gets
                // its own listener in bindCamera.
                view.setOnClickListener(this);
                holder = new PhotoHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                bindCamera(holder);
                return;
            case 1:
                bindPhoto(holder, position);
                return;
            default:
                return;
        }
    }

    @Override
    public final int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    private void bindCamera(RecyclerView.ViewHolder holder) {
        CameraHolder cameraHolder = (CameraHolder) holder;
        ViewGroup.LayoutParams imgParams = cameraHolder.image.getLayoutParams();
        // Same square size as the photo thumbnails, so the camera tile lines up with the grid.
        imgParams.height = itemSize - (padding << 1);
        imgParams.width = itemSize - (padding << 1);
        cameraHolder.image.setLayoutParams(imgParams);
        DrawableBuilder builder = new DrawableBuilder();
        builder.cornerRadius = (int) ((this.activity.getResources().getDisplayMetrics().density * 2.9f) + 0.5f);
        builder.orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        builder.gradientColors = new int[]{Color.parseColor("#FF5D78"), Color.parseColor("#FF59A7")};
        View view = cameraHolder.image;
        GradientDrawable background = builder.build();
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
        cameraHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                com.growingio.android.sdk.b.g.ʻ(this, v);
                if (PhotoPickAdapter.this.listener != null) {
                    PhotoPickAdapter.this.listener.onCameraClick();
                }
            }
        });
    }

    private void bindPhoto(RecyclerView.ViewHolder holder, int position) {
        PhotoHolder photoHolder = (PhotoHolder) holder;
        ViewGroup.LayoutParams imgParams = photoHolder.thumbnail.getLayoutParams();
        imgParams.height = itemSize - (padding << 1);
        imgParams.width = itemSize - (padding << 1);
        photoHolder.thumbnail.setLayoutParams(imgParams);
        // Stores the adapter position for onClick. It is rewritten on every bind because holders
        // are recycled across positions.
        holder.itemView.setTag(R.id.k2, Integer.valueOf(position));
        DrawableBuilder builder = new DrawableBuilder();
        builder.cornerRadius = (int) ((this.activity.getResources().getDisplayMetrics().density * 3.0f) + 0.5f);
        builder.solidColor = ContextCompat.getColor(this.activity, R.color.cz);
        builder.gradientColors = null;
        View view = photoHolder.mask;
        GradientDrawable background = builder.build();
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
        // The mask shows only when the photo's flag is true; a null or false flag hides it.
        if (this.selectedMap.get(this.items.get(position)) == null ? true : !((Boolean) this.selectedMap.get(this.items.get(position))).booleanValue()) {
            photoHolder.mask.setVisibility(View.INVISIBLE);
        } else {
            photoHolder.mask.setVisibility(View.VISIBLE);
        }
        // Loads the thumbnail from the file path through FileModel, with disk and memory caching
        // allowed and no animation.
        Photo photo = (Photo) this.items.get(position);
        ((GlideRequests) Glide.with(this.activity)).load(new FileModel(photo.getPath())).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).skipMemoryCache(false).dontAnimate().into(photoHolder.thumbnail);
    }

    @Override
    public final void onClick(View v) {
        com.growingio.android.sdk.b.g.ʻ(this, v);
        if (this.listener != null) {
            // The position comes from the tag written in bindPhoto, not from the holder.
            int position = ((Integer) v.getTag(R.id.k2)).intValue();
            Photo photo = (Photo) this.items.get(position);
            // An image that fails the check is ignored, with no state change and no callback.
            if (ImageValidator.checkImage(this.activity, photo.getPath(), true)) {
                boolean wasSelected;
                if (this.selectedMap.get(this.items.get(position)) == null) {
                    wasSelected = false;
                } else {
                    wasSelected = ((Boolean) this.selectedMap.get(this.items.get(position))).booleanValue();
                }
                // A new selection is allowed only below the limit of 9, while deselecting is
                // always allowed. Example: with 9 selected, tapping a selected photo drops the
                // count to 8, but tapping an unselected one calls onLimitReached.
                if (this.selectedCount != 9 || wasSelected) {
                    this.selectedMap.put(photo, Boolean.valueOf(!wasSelected));
                    if (!wasSelected) {
                        this.selectedCount++;
                    } else {
                        this.selectedCount--;
                    }
                    // Rebinds only this cell so its mask updates before the listener is told.
                    notifyItemRangeChanged(position, 1);
                    this.listener.onSelectionChanged((Photo) this.items.get(position), !wasSelected);
                    return;
                }
                this.listener.onLimitReached();
            }
        }
    }

    public final void deselect(Photo photo) {
        // The photo must already have a flag in selectedMap. The flag is flipped rather than
        // forced to false, and the count always drops by one.
        boolean selected = ((Boolean) this.selectedMap.get(photo)).booleanValue();
        this.selectedCount--;
        this.selectedMap.put(photo, Boolean.valueOf(!selected));
        notifyItemRangeChanged(this.items.indexOf(photo), 1);
    }

    public final void deselectAll(List<Photo> unselectPhotos) {
        for (Photo selectedPhoto : unselectPhotos) {
            // Each photo passed has its flag forced to false and the count lowered by one,
            // whatever its previous flag. Cells are refreshed only for photos still found in
            // items.
            this.selectedMap.put(selectedPhoto, Boolean.valueOf(false));
            this.selectedCount--;
            int indexPhoto = this.items.indexOf(selectedPhoto);
            if (indexPhoto != -1) {
                notifyItemRangeChanged(indexPhoto, 1);
            }
        }
    }

    public final void select(Photo photo) {
        // Adds a selection without checking the limit of 9; the photo needs to be in items for
        // indexOf to find its cell.
        this.selectedCount++;
        this.selectedMap.put(photo, Boolean.valueOf(true));
        notifyItemRangeChanged(this.items.indexOf(photo), 1);
    }
}
