/*
 * Runs a creative hub screen made of horizontal strips: recent device photos, recommended tools,
 * templates, stickers, backgrounds, and collage layouts built from the newest photos. Each strip
 * has an adapter set up in onViewClick, and each click opens another screen through a deep link or
 * a start helper. Before leaving, the click shows a mask view and sets the application's
 * pendingLaunch flag. Backgrounds combine a bundled list, copied out of the assets on a worker
 * thread, with a remote list; lazyLoad fetches the remote list, recommendations, templates and
 * stickers whenever needsLoad reports stale data. Photo folders arrive only after storage
 * permission, and a pinsRefreshing and pendingPins handshake lets one collage refresh run at a
 * time, with the newest folder list queued behind it.
 */
package com.fenmevia.belribex.edit;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.constraint.Group;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.growingio.android.sdk.b.g;
import com.fenmevia.belribex.CameraActivity;
import com.fenmevia.belribex.MainActivity;
import com.fenmevia.belribex.MoreBackgroundActivity;
import com.fenmevia.belribex.MoreTmpActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.RouterActivity;
import com.fenmevia.belribex.SelectPhotoActivity;
import com.fenmevia.belribex.WebActivity;
import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.base.LazyLoadFragment;
import com.fenmevia.belribex.edit.adapter.BackgroundAdapter2;
import com.fenmevia.belribex.edit.adapter.CollageAdapter;
import com.fenmevia.belribex.edit.adapter.LocalImageAdapter;
import com.fenmevia.belribex.edit.adapter.LockedImageAdapter;
import com.fenmevia.belribex.edit.adapter.RoundedImageAdapter;
import com.fenmevia.belribex.edit.adapter.ThumbAdapter;
import com.fenmevia.belribex.edit.cache.EventDispatcher;
import com.fenmevia.belribex.edit.cache.IntervalTimer;
import com.fenmevia.belribex.edit.cache.ResourceJson;
import com.fenmevia.belribex.edit.entity.BackgroundBean;
import com.fenmevia.belribex.edit.entity.BackgroundCategory;
import com.fenmevia.belribex.edit.entity.ImageItem;
import com.fenmevia.belribex.edit.entity.StickerItem;
import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.entity.ImageToolAd;
import com.fenmevia.belribex.net.ApiCallback;
import com.fenmevia.belribex.pins.PinsMainActivity;
import com.fenmevia.belribex.pins.render.BackgroundLoader;
import com.fenmevia.belribex.pins.template2.CanvasTemplate;
import com.fenmevia.belribex.util.AdPosition;
import com.fenmevia.belribex.util.ApiRequests;
import com.fenmevia.belribex.util.CacheDirs;
import com.fenmevia.belribex.util.FileUtils;
import com.fenmevia.belribex.util.ViewUtils;
import com.fenmevia.belribex.util.VipManager;
import com.fenmevia.belribex.util.BelribexApi;
import com.fenmevia.belribex.download.DownloadItem;
import com.fenmevia.belribex.widget.ToastHelper;
import com.umeng.analytics.MobclickAgent;
import com.belribex.chunk.AssetDecryptor;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.base.NetworkMonitor;
import com.belribex.commons.base.PermissionHelper;
import com.belribex.commons.model.Album;
import com.belribex.commons.model.Photo;
import com.belribex.commons.util.ImageValidator;
import com.belribex.commons.util.MediaUtils;
import com.belribex.belribex.model.BackgroundResource;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

@SuppressWarnings("unused")
public class CreativeFragment extends LazyLoadFragment implements EventDispatcher.EventListener {

    /**
     * Tool recommendations from the imageToolAd request; a click may report an ad stat before
     * routing.
     */
    private ThumbAdapter recommendAdapter;
    /**
     * Sticker strip; it starts with five empty StickerItem placeholders, and lazyLoad replaces
     * them.
     */
    private LockedImageAdapter stickerAdapter;
    /**
     * Template strip; it starts with five empty ImageItem placeholders.
     */
    private RoundedImageAdapter templateAdapter;
    /**
     * Background strip, package-visible; index 0 is handled as the solid color entry and index 1
     * is probed by needsLoad.
     */
    BackgroundAdapter2 backgroundAdapter;
    /**
     * Recent photo strip, whose first item is always the empty-string camera tile.
     */
    private LocalImageAdapter localPhotoAdapter;

    private RecyclerView recommendRecyclerView;
    private RecyclerView stickerRecyclerView;
    private RecyclerView templateRecyclerView;
    private RecyclerView backgroundRecyclerView;
    private RecyclerView pinsRecyclerView;
    private RecyclerView photoRecyclerView;

    /**
     * Collage layouts, fed with templates and decoded bitmaps by PinsLoadTask.onPostExecute.
     */
    private CollageAdapter pinsAdapter;

    /**
     * Recommendation strip views, made visible by showRecommend only when the server returns at
     * least one item.
     */
    private Group recommendGroup;
    private Group templateGroup;
    private Group stickerGroup;
    /**
     * Overlay shown just before another screen is launched and hidden again in afterResume.
     */
    private View maskView;

    /**
     * Starts true and follows onHiddenChanged; shouldLoad refuses to load while it is true.
     */
    private boolean hidden = true;
    /**
     * Photo paths for the collage preview: up to three recent photos, or the single preset image
     * when the device has none.
     */
    private ArrayList<String> pinsPhotoPaths;
    /**
     * Decoded collage bitmaps. refreshPins clears them so that loadPinsBitmaps decodes fresh ones
     * instead of reusing the previous list.
     */
    private ArrayList<Bitmap> pinsBitmaps;
    /**
     * Latest folder list that arrived while a collage refresh was running. Only the newest list is
     * kept, and flushPendingPins drains it.
     */
    List<Album> pendingPins;
    /**
     * Unlocked collage templates read by PinsLoadTask, each carrying its position in the full
     * layout file as its index.
     */
    private List<CanvasTemplate> pinsLayoutItems;
    /**
     * Set in onCreateView, so afterResume asks for storage access and loads folders on every
     * resume.
     */
    private boolean needsPermissionCheck;
    /**
     * Set once both storage permissions are found granted; onHiddenChanged checks it before asking
     * again.
     */
    private boolean permissionRequested = false;
    /**
     * Collage thumbnail edge in pixels, 80 dp rounded, used as the target for computeSampleSize.
     */
    private int thumbnailSize = 0;
    /**
     * True from the start of a folder comparison until flushPendingPins finds nothing queued;
     * while true, new folder lists go to pendingPins.
     */
    boolean pinsRefreshing = false;
    /**
     * Folder list behind the last collage refresh; isSamePins compares new lists against it.
     */
    List<Album> lastPins;
    /**
     * Bundled backgrounds flagged as creative, stored as finished downloads. It stays null until
     * loadLocalBackgrounds has built it.
     */
    List<BackgroundBean> creBackgrounds = null;
    /**
     * Last non-empty remote background list, kept so that the bundled thread can merge it in when
     * it finishes second.
     */
    List<BackgroundBean> remoteBackgrounds = null;
    @SuppressWarnings("MismatchedReadAndWriteOfArray")
    private Integer paletteColors[] = {
            -8207, -11823, -3347970, -2633, -1977858, -2037003, -1520183, -4216925,
            -5196351, -4075011, -3876697, -4395556, -7560292, -155045, -7828, -5340677,
    };

