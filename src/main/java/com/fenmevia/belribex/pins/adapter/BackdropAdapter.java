/*
 * Shows a grid of backdrop choices in which adapter positions 0 and 1 are two fixed entries and
 * every later position p binds items[p - 2], so the count is the list size plus two. Selection is
 * spread over three pieces of state: firstSelected, secondSelected, and selectedItem together with
 * its flag in selectedMap. Each click handler clears the other two when it takes a new choice.
 * Each kind of choice posts its own EventBus event for subscribers to apply. A locked backdrop
 * sends a non-VIP user to VipIntroductionActivity instead of being selected.
 */
package com.fenmevia.belribex.pins.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.VipIntroductionActivity;
import com.fenmevia.belribex.pins.poster.Backdrop;
import com.fenmevia.belribex.pins.text.NonEmptyPair;
import com.fenmevia.belribex.pins.text.NonEmptyText;
import com.fenmevia.belribex.pins.text.TextPair;
import com.fenmevia.belribex.util.VipManager;
import com.fenmevia.belribex.widget.RoundFrameLayout;
import com.belribex.commons.base.BaseActivity;
import com.belribex.commons.util.DrawableBuilder;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 背景Adapter
 */
public final class BackdropAdapter extends RecyclerView.Adapter {
    /**
     * Backdrops for positions 2 onward; the caller fills this list and must then notify the
     * adapter.
     */
    public List<Backdrop> items;

    public Activity activity;
    /**
     * Per-backdrop highlight flag keyed by the Backdrop object; a missing key counts as not
     * selected.
     */
    HashMap<Backdrop, Boolean> selectedMap = new HashMap<>();
    /**
     * The backdrop currently taken, or null when a fixed entry or nothing is chosen; used to find
     * and un-highlight its row at items.indexOf(selectedItem) + 2.
     */
    Backdrop selectedItem = null;
    /**
     * Read once at construction and re-read from VipManager on each backdrop click, so lock icons
     * can lag until the user taps a backdrop.
     */
    public boolean isVip;

