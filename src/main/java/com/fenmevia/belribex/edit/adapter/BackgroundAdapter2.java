/*
 * Shows background choices in a list, with color entries in one layout and image entries in one of
 * two layouts picked by isExpanded. Tapping an image entry does one of two things: a locked entry
 * goes to the SelectListener, and any other entry starts its download through DownloadManager2. A
 * finished download becomes the selected background. Status changes reach the inner listener, are
 * posted to the main thread through mainHandler, written onto the bean, and passed to
 * updateSelection, which refreshes the affected rows and informs the listener. The VIP flag
 * decides which entries show a lock and is checked again on each image tap.
 */
package com.fenmevia.belribex.edit.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.ImageLoadKt;
import com.fenmevia.belribex.download.DownloadItem;
import com.fenmevia.belribex.download.DownloadManager2;
import com.fenmevia.belribex.util.VipManager;
import com.fenmevia.belribex.edit.entity.BackgroundBean;
import com.fenmevia.belribex.edit.widget.ProgressWheel;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;
import com.belribex.commons.util.DrawableBuilder;
import com.belribex.roundedcornerwidget.RoundedImageView;

import java.util.List;

public final class BackgroundAdapter2 extends BaseRecyclerAdapter<BackgroundBean> {
    /**
     * VIP state read once at construction and refreshed on each image tap; when it changes, every
     * row is rebound so lock icons match.
     */
    public boolean isVip;
    public Context context;
    public SelectListener listener;
    /**
     * Currently chosen background; only a bean whose download status is FINISHED is ever stored
     * here, and null means nothing is selected.
     */
    private BackgroundBean selectedBean;
    /**
     * Status callbacks are posted through this handler so bean status, selection and notify calls
     * all run on the main thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One shared listener is passed to every enqueue, so all downloads report into the same status
     * path.
     */
    private DownloadManager2.DownloadListener downloadListener = new DownloadStatusListener();
    /**
     * When true, non-color rows use view type 2 instead of 0; it is read each time a row's type is
     * resolved.
     */
    boolean isExpanded;

    public BackgroundAdapter2(Context context) {
        super(context);
        this.context = context;
        this.isVip = VipManager.checkVip(context);
    }

    @Override
    public final ItemViewType[] getViewTypes() {
        // These ids must match what resolveViewType returns: 0 for image rows when not expanded, 1
        // for color rows, 2 for image rows when expanded.
        return new ItemViewType[]{
                new ItemViewType(0, R.layout.g6),
                new ItemViewType(1, R.layout.g8),
                new ItemViewType(2, R.layout.g7),
        };
    }

    @Override
    public final void initItemView(View view, int itemViewType) {
    }

    @Override
    public final void bindItem(int position, View view, int itemViewType, BackgroundBean item) {
        // Only image rows get content here; bindBackgroundView does nothing for color rows.
        bindBackgroundView(position, view, item);
    }

    @Override
    public final int resolveViewType(int position) {
        // Color entries take type 1 whatever isExpanded says; bindHolder and bindBackgroundView
        // repeat this same test, so all three must change together.
        return this.items.get(position).isColorType() ? 1 : this.isExpanded ? 2 : 0;
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, final int position, List list) {
        bindHolder(holder, position, list);
    }