    public static CreativeFragment newInstance() {
        return new CreativeFragment();
    }

    /**
     * Wires all strips through onViewClick, then sizes thumbnails and starts the bundled
     * background load. Its listener registration is removed in afterDestroy.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dy, container, false);
        needsPermissionCheck = true;
        BelribexApplication.instance.pendingLaunch = false;
        onViewClick(root);
        // Converts 80 dp to pixels with rounding; at density 1.5 this gives 120 + 0.5, truncated
        // to 120.
        this.thumbnailSize = (int) (getActivity().getResources().getDisplayMetrics().density * 80.0F + 0.5F);
        EventDispatcher.addListener(this);
        loadLocalBackgrounds();
        return root;
    }

    /**
     * Repeats the thumbnail sizing, listener registration and bundled background load that
     * onCreateView performs.
     */
    @Override
    public final void initView() {
        this.thumbnailSize = (int) (getActivity().getResources().getDisplayMetrics().density * 80.0F + 0.5F);
        EventDispatcher.addListener(this);
        loadLocalBackgrounds();
    }

    /**
     * Builds the merged list: a fresh color-type bean first, then the given remote beans, then
     * creBackgrounds. Callers call it only when creBackgrounds is non-null, because addAll on null
     * would throw.
     */
    private void showAllBackgrounds(List<BackgroundBean> backgrounds) {
        List<BackgroundBean> allBackgrounds = new ArrayList<>();
        BackgroundBean colorBean = new BackgroundBean();
        colorBean.setColorType(true);
        allBackgrounds.add(colorBean);
        allBackgrounds.addAll(backgrounds);
        allBackgrounds.addAll(creBackgrounds);
        backgroundAdapter.setItems(allBackgrounds, true);
    }

