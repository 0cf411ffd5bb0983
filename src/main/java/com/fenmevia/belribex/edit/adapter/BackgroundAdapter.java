/*
 * Drives a horizontal picker of background categories and their backgrounds, kept in one flat list
 * where each expanded category is followed directly by its BackgroundBean entries and an optional
 * null entry at index 0 acts as a "no background" header. Clicks go through selectBackground,
 * which either selects at once or queues a DownloadManager2 download and selects when it finishes.
 * changeSelection keeps the selected and previous ids, refreshes the affected rows and reports
 * through OnBackgroundSelectedListener. Download callbacks are posted to a main-thread Handler
 * before they touch the list or the adapter. attachRecyclerView must be called before scrollToItem
 * has any effect.
 */
package com.fenmevia.belribex.edit.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.edit.entity.BackgroundBean;
import com.fenmevia.belribex.edit.entity.BackgroundCategory;
import com.fenmevia.belribex.edit.widget.CenterLayoutManager;
import com.fenmevia.belribex.edit.widget.ProgressWheel;
import com.fenmevia.belribex.util.ColorUtils;
import com.fenmevia.belribex.util.RoundTransform;
import com.fenmevia.belribex.util.VipManager;
import com.fenmevia.belribex.download.DownloadItem;
import com.fenmevia.belribex.download.DownloadManager2;
import com.belribex.commons.util.DrawableBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 背景适配器
 */
public final class BackgroundAdapter extends RecyclerView.Adapter {
    /**
     * Cached from the constructor's context so each new view holder inflates without another
     * lookup.
     */
    private LayoutInflater inflater;
    Context context;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Bound to the main looper: download callbacks arrive through DownloadManager2 and are posted
     * here before they change bean status or notify the adapter.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Source categories in display order; items is rebuilt from this list, and findBackground and
     * findCategory search it rather than the flat list.
     */
    public List<BackgroundCategory> categories = new ArrayList<>();
    // List containing BackgroundCategory or BackgroundBean
    List<Object> items = new ArrayList<>();
    /**
     * When true, items holds a null placeholder at index 0, which binds as the empty "no
     * background" entry.
     */
    private boolean hasHeader = false;

    /**
     * The selected background is identified by this pair of ids rather than by object reference,
     * so it still resolves after setCategories supplies new objects.
     */
    public String selectedCategoryId;
    public String selectedBgId;
    /**
     * One level of undo for restoreSelection; changeSelection overwrites these with the outgoing
     * selection on every call.
     */
    private String previousCategoryId;
    private String previousBgId;
    public OnBackgroundSelectedListener listener;

    /**
     * Holds the given context for resources, Glide loads, VIP checks and the DownloadManager2
     * singleton.
     */
    public BackgroundAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Installs a horizontal CenterLayoutManager and binds this adapter; change animations are
     * switched off so the single-row refreshes used throughout do not cross-fade.
     */
    public final void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        layoutManager = new CenterLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(this);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every entry, whether header, category or background, uses the same layout; bind decides
        // which child views show.
        return new BackgroundViewHolder(this.inflater.inflate((int) R.layout.fy, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BackgroundViewHolder) holder, position);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    /**
     * Converts dp to pixels by density * dp + 0.5 and casting to int, which truncates toward zero.
     * At density 2.0, 11dp gives 22.5 → 22, -2dp gives -3.5 → -3, and 12.5dp gives 25.5 → 25. The
     * first entry gets 11dp, each background gets -2.5dp, a category after another non-background
     * gets -2dp, and a category straight after a background gets 12.5dp, opening a gap after an
     * expanded group.
     */
    private int leftMarginFor(int position) {
        int left = (int) ((this.context.getResources().getDisplayMetrics().density * -2.0f) + 0.5f);
        if (position == 0) {
            return (int) ((this.context.getResources().getDisplayMetrics().density * 11.0f) + 0.5f);
        }
        if (this.items.get(position) instanceof BackgroundBean) {
            return (int) ((this.context.getResources().getDisplayMetrics().density * -2.5f) + 0.5f);
        }
        if (!(this.items.get(position - 1) instanceof BackgroundBean)) {
            return left;
        }
        return (int) ((this.context.getResources().getDisplayMetrics().density * 12.5f) + 0.5f);
    }

