/*
 * Shows a horizontal list of downloadable text styles fetched from a server and applies the chosen
 * one to a styled text sticker in the photo editor. A GET request fills textList, and
 * refreshDownloadStatus then checks which items already have their files on disk and redraws the
 * list on the UI thread, restoring any selection or category scroll requested before the data
 * arrived. Clicking an item opens its unlock page, applies it if all its files are present, or
 * downloads it and applies it when done if it is still selected. The editor starts an edit through
 * applyFromEditor and ends it through onConfirm or onCancel, and the flags stored in between
 * decide how it is committed or reverted. Refetches come from resume, showing the panel, network
 * changes and dispatched events, most of them gated by dataLoaded and isRequesting.
 */
package com.fenmevia.belribex.edit.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.WebActivity;
import com.fenmevia.belribex.edit.PhotoEditActivity;
import com.fenmevia.belribex.edit.adapter.DownloadableAdapter;
import com.fenmevia.belribex.edit.cache.EventDispatcher;
import com.fenmevia.belribex.edit.cache.IntervalTimer;
import com.fenmevia.belribex.edit.cache.RecyclerCenterHelper;
import com.fenmevia.belribex.edit.cache.ResourceJson;
import com.fenmevia.belribex.edit.cache.TextStyleHelper;
import com.fenmevia.belribex.edit.entity.TemplateElement;
import com.fenmevia.belribex.edit.entity.TextStyleGroup;
import com.fenmevia.belribex.edit.entity.TextStyleItem;
import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.net.ApiCallback;
import com.fenmevia.belribex.util.ApiRequests;
import com.fenmevia.belribex.util.VipManager;
import com.fenmevia.belribex.download.DownloadItem;
import com.fenmevia.belribex.download.DownloadManager2;
import com.fenmevia.belribex.widget.ToastHelper;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.base.NetworkMonitor;
import com.belribex.belribex.util.FileCopier;
import com.belribex.belribex.StickerEditor;
import com.belribex.belribex.view.StyleTextElement;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TextMaterialFragment extends EditPanelFragment implements EventDispatcher.EventListener {
    /**
     * Taken from the hosting PhotoEditActivity in onAttach or on restore; it may stay null, which
     * the confirm, cancel and editor entry paths check for.
     */
    private StickerEditor stickerEditor;
    /**
     * Set from outside; when null, applyItem skips the size check and onCancel always reverts.
     */
    public SizeCheckListener sizeCheckListener;
    /**
     * The sticker being styled. applyItem creates it on the first apply of an edit and restyles it
     * on later ones; hiding the panel clears it.
     */
    private StyleTextElement stickerView;
    /**
     * Holds the wrapped style id built by ResourceJson.toJson in fetchTextStyles, not the raw
     * server id, so comparisons against list items must use that form.
     */
    private String selectedStyleId;
    /**
     * False means the next applyItem creates and adds a new sticker; true means it restyles
     * stickerView in place.
     */
    private boolean isApplyingDirect;

    private RecyclerView recyclerView;
    private float density;
    private String styleType;
    DownloadableAdapter adapter;
    private List<TextStyleItem> textList = new ArrayList();
    /**
     * Position the user last chose; a finished download is applied only if this still equals the
     * downloaded position.
     */
    int selectedIndex = -1;
    private NetworkMonitor.NetworkChangeListener networkListener;
    /**
     * Set on the first successful response; while false, clicks are ignored and
     * refreshDownloadStatus does nothing.
     */
    private boolean dataLoaded = false;
    /**
     * True from the start of fetchTextStyles until onAfter, or until hiding cancels the request,
     * so overlapping fetches are avoided on the gated paths.
     */
    private boolean isRequesting = false;

    // 标记编辑流程状态
    private boolean hasPendingScroll = false;
    /**
     * Both flags default to true and are overwritten by each applyFromEditor call; the width flag
     * goes to checkFlags on cancel, the height flag to commitEdit on confirm.
     */
    private boolean pendingWidthFlag = true;
    private boolean pendingHeightFlag = true;
    /**
     * Becomes true after a confirm and is then reported to checkFlags on cancel.
     */
    private boolean isShown = false;
    /**
     * A category scroll asked for before the data loaded; consumed once the refreshed list is on
     * screen.
     */
    private String pendingCategoryId = null;
    /**
     * Pixel offsets used only by scrollToCategory; initView replaces these defaults with
     * density-scaled values.
     */
    private int leftOffset = 1;
    private int topOffset = 0;

    /**
     * 尺寸检查回调接口
     */
    public interface SizeCheckListener {
        /**
         * Returning false means the style's image rectangle does not fit, so applyItem refreshes
         * the cell and does not apply the style.
         */
        boolean checkSize(String stickerViewModel, float width, float height);
        /**
         * Its result decides whether onCancel reverts the edit.
         */
        boolean checkFlags(boolean pendingWidthFlag, boolean isShown);
    }

    /**
     * Static factory method to create a new instance with type.
     */
    public static TextMaterialFragment newInstance(String styleType) {
        // The type is stored under the key initView reads back into styleType.
        Bundle args = new Bundle();
        TextMaterialFragment fragment = new TextMaterialFragment();
        args.putString("intent_extra_type", styleType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.e8, container, false);
        // 从Activity获取StickerEditor引用
        if (savedInstanceState != null && getActivity() instanceof PhotoEditActivity) {
            stickerEditor = ((PhotoEditActivity) getActivity()).stickerEditor;
        }
        onViewClick(rootView);
        initView();
        return rootView;
    }

    @Override
    protected void initPanelViews() {
        // Kept for converting the 76dp centering offset used by every list scroll in this class.
        density = getResources().getDisplayMetrics().density;

        ((TextView) rootView.findViewById(R.id.a5a)).setText(R.string.lb);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.wj);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new DownloadableAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // Clicks do nothing until the server list has loaded, so the null placeholders added by
        // fillPlaceholders cannot be selected.
        adapter.onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            private IntervalTimer timer = new IntervalTimer();

            @Override
            public void onItemClick(View v, int position) {
                if (dataLoaded) {
                    TextStyleItem item = adapter.items.get(position);
                    // VIP state is re-read on each click; when it changed, every row is redrawn so
                    // lock badges match before the lock check below.
                    boolean vip = VipManager.checkVip(adapter.context);
                    if (adapter.isVipUser != vip) {
                        adapter.isVipUser = vip;
                        adapter.notifyDataSetChanged();
                    }
                    if (item != null) {
                        Context context = TextMaterialFragment.this.getContext();
                        HashMap<String, String> map = new HashMap<>();
                        map.put("text_id", item.getId());
                        map.put("tule_type", styleType);
                        // Analytics errors are swallowed so that a failed event never blocks the
                        // selection.
                        try {
                            MobclickAgent.onEvent(context, "text_material_click", map);
                        } catch (Exception e) {
                            // 统计失败不影响点击
                        }
                    }
                    if (adapter.isLocked(item)) {
                        // 防止短时间内重复打开
                        long now = System.currentTimeMillis();
                        // lastTickTime is updated on every click, even blocked ones, so clicks
                        // closer together than the interval keep being ignored until a gap
                        // exceeding it.
                        boolean tooFrequent = now - timer.lastTickTime < timer.interval;
                        timer.lastTickTime = now;
                        if (!tooFrequent) {
                            WebActivity.start(TextMaterialFragment.this.getActivity(), item.getH5Url());
                        }
                    } else {
                        // Touches the item's cached file before selecting it, so its timestamp
                        // records this use.
                        markFileUsed(item);
                        selectItem(item, position);
                    }
                }
            }
        };
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void initView() {
        // The type is read here and sent with each click event.
        styleType = getArguments().getString("intent_extra_type");
        // 预先计算偏移量（静态部分，不依赖RecyclerView宽度）
        leftOffset = (int) (78 * (getActivity()).getResources().getDisplayMetrics().density + 0.5f);
        topOffset = (int) (-20 * (getActivity()).getResources().getDisplayMetrics().density + 0.5f);
        // Needs the adapter already created by initPanelViews; shows four empty cells until the
        // server list replaces them.
        fillPlaceholders();

        networkListener = new NetworkMonitor.NetworkChangeListener() {
            @Override
            public void onNetworkChanged(boolean isWifi, boolean isMobile) {
                // Refetches only while resumed, visible, online, not yet loaded and with no
                // request running.
                if (!isResumed() || !NetworkMonitor.isNetworkAvailable()) return;
                if (isHidden() || dataLoaded) return;
                if (isRequesting) return;
                fetchTextStyles();
            }
        };
        NetworkMonitor.addListener(networkListener);

        // 监听事件
        EventDispatcher.addListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks which items are on disk each time the panel resumes; this is a no-op before the
        // first successful load.
        refreshDownloadStatus();
        // The editor shows the panel as it adds it (no hidden step): the list loads then, as on showing.
        if (!dataLoaded && !isRequesting) {
            fetchTextStyles();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both listeners are removed here so the fragment no longer receives network or event
        // callbacks after destruction.
        NetworkMonitor.removeListener(networkListener);
        EventDispatcher.removeListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding ends the current edit session on the panel side: the next apply after showing
        // again creates a new sticker instead of restyling the old one.
        if (hidden) {
            stickerView = null;
            isApplyingDirect = false;
            selectedStyleId = null;
            // Runs a FetchBordersTask on the download manager's task executor with the current
            // list.
            DownloadManager2.getInstance(getActivity()).taskExecutor.execute(new com.fenmevia.belribex.download.FetchBordersTask(DownloadManager2.getInstance(getActivity()), textList));
            // 终止网络请求
            com.lzy.okgo.OkGo.getInstance().cancelTag((Object) TextMaterialFragment.class.getName());
            // A cancelled request never reaches onAfter, so showing the panel again may fetch anew.
            isRequesting = false;
        } else {
            // 如果数据未加载成功且未在请求中，则自动重新加载
            if (!dataLoaded && !isRequesting) {
                fetchTextStyles();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a PhotoEditActivity host supplies the editor; any other context leaves
        // stickerEditor unchanged.
        if (context != null && context instanceof PhotoEditActivity) {
            stickerEditor = ((PhotoEditActivity) context).stickerEditor;
        }
    }

    /**
     * Sets the last-modified time of the item's index-0 file and its folder to the current time;
     * items without an image or without that file on disk are left alone.
     */
    public static void markFileUsed(TextStyleItem item) {
        if (item == null || item.getImage() == null) {
            return;
        }
        File file = new File(item.getDestFileDir(0), item.getDestFileName(0));
        if (!file.exists()) {
            return;
        }
        long now = System.currentTimeMillis();
        file.setLastModified(now);
        file.getParentFile().setLastModified(now);
    }

    private void fillPlaceholders() {
        // Four null entries act as loading cells; the adapter is given the same list object that
        // later loads fill in.
        for (int i = 0; i < 4; i++) {
            textList.add(null);
        }
        adapter.setItems(textList, true);
    }

    private void fetchTextStyles() {
        // Cleared in onAfter when the request completes, or directly when hiding cancels it.
        isRequesting = true;
        com.lzy.okgo.model.HttpParams httpParams = new com.lzy.okgo.model.HttpParams();
        // Asks the server for up to 100 entries per request.
        httpParams.put("count", 100, new boolean[0]);
        FragmentActivity activity = getActivity();

        com.lzy.okgo.request.GetRequest req = com.lzy.okgo.OkGo.get("https://api.example/v1/".concat(String.valueOf("text/style")));
        ApiRequests.addCommonHeaders(activity, req.getHeaders(), null);
        req.tag(TextMaterialFragment.class.getName())
                .params(httpParams)
                .execute(new ApiCallback<ApiResult<List<TextStyleGroup>>>(ApiResult.class) {
                    @Override
                    public void onSuccess(ApiResult<List<TextStyleGroup>> result) {
                        // Any code other than "1" leaves the list and dataLoaded untouched, so
                        // later triggers can retry.
                        if ("1".equals(result.getCode())) {
                            dataLoaded = true;
                            List<TextStyleGroup> groupList = result.getData();
                            FragmentActivity activity = getActivity();
                            // dataLoaded is already true here, so a response arriving after the
                            // fragment is gone is dropped without a retry.
                            if (groupList == null || activity == null
                                    || activity.isFinishing() || !isFragmentAlive(TextMaterialFragment.this)) {
                                return;
                            }
                            // Replaces the placeholders and any earlier list in place; the adapter
                            // keeps the same list object.
                            textList.clear();
                            for (TextStyleGroup group : groupList) {
                                if (group == null || group.getTextList() == null) {
                                    continue;
                                }
                                // Group fields are copied onto each item so an item can be handled
                                // on its own, for locking, analytics and category scrolling.
                                for (TextStyleItem item : group.getTextList()) {
                                    item.setCategoryId(group.getCategoryId());
                                    item.setProductId(group.getProductId());
                                    item.setGroupName(group.getName());
                                    item.setGroupPreview(group.getPriview());
                                    item.setUnlockType(group.getUnlockType());
                                    item.setPrice(group.getPrice());
                                    item.setOriginPrice(group.getOriginPrice());
                                    item.setIsUnlock(group.getIsUnlock());
                                    item.setH5Url(group.getH5Url());
                                    // The raw server id is kept as the item id, then textStyleId
                                    // is replaced with the wrapped form that selection matching
                                    // relies on.
                                    item.setId(item.getTextStyleId());
                                    String styleId = item.getTextStyleId();
                                    String jsonStyleId = ResourceJson.toJson("4", item.getCategoryId(), styleId);
                                    item.setTextStyleId(jsonStyleId);
                                }
                                textList.addAll(group.getTextList());
                            }
                            // Redraws the list through the disk check; the adapter is updated only
                            // in that refresh.
                            refreshDownloadStatus();
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response response) {
                        super.onError(response);
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            // The toast is skipped when the fragment is detached.
                            ToastHelper.showStatusToast(activity);
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        isRequesting = false;
                    }
                });
    }

    private void refreshDownloadStatus() {
        // Does nothing before the first successful load, so placeholders are never checked against
        // disk.
        if (textList.isEmpty() || !dataLoaded) {
            return;
        }

        // Every status is reset first, so an item counts as present only if the LoadTask listener
        // finds all its files again.
        for (TextStyleItem item : textList) {
            if (item != null) {
                item.setStatus(DownloadItem.DownloadStatus.NONE);
            }
        }
        DownloadManager2.getInstance(getActivity()).ioExecutor.execute(new com.fenmevia.belribex.download.LoadTask(DownloadManager2.getInstance(getActivity()), textList, new DownloadManager2.DownloadListenerAdapter() {
            // Counts finished files per item across one LoadTask run; it is emptied in
            // onDispatched.
            HashMap<DownloadItem, Integer> counts = new HashMap();

            @Override
            public void onDispatched() {
                final FragmentActivity activity = getActivity();
                counts.clear();
                if (activity != null && isFragmentAlive(TextMaterialFragment.this)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Publishing the list and restoring the selection both happen on the
                            // UI thread, after the disk check has dispatched its results.
                            adapter.setItems(textList, true);

                            // Restores the highlight for a style chosen before the list loaded,
                            // moving it from the old position to the matching index.
                            if (!TextUtils.isEmpty(selectedStyleId)) {
                                for (int i = 0; i < textList.size(); i++) {
                                    TextStyleItem item = textList.get(i);
                                    if (item != null && selectedStyleId.equals(item.getTextStyleId())) {
                                        int oldPosition = adapter.selectedPosition;
                                        adapter.notifyItemRangeChanged(oldPosition, 1);
                                        adapter.selectedPosition = i;
                                        adapter.notifyItemRangeChanged(i, 1);
                                        // 有待处理的选中请求时，先应用该项
                                        if (hasPendingScroll) {
                                            hasPendingScroll = false;
                                            selectItem(item, i);
                                        }
                                        selectedIndex = i;
                                        RecyclerCenterHelper.scrollToCenter(recyclerView, selectedIndex, (float) 76 * density, 0);
                                        break;
                                    }
                                }
                            }

                            // A category requested before loading is scrolled to once, then
                            // forgotten.
                            if (pendingCategoryId != null) {
                                scrollToCategory(pendingCategoryId);
                                pendingCategoryId = null;
                            }
                        }
                    });
                }
            }

            @Override
            public void onStatusChanged(DownloadItem downloadItem, int progress, DownloadItem.DownloadStatus status) {
                int count = 0;
                // The first callback for an item starts it at 0, then adds 1 if that callback
                // reports FINISHED.
                if (!counts.containsKey(downloadItem)) {
                    counts.put(downloadItem, 0);
                } else {
                    count = counts.get(downloadItem);
                }
                if (status == DownloadItem.DownloadStatus.FINISHED) {
                    count += 1;
                }
                counts.put(downloadItem, count);

                TextStyleItem item = (TextStyleItem) downloadItem;
                // The item is marked present only when its finished count reaches its total; for
                // an item with 3 files, the third FINISHED callback sets FINISHED, and anything
                // short of that leaves NONE.
                if (count == downloadItem.getDownloadSize()) {
                    item.setStatus(DownloadItem.DownloadStatus.FINISHED);
                } else {
                    item.setStatus(DownloadItem.DownloadStatus.NONE);
                }
            }
        }));
    }

    /**
     * Expects every file of the item to be on disk: index 1 holds the template JSON, index 0 the
     * preview bitmap and index 2 the file passed as webpPath.
     */
    private void applyItem(int position) {
        TextStyleItem item = textList.get(position);
        String jsonPath = item.getDestFileDir(1).concat("/").concat(item.getDestFileName(1));
        String jsonString = FileCopier.readText(jsonPath);
        TemplateElement templateElement = new Gson().fromJson(jsonString, TemplateElement.class);
        // 应用前检测尺寸
        try {
            RectF imgRectF = templateElement.getImgRect();
            if (sizeCheckListener != null) {
                String stickerViewModel = stickerView != null ? stickerView.content : null;
                if (!sizeCheckListener.checkSize(stickerViewModel, imgRectF.width(), imgRectF.height())) {
                    // 尺寸不够，刷新该项
                    adapter.notifyItemRangeChanged(position, 1);
                    return;
                }
            }
        } catch (Exception e) {
            // 检测失败则静默处理
        }
        // The highlight moves from the old position to this one with two single-item refreshes.
        selectedIndex = position;
        int oldPosition = adapter.selectedPosition;
        adapter.notifyItemRangeChanged(oldPosition, 1);
        adapter.selectedPosition = position;
        adapter.notifyItemRangeChanged(position, 1);
        // 滚动到选中项
        RecyclerCenterHelper.scrollToCenter(recyclerView, position, (float) 76 * density, 0);
        String webpPath = item.getDestFileDir(2).concat("/").concat(item.getDestFileName(2));
        String previewPath = item.getDestFileDir(0).concat("/").concat(item.getDestFileName(0));
        Bitmap bitmap = BitmapFactory.decodeFile(previewPath);
        selectedStyleId = item.getTextStyleId();
        // First apply of an edit: builds a new sticker, adds it to the editor under the wrapped
        // style id and category, and switches later applies to the restyle path.
        if (!isApplyingDirect) {
            StyleTextElement element = new StyleTextElement(getContext());
            TextStyleHelper.applyWordStyle(getActivity(), stickerEditor.maskController, element,
                    bitmap, previewPath,
                    item.getImage(), null,
                    jsonPath, item.getJsonMd5(),
                    webpPath, item.getFontUrl(), item.getFontMd5(),
                    true, true, true);
            stickerView = element;
            List<String> selectedList = new ArrayList();
            selectedList.add(item.getCategoryId());
            stickerEditor.addElementSticker(selectedStyleId, selectedList, element);
            isApplyingDirect = true;
        } else {
            // Later applies restyle the existing sticker and re-render its texture; the branch is
            // skipped if the sticker or editor is missing.
            if (stickerView != null && stickerEditor != null) {
                TextStyleHelper.applyWordStyle(getActivity(), stickerEditor.maskController,
                        stickerView, bitmap,
                        previewPath, item.getImage(), null, jsonPath, item.getJsonMd5(),
                        webpPath, item.getFontUrl(), item.getFontMd5(),
                        true, true, true);
                stickerEditor.renderElementTexture(selectedStyleId, true);
            }
        }
    }

    private void downloadItem(final int position) {
        // Recording the position first lets onFinished check that the user has not picked another
        // item while the download ran.
        selectedIndex = position;
        final TextStyleItem item = textList.get(position);
        // The DOWNLOADING status makes selectItem ignore further clicks on this item until the
        // download reports back.
        item.setStatus(DownloadItem.DownloadStatus.DOWNLOADING);
        adapter.notifyItemRangeChanged(position, 1);
        // 下载之前也滚到中间
        RecyclerCenterHelper.scrollToCenter(recyclerView, position, (float) 76 * density, 0);
        DownloadManager2.getInstance(getActivity()).enqueue(item, new DownloadManager2.DownloadListener() {
            int finishedCount = 0;
            boolean toastShown = false;

            @Override
            public boolean[] selectSaveIndexes(boolean arr[]) {
                // Asks for every index the manager offers, unchanged.
                return arr;
            }

            @Override
            public void onProgressChanged() {
            }

            @Override
            public void onFinished(final DownloadItem downloadItem) {
                FragmentActivity activity = getActivity();
                if (activity != null && !activity.isFinishing() && isFragmentAlive(TextMaterialFragment.this)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Applies only when every file arrived and this item is still
                            // selected; an incomplete download just redraws its cell so it stops
                            // showing progress.
                            DownloadItem.DownloadStatus status = ((TextStyleItem) downloadItem).getStatus();
                            if (status == DownloadItem.DownloadStatus.FINISHED && selectedIndex == position) {
                                applyItem(position);
                            } else if (status == DownloadItem.DownloadStatus.NONE) {
                                adapter.notifyItemRangeChanged(position, 1);
                            }
                        }
                    });
                }
            }

            @Override
            public void onStatusChanged(final DownloadItem downloadItem, int progress, final DownloadItem.DownloadStatus status) {
                FragmentActivity activity = getActivity();
                if (activity != null && !activity.isFinishing() && isFragmentAlive(TextMaterialFragment.this)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Counts finished files on the UI thread; FINISHED is set once the
                            // count equals the item's total, otherwise the item shows NONE.
                            if (status == DownloadItem.DownloadStatus.FINISHED) {
                                finishedCount++;
                            }
                            if (finishedCount == downloadItem.getDownloadSize()) {
                                ((TextStyleItem) downloadItem).setStatus(DownloadItem.DownloadStatus.FINISHED);
                            } else {
                                ((TextStyleItem) downloadItem).setStatus(DownloadItem.DownloadStatus.NONE);
                            }
                            // toastShown limits this download to one failure toast, however many
                            // of its files fail.
                            if (status == DownloadItem.DownloadStatus.FAILED && !toastShown) {
                                toastShown = true;
                                Toast toast = Toast.makeText(getActivity(), R.string.ks, Toast.LENGTH_SHORT);
                                toast.show();
                                com.growingio.android.sdk.b.g.ʻ(toast);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 确认编辑 — 应用渲染并提交
     */
    @Override
    protected void onConfirm() {
        super.onConfirm();
        // Recorded so a later cancel can pass it to checkFlags.
        isShown = true;
        if (stickerEditor != null) {
            stickerEditor.releaseBitmaps();
            stickerEditor.releaseBitmaps();
            // Re-enables sticker switching and turns off editor callbacks before committing with
            // the height flag from applyFromEditor.
            stickerEditor.maskController.setCanChangeSticker(true);
            stickerEditor.callbackEnabled = false;
            stickerEditor.commitEdit(pendingHeightFlag);
        }
    }

    /**
     * 取消编辑 — 回滚编辑内容
     */
    @Override
    protected void onCancel() {
        super.onCancel();
        // Without a size-check listener every cancel reverts the edit.
        boolean shouldRevert = true;
        if (sizeCheckListener != null) {
            shouldRevert = sizeCheckListener.checkFlags(pendingWidthFlag, isShown);
        }

        if (shouldRevert) {
            if (stickerEditor != null) {
                stickerEditor.releaseBitmaps();
                stickerEditor.releaseBitmaps();
                // Same teardown as onConfirm, but the edit is reverted instead of committed.
                stickerEditor.maskController.setCanChangeSticker(true);
                stickerEditor.callbackEnabled = false;
                stickerEditor.revertEdit();
            }
        }
    }

    /**
     * 开始编辑指定文字样式
     */
    public void applyFromEditor(String styleId, StyleTextElement el, boolean directApply, boolean widthFlag, boolean heightFlag, boolean hasSelected) {
        // The flags are stored before the early returns, so confirm and cancel use them even when
        // no edit begins.
        this.pendingWidthFlag = widthFlag;
        this.pendingHeightFlag = heightFlag;
        if (stickerEditor == null) return;
        if (!hasSelected) {
            return;
        }
        // Starts the editor-side edit, then adopts the given sticker and mode so applyItem
        // restyles that sticker when directApply is true.
        stickerEditor.beginEdit(directApply);
        this.selectedStyleId = styleId;
        this.stickerView = el;
        this.isApplyingDirect = directApply;
        this.hasPendingScroll = false;

        // 同步更新 adapter 选中状态
        int targetIndex = -1;
        // With an empty list nothing is highlighted or scrolled, and the request is left pending
        // below.
        if (!textList.isEmpty()) {
            if (!TextUtils.isEmpty(styleId)) {
                for (int i = 0; i < textList.size(); i++) {
                    TextStyleItem item = textList.get(i);
                    if (item != null && styleId.equals(item.getTextStyleId())) {
                        int oldPosition = adapter.selectedPosition;
                        adapter.notifyItemRangeChanged(oldPosition, 1);
                        adapter.selectedPosition = i;
                        adapter.notifyItemRangeChanged(i, 1);
                        selectedIndex = i;
                        targetIndex = i;
                        break;
                    }
                }
            } else {
                // An empty style id clears the highlight instead of searching.
                int oldPosition = adapter.selectedPosition;
                adapter.notifyItemRangeChanged(oldPosition, 1);
                adapter.selectedPosition = -1;
                adapter.notifyItemRangeChanged(-1, 1);
                selectedIndex = -1;
            }
            // 滚动到选中位置，未找到时滚到开头
            RecyclerCenterHelper.scrollToCenter(recyclerView, targetIndex == -1 ? 0 : targetIndex, (float) 76 * density, 0);
        }
        // 未找到选中项时，标记稍后处理
        if (targetIndex == -1) {
            hasPendingScroll = true;
        }
        // 刷新下载状态与列表
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                refreshDownloadStatus();
            }
        });
    }

    /**
     * 选择分类 — 滚动到指定分类位置
     */
    public void selectCategory(String categoryId) {
        // Before loading the id is only stored; the refresh after loading scrolls to it and clears
        // it.
        pendingCategoryId = categoryId;
        if (pendingCategoryId != null && dataLoaded) {
            scrollToCategory(pendingCategoryId);
            pendingCategoryId = null;
        }
    }

    /**
     * 滚动到指定分类的第一个item
     */
    private void scrollToCategory(String categoryId) {
        if (adapter == null || recyclerView == null) {
            return;
        }
        // Finds the category's first item in the adapter's list and centers it using the offsets
        // computed in initView.
        for (int i = 0; i < adapter.items.size(); i++) {
            TextStyleItem item = adapter.items.get(i);
            if (item != null && categoryId.equals(item.getCategoryId())) {
                RecyclerCenterHelper.scrollToCenter(recyclerView, i, leftOffset, topOffset);
                break;
            }
        }
    }

    /**
     * 选择文字素材：已下载则应用，否则开始下载
     */
    private void selectItem(final TextStyleItem item, final int position) {
        // Null placeholders are ignored.
        if (item == null) {
            return;
        }

        DownloadManager2.getInstance(getActivity());
        // Recounts the item's finished files through the manager and sets FINISHED only when the
        // count reaches the item's total; the status read below then picks the action.
        DownloadManager2.notifyStatuses(item, new DownloadManager2.DownloadListenerAdapter() {
            int finishedCount = 0;

            @Override
            public void onDispatched() {
            }

            @Override
            public void onStatusChanged(DownloadItem downloadItem, int progress, DownloadItem.DownloadStatus status) {

                if (status == DownloadItem.DownloadStatus.FINISHED) {
                    finishedCount += 1;
                }
                TextStyleItem statusItem = (TextStyleItem) downloadItem;
                if (finishedCount >= downloadItem.getDownloadSize()) {
                    statusItem.setStatus(DownloadItem.DownloadStatus.FINISHED);
                } else {
                    statusItem.setStatus(DownloadItem.DownloadStatus.NONE);
                }
            }
        });

        // FINISHED applies at once; DOWNLOADING and PREPARED are left alone so a running download
        // is not enqueued again; any other status starts a download.
        DownloadItem.DownloadStatus status = item.getStatus();
        if (status == DownloadItem.DownloadStatus.FINISHED) {
            applyItem(position);
        } else if (status != DownloadItem.DownloadStatus.DOWNLOADING && status != DownloadItem.DownloadStatus.PREPARED) {
            downloadItem(position);
        }
    }

    @Override
    public void onEvent(String action, String oldVersion, int newVersion) {
        // A null action is ignored.
        if (action == null) return;

        // Action "2" refreshes the VIP state and refetches unconditionally, regardless of
        // dataLoaded or isRequesting.
        if (action.equals("2")) {
            if (adapter != null) {
                boolean vip = VipManager.checkVip(adapter.context);
                if (adapter.isVipUser != vip) {
                    adapter.isVipUser = vip;
                    adapter.notifyDataSetChanged();
                }
            }
            fetchTextStyles();
        } else if (newVersion == 0) {
            // Action "0" only redraws rows when the VIP state changed, without refetching.
            if (action.equals("0")) {
                if (adapter != null) {
                    boolean vip = VipManager.checkVip(adapter.context);
                    if (adapter.isVipUser != vip) {
                        adapter.isVipUser = vip;
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (action.equals("1") && "4".equals(oldVersion)) {
                fetchTextStyles();
            }
        }
    }
}
