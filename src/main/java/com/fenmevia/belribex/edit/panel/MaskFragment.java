/*
 * Drives an editing panel that lists border masks in a horizontal RecyclerView and applies the
 * tapped one, with a chosen color and opacity, to the StickerEditor held by PhotoEditActivity. The
 * list starts as a null "none" slot, four placeholders and the groups bundled in assets. A network
 * fetch, tagged with the class name so it can be cancelled, later rebuilds the list as the null
 * slot, the fetched items and then the bundled items. Tapping a finished item goes through
 * selectBorder and applyBorder to the renderer; any other item is downloaded first and is selected
 * on completion only if it is still the last pick. A mask captured from the renderer or passed in
 * from outside is kept as pending and restored after the list fills, while the shouldLoad flag
 * lets network, event and visibility callbacks decide when to fetch again.
 */
package com.fenmevia.belribex.edit.panel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.VipIntroductionActivity;
import com.fenmevia.belribex.WebActivity;
import com.fenmevia.belribex.edit.PhotoEditActivity;
import com.fenmevia.belribex.edit.adapter.TemplateAdapter;
import com.fenmevia.belribex.edit.cache.EventDispatcher;
import com.fenmevia.belribex.edit.cache.IntervalTimer;
import com.fenmevia.belribex.edit.cache.RecyclerCenterHelper;
import com.fenmevia.belribex.edit.cache.ResourceJson;
import com.fenmevia.belribex.edit.entity.BackgroundInfo;
import com.fenmevia.belribex.edit.entity.BorderGroup;
import com.fenmevia.belribex.edit.entity.BorderItem;
import com.fenmevia.belribex.edit.widget.AdjustBar;
import com.fenmevia.belribex.edit.widget.ColorPickerListView;
import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.net.ApiCallback;
import com.fenmevia.belribex.util.ApiRequests;
import com.fenmevia.belribex.util.FileUtils;
import com.fenmevia.belribex.util.VipManager;
import com.fenmevia.belribex.download.DownloadItem;
import com.fenmevia.belribex.download.DownloadManager2;
import com.umeng.analytics.MobclickAgent;
import com.belribex.commons.base.NetworkMonitor;
import com.belribex.commons.util.AssetReader;
import com.belribex.belribex.StickerEditor;
import com.belribex.belribex.model.SvgResource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 遮罩编辑面板
 */
public class MaskFragment extends EditPanelFragment implements EventDispatcher.EventListener {

    /**
     * Argument key under which newInstance stores the type that initView reads back into tuleType.
     */
    private static final String INTENT_EXTRA_TYPE = "intent_extra_type";
    /**
     * Renderer shared with the hosting activity; every call on it is null-checked because it is
     * only set when the context is a PhotoEditActivity.
     */
    private StickerEditor glRenderer;
    /**
     * Consulted by onCancel; when set, its answer decides whether the panel resets the mask.
     */
    public Interceptor interceptor;

    private TemplateAdapter adapter;

    private TextView progressText;
    private AdjustBar adjustBar;
    /**
     * Opacity written as the fourth component by colorToFloats; the slider mapping keeps it
     * between 0.03 and 1.
     */
    private float alpha = 1f;

    public ColorPickerListView colorPicker;

    private RecyclerView recyclerView;

    /**
     * Items read from the bundled assets, marked local and finished; on every rebuild they come
     * after the fetched items.
     */
    private List<BorderItem> defaultBorders = new ArrayList<>();
    /**
     * Items from the last successful fetch; each fetch clears and refills it, and it is handed to
     * the download manager's load and fetch tasks.
     */
    private List<BorderItem> downloadedBorders = new ArrayList<>();
    /**
     * Backing list of the adapter; index 0 holds null for the "no mask" button, so positions here
     * match adapter positions.
     */
    private List<BorderItem> borderItems = new ArrayList<>();
    /**
     * Position of the item last picked; downloadBorder compares it on completion so a finished
     * download is only applied if nothing else was picked meanwhile.
     */
    private int selectedIndex = 0;
    private float density;

