/*
 * Implements a sticker picker fragment with a top row of tags: a personal collection, a hot list,
 * a package list, then server categories. It also has a side list, a main sticker grid and a
 * search panel with history, hot words and autocomplete. A tag tap goes through switchTag, which
 * swaps the layout manager and adapter of stickerRecyclerView and then reuses a cached list or
 * starts an OkGo request whose callback fills the adapters. The collection, hot and search lists
 * page the same way: a counter moves before the request and is rolled back when a later page comes
 * back null or empty. A chosen sticker reaches onStickerChosen, which broadcasts it and closes the
 * picker or opens an unlock dialog, depending on the "type" argument.
 */
package com.fenmevia.belribex.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.LoginActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.SelectPhotoActivity;
import com.fenmevia.belribex.StickerManagerActivity;
import com.fenmevia.belribex.WebActivity;
import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.adapter.CategoryAdapter;
import com.fenmevia.belribex.adapter.ImageGridAdapter;
import com.fenmevia.belribex.adapter.ItemBadgeAdapter;
import com.fenmevia.belribex.adapter.LabelAdapter2;
import com.fenmevia.belribex.adapter.NestedGridAdapter;
import com.fenmevia.belribex.adapter.PhotoAdapter;
import com.fenmevia.belribex.adapter.StickerAdapter3;
import com.fenmevia.belribex.adapter.StringTagAdapter;
import com.fenmevia.belribex.adapter.TagPagerAdapter;
import com.fenmevia.belribex.adapter.TextAdapter;
import com.fenmevia.belribex.base.LazyLoadFragment;
import com.fenmevia.belribex.edit.PhotoEditActivity;
import com.fenmevia.belribex.edit.StickerCategoryActivity;
import com.fenmevia.belribex.edit.cache.IntervalTimer;
import com.fenmevia.belribex.edit.entity.AssetsBean;
import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.entity.CollectStickerResult;
import com.fenmevia.belribex.entity.HotSticker;
import com.fenmevia.belribex.entity.HotWord;
import com.fenmevia.belribex.entity.LoginInfo;
import com.fenmevia.belribex.entity.MediaItem;
import com.fenmevia.belribex.entity.PhotoProduct;
import com.fenmevia.belribex.entity.QuickSearchBean;
import com.fenmevia.belribex.entity.StickerDetail;
import com.fenmevia.belribex.entity.StickerGroup;
import com.fenmevia.belribex.entity.StickerSearchBean;
import com.fenmevia.belribex.entity.StickerTagBean;
import com.fenmevia.belribex.entity.StickerZip;
import com.fenmevia.belribex.entity.Tag;
import com.fenmevia.belribex.net.ApiCallback;
import com.fenmevia.belribex.util.ApiRequests;
import com.fenmevia.belribex.util.AppDataStore;
import com.fenmevia.belribex.util.StickerFileHelper;
import com.fenmevia.belribex.util.UserSession;
import com.fenmevia.belribex.util.VipManager;
import com.fenmevia.belribex.widget.GridSpacingItemDecoration;
import com.fenmevia.belribex.widget.ToastHelper;
import com.fenmevia.belribex.widget.XCFlowLayout;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.refresh.RefreshLayout;
import com.belribex.commons.util.DrawableBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The fragment itself is the refresh and load-more listener of swipeRecyclerView; the search
 * RefreshLayout gets separate anonymous listeners that page through search results instead.
 */
public class StickerFragment extends LazyLoadFragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadMoreListener {
    private static final String TAG4 = StickerFragment.class.getSimpleName();
    /**
     * Only one fragment is tracked here, so a second instance that builds its view later replaces
     * the reference held by the first.
     */
    public static StickerFragment instance = null;
    /**
     * Tag id of the personal collection tab; switchTag, onRefresh, onLoadMore and the request
     * callbacks compare currentTag against it, and tapping that tab while logged out opens the
     * login screen instead.
     */
    public static String MINE_TAG = "tag_mine";

    CategoryAdapter categoryAdapter;
    /**
     * Maps each group index to the flat position of that group's first sticker in
     * allStickersAdapter; groups of 3, 5 and 2 stickers give {0:0, 1:3, 2:8}. It is rebuilt each
     * time a category's groups are shown.
     */
    public HashMap<Integer, Integer> sectionOffsets;
    public ItemBadgeAdapter packageAdapter;
    /**
     * A fragment counts as showing only when it has a host, is added and is not hidden;
     * isSubFragmentShowing and toggleSubFragment check the detail fragment before subFragment.
     */
    public StickerListFragment detailFragment;
    public ImagePickerFragment subFragment;
    private RelativeLayout rootLayout;
    private RelativeLayout relBack;
    private RelativeLayout editLayout;
    private ImageView iconWallpaper;
    private TextView cancelButton;
    RefreshLayout swipeRecyclerView;
    private RecyclerView tagRecyclerView;
    public RecyclerView recyclerView;
    private GridSpacingItemDecoration itemDecoration;
    private LinearLayoutManager manager;
    /**
     * Backing list for the collection grid; on page 1 it starts with an "add" entry, so its size
     * is one more than the stickers fetched.
     */
    private List<PhotoProduct> myStickerList;
    private ImageGridAdapter myStickerAdapter;
    private List<HotSticker> hotStickerList;
    private StickerAdapter3 hotStickerAdapter;
    private List<Tag> tagList;
    private LabelAdapter2 tagAdapter;
    /**
     * Cache of server category groups keyed by tag id, so returning to a category tab rebuilds the
     * grid from memory without a request.
     */
    private HashMap<String, List<StickerGroup>> packageStickersMap;
    private TagPagerAdapter allStickersAdapter;
    private NestedGridAdapter packageDetailAdapter;
    private List<StickerZip> packageList;
    /**
     * Package whose contents are shown in the detail grid; the detail click handler reads its
     * stype and isUnlock to decide whether a tap opens a web page.
     */
    private StickerZip selectedPackage;
    private View searchHintView;
    private EditText editTextSearch;
    private LinearLayout llHot;
    private LinearLayout emptyHintLayout;
    private RelativeLayout clearinputLayout;
    private XCFlowLayout flowLayout;
    private LinearLayout defaultSearchLayout;
    private RelativeLayout relHistory;
    private RefreshLayout searchRecyclerView;
    private RecyclerView searchRv;
    private RecyclerView historyRecyclerView;
    private StringTagAdapter historyAdapter;
    private TextView tvClearSeach;
    private Intent intent;
    private RecyclerView recyclerViewLink;
    private TextAdapter linkAdapter;
    private List<PhotoProduct> searchResultList;
    private PhotoAdapter adapter;
    private String keyword;
    private String pendingCategoryId;
    public OnCloseListener closeListener;
    public RecyclerView stickerRecyclerView;
    /**
     * Chooses what onStickerChosen does: 1 broadcasts the sticker and closes, 2 opens the unlock
     * dialog, and any other value does nothing. initView copies it from the "type" argument when
     * that is non-zero.
     */
    private int entryType = 1;
    /**
     * Sticker package id requested before the package list has loaded; showPackageList applies it
     * once the list arrives and then clears it.
     */
    private String pendingStsId = null;
    /**
     * exitSticker reads this together with stickerAddedFromEdit to choose between finishing a
     * PhotoEditActivity host and only hiding the fragment.
     */
    public boolean searchBarVisible = true;
    /**
     * Set only by onStickerChosen for entry type 1; once true, exitSticker no longer finishes a
     * PhotoEditActivity host that is not editing.
     */
    private boolean stickerAddedFromEdit = false;
    /**
     * Kotlin callback that callers use to refresh packageAdapter at the given positions, one item
     * each; a null adapter makes it do nothing, and null is returned as the Unit result.
     */
    public kotlin.jvm.functions.Function1<ArrayList<Integer>, kotlin.Unit> notifyItemsChanged = new kotlin.jvm.functions.Function1() {
        @Override
        public final Object invoke(Object items) {
            return notifyPositions((ArrayList) items);
        }

        private kotlin.Unit notifyPositions(ArrayList<Integer> positions) {
            if (packageAdapter != null) {
                for (Integer position : positions) {
                    packageAdapter.notifyItemRangeChanged(position, 1);
                }
            }
            return null;
        }
    };
    /**
     * True from onPause until 500 ms after onResume; while it is set, the keyboard layout listener
     * leaves search mode alone.
     */
    private boolean paused = false;
    private String hotTag = "tag_good";
    String packageTag = "tag_zip";
    /**
     * Starts empty, so the first switchTag call from initView always counts as a change and sets
     * up the lists.
     */
    String currentTag = "";
    /**
     * Message 1 hides the keyboard twice, first with flag 0 and then implicitly; exitSticker and
     * the search cancel button send it 50 ms delayed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    forceHideKeyboard();
                    hideKeyboard();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Page counters start at 1 and move before each request; the matching flags record whether the
     * last load appended (true) or replaced (false) the list.
     */
    private int page = 1;
    private boolean isLoadingMore = false;
    private int hotPage = 1;
    private boolean isHotLoadingMore = false;
    private boolean fromSuggestion = false;
    private int searchPage = 1;
    private boolean isSearchLoadingMoreFlag = false;

    /**
     * Returns an empty string when there is no login info or no uid; the collection tab compares
     * the result with "" to detect a logged-out user.
     */
    private static String uidOrEmpty(Context context) {
        UserSession.getInstance();
        LoginInfo login = UserSession.getLoginInfo(context);
        return (login != null && login.getUid() != null) ? login.getUid() : "";
    }

    /**
     * A type of 0 is not stored; getInt then returns 0 for the missing key, and initView keeps the
     * default entryType of 1.
     */
    public static StickerFragment newInstance(int type) {
        StickerFragment fragment = new StickerFragment();
        Bundle bundle = new Bundle();
        if (type != 0) {
            bundle.putInt("type", type);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fa, viewGroup, false);

        instance = this;
        onViewClick(view);
        initView();
        return view;
    }

