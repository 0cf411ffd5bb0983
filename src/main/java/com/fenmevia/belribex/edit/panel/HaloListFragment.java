/*
 * Fragment showing halo overlay items in a four-column grid: first the bundled items from the
 * cache, then a paged list from the server. On view creation it registers for EventDispatcher
 * events and starts HaloCacheLoader on a background thread. That loader's UI-thread step fills the
 * adapter and calls loadHalos, which on refresh puts localHalos ahead of the server items and on
 * load-more appends them. Tapping an unlocked item touches its cache file, broadcasts it for use
 * and closes the panel; tapping a locked item opens its H5 page, with rapid repeat taps ignored.
 * selectCategory holds a scroll request until data is present.
 */
package com.fenmevia.belribex.edit.panel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.WebActivity;
import com.fenmevia.belribex.base.LazyLoadFragment;
import com.fenmevia.belribex.edit.adapter.ThumbnailAdapter2;
import com.fenmevia.belribex.util.CacheDirs;
import com.fenmevia.belribex.edit.cache.EventDispatcher;
import com.fenmevia.belribex.edit.cache.IntervalTimer;
import com.fenmevia.belribex.edit.entity.HaloGroup;
import com.fenmevia.belribex.edit.entity.OverlayItem;
import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.net.ApiCallback;
import com.fenmevia.belribex.util.ApiRequests;
import com.fenmevia.belribex.util.StickerFileHelper;
import com.fenmevia.belribex.util.VipManager;
import com.fenmevia.belribex.widget.ToastHelper;
import com.umeng.analytics.MobclickAgent;
import com.belribex.commons.refresh.RefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HaloListFragment extends LazyLoadFragment implements EventDispatcher.EventListener {
    /**
     * Read from the arguments and sent as the "tule_type" analytics parameter on each item click.
     */
    private String type;

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Package-visible so that HaloCacheUpdater can fill it from the UI thread.
     */
    ThumbnailAdapter2 adapter;

    /**
     * One-based page index sent as "index". A refresh resets it to 1, and each non-empty response
     * advances it.
     */
    private int page = 1;

    /**
     * Set by HaloCacheLoader on its background thread. While it is still null, a refresh shows
     * only the server items.
     */
    List<OverlayItem> localHalos = null;
    /**
     * Scroll request kept until data is loaded. It is cleared after use, either in selectCategory
     * or in the network success handler.
     */
    private String pendingCategoryId = null;

    /**
     * The type is stored under the argument key that onCreateView and initView read back.
     */
    public static HaloListFragment newInstance(String type) {
        Bundle args = new Bundle();
        HaloListFragment fragment = new HaloListFragment();
        args.putString("intent_extra_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.e2, container, false);
        // Binds the views and creates the adapter and refresh layout before the loader thread
        // starts, so HaloCacheUpdater finds the adapter in place.
        onViewClick(view);
        type = getArguments().getString("intent_extra_type");
        // 监听事件
        EventDispatcher.addListener(this);
        // 初始化缓存
        new Thread(new HaloCacheLoader(this)).start();
        return view;
    }

    @Override
    public final void onViewClick(View view) {
        // click listeners
        view.findViewById(R.id.ly).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });

        refreshLayout = view.findViewById(R.id.tz);
        recyclerView = view.findViewById(R.id.vw);

        initRecyclerView();
        initRefreshLayout();
    }

    @Override
    public final void initView() {
        // Reads the type, registers for events and starts a HaloCacheLoader, the same steps that
        // onCreateView takes.
        type = getArguments().getString("intent_extra_type");
        // 监听事件
        EventDispatcher.addListener(this);
        // 初始化缓存
        new Thread(new HaloCacheLoader(this)).start();
    }

    @Override
    public final void onDestroy() {
        // Removing the listener stops EventDispatcher from calling onEvent on this fragment once
        // it is destroyed.
        super.onDestroy();
        // 取消监听事件
        EventDispatcher.removeListener(this);
    }

    @Override
    public final void lazyLoad() {
        // 懒加载
        loadHalos(true);
    }

    @Override
    public final boolean needsLoad() {
        // True when the adapter is empty or the item at index 4 has no preview.
        return adapter.items.isEmpty() || adapter.items.get(4).getPreview() == null;
    }

    @Override
    public final void showOffline() {
    }

    // 选中指定分类
    public final void selectCategory(String categoryId) {
        pendingCategoryId = categoryId;
        // If data is already present, the scroll happens now and the request is cleared. Otherwise
        // the next successful load performs it.
        if (pendingCategoryId != null && !needsLoad()) {
            scrollToCategory(pendingCategoryId);
            pendingCategoryId = null;
        }
    }

    // 调整缓存文件最后修改时间
    public static void touchCacheFile(Context context, String categoryId, String wfUrl) {
        // The cache file lives in the secondary halo directory under a folder named by categoryId,
        // with a file name taken from the md5 of wfUrl.
        String localPath = CacheDirs.getSecondaryHaloDir(context).getPath().concat(File.separator).concat(categoryId);
        String localName = StickerFileHelper.md5FileName(wfUrl);
        File file = new File(localPath, localName);
        if (file.exists()) {
            long lastModified = System.currentTimeMillis();
            // The file and its category folder get the same timestamp, so both record the latest
            // use.
            file.setLastModified(lastModified);
            file.getParentFile().setLastModified(lastModified);
        }
    }

    // 使用后调整缓存最后使用时间
    private void touchHalo(OverlayItem item) {
        // Bundled items live in the built-in cache, not in the secondary directory, so there is
        // nothing to touch for them.
        if (item == null || item.isLocalResource()) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        touchCacheFile(activity, item.getCategoryId(), item.getWfUrl());
    }

    // 定位到指定分类
    private void scrollToCategory(String categoryId) {
        // Scrolls to the first item whose category matches, with offset 0 so it lands at the top.
        // If nothing matches, the position stays where it is.
        for (int i = 0; i < adapter.items.size(); i++) {
            if (categoryId.equals(adapter.items.get(i).getCategoryId())) {
                GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
                manager.scrollToPositionWithOffset(i, 0);
                break;
            }
        }
    }

    // 初始化RecyclerView
    private void initRecyclerView() {
        recyclerView.setHasFixedSize(true);
        // Four columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        adapter = new ThumbnailAdapter2(getActivity());
        adapter.listener = new ThumbnailAdapter2.OnItemActionListener() {
            // One timer serves this listener, so the debounce covers all locked items together.
            private IntervalTimer timer = new IntervalTimer();

            @Override
            public final void onItemClick(OverlayItem item) {
                // 使用光斑
                if (item != null && item.getWfUrl() != null) {
                    // The cache file is touched before the halo is used. Items without a wf URL,
                    // such as the blank ones, do nothing.
                    touchHalo(item);
                    applyHalo(item);
                    Context context = getContext();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("lightspot_id", item.getHaloId());
                    params.put("tule_type", type);
                    try {
                        MobclickAgent.onEvent(context, "lightspot_material_click", params);
                    } catch (Exception e) {
                        // 统计失败不影响使用
                    }
                }
            }

            @Override
            public final void onLockedItemClick(OverlayItem item) {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // 防止快速重复点击
                long now = System.currentTimeMillis();
                // The interval is checked before lastTickTime is updated, and every tap resets
                // that time. For example, taps at t and t + interval/2 open the page once, and
                // steady rapid tapping keeps being ignored.
                boolean tooFrequent = now - timer.lastTickTime < timer.interval;
                timer.lastTickTime = now;
                if (!tooFrequent) {
                    // 进入H5解锁页面
                    WebActivity.start(activity, item.getH5Url());
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

    // 初始化RefreshLayout
    private void initRefreshLayout() {
        // Load-more stays off until the first successful response turns it on.
        refreshLayout.setLoadMoreEnabled(false);
        refreshLayout.setColorSchemeResources(
         R.color.bu,
            R.color.e0,
            R.color.dz,
         R.color.bu);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                // Pull-to-refresh reloads from page 1.
                loadHalos(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new RefreshLayout.OnLoadMoreListener() {
            @Override
            public final void onLoadMore() {
                // Load-more fetches the current page and appends it.
                loadHalos(false);
            }
        });
    }

    // 使用光斑
    private void applyHalo(OverlayItem item) {
        String filePath = item.getWfUrl();
        // Bundled items carry absolute paths set by HaloCacheLoader and take the path broadcast.
        // Server items carry URLs and take the URL broadcast.
        boolean isFilePath = filePath.startsWith("file://") || filePath.startsWith("/");
        if (isFilePath) {
            // 本地文件路径
            StickerFileHelper.sendStickerPathBroadcast(getActivity(), "5", null, null,
                    item.getCategoryId(), filePath, null, item.getBlendModeValue(), "");
        } else {
            // 网络文件URL
            StickerFileHelper.sendStickerBroadcast(getActivity(), "5", item.getCategoryId(),
                    null, null, filePath, null, item.getBlendModeValue(), "", true);
        }
        // Backs out of the panel once the halo has been sent.
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    // 网络加载光斑数据
    final void loadHalos(final boolean isRefresh) {
        // Only a refresh resets paging. Load-more reuses the page left by the last non-empty
        // response.
        if (isRefresh) {
            page = 1;
        }
        com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
        params.put("index", page);
        // Asks for up to 160 items per page.
        params.put("count", 160);
        FragmentActivity activity = getActivity();
        com.lzy.okgo.request.GetRequest request = com.lzy.okgo.OkGo.get("https://api.editor.example/v1/" + "halo");
        ApiRequests.addCommonHeaders(activity, request.getHeaders(), null);
        // The request is tagged with this fragment. The callback parses the body as an ApiResult
        // holding a list of groups.
        request.tag(this).params(params).execute(new ApiCallback<ApiResult<List<HaloGroup>>>(ApiResult.class) {
            @Override
            public final void onSuccess(ApiResult<List<HaloGroup>> result) {
                List<HaloGroup> groupList = result.getData();
                // On an empty result the adapter and page stay unchanged, but load-more is still
                // turned on below.
                if (!groupList.isEmpty()) {
                    List<OverlayItem> itemList = new ArrayList<>();
                    for (HaloGroup group : groupList) {
                        if (group != null && group.getHaloList() != null) {
                            for (OverlayItem item : group.getHaloList()) {
                                // Each item gets its group's category, product, name, preview,
                                // unlock and price fields, because the adapter works on a flat
                                // list.
                                item.setCategoryId(group.getCategoryId());
                                item.setProductId(group.getProductId());
                                item.setGroupName(group.getName());
                                item.setGroupPreview(group.getPriview());
                                item.setUnlockType(group.getUnlockType());
                                item.setPrice(group.getPrice());
                                item.setOriginPrice(group.getOriginPrice());
                                item.setIsUnlock(group.getIsUnlock());
                                item.setH5Url(group.getH5Url());
                            }
                            itemList.addAll(group.getHaloList());
                        }
                    }
                    // A refresh with a cache shows the local items followed by the server items, a
                    // refresh without one shows only the server items, and load-more appends.
                    if (isRefresh && localHalos != null) {
                        List<OverlayItem> mItems = new ArrayList<>(localHalos);
                        mItems.addAll(itemList);
                        adapter.setItems(mItems, true);
                    } else if (isRefresh) {
                        adapter.setItems(itemList, true);
                    } else {
                        adapter.addItems(itemList);
                    }
                    page++;
                }
                // 恢复可加载状态
                refreshLayout.setLoadMoreEnabled(true);
                // 选中指定分类
                if (pendingCategoryId != null) {
                    // Also turns load-more back on and runs any held category scroll once the new
                    // data is in the adapter.
                    scrollToCategory(pendingCategoryId);
                    pendingCategoryId = null;
                }
            }

            @Override
            public final void onError(com.lzy.okgo.model.Response e) {
                super.onError(e);
                // Shows the status toast only while the fragment is still attached.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    ToastHelper.showStatusToast(activity);
                }
            }

            @Override
            public final void onAfter() {
                super.onAfter();
                // onAfter runs after both success and error, so both the refresh and load-more
                // spinners stop either way.
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoading(false);
            }
        });
    }

    @Override
    public final void onEvent(String event, String param, int action) {
        if (event == null) {
            return;
        }
        // Event "2" rechecks VIP status and always reloads, whatever the action. The other events
        // are handled only when the action is 0.
        if (event.equals("2")) {
            if (adapter != null) {
                // The grid is redrawn only when the VIP status actually changed.
                boolean vip = VipManager.checkVip(adapter.context);
                if (adapter.isVip != vip) {
                    adapter.isVip = vip;
                    adapter.notifyDataSetChanged();
                }
            }
            loadHalos(true);
        } else if (action == 0) {
            if (event.equals("0")) {
                if (adapter != null) {
                    boolean vip = VipManager.checkVip(adapter.context);
                    if (adapter.isVip != vip) {
                        adapter.isVip = vip;
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (event.equals("1") && "5".equals(param)) {
                // Event "1" reloads only when param is "5", the same code that applyHalo sends in
                // its broadcasts.
                loadHalos(true);
            }
        }
    }
}
