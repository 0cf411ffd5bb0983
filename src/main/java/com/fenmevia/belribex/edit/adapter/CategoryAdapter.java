/*
 * Shows a list of background categories; each row holds a title and its own horizontal list of
 * backgrounds, driven by a BackgroundAdapter2. Child adapters are created on the first bind at a
 * position and cached in childAdapters. When a row is recycled, its child list's scroll state goes
 * into savedStates, and it is restored when the row is bound again. setItems empties both caches,
 * so a position never reuses data from a previous list. Picking a background calls
 * finishAllExcept(MainActivity.class) and opens PhotoEditActivity with a BackgroundResource built
 * from the item; the child entry at index 0 opens the editor with a plain white color instead.
 */
package com.fenmevia.belribex.edit.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.fenmevia.belribex.MainActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.WebActivity;
import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.edit.PhotoEditActivity;
import com.fenmevia.belribex.edit.cache.IntervalTimer;
import com.fenmevia.belribex.edit.cache.ResourceJson;
import com.fenmevia.belribex.edit.entity.BackgroundBean;
import com.fenmevia.belribex.edit.entity.BackgroundCategory;
import com.fenmevia.belribex.widget.ToastHelper;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;
import com.belribex.belribex.model.BackgroundResource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class CategoryAdapter extends BaseRecyclerAdapter<BackgroundCategory> {
    /**
     * One child adapter per outer position, so binding the same position again reuses the adapter
     * and its items instead of rebuilding them.
     */
    private SparseArray<BackgroundAdapter2> childAdapters = new SparseArray<BackgroundAdapter2>();
    /**
     * Saved LayoutManager state per outer position, written in onViewRecycled and read when that
     * position is bound again.
     */
    private SparseArray<Parcelable> savedStates = new SparseArray<Parcelable>();

    /**
     * Held weakly so the adapter does not keep the Activity alive. The click and download-failure
     * handlers do nothing once it is gone, finishing or destroyed.
     */
    WeakReference<Activity> activityRef;

    @Override
    public final void initItemView(View view, int i) {

    }

    @Override
    public final void bindItem(int position, View view, int viewType, BackgroundCategory item) {
        bindData(position, view, (BackgroundCategory) item);
    }

    private void bindData(int position, View view, BackgroundCategory category) {
        final RecyclerView childRecycler = (RecyclerView) ViewFinder.findOrCacheView(view, R.id.vi);
        final TextView subTitle = (TextView) ViewFinder.findOrCacheView(view, R.id.a4z);

        if (category != null) {
            subTitle.setText(category.getName());
        }
        // The first bind at a position builds and wires a new child adapter; later binds take the
        // else branch and reattach the cached one.
        if (childAdapters.get(position) == null) {
            final BackgroundAdapter2 childAdapter = new BackgroundAdapter2(view.getContext());
            childAdapter.isExpanded = true;
            childAdapter.listener = new BackgroundAdapter2.SelectListener() {
                // One timer per listener, so the click throttle applies separately to each
                // category row.
                private IntervalTimer timer = new IntervalTimer();

                @Override
                public final void onBackgroundClick(BackgroundBean item) {
                    Activity activity = activityRef.get();
                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                        IntervalTimer clickTimer = timer;
                        long currentTimeMillis = System.currentTimeMillis();
                        // ignore clicks that come faster than the timer's interval
                        boolean tooFrequent = currentTimeMillis - clickTimer.lastTickTime < clickTimer.interval;
                        // The timestamp is updated even for ignored clicks, so rapid clicks keep
                        // being ignored. For example, with a 500 ms interval, clicks at 0, 300 and
                        // 600 ms open only the first one, because 600 minus 300 is still under
                        // 500.
                        clickTimer.lastTickTime = currentTimeMillis;
                        if (!tooFrequent) {
                            WebActivity.start(activity, item.getH5Url());
                        }
                    }
                }

                @Override
                public final void onSelectionChanged(BackgroundBean item, int itemIndex) {
                    // Index 0 of the child list is handled as the blank entry. It opens the editor
                    // with an empty path and a white color flagged for use as the background, with
                    // no resource id or categories.
                    if (itemIndex == 0) {
                        BelribexApplication.instance.finishAllExcept(MainActivity.class);
                        BackgroundResource resource = new BackgroundResource("", null);
                        resource.setColor(Color.WHITE);
                        resource.setUseBgColor( true);
                        resource.setUseDefaultBgColor( false);
                        BelribexApplication.instance.startedFromBackground = true;
                        PhotoEditActivity.start(activityRef.get(), "", resource, null);
                    } else if (item != null) {
                        BelribexApplication.instance.finishAllExcept(MainActivity.class);
                        String key;
                        // Local resources take directory index 1 and remote ones take index 0,
                        // while the file name always uses index 0. The joined key becomes both the
                        // editor's path and the resource path.
                        if (item.isLocalResource() ) {
                            key = item.getDestFileDir(1).concat("/").concat(item.getDestFileName(0));
                        } else {
                            key = item.getDestFileDir(0).concat("/").concat(item.getDestFileName(0));
                        }
                        // The resource id is serialized from a type code plus the category and
                        // background ids; the categories list holds only this item's own category.
                        String resId = ResourceJson.toJson( "7", item.getCategoryId(), item.getBgId());
                        List<String> categories = new ArrayList<String>();
                        categories.add(item.getCategoryId());
                        BackgroundResource resource = new BackgroundResource(resId, categories);
                        resource.setPath(key);
                        resource.setColor(Color.WHITE);
                        resource.setUseBgColor(false);
                        resource.setUseDefaultBgColor(false);

                        BelribexApplication.instance.startedFromBackground = true;
                        PhotoEditActivity.start(activityRef.get(), key, resource, null);
                    }
                }

                @Override
                public final void onDownloadFailed() {
                    Activity activity = activityRef.get();
                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                        ToastHelper.showStatusToast(activity);
                    }
                }
            };

            childRecycler.setHasFixedSize(true);
            final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false);
            childRecycler.setLayoutManager(layoutManager);
            childRecycler.setAdapter(childAdapter);

            // The adapter is cached only for a non-null category. For a null category, the child
            // list is shown empty and a new adapter is built on the next bind at that position.
            if (category != null) {
                childAdapter.setItems(category.getBgList(), true);
                childAdapters.put(position, childAdapter);
            }
        } else {
            // Each rebind gets a fresh LayoutManager, because the recycled row view may have last
            // shown another position. The saved state is restored onto the new manager before the
            // adapter is attached.
            final LinearLayoutManager childLayoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false);
            childRecycler.setLayoutManager(childLayoutManager);
            if (savedStates.get(position) != null) {
                Parcelable state = savedStates.get(position);
                // restore the child list's saved scroll state
                if (state instanceof LinearLayoutManager.SavedState) {
                    childLayoutManager.onRestoreInstanceState(state);
                }
            }
            // Reattaching the cached adapter keeps that row's items without reloading them.
            childRecycler.setAdapter(childAdapters.get(position));
        }
    }

    public CategoryAdapter(Activity activity) {
        super(activity);
        this.activityRef = new WeakReference<Activity>(activity);
    }


    @Override
    public final int resolveViewType(int position) {
        return 0;
    }

    @Override
    public final ItemViewType[] getViewTypes() {
        return new ItemViewType[]{
                new ItemViewType(0, R.layout.h7),
        };
    }

    @Override
    public final void onViewRecycled(ViewHolder view) {
        // The position at recycle time is the key for the saved state. If there is no layout
        // manager, null is stored, so the restore branch in bindData skips that position.
        final int pos = view.getAdapterPosition();
        final RecyclerView childRecycler = (RecyclerView) view.itemView.findViewById(R.id.vi);
        final RecyclerView.LayoutManager state = childRecycler.getLayoutManager();
        // keep the child list's scroll state for when the row is bound again
        if (state != null) {
            savedStates.put(pos, state.onSaveInstanceState());
        } else {
            savedStates.put(pos, null);
        }

        super.onViewRecycled(view);
    }

    @Override
    public final void setItems(List<BackgroundCategory> items, boolean notify) {
        // Both caches are keyed by position, so they are cleared before the new list replaces the
        // old one; otherwise rows would show the previous list's adapters and scroll offsets.
        childAdapters.clear();
        savedStates.clear();
        super.setItems(items, notify);
    }
}