    public final boolean isSubFragmentShowing() {
        if (detailFragment != null) {
            if (detailFragment != null && detailFragment.getHost() != null && detailFragment.isAdded() && !detailFragment.isHidden()) {
                return true;
            }
        }
        if (subFragment != null) {
            if (subFragment != null && subFragment.getHost() != null && subFragment.isAdded() && !subFragment.isHidden()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closes at most one overlay per call: the detail fragment (with its own animation) takes
     * precedence, and subFragment is hidden only if the detail fragment is not showing; 0 is
     * passed for both animations.
     */
    public final void toggleSubFragment() {
        if (detailFragment != null) {
            if (detailFragment != null && detailFragment.getHost() != null && detailFragment.isAdded() && !detailFragment.isHidden()) {
                detailFragment.hideWithAnimation();
                return;
            }
        }
        if (subFragment != null) {
            if (subFragment != null && subFragment.getHost() != null && subFragment.isAdded() && !subFragment.isHidden()) {
                setFragmentVisibility(subFragment, 0, 0, false);
            }
        }
    }

    /**
     * When packages are already loaded the scroll happens now and the pending id is cleared;
     * otherwise the id waits in pendingStsId for showPackageList.
     */
    public final void selectStickerById(String id) {
        pendingStsId = id;
        if (packageList != null && !packageList.isEmpty()) {
            scrollToSticker(id);
            pendingStsId = null;
        }
    }

    /**
     * Searches the package adapter for the id. On a match it marks the package selected, refreshes
     * the adapter only if the selection changed, shows the package's stickers and scrolls the side
     * list so the match is at the top. With no match it falls back to the first package by going
     * back through selectStickerById, whose id is then found on the second pass.
     */
    private void scrollToSticker(String stsIdd) {
        if (stsIdd == null || packageAdapter == null || packageList == null || packageList.isEmpty()) {
            return;
        }
        int w = 0;
        boolean found = false;
        StickerZip stickerZip;
        while (w < packageList.size()) {
            stickerZip = packageAdapter.items.get(w);
            if (stickerZip.getStsId().equals(stsIdd)) {
                selectedPackage = stickerZip;
                String stsId = selectedPackage.getStsId();
                if (!stsId.equals(packageAdapter.selectedStsId)) {
                    packageAdapter.selectedStsId = stsId;
                    packageAdapter.notifyDataSetChanged();
                }
                showPackageDetail(selectedPackage);
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(w, 0);
                found = true;
                break;
            }
            w++;
        }
        if (!found && packageAdapter.getItemCount() != 0) {
            selectStickerById(packageAdapter.items.get(0).getStsId());
        }
    }

    /**
     * The close listener is notified and the keyboard hide is queued first. The host is then
     * finished, or this fragment is hidden with the enter and exit animations. A
     * StickerCategoryActivity host is always finished. A PhotoEditActivity that is not editing is
     * finished only when searchBarVisible and stickerAddedFromEdit are both false. Any other host
     * just hides the fragment.
     */
    public final void exitSticker() {
        if (closeListener != null) {
            closeListener.onClose();
        }
        handler.sendEmptyMessageDelayed(1, 50L);

        android.support.v4.app.FragmentActivity activity = getActivity();
        if (activity != null) {
            if (!searchBarVisible && !stickerAddedFromEdit) {
                if (activity instanceof PhotoEditActivity && !((PhotoEditActivity) activity).isEditing) {
                    activity.finish();
                } else {
                    if (activity instanceof StickerCategoryActivity) {
                        activity.finish();
                    } else {
                        activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.x, R.anim.a6).hide(this).commit();
                        try {
                            // Runs the hide right away instead of on the next frame; an
                            // IllegalStateException from calling this while the manager is busy is
                            // ignored, leaving the hide to run later.
                            activity.getSupportFragmentManager().executePendingTransactions();
                        } catch (IllegalStateException ex) {
                        }
                    }
                }
            } else {
                if (activity instanceof StickerCategoryActivity) {
                    activity.finish();
                } else {
                    activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.x, R.anim.a6).hide(this).commit();
                    try {
                        activity.getSupportFragmentManager().executePendingTransactions();
                    } catch (IllegalStateException ex) {
                    }
                }
            }
        }
    }

    @Override
    public final void onViewClick(View view) {
        initSearchViews(view);

        rootLayout = (RelativeLayout) view.findViewById(R.id.ue);
        iconWallpaper = (ImageView) view.findViewById(R.id.j4);
        cancelButton = (TextView) view.findViewById(R.id.a5o);
        editTextSearch = (EditText) view.findViewById(R.id.fi);
        editLayout = (RelativeLayout) view.findViewById(R.id.um);
        // Rounded light background for the search box: the radius is 48dp rounded to pixels, so
        // density 3 gives 48*3+0.5 = 144.5, cast to 144.
        DrawableBuilder builder;
        GradientDrawable background;
        {
            builder = new DrawableBuilder();
            builder.solidColor = Color.parseColor("#f2f4f7");
            builder.gradientColors = null;
            builder.cornerRadius = (int) ((getActivity()).getResources()
                    .getDisplayMetrics().density * 48.0f + 0.5f);

            background = builder.build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                editLayout.setBackground(background);
            } else {
                editLayout.setBackgroundDrawable(background);
            }
        }
        relBack = (RelativeLayout) view.findViewById(R.id.uf);
        editTextSearch = (EditText) view.findViewById(R.id.fi);

        swipeRecyclerView = (RefreshLayout) view.findViewById(R.id.z2);
        swipeRecyclerView.setOnRefreshListener(this);
        swipeRecyclerView.setOnLoadMoreListener(this);

        swipeRecyclerView.setColorSchemeResources(
                R.color.bu, R.color.e0, R.color.dz, R.color.bu);

        // Spacing for a 4-column grid, with 9dp gaps converted the same way (density 2 gives
        // 18px); switchTag adds it only for the hot tab and removes it on every tag change.
        itemDecoration = new GridSpacingItemDecoration(4, (int) ((getActivity())
                .getResources().getDisplayMetrics().density * 9.0f + 0.5f), true);
        stickerRecyclerView = (RecyclerView) view.findViewById(R.id.tx);

        // Initial 5-column grid; switchTag replaces the layout manager on each tab change, so this
        // one applies only until the first switch.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 5);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        stickerRecyclerView.setLayoutManager(gridLayoutManager);

        // Pauses Glide image requests while the grid scrolls and resumes them when it settles, so
        // thumbnails do not load in the middle of a fling.
        RecyclerView.OnScrollListener scrollChangeListener = new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The Glide request manager gets one call when scrolling stops and another while
                // it moves.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    com.bumptech.glide.RequestManager requestManager = com.bumptech.glide.Glide.with(
                            getActivity());
                    com.bumptech.glide.util.Util.assertMainThread();
                    requestManager.resumeRequests();
                } else {
                    com.bumptech.glide.RequestManager requestManager = com.bumptech.glide.Glide.with(
                            getActivity());
                    com.bumptech.glide.util.Util.assertMainThread();
                    requestManager.pauseRequests();
                }

                // For server category tabs, highlights in the side list the group of the first
                // visible sticker, using the posName stamped on each sticker. Inside this
                // callback, recyclerView is the scrolled sticker grid passed in, not the field. An
                // empty grid gives position -1, and the failing lookup is swallowed by the catch.
                if (!currentTag.equals(MINE_TAG) && !currentTag.equals(hotTag) && !currentTag.equals(packageTag)) {
                    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    if (lm instanceof LinearLayoutManager) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) lm;
                        layoutManager.findFirstCompletelyVisibleItemPosition();
                        int lastPos = layoutManager.findFirstVisibleItemPosition();
                        if (allStickersAdapter != null) {
                            try {
                                String posName = ((StickerGroup.Sticker) allStickersAdapter.items.get(lastPos)).getPosName();
                                if (!posName.equals(categoryAdapter.selectedName)) {
                                    categoryAdapter.selectedName = posName;
                                    categoryAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }

            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        };

        stickerRecyclerView.addOnScrollListener(scrollChangeListener);

        tagRecyclerView = (RecyclerView) view.findViewById(R.id.wn);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tagRecyclerView.setLayoutManager(linearLayoutManager);

        recyclerView = (RecyclerView) view.findViewById(R.id.w1);
        LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(getActivity());
        categoryLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(categoryLayoutManager);
        // Starts in non-search mode so the wallpaper icon shows and the back button exits; all
        // views this touches were bound above.
        setSearchMode(false);
    }

    @Override
    public final void onPause() {
        super.onPause();
        paused = true;
        setSearchMode(false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Layout passes within 500 ms of resuming, such as the window settling or the keyboard
        // closing, cannot flip search mode.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                paused = false;
            }
        }, 500L);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The static instance is set when the view is built in onCreateView and cleared here. Code reading it
        // elsewhere must expect null.
        instance = null;
        // Drops the delayed keyboard hides, the onResume runnable and the history-scroll runnables
        // so none run on a destroyed view.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public final void lazyLoad() {
        // The three built-in tags from initBadgeTags come first, and server categories are
        // appended after them. The category request is repeated only while tagAdapter is null or
        // its getItemCount() is still at most 3.
        if (tagAdapter == null || tagAdapter.getItemCount() <= 3) {
            android.support.v4.app.FragmentActivity activity = getActivity();
            com.lzy.okgo.request.GetRequest getRequest = com.lzy.okgo.OkGo.get("https://api.example/v1/".concat(String.valueOf("sticker/category")));
            ApiRequests.addCommonHeaders(activity, getRequest.getHeaders(), null);
            getRequest.tag(this).execute(new ApiCallback<ApiResult<StickerTagBean>>(ApiResult.class) {
                @Override
                public void onSuccess(ApiResult<StickerTagBean> response) {
                    if (response != null) {
                        List<StickerTagBean> dataList = response.getDataList();
                        showTagList(dataList);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if ((getActivity()) != null) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeRecyclerView.setRefreshing(false);
                            }
                        }, 1000L);
                    }
                }
            });
        }

        // After the tag request, only the current tab's list is reloaded, and only if it is still
        // empty.
        if (MINE_TAG.equals(currentTag) && (myStickerList == null || myStickerList.isEmpty())) {
            loadStickers(false);
        }

        if (hotTag.equals(currentTag) && (hotStickerList == null || hotStickerList.isEmpty())) {
            loadHotStickers(false);
        }

        // The package list request is repeated here, in onRefresh and in switchTag; each callback
        // passes the result to showPackageList.
        if (packageTag.equals(currentTag) && (packageList == null || packageList.isEmpty())) {
            android.support.v4.app.FragmentActivity activity = getActivity();
            com.lzy.okgo.request.GetRequest getRequest = com.lzy.okgo.OkGo.get("https://api.example/v1/".concat(String.valueOf("sticker/package")));
            ApiRequests.addCommonHeaders(activity, getRequest.getHeaders(), null);
            getRequest.tag(this).execute(new ApiCallback<ApiResult<StickerZip>>(ApiResult.class) {
                @Override
                public void onSuccess(ApiResult<StickerZip> response) {
                    if (response != null) {
                        List<StickerZip> dataList = response.getDataList();
                        showPackageList(dataList);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if ((getActivity()) != null) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeRecyclerView.setRefreshing(false);
                            }
                        }, 1000L);
                    }
                }
            });
        }

        // Any non-empty tag other than the three built-in ones is a server category id, loaded
        // from cache or the network by loadPackageStickers.
        if (!TextUtils.isEmpty(currentTag)
                && !MINE_TAG.equals(currentTag)
                && !hotTag.equals(currentTag)
                && !packageTag.equals(currentTag)) {
            if (allStickersAdapter == null || allStickersAdapter.getItemCount() == 0 || recyclerView == null || recyclerView.getAdapter() == null) {
                loadPackageStickers(currentTag);
            }
        }
    }

    @Override
    public final boolean needsLoad() {
        // This must return true exactly when lazyLoad would issue at least one request. Keep
        // the two sets of conditions identical when either one changes.
        return (tagAdapter == null || tagAdapter.getItemCount() <= 3)
                || (MINE_TAG.equals(currentTag) && (myStickerList == null || myStickerList.isEmpty()))
                || (hotTag.equals(currentTag) && (hotStickerList == null || hotStickerList.isEmpty()))
                || (packageTag.equals(currentTag) && (packageList == null || packageList.isEmpty()))
                || (!TextUtils.isEmpty(currentTag)
                && !MINE_TAG.equals(currentTag)
                && !hotTag.equals(currentTag)
                && !packageTag.equals(currentTag)
                && (allStickersAdapter == null || allStickersAdapter.getItemCount() == 0 || recyclerView == null || recyclerView.getAdapter() == null));
    }

    @Override
    public final void showOffline() {
        if (!BelribexApplication.isNetworkAvailable()) {
            Toast makeText = Toast.makeText(getActivity(),
                    getResources().getString(R.string.gh), Toast.LENGTH_SHORT);
            makeText.show();
            com.growingio.android.sdk.b.g.ʻ(makeText);
        } else {
            Toast makeText = Toast.makeText(getActivity(),
                    getResources().getString(R.string.ge), Toast.LENGTH_SHORT);
            makeText.show();
            com.growingio.android.sdk.b.g.ʻ(makeText);
        }
    }

    @Override
    public final void initView() {
        if (getArguments() != null && getArguments().getInt("type") != 0) {
            entryType = getArguments().getInt("type");
        }
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.growingio.android.sdk.b.g.ʻ(this, v);
            }
        });
        // Treats the gap between the root height and the visible frame as the keyboard. A root of
        // 2340px with a visible frame from 80 to 1400 leaves a gap of 2340-1320 = 1020, which is
        // over 300, so search mode turns on; closing the keyboard shrinks the gap and search mode
        // turns off.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                View decorView = (getActivity()).getWindow()
                        .getDecorView();
                decorView.getWindowVisibleDisplayFrame(rect);
                int heightDiff = decorView.getRootView().getHeight() - (rect.bottom - rect.top);
                if (!paused) {
                    if (heightDiff > 300) {
                        setSearchMode(true);
                    } else {
                        setSearchMode(false);
                    }
                }
            }
        });

        setSearchMode(false);

        initTagList();

        // In the hot grid, tapping the sticker image chooses it, while tapping its name or the
        // item itself opens the detail list for that sticker's uid.
        hotStickerAdapter = new StickerAdapter3(getActivity());
        hotStickerAdapter.setListener(new StickerAdapter3.OnStickerActionListener() {
            @Override
            public void onStickerClick(HotSticker data) {
                if (data != null) {
                    onStickerChosen(null, null, null, data.getImage(), null, data.getBlendModeValue(), data.getStickerId());
                }
            }

            @Override
            public void onStickerNameClick(HotSticker data) {
                if (data != null) {
                    showDetail(data.getUid());
                }
            }
        });

        hotStickerAdapter.onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (hotStickerAdapter != null) {
                    HotSticker data = hotStickerAdapter.items.get(position);
                    showDetail(data.getUid());
                }
            }
        };

        // Position 0 of the collection grid is the "add" entry that handleStickerPage inserts on
        // page 1, so it opens the sticker manager instead of being chosen; every other position is
        // a collected sticker.
        myStickerAdapter = new ImageGridAdapter(getActivity());
        stickerRecyclerView.setAdapter(myStickerAdapter);
        myStickerAdapter.onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (myStickerAdapter != null) {
                    if ((getActivity()) != null) {
                        if (position == 0) {
                            StickerManagerActivity.start(getActivity());
                        } else {
                            PhotoProduct product = (PhotoProduct) myStickerAdapter.items.get(position);
                            onStickerChosen(product.getStsId(), product.getStype(), product.getIsUnlock(), product.getPhotoPath(), product.getH5Url(), product.getBlendModeValue(), product.getStickerId());
                        }
                    }
                }
            }
        };

        categoryAdapter = new CategoryAdapter(getActivity());
        // The side list is 66dp wide for category groups and 73dp for packages, so each path that
        // swaps its adapter resets the width too.
        recyclerView.getLayoutParams().width = (int) (BelribexApplication.instance.getResources().getDisplayMetrics().density * 66.0f + 0.5f);
        recyclerView.setAdapter(categoryAdapter);
        recyclerView.setItemAnimator(null);

        // One flat list of every sticker across a category's groups; sectionOffsets gives where
        // each group starts within it.
        allStickersAdapter = new TagPagerAdapter(getActivity());
        allStickersAdapter.clickListener = new TagPagerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(StickerDetail data) {
                onStickerChosen(null, null, null, data.getImage(), null, data.getBlendModeValue(), data.getStickerId());
            }
        };

        // Width passed to the detail adapter is the inherited screenWidth minus 108sp, for example
        // 1080 - 108*3 = 756 at scale 3.
        packageDetailAdapter = new NestedGridAdapter(getActivity(),
                screenWidth - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 108.0f,
                        (getActivity()).getResources().getDisplayMetrics()));
        // For a package with stype "2" that is still locked ("0") and a user without VIP, a tap
        // opens the package's H5 page instead of choosing the sticker. A tap within timer.interval
        // of the previous one is ignored. Every tap resets lastTickTime, so a run of taps closer
        // together than the interval never gets through.
        packageDetailAdapter.listener = new NestedGridAdapter.OnItemClickListener() {
            private IntervalTimer timer = new IntervalTimer();

            @Override
            public void onItemClick(PhotoProduct product) {
                android.support.v4.app.Fragment fragment = StickerFragment.this;
                if (selectedPackage != null && selectedPackage.getStype() != null && selectedPackage.getStype().equals("2")) {
                    if (!VipManager.checkVip(fragment.getActivity())
                            && selectedPackage.isUnlock != null && selectedPackage.isUnlock.equals("0")) {
                        // ignore repeated taps within the timer's interval
                        long currentTimeMillis = System.currentTimeMillis();
                        boolean tooSoon = currentTimeMillis - timer.lastTickTime < timer.interval;
                        timer.lastTickTime = currentTimeMillis;
                        if (tooSoon) {
                            return;
                        }
                        WebActivity.start(fragment.getActivity(), product.getH5Url());
                        return;
                    }
                }
                onStickerChosen(product.getStsId(), product.getStype(), product.getIsUnlock(), product.getPhotoPath(), product.getH5Url(), product.getBlendModeValue(), product.getStickerId());
            }
        };

        packageAdapter = new ItemBadgeAdapter(getActivity());
        // Tapping a package first clears its red dot, recording the dot's tip through AppDataStore
        // and redrawing only that row, then moves the selection and shows the package contents.
        packageAdapter.onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (packageAdapter != null) {
                    selectedPackage = packageAdapter.items.get(position);

                    if (selectedPackage.getHasRedDot() != null && selectedPackage.getHasRedDot()) {
                        AppDataStore.Companion.addRedDotRecord(getContext(), selectedPackage.getNewTip());
                        selectedPackage.setHasRedDot(Boolean.FALSE);
                        packageAdapter.notifyItemRangeChanged(position, 1);
                    }

                    String stsId = selectedPackage.getStsId();
                    if (!stsId.equals(packageAdapter.selectedStsId)) {
                        packageAdapter.selectedStsId = stsId;
                        packageAdapter.notifyDataSetChanged();
                    }

                    showPackageDetail(selectedPackage);
                }
            }
        };

        // Besides the listeners, this fires the hot word request and fills the history list.
        setupSearchListeners();

        initBadgeTags();
        tagAdapter.setSelectedIndex(2);
        switchTag(packageTag);
    }

    /**
     * The adapter is created here, before initBadgeTags fills it, because the click handler and
     * the tag request both need it.
     */
    private void initTagList() {
        tagAdapter = new LabelAdapter2(getActivity());
        tagRecyclerView.setAdapter(tagAdapter);
        tagAdapter.onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (tagAdapter != null) {
                    Tag tag = (Tag) tagAdapter.items.get(position);
                    // The collection tab needs a uid; without one the login screen opens and the
                    // method returns before setSelectedIndex, so the previous tab stays selected.
                    if (tag.getTagId().equals(MINE_TAG)) {
                        if (uidOrEmpty(getActivity()).equals("")) {
                            if (uidOrEmpty(getActivity()).equals("")) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                (getActivity()).startActivity(intent);
                                (getActivity()).overridePendingTransition(R.anim.x, R.anim.a0);
                            }
                            return;
                        }
                    }
                    tagAdapter.setSelectedIndex(position);
                    switchTag(tag.getTagId());
                }
            }
        };

        // showTagList appends the server categories with addItems, so they follow the three
        // built-in tags that initBadgeTags sets.
        android.support.v4.app.FragmentActivity activity = getActivity();
        com.lzy.okgo.request.GetRequest getRequest = com.lzy.okgo.OkGo.get("https://api.example/v1/".concat(String.valueOf("sticker/category")));
        ApiRequests.addCommonHeaders(activity, getRequest.getHeaders(), null);
        getRequest.tag(this).execute(new ApiCallback<ApiResult<StickerTagBean>>(ApiResult.class) {
            @Override
            public void onSuccess(ApiResult<StickerTagBean> response) {
                if (response != null) {
                    List<StickerTagBean> dataList = response.getDataList();
                    showTagList(dataList);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if ((getActivity()) != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRecyclerView.setRefreshing(false);
                        }
                    }, 1000L);
                }
            }
        });
    }

    @Override
    public final void onRefresh() {
        if (currentTag.equals(MINE_TAG)) {
            loadStickers(false);
        } else if (currentTag.equals(hotTag)) {
            loadHotStickers(false);
        } else if (currentTag.equals(packageTag)) {
            android.support.v4.app.FragmentActivity activity = getActivity();
            com.lzy.okgo.request.GetRequest getRequest = com.lzy.okgo.OkGo.get("https://api.example/v1/".concat(String.valueOf("sticker/package")));
            ApiRequests.addCommonHeaders(activity, getRequest.getHeaders(), null);
            getRequest.tag(this).execute(new ApiCallback<ApiResult<StickerZip>>(ApiResult.class) {
                @Override
                public void onSuccess(ApiResult<StickerZip> response) {
                    if (response != null) {
                        List<StickerZip> dataList = response.getDataList();
                        showPackageList(dataList);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if ((getActivity()) != null) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeRecyclerView.setRefreshing(false);
                            }
                        }, 1000L);
                    }
                }
            });
        } else {
            swipeRecyclerView.setRefreshing(false);
        }
    }

    @Override
    public final void onLoadMore() {
        if (currentTag.equals(MINE_TAG)) {
            loadStickers(true);
        } else if (currentTag.equals(hotTag)) {
            loadHotStickers(true);
        }
    }

    /**
     * When shown, the search hint and cancel button appear, cancel clears the text and hides the
     * keyboard after 50 ms, and the back button does nothing. When hidden with empty text the bar
     * collapses; with text left in it, the search UI stays up and cancel only clears the text. In
     * both hidden cases back exits the picker.
     */
    private void setSearchMode(boolean show) {
        if (show) {
            searchHintView.setVisibility(View.VISIBLE);
            iconWallpaper.setVisibility(View.GONE);

            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.growingio.android.sdk.b.g.ʻ(this, v);
                    editTextSearch.setText("");
                    handler.sendEmptyMessageDelayed(1, 50L);
                }
            });
            relBack.setOnClickListener(null);
        } else {
            if (editTextSearch.getText().length() == 0) {
                searchHintView.setVisibility(View.GONE);
                iconWallpaper.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
            } else {
                searchHintView.setVisibility(View.VISIBLE);
                iconWallpaper.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.growingio.android.sdk.b.g.ʻ(this, v);
                        editTextSearch.setText("");
                    }
                });
            }
            relBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.growingio.android.sdk.b.g.ʻ(this, v);
                    exitSticker();
                }
            });
        }
    }

    /**
     * Load-more is on for the hot tab, and for the collection tab only once it holds at least 159
     * items. A collection of 100 gives false, and a hot tab gives true. The spinner and loading
     * flags are reset even when the tag has not changed; everything below runs only on a real
     * change.
     */
    private void switchTag(String tag) {
        boolean shouldEnableLoadMore = tag.equals(MINE_TAG) || tag.equals(hotTag);
        boolean shouldEnable = tag.equals(MINE_TAG) && (myStickerList == null || myStickerList.size() < 159) ? false : shouldEnableLoadMore;
        swipeRecyclerView.setLoadMoreEnabled(shouldEnable);
        swipeRecyclerView.setRefreshing(false);
        swipeRecyclerView.setLoading(false);
        if (!currentTag.equals(tag)) {
            currentTag = tag;
            swipeRecyclerView.setOnRefreshListener(this);
            swipeRecyclerView.setOnLoadMoreListener(this);
            // The decoration is removed on every change and added back only for the hot tab, so it
            // is never attached twice. The 10sp side padding set next is cleared again for the hot
            // tab.
            stickerRecyclerView.removeItemDecoration(itemDecoration);
            swipeRecyclerView.setPadding(
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10.0f,
                            (getActivity()).getResources().getDisplayMetrics()),
                    0,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10.0f,
                            (getActivity()).getResources().getDisplayMetrics()),
                    0);
            if (tag.equals(MINE_TAG)) {
                recyclerView.setVisibility(View.GONE);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
                gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
                stickerRecyclerView.setLayoutManager(gridLayoutManager);
                stickerRecyclerView.setHasFixedSize(true);
                // An empty collection detaches the grid adapter so the previous tab's items do not
                // show while page 1 loads.
                if (myStickerList == null || myStickerList.isEmpty()) {
                    stickerRecyclerView.setAdapter(null);
                    loadStickers(false);
                } else {
                    stickerRecyclerView.setAdapter(myStickerAdapter);
                }
            } else if (tag.equals(hotTag)) {
                recyclerView.setVisibility(View.GONE);
                swipeRecyclerView.setPadding(0, 0, 0, 0);

                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
                gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
                stickerRecyclerView.setLayoutManager(gridLayoutManager);
                stickerRecyclerView.setHasFixedSize(true);
                stickerRecyclerView.addItemDecoration(itemDecoration, -1);
                if (hotStickerList == null || hotStickerList.isEmpty()) {
                    stickerRecyclerView.setAdapter(null);
                    loadHotStickers(false);
                } else {
                    stickerRecyclerView.setAdapter(hotStickerAdapter);
                }
            } else if (tag.equals(packageTag)) {
                // The package tab shows the side list and a vertical list of the selected package.
                // A package is shown again only if one was selected earlier; otherwise the grid
                // stays as it is.
                recyclerView.setVisibility(View.VISIBLE);
                swipeRecyclerView.setLoadMoreEnabled(false);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                stickerRecyclerView.setLayoutManager(layoutManager);
                stickerRecyclerView.setHasFixedSize(true);
                if (packageList == null || packageList.isEmpty()) {
                    recyclerView.setAdapter(null);
                    stickerRecyclerView.setAdapter(null);
                    android.support.v4.app.FragmentActivity activity = getActivity();
                    com.lzy.okgo.request.GetRequest getRequest = com.lzy.okgo.OkGo.get("https://api.example/v1/".concat(String.valueOf("sticker/package")));
                    ApiRequests.addCommonHeaders(activity, getRequest.getHeaders(), null);
                    getRequest.tag(this).execute(new ApiCallback<ApiResult<StickerZip>>(ApiResult.class) {
                        @Override
                        public void onSuccess(ApiResult<StickerZip> response) {
                            if (response != null) {
                                List<StickerZip> dataList = response.getDataList();
                                showPackageList(dataList);
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            if ((getActivity()) != null) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeRecyclerView.setRefreshing(false);
                                    }
                                }, 1000L);
                            }
                        }
                    });
                } else {
                    recyclerView.getLayoutParams().width = (int) (BelribexApplication.instance.getResources().getDisplayMetrics().density * 73.0f + 0.5f);
                    recyclerView.setAdapter(packageAdapter);
                    if (selectedPackage != null) {
                        stickerRecyclerView.setAdapter(packageDetailAdapter);
                    }
                }
            } else {
                // Category tabs clear both lists first, then loadPackageStickers fills them from
                // the cache or starts a request.
                recyclerView.setVisibility(View.GONE);
                manager = new LinearLayoutManager(getActivity());
                manager.setOrientation(LinearLayoutManager.VERTICAL);
                stickerRecyclerView.setLayoutManager(manager);
                stickerRecyclerView.setHasFixedSize(true);
                stickerRecyclerView.setAdapter(null);
                recyclerView.setAdapter(null);
                loadPackageStickers(tag);
            }
        }
    }

    /**
     * On a cache hit, the group list goes to the side adapter and the flat sticker list and
     * offsets are rebuilt. Each sticker is stamped with its group name so the scroll listener can
     * sync the side list. On a miss, the spinner is turned on through post so it runs after the
     * view is laid out, and the groups are requested.
     */
    private void loadPackageStickers(String tag) {
        if (packageStickersMap != null && packageStickersMap.containsKey(tag)) {
            List<StickerGroup> groupList = packageStickersMap.get(tag);

            String groupName = groupList.isEmpty() ? "" : groupList.get(0).getName();
            if (!groupName.equals(categoryAdapter.selectedName)) {
                categoryAdapter.selectedName = groupName;
                categoryAdapter.notifyDataSetChanged();
            }
            categoryAdapter.setItems(groupList, true);
            stickerRecyclerView.setAdapter(allStickersAdapter);
            // For groups of 4 and 6 stickers, the loop records {0:0, 1:4} and produces a flat list
            // of 10 stickers, the first four labelled with the first group's name.
            sectionOffsets = new LinkedHashMap<>();
            int totalItems = 0;
            List<StickerGroup.Sticker> allStickers = new ArrayList<>();
            for (int i = 0; i < packageStickersMap.get(tag).size(); i++) {

                sectionOffsets.put(i, totalItems);
                totalItems = totalItems + packageStickersMap.get(tag).get(i).getStickers().size();

                for (int j = 0; j < packageStickersMap.get(tag).get(i).getStickers().size(); j++) {
                    ((StickerGroup.Sticker) packageStickersMap.get(tag).get(i).getStickers().get(j)).setPosName(packageStickersMap.get(tag).get(i).getName());
                }

                allStickers.addAll(packageStickersMap.get(tag).get(i).getStickers());
            }

            // The flat list and the category side list are applied only when currentTag is the
            // same String object that was passed in.
            if (currentTag == tag) {
                allStickersAdapter.setItems(allStickers, true);

                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.getLayoutParams().width = (int) (BelribexApplication.instance.getResources().getDisplayMetrics().density * 66.0f + 0.5f);
                recyclerView.setAdapter(categoryAdapter);
            }
        } else {
            swipeRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    swipeRecyclerView.setRefreshing(true);
                }
            });
            requestPackageStickers(tag);
        }
    }

    /**
     * With InputMethodManager.HIDE_IMPLICIT_ONLY this hides the keyboard only if it was
     * not opened explicitly.
     */
    public final void hideKeyboard() {
        ((InputMethodManager) (getActivity()).getSystemService("input_method"))
                .hideSoftInputFromWindow(editTextSearch.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Flag 0 hides the keyboard even when it was opened explicitly, unlike hideKeyboard's
     * implicit-only flag; the delayed handler message calls both.
     */
    private void forceHideKeyboard() {
        ((InputMethodManager) (getActivity()).getSystemService("input_method"))
                .hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
    }

    /**
     * Page 1 asks for 159 stickers, and with the add entry that makes 160 items; every later page
     * asks for 160.
     */
    public final void loadStickers(boolean isLoadMore) {
        this.isLoadingMore = isLoadMore;
        if (isLoadMore) {
            page++;
        } else {
            page = 1;
        }

        // the first page leaves one slot for the "add sticker" entry
        int loadCount = (page == 1) ? 159 : 160;
        requestStickers(page, loadCount);
    }

    /**
     * The uid is put in the request path and the page and count go as query parameters; the
     * success handler ignores the result if the user has left the collection tab.
     */
    private void requestStickers(final int page, int count) {
        HashMap<String, String> params = new HashMap<>();
        params.put("index", String.valueOf(page));
        params.put("count", String.valueOf(count));

        UserSession.getInstance();
        String uid = UserSession.getUid(getActivity());
        android.support.v4.app.FragmentActivity activity = getActivity();

        com.lzy.okgo.request.GetRequest getRequest = com.lzy.okgo.OkGo.get("https://api.example/v1/".concat(String.valueOf("collection/" + uid + "/sticker")));
        ApiRequests.addCommonHeaders(activity, getRequest.getHeaders(), null);
        getRequest.tag(this).params(params).execute(new ApiCallback<ApiResult<CollectStickerResult>>(ApiResult.class) {
            @Override
            public void onSuccess(ApiResult<CollectStickerResult> response) {
                handleStickerResult(response);
            }

            private void handleStickerResult(ApiResult<CollectStickerResult> response) {
                if (response != null && currentTag.equals(MINE_TAG)) {
                    CollectStickerResult result = response.getData();
                    handleStickerPage(result);
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response response) {
                super.onError(response);
                // A failed later page rolls the page counter back, as a null list does.
                if (page != 1 && StickerFragment.this.page == page) {
                    StickerFragment.this.page = page - 1;
                }
                Activity activity;
                if (getHost() == null) {
                    activity = null;
                } else {
                    activity = getActivity();
                }
                if (activity != null && !activity.isFinishing()) {
                    ToastHelper.showStatusToast(activity);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The spinner and the loading footer are reset one second later, and only if the
                // collection tab is still current.
                if ((getActivity()) != null
                        && currentTag.equals(MINE_TAG)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRecyclerView.setRefreshing(false);
                            swipeRecyclerView.setLoading(false);
                        }
                    }, 1000L);
                }
            }
        });
    }

    /**
     * Empty later pages roll the page back and show a toast, and nothing is appended. An empty
     * first page continues, so the grid holds just the add entry. A full page, 159 on page 1 or
     * 160 later, turns load-more on. A non-append load replaces the list and starts it with the
     * add entry. An appended page passes only its new items to the adapter, while myStickerList
     * grows by the same items.
     */
    private void handleStickerPage(CollectStickerResult result) {
        if (result != null) {
            List<CollectStickerResult.StickerBean> listBean = result.getList();
            if (listBean == null) {
                if (page != 1) {
                    page = page - 1;
                }
            } else {
                if (listBean.size() == 0) {
                    if (page != 1) {
                        page--;
                        try {
                            Toast makeText = Toast.makeText(getActivity(), "没有更多贴纸", Toast.LENGTH_SHORT);
                            makeText.show();
                            com.growingio.android.sdk.b.g.ʻ(makeText);
                            return;
                        } catch (Exception unused) {
                            return;
                        }
                    }
                } else if ((page == 1 && listBean.size() >= 159) || (listBean.size() >= 160)) {
                    swipeRecyclerView.setLoadMoreEnabled(true);
                }

                if (myStickerList == null) {
                    myStickerList = new ArrayList<>();
                }

                if (!isLoadingMore) {
                    myStickerList = new ArrayList<>();
                }

                if (page == 1) {
                    PhotoProduct photoItem = new PhotoProduct();
                    photoItem.setPhotoName("mytiezhiwebphoto");
                    photoItem.setPhotoId("35");
                    photoItem.setPhotoPath("add_pattern");
                    myStickerList.add(photoItem);
                }

                List<PhotoProduct> photoList = new ArrayList<>();
                if (listBean != null && listBean.size() > 0) {
                    for (int i = 0; i < listBean.size(); i++) {
                        PhotoProduct container = new PhotoProduct();
                        container.setPhotoName("mytiezhiwebphoto");
                        container.setPhotoId(listBean.get(i).getCsId());
                        Object objPhotoPath = listBean.get(i).getImage();
                        // Image, thumb and blend mode are joined to "" so a null field becomes the
                        // text "null" rather than a null reference.
                        container.setPhotoPath("" + objPhotoPath);
                        Object objThumb = listBean.get(i).getThumb();
                        container.setThumb("" + objThumb);
                        Object objBlendMode = listBean.get(i).getBlendMode();
                        container.setBlendMode("" + objBlendMode);
                        container.setBlendModeValue(listBean.get(i).getBlendModeValue());
                        container.setStickerId(listBean.get(i).getStickerId());

                        if (page == 1) {
                            myStickerList.add(container);
                        } else {
                            photoList.add(container);
                            myStickerList.add(container);
                        }
                    }
                }
                if (isLoadingMore) {
                    myStickerAdapter.addItems(photoList);
                } else {
                    stickerRecyclerView.setAdapter(myStickerAdapter);
                    myStickerAdapter.setItems(myStickerList, true);
                }
            }
        }
    }

    /**
     * Same paging pattern as the collection list, but every page asks for 160 and no add entry is
     * inserted.
     */
    private void loadHotStickers(boolean isLoadMore) {
        isHotLoadingMore = isLoadMore;
        if (isLoadMore) {
            hotPage++;
        } else {
            hotPage = 1;
        }
        requestHotStickers(hotPage);
    }

    private void requestHotStickers(int page) {
        HashMap<String, String> params = new HashMap<>();
        params.put("index", String.valueOf(page));
        params.put("count", "160");

        android.support.v4.app.FragmentActivity activity = getActivity();
        com.lzy.okgo.request.GetRequest getRequest = com.lzy.okgo.OkGo.get("https://api.example/v1/".concat(String.valueOf("sticker/category/hot")));
        ApiRequests.addCommonHeaders(activity, getRequest.getHeaders(), null);
        getRequest.tag(this).params(params).execute(new ApiCallback<ApiResult<HotSticker>>(ApiResult.class) {
            @Override
            public void onSuccess(ApiResult<HotSticker> response) {
                handleHotResult(response);
            }

            private void handleHotResult(ApiResult<HotSticker> response) {
                if (response != null && currentTag.equals(hotTag)) {
                    List<HotSticker> result = response.getDataList();
                    handleHotStickers(result);
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response response) {
                super.onError(response);
                Activity activity;
                if (getHost() == null) {
                    activity = null;
                } else {
                    activity = getActivity();
                }
                if (activity != null && !activity.isFinishing()) {
                    ToastHelper.showStatusToast(activity);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if ((getActivity()) != null
                        && currentTag.equals(hotTag)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRecyclerView.setRefreshing(false);
                            swipeRecyclerView.setLoading(false);
                        }
                    }, 1000L);
                }
            }
        });
    }

    /**
     * A null result rolls back a later page. A non-empty result is appended or replaces the list,
     * and so does any result on page 1, so an empty first page shows an empty grid. An empty later
     * page rolls hotPage back and shows a toast.
     */
    void handleHotStickers(List<HotSticker> result) {
        if (result == null) {
            if (hotPage != 1) {
                hotPage = hotPage - 1;
            }
        } else if (result != null && result.size() != 0 || hotPage == 1) {
            if (hotStickerList == null) {
                hotStickerList = new ArrayList<>();
            }

            if (!isHotLoadingMore) {
                hotStickerList = new ArrayList<>();
            }

            if (isHotLoadingMore) {
                hotStickerList.addAll(result);
                hotStickerAdapter.addItems(result);
            } else {
                if (hotStickerAdapter == null) {
                    hotStickerAdapter = new StickerAdapter3(getActivity());
                }
                stickerRecyclerView.setAdapter(hotStickerAdapter);
                hotStickerList = result;
                hotStickerAdapter.setItems(hotStickerList, true);
            }
        } else {
            hotPage = hotPage - 1;
            try {
                Toast makeText = Toast.makeText(getActivity(), "没有更多贴纸", Toast.LENGTH_SHORT);
                makeText.show();
                com.growingio.android.sdk.b.g.ʻ(makeText);
            } catch (Exception unused) {
            }
        }
    }

    /**
     * The order matters: the collection tab goes at index 0, hot at 1 and packages at 2, the index
     * initView selects. setItems replaces whatever the adapter held.
     */
    private void initBadgeTags() {
        tagList = new ArrayList<>();

        Tag mineItem = new Tag();
        mineItem.setName((getActivity()).getResources().getString(R.string.om));
        mineItem.setTagId(MINE_TAG);
        tagList.add(0, mineItem);

        Tag hotItem = new Tag();
        hotItem.setName((getActivity()).getResources().getString(R.string.on));
        hotItem.setTagId(hotTag);
        tagList.add(1, hotItem);

        Tag packageItem = new Tag();
        packageItem.setName((getActivity()).getResources().getString(R.string.op));
        packageItem.setTagId(packageTag);
        tagList.add(packageItem);

        tagAdapter.setItems(tagList, true);
    }

    /**
     * Each server category becomes a Tag whose id is its stId; that id becomes currentTag and is
     * appended to the category request path.
     */
    void showTagList(List<StickerTagBean> tagList) {
        List<Tag> tags = new ArrayList<>();
        for (int i = 0; i < tagList.size(); i++) {
            Tag tag = new Tag();
            tag.setName(tagList.get(i).getName());
            tag.setTagId(tagList.get(i).getStId());
            tags.add(tag);
        }
        tagAdapter.addItems(tags);
    }

    /**
     * Results apply only while currentTag is the very String passed in, compared with ==.
     * switchTag and lazyLoad both pass the stored currentTag object, so a switch to another tab
     * makes a late response fail the check.
     */
    private void requestPackageStickers(final String tagId) {
        android.support.v4.app.FragmentActivity activity = getActivity();
        com.lzy.okgo.request.GetRequest getRequest = com.lzy.okgo.OkGo.get("https://api.example/v1/".concat(String.valueOf("sticker/category/".concat(String.valueOf(tagId)))));
        ApiRequests.addCommonHeaders(activity, getRequest.getHeaders(), null);
        getRequest.tag(this).execute(new ApiCallback<ApiResult<StickerGroup>>(ApiResult.class) {
            @Override
            public void onSuccess(ApiResult<StickerGroup> response) {
                handleGroupResult(response);
            }

            private void handleGroupResult(ApiResult<StickerGroup> response) {
                if (response != null && currentTag != MINE_TAG && currentTag != hotTag && currentTag != packageTag
                        && currentTag == tagId) {
                    List<StickerGroup> result = response.getDataList();
                    showPackageStickers(tagId, result);
                }
            }

            // The error toast is shown only while the fragment has a host and its activity is not
            // finishing.
            @Override
            public void onError(com.lzy.okgo.model.Response response) {
                super.onError(response);
                Activity activity;
                if (getHost() == null) {
                    activity = null;
                } else {
                    activity = getActivity();
                }
                if (activity != null && !activity.isFinishing()) {
                    ToastHelper.showStatusToast(activity);
                }
            }

            // On finish the spinner stops and the side list shows again, but only if this category
            // is still the current tab.
            @Override
            public void onFinish() {
                super.onFinish();
                if ((getActivity()) != null
                        && currentTag != MINE_TAG && currentTag != hotTag && currentTag != packageTag
                        && currentTag == tagId) {
                    swipeRecyclerView.setRefreshing(false);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The groups are cached under their tag id before display, so a null result caches nothing and
     * the next visit requests them again. Display repeats the cache-hit path in
     * loadPackageStickers, except that it runs whatever the current tag.
     */
    private void showPackageStickers(String tagId, List<StickerGroup> groupList) {
        if (groupList != null) {
            if (packageStickersMap == null) {
                packageStickersMap = new LinkedHashMap<>();
            }
            packageStickersMap.put(tagId, groupList);

            recyclerView.getLayoutParams().width = (int) (BelribexApplication.instance.getResources().getDisplayMetrics().density * 66.0f + 0.5f);
            recyclerView.setAdapter(categoryAdapter);

            String groupName = groupList.isEmpty() ? "" : groupList.get(0).getName();
            if (!groupName.equals(categoryAdapter.selectedName)) {
                categoryAdapter.selectedName = groupName;
                categoryAdapter.notifyDataSetChanged();
            }
            categoryAdapter.setItems(groupList, true);

            stickerRecyclerView.setAdapter(allStickersAdapter);
            sectionOffsets = new LinkedHashMap<>();
            int totalItems = 0;
            List<StickerGroup.Sticker> allStickers = new ArrayList<>();
            for (int i = 0; i < groupList.size(); i++) {
                sectionOffsets.put(i, totalItems);
                totalItems = totalItems + groupList.get(i).getStickers().size();
                for (int j = 0; j < groupList.get(i).getStickers().size(); j++) {
                    ((StickerGroup.Sticker) groupList.get(i).getStickers().get(j)).setPosName(groupList.get(i).getName());
                }
                allStickers.addAll(groupList.get(i).getStickers());
            }
            allStickersAdapter.setItems(allStickers, true);
        }
    }

    /**
     * After the list is stored and shown, a pending id takes precedence; otherwise the first
     * package is selected and its detail shown. An empty list leaves the previous detail in place.
     */
    void showPackageList(List<StickerZip> packageList) {
        if (packageList != null) {

            this.packageList = packageList;
            recyclerView.getLayoutParams().width = (int) (BelribexApplication.instance.getResources().getDisplayMetrics().density * 73.0f + 0.5f);
            recyclerView.setAdapter(packageAdapter);

            packageAdapter.setItems(this.packageList, true);

            if (pendingStsId != null) {
                scrollToSticker(pendingStsId);
                pendingStsId = null;
            } else if (!this.packageList.isEmpty()) {
                selectedPackage = this.packageList.get(0);
                String stsId = selectedPackage.getStsId();
                if (!stsId.equals(packageAdapter.selectedStsId)) {
                    packageAdapter.selectedStsId = stsId;
                    packageAdapter.notifyDataSetChanged();
                }

                showPackageDetail(selectedPackage);
            }
        }
    }

    /**
     * The detail adapter gets three items in order: the package name, its banner and the list of
     * sticker products. The preview, image, blend mode, value and id arrays are read in parallel
     * by preview index, so each must be at least as long as the preview array. Every product
     * carries the package's id, price, unlock state and H5 link, which onStickerChosen receives on
     * a tap.
     */
    private void showPackageDetail(StickerZip packageZip) {
        String packageName = packageZip.getName();//包标题
        String packageBanner = packageZip.getBanner();
        String[] packageThumb = packageZip.getPreview();//缩列图
        String[] packageImage = packageZip.getImage();//原图
        String[] packageBlendMode = packageZip.getBlendMode();
        Integer[] packageBlendModeValue = packageZip.getBlendModeValue();
        String[] packageStickerId = packageZip.getStickerId();

        List photoList = new ArrayList();
        for (int i = 0; i < packageThumb.length; i++) {
            PhotoProduct container = new PhotoProduct();
            container.setThumb(packageThumb[i]);
            container.setPhotoPath(packageImage[i]);
            container.setBlendMode(packageBlendMode[i]);
            container.setBlendModeValue(packageBlendModeValue[i]);
            container.setStickerId(packageStickerId[i]);
            container.setStsId(packageZip.getStsId());
            container.setProductId(packageZip.getProductId());
            container.setPrice(packageZip.getPrice());
            container.setOriginPrice(packageZip.getOriginPrice());
            container.setStype(packageZip.getStype());
            container.setIsUnlock(packageZip.isUnlock);
            container.setH5Url(packageZip.getH5Url());
            photoList.add(container);
        }

        List<Object> allList = new ArrayList<>();
        allList.add(packageName);
        allList.add(packageBanner);
        allList.add(photoList);
        stickerRecyclerView.setAdapter(packageDetailAdapter);
        packageDetailAdapter.setItems(allList, true);
    }

    /**
     * Called first in exitSticker, before the keyboard is hidden and the fragment is hidden or its
     * activity finished.
     */
    public interface OnCloseListener {
        void onClose();
    }

    /**
     * The search results grid has 5 columns; both refresh and load-more reuse the last keyword
     * stored by loadSearchResults. History and link word taps fill the box and search at once.
     */
    private void initSearchViews(View rootView) {
        intent = (getActivity()).getIntent();
        searchHintView = rootView.findViewById(R.id.ur);
        editTextSearch = (EditText) rootView.findViewById(R.id.fi);
        llHot = (LinearLayout) rootView.findViewById(R.id.r7);
        llHot.setVisibility(View.GONE);
        emptyHintLayout = (LinearLayout) rootView.findViewById(R.id.r3);
        clearinputLayout = (RelativeLayout) rootView.findViewById(R.id.uh);
        flowLayout = (XCFlowLayout) rootView.findViewById(R.id.h3);
        defaultSearchLayout = (LinearLayout) rootView.findViewById(R.id.r5);

        searchRv = (RecyclerView) rootView.findViewById(R.id.i_);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 5);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        searchRv.setLayoutManager(gridLayoutManager);
        adapter = new PhotoAdapter(getActivity(), 2);
        searchRv.setAdapter(adapter);
        adapter.onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (adapter != null && (getActivity()) != null) {
                    PhotoProduct product = (PhotoProduct) adapter.items.get(position);
                    onStickerChosen(product.getStsId(), product.getStype(), product.getIsUnlock(), product.getPhotoPath(), product.getH5Url(), product.getBlendModeValue(), product.getStickerId());
                }
            }
        };

        searchRecyclerView = (RefreshLayout) rootView.findViewById(R.id.u1);
        searchRecyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadSearchResults(keyword, false);
            }
        });
        searchRecyclerView.setOnLoadMoreListener(new RefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadSearchResults(keyword, true);
            }
        });

        searchRecyclerView.setColorSchemeResources(R.color.bu, R.color.e0, R.color.dz, R.color.bu);

        tvClearSeach = (TextView) rootView.findViewById(R.id.a5u);
        relHistory = (RelativeLayout) rootView.findViewById(R.id.r6);

        LinearLayoutManager historyLayoutManager = new LinearLayoutManager(getActivity());
        historyLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        historyRecyclerView = (RecyclerView) rootView.findViewById(R.id.rj);
        historyRecyclerView.setLayoutManager(historyLayoutManager);
        historyAdapter = new StringTagAdapter(getActivity());
        historyRecyclerView.setAdapter(historyAdapter);
        historyAdapter.listener = new StringTagAdapter.OnTagActionListener() {
            @Override
            public void onRemove(String key) {
                // The key is removed from storage and from the adapter; refreshHistory then
                // re-reads storage and hides the section once nothing is left.
                StickerFileHelper.removeSearchHistory(getActivity(), String.valueOf(key));
                if (historyAdapter != null) {
                    historyAdapter.removeItem(key);
                }
                refreshHistory();
            }

            @Override
            public void onSelect(String key) {
                // fromSuggestion is set before the text changes, so the text watcher hides the
                // suggestion list and late suggestion responses do not show it again.
                fromSuggestion = true;
                setSearchText(String.valueOf(key));
                performSearch("" + editTextSearch.getText());
            }
        };

        recyclerViewLink = (RecyclerView) rootView.findViewById(R.id.rl);
        LinearLayoutManager linkLayout = new LinearLayoutManager(getActivity());
        linkLayout.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewLink.setLayoutManager(linkLayout);
        linkAdapter = new TextAdapter(getActivity());
        recyclerViewLink.setAdapter(linkAdapter);
        linkAdapter.onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (linkAdapter != null && (getActivity()) != null) {
                    fromSuggestion = true;
                    String data = (String) linkAdapter.items.get(position);
                    setSearchText("" + data);
                    performSearch("" + editTextSearch.getText());
                }
            }
        };
    }

    private void setupSearchListeners() {
        searchHintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.growingio.android.sdk.b.g.ʻ(this, v);
            }
        });
        clearinputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.growingio.android.sdk.b.g.ʻ(this, v);
                // Clearing the box resets fromSuggestion, so suggestions for newly typed text can
                // show again.
                fromSuggestion = false;
                emptyHintLayout.setVisibility(View.GONE);
                setSearchText("");
            }
        });

        // Lifting a finger on the box means the user is typing, so suggestions are allowed again;
        // returning false keeps normal focus and cursor handling.
        editTextSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        fromSuggestion = false;
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text brings back the default panel with refreshed history and hides
                // results, the empty hint and the clear button; any text shows the clear button.
                if (editTextSearch.getText() == null || editTextSearch.getText().length() == 0) {
                    defaultSearchLayout.setVisibility(View.VISIBLE);
                    refreshHistory();
                    searchRecyclerView.setVisibility(View.GONE);
                    emptyHintLayout.setVisibility(View.GONE);

                    clearinputLayout.setVisibility(View.GONE);
                } else {
                    clearinputLayout.setVisibility(View.VISIBLE);
                }
                String keyword = "" + editTextSearch.getText();
                if (fromSuggestion) {
                    recyclerViewLink.setVisibility(View.GONE);
                }

                // Every non-empty change requests link words with no delay; showLinkWords drops
                // replies whose keyword no longer matches the box.
                if (keyword == null || keyword.length() == 0) {
                    recyclerViewLink.setVisibility(View.GONE);
                } else {
                    requestLinkWords(keyword);
                }
            }
        });
        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Editor actions other than IME_ACTION_SEARCH are left to the default handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                intent.hasExtra("recordvideo");
                // Empty input and input of exactly one space are rejected with a toast, and the
                // single space is also cleared; anything else, even two spaces, is searched.
                // Returning false leaves the default action handling in place.
                if (editTextSearch.getText() == null || editTextSearch.getText().length() == 0) {
                    Toast makeText = Toast.makeText(getActivity(), "请输入内容", Toast.LENGTH_SHORT);
                    makeText.show();
                    com.growingio.android.sdk.b.g.ʻ(makeText);
                } else if (!editTextSearch.getText().toString().equals(" ")) {
                    fromSuggestion = true;
                    recyclerViewLink.setVisibility(View.GONE);
                    performSearch("" + editTextSearch.getText().toString());
                } else {
                    editTextSearch.setText("");
                    Toast toast = Toast.makeText(getActivity(), "请输入有效内容", Toast.LENGTH_SHORT);
                    toast.show();
                    com.growingio.android.sdk.b.g.ʻ(toast);
                }
                return false;
            }
        });
        historyRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    // Scrolling the history hides the keyboard after 30 ms, and false is returned
                    // so the list still scrolls.
                    case MotionEvent.ACTION_MOVE:
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    hideKeyboard();
                                    forceHideKeyboard();
                                } catch (Exception e) {
                                }
                            }
                        }, 30L);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Clearing history writes an empty string under "historySearchStickerList" in the default
        // preferences, creating StickerFileHelper.sp first if needed; refreshHistory then reads
        // the list back and hides the section.
        tvClearSeach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.growingio.android.sdk.b.g.ʻ(this, v);
                android.support.v4.app.FragmentActivity activity = getActivity();
                if (StickerFileHelper.sp == null) {
                    StickerFileHelper.sp = PreferenceManager.getDefaultSharedPreferences(activity);
                }
                SharedPreferences.Editor editor = StickerFileHelper.sp.edit();
                editor.putString("historySearchStickerList", "");
                editor.apply();
                refreshHistory();
            }
        });

        // Hot words load once, when the listeners are set up; only success is handled, so a failed
        // request leaves the hot section hidden.
        android.support.v4.app.FragmentActivity activity = getActivity();
        com.lzy.okgo.request.GetRequest getRequest = com.lzy.okgo.OkGo.get("https://api.example/v1/".concat(String.valueOf("search/hotword/sticker")));
        ApiRequests.addCommonHeaders(activity, getRequest.getHeaders(), null);
        getRequest.tag(this).execute(new ApiCallback<ApiResult<HotWord>>(ApiResult.class) {
            @Override
            public void onSuccess(ApiResult<HotWord> response) {
                if (response != null) {
                    List<HotWord> dataList = response.getDataList();
                    showHotWords(dataList);
                }
            }
        });

        refreshHistory();
    }

    /**
     * A key is placed in the box with the cursor after its last character ("cat" puts it at 3);
     * setting the text also fires the text watcher.
     */
    private void setSearchText(String key) {
        if (key == null && key.length() == 0) {
            editTextSearch.setText("");
        } else {
            editTextSearch.setText(key);
            editTextSearch.setSelection(key.length());
        }
    }

    /** 点击搜索，隐藏键盘 + 触发搜索 + 缓存 */
    private void performSearch(String keyword) {
        // Empty keywords are ignored. A search hides the keyboard, saves the keyword to history,
        // redraws history and loads page 1 of results.
        if (keyword == null || keyword.length() == 0) return;
        InputMethodManager imm = (InputMethodManager) editTextSearch.getContext().getSystemService("input_method");
        imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        StickerFileHelper.addSearchHistory(getActivity(), keyword);
        refreshHistory();

        loadSearchResults(keyword, false);
    }

    /**
     * Does nothing once detached. An empty history only hides the section, leaving the adapter's
     * old items in place.
     */
    private void refreshHistory() {
        if ((getActivity()) == null) return;

        List<String> histories = StickerFileHelper.getSearchHistory(getActivity());
        if (histories.isEmpty()) {
            relHistory.setVisibility(View.GONE);
        } else {
            relHistory.setVisibility(View.VISIBLE);
            historyAdapter.setItems(histories, true);
        }
    }

    // ===== 热词 =====
    private void showHotWords(final List<HotWord> resp) {
        // Each word is inflated into the flow layout with shared wrap-content params (the -2
        // values), 5sp right margin and 8sp top margin. Of the two text views in each word, the
        // first gets the outlined pill background and the second gets the color and the click
        // handler that searches that word.
        if (resp == null || resp.isEmpty()) {
            llHot.setVisibility(View.GONE);
            return;
        }
        llHot.setVisibility(View.VISIBLE);
        flowLayout.removeAllViews();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
        params.leftMargin = 0;
        params.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 5.0f,
                (getActivity()).getResources().getDisplayMetrics());
        params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8.0f,
                (getActivity()).getResources().getDisplayMetrics());
        params.bottomMargin = 0;
        for (int i = 0; i < resp.size(); i++) {
            View wordView = (getActivity()).getLayoutInflater().inflate(R.layout.l7, null);
            TextView textHot = (TextView) wordView.findViewById(R.id.a5t);
            textHot.setText("" + resp.get(i).getName());
            DrawableBuilder builder = new DrawableBuilder();
            builder.solidColor = Color.parseColor("#00000000");
            builder.gradientColors = null;
            builder.cornerRadius = 50.0f;
            builder.strokeWidth = 1;
            builder.strokeColor = Color.parseColor("#ff456b");
            GradientDrawable background = builder.build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                textHot.setBackground(background);
            } else {
                textHot.setBackgroundDrawable(background);
            }
            textHot.setPadding((int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    10.0f, (getActivity()).getResources().getDisplayMetrics()),
                    (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_SP,
                            4.0f,
                            (getActivity()).getResources().getDisplayMetrics()),
                    (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_SP,
                            10.0f,
                            (getActivity()).getResources().getDisplayMetrics()),
                    (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_SP, 4.0f,
                            (getActivity()).getResources().getDisplayMetrics()));
            TextView textName = (TextView) wordView.findViewById(R.id.a5s);
            textName.setText("" + resp.get(i).getName());
            textName.setTextColor(Color.parseColor("#ff456b"));
            textName.setPadding((int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    10.0f,
                    (getActivity()).getResources().getDisplayMetrics()),
                    (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_SP,
                            4.0f,
                            (getActivity()).getResources().getDisplayMetrics()),
                    (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_SP,
                            10.0f,
                            (getActivity()).getResources().getDisplayMetrics()),
                    (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_SP,
                            4.0f,
                            (getActivity()).getResources().getDisplayMetrics()));
            final int idx = i;
            textName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.growingio.android.sdk.b.g.ʻ(this, v);
                    fromSuggestion = true;
                    HotWord hotWord = resp.get(idx);
                    setSearchText("" + hotWord.getName());
                    performSearch("" + editTextSearch.getText().toString());
                }
            });
            flowLayout.addView(wordView, params);
        }
    }

    // ===== 联想词 =====
    private void requestLinkWords(final String keyword) {
        HashMap<String, String> params = new HashMap<>();
        params.put("keyword", keyword);

        android.support.v4.app.FragmentActivity activity = getActivity();
        com.lzy.okgo.request.GetRequest getRequest = com.lzy.okgo.OkGo.get("https://api.example/v1/".concat(String.valueOf("search/linkword/sticker")));
        ApiRequests.addCommonHeaders(activity, getRequest.getHeaders(), null);
        getRequest.tag(this).params(params).execute(new ApiCallback<ApiResult<QuickSearchBean>>(ApiResult.class) {
            @Override
            public void onSuccess(ApiResult<QuickSearchBean> response) {
                if (response != null) {
                    List<QuickSearchBean> result = response.getDataList();
                    showLinkWords(result, keyword);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Suggestions are shown only while the box still holds the keyword they were asked for, and
     * are made visible only when the text did not come from a suggestion, a hot word or a
     * submitted search.
     */
    private void showLinkWords(List<QuickSearchBean> links, String keyword) {
        if (editTextSearch.getText() != null && editTextSearch.getText().length() != 0) {
            if (keyword.equals(editTextSearch.getText().toString())) {
                if (links == null || links.isEmpty()) {
                    recyclerViewLink.setVisibility(View.GONE);
                } else {
                    List<String> uris = new ArrayList<>();
                    for (int i = 0; i < links.size(); i++) {
                        uris.add(links.get(i).getName());
                    }

                    linkAdapter.setItems(uris, true);
                    if (!fromSuggestion) {
                        recyclerViewLink.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    // ===== 搜索结果 =====
    private void loadSearchResults(String keyword, boolean isLoadMore) {
        this.keyword = keyword;
        this.isSearchLoadingMoreFlag = isLoadMore;
        if (isSearchLoadingMoreFlag) {
            searchPage++;
        } else {
            searchPage = 1;
        }

        requestSearchPage(searchPage, keyword);
    }

    private void requestSearchPage(int page, final String keyword) {
        HashMap<String, String> params = new HashMap<>();
        params.put("index", String.valueOf(page));
        params.put("count", "40");
        params.put("keyword", keyword);

        android.support.v4.app.FragmentActivity activity = getActivity();
        com.lzy.okgo.request.GetRequest getRequest = com.lzy.okgo.OkGo.get("https://api.example/v1/".concat(String.valueOf("search/sticker")));
        ApiRequests.addCommonHeaders(activity, getRequest.getHeaders(), null);
        getRequest.tag(this).params(params).execute(new ApiCallback<ApiResult<StickerSearchBean>>(ApiResult.class) {
            @Override
            public void onSuccess(ApiResult<StickerSearchBean> response) {
                if (response != null) {
                    List<StickerSearchBean> result = response.getDataList();
                    showSearchResults(result);
                }
            }

            // Both the refresh spinner and the loading footer are reset right away, as long as the
            // fragment is attached.
            @Override
            public void onFinish() {
                super.onFinish();
                if ((getActivity()) != null) {
                    searchRecyclerView.setRefreshing(false);
                    searchRecyclerView.setLoading(false);
                }
            }
        });
    }

    /**
     * A null result rolls back a later page. An empty later page also rolls back, and shows a
     * toast only if the page is still above 1 afterwards: page 3 goes to 2 with a toast, page 2
     * goes to 1 without. An empty first page shows a different toast. A non-empty page hides the
     * default panel, shows results, replaces or extends searchResultList and hands the whole list
     * to the adapter.
     */
    private void showSearchResults(List<StickerSearchBean> searchResp) {
        if (searchResp == null) {
            if (searchPage != 1) {
                searchPage = searchPage - 1;
            }
        } else {
            if (searchResp.size() == 0) {
                if (searchPage != 1) {
                    searchPage = searchPage - 1;
                    if (searchPage > 1) {
                        Toast makeText = Toast.makeText(getActivity(), "没有更多贴纸", Toast.LENGTH_SHORT);
                        makeText.show();
                        com.growingio.android.sdk.b.g.ʻ(makeText);
                    }
                } else {
                    Toast makeText = Toast.makeText(getActivity(), "没有搜索到贴纸", Toast.LENGTH_SHORT);
                    makeText.show();
                    com.growingio.android.sdk.b.g.ʻ(makeText);
                }
            } else {
                defaultSearchLayout.setVisibility(View.GONE);

                if (searchResp == null || searchResp.size() == 0) {
                    if (!isSearchLoadingMoreFlag) {
                        emptyHintLayout.setVisibility(View.VISIBLE);
                        searchRecyclerView.setVisibility(View.GONE);
                    }
                } else {
                    emptyHintLayout.setVisibility(View.GONE);
                    searchRecyclerView.setVisibility(View.VISIBLE);
                }

                if (searchResultList == null) {
                    searchResultList = new ArrayList<>();
                }

                if (!isSearchLoadingMoreFlag) {
                    searchResultList = new ArrayList<>();
                }

                for (int i = 0; i < searchResp.size(); i++) {
                    PhotoProduct container = new PhotoProduct();

                    container.setPhotoName("searchtiezhi");
                    container.setPhotoId("" + searchResp.get(i).getStlId());

                    container.setThumb(searchResp.get(i).getThumb());
                    container.setPhotoPath(searchResp.get(i).getImage());
                    container.setBlendMode(searchResp.get(i).getBlendMode());
                    container.setBlendModeValue(searchResp.get(i).getBlendModeValue());
                    container.setStickerId(searchResp.get(i).getStickerId());

                    searchResultList.add(container);
                }
                if (!isSearchLoadingMoreFlag || ((adapter != null && searchResultList != null && !searchResultList.isEmpty()))) {
                    adapter.setItems(searchResultList, true);
                }
            }
        }
    }

    private void ensureDetailFragment(String tagId) {
        String fragmentTag = StickerListFragment.class.getName();
        detailFragment = (StickerListFragment) (getActivity()).getSupportFragmentManager().findFragmentByTag(fragmentTag);
        // An existing detail fragment is found by the class-name tag and reused with the new id.
        // Both a reused and a newly created one get the listener set here.
        if (detailFragment == null) {
            // A new detail fragment is added to its container under the class-name tag, so the
            // lookup above finds it next time.
            detailFragment = StickerListFragment.newInstance(tagId);
            addFragmentWithAnim(detailFragment, R.id.gy, R.anim.y, R.anim.z, fragmentTag, true);
        } else {
            detailFragment.setUserId(tagId);
            setFragmentVisibility(detailFragment, R.anim.y, R.anim.z, true);
        }
        // Back and selection both hide the detail fragment; a selection then goes through
        // onStickerChosen like a direct tap.
        detailFragment.listener = new StickerListFragment.Listener() {
            @Override
            public void onBackClicked() {
                detailFragment.hideWithAnimation();
            }

            @Override
            public void onStickerSelected(PhotoProduct sticker) {
                detailFragment.hideWithAnimation();
                onStickerChosen(sticker.getStsId(), sticker.getStype(), sticker.getIsUnlock(), sticker.getPhotoPath(), sticker.getH5Url(), sticker.getBlendModeValue(), sticker.getStickerId());
            }
        };
    }

    /**
     * pendingCategoryId records the last uid asked for. The cached detailFragment is reused when
     * set; otherwise ensureDetailFragment looks it up or creates it.
     */
    public final void showDetail(String userId) {
        pendingCategoryId = userId;
        if (detailFragment == null) {
            ensureDetailFragment(userId);
        } else {
            detailFragment.setUserId(userId);
            setFragmentVisibility(detailFragment, R.anim.y, R.anim.z, true);
        }
    }

    /**
     * For type 1 the sticker is broadcast with "1" and true, and then the host's back action runs
     * if it is a PhotoEditActivity. Any other host goes through exitSticker, which, with
     * stickerAddedFromEdit now true, finishes a StickerCategoryActivity or hides this fragment.
     * For type 2 the package id goes to the unlock dialog as its category id.
     */
    private void onStickerChosen(String stsId, String stype, String isUnlock, String photoPath, String h5Url, int blendModeValue, String stickerId) {
        switch (entryType) {
            case 1: {
                stickerAddedFromEdit = true;
                StickerFileHelper.sendStickerBroadcast(getActivity(), "1", stsId, stype, isUnlock, photoPath, h5Url, blendModeValue, stickerId, true);
                Activity _mActivity;
                if (getHost() == null) {
                    _mActivity = null;
                } else {
                    _mActivity = getActivity();
                }
                if (_mActivity instanceof PhotoEditActivity) {
                    _mActivity.onBackPressed();
                } else {
                    exitSticker();
                }
                break;
            }
            case 2:
                showUnlockDialog(stsId, photoPath, blendModeValue);
                break;
            default:
                break;
        }
    }

    /**
     * Three views are hidden and three get rounded backgrounds: 9.5dp and 10.5dp solid, and
     * 19.25dp with a left-to-right gradient of two theme colors (density 2 gives 19.25*2+0.5 =
     * 39px). The sticker image loads centered inside its view. Cancel dismisses the dialog.
     * Forward wraps the category id, image URL and blend mode in an AssetsBean of resource type
     * "1" and starts SelectPhotoActivity, leaving the dialog open.
     */
    private void showUnlockDialog(final String categoryId, final String url, final int blendModeValue) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.ju);
        // A ColorDrawable of color 0 is fully transparent, so only the layout's own rounded views
        // show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View imgClose = dialog.findViewById(R.id.a3k);
        View textBuy = dialog.findViewById(R.id.a48);
        View textReceive = dialog.findViewById(R.id.m0);
        imgClose.setVisibility(View.GONE);
        textBuy.setVisibility(View.GONE);
        textReceive.setVisibility(View.GONE);
        View textForward = dialog.findViewById(R.id.a7t);
        View buttonCancle = dialog.findViewById(R.id.yv);
        ImageView imgSticker = (ImageView) dialog.findViewById(R.id.o4);

        View buttonForward = dialog.findViewById(R.id.a5f);
        View buttonCancle2 = dialog.findViewById(R.id.ly);

        DrawableBuilder builder;
        GradientDrawable h2;
        {
            builder = new DrawableBuilder();
            builder.cornerRadius = (int) ((getActivity()).getResources().getDisplayMetrics().density * 9.5f + 0.5f);
            builder.solidColor = Color.parseColor("#ffffff");
            builder.gradientColors = null;
            h2 = builder.build();
            View view2 = textForward;
            if (Build.VERSION.SDK_INT >= 16) {
                view2.setBackground(h2);
            } else {
                view2.setBackgroundDrawable(h2);
            }
        }

        DrawableBuilder h3;
        {
            h3 = new DrawableBuilder();
            h3.cornerRadius = (int) ((getActivity()).getResources().getDisplayMetrics().density * 10.5f + 0.5f);
            h3.solidColor = Color.parseColor("#f2f4f7");
            h3.gradientColors = null;
            h2 = h3.build();
            View view21 = buttonCancle;
            if (Build.VERSION.SDK_INT >= 16) {
                view21.setBackground(h2);
            } else {
                view21.setBackgroundDrawable(h2);
            }
        }

        DrawableBuilder h;
        {
            h = new DrawableBuilder();
            GradientDrawable.Orientation orientation = GradientDrawable.Orientation.LEFT_RIGHT;
            int color1 = android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.bl);
            int color2 = android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.bm);

            h.orientation = orientation;
            h.gradientColors = new int[]{color1, color2};
            h.cornerRadius = (int) ((getActivity()).getResources().getDisplayMetrics().density * 19.25f + 0.5f);
            h2 = h.build();
            View view3 = buttonForward;
            if (Build.VERSION.SDK_INT >= 16) {
                view3.setBackground(h2);
            } else {
                view3.setBackgroundDrawable(h2);
            }
        }

        ((GlideRequests) com.bumptech.glide.Glide.with(getActivity())).load(url).centerInside()
                .placeholder(R.color.e3).into(imgSticker);

        buttonCancle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.growingio.android.sdk.b.g.ʻ(this, v);
                dialog.dismiss();
            }
        });
        buttonForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.growingio.android.sdk.b.g.ʻ(this, v);
                AssetsBean assetsBean = new AssetsBean();
                assetsBean.setResourceType("1");
                assetsBean.setCategoryId(categoryId);
                assetsBean.setUrl(url);
                assetsBean.setBlendModeValue(blendModeValue);
                MediaItem mediaItem = new MediaItem();
                mediaItem.setAssetsBean(assetsBean);
                android.support.v4.app.Fragment fragment = StickerFragment.this;
                SelectPhotoActivity.start(fragment.getActivity(), mediaItem);
            }
        });
        dialog.show();
        com.growingio.android.sdk.b.g.ʿ();
    }
}