    // 第一项、第二项
    boolean firstSelected = false;
    /**
     * Flags for the fixed entries at positions 0 and 1; taking either clears the other, and taking
     * a backdrop clears both.
     */
    boolean secondSelected = false;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fk, parent, false);
        return new BackdropViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BackdropViewHolder) holder, position);
    }

    public BackdropAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList<>();
        isVip = VipManager.checkVip(activity);
    }

    private void bindItem(final BackdropViewHolder holder, int position) {
        // Stores the bound position on the row view so the backdrop click handler can read it
        // back; the key is the same id as the image view.
        holder.itemView.setTag(R.id.ud, position);
        if (position == 0) {
            holder.lockIcon.setVisibility(View.GONE);
            holder.image.setImageResource(R.drawable.dw);
            // Selection
            if (firstSelected) {
                holder.selectionOverlay.setVisibility(View.VISIBLE);
                DrawableBuilder builder = new DrawableBuilder();
                // Converts dp to pixels rounded to nearest: at density 2.0, 4.8 dp gives (int)(9.6
                // + 0.5) = 10 px radius and 4.0 dp gives (int)(8.0 + 0.5) = 8 px stroke; solid
                // color 0 is the fully transparent ARGB value.
                builder.cornerRadius = (int) (activity.getResources().getDisplayMetrics().density * 4.8f + 0.5f);
                builder.strokeWidth = (int) (activity.getResources().getDisplayMetrics().density * 4.0f + 0.5f);
                builder.strokeColor = ContextCompat.getColor(activity, R.color.cx);
                builder.solidColor = 0;
                builder.gradientColors = null;
                GradientDrawable drawable = builder.build();
                // View.setBackground exists only from API 16, so older devices fall back to the
                // deprecated setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= 16) {
                    holder.selectionOverlay.setBackground(drawable);
                } else {
                    holder.selectionOverlay.setBackgroundDrawable(drawable);
                }
            } else {
                holder.selectionOverlay.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    com.growingio.android.sdk.b.g.ʻ(this, v);
                    // Tapping the first entry while it is already selected does nothing; otherwise
                    // it takes the selection, clears entry 1 and any backdrop, and refreshes each
                    // changed row.
                    if (!firstSelected) {
                        firstSelected = true;
                        notifyItemChanged(0);
                        if (secondSelected) {
                            secondSelected = false;
                            notifyItemChanged(1);
                        }
                        if (selectedItem != null) {
                            selectedMap.put(selectedItem, false);
                            // Adding 2 turns the list index into the adapter position past the two
                            // fixed entries.
                            notifyItemChanged(items.indexOf(selectedItem) + 2);
                            selectedItem = null;
                        }
                        // Subscribers receive an empty NonEmptyText for this entry.
                        EventBus.getDefault().post(new NonEmptyText(""));
                    }
                }
            });
        } else if (position == 1) {
            holder.lockIcon.setVisibility(View.GONE);
            holder.image.setImageResource(R.drawable.dx);
            // Selection
            if (secondSelected) {
                holder.selectionOverlay.setVisibility(View.VISIBLE);
                DrawableBuilder builder = new DrawableBuilder();
                builder.cornerRadius = (int) (activity.getResources().getDisplayMetrics().density * 4.8f + 0.5f);
                builder.strokeWidth = (int) (activity.getResources().getDisplayMetrics().density * 4.0f + 0.5f);
                builder.strokeColor = ContextCompat.getColor(activity, R.color.cx);
                builder.solidColor = 0;
                builder.gradientColors = null;
                GradientDrawable drawable = builder.build();
                if (Build.VERSION.SDK_INT >= 16) {
                    holder.selectionOverlay.setBackground(drawable);
                } else {
                    holder.selectionOverlay.setBackgroundDrawable(drawable);
                }
            } else {
                holder.selectionOverlay.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    com.growingio.android.sdk.b.g.ʻ(this, v);
                    // Mirrors entry 0: takes the selection, then clears entry 0 and any selected
                    // backdrop.
                    if (!secondSelected) {
                        secondSelected = true;
                        notifyItemChanged(1);
                        if (firstSelected) {
                            firstSelected = false;
                            notifyItemChanged(0);
                        }
                        if (selectedItem != null) {
                            selectedMap.put(selectedItem, false);
                            notifyItemChanged(items.indexOf(selectedItem) + 2);
                            selectedItem = null;
                        }
                        // This entry signals with an empty NonEmptyPair rather than a
                        // NonEmptyText.
                        EventBus.getDefault().post(new NonEmptyPair("", ""));
                    }
                }
            });
        } else {
            final Backdrop backdrop = items.get(position - 2);
            // Map.get returns null for a backdrop never toggled; checking first avoids unboxing
            // null into a NullPointerException.
            boolean selected = selectedMap.get(backdrop) == null ? false : selectedMap.get(backdrop);
            // A missing asset yields a null drawable, which leaves the image empty.
            holder.image.setImageDrawable(loadThumbnail(backdrop.getBackdropImage()));
            // Selection
            if (selected) {
                holder.selectionOverlay.setVisibility(View.VISIBLE);
                DrawableBuilder builder = new DrawableBuilder();
                builder.cornerRadius = (int) (activity.getResources().getDisplayMetrics().density * 4.8f + 0.5f);
                builder.strokeWidth = (int) (activity.getResources().getDisplayMetrics().density * 4.0f + 0.5f);
                builder.strokeColor = ContextCompat.getColor(activity, R.color.cx);
                builder.solidColor = 0;
                builder.gradientColors = null;
                GradientDrawable drawable = builder.build();
                if (Build.VERSION.SDK_INT >= 16) {
                    holder.selectionOverlay.setBackground(drawable);
                } else {
                    holder.selectionOverlay.setBackgroundDrawable(drawable);
                }
            } else {
                holder.selectionOverlay.setVisibility(View.GONE);
            }
            // Lock
            if (backdrop.getLock() == 1 && !isVip) {
                holder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                holder.lockIcon.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    com.growingio.android.sdk.b.g.ʻ(this, v);
                    // Membership may have changed since the last bind; on a change every row is
                    // rebound so lock icons match before the lock check below.
                    boolean property = VipManager.checkVip(activity);
                    if (isVip != property) {
                        isVip = property;
                        notifyDataSetChanged();
                    }
                    if (backdrop.getLock() == 1 && !isVip) {
                        // Locked for this user: the VIP introduction screen opens and the
                        // selection is left unchanged.
                        activity.startActivity(new Intent(activity, VipIntroductionActivity.class));
                        BaseActivity.pushVertical(activity, true);
                    } else {
                        // Reads the position stored at bind time from the row's tag.
                        int position = (int) (v.getTag(R.id.ud));
                        Backdrop backdropT = items.get(position - 2);
                        // Tapping the backdrop already held in selectedItem does nothing, so a
                        // second tap cannot deselect it.
                        if (backdropT != selectedItem) {
                            boolean selected = selectedMap.get(backdropT) == null ? false : selectedMap.get(backdropT);
                            selectedMap.put(backdropT, !selected);
                            notifyItemChanged(position);
                            // Only a false-to-true flip takes the selection and posts an event; a
                            // flag that was true without being selectedItem is just cleared.
                            if (!selected) {
                                if (firstSelected) {
                                    firstSelected = false;
                                    notifyItemChanged(0);
                                }
                                if (secondSelected) {
                                    secondSelected = false;
                                    notifyItemChanged(1);
                                }
                                if (selectedItem == null) {
                                    selectedItem = backdrop;
                                } else {
                                    // The previous backdrop loses its flag and its row highlight
                                    // before being replaced.
                                    selectedMap.put(selectedItem, false);
                                    notifyItemChanged(items.indexOf(selectedItem) + 2);
                                    selectedItem = backdrop;
                                }

                                // Posts the backdrop's image name and color as a TextPair for
                                // subscribers.
                                EventBus.getDefault().post(new TextPair(backdrop.getBackdropImage(), backdrop.getBackdropColor()));
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public final int getItemCount() {
        // At least 2 even with a null or empty list, because the fixed entries always show.
        return items != null ? items.size() + 2 : 2;
    }

    /**
     * Decodes assets/patterns/thumbnail/<name>.png, so name "stripes" reads
     * patterns/thumbnail/stripes.png; an IOException is logged and null returned.
     */
    private Drawable loadThumbnail(String name) {
        Drawable drawable = null;
        try {
            InputStream inputStream = activity.getAssets().open("patterns/thumbnail/" + name + ".png");
            drawable = Drawable.createFromStream(inputStream, null);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * Holds the row's subviews, looked up once at creation so binding avoids repeated findViewById
     * calls.
     */
    public static final class BackdropViewHolder extends RecyclerView.ViewHolder {
        RoundFrameLayout lockContainer;
        ImageView image;
        ImageView lockIcon;
        View selectionOverlay;

        // init subviews
        public BackdropViewHolder(View itemView) {
            super(itemView);
            lockContainer = itemView.findViewById(R.id.gm);
            image = itemView.findViewById(R.id.ud);
            lockIcon = itemView.findViewById(R.id.n6);
            selectionOverlay = itemView.findViewById(R.id.xr);
        }
    }
}
