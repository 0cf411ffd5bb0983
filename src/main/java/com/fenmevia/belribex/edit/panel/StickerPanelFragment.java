/*
 * Runs a bottom-sheet sticker panel with a vertical category column and a three-column sticker
 * grid. The category list starts with two null slots, local stickers at 0 and recommended at 1,
 * and the groups from the sticker-list call follow from index 2. Tapping a category refills the
 * grid with PhotoProduct items; tapping a sticker sends it out through a StickerFileHelper
 * broadcast. The load flags decide when network changes, unhiding and dispatcher events reload the
 * two lists, and a pending selection is applied once the groups arrive. The package list, album
 * picker and preview take the sheet's place in turn, and closeTopLayer unwinds them one layer per
 * call.
 */
package com.fenmevia.belribex.edit.panel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.WebActivity;
import com.fenmevia.belribex.adapter.ItemBadgeAdapter;
import com.fenmevia.belribex.base.BaseFragment;
import com.fenmevia.belribex.edit.PhotoEditActivity;
import com.fenmevia.belribex.edit.adapter.CategoryAdapter2;
import com.fenmevia.belribex.edit.adapter.PhotoAdapter;
import com.fenmevia.belribex.edit.cache.EventDispatcher;
import com.fenmevia.belribex.edit.cache.IntervalTimer;
import com.fenmevia.belribex.edit.cache.StickerCache;
import com.fenmevia.belribex.edit.entity.PackageInfo;
import com.fenmevia.belribex.edit.entity.RecommendedItem;
import com.fenmevia.belribex.edit.widget.CenterLayoutManager;
import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.entity.PhotoProduct;
import com.fenmevia.belribex.entity.StickerInfo;
import com.fenmevia.belribex.entity.StickerZip;
import com.fenmevia.belribex.fragment.ImagePickerFragment;
import com.fenmevia.belribex.fragment.StickerFragment;
import com.fenmevia.belribex.net.ApiCallback;
import com.fenmevia.belribex.util.ApiRequests;
import com.fenmevia.belribex.util.AppDataStore;
import com.fenmevia.belribex.util.BelribexApi;
import com.fenmevia.belribex.util.BitmapUtils;
import com.fenmevia.belribex.util.CacheDirs;
import com.fenmevia.belribex.util.StickerFileHelper;
import com.fenmevia.belribex.util.VipManager;
import com.fenmevia.belribex.widget.BottomSheetBehavior;
import com.fenmevia.belribex.widget.ToastHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.umeng.analytics.MobclickAgent;
import com.belribex.commons.base.NetworkMonitor;
import com.belribex.commons.util.DrawableBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class StickerPanelFragment extends BaseFragment implements View.OnClickListener, EventDispatcher.EventListener {

    /**
     * The type is stored under "intent_extra_type"; initView reads it into stickerType, which is
     * sent as an analytics field on each sticker click.
     */
    public static StickerPanelFragment newInstance(String type) {
        Bundle args = new Bundle();
        StickerPanelFragment fragment = new StickerPanelFragment();
        args.putString("intent_extra_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gets the sheet's slide progress from onSlide: 1 at the top of the collapsed range, falling
     * to 0 as the offset reaches collapsedHeight. onAttach sets it from the host activity.
     */
    public interface SlideCallback {
        void onSlide(float progress);
    }

    private RecyclerView stickerList;
    private RecyclerView categoryList;
    private ConstraintLayout gradientButton;
    private ConstraintLayout editButton;
    private ConstraintLayout emptyView;
    private ImageView closeIcon;
    /**
     * The sheet container. It is made INVISIBLE while the package list, picker or preview covers
     * the panel, and VISIBLE again when they close.
     */
    ConstraintLayout bottomSheetView;
    public BottomSheetBehavior bottomSheet;
    /**
     * Stays null until the recommended-list request succeeds; until then a tap on slot 1 shows the
     * placeholder grid.
     */
    List<RecommendedItem> recommendedItems;
    CategoryAdapter2 categoryAdapter;
    PhotoAdapter stickerAdapter;
    protected SlideCallback slideListener;

    /**
     * Index 0 and 1 hold null slots for local and recommended. Groups from loadStickerList are
     * appended after them, so selectSticker and rememberPendingCategory start searching at index
     * 2.
     */
    List<StickerZip> categories;
    /**
     * Rebuilt in place by loadLocalStickers. currentItems can point at this same list object, so
     * clearing it also empties the grid's source.
     */
    private List<PhotoProduct> localItems;
    private List<PhotoProduct> currentItems;
    /**
     * Fifteen null entries, set by initPlaceholders, shown in the grid before any data arrives.
     */
    private List<PhotoProduct> placeholderItems;
    /**
     * Length of the slide-offset range that onSlide maps to progress; read from a dimension
     * resource in onViewClick.
     */
    private float collapsedHeight;
    /**
     * Set true when the sticker-list success callback runs, even if it gets null items. While it
     * is false, network changes and unhiding retry the load.
     */
    private boolean stickersLoaded = false;
    /**
     * Set true only by a non-null recommended-list response. While it is false, reload paths
     * request the list again.
     */
    boolean recListLoaded = false;
    /**
     * True from the start of loadStickerList until its final callback runs, so retries don't start
     * a second list request.
     */
    private boolean loading = false;
    /**
     * True while the recommended request is in flight. It is cleared in onAfter, or on hide when
     * the request is cancelled.
     */
    boolean requestPending = false;
    /**
     * Stays 0 until scrollCategoryTo computes it; onViewClick passes the value it holds at that
     * moment to the sheet.
     */
    private int peekHeight;
    private int scrollY;
    private String stickerType;
    /**
     * Lets the first recommended-list response switch the selection to slot 1. It is cleared by
     * selectSticker or by that first auto-selection.
     */
    boolean autoSelectFirst = true;
    /**
     * A selection asked for through selectSticker before any groups exist. loadStickerList replays
     * it, and it takes priority over hasPendingCategory.
     */
    private boolean pendingSelect = false;
    private String pendingStickerId = "";
    /**
     * Group id saved by rememberPendingCategory before a reload, so the same group can be selected
     * again once the new list arrives.
     */
    private boolean hasPendingCategory = false;
    private String pendingCategoryId = "";

    /**
     * Kept in a field so onDestroy can pass the same instance to NetworkMonitor.removeListener.
     */
    private NetworkMonitor.NetworkChangeListener networkListener;

    /**
     * Selects the sticker group in this panel, or opens the package list when not animated.
     */
    public final void openCategory(String type, boolean animate) {
        if (type == null) return;
        if (animate) {
            // The package list is closed first, so the selected group shows in the sheet
            // underneath it.
            if (packageFragment != null && packageFragment.isAdded() && !packageFragment.isHidden()) {
                packageFragment.exitSticker();
            }
            // true makes selectSticker smooth-scroll the category column to the chosen group.
            selectSticker(type, true);
        } else {
            // A non-null type becomes the focus id, so the package list selects that group and
            // hides its search bar.
            openPackageList(type);
        }
    }

    /**
     * onViewClick must run before initView, because initView uses the RecyclerViews and the sheet
     * that onViewClick finds.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View view = inflater.inflate(R.layout.e6, viewGroup, false);
        onViewClick(view);
        initView();
        return view;
    }

    @Override
    public final void onViewClick(View view) {
        // Finds the views, sets up the sheet behaviour, paints the gradient button and routes all
        // three clicks to onClick.
        collapsedHeight = getResources().getDimension(R.dimen.dk);
        categoryList = (RecyclerView) view.findViewById(R.id.wi);
        stickerList = (RecyclerView) view.findViewById(R.id.wh);
        editButton = (ConstraintLayout) view.findViewById(R.id.e3);
        gradientButton = (ConstraintLayout) view.findViewById(R.id.e5);
        closeIcon = (ImageView) view.findViewById(R.id.mj);
        emptyView = (ConstraintLayout) view.findViewById(R.id.e4);
        emptyView.setVisibility(View.INVISIBLE);
        bottomSheetView = (ConstraintLayout) view.findViewById(R.id.dt);
        // hideable lets the close button and swipes slide the sheet away. With skipCollapsed off,
        // the sheet can rest at peek height between expanded and hidden.
        bottomSheet = BottomSheetBehavior.from(bottomSheetView);
        bottomSheet.skipCollapsed = false;
        bottomSheet.hideable = true;
        bottomSheet.setPeekHeight(peekHeight);
        bottomSheet.callback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public final void onStateChanged(int newState) {
                // 5: hidden
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    // Hiding the sheet is handled as a back press. After that, the one-shot
                    // dismissCallback runs and is cleared so it cannot fire twice.
                    getActivity().onBackPressed();
                    if (dismissCallback != null) {
                        dismissCallback.onDismissed();
                        dismissCallback = null;
                    }
                }
            }

            @Override
            public final void onSlide(float offset, float slideOffset) {
                if (slideListener == null) {
                    return;
                }
                // Linear in the collapsed range, for example collapsedHeight 200 and offset 50
                // gives 1 − 0.25 = 0.75. Offsets between −20 and 0 snap to 1, and offsets past
                // collapsedHeight + 20 snap to 0. Offsets from collapsedHeight to collapsedHeight
                // + 20, or at −20 and below, report nothing.
                if (slideOffset >= 0 && slideOffset < collapsedHeight) {
                    slideListener.onSlide(1.0f - (slideOffset / collapsedHeight));
                } else if (slideOffset < 0 && slideOffset > -20) {
                    slideListener.onSlide(1.0f);
                } else if (slideOffset > 0 && slideOffset > collapsedHeight + 20) {
                    slideListener.onSlide(0.0f);
                }
            }
        };
        // Two-colour left-to-right gradient. setBackground needs API 16; older releases fall back
        // to setBackgroundDrawable.
        DrawableBuilder builder = new DrawableBuilder();
        builder.orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        builder.gradientColors = new int[]{Color.parseColor("#FF94BA"), Color.parseColor("#FF96A8")};
        GradientDrawable drawable = builder.build();
        if (Build.VERSION.SDK_INT >= 16) {
            gradientButton.setBackground(drawable);
        } else {
            gradientButton.setBackgroundDrawable(drawable);
        }
        gradientButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
    }

    @Override
    public final void initView() {
        // Requires arguments set by newInstance; without them getArguments() is null here.
        stickerType = getArguments().getString("intent_extra_type");
        openedFromEdit = false;
        categoryAdapter = new CategoryAdapter2(getActivity());
        categories = new ArrayList<>();
        categoryList.setAdapter(categoryAdapter);
        CenterLayoutManager layoutManager = new CenterLayoutManager(getActivity(), CenterLayoutManager.VERTICAL, false);
        categoryList.setLayoutManager(layoutManager);
        categoryList.setItemAnimator(null);
        // A non-null item is a remote group at position 2 or later. A null item is one of the two
        // fixed slots, told apart by position.
        categoryAdapter.listener = new CategoryAdapter2.OnItemClickListener() {
            private IntervalTimer timer = new IntervalTimer();
            @Override
            public final void onItemClick(int position, StickerZip item) {
                if (item != null) {
                    StickerZip group = categories.get(position);
                    // A red dot is cleared by storing the group's new-tip record in AppDataStore
                    // and resetting the item's flag.
                    if (item.getHasRedDot() != null && item.getHasRedDot()) {
                        AppDataStore.Companion.addRedDotRecord(getContext(), group.getNewTip());
                        item.setHasRedDot(Boolean.FALSE);
                        stickerAdapter.notifyItemChanged(position);
                    }
                    loadGroupItems(group);
                    // Only remote groups turn on the grid's lock hint; the local and recommended
                    // slots turn it off.
                    stickerAdapter.showLockHint = true;
                } else {
                    // Local or recommended
                    stickerAdapter.showLockHint = false;
                    if (position == 0) {
                        // Local
                        currentItems = localItems;
                        stickerAdapter.setItems(currentItems, true);
                    } else if (position == 1) {
                        // Recommended
                        if (recommendedItems != null) {
                            loadRecItems(recommendedItems);
                        } else {
                            // Not loaded yet, show placeholders
                            stickerAdapter.setItems(placeholderItems, true);
                        }
                    }
                }
                // After the grid changes it scrolls back to the top. The old and new highlighted
                // rows are both notified so each rebinds, then the empty view is checked for the
                // local slot.
                stickerList.scrollToPosition(0);
                int oldPosition = categoryAdapter.selectedPosition;
                categoryAdapter.notifyItemChanged(oldPosition);
                categoryAdapter.selectedPosition = position;
                categoryAdapter.notifyItemChanged(position);
                updateEmptyView();
            }
        };

        stickerAdapter = new PhotoAdapter(getActivity());
        currentItems = new ArrayList<>();
        stickerList.setAdapter(stickerAdapter);
        GridLayoutManager stickerLayoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        stickerList.setLayoutManager(stickerLayoutManager);
        stickerAdapter.listener = new PhotoAdapter.OnSelectListener() {
            private IntervalTimer timer = new IntervalTimer();
            @Override
            public final void onItemClick(PhotoProduct item) {
                if (item != null) {
                    // A path with an "http" prefix, which also covers "https", is sent as a remote
                    // sticker; anything else goes out as a file path.
                    if (item.getPhotoPath().startsWith("http") || item.getPhotoPath().startsWith("https")) {
                        // Remote
                        applySticker(item);
                    } else {
                        // Local
                        applyLocalSticker(item);
                    }
                    String stickerId = item.getStickerId();
                    if (stickerId != null) {
                        // The analytics id is the text after the first underscore, so "12_345"
                        // becomes "345". With no underscore indexOf returns −1 and the whole id is
                        // kept.
                        String actualId = stickerId.substring(stickerId.indexOf("_") + 1);
                        Context context = getContext();
                        String type = stickerType;
                        HashMap<String, String> materialMap = new HashMap<>();
                        materialMap.put("sticker_id", actualId);
                        materialMap.put("tule_type", type);
                        // Any exception from the analytics call is swallowed, so the click
                        // handling has already completed either way.
                        try {
                            MobclickAgent.onEvent(context, "sticker_material_click", materialMap);
                        } catch (Exception e) {
                            // 友盟事件统计
                        }
                    }
                }
            }

            @Override
            public final void onLockedItemClick(PhotoProduct item) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    // Ignore clicks that come too quickly after the previous one
                    long now = System.currentTimeMillis();
                    // A click less than timer.interval ms after the previous one is dropped. The
                    // tick time still moves forward, so steady rapid tapping keeps being ignored.
                    boolean tooFrequent = now - timer.lastTickTime < timer.interval;
                    timer.lastTickTime = now;
                    if (!tooFrequent) {
                        WebActivity.start(activity, item.getH5Url());
                    }
                }
            }
        };
        // localItems must exist before loadLocalStickers fills it. initPlaceholders then adds the
        // two null category slots that the later loads append after.
        localItems = new ArrayList<>();
        loadLocalStickers();
        initPlaceholders();
        networkListener = new NetworkMonitor.NetworkChangeListener() {
            @Override
            public final void onNetworkChanged(boolean isWifi, boolean isMobile) {
                // Runs only while resumed and online, and only if a list is still missing. The
                // sticker list is skipped while a load is running; requestPending is not checked
                // on this path.
                if (isResumed() && NetworkMonitor.isNetworkAvailable() && (!stickersLoaded || !recListLoaded)) {
                    // Needs refresh
                    if (! stickersLoaded && !loading) {
                        // reload sticker list
                        loadStickerList();
                    }
                    if (! recListLoaded) {
                        // reload recommendation list
                        requestRecList();
                    }
                }
            }
        };
        // Both registrations are undone in onDestroy.
        NetworkMonitor.addListener(networkListener);
        EventDispatcher.addListener(this);
        // The two loads run independently and may finish in either order. Each callback calls
        // setItems on the shared categories list, so both results appear whichever lands last.
        loadStickerList();
        requestRecList();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Unregistering stops network and dispatcher callbacks from reaching this fragment after
        // it is destroyed.
        NetworkMonitor.removeListener(networkListener);
        EventDispatcher.removeListener(this);
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Cancels the recommended request by the tag requestRecList gives it. requestPending
            // is cleared so the next show can request again.
            OkGo.getInstance().cancelTag(StickerPanelFragment.class.getName());
            requestPending = false;
        } else {
            // The sheet is first set hidden, then collapsing is posted to the view's queue, so it
            // moves up to peek height on a later pass.
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            if (bottomSheet != null && bottomSheet.state != BottomSheetBehavior.STATE_COLLAPSED) {
                bottomSheetView.post(new Runnable() {
                    @Override
                    public final void run() {
                        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                });
            }
            // Same retry as the network listener, except the recommended list is also skipped
            // while a request is pending.
            if (!stickersLoaded || !recListLoaded) {
                if (!stickersLoaded && !loading) {
                    loadStickerList();
                }
                if (!recListLoaded && !requestPending) {
                    requestRecList();
                }
            }
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Only the first suitable host is taken, and only if it implements SlideCallback; onDetach
        // drops it.
        if (slideListener == null &&
            context instanceof SlideCallback) {
            slideListener = (SlideCallback) context;
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        slideListener = null;
    }

    @Override
    public void onClick(View view) {
        // Reports the click to the VdsAgent tracker before handling it by view id.
        VdsAgent.onClick(this, view);
        if (view.getId() == R.id.e5) {
            // A null focus id opens the package list on no particular group, with its search bar
            // shown.
            openPackageList(null);
        } else if (view.getId() == R.id.e3) {
            Activity activity = getActivity();
            // Only inside PhotoEditActivity does this mark the panel as left for editing and open
            // the album in the sheet's place, to make a sticker of a photo.
            if (activity instanceof PhotoEditActivity) {
                openedFromEdit = true;
                openPicker();
            }
        } else if (view.getId() == R.id.mj) {
            // Close button
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Reuses the StickerFragment found under its class-name tag, or creates one with
     * newInstance(1) and adds it under that tag. The close listener is replaced on each call, and
     * on close it shows the sheet and rechecks category red dots.
     */
    private void openPackageList(String focusStsId) {
        bottomSheetView.setVisibility(View.INVISIBLE);
        String name = StickerFragment.class.getName();
        packageFragment = (StickerFragment) getActivity().getSupportFragmentManager().findFragmentByTag(name);
        if (packageFragment == null) {
            packageFragment = StickerFragment.newInstance(1);
            addFragment(packageFragment, name);
        }
        packageFragment.closeListener = new StickerFragment.OnCloseListener() {
            @Override
            public final void onClose() {
                bottomSheetView.setVisibility(View.VISIBLE);
                recheckRedDots();
            }
        };
        packageFragment.selectStickerById(focusStsId);
        setFragmentVisibility(packageFragment, R.anim.v, R.anim.w, true);
        // The search bar shows only when no group was asked for.
        packageFragment.searchBarVisible = focusStsId == null;
        StickerFragment fragment = packageFragment;
        // If the package list already has an adapter, a RedDotCheckThread checks its items and
        // reports changed indices to notifyItemsChanged. A failure to start the thread is printed,
        // not rethrown.
        if (fragment.packageAdapter != null) {
            // Refresh red dots of the package list on a worker thread
            List<StickerZip> items = fragment.packageAdapter.items;
            FragmentActivity activity = fragment.getActivity();
            Function1<ArrayList<Integer>, Unit> callback = fragment.notifyItemsChanged;
            try {
                new AppDataStore.Companion.RedDotCheckThread(activity, items, callback).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The album (pendingPanel) takes the sheet's place, as the package list does; the picked photo
     * goes to the preview (panelFragment) for its cut-out and border, and the result is sent as a
     * local sticker.
     */
    private void openPicker() {
        bottomSheetView.setVisibility(View.INVISIBLE);
        String name = ImagePickerFragment.class.getName();
        // Found by class-name tag or created and added once; later opens reuse the same instance.
        pendingPanel = (ImagePickerFragment) getActivity().getSupportFragmentManager().findFragmentByTag(name);
        if (pendingPanel == null) {
            pendingPanel = ImagePickerFragment.newInstance(null);
            addFragment(pendingPanel, name);
        }
        pendingPanel.imageListener = new ImagePickerFragment.ImagePickListener() {
            @Override
            public void onPhotoPicked(String path) {
            }

            @Override
            public void onPhotosPicked(List<String> paths) {
                // Only the multi-pick callback is handled, and it decodes just the first path. The
                // single-pick callback does nothing.
                openPreview(BitmapFactory.decodeFile(paths.get(0)));
            }

            @Override
            public void onCancel() {
                // With the picker on top, closeTopLayer hides it and shows the sheet again.
                closeTopLayer();
            }
        };
        setFragmentVisibility(pendingPanel, R.anim.v, R.anim.w, true);
    }

    /**
     * Reuses or adds the preview by tag. The picker is hidden without animation while the preview
     * slides in, and the current scrollY goes to showBitmap.
     */
    private void openPreview(Bitmap photo) {
        String name = PreviewFragment.class.getName();
        panelFragment = (PreviewFragment) getActivity().getSupportFragmentManager().findFragmentByTag(name);
        if (panelFragment == null) {
            panelFragment = PreviewFragment.newInstance();
            addFragment(panelFragment, name);
        }
        panelFragment.listener = new PreviewFragment.BitmapListener() {
            @Override
            public void onResult(Bitmap bitmap) {
                setFragmentVisibility(panelFragment, R.anim.v, R.anim.w, false);
                bottomSheetView.setVisibility(View.VISIBLE);
                // The cut-out is saved as a PNG named by the current millisecond in the primary
                // sticker folder, so each result gets a new file. The saved path is then broadcast
                // as a local sticker.
                String path = new File(CacheDirs.getPrimaryStickerPath(getActivity()), System.currentTimeMillis() + ".png").getPath();
                StickerFileHelper.sendStickerPathBroadcast(getActivity(), "1", "", "", "",
                        BitmapUtils.saveBitmap(bitmap, path, Bitmap.CompressFormat.PNG), "", 1, "");
            }
        };
        setFragmentVisibility(pendingPanel, 0, 0, false);
        setFragmentVisibility(panelFragment, R.anim.v, R.anim.w, true);
        panelFragment.showBitmap(scrollY, photo);
    }

    /**
     * Posts to the view so its height has been measured. Peek height is the height minus scrollY;
     * for example 1200 − 400 = 800. A result of 0 or less is stored but not applied to the sheet.
     */
    public final void scrollCategoryTo(final int scrollY) {
        if (getView() == null) {
            return;
        }
        final View view = getView().findViewById(R.id.qj);
        view.post(new Runnable() {
            @Override
            public final void run() {
                StickerPanelFragment.this.scrollY = scrollY;
                peekHeight = view.getHeight() - scrollY;
                if (peekHeight > 0) {
                    bottomSheet.setPeekHeight(peekHeight);
                }
                if (panelFragment != null) {
                    // The preview and its bitmap fragment get the same offset so their content
                    // lines up with the panel.
                    panelFragment.index = scrollY;
                    if (panelFragment.bitmapFragment != null) {
                        panelFragment.bitmapFragment.setContentHeight(scrollY);
                    }
                }
            }
        });
    }

    public interface DismissCallback {
        void onDismissed();
    }

    public DismissCallback dismissCallback;

    /**
     * If the sheet is showing, it is hidden and the callback runs later from onStateChanged.
     * Otherwise, including before the sheet exists, the callback runs now and is cleared.
     */
    public final void setDismissCallback(DismissCallback dismiss) {
        dismissCallback = dismiss;
        if (bottomSheet != null &&
            bottomSheet.state != BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            dismissCallback.onDismissed();
            dismissCallback = null;
        }
    }

    /**
     * The three overlay fragments are found or created on demand and then reused. openedFromEdit
     * is set by the edit button and reset in initView.
     */
    private StickerFragment packageFragment;
    public boolean openedFromEdit = false;
    private ImagePickerFragment pendingPanel;
    private PreviewFragment panelFragment;

    /**
     * Receives the category positions whose red-dot state changed from RedDotCheckThread and
     * rebinds each of those rows.
     */
    private Function1<ArrayList<Integer>, Unit> selectionCallback = new Function1<ArrayList<Integer>, Unit>() {
        @Override
        public final Unit invoke(ArrayList<Integer> indices) {
            if (categoryAdapter != null) {
                for (Integer index : indices) {
                    int position = index;
                    categoryAdapter.notifyItemChanged(position);
                }
            }
            return null;
        }
    };

    /**
     * Checks red dots for the category adapter's items on a separate thread; the changed positions
     * come back through selectionCallback.
     */
    public final void recheckRedDots() {
        if (categoryAdapter != null) {
            // Refresh red dots of the categories on a worker thread
            List<StickerZip> items = categoryAdapter.items;
            FragmentActivity activity = getActivity();
            Function1<ArrayList<Integer>, Unit> callback = selectionCallback;
            try {
                new AppDataStore.Companion.RedDotCheckThread(activity, items, callback).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call closes one layer and returns false. The order is the package list's sub-picker,
     * its detail page or the list itself, then the picker, then the preview (border panel first,
     * else back to the picker). Only when no overlay is up does it hide the sheet and return true.
     */
    public final boolean closeTopLayer() {
        if (packageFragment != null && packageFragment.isAdded() && !packageFragment.isHidden()) {
            if (packageFragment.subFragment != null && packageFragment.subFragment.isAdded() && !packageFragment.subFragment.isHidden()) {
                packageFragment.subFragment.dismissPicker();
            } else if (packageFragment.detailFragment != null && packageFragment.detailFragment.isAdded() && ! packageFragment.detailFragment.isHidden()) {
                packageFragment.detailFragment.hideWithAnimation();
            } else {
                packageFragment.exitSticker();
            }
        } else if (pendingPanel != null && pendingPanel.isAdded() && !pendingPanel.isHidden()) {
            setFragmentVisibility(pendingPanel, R.anim.v, R.anim.w, false);
            bottomSheetView.setVisibility(View.VISIBLE);
        } else if (panelFragment != null && panelFragment.isAdded() && !panelFragment.isHidden()) {
            if (panelFragment.isBorderPanelShown()) {
                panelFragment.onComplete();
            } else {
                // Leaving the preview without a border panel goes back to the album, shown without
                // animation.
                setFragmentVisibility(panelFragment, R.anim.v, R.anim.w, false);
                setFragmentVisibility(pendingPanel, 0, 0, true);
            }
        } else {
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            return true;
        }
        return false;
    }

    private void initPlaceholders() {
        // These two nulls are the local and recommended slots that every later index depends on.
        categories.add(null);
        categories.add(null);
        int count = 15;
        placeholderItems =new ArrayList<>();
        for (int i = 0; i < count; i++) {
            placeholderItems.add(null);
            // The same list object is passed on each pass while it grows, without animation, so
            // the grid ends with 15 placeholders.
            stickerAdapter.setItems(placeholderItems, false);
        }
        categoryAdapter.setItems(categories, false);
    }

    /**
     * On success, red dots are refreshed and the groups are appended after the current entries. A
     * pending explicit selection is then replayed with smooth scrolling, or else a remembered
     * group is selected without it. The remembered group is cleared either way.
     */
    private void loadStickerList() {
        loading = true;
        BelribexApi.INSTANCE.getStickerList(getActivity(), new Function1<List<StickerZip>, Unit>() {
            @Override
            public final Unit invoke(List<StickerZip> items) {
                stickersLoaded = true;
                if (items != null) {
                    AppDataStore.Companion.refreshRedDots(getActivity(), items);
                    categories.addAll(items);
                    categoryAdapter.setItems(categories, true);
                    if (pendingSelect) {
                        selectSticker(pendingStickerId, true);
                    } else if (hasPendingCategory) {
                        selectSticker(pendingCategoryId, false);
                    }
                    hasPendingCategory = false;
                    pendingCategoryId = "";
                }
                return null;
            }
        }, new Function1<String, Unit>() {
            @Override
            public final Unit invoke(String throwable) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    // A failed load only shows a status toast while the activity is alive;
                    // stickersLoaded stays false so later triggers retry.
                    ToastHelper.showStatusToast(activity);
                }
                return null;
            }
        }, new Function0<Unit>() {
            @Override
            public final Unit invoke() {
                // Runs after success or error, so the next retry is allowed.
                loading = false;
                return null;
            }
        });
    }

    private void requestRecList() {
        requestPending = true;
        // Tagged with the class name so onHiddenChanged can cancel it; the common headers are
        // added before it runs.
        GetRequest request = OkGo.get("https://api.photo-editor.example/v1/" + "sticker/recStickerList");
        ApiRequests.addCommonHeaders(getActivity(), request.getHeaders(), null);
        request.tag(StickerPanelFragment.class.getName())
            .execute(new ApiCallback<ApiResult<PackageInfo>>(ApiResult.class) {
                 @Override
                 public final void onError(Response response) {
                     super.onError(response);
                 }

                 @Override
                 public final void onSuccess(ApiResult<PackageInfo> packageInfo) {
                     if (packageInfo != null) {
                         recListLoaded = true;
                         PackageInfo pack = packageInfo.getData();
                         // The response's name becomes the label of the recommended slot, and
                         // setItems redraws the column with it.
                         categoryAdapter.customLabel = pack.getName();
                         categoryAdapter.setItems(categories, true);
                         // 1: the recommended category
                         recommendedItems = pack.getRecList();
                         // Switches to slot 1 if it is already selected or autoSelectFirst is
                         // still set. A tap on another category does not clear the flag, so only
                         // selectSticker or this branch stops the first response from taking over.
                         boolean autoSelected = categoryAdapter.selectedPosition == 1;
                         autoSelected = autoSelectFirst || autoSelected;
                         if (autoSelected) {
                             autoSelectFirst = false;
                             int oldPosition = categoryAdapter.selectedPosition;
                             categoryAdapter.notifyItemChanged(oldPosition);
                             categoryAdapter.selectedPosition = 1;
                             categoryAdapter.notifyItemChanged(1);
                             stickerAdapter.showLockHint = false;
                             loadRecItems(recommendedItems);
                             updateEmptyView();
                         }
                     }
                 }

                 @Override
                 public final void onAfter() {
                     super.onAfter();
                     // Runs after success or failure, so requestPending never stays set once the
                     // call completes.
                     requestPending = false;
                 }
            });
    }

    /**
     * The group's arrays are parallel and indexed together. The preview array sets the count, so
     * the others must be at least as long. Group-level fields such as stsId, price and unlock
     * state are copied onto each item; a group with 3 previews gives 3 items sharing one stsId.
     */
    private void loadGroupItems(StickerZip group) {
        String[] thumbs = group.getPreview();
        String[] paths = group.getImage();
        String[] modes = group.getBlendMode();
        Integer[] modeValues = group.getBlendModeValue();
        String[] ids = group.getStickerId();

        List<PhotoProduct> groupItems = new ArrayList<>();
        for (int i = 0; i < thumbs.length; i++) {
            PhotoProduct item = new PhotoProduct();
            item.setThumb(thumbs[i]);
            item.setPhotoPath(paths[i]);
            item.setBlendMode(modes[i]);
            item.setBlendModeValue(modeValues[i]);
            item.setStickerId(ids[i]);
            item.setStsId(group.getStsId());
            item.setProductId(group.getProductId());
            item.setPrice(group.getPrice());
            item.setOriginPrice(group.getOriginPrice());
            item.setStype(group.getStype());
            item.setIsUnlock(group.isUnlock);
            item.setH5Url(group.getH5Url());
            groupItems.add(item);
        }
        currentItems = groupItems;
        stickerAdapter.setItems(currentItems, true);
    }

    /**
     * One product per recommended entry. The entry's category id fills stsId, so each item still
     * points to its own group.
     */
    private void loadRecItems(List<RecommendedItem> items) {
        List<PhotoProduct> recList = new ArrayList<>();
        for (RecommendedItem recItem : items) {
            PhotoProduct item = new PhotoProduct();
            item.setThumb(recItem.getPreview());
            item.setPhotoPath(recItem.getImage());
            item.setBlendMode(recItem.getBlendMode());
            item.setBlendModeValue(recItem.getBlendModeValue());
            item.setStickerId(recItem.getStickerId());
            item.setStsId(recItem.getCategoryId());
            item.setProductId(recItem.getProductId());
            item.setPrice(recItem.getPrice());
            item.setOriginPrice(recItem.getOriginPrice());
            item.setStype(recItem.getStype());
            item.setIsUnlock(recItem.getIsUnlock());
            item.setH5Url(recItem.getH5Url());
            recList.add(item);
        }
        currentItems = recList;
        stickerAdapter.setItems(currentItems, true);
    }

    /**
     * Sends a remote sticker's fields through the sticker broadcast; the local path goes through
     * sendStickerPathBroadcast instead.
     */
    private void applySticker(PhotoProduct sticker) {
        StickerFileHelper.sendStickerBroadcast(getActivity(), "1",
                sticker.getStsId(), sticker.getStype(),
                sticker.getIsUnlock(), sticker.getPhotoPath(),
                sticker.getH5Url(), sticker.getBlendModeValue(),
                sticker.getStickerId(), true);
    }

    /**
     * Same fields as applySticker, sent through the path-based broadcast in that method's argument
     * order.
     */
    private void applyLocalSticker(PhotoProduct sticker) {
        FragmentActivity activity = getActivity();
        String stsId = sticker.getStsId();
        StickerFileHelper.sendStickerPathBroadcast(activity, "1", sticker.getStype(), sticker.getIsUnlock(), stsId,
                sticker.getPhotoPath(), sticker.getH5Url(), sticker.getBlendModeValue(), sticker.getStickerId());
    }

    /**
     * Rebuilds from StickerCache in reverse order, so the last cached sticker comes first. An
     * image URL is preferred over the local path, and entries failing StickerCache.isValid are
     * dropped. The grid is refreshed only when the local slot is selected.
     */
    public final void loadLocalStickers() {
        localItems.clear();
        List<StickerInfo> stickers = StickerCache.loadStickers(this.getActivity());
        if (stickers != null) {
            for (int i = stickers.size() - 1; i >= 0; i--) {
                StickerInfo sticker = stickers.get(i);
                PhotoProduct product = new PhotoProduct();
                product.setStsId(sticker.getStsId());
                product.setStype(sticker.getStype());
                product.setIsUnlock(sticker.getIsUnlock());
                product.setH5Url(sticker.getH5Url());
                if (!TextUtils.isEmpty(sticker.getImageUrl())) {
                    product.setPhotoPath(sticker.getImageUrl());
                } else {
                    product.setPhotoPath(sticker.getLocalPath());
                }
                product.setBlendModeValue(sticker.getBlendModeValue());
                product.setStickerId(sticker.getStickerId());
                if (StickerCache.isValid(sticker)) {
                    localItems.add(product);
                }
            }
        }
        if (categoryAdapter.selectedPosition == 0) {
            currentItems = localItems;
            stickerAdapter.setItems(currentItems, true);
        }
        updateEmptyView();
    }

    public final void updateEmptyView() {
        // The empty view shows only when the local slot is selected and has no stickers. INVISIBLE
        // keeps its layout space when hidden.
        boolean localEmpty = categoryAdapter.selectedPosition == 0 && localItems.size() <= 0;
        if (localEmpty) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The request is first stored as pending. If only the two null slots exist, it stays pending
     * and loadStickerList replays it. Otherwise groups from index 2 are matched by stsId; a match
     * moves the highlight, fills the grid, expands the sheet and, if asked, smooth-scrolls the
     * column.
     */
    public final void selectSticker(String typeId, boolean showLoadingState) {
        autoSelectFirst = false;
        // If categories not initialized, remember
        pendingSelect = true;
        pendingStickerId = typeId;
        if (categoryAdapter != null && categories != null && categories.size() > 2) {
            for (int i = 2; i < categories.size(); i++) {
                StickerZip group = categories.get(i);
                if (group.getStsId().equals(typeId)) {
                    stickerList.scrollToPosition(0);
                    stickerAdapter.showLockHint = true;
                    int oldPosition = categoryAdapter.selectedPosition;
                    categoryAdapter.notifyItemChanged(oldPosition);
                    categoryAdapter.selectedPosition = i;
                    categoryAdapter.notifyItemChanged(i);
                    loadGroupItems(group);
                    updateEmptyView();
                    pendingSelect = false;
                    // 3: expanded
                    if (bottomSheet != null && bottomSheet.state != BottomSheetBehavior.STATE_EXPANDED) {
                        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                    if (showLoadingState) {
                        categoryList.smoothScrollToPosition(i);
                    }
                    break;
                }
            }
            // Whenever groups were searched, the pending request is dropped even if nothing
            // matched, so an unknown id is not retried.
            pendingSelect = false;
        }
    }

    @Override
    public final void onEvent(String type, String sourceType, int dataId) {
        if (type == null) {
            return;
        } else if (type.equals("2")) {
            if (packageFragment != null && packageFragment.packageAdapter != null) {
                ItemBadgeAdapter packageAdapter = packageFragment.packageAdapter;
                boolean vip = VipManager.checkVip(packageAdapter.context);
                if (packageAdapter.unlocked != vip) {
                    packageAdapter.unlocked = vip;
                    packageAdapter.notifyDataSetChanged();
                }
            }
            if (categoryAdapter != null) {
                boolean vip = VipManager.checkVip(categoryAdapter.context);
                if (categoryAdapter.isVip != vip) {
                    categoryAdapter.isVip = vip;
                    categoryAdapter.notifyDataSetChanged();
                }
            }
            if (stickerAdapter != null) {
                boolean vip = VipManager.checkVip(stickerAdapter.context);
                if (stickerAdapter.isVip != vip) {
                    stickerAdapter.isVip = vip;
                    stickerAdapter.notifyDataSetChanged();
                }
            }
            // The current group is remembered before clearing. Clearing then restores the two null
            // slots, so the reloaded groups start at index 2 again.
            rememberPendingCategory();
            categories.clear();
            categories.add(null);
            categories.add(null);
            loadStickerList();
            requestRecList();
            if (packageFragment != null) {
                packageFragment.onRefresh();
            }
        } else if (dataId == 0) {
            if (type.equals("0")) {
                if (packageFragment != null && packageFragment.packageAdapter != null) {
                    ItemBadgeAdapter packageAdapter = packageFragment.packageAdapter;
                    boolean vip = VipManager.checkVip(packageAdapter.context);
                    if (packageAdapter.unlocked != vip) {
                        packageAdapter.unlocked = vip;
                        packageAdapter.notifyDataSetChanged();
                    }
                }
                if (categoryAdapter != null) {
                    boolean vip = VipManager.checkVip(categoryAdapter.context);
                    if (categoryAdapter.isVip != vip) {
                        categoryAdapter.isVip = vip;
                        categoryAdapter.notifyDataSetChanged();
                    }
                }
                if (stickerAdapter != null) {
                    boolean vip = VipManager.checkVip(stickerAdapter.context);
                    if (stickerAdapter.isVip != vip) {
                        stickerAdapter.isVip = vip;
                        stickerAdapter.notifyDataSetChanged();
                    }
                }
            } else if (type.equals("1") && "1".equals(sourceType)) {
                rememberPendingCategory();
                categories.clear();
                categories.add(null);
                categories.add(null);
                loadStickerList();
                requestRecList();
                if (packageFragment != null) {
                    packageFragment.onRefresh();
                }
            }
        }
    }

    /**
     * Only a remote group, at position 2 up to the list size, is remembered by stsId. For example,
     * position 4 with stsId "x" leads loadStickerList to call selectSticker("x", false).
     */
    private void rememberPendingCategory() {
        if (categoryAdapter != null) {
            int position = categoryAdapter.selectedPosition;
            if (position > 1 &&
                position < categories.size()) {
                StickerZip group = categories.get(position);
                if (group != null) {
                    hasPendingCategory = true;
                    pendingCategoryId = group.getStsId();
                }
            }
        }
    }

}