    /**
     * Mirror of leftMarginFor for the right edge: the last entry gets 11dp, backgrounds get
     * -2.5dp, a category followed by a non-background gets -2dp, and a category followed by a
     * background gets -2.5dp. The position + 1 lookup is reached only when position is not the
     * last index.
     */
    private int rightMarginFor(int position) {
        int right = (int) ((this.context.getResources().getDisplayMetrics().density * -2.0f) + 0.5f);
        if (position == this.items.size() - 1) {
            return (int) ((this.context.getResources().getDisplayMetrics().density * 11.0f) + 0.5f);
        }
        if (this.items.get(position) instanceof BackgroundBean) {
            return (int) ((this.context.getResources().getDisplayMetrics().density * -2.5f) + 0.5f);
        }
        if (!(this.items.get(position + 1) instanceof BackgroundBean)) {
            return right;
        }
        return (int) ((this.context.getResources().getDisplayMetrics().density * -2.5f) + 0.5f);
    }

    /**
     * Binds content and then the click handler and margins; margins are recomputed on every bind
     * because an expand or collapse changes an entry's neighbours.
     */
    private void bindItem(final BackgroundViewHolder holder, int index) {
        final int position = index;
        // 绑定内容
        holder.bind(this, this.items.get(index), this.selectedCategoryId, this.selectedBgId);
        // 绑定点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                com.growingio.android.sdk.b.g.ʻ(this, v);
                // The click acts only when the holder has a position (-1 means none) and its
                // layout and adapter positions agree, so taps during a pending list change are
                // ignored.
                int layoutPosition = holder.getLayoutPosition();
                int adapterPosition = holder.getAdapterPosition();
                if (layoutPosition != -1 && adapterPosition == layoutPosition) {
                    Object object = BackgroundAdapter.this.items.get(layoutPosition);
                    if (object == null) {
                        // 默认列表项, 点击后无背景效果
                        changeSelection(null, null, true);
                    } else if (object instanceof BackgroundCategory) {
                        BackgroundAdapter.this.toggleCategory((BackgroundCategory) object);
                    } else if (object instanceof BackgroundBean) {
                        // A background whose category is locked is not selected; it is handed to
                        // onBackgroundClick, and the listener decides what to show.
                        final BackgroundBean each = (BackgroundBean) object;
                        BackgroundCategory category = BackgroundAdapter.this.findCategory(each.getCategoryId());
                        if (BackgroundAdapter.isLocked(BackgroundAdapter.this.context, category)) {
                            // 点击查看详情
                            if (BackgroundAdapter.this.listener != null) {
                                BackgroundAdapter.this.listener.onBackgroundClick(each);
                            }
                            return;
                        }
                        // 直接选中
                        BackgroundAdapter.this.selectBackground(each, true, false);
                    }
                }
            }
        });

        // 设置间隔
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        // Only the horizontal margins are replaced; the inflated top and bottom margins are kept.
        params.setMargins(leftMarginFor(position), params.topMargin, rightMarginFor(position), params.bottomMargin);
    }

    /**
     * 选中指定背景
     *
     * @param background BackgroundBean
     * @param startApply 反馈给调用者, 表示是否可以应用到模板中
     * @param selectOnFinish 下载完成后是否选中该背景
     */
    public final void selectBackground(final BackgroundBean background, final boolean startApply, final boolean selectOnFinish) {
        // A null background clears the selection without the start-apply flag, unlike the header
        // click, which passes true.
        if (background == null) {
            changeSelection(null, null, false);
        } else if (background.isLocalResource()) {
            changeSelection(background.getCategoryId(), background.getBgId(), startApply);
        } else {
            // The returned instance is discarded here; the call only ensures the singleton exists
            // before the static notifyStatuses call.
            DownloadManager2.getInstance(this.context);
            // 先同步信息
            DownloadManager2.notifyStatuses(background, new DownloadManager2.DownloadListenerAdapter() {
                @Override
                public final void onDispatched() {
                }

                @Override
                public final void onStatusChanged(DownloadItem item, int index, DownloadItem.DownloadStatus status) {
                    ((BackgroundBean) item).setDownloadStatus(status);
                }
            });
            // 判断是否已下载, 下载完成则选中该背景, 否则开始下载
            DownloadItem.DownloadStatus downloadStatus = background.getDownloadStatus();
            // A finished download selects at once; a download that is already queued or running is
            // left alone so it is not enqueued twice, and every other status starts a new
            // download.
            if (downloadStatus == DownloadItem.DownloadStatus.FINISHED) {
                changeSelection(background.getCategoryId(), background.getBgId(), startApply);
            } else if (downloadStatus == DownloadItem.DownloadStatus.DOWNLOADING || downloadStatus == DownloadItem.DownloadStatus.PREPARED) {
                // Do nothing
            } else {
                // 开始下载图片
                DownloadManager2.getInstance(this.context).enqueue(background, new DownloadManager2.DownloadListener() {
                    @Override
                    public final void onProgressChanged() {
                    }

                    @Override
                    public final void onStatusChanged(DownloadItem item, int index, final DownloadItem.DownloadStatus status) {
                        // The callback can come off the main thread, so the status write, toast,
                        // selection and row refresh are all posted to the main-thread handler.
                        BackgroundBean background = (BackgroundBean) item;
                        final BackgroundBean backgroundRef = background;
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                // A repeated callback with the status already stored does nothing,
                                // so one transition produces one toast and one selection.
                                if (status == backgroundRef.getDownloadStatus()) {
                                    return;
                                }
                                backgroundRef.setDownloadStatus(status);
                                // 取出原始列表中的背景
                                BackgroundBean bgBg = BackgroundAdapter.this.findBackground(backgroundRef.getCategoryId(), backgroundRef.getBgId());
                                if (bgBg != null) {
                                    bgBg.setDownloadStatus(status);
                                }

                                // A failure shows a toast and leaves the selection unchanged;
                                // success selects only when selectOnFinish is set, so clicks
                                // (which pass false) only download.
                                if (status == DownloadItem.DownloadStatus.FAILED) {
                                    Toast makeText = Toast.makeText(context, (int) R.string.ks, Toast.LENGTH_SHORT);
                                    makeText.show();
                                    com.growingio.android.sdk.b.g.ʻ(makeText);
                                } else if (selectOnFinish && status == DownloadItem.DownloadStatus.FINISHED) {
                                    changeSelection(backgroundRef.getCategoryId(), backgroundRef.getBgId(), startApply);
                                }
                                // The row is refreshed after either outcome so the mask and
                                // progress wheel reflect the new status; -1 means the background
                                // is in a collapsed category and has no row.
                                int index = BackgroundAdapter.this.items.indexOf(backgroundRef);
                                if (index >= 0) {
                                    BackgroundAdapter.this.notifyItemRangeChanged(index, 1);
                                }
                            }
                        });
                    }

                    @Override
                    public final void onFinished(DownloadItem item) {
                    }

                    @Override
                    public final boolean[] selectSaveIndexes(boolean[] dialogSet) {
                        return dialogSet;
                    }
                });
            }
        }
    }

    /**
     * Resolves the old and new beans by id before and after swapping the fields, refreshes the old
     * row, then expands the new bean's category (collapsing any other) so it is visible. The
     * listener hears the new bean only when it differs from the old one and its download is
     * FINISHED. When the new ids resolve to nothing, including the null/null header case, the
     * listener is told null.
     */
    final void changeSelection(String categoryId, String bgId, boolean startApply) {
        BackgroundBean oldBackground = findBackground(this.selectedCategoryId, this.selectedBgId);
        this.previousCategoryId = this.selectedCategoryId;
        this.previousBgId = this.selectedBgId;
        this.selectedCategoryId = categoryId;
        this.selectedBgId = bgId;
        BackgroundBean newBackground = findBackground(this.selectedCategoryId, this.selectedBgId);
        // 存在旧背景, 刷新旧背景
        if (oldBackground != null) {
            int index = this.items.indexOf(oldBackground);
            if (index >= 0) {
                this.notifyItemRangeChanged(index, 1);
            }
        }
        // 存在新背景, 刷新新背景
        if (newBackground != null) {
            for (int i = 0; i < this.categories.size(); i++) {
                BackgroundCategory category = this.categories.get(i);
                if (!TextUtils.isEmpty(category.getCategoryId()) && category.getCategoryId().equals(newBackground.getCategoryId())) {
                    expandCategoryAt(i);
                    break;
                }
            }
            // Selecting the already-selected background still expands its category but neither
            // reports to the listener nor refreshes its row.
            if (oldBackground != newBackground) {
                if (newBackground.getDownloadStatus() == DownloadItem.DownloadStatus.FINISHED && this.listener != null) {
                    this.listener.onBackgroundSelected(newBackground, startApply);
                }
                int index = this.items.indexOf(newBackground);
                if (index >= 0) {
                    this.notifyItemRangeChanged(index, 1);
                    return;
                }
                return;
            }
            return;
        }

        // 将当前选中的背景置为空, 刷新背景
        if (this.listener != null) {
            this.listener.onBackgroundSelected(null, startApply);
        }
    }

    /**
     * Swaps back to the ids saved by the last changeSelection and refreshes both rows, without
     * calling the listener. previousCategoryId and previousBgId are not updated, so a second call
     * selects the same pair again.
     */
    public final void restoreSelection() {
        BackgroundBean currentBg = findBackground(this.selectedCategoryId, this.selectedBgId);
        this.selectedCategoryId = this.previousCategoryId;
        this.selectedBgId = this.previousBgId;
        BackgroundBean previousBg = findBackground(this.selectedCategoryId, this.selectedBgId);

        if (currentBg != null) {
            int index = this.items.indexOf(currentBg);
            if (index >= 0) {
                this.notifyItemRangeChanged(index, 1);
            }
        }

        if (previousBg != null) {
            int index2 = this.items.indexOf(previousBg);
            if (index2 >= 0) {
                this.notifyItemRangeChanged(index2, 1);
            }
        }
    }

    /**
     * Does nothing before attachRecyclerView, or when the object is absent from the flat list,
     * such as a background in a collapsed category.
     */
    public final void scrollToItem(Object object) {
        if (this.recyclerView != null && this.layoutManager != null) {
            int index = this.items.indexOf(object);
            if (index >= 0) {
                this.recyclerView.smoothScrollToPosition(index);
            }
        }

    }

    // 设置背景类目, 可恢复原先展开的类目
    public final void setCategories(List<BackgroundCategory> list, boolean restoreExpanded) {
        // 原先的展开类目
        Set<String> set = new HashSet<String>();
        // Expanded state is captured by category id, since the new list may hold different objects
        // for the same categories.
        for (BackgroundCategory category : this.categories) {
            if (category.isExpand()) {
                set.add(category.getCategoryId());
            }
        }
        // 重新设置类目以及数据源
        this.categories.clear();
        this.categories.addAll(list);
        this.items.clear();
        // The list is rebuilt collapsed: the optional header, then the categories alone, with no
        // backgrounds until a category is expanded.
        if (this.hasHeader) {
            this.items.add(null);
        }
        this.items.addAll(this.categories);
        // 重新设置展开
        for (BackgroundCategory category : this.categories) {
            if (category.isExpand()) {
                // Incoming categories may already carry an expanded flag; it is cleared so
                // expandCategory, which skips expanded categories, will insert their backgrounds.
                category.setExpand(false);
            }
            if (restoreExpanded && set.contains(category.getCategoryId())) {
                // Unlike expandCategoryAt, this re-expands every remembered category, so several
                // can be open after a restore.
                expandCategory(this.categories.indexOf(category));
            }
        }
        this.notifyDataSetChanged();
        // Runs after the rebuild so the status load sees the new bean objects.
        refreshDownloadStatus();
    }

    // 是否含有头部
    public final void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
        // A null first entry is the header marker; an entry is inserted or removed only when the
        // stored state disagrees with the request, so repeated calls do not stack headers.
        if (!this.items.isEmpty() && this.items.get(0) == null) {
            if (!hasHeader) {
                this.items.remove(0);
                this.notifyDataSetChanged();
            }
        } else if (hasHeader) {
            this.items.add(0, null);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Either id being null yields null, which changeSelection treats as no selection. A bean
     * matches only when its own category id equals the requested one as well as its bg id.
     */
    public final BackgroundBean findBackground(String id, String bgId) {
        if (id == null || bgId == null) {
            return null;
        }
        for (BackgroundCategory each : this.categories) {
            if (id.equals(each.getCategoryId())) {
                for (BackgroundBean background : each.getBgList()) {
                    if (id.equals(background.getCategoryId()) && bgId.equals(background.getBgId())) {
                        return background;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first category with an equal id, or null for a null or unknown id; isLocked
     * treats null as unlocked.
     */
    final BackgroundCategory findCategory(String id) {
        if (id == null) {
            return null;
        }
        for (BackgroundCategory category : this.categories) {
            if (id.equals(category.getCategoryId())) {
                return category;
            }
        }
        return null;
    }

    /**
     * 获取背景数据, 更新下载状态
     */
    public final void refreshDownloadStatus() {
        // Local categories have their backgrounds marked FINISHED directly; only remote
        // backgrounds go to the LoadTask.
        List<BackgroundBean> allItems = new ArrayList<BackgroundBean>();
        for (BackgroundCategory category : this.categories) {
            if (category.isLocalResource()) {
                for (BackgroundBean item : category.getBgList()) {
                    item.setDownloadStatus(DownloadItem.DownloadStatus.FINISHED);
                }
            } else {
                allItems.addAll(category.getBgList());
            }
        }
        DownloadManager2 downloadManager = DownloadManager2.getInstance(this.context);
        // Each per-item status is written onto its bean as reported; when the task signals
        // dispatch, a single full-range refresh is posted to the main thread to redraw every row.
        DownloadManager2.DownloadListenerAdapter listenerAdapter = new DownloadManager2.DownloadListenerAdapter() {
            @Override
            public final void onDispatched() {
                BackgroundAdapter.this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        BackgroundAdapter.this.notifyItemRangeChanged(0, BackgroundAdapter.this.getItemCount());
                    }
                });
            }

            @Override
            public final void onStatusChanged(DownloadItem item, int index, DownloadItem.DownloadStatus status) {
                ((BackgroundBean) item).setDownloadStatus(status);
            }
        };
        downloadManager.ioExecutor.execute(new com.fenmevia.belribex.download.LoadTask(downloadManager, allItems, listenerAdapter));
    }

    /**
     * 将全部背景交给下载管理器在后台处理
     */
    public final void prefetchBackgrounds() {
        // Unlike refreshDownloadStatus, backgrounds of local categories are included here; the
        // task runs on the manager's taskExecutor rather than its ioExecutor.
        List<BackgroundBean> allItems = new ArrayList<BackgroundBean>();
        for (BackgroundCategory category : this.categories) {
            allItems.addAll(category.getBgList());
        }
        DownloadManager2 downloadManager = DownloadManager2.getInstance(this.context);
        downloadManager.taskExecutor.execute(new com.fenmevia.belribex.download.FetchBordersTask(downloadManager, allItems));
    }

    /**
     * Expanding also scrolls the category into view; collapsing leaves the scroll position as it
     * is.
     */
    public final void toggleCategory(BackgroundCategory category) {
        if (category.isExpand()) {
            collapseCategory(this.categories.indexOf(category));
        } else {
            expandCategoryAt(this.categories.indexOf(category));
            scrollToItem(category);
        }
    }

    /**
     * Expands the target and collapses every other expanded category, so at most one is open
     * afterwards. An index outside the categories list does nothing. Each expand or collapse looks
     * up positions with indexOf, so earlier removals in the same loop do not shift later ones.
     */
    public final void expandCategoryAt(int targetIndex) {
        if (targetIndex >= 0 && targetIndex < this.categories.size()) {
            for (int index = 0; index < this.categories.size(); index++) {
                BackgroundCategory category = this.categories.get(index);
                if (index != targetIndex && category.isExpand()) {
                    collapseCategory(index);
                } else if (index == targetIndex && !category.isExpand()) {
                    expandCategory(index);
                }
            }
        }
    }

    /**
     * The category is marked expanded even when its background list is null or empty; in that case
     * nothing is inserted.
     */
    private void expandCategory(int index) {
        if (index >= 0 && index < this.categories.size()) {
            BackgroundCategory category = this.categories.get(index);
            if (!category.isExpand()) {
                category.setExpand(true);
                // 将背景列表添加到原数据源中
                if (category.getBgList() != null && !category.getBgList().isEmpty()) {
                    int posIndex = this.items.indexOf(category);
                    // Backgrounds are inserted directly after their category, which
                    // collapseCategory relies on when it removes them.
                    this.items.addAll(posIndex + 1, category.getBgList());
                }
                this.notifyDataSetChanged();
            }
        }
    }

    private void collapseCategory(int index) {
        if (index >= 0 && index < this.categories.size()) {
            BackgroundCategory category = this.categories.get(index);
            if (category.isExpand()) {
                category.setExpand(false);
                int itemIndex = this.items.indexOf(category);
                int length = 0;
                // Counts the run of BackgroundBean entries that directly follows the category,
                // stopping at the next category, which gives the range to remove. For [null, A,
                // a1, a2, B], collapsing A gives itemIndex 1 and length 2, removing positions 2
                // and 3.
                Iterator it = this.items.listIterator(itemIndex + 1);
                while (it.hasNext() && (it.next() instanceof BackgroundBean)) {
                    length++;
                }
                if (length > 0) {
                    this.items.subList(itemIndex + 1, itemIndex + 1 + length).clear();
                }
                this.notifyDataSetChanged();
            }
        }
    }

    /**
     * onBackgroundClick receives taps on backgrounds in locked categories; onBackgroundSelected
     * receives selection changes, where null means no background.
     */
    public interface OnBackgroundSelectedListener {
        void onBackgroundClick(BackgroundBean backgroundBean);

        void onBackgroundSelected(BackgroundBean backgroundBean, boolean startApply);
    }

    public static final class BackgroundViewHolder    extends RecyclerView.ViewHolder {
        private ImageView emptyIcon;
        private View downloadMask;
        private Drawable placeholder;
        private ProgressWheel progressWheel;
        private Context context;
        private TextView nameView;
        private ImageView lockIcon;
        private ImageView thumbView;
        private ImageView selectedIcon;

        /**
         * Builds three drawables with 8dp rounded corners: a background behind the thumbnail, a
         * fill for the download mask, and the placeholder Glide shows while a thumbnail loads. The
         * placeholder is kept in a field and reused on every bind. setBackground exists only from
         * API 16, so older devices take setBackgroundDrawable.
         */
        public BackgroundViewHolder(View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            this.thumbView = (ImageView) itemView.findViewById(R.id.oc);
            this.nameView = (TextView) itemView.findViewById(R.id.a47);
            this.downloadMask = itemView.findViewById(R.id.a8_);
            this.progressWheel = (ProgressWheel) itemView.findViewById(R.id.t0);
            this.emptyIcon = (ImageView) itemView.findViewById(R.id.nc);
            this.selectedIcon = (ImageView) itemView.findViewById(R.id.ny);
            this.lockIcon = (ImageView) itemView.findViewById(R.id.n6);
            DrawableBuilder builder = new DrawableBuilder();

            builder.solidColor = -1;
            builder.gradientColors = null;
            builder.cornerRadius = (int) ((this.context.getResources().getDisplayMetrics().density * 8.0f) + 0.5f);
            View thumb = this.thumbView;
            GradientDrawable build = builder.build();
            if (Build.VERSION.SDK_INT >= 16) {
                thumb.setBackground(build);
            } else {
                thumb.setBackgroundDrawable(build);
            }
            DrawableBuilder mask = new DrawableBuilder();
            mask.solidColor = 1712592410;
            mask.gradientColors = null;
            mask.cornerRadius = (int) ((this.context.getResources().getDisplayMetrics().density * 8.0f) + 0.5f);
            GradientDrawable maskDrawable = mask.build();
            if (Build.VERSION.SDK_INT >= 16) {
                this.downloadMask.setBackground(maskDrawable);
            } else {
                this.downloadMask.setBackgroundDrawable(maskDrawable);
            }
            DrawableBuilder placeholderBuilder = new DrawableBuilder();
            placeholderBuilder.solidColor = -854793;
            placeholderBuilder.gradientColors = null;
            placeholderBuilder.cornerRadius = (int) ((this.context.getResources().getDisplayMetrics().density * 8.0f) + 0.5f);
            this.placeholder = placeholderBuilder.build();
        }

        /**
         * Each branch sets the visibility of every overlay view, because a recycled holder may
         * still show state from an entry of another kind.
         */
        final void bind(BackgroundAdapter adapter, Object item, String selectedCategoryId, String selectedBgId) {
            if (item == null) {
                loadImage("", false);
                this.nameView.setVisibility(View.INVISIBLE);
                this.downloadMask.setVisibility(View.INVISIBLE);
                this.progressWheel.setVisibility(View.INVISIBLE);
                this.selectedIcon.setVisibility(View.INVISIBLE);
                this.emptyIcon.setVisibility(View.VISIBLE);
                this.lockIcon.setVisibility(View.INVISIBLE);
            } else {
                this.emptyIcon.setVisibility(View.INVISIBLE);
                if (item instanceof BackgroundCategory) {
                    BackgroundCategory category = (BackgroundCategory) item;
                    // A category with an empty id is shown with no name label and an empty image
                    // load.
                    if (TextUtils.isEmpty(category.getCategoryId())) {
                        this.nameView.setVisibility(View.INVISIBLE);
                        loadImage("", false);
                    } else {
                        this.nameView.setVisibility(View.VISIBLE);
                        this.nameView.setText(category.getName());
                        loadImage(category.getPreview(), category.isLocalResource());
                        String color = category.getLabelColor();
                        // A category without a label colour uses a fixed default, and
                        // ColorUtils.parseColor receives a fallback int for a string it cannot
                        // parse.
                        if (TextUtils.isEmpty(color)) {
                            color = "#FF5D79";
                        }
                        // 设置类目标签背景
                        DrawableBuilder builder = new DrawableBuilder();
                        builder.solidColor = ColorUtils.parseColor(color, -41607);
                        builder.gradientColors = null;
                        builder = builder.cornerRadii(this.context, new float[]{0.0f, 0.0f, 0.0f, 0.0f, 8.0f, 8.0f, 8.0f, 8.0f});

                        View view = this.nameView;
                        GradientDrawable build = builder.build();
                        if (Build.VERSION.SDK_INT >= 16) {
                            view.setBackground(build);
                        } else {
                            view.setBackgroundDrawable(build);
                        }
                    }
                    this.downloadMask.setVisibility(View.INVISIBLE);
                    this.progressWheel.setVisibility(View.INVISIBLE);
                    this.selectedIcon.setVisibility(View.INVISIBLE);
                    this.lockIcon.setVisibility(BackgroundAdapter.isLocked(this.context, category) ? View.VISIBLE : View.INVISIBLE);
                } else if (item instanceof BackgroundBean) {
                    this.nameView.setVisibility(View.INVISIBLE);
                    BackgroundBean background = (BackgroundBean) item;
                    loadImage(background.getThumb(), background.isLocalResource());
                    DownloadItem.DownloadStatus status = background.getDownloadStatus();
                    boolean loading = status == DownloadItem.DownloadStatus.DOWNLOADING || status == DownloadItem.DownloadStatus.PREPARED;
                    // The dark mask covers every background whose download is not FINISHED; the
                    // spinner shows only while it is queued or downloading.
                    this.downloadMask.setVisibility(status == DownloadItem.DownloadStatus.FINISHED ? View.INVISIBLE : View.VISIBLE);
                    this.progressWheel.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
                    // Selection is drawn only when both ids match; getCategoryId and getBgId are
                    // called on the bean, so each must be non-null.
                    this.selectedIcon.setVisibility(background.getCategoryId().equals(selectedCategoryId) && background.getBgId().equals(selectedBgId) ? View.VISIBLE : View.INVISIBLE);
                    ImageView imageView = this.lockIcon;
                    // 获取当前背景所属的背景类目是否上锁, 判断会员是否失效
                    int visibility = BackgroundAdapter.isLocked(this.context, adapter.findCategory(background.getCategoryId())) ? View.VISIBLE : View.INVISIBLE;
                    imageView.setVisibility(visibility);
                }
            }
        }

        /**
         * Local resources are read from the app's assets under the "a/" folder; all images are
         * centre-cropped and rounded with an 8 radius, with the shared placeholder shown while
         * they load.
         */
        private void loadImage(String url, boolean local) {
            if (local) {
                url = "file:///android_asset/a/".concat(url);
            }
            ((GlideRequests) Glide.with(this.context)).load(url).placeholder(placeholder).centerCrop().apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new RoundTransform(this.context, 8.0f))).into(this.thumbView);
        }
    }

    /**
     * Locked only when the category exists, its unlock type is "2", its unlock flag is "0", and
     * VipManager reports no VIP for this context; a null category is never locked.
     */
    static boolean isLocked(Context context, BackgroundCategory category) {
        return category != null && "2".equals(category.getUnlockType()) && "0".equals(category.getIsUnlock()) && !VipManager.checkVip(context);
    }
}
