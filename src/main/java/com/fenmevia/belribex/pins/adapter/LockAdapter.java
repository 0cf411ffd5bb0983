/*
 * Shows thumbnails of template files in a RecyclerView, highlights the selected one and marks
 * locked ones for users who have not paid. Each path is read with WfFileReader: the chunk read
 * with 2 supplies the image bytes, and the chunk read with 1 is text scanned for a lock flag that
 * is cached by position. Tapping an item checks VIP status again. A locked item with no payment
 * opens PaymentActivity; any other item is reported to the listener and receives the selection
 * border. imageSize must be set above zero before binding, or rows get no image, lock icon or
 * click handler.
 */
package com.fenmevia.belribex.pins.adapter;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.payment.PaymentActivity;
import com.fenmevia.belribex.pins.render.WfFileReader;
import com.fenmevia.belribex.util.VipManager;
import com.fenmevia.belribex.widget.RoundFrameLayout;
import com.belribex.commons.util.DrawableBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class LockAdapter extends RecyclerView.Adapter {
    private final static String TAG = LockAdapter.class.getSimpleName();

    static final class LockHolder extends RecyclerView.ViewHolder {
        private RoundFrameLayout container;
        private ImageView image;
        private ImageView lockIcon;
        private View border;

        public LockHolder(View view) {
            super(view);
            container = (RoundFrameLayout) view.findViewById(R.id.qj);
            image = (ImageView) view.findViewById(R.id.nn);
            lockIcon = (ImageView) view.findViewById(R.id.n6);
            border = view.findViewById(R.id.xr);
        }
    }

    /**
     * This value is passed to readChunk for both chunks; while it is 0, bindItem skips loading
     * entirely.
     */
    public int imageSize = 0;

    private List<String> paths;

    public OnPathSelectListener listener;
    public Activity activity;
    /**
     * The value -1 means no item is selected; the border is drawn only on the row whose bound
     * position equals this value.
     */
    public int selectedPosition = -1;

    /**
     * Entries are written only by fetchLockState and only when the lock key is found, so items
     * without the key are read from the file again on every check.
     */
    private HashMap<Integer, Integer> lockCache; //0--不加锁， 1--加锁

    /**
     * The VIP status is taken in the constructor and refreshed on every click; when it is true, no
     * lock icon or payment screen appears.
     */
    public boolean hasPaid;

    public LockAdapter(Activity activity, List<String> paths) {
        super();
        this.activity = activity;
        this.paths = paths;
        lockCache = new HashMap<Integer, Integer>();

        hasPaid = VipManager.checkVip(activity);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int position) {
        View view = LayoutInflater.from(activity).inflate(R.layout.hk, viewGroup, false);
        LockHolder holder = new LockHolder(view);
        return holder;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder view, int position) {
        this.bindItem((LockHolder) view, position);
    }

    private void bindItem(final LockHolder holder, final int position) {
        if (position == selectedPosition) {
            holder.border.setVisibility(View.VISIBLE);
            DrawableBuilder builder = new DrawableBuilder();
            // Sizes in dp are converted to pixels with rounding; at density 3 the radius is
            // (int)(5.7 + 0.5) = 6 px and the stroke is (int)(6 + 0.5) = 6 px.
            builder.cornerRadius = (int) (1.9f * activity.getResources().getDisplayMetrics().density + .5f);
            int strokeColor = ContextCompat.getColor(activity, R.color.cx);
            builder.strokeWidth = (int) (2 * activity.getResources().getDisplayMetrics().density + 0.5f);
            builder.strokeColor = strokeColor;
            builder.solidColor = 0;
            builder.gradientColors = null;
            GradientDrawable drawable = builder.build();
            // setBackground exists from API 16; older versions use setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.border.setBackground(drawable);
            } else {
                holder.border.setBackgroundDrawable(drawable);
            }
        } else {
            holder.border.setVisibility(View.GONE);
        }

        final String path = paths.get(position);
        // The previous item's image, click handler and lock icon are cleared from a reused holder.
        Glide.with(activity).clear(holder.image);
        holder.image.setOnClickListener(null);
        holder.lockIcon.setVisibility(View.GONE);
        if (path != null && imageSize > 0) {
            WfFileReader.WfChunk chunk = null;
            try {
                // readChunk may return null or throw; on an IOException the row keeps its cleared
                // image, hidden lock icon and no click handler.
                chunk = WfFileReader.readChunk(path, 2, imageSize);
                if (chunk != null) {
                    byte[] data = chunk.data;
                    if (data != null) {
                        ((GlideRequests) Glide.with(activity))
                                .asBitmap().load(data).centerCrop()
                                .into(holder.image);
                    }
                    // The handler is attached whenever the chunk exists, even if its data is null
                    // and no image was loaded.
                    holder.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            com.growingio.android.sdk.b.g.ʻ(this, v);
                            boolean isVip = VipManager.checkVip(activity);
                            // If VIP status changed since the last check, every row is rebound so
                            // that the lock icons match it.
                            if (hasPaid != isVip) {
                                hasPaid = isVip;
                                notifyDataSetChanged();
                            }
                            // When the item is locked and there is no payment, only the payment
                            // screen opens; the selection stays where it was.
                            if (isLocked(path, position) == 1 && !hasPaid) {
                                PaymentActivity.start(activity, "从在线海报库", true);
                            } else {
                                if (listener != null) {
                                    listener.onItemSelected(path);
                                }

                                // The previous row is refreshed first to drop its border, then the
                                // new row; getAdapterPosition is used because the captured
                                // position may be out of date.
                                notifyItemChanged(selectedPosition);
                                selectedPosition = holder.getAdapterPosition();
                                notifyItemChanged(selectedPosition);
                            }
                        }
                    });
                }
                // This step also runs when the image chunk was null, so such rows can still show a
                // lock icon.
                if (isLocked(path, position) != 1 || hasPaid) {
                    holder.lockIcon.setVisibility(View.GONE);
                } else {
                    holder.lockIcon.setVisibility(View.VISIBLE);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final int getItemCount() {
        return paths == null ? 0 : paths.size();
    }

    public interface OnPathSelectListener {
        public void onItemSelected(String path);
    }

    /**
     * The cached flag is preferred; if reading the cached value fails, the file is read instead.
     */
    private int isLocked(String path, int position) {
        int lock = 0;
        if (lockCache.containsKey(position)) {
            try {
                lock = lockCache.get(position).intValue();
            } catch (Exception e) {
                e.printStackTrace();
                lock = fetchLockState(path, position);
            }
        } else {
            lock = fetchLockState(path, position);
        }

        return lock;
    }

    /**
     * The chunk is decoded as text in the platform default charset, and the first occurrence of
     * the six-character lock key with its colon is found. The single character after the colon
     * decides the state, and only "1" counts as locked. For text containing "lock":1, substring(i
     * + 6, i + 7) is "1". The i < length - 7 test keeps that substring in range by requiring at
     * least two characters after the colon.
     */
    private int fetchLockState(String path, int position) {
        int lock = 0;
        try {
            WfFileReader.WfChunk chunk = WfFileReader.readChunk(path, 1, imageSize);
            if (chunk != null) {
                byte[] data = chunk.data;
                if (data != null) {
                    String str = new String(data);
                    int i = str.indexOf("lock\":");
                    if ((i >= 0) & (i < str.length() - 7)) {
                        String value = str.substring(i + 6, i + 6 + 1);
                        if (value.equals("1")) {
                            lock = 1;
                        }
                        // Missing keys and read errors return 0 without caching, so they are
                        // retried on the next check.
                        lockCache.put(position, lock);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lock;
    }
}