    // Copies the bundled backgrounds out of the assets and shows the ones marked for this page
    private void loadLocalBackgrounds() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The activity is checked once here; the asset copies below run even if it
                // finishes later, and the final UI post goes to this same activity.
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Returns categories of beans; a null or empty result skips all copying, and the
                // strip keeps whatever it already shows.
                List<BackgroundCategory> backgroundList = BackgroundLoader.loadLocalBackgrounds(activity);
                if (backgroundList != null && !backgroundList.isEmpty()) {
                    Iterator cIterator = backgroundList.iterator();
                    BackgroundCategory category;
                    while (cIterator.hasNext()) {
                        category = (BackgroundCategory) cIterator.next();
                        if (category != null) {
                            List<BackgroundBean> bList = category.getBgList();
                            if (bList != null && !bList.isEmpty()) {
                                Iterator iterator = bList.iterator();

                                while (iterator.hasNext()) {
                                    BackgroundBean bgBean = (BackgroundBean) iterator.next();
                                    if (bgBean != null) {
                                        // Each bean gets its category id here, because the later
                                        // lookup of the destination folder and the resource id
                                        // both rely on it.
                                        bgBean.setCategoryId(category.getCategoryId());
                                        String path = bgBean.getImage();
                                        // Asset source is the folder under "a" named by the bean's
                                        // image field. The copy target uses folder variant 1,
                                        // which the selection code also picks for local resources.
                                        String assetPath = "a" + File.separator + path;
                                        String destDir = bgBean.getDestFileDir(1) + File.separator + bgBean.getDestFileName(0);
                                        // Copies only when the target is absent, so later launches
                                        // reuse the earlier copy. A partial copy that left the
                                        // folder in place is not repeated.
                                        if (!(new File(destDir)).exists()) {
                                            FileUtils.copyAssetsDir(activity, assetPath, destDir);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // creBackgrounds stays null until this thread gets here. Until then, onSuccess
                    // in lazyLoad shows the remote backgrounds alone, without the color tile.
                    creBackgrounds = new ArrayList<>();
                    cIterator = backgroundList.iterator();

                    while (cIterator.hasNext()) {
                        category = (BackgroundCategory) cIterator.next();
                        if (category != null) {
                            List<BackgroundBean> bList = category.getBgList();
                            if (bList != null && !bList.isEmpty()) {
                                Iterator bIterator = bList.iterator();

                                while (bIterator.hasNext()) {
                                    BackgroundBean bgBean = (BackgroundBean) bIterator.next();
                                    // Only beans whose isCre flag is the string "1" join the
                                    // creative list; beans with a null flag are skipped.
                                    if (bgBean.getIsCre() != null && bgBean.getIsCre().equals("1")) {
                                        bgBean.setCategoryId(category.getCategoryId());
                                        creBackgrounds.add(bgBean);
                                    }
                                }
                            }
                        }
                    }
                    // Rewrites each image field from the asset name to the copied file path and
                    // marks it finished, so the adapter treats it as downloaded.
                    for (BackgroundBean bb : creBackgrounds) {
                        bb.setImage(bb.getDestFileDir(1) + File.separator + bb.getDestFileName(0));
                        bb.setDownloadStatus(DownloadItem.DownloadStatus.FINISHED);
                    }

                    // Adapter updates happen on the UI thread; whichever of this thread and the
                    // remote request finishes second shows the merged list.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The remote list arrived first, so both are merged here with the
                            // color tile in front.
                            if (remoteBackgrounds != null) {
                                showAllBackgrounds(remoteBackgrounds);
                            } else {
                                backgroundAdapter.setItems(creBackgrounds, true);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Despite its name, this runs once from onCreateView to bind views and build every strip; it
     * must run before any adapter field is used.
     */
    @Override
    public final void onViewClick(View view) {
        view.findViewById(R.id.ly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                g.ʻ(this, v);
                // The back control simply forwards to the host activity's back handling.
                getActivity().onBackPressed();
            }
        });
        // One shared listener for the four entrance controls; each branch opens a screen, sets
        // pendingLaunch and logs the same analytics event with a different entrance label.
        View.OnClickListener entranceClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context mContext = null;
                HashMap<String, String> hashMap;
                Activity activity;
                g.ʻ(this, v);
                // Analytics calls are wrapped in try blocks so that a failure while logging never
                // stops navigation.
                switch (v.getId()) {
                    case R.id.belribex_whitelist_tv_all_tmp:
                        BelribexApplication.instance.pendingLaunch = true;
                        activity = getActivity();
                        activity.startActivity(new Intent((Context) activity, MoreTmpActivity.class));
                        mContext = getContext();
                        hashMap = new HashMap<>();
                        hashMap.put("edit_entrance", "模版");
                        try {
                            MobclickAgent.onEvent(mContext, "creativepage_edit_entrance_click", hashMap);
                        } catch (Exception e) {
                        }
                        break;
                    case R.id.a2d:
                        // The mask covers the page while the picker opens; afterResume hides it
                        // when the user returns.
                        maskView.setVisibility(View.VISIBLE);
                        BelribexApplication.instance.pendingLaunch = true;
                        SelectPhotoActivity.start(getActivity());
                        mContext = getContext();
                        hashMap = new HashMap<>();
                        hashMap.put("edit_entrance", "照片编辑");
                        try {
                            MobclickAgent.onEvent(mContext, "creativepage_edit_entrance_click", hashMap);
                        } catch (Exception e) {
                        }
                        break;
                    case R.id.a2c:
                        maskView.setVisibility(View.VISIBLE);
                        BelribexApplication.instance.pendingLaunch = true;
                        activity = getActivity();
                        activity.startActivity(new Intent((Context) activity, MoreBackgroundActivity.class));
                        mContext = getContext();
                        hashMap = new HashMap<>();
                        hashMap.put("edit_entrance", "背景纹理");
                        try {
                            MobclickAgent.onEvent(mContext, "creativepage_edit_entrance_click", hashMap);
                        } catch (Exception e) {
                        }
                        break;
                    case R.id.belribex_whitelist_tv_all_sticker:
                        BelribexApplication.instance.pendingLaunch = true;
                        // The sticker shop is reached through the router with a deep link rather
                        // than by starting an activity directly.
                        RouterActivity.launchWithDefaultAdType(getActivity(), "belribex://sticker/shop");
                        mContext = getContext();
                        hashMap = new HashMap<>();
                        hashMap.put("edit_entrance", "贴纸");
                        try {
                            MobclickAgent.onEvent(mContext, "creativepage_edit_entrance_click", hashMap);
                        } catch (Exception e) {
                        }
                        break;
                }
            }
        };
        // Four controls share the listener, and the switch above picks the branch by view id.
        view.findViewById(R.id.a2d).setOnClickListener(entranceClickListener);
        view.findViewById(R.id.a2c).setOnClickListener(entranceClickListener);
        view.findViewById(R.id.belribex_whitelist_tv_all_tmp).setOnClickListener(entranceClickListener);
        view.findViewById(R.id.belribex_whitelist_tv_all_sticker).setOnClickListener(entranceClickListener);
        // Must be assigned before any strip is clicked, since every launch path touches it.
        maskView = view.findViewById(R.id.a6u);
        photoRecyclerView = (RecyclerView) view.findViewById(R.id.w7);

        recommendRecyclerView = (RecyclerView) view.findViewById(R.id.belribex_whitelist_rv_recommend);
        recommendGroup = (Group) view.findViewById(R.id.i4);

        templateRecyclerView = (RecyclerView) view.findViewById(R.id.belribex_whitelist_rv_tmp);
        stickerRecyclerView = (RecyclerView) view.findViewById(R.id.belribex_whitelist_rv_sticker);
        templateGroup = (Group) view.findViewById(R.id.i6);
        stickerGroup = (Group) view.findViewById(R.id.i5);

        backgroundRecyclerView = (RecyclerView) view.findViewById(R.id.vi);
        pinsRecyclerView = (RecyclerView) view.findViewById(R.id.w_);
        // Each init method reads the RecyclerView fields assigned above, so these calls must
        // follow the lookups. initBackgrounds must also run before needsLoad or
        // loadLocalBackgrounds use the adapter.
        initPhotos();
        initRecommend();
        initTemplates();
        initStickers();
        initBackgrounds();
        initPins();
    }

    /**
     * Sets up the sticker strip with five placeholders, which keeps needsLoad from seeing zero
     * items before data arrives.
     */
    private void initStickers() {
        stickerAdapter = new LockedImageAdapter(getActivity());
        stickerAdapter.onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                StickerItem item = (StickerItem) stickerAdapter.items.get(position);
                // A sticker id of 0 marks a placeholder, so taps on the seeded empty items do
                // nothing.
                if (item != null && item.getStickerId() != 0) {
                    // Opens the editor when the item is unlocked or the user is a VIP. For
                    // example, isUnlock "0" with a non-VIP user falls to the H5 page, while
                    // isUnlock "1" always opens the editor.
                    if (!(item.getIsUnlock().equals("0") && !VipManager.checkVip(getContext()))) {
                        // Deep link asking the editor to open on this sticker category.
                        String schemePath = "belribex://photo/editor?type=stickerCategory&stickerCategoryId=" + item.getStickerId();
                        RouterActivity.launchWithDefaultAdType(getActivity(), schemePath);
                        BelribexApplication.instance.pendingLaunch = true;

                        Context mContext = getContext();
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("edit_entrance", "贴纸");
                        try {
                            MobclickAgent.onEvent(mContext, "creativepage_edit_entrance_click", hashMap);
                        } catch (Exception e) {

                        }
                    } else {
                        // Locked stickers for non-VIP users open the item's H5 page instead of the
                        // editor.
                        WebActivity.start(getActivity(), item.getH5Url());
                    }

                }
            }
        };
        // Items keep a fixed size, so data changes do not re-measure the RecyclerView.
        stickerRecyclerView.setHasFixedSize(true);
        // Five empty items show as placeholders until lazyLoad replaces them.
        ArrayList<StickerItem> lockedItems = new ArrayList();
        lockedItems.add(new StickerItem());
        lockedItems.add(new StickerItem());
        lockedItems.add(new StickerItem());
        lockedItems.add(new StickerItem());
        lockedItems.add(new StickerItem());
        stickerAdapter.setItems(lockedItems, false);
        stickerRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        stickerRecyclerView.setAdapter(stickerAdapter);
    }

    /**
     * Template strip setup mirrors the sticker strip: five placeholders, then a horizontal list.
     */
    private void initTemplates() {
        templateAdapter = new RoundedImageAdapter(getActivity());
        templateAdapter.onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                ImageItem item = (ImageItem) templateAdapter.items.get(position);
                // Placeholders have no zip URL, so only loaded templates react to taps.
                if (item != null && !TextUtils.isEmpty(item.getZipUrl())) {
                    // The editor receives the template archive URL and its MD5 in the deep link
                    // query.
                    String schemeString = "belribex://photo/editor?type=template&templateUrl=" + item.getZipUrl() + "&templateMd5=" + item.getMd5();
                    RouterActivity.launchWithDefaultAdType(getActivity(), schemeString);
                    BelribexApplication.instance.pendingLaunch = true;

                    Context mContext = getContext();
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("edit_entrance", "模版");
                    try {
                        MobclickAgent.onEvent(mContext, "creativepage_edit_entrance_click", hashMap);
                    } catch (Exception e) {
                    }
                }
            }
        };
        templateRecyclerView.setHasFixedSize(true);
        ArrayList<ImageItem> items = new ArrayList();
        items.add(new ImageItem());
        items.add(new ImageItem());
        items.add(new ImageItem());
        items.add(new ImageItem());
        items.add(new ImageItem());
        templateAdapter.setItems(items, false);
        templateRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        templateRecyclerView.setAdapter(templateAdapter);
    }