    // 约束布局
    private ConstraintLayout rootLayout;
    /**
     * Both sets are cloned from the inflated layout in initPanelViews and are then changed only by
     * showColorPicker and hideColorPicker respectively.
     */
    private ConstraintSet shownConstraints = new ConstraintSet();
    private ConstraintSet hiddenConstraints = new ConstraintSet();
    // 标记点击的颜色要还原
    private SvgResource pendingMaterial;
    /**
     * Cleared by restoreColor only when the pending border is found, so a later list rebuild
     * retries the restore.
     */
    private boolean hasPendingColor = false;
    // 标记点击的套装要定位
    private String pendingCategoryId;
    /**
     * Cleared by scrollToCategory only on a match, so the list reload paths retry the scroll.
     */
    private boolean hasPendingCategory = false;
    // 标记是否在允许请求遮罩素材（第一次、网络连接）
    private boolean shouldLoad = true;
    // network change listener
    private NetworkMonitor.NetworkChangeListener networkListener;

    /**
     * Type from the fragment arguments, sent with each click analytics event.
     */
    private String tuleType;

    /**
     * Use this factory: initView reads the type from the arguments and needs them to be set.
     */
    public static MaskFragment newInstance(String type) {
        Bundle args = new Bundle();
        MaskFragment fragment = new MaskFragment();
        args.putString(INTENT_EXTRA_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dt, container, false);
        // On recreation from saved state the renderer is looked up again from the hosting
        // activity.
        if (savedInstanceState != null) {
            if (getActivity() instanceof PhotoEditActivity) {
                glRenderer = ((PhotoEditActivity) getActivity()).stickerEditor;
            }
        }

        onViewClick(view);
        initView();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PhotoEditActivity) {
            glRenderer = ((PhotoEditActivity) context).stickerEditor;
        }
    }

    @Override
    protected void initPanelViews() {
        ((TextView) rootView.findViewById(R.id.a5a)).setText(R.string.km);
        progressText = (TextView) rootView.findViewById(R.id.a3o);
        adjustBar = (AdjustBar) rootView.findViewById(R.id.wu);
        adjustBar.setIndicatorView(progressText);
        colorPicker = (ColorPickerListView) rootView.findViewById(R.id.ep);

        // 默认白色
        colorPicker.setSelectColor(Color.WHITE);
        // selectedColor starts as the picker's white, so a first pick draws white at full opacity.
        selectedColor = colorPicker.getColor();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.wl);
        rootLayout = (ConstraintLayout) rootView.findViewById(R.id.q5);

        float initialProgress = 1;
        // 初始不透明
        adjustBar.setProgress(initialProgress);
        adjustBar.setOnChangeListener(new AdjustBar.OnChangeListener() {
            @Override
            public void onStartTrackingTouch(AdjustBar adjustBar) {
                // Shows progress as a whole percent, truncated: 0.456 becomes 45.
                progressText.setText(String.valueOf((int) (adjustBar.getProgress() * 100)));
            }

            @Override
            public void onProgressChanged(AdjustBar adjustBar, float progress, boolean fromUser) {
                progressText.setText(String.valueOf((int) (adjustBar.getProgress() * 100)));

                // Maps the slider's 0..1 range onto 0.03..1; progress 0.5 gives 0.03 + 0.485 =
                // 0.515.
                alpha = 0.03f + 0.97f * progress;

                // The current RGB is sent again only so the renderer takes the new alpha.
                float[] color = new float[4];
                colorToFloats(selectedColor, color);
                if (glRenderer != null) {
                    glRenderer.setBorderColor(color);
                }
            }

            @Override
            public void onStopTrackingTouch() {
            }
        });

        // Taken after the views above are found, so both toggles start from the layout as
        // inflated.
        shownConstraints.clone(rootLayout);
        hiddenConstraints.clone(rootLayout);
    }

    /**
     * Dereferences recyclerView and colorPicker, which initPanelViews assigns, so those views must
     * be set before this runs.
     */
    @Override
    public void initView() {
        density = getResources().getDisplayMetrics().density;

        tuleType = getArguments().getString(INTENT_EXTRA_TYPE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        adapter = new TemplateAdapter(getActivity());

        // The list is given to the adapter empty here and filled by loadBorders at the end of this
        // method.
        adapter.setItems(borderItems, false);
        adapter.listener = new TemplateAdapter.TemplateClickListener() {
            // Timer for onLockedItemClick; only its lastTickTime and interval fields are used.
            private IntervalTimer throttle = new IntervalTimer();

            @Override
            public void onItemClick(int position, BorderItem item) {
                if (item == null) {
                    // 空按钮, 取消遮罩
                    selectedIndex = position;
                    // Unhighlights the old slot and highlights the tapped one, redrawing both
                    // rows.
                    int oldPosition = adapter.selectedPosition;
                    adapter.notifyItemChanged(oldPosition);
                    adapter.selectedPosition = position;
                    adapter.notifyItemChanged(position);

                    // 清除遮罩
                    selectedId = null;
                    selectedIndex = 0;
                    if (glRenderer != null) {
                        glRenderer.removeBorderMask();
                    }
                    hideColorPicker();
                } else {
                    Context context = MaskFragment.this.getContext();
                    String tuleType = MaskFragment.this.tuleType;
                    String borderId = item.getBorderId();
                    HashMap<String, String> map = new HashMap<>();
                    // The event carries the border id and the panel type.
                    map.put("mask_id", borderId);
                    map.put("tule_type", tuleType);
                    try {
                        MobclickAgent.onEvent(context, "mask_material_click", map);
                    } catch (Exception e) {
                        // 统计失败不影响使用
                    }

                    // For remote items the download manager is asked to report the item's status,
                    // and the listener copies it onto the item before the check below.
                    if (!item.isLocal()) {
                        DownloadManager2.getInstance(MaskFragment.this.getActivity());
                        DownloadManager2.notifyStatuses(item, new DownloadManager2.DownloadListenerAdapter() {
                            @Override
                            public void onDispatched() {

                            }

                            @Override
                            public void onStatusChanged(DownloadItem entity, int index, DownloadItem.DownloadStatus status) {
                                ((BorderItem) entity).setStatus(status);
                            }
                        });
                    }

                    // Finished items are applied at once; items downloading or prepared are left
                    // alone so repeated taps queue nothing; any other status starts a download.
                    final DownloadItem.DownloadStatus status = item.getStatus();
                    if (status == DownloadItem.DownloadStatus.FINISHED) {
                        selectBorder(position);
                    } else if (status != DownloadItem.DownloadStatus.DOWNLOADING && status != DownloadItem.DownloadStatus.PREPARED) {
                        downloadBorder(position);
                    }
                }
            }

            @Override
            public void onLockedItemClick(BorderItem item) {
                final Activity activity = MaskFragment.this.getActivity();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // 不允许此方法在极其短暂的时间内触发两次
                long now = System.currentTimeMillis();
                boolean blocked = now - throttle.lastTickTime < throttle.interval;
                throttle.lastTickTime = now;
                if (blocked) {
                    return;
                }
                WebActivity.start(activity, item.getH5Url());
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        // Each picked color becomes selectedColor and is sent with the current slider alpha, not
        // the color's own alpha.
        colorPicker.setCallback(new ColorPickerListView.Callback() {
            @Override
            public void onColorSelected(int color) {
                selectedColor = color;
                float[] rgba = new float[4];
                MaskFragment.this.colorToFloats(color, rgba);
                if (glRenderer != null) {
                    glRenderer.setBorderColor(rgba);
                }
            }
        });

        // Must run after the adapter and recyclerView are set above, since it fills and posts to
        // them.
        loadBorders();

        networkListener = new NetworkMonitor.NetworkChangeListener() {
            @Override
            public void onNetworkChanged(boolean isWifi, boolean isMobile) {
                // Refetches only while the panel is resumed, shown and online, and only while
                // shouldLoad is still set.
                if (isResumed() && NetworkMonitor.isNetworkAvailable() && !isHidden() && shouldLoad) {
                    fetchBorders();
                }
            }
        };
        // Both listeners registered here are removed in onDestroy.
        NetworkMonitor.addListener(networkListener);
        EventDispatcher.addListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // On hiding, the fetched items are handed to a FetchBordersTask on the manager's task
            // executor.
            DownloadManager2.getInstance(MaskFragment.this.getActivity()).taskExecutor.execute(new com.fenmevia.belribex.download.FetchBordersTask(DownloadManager2.getInstance(getActivity()), downloadedBorders));
            // 取消慢接口的请求
            com.lzy.okgo.OkGo.getInstance().cancelTag((Object) MaskFragment.class.getName());
        } else {
            // On showing again, a fetch runs only if none has succeeded since the flag was last
            // set.
            if (shouldLoad) {
                fetchBorders();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list from the last fetched items, if any, so their download statuses are
        // current.
        refreshBorderList();
        // The editor shows the panel as it adds it (no hidden step): the borders load then, as on showing.
        if (shouldLoad) {
            fetchBorders();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkMonitor.removeListener(networkListener);
        EventDispatcher.removeListener(this);
    }

    private boolean hasChanged = false;
    private String selectedId = null;
    private int selectedColor;

    /**
     * Records the flags later used by onConfirm and onCancel, then reads the mask now on the
     * renderer and restores it as the selection; loading false sets selectedId, so applyBorder
     * will not add that same mask again. A snapshot event under a fixed temporary key is queued,
     * then a render event.
     */
    public void saveSnapshot(boolean canEdit, boolean keepOriginal) {
        this.canEdit = canEdit;
        this.keepOriginal = keepOriginal;
        if (glRenderer != null) {
            applyMaterial(glRenderer.captureBorderMask(), false);
            final StickerEditor renderer = glRenderer;
            renderer.snapshotKey = "snapshot_key_temp";
            renderer.glEngine.queueEvent(renderer.new SnapshotEvent(false, "snapshot_key_temp"), true);
            renderer.glEngine.queueEvent(renderer.new RenderEvent(), false);
        }
    }

    private boolean canEdit = true;
    private boolean keepOriginal = true;

    @Override
    protected void onConfirm() {
        // A locked color can only be confirmed by a VIP; otherwise the VIP introduction opens and
        // the panel returns without confirming.
        if (colorPicker.getSelectColor() != null && colorPicker.getSelectColor().isLock() && !VipManager.checkVip(getContext())) {
            VipIntroductionActivity.Companion.start(getActivity(), "遮罩-颜色选择");
            return;
        }
        super.onConfirm();
        // Passed to the interceptor in onCancel.
        hasChanged = true;
        if (glRenderer != null) {
            // keepOriginal comes from the last saveSnapshot call; bitmaps are released after the
            // edit is finished.
            glRenderer.finishEdit(keepOriginal);
            glRenderer.releaseBitmaps();
        }
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        final Interceptor interceptor = MaskFragment.this.interceptor;
        // 没有拦截器或拦截器同意时才重置
        boolean proceed = true;
        if (interceptor != null) {
            // The interceptor gets the flags from saveSnapshot and onConfirm and returns whether
            // the reset may go ahead.
            proceed = interceptor.intercept(canEdit, hasChanged);
        }
        if (proceed) {
            // Moves the highlight back to the "none" slot.
            selectedIndex = 0;
            int oldPosition = adapter.selectedPosition;
            adapter.notifyItemChanged(oldPosition);
            adapter.selectedPosition = 0;
            adapter.notifyItemChanged(0);
            if (glRenderer != null) {
                // The reset is queued on the renderer's engine; the bitmaps are released right
                // after.
                glRenderer.glEngine.queueEvent(new StickerEditor.ResetStickerTask(glRenderer), true);
                glRenderer.releaseBitmaps();
            }
        }

    }

    /**
     * Shows the picker, the mm view and the slider, and pins the list's top to the bottom of the
     * mm view.
     */
    private void showColorPicker() {
        colorPicker.setVisibility(View.VISIBLE);
        shownConstraints.setVisibility(R.id.mm, View.VISIBLE);
        shownConstraints.setVisibility(R.id.wu, View.VISIBLE);

        shownConstraints.connect(R.id.wl, ConstraintSet.TOP, R.id.mm, ConstraintSet.BOTTOM, 0);
        shownConstraints.applyTo(rootLayout);
    }

    /**
     * Hides them with INVISIBLE and pins the list's top to the top of the root layout, moving it
     * up into the space they leave.
     */
    public void hideColorPicker() {
        colorPicker.setVisibility(View.INVISIBLE);
        hiddenConstraints.setVisibility(R.id.mm, View.INVISIBLE);
        hiddenConstraints.setVisibility(R.id.wu, View.INVISIBLE);

        hiddenConstraints.connect(R.id.wl, ConstraintSet.TOP, R.id.q5, ConstraintSet.TOP, 0);
        hiddenConstraints.applyTo(rootLayout);
    }

    /**
     * Builds the mask id from the fixed type "6", the first argument and the entity id; if that id
     * equals selectedId nothing is sent, so picking the same border twice adds its mask once.
     * Callers pass the category id as svgQid.
     */
    private void applyBorder(String svgQid, String entityId, String path, float[] color) {
        if (glRenderer != null) {
            String id = ResourceJson.toJson("6", svgQid, entityId);
            if (selectedId == null || !selectedId.equals(id)) {
                selectedId = id;
                List<String> qids = new ArrayList<>();
                qids.add(svgQid);
                SvgResource material = new SvgResource(qids);
                material.setId(id);
                material.setSvgPath(path);
                material.setColor(color);
                glRenderer.addBorderMask(material);
            }
        }
    }

    /**
     * Writes RGB scaled to 0..1 plus the field alpha, ignoring the color's own alpha: Color.RED
     * with alpha 0.515 gives [1, 0, 0, 0.515]. dst needs at least four slots.
     */
    private void colorToFloats(int color, float[] dst) {
        final float r = (float) Color.red(color) / 255;
        final float g = (float) Color.green(color) / 255;
        final float b = (float) Color.blue(color) / 255;
        dst[0] = r;
        dst[1] = g;
        dst[2] = b;
        dst[3] = alpha;
    }

    private void loadBorders() {
        // Index 0 stays null as the "none" button; the placeholders below are dropped once
        // refreshBorderList rebuilds the list.
        borderItems.add(0, null);
        // 预加4个占位项
        for (int i = 0; i < 4; i++) {
            BorderItem item = new BorderItem();
            item.setPlaceholder(true);
            borderItems.add(item);
        }
        // A null result, from a failed read, leaves only the null slot and the placeholders.
        final List<BorderGroup> groups = loadGroupsFromAssets(getContext());
        if (groups != null) {
            for (BorderGroup group : groups) {
                final List<BorderItem> groupList = group.getBorderList();
                if (groupList != null) {
                    for (BorderItem item : groupList) {
                        item.setCategoryId(group.getCategoryId());
                        // Bundled files are copied out of assets into the item's local directory
                        // only when the file is missing.
                        File file = new File(item.getDestFileDir(1) + "/" + item.getWfUrl());
                        if (!file.exists()) {
                            // TODO blocking code in main thread
                            FileUtils.copyAssetsDir(getActivity(), "b/" + item.getWfUrl(), file.getPath());
                        }

                        item.setProductId(group.getProductId());
                        item.setGroupName(group.getName());
                        item.setGroupPreview(group.getPriview());
                        item.setUnlockType(group.getUnlockType());
                        item.setPrice(group.getPrice());
                        item.setOriginPrice(group.getOriginPrice());
                        item.setIsUnlock(group.getIsUnlock());
                        // Local and FINISHED make onItemClick select these items without any
                        // download.
                        item.setLocal(true);
                        item.setStatus(DownloadItem.DownloadStatus.FINISHED);
                    }
                    defaultBorders.addAll(groupList);
                    borderItems.addAll(groupList);
                }
            }
        }
        adapter.setItems(borderItems, true);
        // Posted so the pending restore runs after the adapter has its items; a pending color
        // takes priority over a pending category.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (hasPendingColor && pendingMaterial != null) {
                    restoreColor(pendingMaterial.getColor(), findEntityId(pendingMaterial));
                } else if (hasPendingCategory && !TextUtils.isEmpty(pendingCategoryId)) {
                    scrollToCategory(pendingCategoryId);
                }
            }
        });
    }

    private List<BorderGroup> loadGroupsFromAssets(Context context) {
        String json = null;
        try {
            byte[] bytes = AssetReader.readStreamBytes(context.getAssets().open("b/b.json"));
            if (bytes != null) {
                json = new String(bytes);
            } else {
                json = "";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        List<BorderGroup> groups = null;
        if (json != null) {
            Gson gson = new Gson();
            groups = gson.fromJson(json, new TypeToken<List<BorderGroup>>() {
            }.getType());
        }
        return groups;
    }

    private void fetchBorders() {
        com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
        // Asks for up to 100 entries.
        params.put("count", 100, new boolean[0]);

        FragmentActivity activity = getActivity();
        String url = "https://api.example/v1/" + "border";
        com.lzy.okgo.request.GetRequest request = com.lzy.okgo.OkGo.get(url);
        ApiRequests.addCommonHeaders(activity, request.getHeaders(), null);
        // The tag lets onHiddenChanged cancel this request.
        request.tag(MaskFragment.class.getName()).params(params).execute(new ApiCallback<ApiResult<List<BorderGroup>>>(ApiResult.class) {
            @Override
            public void onSuccess(ApiResult<List<BorderGroup>> result) {
                handleResult(result);
            }

            private void handleResult(ApiResult<List<BorderGroup>> apiResult) {
                // Only a result code of "1" is handled; anything else is ignored without a
                // message.
                if (!"1".equals(apiResult.getCode())) return;
                List<BorderGroup> groups = apiResult.getData();
                final Activity activity = MaskFragment.this.getActivity();

                // The result is dropped if the activity is gone or finishing or the fragment is no
                // longer alive.
                if (groups != null && activity != null && !activity.isFinishing() && isFragmentAlive(MaskFragment.this)) {
                    downloadedBorders.clear();
                    for (BorderGroup group : groups) {
                        if (group != null && group.getBorderList() != null) {
                            for (BorderItem item : group.getBorderList()) {
                                item.setCategoryId(group.getCategoryId());
                                item.setProductId(group.getProductId());
                                item.setGroupName(group.getName());
                                item.setGroupPreview(group.getPriview());
                                item.setUnlockType(group.getUnlockType());
                                item.setPrice(group.getPrice());
                                item.setOriginPrice(group.getOriginPrice());
                                item.setIsUnlock(group.getIsUnlock());
                                // Fetched items, unlike bundled ones, also get the group's H5 url,
                                // which onLockedItemClick opens.
                                item.setH5Url(group.getH5Url());
                            }
                            downloadedBorders.addAll(group.getBorderList());
                        }
                    }
                    // Stops further automatic fetches until an event sets the flag again.
                    shouldLoad = false;
                    refreshBorderList();
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response response) {
                final Activity activity = MaskFragment.this.getActivity();
                if (activity != null && !activity.isFinishing() && isFragmentAlive(MaskFragment.this)) {
                    Toast.makeText(activity, R.string.ks, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void refreshBorderList() {
        // With no fetched items nothing happens, so the list keeps its bundled items and
        // placeholders.
        if (!downloadedBorders.isEmpty()) {
            // LoadTask runs on the manager's I/O executor; statuses it reports are copied onto the
            // items, and onDispatched then rebuilds the list on the UI thread.
            DownloadManager2.getInstance(MaskFragment.this.getActivity()).ioExecutor.execute(new com.fenmevia.belribex.download.LoadTask(DownloadManager2.getInstance(MaskFragment.this.getActivity()), downloadedBorders, new DownloadManager2.DownloadListenerAdapter() {
                @Override
                public void onDispatched() {
                    final Activity activity = MaskFragment.this.getActivity();
                    if (activity != null && isFragmentAlive(MaskFragment.this)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The rebuilt order is null slot, fetched items, bundled items.
                                borderItems.clear();
                                borderItems.add(0, null);
                                borderItems.addAll(downloadedBorders);
                                borderItems.addAll(defaultBorders);

                                adapter.setItems(borderItems, true);
                                // Retried here because the pending border or category may only
                                // exist in the fetched items.
                                if (hasPendingColor && pendingMaterial != null) {
                                    restoreColor(pendingMaterial.getColor(), findEntityId(pendingMaterial));
                                } else if (hasPendingCategory && !TextUtils.isEmpty(pendingCategoryId)) {
                                    scrollToCategory(pendingCategoryId);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onStatusChanged(DownloadItem entity, int index, DownloadItem.DownloadStatus status) {
                    ((BorderItem) entity).setStatus(status);
                }
            }));
        }
    }

    private void selectBorder(int position) {
        // Moves the highlight from the old row to the picked one.
        selectedIndex = position;
        int oldPosition = adapter.selectedPosition;
        adapter.notifyItemChanged(oldPosition);
        adapter.selectedPosition = position;
        adapter.notifyItemChanged(position);

        BorderItem item = borderItems.get(position);
        float[] color = new float[4];
        colorToFloats(selectedColor, color);
        // Bundled files sit under directory index 1 named by wfUrl; downloaded files under index 0
        // with the manager's file name.
        if (item.isLocal()) {
            applyBorder(item.getCategoryId(),
                item.getBorderId(),
                item.getDestFileDir(1) + "/" + item.getWfUrl(),
                color);
        } else {
            String path = item.getDestFileDir(0) + "/" + item.getDestFileName(0);
            applyBorder(item.getCategoryId(),
                item.getBorderId(),
                path,
                color);
            File file = new File(path);
            long now = System.currentTimeMillis();
            file.setLastModified(now);
            file.getParentFile().setLastModified(now);
        }

        // Centers the row using 64 dp per item; at a density of 3 that is 192 px.
        RecyclerCenterHelper.scrollToCenter(recyclerView, selectedIndex, ITEM_WIDTH * density, density);
        showColorPicker();
    }

    /**
     * Turns a float color back into panel state: selectedColor takes color[3] as its alpha byte,
     * the slider gets the inverse of the 0.03..1 mapping (alpha 0.515 gives (0.515 - 0.03) / 0.97
     * = 0.5), and the picker gets the opaque color. The first real item with a matching border id
     * is selected, or downloaded if unfinished; the picker is shown even when nothing matches.
     */
    private void restoreColor(float[] color, String borderId) {
        selectedColor = Color.argb((int) (255 * color[3]), (int) (255 * color[0]), (int) (255 * color[1]), (int) (255 * color[2]));
        alpha = color[3];
        float alphaProgress = (alpha - 0.03f) / (1 - 0.03f);
        adjustBar.setProgress(alphaProgress);
        colorPicker.setSelectColor(Color.argb(255, (int) (255 * color[0]), (int) (255 * color[1]), (int) (255 * color[2])));
        for (int i = 0; i < borderItems.size(); i++) {
            BorderItem item = borderItems.get(i);
            // Null and placeholder slots are skipped before the border id is read.
            if (item != null && !item.isPlaceholder() && item.getBorderId().equals(borderId)) {
                if (item.getStatus() == DownloadItem.DownloadStatus.FINISHED) {
                    selectBorder(i);
                } else {
                    downloadBorder(i);
                }
                hasPendingColor = false;
                break;
            }
        }
        showColorPicker();
    }

    /**
     * Marks the item DOWNLOADING at once, so onItemClick ignores further taps on it, then queues
     * it with the manager.
     */
    private void downloadBorder(final int position) {
        selectedIndex = position;
        final BorderItem item = borderItems.get(position);
        item.setStatus(DownloadItem.DownloadStatus.DOWNLOADING);
        adapter.notifyItemChanged(position);

        DownloadManager2.getInstance(MaskFragment.this.getActivity()).enqueue(item, new DownloadManager2.DownloadListener() {
            @Override
            public void onFinished(DownloadItem entity) {
                // The final status is captured before the work is posted to the UI thread.
                final DownloadItem.DownloadStatus status = ((BorderItem) entity).getStatus();
                Activity activity = MaskFragment.this.getActivity();
                if (activity != null && !activity.isFinishing() && isFragmentAlive(MaskFragment.this)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failure shows a toast; a finished download is applied only if it
                            // is still the last pick; otherwise, and after a failure, the row is
                            // just redrawn.
                            if (status == DownloadItem.DownloadStatus.FAILED) {
                                Toast.makeText(MaskFragment.this.getActivity(), R.string.ks, Toast.LENGTH_SHORT).show();
                            } else if (status == DownloadItem.DownloadStatus.FINISHED && selectedIndex == position) {
                                selectBorder(position);
                                return;
                            }
                            adapter.notifyItemChanged(position);
                        }
                    });
                }
            }

            @Override
            public void onProgressChanged() {
            }

            @Override
            public void onStatusChanged(DownloadItem entity, int index, DownloadItem.DownloadStatus status) {
                item.setStatus(status);
            }

            @Override
            public boolean[] selectSaveIndexes(boolean[] saveIndexes) {
                // Keeps the save indexes as the manager passed them.
                return saveIndexes;
            }
        });
    }

    /**
     * Lets the host decide in onCancel whether the panel resets; returning true allows the reset.
     */
    public static interface Interceptor {

        boolean intercept(boolean canEdit, boolean hasChanged);
    }

    /**
     * Restores panel state from a mask: null clears the selection and hides the picker; a mask
     * without a four-value color or an entity id only clears the selection; any other mask becomes
     * pending and is restored on the next UI pass, and again after a list rebuild while still
     * pending. loading true leaves selectedId null so applyBorder adds the mask; false records its
     * id since the renderer already shows it.
     */
    private void applyMaterial(SvgResource material, boolean loading) {
        if (material == null) {
            selectedId = null;
            selectedIndex = 0;
            int oldPosition = adapter.selectedPosition;
            adapter.notifyItemChanged(oldPosition);
            adapter.selectedPosition = 0;
            adapter.notifyItemChanged(0);
            hideColorPicker();
        } else {
            float[] color = material.getColor();
            BackgroundInfo backgroundInfo = ResourceJson.fromJson(material.getId());
            String entityId = backgroundInfo != null ? backgroundInfo.getId() : null;
            if (color == null || color.length != 4 || TextUtils.isEmpty(entityId)) {
                selectedId = null;
                selectedIndex = 0;
                int oldPosition = adapter.selectedPosition;
                adapter.notifyItemChanged(oldPosition);
                adapter.selectedPosition = 0;
                adapter.notifyItemChanged(0);
            } else {
                if (loading) {
                    selectedId = null;
                } else {
                    selectedId = material.getId();
                }
                pendingMaterial = material;
                hasPendingColor = true;
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        restoreColor(pendingMaterial.getColor(), findEntityId(pendingMaterial));
                    }
                });
            }
        }
    }

    /**
     * Parses the mask id back with ResourceJson and returns the id that restoreColor matches
     * against border ids, or null when it cannot be parsed.
     */
    public static String findEntityId(SvgResource entity) {
        String entityId = null;
        BackgroundInfo backgroundInfo = ResourceJson.fromJson(entity.getId());
        if (backgroundInfo != null) {
            entityId = backgroundInfo.getId();
        }
        return entityId;
    }

    /**
     * Selects an item from outside with a given color; the id is built the way applyBorder builds
     * it, and loading true makes the later selection add the mask.
     */
    public void selectBorderWithColor(BorderItem item, float[] color){
        SvgResource material = new SvgResource((List<String>)null);
        material.setId(ResourceJson.toJson("6", item.getCategoryId(), item.getBorderId()));
        material.setColor(color);
        applyMaterial(material, true);
    }

    /**
     * Width of one list item in dp, scaled by density when centering.
     */
    private static final float ITEM_WIDTH = 64;

    /**
     * Centers the first real item of the given category; if none matches the flag stays set so the
     * next list rebuild tries again.
     */
    private void scrollToCategory(String category) {
        for (int i = 0; i < borderItems.size(); i++) {
            BorderItem item = borderItems.get(i);
            if (item == null || item.isPlaceholder()) {
                continue;
            }
            String currentCategory = item.getCategoryId();
            if (!TextUtils.isEmpty(currentCategory) && currentCategory.equals(category)) {
                RecyclerCenterHelper.scrollToCenter(recyclerView, i, ITEM_WIDTH * density, density);
                hasPendingCategory = false;
                break;
            }
        }
    }

    public void setPendingCategory(final String pendingCategory) {
        // Empty categories are ignored; the scroll is posted so it runs after the list's current
        // layout pass.
        if (!TextUtils.isEmpty(pendingCategory)) {
            hasPendingCategory = true;
            pendingCategoryId = pendingCategory;
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    scrollToCategory(pendingCategoryId);
                }
            });
        }
    }

    /**
     * Reacts to broadcast actions: "2" refreshes the adapter's member flag and refetches; with
     * push 0, "0" refreshes the member flag and resets the picker, and "1" with param "6"
     * refetches. A refetch runs at once only while the panel is added and shown; otherwise
     * shouldLoad is set so the next showing or network change fetches.
     */
    @Override
    public void onEvent(String action, String param, int push) {
        if (action !=null) {
            if (action.equals("2")) {
                if (adapter != null) {
                    TemplateAdapter templateAdapter = adapter;
                    boolean isVip = VipManager.checkVip(templateAdapter.context);
                    // The whole list is redrawn only when the member state actually changed.
                    if (templateAdapter.isMember != isVip) {
                        templateAdapter.isMember = isVip;
                        templateAdapter.notifyDataSetChanged();
                    }
                }
                if (this != null && isAdded() && !isHidden()) {
                    this.fetchBorders();
                } else {
                    this.shouldLoad = true;
                }

            } else if (push == 0){
                if (action.equals("0")) {
                    if (adapter != null) {
                        TemplateAdapter templateAdapter = adapter;
                        boolean isVip = VipManager.checkVip(templateAdapter.context);
                        if (templateAdapter.isMember != isVip) {
                            templateAdapter.isMember = isVip;
                            templateAdapter.notifyDataSetChanged();
                        }
                    }
                    if (colorPicker != null) {
                        colorPicker.reset();
                    }

                } else if (action.equals("1") && "6".equals(param)) {
                    if (this != null && isAdded() && !isHidden()) {
                        this.fetchBorders();
                    } else {
                        this.shouldLoad = true;
                    }
                }
            }
        }
    }

}
