/*
 * Feeds a horizontal RecyclerView of filter thumbnails whose items are always a null header, the
 * shared "original" entry, the favorite filters in favor order, and then the filters of categories
 * that are not hidden. reload starts a background thread that reads FilterStore and may fetch
 * remote category info; the rebuilt lists are swapped into items on the main thread. A loading
 * flag, guarded by lock, defers scrollToCategory calls until that load ends. Selection is kept as
 * a category id and filter id pair, and changing it refreshes the affected rows and scrolls to
 * them. bindRecyclerView is needed before any scrolling happens, and release cancels requests,
 * stops the GL render thread and unregisters the event listener.
 */
package com.fenmevia.belribex.edit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.GetRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.edit.cache.EventDispatcher;
import com.fenmevia.belribex.edit.cache.FilterBitmapTransform;
import com.fenmevia.belribex.edit.cache.FilterStore;
import com.fenmevia.belribex.edit.cache.IntervalTimer;
import com.fenmevia.belribex.edit.entity.FilterCategory;
import com.fenmevia.belribex.edit.entity.FilterFavor;
import com.fenmevia.belribex.edit.entity.FilterItem;
import com.fenmevia.belribex.edit.entity.RemoteCategoryInfo;
import com.fenmevia.belribex.edit.widget.CenterLayoutManager;
import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.net.ApiCallback;
import com.fenmevia.belribex.util.ApiRequests;
import com.fenmevia.belribex.util.ColorUtils;
import com.fenmevia.belribex.util.RoundTransform;
import com.fenmevia.belribex.util.VipManager;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;
import com.belribex.commons.util.DrawableBuilder;
import com.belribex.filter.GlImageProcessor;
import com.belribex.filter.PbufferRenderer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as its own item click listener and as an EventDispatcher listener, so a dropped
 * instance stays registered until release is called.
 */