    private void bindHolder(final ViewHolder holder, final int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        final BackgroundBean item = this.items.get(position);
        final int viewType = this.items.get(position).isColorType() ? 1 : this.isExpanded ? 2 : 0;
        if (viewType == 0 || viewType == 2) {
            if (item != null) {
                // Image rows without a thumbnail lose any listener left over from a previous bind,
                // so a recycled row does nothing when tapped.
                if (item.getThumb() == null) {
                    holder.itemView.setOnClickListener(null);
                } else {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            com.growingio.android.sdk.b.g.ʻ(this, view);
                            // VIP is checked again on every tap so a change since the last check
                            // takes effect at once; notifyDataSetChanged redraws every lock icon.
                            boolean checkVip = VipManager.checkVip(BackgroundAdapter2.this.context);
                            if (BackgroundAdapter2.this.isVip != checkVip) {
                                BackgroundAdapter2.this.isVip = checkVip;
                                BackgroundAdapter2.this.notifyDataSetChanged();
                            }
                            // Locked entries are never downloaded here; the listener decides what
                            // happens, and the tap ends even when no listener is set.
                            if (BackgroundAdapter2.this.needsUnlock(item)) {
                                if (BackgroundAdapter2.this.listener != null) {
                                    BackgroundAdapter2.this.listener.onBackgroundClick(item);
                                }
                                return;
                            }
                            int layoutPosition = holder.getLayoutPosition();
                            int adapterPosition = holder.getAdapterPosition();
                            // only react when the holder is still bound at a stable position
                            if (layoutPosition != -1 && adapterPosition == layoutPosition) {
                                // The item is read again at the layout position; a null there
                                // clears the selection, otherwise the item captured at bind time
                                // is downloaded.
                                if (BackgroundAdapter2.this.items.get(layoutPosition) == null) {
                                    BackgroundAdapter2.this.updateSelection(null);
                                } else {
                                    BackgroundAdapter2.this.download(item);
                                }
                            }
                        }
                    });
                }
            }
        } else {
            // Color rows report a selection with a null bean and the position captured at this
            // bind, unlike image selections, which report -1.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    com.growingio.android.sdk.b.g.ʻ(this, view);
                    if (BackgroundAdapter2.this.listener != null) {
                        BackgroundAdapter2.this.listener.onSelectionChanged(null, position);
                    }
                }
            });
        }
    }

    private void bindBackgroundView(int position, View view, BackgroundBean backgroundBean) {
        int viewType = this.items.get(position).isColorType() ? 1 : this.isExpanded ? 2 : 0;
        RoundedImageView roundedImageView;
        if (viewType == 0 || viewType == 2) {
            roundedImageView = (RoundedImageView) ViewFinder.findOrCacheView(view, R.id.lq);
            if (backgroundBean.getThumb() == null) {
                // Without a thumbnail the tile shows only a fixed fill color, and
                // setImageResource(0) clears any image left by a recycled row.
                roundedImageView.setCustomBackgroundColor(-854793);
                roundedImageView.setImageResource(0);
            } else {
                roundedImageView.setCustomBackgroundColor(0);
                StringBuilder sb = new StringBuilder();
                sb.append(backgroundBean.isLocalResource() ? "file:///android_asset/a/" : "");
                sb.append(backgroundBean.getThumb());
                ImageLoadKt.loadUrl(roundedImageView, sb.toString());
            }
            ProgressWheel progressWheel = (ProgressWheel) ViewFinder.findOrCacheView(view, R.id.t0);
            DrawableBuilder builder = new DrawableBuilder();
            builder.solidColor = 1712592410;
            builder.gradientColors = null;
            // Corner radius is 8dp rounded to pixels; at density 2.0 it gives (int)(16 + 0.5) =
            // 16.
            builder.cornerRadius = (int) (progressWheel.getContext().getResources().getDisplayMetrics().density * 8.0F + 0.5F);
            // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                progressWheel.setBackground(builder.build());
            } else {
                progressWheel.setBackgroundDrawable(builder.build());
            }
            DownloadItem.DownloadStatus downloadStatus = backgroundBean.getDownloadStatus();
            DownloadItem.DownloadStatus status = DownloadItem.DownloadStatus.DOWNLOADING;
            int showWheel = 0;
            // The wheel shows only while a download is PREPARED or DOWNLOADING; every other status
            // hides it.
            if (downloadStatus == status || downloadStatus == DownloadItem.DownloadStatus.PREPARED) {
                showWheel = 1;
            }
            progressWheel.setVisibility(showWheel != 0 ? View.VISIBLE : View.GONE);
            View lockView = ViewFinder.findOrCacheView(view, R.id.n6);
            if (needsUnlock(backgroundBean)) {
                // Visibility 0 is VISIBLE and 4 is INVISIBLE, so a hidden lock still keeps its
                // space in the layout.
                lockView.setVisibility(0);
            } else {
                lockView.setVisibility(4);
            }
        }
    }

    /**
     * True only when the unlock type is "2", the user is not VIP and the unlock flag is "0"; a
     * null bean or a null field counts as not needing unlock.
     */
    public final boolean needsUnlock(BackgroundBean backgroundBean) {
        if (backgroundBean == null || backgroundBean.getUnlockType() == null || !backgroundBean.getUnlockType().equals("2") || this.isVip) {
            return false;
        }
        if (backgroundBean.getIsUnlock() == null || !backgroundBean.getIsUnlock().equals("0")) {
            return false;
        }
        return true;
    }

    final void download(BackgroundBean backgroundBean) {
        DownloadManager2.getInstance(this.context);
        // Registers a listener whose status callback writes each reported status straight onto the
        // bean.
        DownloadManager2.notifyStatuses(backgroundBean, new DownloadManager2.DownloadListenerAdapter() {
            @Override
            public final void onDispatched() {
            }

            @Override
            public final void onStatusChanged(DownloadItem downloadItem, int i, DownloadItem.DownloadStatus status) {
                ((BackgroundBean) downloadItem).setDownloadStatus(status);
            }
        });
        DownloadItem.DownloadStatus downloadStatus = backgroundBean.getDownloadStatus();
        // A finished download is selected without being downloaded again.
        if (downloadStatus == DownloadItem.DownloadStatus.FINISHED) {
            updateSelection(backgroundBean);
        } else {
            // i is 0 while a download is prepared or running, so no second enqueue happens; any
            // other status, including FAILED or null, starts a new download.
            int i = (downloadStatus == DownloadItem.DownloadStatus.DOWNLOADING || downloadStatus == DownloadItem.DownloadStatus.PREPARED) ? 0 : 1;
            if (i != 0) {
                DownloadManager2.getInstance(this.context).enqueue(backgroundBean, this.downloadListener);
            }
        }
    }

    /**
     * Null clears the selection; a bean applies its current download status. Rows refresh through
     * notifyItemRangeChanged with a count of 1, so only the old and new entries rebind.
     */
    final void updateSelection(BackgroundBean backgroundBean) {
        if (backgroundBean == null) {
            if (this.selectedBean != null) {
                int indexOf = this.items.indexOf(this.selectedBean);
                if (indexOf >= 0) {
                    notifyItemRangeChanged(indexOf, 1);
                }
            }
            this.selectedBean = null;
            if (this.listener != null) {
                this.listener.onSelectionChanged(null, -1);
            }
        } else {
            if (backgroundBean.getDownloadStatus() == DownloadItem.DownloadStatus.FINISHED) {
                // The previous row is refreshed only when a different bean was selected; then the
                // new bean is stored and reported with position -1.
                if (!(this.selectedBean == null || this.selectedBean == backgroundBean)) {
                    int indexOf2 = this.items.indexOf(this.selectedBean);
                    if (indexOf2 >= 0) {
                        notifyItemRangeChanged(indexOf2, 1);
                    }
                }
                this.selectedBean = backgroundBean;
                if (this.listener != null) {
                    this.listener.onSelectionChanged(this.selectedBean, -1);
                }
            } else if (backgroundBean.getDownloadStatus() == DownloadItem.DownloadStatus.FAILED && this.listener != null) {
                this.listener.onDownloadFailed();
            }
            // The bean's own row is refreshed on every non-null call, so a status such as
            // DOWNLOADING redraws its progress wheel even when nothing is selected.
            int i = this.items.indexOf(backgroundBean);
            if (i >= 0) {
                notifyItemRangeChanged(i, 1);
            }
        }
    }

    /**
     * Receives taps on locked entries, download failures and selection changes; the int is the row
     * position for color taps and -1 in every other call.
     */
    public interface SelectListener {
        void onBackgroundClick(BackgroundBean backgroundBean);

        void onDownloadFailed();

        void onSelectionChanged(BackgroundBean backgroundBean, int i);
    }

    final class DownloadStatusListener implements DownloadManager2.DownloadListener {
        private DownloadStatusListener() {
        }

        @Override
        public final void onProgressChanged() {
        }

        @Override
        public final boolean[] selectSaveIndexes(boolean[] saveIndexes) {
            // Returns the given indexes unchanged, so every offered index is kept.
            return saveIndexes;
        }

        @Override
        public final void onFinished(DownloadItem downloadItem) {
        }

        @Override
        public final void onStatusChanged(DownloadItem downloadItem, int i, final DownloadItem.DownloadStatus status) {
            final BackgroundBean backgroundBean = (BackgroundBean) downloadItem;
            // Posting runs the status write and updateSelection on the main thread, whatever
            // thread calls this.
            BackgroundAdapter2.this.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // Acts only when the status differs from the bean's, so repeated reports of
                    // the same status cause no extra refresh.
                    if (status != backgroundBean.getDownloadStatus()) {
                        backgroundBean.setDownloadStatus(status);
                        BackgroundAdapter2.this.updateSelection(backgroundBean);
                    }
                }
            });
        }
    }
}