    /**
     * Runs on each return to the page, clearing launch state and reloading whatever needsLoad
     * reports as stale.
     */
    @Override
    public final void afterResume() {
        super.afterResume();
        // Clears the launch flag that every click path sets before leaving.
        BelribexApplication.instance.pendingLaunch = false;
        // The mask may still be visible from the click that left the page.
        if (maskView != null) {
            maskView.setVisibility(View.INVISIBLE);
        }
        // Each resume rechecks storage access, so newly taken photos reach the photo and collage
        // strips.
        if (needsPermissionCheck) {
            requestStoragePermission();
        }
        // Inherited check; it calls lazyLoad only when shouldLoad agrees.
        loadIfNeeded();
    }


    /**
     * Unregisters from EventDispatcher, matching the registration made when the view was created.
     */
    @Override
    public final void afterDestroy() {
        super.afterDestroy();
        EventDispatcher.removeListener(this);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the shared view adjustments to the inherited root view once it exists.
        ViewUtils.apply(rootView);
    }

    /**
     * Tracks visibility for shouldLoad. Hiding clears pendingLaunch; showing asks for permission
     * only if it has not yet been granted, then tries a load.
     */
    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (hidden) {
            BelribexApplication.instance.pendingLaunch = false;
        } else {
            if (!permissionRequested)
                requestStoragePermission();
            loadIfNeeded();
        }
    }


    /**
     * All four conditions must hold: the inherited visible flag, not hidden, stale data, and a
     * network connection.
     */
    @Override
    public final boolean shouldLoad() {
        return visible && !hidden
                && needsLoad()
                && NetworkMonitor.isNetworkAvailable();
    }

    /**
     * Starts four independent requests; each callback replaces its own strip, so the requests may
     * finish in any order.
     */
    @Override
    public final void lazyLoad() {
        // 加载创意工具背景
        Activity activity = getActivity();
        // OkGo GET for recommended backgrounds; the request is tagged with this fragment so it can
        // be cancelled by tag.
        com.lzy.okgo.request.GetRequest request = com.lzy.okgo.OkGo.get("https://api.photo-app.example/v1/" + "recBackground");
        // Shared headers go onto each request before it runs.
        ApiRequests.addCommonHeaders(activity, request.getHeaders(), null);
        request.tag(this).execute(new ApiCallback<ApiResult<List<BackgroundBean>>>(ApiCallback.class) {
            @Override
            public void onSuccess(ApiResult<List<BackgroundBean>> result) {
                // Once the bundled list is ready, the list becomes the color tile, then the remote
                // backgrounds, then the bundled creative ones. For example, 1 + 8 + 3 gives 12
                // items with the first remote one at index 1, which needsLoad checks. An empty
                // remote list leaves the adapter unchanged.
                List<BackgroundBean> backgrounds = result.getData();
                if (!backgrounds.isEmpty()) {
                    remoteBackgrounds = backgrounds;
                    if (creBackgrounds != null) {
                        showAllBackgrounds(backgrounds);
                    } else {
                        backgroundAdapter.setItems(backgrounds, true);
                    }
                }
            }
        });
        // 加载图片工具推荐
        com.lzy.okgo.request.GetRequest recommendRequest = com.lzy.okgo.OkGo.get("https://api.photo-app.example/v1/" + "imageToolAd");
        ApiRequests.addCommonHeaders(activity, recommendRequest.getHeaders(), null);
        // Recommendation results go straight to showRecommend, which ignores null or empty lists.
        recommendRequest.tag(this).execute(new ApiCallback<ApiResult<List<ImageToolAd>>>(ApiCallback.class) {
            @Override
            public void onSuccess(ApiResult<List<ImageToolAd>> result) {
                showRecommend(result.getData());
            }
        });
        // Template loading goes through the shared API object, and its callback receives the list
        // directly.
        BelribexApi.INSTANCE.getCreateEntranceTemplates(getActivity(), new kotlin.jvm.functions.Function1<List<? extends ImageItem>, kotlin.Unit>() {
            @Override
            public kotlin.Unit invoke(List<? extends ImageItem> imgList) {
                // A null or empty list hides the whole template group, header included.
                boolean visibility = !(imgList == null || imgList.isEmpty());
                templateGroup.setVisibility(visibility ? View.VISIBLE : View.GONE);
                // The list is handed to the adapter even when empty, so the placeholders disappear
                // and needsLoad requests a retry.
                templateAdapter.setItems(imgList, true);
                return null;
            }
        });

        BelribexApi.INSTANCE.getCreateEntranceStickers(getActivity(), new kotlin.jvm.functions.Function1<List<? extends StickerItem>, kotlin.Unit>() {
            @Override
            public kotlin.Unit invoke(List<? extends StickerItem> imgList) {
                boolean visibility = !(imgList == null || imgList.isEmpty());
                stickerGroup.setVisibility(visibility ? View.VISIBLE : View.GONE);
                stickerAdapter.setItems(imgList, true);
                return null;
            }
        });
    }

    @Override
    public final boolean needsLoad() {
        // This reads index 1 only when the adapter holds at least two items. initBackgrounds
        // seeds four empty beans, which keeps the index valid before any data arrives. A
        // placeholder with no image, or a bundled copy at index 1, means the remote list has not
        // arrived yet. Templates and stickers start with five placeholders, so their count only
        // drops to zero after an empty server result, which also keeps loading enabled.
        return backgroundAdapter.items.size() < 2 ||
                TextUtils.isEmpty(backgroundAdapter.items.get(1).getImage()) ||
                backgroundAdapter.items.get(1).isLocalResource() ||
                templateAdapter.getItemCount() == 0 ||
                stickerAdapter.getItemCount() == 0;
    }

    @Override
    public final void showOffline() {

    }

    //region 推 荐

    public final void showRecommend(List<ImageToolAd> recommend) {
        // An empty result keeps the group hidden and the adapter untouched.
        if (recommend != null && recommend.size() > 0) {
            this.recommendGroup.setVisibility(View.VISIBLE);
            this.recommendGroup.invalidate();
            this.recommendAdapter.setItems(recommend, true);
        }
    }

    /**
     * The photo strip starts with only the camera tile; refreshPins fills in recent photos once
     * permission is granted.
     */
    private void initPhotos() {
        localPhotoAdapter = new LocalImageAdapter(getActivity());
        // The empty string reserves position 0 for the camera entry that the click handler checks.
        localPhotoAdapter.addItem("", false);
        localPhotoAdapter.onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Context mContext = null;
                // Position 0 opens the camera; any other position opens the editor on that photo.
                if (position == 0) {
                    maskView.setVisibility(View.VISIBLE);
                    CameraActivity.start(getActivity(), 0, null);
                    BelribexApplication.instance.pendingLaunch = true;
                    mContext = getContext();
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("edit_entrance", "照片编辑");
                    try {
                        MobclickAgent.onEvent(mContext, "creativepage_edit_entrance_click", hashMap);
                    } catch (Exception e) {

                    }

                } else {
                    // Adapter items are plain file paths taken from the media store query.
                    String path = localPhotoAdapter.items.get(position);
                    // Skips the launch when the file fails validation, so a removed or broken
                    // photo does nothing.
                    if (ImageValidator.checkImage(getActivity(), path, true)) {
                        // Other activities are closed first, leaving the main activity under the
                        // editor.
                        BelribexApplication.instance.finishAllExcept(MainActivity.class);
                        maskView.setVisibility(View.VISIBLE);
                        BelribexApplication.instance.pendingLaunch = true;

                        PhotoEditActivity.start(getActivity(), path, null, null);
                        mContext = getContext();
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("edit_entrance", "照片编辑");
                        try {
                            MobclickAgent.onEvent(mContext, "creativepage_edit_entrance_click", hashMap);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        };
        photoRecyclerView.setHasFixedSize(true);
        photoRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        photoRecyclerView.setAdapter(localPhotoAdapter);

    }

    /**
     * Recommendation strip; its items come from showRecommend.
     */
    private void initRecommend() {
        recommendAdapter = new ThumbAdapter(getActivity());
        recommendAdapter.onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ImageToolAd thumb = recommendAdapter.items.get(position);
                // Defaults to the none tab with no ad id, for items that are not ad-tracked.
                int tab = AdPosition.AdStatTracker.getNone();
                String adId = null;
                // Only items whose isAdStat equals 1 report an impression for slot 1 and pass the
                // image-tool tab and ad id to the router.
                if (thumb.isAdStat==1) {
                    tab = AdPosition.AdStatTracker.getImageTool();
                    adId = thumb.getImageToolAdId();
                    AdPosition.AdStatTracker.reportImageTool(getActivity(), adId, AdPosition.AdStatTracker.getSlot1());
                }
                // The router interprets the item's jump content, together with the tab and ad id
                // picked above.
                RouterActivity.launch(getActivity(), thumb.getJumpContent(), tab, adId);
            }
        };

        recommendRecyclerView.setHasFixedSize(true);
        recommendRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recommendRecyclerView.setAdapter(recommendAdapter);
    }


    /**
     * Creates the background adapter and listener, then seeds four empty placeholder beans.
     */
    private void initBackgrounds() {
        backgroundAdapter = new BackgroundAdapter2(getActivity());
        backgroundAdapter.listener = new BackgroundAdapter2.SelectListener() {
            // Each listener has its own timer, so click throttling applies to this strip only.
            private IntervalTimer timer = new IntervalTimer();

            @Override
            public void onSelectionChanged(BackgroundBean bean, int position) {
                Context mContext = null;
                // Position 0 opens the editor on a blank canvas with a solid background color and
                // no image path.
                if (position == 0) {
                    BelribexApplication.instance.finishAllExcept(MainActivity.class);
                    BackgroundResource b = new BackgroundResource("", null);
                    // Opaque white in ARGB, with useBgColor set so the editor paints the color
                    // rather than an image.
                    b.setColor(0xFFFFFFFF);
                    b.setUseBgColor(true);
                    b.setUseDefaultBgColor(false);
                    maskView.setVisibility(View.VISIBLE);
                    BelribexApplication.instance.pendingLaunch = true;

                    PhotoEditActivity.start(getActivity(), "", b, null);
                    mContext = getContext();
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("edit_entrance", "背景纯色");
                    try {
                        MobclickAgent.onEvent(mContext, "creativepage_edit_entrance_click", hashMap);
                    } catch (Exception e) {
                    }
                } else if (bean != null) {
                    // Refreshes the cached file's timestamps before the editor opens it.
                    touchBackgroundFile(bean);
                    BelribexApplication.instance.finishAllExcept(MainActivity.class);
                    // Folder variant 1 holds bundled copies and variant 0 holds downloads,
                    // matching where loadLocalBackgrounds and the downloads place files.
                    String path = bean.getDestFileDir(bean.isLocalResource() ? 1 : 0) + "/" + bean.getDestFileName(0);
                    // Resource id built from type "7", the category and the background id; the
                    // keys list carries the category id alone.
                    String id = ResourceJson.toJson("7", bean.getCategoryId(), bean.getBgId());
                    List<String> keys = new ArrayList<>();
                    keys.add(bean.getCategoryId());
                    BackgroundResource b = new BackgroundResource(id, keys);
                    b.setPath(path);
                    // -1 is the same int as 0xFFFFFFFF, but with useBgColor false the image path
                    // drives the background.
                    b.setColor(-1);
                    b.setUseBgColor(false);
                    b.setUseDefaultBgColor(false);
                    maskView.setVisibility(View.VISIBLE);
                    BelribexApplication.instance.pendingLaunch = true;

                    PhotoEditActivity.start(getActivity(), path, b, null);
                    mContext = getContext();
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("edit_entrance", "背景纹理");
                    try {
                        MobclickAgent.onEvent(mContext, "creativepage_edit_entrance_click", hashMap);
                    } catch (Exception e) {
                    }
                }
            }

            // Opens the bean's H5 page, guarded against a gone activity and rapid repeat taps.
            @Override
            public void onBackgroundClick(BackgroundBean bean) {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // ignore clicks that follow the previous one too closely
                long now = System.currentTimeMillis();
                // The timer is updated even for rejected taps, so a burst keeps extending the
                // quiet window. With a 500 ms interval, taps at 1000, 1300 and 1700 ms give one
                // accepted tap, because each gap is under 500 ms from the previous tap.
                boolean tooFrequent = now - timer.lastTickTime < timer.interval;
                timer.lastTickTime = now;
                if (tooFrequent) {
                    return;
                }

                WebActivity.start(activity, bean.getH5Url());
            }

            // Shows a status toast only while the host activity is still alive.
            @Override
            public void onDownloadFailed() {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                ToastHelper.showStatusToast(activity);
            }
        };
        backgroundRecyclerView.setHasFixedSize(true);
        backgroundRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        backgroundRecyclerView.setAdapter(backgroundAdapter);
        // Four empty beans act as placeholders and keep index 1 valid for needsLoad.
        for (int i = 0; i < 4; i++) {
            BackgroundBean tempBean = new BackgroundBean();
            backgroundAdapter.addItem(tempBean, false);
        }
        backgroundAdapter.notifyDataSetChanged();
    }

    /**
     * Stamps the current time on a downloaded background file and its folder. Bundled copies and
     * missing files are left alone.
     */
    private static void touchBackgroundFile(BackgroundBean bean) {
        if (bean == null) {
            return;
        }
        // Only downloaded items are touched; bundled copies live under folder variant 1 and are
        // skipped.
        if (!bean.isLocalResource()) {
            File f = new File(bean.getDestFileDir(0), bean.getDestFileName(0));
            if (f.exists()) {
                long now = System.currentTimeMillis();
                f.setLastModified(now);
                f.getParentFile().setLastModified(now);
            }
        }
    }

    /**
     * Collage strip; PinsLoadTask supplies its templates and bitmaps.
     */
    private void initPins() {
        pinsAdapter = new CollageAdapter(getActivity());
        pinsAdapter.onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Context mContext = null;
                // Taps are ignored until at least one source photo path is known.
                if (pinsPhotoPaths != null && pinsPhotoPaths.size() > 0) {
                    CanvasTemplate canvasTemplate = pinsAdapter.items.get(position);
                    maskView.setVisibility(View.VISIBLE);

                    BelribexApplication.instance.pendingLaunch = true;
                    // Passes the template's index in the full layout file, set in doInBackground,
                    // not its position in the filtered strip.
                    PinsMainActivity.start(getActivity(), 0, null, pinsPhotoPaths, canvasTemplate.getIndex());
                    mContext = getContext();
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("edit_entrance", "拼图");
                    try {
                        MobclickAgent.onEvent(mContext, "creativepage_edit_entrance_click", hashMap);
                    } catch (Exception e) {
                    }
                }
            }
        };
        pinsRecyclerView.setHasFixedSize(true);
        pinsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        pinsRecyclerView.setAdapter(pinsAdapter);
    }

    //endregion


    private static int computeSampleSize(String path, float thumbnailSize) {
        // Downsampling factor from the longer edge divided by the thumbnail size. A 4000x3000
        // photo at a 240 px thumbnail gives 16; smaller images give 0, which BitmapFactory treats
        // as 1.
        int sampleSize = 1;
        BitmapFactory.Options options = null;
        try {
            // Any failure while creating the options leaves sampleSize at 1.
            options = new BitmapFactory.Options();
        } catch (OutOfMemoryError | Exception e) {
        }
        if (options != null) {
            // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            if (path != null) {
                // With a null path nothing is decoded and the out sizes keep their defaults.
                BitmapFactory.decodeFile(path, options);
            }
            int w = options.outWidth;
            int h = options.outHeight;
            // Width wins ties, so a square image divides its width.
            if (w >= h) {
                sampleSize = (int) (w / thumbnailSize);
            } else {
                sampleSize = (int) (h / thumbnailSize);
            }
        }
        return sampleSize;
    }

    //region pins

    final void refreshPins() {
        // Rebuilds the photo strip and collage inputs. It is called from a worker thread, so the
        // media query runs there and the adapter work is posted to the UI thread.
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Returns at most ten valid image paths, newest first.
        List<String> photoList = queryRecentImages(activity);
        final Activity appActivity = activity;
        // Views and adapters may be touched only on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 相册
                photoList.add(0, "");
                // The empty string put at position 0 keeps the camera tile first.
                localPhotoAdapter.setItems(photoList, true);
                // 拼图
                if (pinsPhotoPaths == null) {
                    pinsPhotoPaths = new ArrayList<>();
                }
                // Clearing the bitmaps makes loadPinsBitmaps decode the new photos instead of
                // returning stale ones.
                pinsPhotoPaths.clear();
                if (pinsBitmaps != null) {
                    pinsBitmaps.clear();
                }
                // Counts the real photos, not the camera tile. Seven photos give a list of 8 and a
                // size of 7, capped to 3.
                int size = photoList.size() - 1;
                if (size > 0) {
                    if (size > 3) {
                        size = 3;
                    }
                    // Takes items 1 to size, skipping the camera tile; with size 3 that means
                    // subList(1, 4).
                    pinsPhotoPaths.addAll(photoList.subList(1, size + 1));
                    // The photo count doubles as the layout file number, so three photos read
                    // layout_3.
                    new PinsLoadTask(CreativeFragment.this).execute(size);
                } else {
                    // 用预置图片
                    String path = CacheDirs.editEntranceDir(appActivity).getAbsolutePath() + File.separator + "pins_preset_photo.png";
                    boolean fileExists = new File(path).exists();
                    if (!fileExists) {
                        FileUtils.copyAssetsDir(appActivity, "pins_preset_photo.png", path);
                    }
                    pinsPhotoPaths.add(path);
                    if (pinsBitmaps != null) {
                        pinsBitmaps.clear();
                    }
                    // One preset photo, so the single-photo layout file is read.
                    new PinsLoadTask(CreativeFragment.this).execute(1);
                }
            }
        });
    }

    /**
     * Loads collage templates and bitmaps off the UI thread for a fixed photo count, then installs
     * them into the adapter.
     */
    static final class PinsLoadTask extends AsyncTask<Object, Void, List<Bitmap>> {

        /**
         * Weak reference to the fragment, so a pending task does not keep a closed screen alive.
         */
        WeakReference<CreativeFragment> activityRef;
        /**
         * Copy of the fragment's paths taken at construction, so later changes to pinsPhotoPaths
         * do not affect this run.
         */
        ArrayList<String> photoPaths;
        /**
         * Photo count passed to execute, also used to pick the layout file and to check the
         * results.
         */
        int layoutId;

        private PinsLoadTask(CreativeFragment activity) {
            activityRef = new WeakReference<CreativeFragment>(activity);
            // The constructor runs on the UI thread, right after refreshPins fills pinsPhotoPaths.
            photoPaths = new ArrayList<>(activity.pinsPhotoPaths);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Bitmap> doInBackground(Object[] params) {
            // Stops quietly if the fragment has been collected.
            CreativeFragment activity = activityRef.get();
            if (activity == null) {
                return null;
            }
            // The single execute parameter is the photo count, from 1 to 3.
            layoutId = (Integer) params[0];
            // 拼图模板
            activity.pinsLayoutItems = new ArrayList<>();
            List<CanvasTemplate> _pinsLayoutItems = activity.readPinsLayout("layout_" + layoutId);
            // An unreadable layout file parses to null: no collage is offered, as on a mismatch.
            if (_pinsLayoutItems == null) {
                return null;
            }
            // Indexes count every template in file order, locked ones included, so
            // PinsMainActivity gets positions in the full layout file.
            int index = 0;
            Iterator lIterator = _pinsLayoutItems.iterator();
            while (lIterator.hasNext()) {
                CanvasTemplate temp = (CanvasTemplate) lIterator.next();
                temp.setIndex(index);
                index++;
                // Only templates whose lock value is 0 go to the strip.
                if (temp.getLock() == 0) {
                    activity.pinsLayoutItems.add(temp);
                }
            }
            // 拼图模板图
            List<Bitmap> pinsBitmaps = activity.loadPinsBitmaps(photoPaths);
            // Requires the bitmap count to equal the photo count and the first template's shape
            // count. Three photos need three bitmaps and a first template with three shapes, or
            // nothing is shown.
            if (layoutId != pinsBitmaps.size() || pinsBitmaps.size() != activity.pinsLayoutItems.get(0).getShapes().size()) {
                return null;
            }
            return pinsBitmaps;
        }

        /**
         * On a null result the adapter keeps its previous contents.
         */
        @Override
        protected void onPostExecute(List<Bitmap> pinsBitmaps) {
            super.onPostExecute(pinsBitmaps);
            // A null result skips everything, flushPendingPins included.
            if (pinsBitmaps != null) {
                CreativeFragment activity = activityRef.get();
                if (activity == null) {
                    return;
                }
                if (activity.getActivity() == null) {
                    return;
                }
                if (activity.pinsLayoutItems == null) {
                    return;
                }
                if (activity.pinsBitmaps == null) {
                    activity.pinsBitmaps = new ArrayList<>();
                }
                // The fragment's list is refilled so that later calls to loadPinsBitmaps can reuse
                // these bitmaps.
                activity.pinsBitmaps.clear();
                activity.pinsBitmaps.addAll(pinsBitmaps);

                if (activity.pinsAdapter != null) {
                    CollageAdapter adapter = activity.pinsAdapter;
                    // A fresh view cache drops views built for earlier bitmaps before the new
                    // items arrive.
                    adapter.viewCache = new LinkedHashMap<>();
                    adapter.bitmaps = pinsBitmaps;
                    adapter.setItems(activity.pinsLayoutItems, true);
                }
                // Any folder list that came in during this refresh is processed now.
                activity.flushPendingPins();
            }
        }
    }

    /**
     * Reads the encrypted layout asset and parses it with Gson into a list of templates.
     */
    private List<CanvasTemplate> readPinsLayout(String layout) {
        byte[] bytes = AssetDecryptor.readEncryptedAsset(getActivity(), "layout/" + layout);
        // A failed read becomes an empty string, which Gson parses to null rather than throwing.
        String json = (bytes == null ? "" : new String(bytes));
        return (List) (new Gson()).fromJson(json, (new com.google.gson.reflect.TypeToken<List<CanvasTemplate>>() {
        }).getType());
    }

    /**
     * Reuses the current bitmap list when it has items; otherwise it decodes every path at
     * thumbnail scale.
     */
    private List<Bitmap> loadPinsBitmaps(ArrayList<String> paths) {
        List<Bitmap> result = null;
        BitmapFactory.Options options;
        // The copy means later clearing of the fragment's list does not empty the returned list.
        if (pinsBitmaps != null) {
            result = new ArrayList<>(pinsBitmaps);
        }
        // An empty list counts as missing, so the refresh path, which clears it first, always
        // decodes.
        if (result == null || result.isEmpty()) {
            if (result == null) {
                result = new ArrayList<>();
            }
            for (String path : paths) {
                options = new BitmapFactory.Options();
                // Each photo is downsampled so its longer edge is near thumbnailSize.
                options.inSampleSize = computeSampleSize(path, thumbnailSize);
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                // A failed decode adds null, which keeps the list length equal to the path count
                // for the size check.
                result.add(bitmap);
            }
        }
        return result;
    }

    /**
     * Order-sensitive comparison: the same folders in the same order, each holding equal photos in
     * the same order.
     */
    private static boolean isSamePins(List<Album> lastPins, List<Album> newPins) {
        // A null previous list never matches, so the first folder list always triggers a refresh.
        // newPins must not be null.
        if (lastPins == null ||
                lastPins.size() != newPins.size()) {
            return false;
        }
        for (int i = 0; i < lastPins.size(); i++) {
            Album lastAlbum = lastPins.get(i);
            Album newAlbum = newPins.get(i);
            // Album equality is checked first, then the photo lists, element by element.
            if (!lastAlbum.equals(newAlbum)) {
                return false;
            }
            List<Photo> lastPhoto = lastAlbum.getPhotos();
            List<Photo> newPhoto = newAlbum.getPhotos();
            // Lists of different lengths differ; the loop below compares them pairwise only after
            // this check.
            if (lastPhoto.size() != newPhoto.size()) {
                return false;
            }
            for (int k = 0; k < lastPhoto.size(); k++) {
                if (!lastPhoto.get(k).equals(newPhoto.get(k))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Queries the media store for JPEG, PNG and WebP images, newest added first.
     */
    private static List<String> queryRecentImages(Context context) {
        List<String> imagePaths = new ArrayList<>();
        // The four MIME types are bound as arguments, and DATE_ADDED DESC puts the most recent
        // first.
        Cursor imageCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                "mime_type=? or mime_type=? or mime_type=? or mime_type=?",
                new String[]{"image/jpeg", "image/jpg", "image/png", "image/webp"},
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (imageCursor != null && imageCursor.moveToFirst()) {
            do {
                // The DATA column holds the file path that the validator and the decoders use.
                String imagePath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                // Invalid or null paths are skipped, so up to ten valid files are returned even
                // when some entries are broken.
                if (imagePath != null && ImageValidator.checkImage(context, imagePath, false)) {
                    imagePaths.add(imagePath);
                    // Stops after ten valid images.
                    if (imagePaths.size() >= 10) {
                        break;
                    }
                }
            } while (imageCursor.moveToNext());
        }
        // The cursor is closed even when it held no rows; an error on close is ignored.
        if (imageCursor != null) {
            try {
                imageCursor.close();
            } catch (Exception e) {
            }
        }
        return imagePaths;
    }

    // Albums that arrived while a refresh was running are handled here once it is done
    final synchronized void flushPendingPins() {
        // Synchronized on the fragment. When folders are queued it takes them and starts another
        // compare-and-refresh cycle; when nothing is queued it ends the cycle by clearing
        // pinsRefreshing.
        if (pendingPins != null && !pendingPins.isEmpty()) {
            // Copies then clears the queue, so folders that arrive later form the next batch.
            final List<Album> samePendingRef = new ArrayList<>(pendingPins);
            pendingPins.clear();
            // Stays true, so new folder lists keep queuing while this batch is compared.
            pinsRefreshing = true;
            final List<Album> newRef = samePendingRef;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The comparison runs on a worker thread because it walks every photo in every
                    // album.
                    boolean isSamePins = isSamePins(lastPins, newRef);
                    Activity activity = getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    // On a match nothing is reloaded; the recursive flush on the UI thread either
                    // takes a newer batch or clears pinsRefreshing.
                    if (isSamePins) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Back on the UI thread this either drains another batch or ends
                                // the cycle.
                                flushPendingPins();
                            }
                        });
                    } else {
                        // Records the new list before refreshing, so the next comparison uses it.
                        lastPins = newRef;
                        refreshPins();
                    }
                }
            }).start();
        } else {
            pinsRefreshing = false;
        }
    }

    /**
     * With both storage permissions granted, it loads media folders and may start a collage
     * refresh; otherwise no folders are loaded.
     */
    private void requestStoragePermission() {
        // Granted means the helper reports no denied permissions among write and read storage.
        if (PermissionHelper.getDeniedPermissions(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE).isEmpty()) {
            // Set before loading, so onHiddenChanged does not ask again.
            permissionRequested = true;
            // The callback receives every media folder found on the device.
            MediaUtils.loadFolders(getActivity(), new MediaUtils.FolderListCallback() {
                @Override
                public void onFoldersLoaded(final List<Album> folders) {
                    // An empty device produces no refresh here, so the photo strip keeps only the
                    // camera tile.
                    if (folders.isEmpty()) {
                        return;
                    }
                    // While a refresh runs, the newest folder list replaces any queued one and
                    // waits for flushPendingPins.
                    if (pinsRefreshing) {
                        synchronized (this) {
                            if (pendingPins == null) {
                                pendingPins = new ArrayList<>();
                            }
                            // Clearing before adding keeps only the latest list, not an
                            // accumulation.
                            pendingPins.clear();
                            pendingPins.addAll(folders);
                        }
                        return;
                    }
                    // Marks a refresh as running before the worker starts, so later callbacks
                    // queue behind it.
                    pinsRefreshing = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Same comparison as in flushPendingPins: an unchanged folder list
                            // skips the media query and bitmap decoding.
                            boolean isSamePins = isSamePins(lastPins, folders);
                            Activity activity = getActivity();
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                            if (isSamePins) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        flushPendingPins();
                                    }
                                });
                            } else {
                                // Stores the new list, then rebuilds the photo and collage strips.
                                lastPins = folders;
                                refreshPins();
                            }
                        }
                    }).start();
                }
            });
        } else {
            Activity activity = getActivity();
            if (activity != null && activity.isFinishing()) {
                activity.onBackPressed();
            }
        }
    }
    //endregion
    @Override
    public final void onEvent(String event, String resourceId, int errorCode) {
        // Dispatcher callback; a null event is ignored.
        if (event != null) {
            // Event "2" is handled whatever the error code: it syncs the background adapter's VIP
            // flag, then reloads everything.
            if (event.equals("2")) {
                if (backgroundAdapter != null) {
                    BackgroundAdapter2 adapter = backgroundAdapter;
                    boolean vip = VipManager.checkVip(adapter.context);
                    // The background adapter is redrawn only when its VIP flag actually changes.
                    if (adapter.isVip != vip) {
                        adapter.isVip = vip;
                        adapter.notifyDataSetChanged();
                    }
                }
                // Reloads all four strips directly, skipping the shouldLoad checks.
                lazyLoad();
            } else if (errorCode == 0) {
                if (event.equals("0")) {
                    if (backgroundAdapter != null) {
                        BackgroundAdapter2 adapter = backgroundAdapter;
                        boolean vip = VipManager.checkVip(adapter.context);
                        if (adapter.isVip != vip) {
                            adapter.isVip = vip;
                            adapter.notifyDataSetChanged();
                        }
                    }
                    if (stickerAdapter != null) {
                        LockedImageAdapter adapter = stickerAdapter;
                        // The sticker adapter is redrawn every time, even when its VIP flag is
                        // unchanged.
                        adapter.vipUser = VipManager.checkVip(getContext());
                        adapter.notifyDataSetChanged();
                    }
                } else if (event.equals("1") && "7".equals(resourceId)) {
                    lazyLoad();
                }
            }
        }

    }
}