public final class FilterListAdapter extends BaseRecyclerAdapter<FilterItem> implements
        BaseRecyclerAdapter.OnItemClickListener, EventDispatcher.EventListener {
    /**
     * Guards loading and pendingCategoryId.
     */
    private final Object lock = new Object();
    Context context;
    /**
     * Favorite filters in favor order. The same objects can also be in otherFilters, so one item
     * may appear twice in items.
     */
    private List<FilterItem> packageFilters;

    /**
     * Created lazily on the first bind after a source bitmap is set, and shared by every
     * FilterBitmapTransform that bind creates.
     */
    private GlImageProcessor imageLoader;
    private IntervalTimer clickTimer = new IntervalTimer();
    /**
     * Set and cleared together with thumbBytes: the scaled source bitmap and its PNG encoding.
     */
    private Bitmap thumbBitmap;
    private byte[] thumbBytes;
    private Handler handler;
    private CenterLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private FilterItem originalFilter;
    public FilterCallback listener;
    /**
     * When this and selectedFilterId are both null, the header item counts as selected.
     */
    public String selectedCategoryId;
    public String selectedFilterId;
    List<FilterItem> otherFilters;
    private boolean loading = false;
    private String pendingCategoryId;
    /**
     * The last remote info that arrived with code "1", reused by loads that do not refresh.
     */
    List<RemoteCategoryInfo> remoteCategoryInfo = null;

    public FilterListAdapter(Context context) {
        super(context);
        this.context = context;
        packageFilters = new ArrayList<>();
        otherFilters = new ArrayList<>();
        handler = new Handler(Looper.getMainLooper());
        onItemClickListener = this;
        // Seeds items with the header and the original entry, so position 0 and 1 exist before any
        // data loads.
        clear(false);
        EventDispatcher.addListener(this);
    }

    @Override
    public void onEvent(String event, String arg, int status) {
        // Event "2" reloads whatever the status. Other events act only when status is 0: "0"
        // rebinds every row, and "1" reloads only when arg is "2".
        if (event == null) {
            return;
        }

        switch (event) {
            case "2":
                reload(true);
                break;
            default:
                if (status == 0) {
                    switch (event) {
                        case "0":
                            notifyDataSetChanged();
                            break;
                        case "1":
                            if ("2".equals(arg)) {
                                reload(true);
                            }
                            break;
                    }
                }
                break;
        }
    }

    @Override
    public ItemViewType[] getViewTypes() {
        return new ItemViewType[]{
                new ItemViewType(0, R.layout.gg),
                new ItemViewType(1, R.layout.gf)
        };
    }

    @Override
    public int resolveViewType(int position) {
        // Only the null header at position 0 uses view type 0. Every filter entry, the original
        // included, uses type 1.
        if (position == 0 && items.get(position) == null) {
            return 0;
        }
        return 1;
    }

    @Override
    public void initItemView(View convertView, int viewType) {
        if (viewType == 0) {
            // The header gets a top-to-bottom pink gradient with 8dp corners. For example, a
            // density of 2 gives (int)(16 + 0.5) = 16 px.
            View view = ViewFinder.findOrCacheView(convertView, R.id.a6r);
            DrawableBuilder builder = new DrawableBuilder();
            builder.orientation = GradientDrawable.Orientation.TOP_BOTTOM;
            builder.gradientColors = new int[]{0xFFFF7DA4, 0xFFFF7593};
            final float density = context.getResources().getDisplayMetrics().density;
            builder.cornerRadius = (int) (8 * density + 0.5f);
            GradientDrawable drawable = builder.build();
            if (Build.VERSION.SDK_INT >= 16) {
                view.setBackground(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }
        }
    }

    @Override
    public void bindItem(int position, View convertView, int viewType, FilterItem item) {
        bindFilterItem(position, convertView, viewType, (FilterItem) item);
    }

    public boolean isLocked(FilterItem filterItem) {
        FilterCategory category = filterItem.getCategory();
        // Locked only when the category's unlock type is "2", it is not yet unlocked ("0"), and
        // VipManager reports no VIP for the user. Items without a category are never locked.
        return category != null && "2".equals(category.getUnlockType())
                && "0".equals(category.getIsUnlock()) && !VipManager.checkVip(context);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // A call with payloads does a partial rebind that only updates the lock badge of filter
        // rows. Without payloads the full bind runs.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            int itemViewType = resolveViewType(position);
            switch (itemViewType) {
                case 1:
                    View convertView = holder.itemView;
                    ImageView vipIndicator = (ImageView) ViewFinder.findOrCacheView(convertView, R.id.mi);
                    if (isLocked(items.get(position))) {
                        vipIndicator.setVisibility(View.VISIBLE);
                    } else {
                        vipIndicator.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
    }

    private void bindFilterItem(int position, View convertView, int viewType, FilterItem item) {
        switch (viewType) {
            case 0:
                // header item, set up in initItemView
                break;
            default:
                View labelGroup = ViewFinder.findOrCacheView(convertView, R.id.pp);
                ImageView thumb = (ImageView) ViewFinder.findOrCacheView(convertView, R.id.mh);
                TextView name = (TextView) ViewFinder.findOrCacheView(convertView, R.id.a47);
                ImageView vipIndicator = (ImageView) ViewFinder.findOrCacheView(convertView, R.id.mi);
                View label = ViewFinder.findOrCacheView(convertView, R.id.a8d);
                ImageView orderIndicator = (ImageView) ViewFinder.findOrCacheView(convertView, R.id.mg);
                final boolean selected = isSelected(item);
                name.setText(item.getName());
                if (isLocked(item)) {
                    vipIndicator.setVisibility(View.VISIBLE);
                } else {
                    vipIndicator.setVisibility(View.INVISIBLE);
                }
                // The order badge is shown on the selected entry unless that entry is the original
                // filter.
                orderIndicator.setVisibility(selected && item != getOriginalFilter()
                        ? View.VISIBLE : View.INVISIBLE);
                final FilterCategory category = item.getCategory();
                String labelColor = category != null ? category.getLabelColor() : "#C9CED6";
                // Group edges pick one of four backgrounds and the 6 or 0 corner radii below. An
                // entry alone in its group is both start and end, so it is rounded on both sides.
                final boolean groupStart = isGroupStart(item, position);
                final boolean groupEnd = isGroupEnd(item, position);
                if (groupStart) {
                    if (groupEnd) {
                        labelGroup.setBackgroundResource(R.drawable.j2);
                    } else {
                        labelGroup.setBackgroundResource(R.drawable.j3);
                    }
                } else {
                    if (groupEnd) {
                        labelGroup.setBackgroundResource(R.drawable.j5);
                    } else {
                        labelGroup.setBackgroundResource(R.drawable.j4);
                    }
                }
                int radius = groupStart ? 6 : 0;
                int endRadius = groupEnd ? 6 : 0;
                if (selected) {
                    label.setVisibility(View.VISIBLE);
                    DrawableBuilder labelBuilder = new DrawableBuilder();
                    labelBuilder.shape = 0;
                    // The label and placeholder put the radii in the first four slots and the name
                    // in the last four, so the two round opposite edges of the same tile.
                    DrawableBuilder labelRadiiBuilder = labelBuilder.cornerRadii(context,
                            new float[]{radius, radius, endRadius, endRadius, 0.0F, 0.0F, 0.0F, 0.0F});
                    // The category's label colour is used if it parses; otherwise the light grey
                    // fallback is used. Items without a category use the fixed grey string.
                    labelRadiiBuilder.solidColor = ColorUtils.parseColor(labelColor, 0xFFF2F4F7);
                    labelRadiiBuilder.gradientColors = null;
                    GradientDrawable labelDrawable = labelRadiiBuilder.build();
                    if (Build.VERSION.SDK_INT >= 16) {
                        label.setBackground(labelDrawable);
                    } else {
                        label.setBackgroundDrawable(labelDrawable);
                    }
                } else {
                    label.setVisibility(View.INVISIBLE);
                }
                DrawableBuilder nameBuilder = new DrawableBuilder();
                nameBuilder.shape = 0;
                DrawableBuilder nameRadiiBuilder = nameBuilder.cornerRadii(context,
                        new float[]{0.0F, 0.0F, 0.0F, 0.0F, endRadius, endRadius, radius, radius});
                nameRadiiBuilder.solidColor = ColorUtils.parseColor(labelColor, 0xFFF2F4F7);
                nameRadiiBuilder.gradientColors = null;
                GradientDrawable drawable = nameRadiiBuilder.build();
                if (Build.VERSION.SDK_INT >= 16) {
                    name.setBackground(drawable);
                } else {
                    name.setBackgroundDrawable(drawable);
                }
                DrawableBuilder placeholderBuilder = new DrawableBuilder();
                placeholderBuilder.shape = 0;
                DrawableBuilder placeholderRadiiBuilder = placeholderBuilder.cornerRadii(context,
                        new float[]{radius, radius, endRadius, endRadius, 0.0F, 0.0F, 0.0F, 0.0F});
                placeholderRadiiBuilder.solidColor = 0xFFF2F4F7;
                placeholderRadiiBuilder.gradientColors = null;
                final GradientDrawable placeholder = placeholderRadiiBuilder.build();
                // When a source bitmap is set, every tile shows that bitmap rendered through its
                // own filter path. Glide caching is turned off, so each bind decodes the current
                // thumbBytes again instead of reusing an image built from an earlier source.
                if (thumbBitmap != null) {
                    if (imageLoader == null) {
                        imageLoader = new GlImageProcessor(context, thumbBitmap);
                    }
                    ((GlideRequests) Glide.with(context))
                            .load(thumbBytes)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                            .placeholder(placeholder)
                            .transform(
                                    new FilterBitmapTransform(item.getFilterPath(), imageLoader),
                                    new RoundTransform(context, radius, endRadius, 0.0F, 0.0F)
                            ).into(thumb);
                } else {
                    String thumbPath = item.getThumb();
                    if (!TextUtils.isEmpty(thumbPath)) {
                        // A relative thumb path is read from the app assets. For example, "x.png"
                        // becomes an android_asset URI, while http, file or absolute paths are
                        // loaded as given.
                        if (!thumbPath.startsWith("http")
                                && !thumbPath.startsWith("file")
                                && thumbPath.charAt(0) != '/') {
                            thumbPath = "file:///android_asset/" + thumbPath;
                        }
                        ((GlideRequests) Glide.with(context))
                                .load(thumbPath)
                                .placeholder(placeholder)
                                .apply(RequestOptions.bitmapTransform(
                                        new RoundTransform(context, radius, endRadius, 0.0F, 0.0F)))
                                .into(thumb);
                    } else {
                        // An empty thumb path leaves only the grey rounded placeholder.
                        thumb.setImageDrawable(placeholder);
                    }
                }
                break;
        }
    }

    /**
     * Because && binds tighter than ||, this is true when the item is null, or when the previous
     * entry has a different category object (compared by identity) and the two are not both
     * favorites, or when the position is the first one after the favorites. With 3 favorites,
     * items are header 0, original 1, favorites 2 to 4, so position 5 always starts a group.
     */
    private boolean isGroupStart(FilterItem item, int position) {
        if (position <= 0) {
            return true;
        }
        FilterItem previous = items.get(position - 1);
        return item == null
                || !(previous != null && item.category == previous.getCategory())
                && !(packageFilters.contains(item) && packageFilters.contains(previous))
                || position == packageFilters.size() + 2;
    }

    /**
     * This mirrors isGroupStart. The last favorite, at packageFilters.size() + 1, always ends a
     * group, as does the last position. With 3 favorites that is position 4. If there are no
     * favorites, it is the original at position 1.
     */
    final boolean isGroupEnd(FilterItem item, int position) {
        if (position >= getItemCount() - 1) {
            return true;
        }
        FilterItem next = items.get(position + 1);
        return item == null
                || !(next != null && item.category == next.getCategory())
                && !(packageFilters.contains(item) && packageFilters.contains(next))
                || position == packageFilters.size() + 1;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Header taps are throttled. lastTickTime is updated even on a suppressed tap, so if the
        // interval were 500 ms, taps at 0, 300 and 700 ms would fire only the first.
        if (position == 0 && items.get(position) == null) {
            if (listener != null) {
                // Ignore repeated clicks within the timer's interval.
                IntervalTimer timer = clickTimer;
                long currentTime = System.currentTimeMillis();
                boolean timesUp = currentTime - timer.lastTickTime < timer.interval;
                timer.lastTickTime = currentTime;
                if (!timesUp) {
                    listener.onNoneSelected();
                }
            }
        } else if (items.get(position) == getOriginalFilter()) {
            if (listener != null) {
                listener.onOriginalSelected(true);
            }
        } else {
            FilterItem item = items.get(position);
            if (listener != null) {
                listener.onFilterSelected(item, position, true);
            }
        }
    }

    public void setSourceBitmap(Bitmap source) {
        // Stops the current processor's render thread by posting the teardown to that thread, and
        // marks the renderer destroyed so it is not torn down twice. The next bind builds a new
        // processor from the new bitmap.
        if (imageLoader != null) {
            PbufferRenderer renderer = imageLoader.offscreen;
            if (!renderer.destroyed && renderer.renderThread != null) {
                PbufferRenderer.RenderThread renderThread = renderer.renderThread;
                if (renderThread.renderer != null) {
                    renderThread.handler.post(new RenderThreadTeardown(renderThread));
                }
                renderer.destroyed = true;
            }
            imageLoader = null;
        }
        if (source != null) {
            final float density = context.getResources().getDisplayMetrics().density;
            final int targetWidth = (int) (60 * density + 0.5f);
            final int targetHeight = (int) (60 * density + 0.5f);
            final int sourceWidth = source.getWidth();
            final int sourceHeight = source.getHeight();
            // Scales so the smaller ratio fits the 60dp target, which fills the target on one
            // side. For example, at a density of 2 the target is 120 px: a 1200x800 source gives
            // ratios 10 and 6.67, scale 0.15, and a 180x120 result. A 200x100 source exceeds only
            // the width, so the minimum ratio is 0.83 and it is scaled up 1.2 to 240x120.
            float scale = sourceWidth > targetWidth || sourceHeight > targetHeight ?
                    1 / Math.min(
                            sourceWidth / (float) targetWidth,
                            sourceHeight / (float) targetHeight
                    ) : 1;
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            thumbBitmap = Bitmap.createBitmap(source, 0, 0,
                    sourceWidth, sourceHeight, matrix, false);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // The PNG bytes are what Glide loads in bindFilterItem, so they must match
            // thumbBitmap.
            thumbBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            thumbBytes = outputStream.toByteArray();
        } else {
            thumbBitmap = null;
            thumbBytes = null;
        }
        // Posted so the rebind runs on the main thread, even when the bitmap is set from another
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public void release() {
        // Cancels any remote category request tagged with this adapter, so its callbacks will not
        // update a released adapter.
        OkGo.getInstance().cancelTag(this);
        if (imageLoader != null) {
            PbufferRenderer renderer = imageLoader.offscreen;
            if (!renderer.destroyed && renderer.renderThread != null) {
                PbufferRenderer.RenderThread renderThread = renderer.renderThread;
                if (renderThread.renderer != null) {
                    renderThread.handler.post(new RenderThreadTeardown(renderThread));
                }
                renderer.destroyed = true;
            }
            imageLoader = null;
        }
        thumbBitmap = null;
        thumbBytes = null;
        EventDispatcher.removeListener(this);
    }

    public FilterItem getOriginalFilter() {
        // Created once and then kept. Its identity is what onItemClick and selectFilter compare
        // with ==, and clear puts this same object at position 1.
        if (originalFilter == null) {
            originalFilter = new FilterItem();
            originalFilter.setName(context.getString(R.string.kk));
            originalFilter.setFilterId("");
            originalFilter.setThumb("原图.png");
        }
        return originalFilter;
    }

    public void updateFilterLists(List<FilterFavor> favors, List<FilterCategory> filterCategories,
                                  List<String> hidden, boolean isSwipe) {
        // Reuse existing items by tag.
        Map<String, FilterItem> recycled = new HashMap<>();
        for (FilterItem item : otherFilters) {
            recycled.put(item.getTag(), item);
        }
        for (FilterItem item : packageFilters) {
            recycled.put(item.getTag(), item);
        }
        // Rebuild lists.
        final List<FilterItem> newPackageFilters = new ArrayList<>();
        List<FilterItem> allFilters = new ArrayList<>();
        for (FilterCategory category : filterCategories) {
            for (FilterItem item : category.getFilterList()) {
                FilterItem recycledItem = recycled.get(item.getTag());
                FilterItem newItem = recycledItem != null ? recycledItem : new FilterItem();
                newItem.copyFrom(item);
                allFilters.add(newItem);
            }
        }
        // Collect the favored items from the rebuilt list in favor order.
        for (FilterFavor favor : favors) {
            for (FilterItem item : allFilters) {
                if (item.getCategoryId().equals(favor.getCategoryId())
                        && item.getFilterId().equals(favor.getFilterId())) {
                    newPackageFilters.add(item);
                    break;
                }
            }
        }
        final List<FilterItem> newOtherFilters = new ArrayList<>();
        for (FilterItem item : allFilters) {
            // Items of hidden categories are left out of otherFilters.
            if (!hidden.contains(item.getCategoryId())) {
                newOtherFilters.add(item);
            }
        }
        // items and the filter lists are only changed on the main thread, while this method can
        // run on the loader thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                packageFilters.clear();
                packageFilters.addAll(newPackageFilters);
                otherFilters.clear();
                otherFilters.addAll(newOtherFilters);
                rebuildItems();
            }
        });
        // Only the final update of a load ends it. The asset-only preview from loadFilters passes
        // false, so scroll requests stay pending until the remote reply or its error.
        if (isSwipe) {
            synchronized (lock) {
                loading = false;
                if (pendingCategoryId != null) {
                    // lock is reentrant, so the nested call enters it again. Because loading is
                    // now false, it posts the scroll instead of storing the category again.
                    scrollToCategory(pendingCategoryId);
                    pendingCategoryId = null;
                }
            }
        }
    }

    final void rebuildItems() {
        // Keeps the fixed order header, original, favorites, others. The offsets in isGroupStart
        // and isGroupEnd depend on it.
        clear(false);
        items.addAll(packageFilters);
        items.addAll(otherFilters);
        notifyDataSetChanged();
    }

    @Override
    public void clear(boolean notify) {
        items.clear();
        // items.get(0) is always null and items.get(1) is always the original entry. Code such as
        // resolveViewType and the header click check depends on this.
        items.add(null); // header item
        items.add(getOriginalFilter());
        if (notify) {
            notifyDataSetChanged();
        }
    }

    private boolean isSelected(FilterItem item) {
        // A filter item is compared by its ids and not by identity, so both copies of a favorite
        // show as selected.
        return item == null ? selectedCategoryId == null && selectedFilterId == null :
                item.getCategoryId().equals(selectedCategoryId)
                        && item.getFilterId().equals(selectedFilterId);
    }

    private boolean isSelectedIds(String categoryId, String filterId) {
        // A null-tolerant form of the same test, used where the incoming ids may be null.
        return (categoryId == null ? selectedCategoryId == null : categoryId.equals(selectedCategoryId))
                && (filterId == null ? selectedFilterId == null : filterId.equals(selectedFilterId));
    }

    /**
     * Finds the item with the given ids among the adapter's items.
     *
     * @param categoryId The category id.
     * @param filterId   The filter id.
     * @return The matching item, or null if there is none.
     */
    public FilterItem findFilter(String categoryId, String filterId) {
        // Searches in items order, so for a favorite the copy in the favorites section is the one
        // returned. A null result also covers the header and ids that are not loaded yet.
        for (FilterItem candidate : items) {
            if (candidate != null
                    && candidate.getCategoryId().equals(categoryId)
                    && candidate.getFilterId().equals(filterId)) {
                return candidate;
            }
        }
        return null;
    }

    public FilterItem getSelectedFilter() {
        return findFilter(selectedCategoryId, selectedFilterId);
    }

    public void selectFilter(String categoryId, String filterId, boolean callListener,
                             int position, boolean cameraMode) {
        // The listener is told only about a real change. An id pair that is not found is reported
        // as the original, the same as the original entry itself.
        if (callListener && !isSelectedIds(categoryId, filterId)) {
            FilterItem filter = findFilter(categoryId, filterId);
            if (filter == getOriginalFilter() || filter == null) {
                if (this.listener != null) {
                    this.listener.onOriginalSelected(cameraMode);
                }
            } else {
                if (this.listener != null) {
                    this.listener.onFilterSelected(filter, items.indexOf(filter), cameraMode);
                }
            }
        }
        // The stored selection and scrolling are updated even when callListener is false.
        changeSelection(categoryId, filterId, position);
    }

    private void changeSelection(String categoryId, String filterId, int position) {
        // Both items are found before and after the ids change, so the rows that lose and gain the
        // highlight can be refreshed.
        FilterItem oldSelected = findFilter(selectedCategoryId, selectedFilterId);
        selectedCategoryId = categoryId;
        selectedFilterId = filterId;
        FilterItem newSelected = findFilter(selectedCategoryId, selectedFilterId);
        if (oldSelected != newSelected) {
            if (oldSelected != null) {
                // A favorite sits at two positions, and both rows must be rebound.
                int lastIndex = items.lastIndexOf(oldSelected);
                int firstIndex = items.indexOf(oldSelected);
                notifyItemRangeChanged(lastIndex, 1);
                if (lastIndex != firstIndex) {
                    notifyItemRangeChanged(firstIndex, 1);
                }
            }
            if (newSelected != null) {
                int lastIndex = items.lastIndexOf(newSelected);
                int firstIndex = items.indexOf(newSelected);
                notifyItemRangeChanged(lastIndex, 1);
                if (lastIndex != firstIndex) {
                    notifyItemRangeChanged(firstIndex, 1);
                }
                // A position given by the caller is used as is when it is one of the item's rows.
                // Otherwise the code scrolls to the caller's position if it is visible, or else to
                // whichever copy is nearer the visible range. For example, with rows 10 to 15
                // visible and copies at 3 and 20, 10 - 3 = 7 is not less than 20 - 15 = 5, so it
                // scrolls to 20.
                if (position == -1 || (firstIndex != position && lastIndex != position)) {
                    if (recyclerView != null && layoutManager != null) {
                        int firstVisible = layoutManager.findFirstVisibleItemPosition();
                        int lastVisible = layoutManager.findLastVisibleItemPosition();
                        if (firstVisible <= position && position <= lastVisible) {
                            scrollToPosition(position);
                        } else {
                            if (firstVisible - firstIndex < lastIndex - lastVisible) {
                                scrollToPosition(firstIndex);
                            } else {
                                scrollToPosition(lastIndex);
                            }
                        }
                    }
                } else {
                    scrollToPosition(position);
                }
            } else {
                // When the new ids match no item, the view scrolls back to the header.
                scrollToPosition(0);
            }
        }
    }

    final void scrollToPosition(int position) {
        // Positions outside the list, such as -1 from an item that is not found, and calls made
        // before bindRecyclerView are ignored.
        if (this.recyclerView != null && position >= 0 && position < getItemCount()) {
            CenterLayoutManager manager = layoutManager;
            RecyclerView recyclerView = this.recyclerView;
            new RecyclerView.State();
            RecyclerView.SmoothScroller scroller =
                    new CenterLayoutManager.CenterSmoothScroller(recyclerView.getContext());
            scroller.setTargetPosition(position);
            manager.startSmoothScroll(scroller);
        }
    }

    public void bindRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addItemDecoration(new SpacingDecoration(this), -1);
        // The layout manager is kept in a field because changeSelection and scrollToPosition read
        // the visible range and start scrolls through it.
        recyclerView.setLayoutManager(layoutManager = new CenterLayoutManager(context, CenterLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(this);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Change animations are turned off so the selection and lock refreshes from
        // notifyItemRangeChanged rebind in place without a crossfade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }

    public void reload(final boolean refresh) {
        synchronized (lock) {
            // Set before the thread starts, so a scrollToCategory that follows at once is deferred
            // until this load ends.
            loading = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Without a cached remote reply, a non-refresh reload still goes to the network.
                loadFilters(refresh || remoteCategoryInfo == null);
            }
        }).start();
    }

    public void scrollToCategory(final String categoryId) {
        synchronized (lock) {
            // The request is stored, and a later one replaces it. It is replayed when
            // updateFilterLists or onError clears loading.
            if (loading || recyclerView == null) {
                pendingCategoryId = categoryId;
            } else {
                pendingCategoryId = null;
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        FilterItem item = null;
                        for (FilterItem test : otherFilters) {
                            // Only non-favorite entries are searched, and lastIndexOf picks the
                            // row in the others section when the same object is also a favorite.
                            if (categoryId.equals(test.getCategoryId())) {
                                item = test;
                                break;
                            }
                        }
                        if (item != null) {
                            scrollToPosition(items.lastIndexOf(item));
                        }
                    }
                });
            }
        }
    }

    final void loadFilters(final boolean refresh) {
        final List<FilterFavor> favors = FilterStore.loadFavors(context);
        final List<String> hidden = FilterStore.loadHiddenCategories(context);
        final List<FilterCategory> categories = FilterStore.loadCategories(context);
        // A non-refresh load applies the cached remote info to freshly read categories and ends
        // the load.
        if (!refresh) {
            applyRemoteInfo(categories, remoteCategoryInfo);
            updateFilterLists(favors, categories, hidden, true);
        } else {
            // On the first load, the bundled asset categories are shown at once while the remote
            // info is fetched.
            if (otherFilters.isEmpty()) {
                final List<FilterCategory> assetCategories =
                        FilterStore.loadAssetCategories(context);
                updateFilterLists(favors, assetCategories, hidden, false);
            }
            final List<String> categoryIds = new ArrayList<>();
            for (FilterCategory category : categories) {
                categoryIds.add(category.getCategoryId());
            }
            HttpParams params = new HttpParams();
            // The local category ids go as one bracketed, comma-separated string. For example, ids
            // a and b become "[a, b]".
            params.put("packageJson", Arrays.toString(categoryIds.toArray()));
            // Cancels any earlier request with the same tag, so only the latest reload's reply is
            // applied.
            OkGo.getInstance().cancelTag(this);
            GetRequest request = OkGo.get("https://api.example/v1/" + "filter/packageInfo");
            ApiRequests.addCommonHeaders(context, request.getHeaders(), null);
            request.tag(this)
                    .params(params)
                    .execute(new ApiCallback<ApiResult<List<RemoteCategoryInfo>>>(ApiResult.class) {
                        @Override
                        public void onSuccess(ApiResult<List<RemoteCategoryInfo>> result) {
                            // Only code "1" applies the result and caches it for later non-refresh
                            // loads. Any other code arrives in onError.
                            if ("1".equals(result.getCode())) {
                                remoteCategoryInfo = result.getData();
                                applyRemoteInfo(categories, remoteCategoryInfo);
                                updateFilterLists(favors, categories, hidden, true);
                            }
                        }

                        // A failed request or any other code leaves the lists as they are and
                        // clears the loading flag.
                        @Override
                        public void onError(com.lzy.okgo.model.Response response) {
                            super.onError(response);
                            // This runs on failure and on codes other than "1", so the flag is
                            // cleared and pending scrolls run even when the lists were not
                            // updated.
                            synchronized (lock) {
                                loading = false;
                                if (pendingCategoryId != null) {
                                    scrollToCategory(pendingCategoryId);
                                    pendingCategoryId = null;
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Changes the given categories in place. When ids repeat in infoList, the later entry wins.
     * Categories without a match, or every category when infoList is null, keep their stored name
     * and unlock fields.
     */
    static void applyRemoteInfo(List<FilterCategory> categories,
                                List<RemoteCategoryInfo> infoList) {
        Map<String, RemoteCategoryInfo> infoMap = new HashMap<>();
        if (infoList != null) {
            for (RemoteCategoryInfo candidate : infoList) {
                infoMap.put(candidate.getCategoryId(), candidate);
            }
        }
        for (FilterCategory category : categories) {
            RemoteCategoryInfo info = infoMap.get(category.getCategoryId());
            if (info != null) {
                category.setName(info.getName());
                category.setUnlockType(info.getUnlockType());
                category.setIsUnlock(info.getIsUnlock());
                category.setH5Url(info.getH5Url());
            }
        }
    }

    /**
     * Adds spacing after each item, wider at the end of a group and none after the last item.
     */
    static final class SpacingDecoration extends RecyclerView.ItemDecoration {

        private final int groupSpacing;
        private final int itemSpacing;
        private FilterListAdapter adapter;

        SpacingDecoration(FilterListAdapter adapter) {
            this.adapter = adapter;
            final float density = adapter.context.getResources().getDisplayMetrics().density;
            // At a density of 2 this gives 28 px after a group's last entry and 4 px between
            // entries in a group.
            this.groupSpacing = (int) (14 * density + 0.5f);
            this.itemSpacing = (int) (2 * density + 0.5f);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            FilterItem item = adapter.items.get(position);
            // Only the right offset is set, which in this horizontal list is the gap before the
            // next entry. The header is never last, because the original entry always follows it.
            int end = item != null && position == adapter.items.size() - 1 ?
                    0 : adapter.isGroupEnd(item, position) ? groupSpacing : itemSpacing;
            outRect.set(0, 0, end, 0);
        }
    }

    /** Ends the render thread of a dropped renderer on that thread, as PbufferRenderer.finalize does. */
    private static final class RenderThreadTeardown implements Runnable {
        private final PbufferRenderer.RenderThread thread;

        RenderThreadTeardown(PbufferRenderer.RenderThread thread) {
            this.thread = thread;
        }

        @Override
        public void run() {
            // Runs on the render thread itself. Its queued messages are dropped and its looper
            // quit only after the EGL teardown, so the thread ends once this runnable returns.
            thread.destroyEgl();
            thread.handler.removeCallbacksAndMessages(null);
            thread.handler.getLooper().quit();
        }
    }

    public interface FilterCallback {
        /**
         * Sent only for a tap on the header that passes the click throttle.
         */
        void onNoneSelected();

        /**
         * The position is the tapped row, or the first index of the found item when it comes from
         * selectFilter.
         */
        void onFilterSelected(FilterItem item, int position, boolean cameraMode);

        void onOriginalSelected(boolean cameraMode);
    }
}
