/*
 * Shows an online filter library: a horizontal category tab strip, a two-column grid of
 * downloadable filter groups for the chosen category, and a banner list of locally stored filters
 * previewed on the user's photo. Categories come from one request (HomeDataCallback then
 * showHomeData), which puts a null placeholder tab at index 0 for the banner list and loads the
 * first real category. Filter pages of 20 are fetched through selectCategory and loadFilterPage;
 * currentCategoryId, loadingMore and pageIndex are shared between each request and its callback,
 * and each category's first page is cached. Tapping a filter group downloads its files, registers
 * them with FilterManager and reruns BackgroundLoader so the banner list picks them up. The close
 * button then notifies listeners if anything was added. onCreateView must call onViewClick before
 * initView, because initView uses the views and adapters that onViewClick creates.
 */
package com.fenmevia.belribex.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.adapter.FilterGroupAdapter;
import com.fenmevia.belribex.adapter.ThumbnailAdapter2;
import com.fenmevia.belribex.adapter.ToolTabAdapter2;
import com.fenmevia.belribex.base.BaseFragment;
import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.entity.BannerCategory;
import com.fenmevia.belribex.entity.FilterListResult;
import com.fenmevia.belribex.entity.FilterResult;
import com.fenmevia.belribex.entity.FilterTagBean;
import com.fenmevia.belribex.net.ApiCallback;
import com.fenmevia.belribex.payment.PaymentActivity;
import com.fenmevia.belribex.util.CacheDirs;
import com.fenmevia.belribex.util.UserSession;
import com.fenmevia.belribex.util.ApiRequests;
import com.fenmevia.belribex.util.BitmapUtils;
import com.fenmevia.belribex.util.FilterManager;
import com.fenmevia.belribex.util.GridSpacingDecoration;
import com.fenmevia.belribex.util.VipManager;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.refresh.RefreshLayout;
import com.belribex.commons.util.DrawableBuilder;
import com.belribex.commons.util.ImageUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own pull-to-refresh and load-more listener: a refresh reloads page 1 (or the
 * categories), and a load-more asks for the next page.
 */
public class OnlineFilterFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadMoreListener {
    /**
     * Set true once a downloaded filter file is registered; the close button reads it to notify
     * listeners a single time and then clears it.
     */
    public boolean pendingRefresh = false;
    private String photoPath;
    private RefreshLayout refreshLayout;
    private ImageView unlockImage;
    private RecyclerView bannerRecyclerView;
    ThumbnailAdapter2 bannerAdapter;
    private RecyclerView categoryRecyclerView;
    private RecyclerView filterRecyclerView;
    private ToolTabAdapter2 categoryAdapter;
    private FilterGroupAdapter filterAdapter;
    /**
     * First page of filters for each category id, filled only by responses that are not load-more;
     * reused on a tab switch without a new request.
     */
    private HashMap<String, List<FilterListResult>> categoryFilterCache;
    /**
     * Id of the tab on screen, or "-1" for the placeholder banner tab; responses for any other id
     * are dropped in handleResult.
     */
    private String currentCategoryId;
    /**
     * Decoded once in loadPhoto and then kept, so later BackgroundLoader runs skip the decode.
     */
    private Bitmap photoBitmap;

    /**
     * Created with the fragment, so it posts to the Looper of the thread that built it;
     * BackgroundLoader uses it to hand results back from its worker thread.
     */
    Handler handler = new Handler();

    /**
     * Starts at 1. Reset to 1 on refresh or category switch, and incremented by one per load-more
     * that returns a page.
     */
    private int pageIndex = 1;
    /**
     * Mode of the latest request: true appends the response to the grid and skips caching, false
     * replaces the grid. It is set by selectCategory and read by the page callback and
     * showFilters.
     */
    private boolean loadingMore = false;

    /**
     * photoPath is stored in the arguments only when it is non-null; onViewClick falls back to a
     * fixed file name when it is absent.
     */
    public static OnlineFilterFragment newInstance(String photoPath) {
        OnlineFilterFragment fragment = new OnlineFilterFragment();

        Bundle bundle = new Bundle();
        if (photoPath != null) {
            bundle.putString("photoPath", photoPath);
        }

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ec, container, false);
        // onViewClick creates the views and adapters that initView wires up, so this order is
        // required.
        onViewClick(view);
        initView();

        return view;
    }

    /**
     * Notified from the close button, and only when pendingRefresh is set.
     */
    Set<FilterChangeListener> listeners = new HashSet<>();

    public interface FilterChangeListener {
        void onFilterChanged();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The engine pauses after the base onPause, and on resume it restarts before the base
        // onResume.
        if (bannerAdapter != null && bannerAdapter.filterRenderer != null) {
            bannerAdapter.filterRenderer.engine.onPause();
        }
    }

    @Override
    public final void onResume() {
        if (bannerAdapter != null && bannerAdapter.filterRenderer != null) {
            bannerAdapter.filterRenderer.engine.onResume();
        }
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        if (bannerAdapter != null) {
            // Frees the banner adapter's renderer before the fragment is torn down.
            bannerAdapter.releaseRenderer();
        }
        super.onDestroy();
    }

    @Override
    public final void onViewClick(View view) {
        unlockImage = (ImageView) view.findViewById(R.id.j5);
        unlockImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.growingio.android.sdk.b.g.ʻ(this, v);
                // Opens the payment screen with a fixed source label and the flag true; locked
                // filters make the same call in initView.
                PaymentActivity.start(getActivity(), "从在线滤镜库", true);
            }
        });
        // Hidden for VIP users or when pay filters are enabled; onOrderStart evaluates this again
        // later.
        if (VipManager.checkVip(getActivity()) || VipManager.isVipPayFilterEnabled(getActivity())) {
            unlockImage.setVisibility(View.GONE);
        }

        view.findViewById(R.id.aq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.growingio.android.sdk.b.g.ʻ(this, v);
            }
        });

        // After this photoPath is never null, so loadPhoto attempts a decode whenever no bitmap is
        // held yet.
        if (getArguments().getString("photoPath") != null) {
            photoPath = getArguments().getString("photoPath");
        } else {
            photoPath = "原图.png";
        }

        View btnOrder = view.findViewById(R.id.j0);

        DrawableBuilder builder = new DrawableBuilder();
        builder.shape = GradientDrawable.OVAL;

        int solidColor = getResources().getColor(R.color.c8);

        builder.solidColor = solidColor;
        builder.cornerRadii = null;

        // Rounds 1dp to pixels: density 1.5 gives 1.5 + 0.5 = 2.0, so 2 px; density 3.0 gives 3.5,
        // so 3 px.
        int strokeWidth = (int) (1 * getActivity().getResources().getDisplayMetrics().density + 0.5f); // 1dp
        int strokeColor = Color.parseColor("#e0e0e3");

        builder.strokeWidth = strokeWidth;
        builder.strokeColor = strokeColor;
        GradientDrawable drawable = builder.build();
        // setBackground exists only from API 16; older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            btnOrder.setBackground(drawable);
        } else {
            btnOrder.setBackgroundDrawable(drawable);
        }

        btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.growingio.android.sdk.b.g.ʻ(this, v);
                // Listeners hear about new downloads once per close, then the fragment removes
                // itself; commitAllowingStateLoss lets the removal proceed even after state has
                // been saved.
                if (pendingRefresh) {
                    pendingRefresh = false;
                    for (FilterChangeListener listener : listeners) {
                        listener.onFilterChanged();
                    }
                }
                getActivity().getSupportFragmentManager().beginTransaction().remove(OnlineFilterFragment.this).commitAllowingStateLoss();
            }
        });

        categoryRecyclerView = (RecyclerView) view.findViewById(R.id.vk);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryRecyclerView.setLayoutManager(layoutManager);
        // Tab width is screenWidth / 4.7; for example 1080 / 4.7 = 229.8, truncated to 229 px.
        categoryAdapter = new ToolTabAdapter2(getActivity(), (int) (this.screenWidth / 4.7f));
        categoryRecyclerView.setAdapter(categoryAdapter);

        filterRecyclerView = (RecyclerView) view.findViewById(R.id.w2);
        // Two vertical columns whose items may differ in height; the item animator is removed so
        // adapter updates redraw without animation.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        filterRecyclerView.setLayoutManager(gridLayoutManager);
        filterRecyclerView.setItemAnimator(null);
        filterAdapter = new FilterGroupAdapter(getActivity());
        filterRecyclerView.setAdapter(filterAdapter);
        // Both gaps are 1.5sp converted to pixels and truncated; at a scaled density of 3 that is
        // 4.5, so 4 px.
        int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1.5f, getActivity().getResources().getDisplayMetrics());
        int edgeSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1.5f, getActivity().getResources().getDisplayMetrics());
        filterRecyclerView.addItemDecoration(new GridSpacingDecoration(edgeSpacing, spacing, edgeSpacing, 0, 0, 0, 0, 0), -1);

        // Pull-to-refresh and load-more both route back into this fragment, through onRefresh and
        // onLoadMore.
        refreshLayout = (RefreshLayout) view.findViewById(R.id.z2);
        this.refreshLayout.setOnRefreshListener(this);
        this.refreshLayout.setOnLoadMoreListener(this);
        this.refreshLayout.setColorSchemeResources(R.color.bu, R.color.e0, R.color.dz, R.color.bu);

        // Pause image loading while the filter list scrolls
        filterRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Image loads resume only when scrolling stops and pause during
                // drag or fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(getActivity()).resumeRequests();
                } else {
                    Glide.with(getActivity()).pauseRequests();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });

        bannerRecyclerView = (RecyclerView) view.findViewById(R.id.w3);
        LinearLayoutManager bannerLayoutManager = new LinearLayoutManager(getActivity());
        bannerLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        bannerRecyclerView.setLayoutManager(bannerLayoutManager);
        // Created here but attached to its list only in initView.
        bannerAdapter = new ThumbnailAdapter2(getActivity());
    }

    @Override
    public final void initView() {
        // The cache is recreated each time initView runs, so after a recreation every category is
        // fetched again.
        categoryFilterCache = new HashMap<>();

        filterAdapter.listener = new FilterGroupAdapter.OnFilterClickListener() {
            @Override
            public void onFilterClick(FilterListResult filter) {
                // Downloads need a signed-in user; otherwise a toast is shown and nothing else
                // happens.
                if (!UserSession.isLoggedIn(getActivity())) {
                    showToast(R.string.gh, false);
                    return;
                }

                // A group marked free ("1") downloads directly; otherwise VIP status or the
                // pay-filter switch allows it, and the payment screen opens as the last case.
                // Every file in the group is requested.
                if (filter.getFree().equals("1")) {
                    downloadFilters(filter.getFilter());
                } else {
                    if (VipManager.checkVip(getActivity())) {
                        downloadFilters(filter.getFilter());
                    } else if (VipManager.isVipPayFilterEnabled(getActivity())) {
                        downloadFilters(filter.getFilter());
                    } else {
                        PaymentActivity.start(getActivity(), "从在线滤镜库", true);
                    }
                }

            }
        };

        categoryAdapter.onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (categoryAdapter != null) {
                    categoryAdapter.setSelected(position);

                    // Position 0 holds the null placeholder added by showHomeData; it switches the
                    // screen to the banner list.
                    FilterTagBean item = (FilterTagBean) categoryAdapter.items.get(position);
                    if (item == null) {
                        currentCategoryId = "-1";
                        filterRecyclerView.setVisibility(View.GONE);
                        bannerRecyclerView.setVisibility(View.VISIBLE);
                    } else {
                        currentCategoryId = item.getCategoryId();
                        List<FilterListResult> list = categoryFilterCache.get(currentCategoryId);
                        // Paging is reset so a later load-more asks for page 2; a cached list
                        // holds only page 1 and is shown scrolled back to the top.
                        loadingMore = false;
                        pageIndex = 1;
                        if (null == list) {
                            selectCategory(currentCategoryId, loadingMore);
                        } else {
                            showFilters(list);
                            filterRecyclerView.scrollToPosition(0);
                        }
                    }
                }
            }
        };

        bannerRecyclerView.setAdapter(bannerAdapter);
        // Empty callback: nothing is overridden.
        bannerAdapter.listener = new ThumbnailAdapter2.Callback() {
        };

        // Categories load over the network while BackgroundLoader decodes the photo and lists
        // local filters on its own thread.
        loadCategories();

        Thread thread = new Thread(new BackgroundLoader(this));
        thread.start();

        // Posted so the spinner is turned on through the view's queue after this setup; each page
        // request's onAfter turns it off.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * Runs on BackgroundLoader's worker thread. It decodes in two passes: the first reads only the
     * bounds, then inSampleSize is computed against a 43sp target width and the downscaled bitmap
     * is decoded.
     */
    final void loadPhoto() {
        if (photoPath != null && photoBitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true;
            BitmapUtils.decodeBitmap(getActivity(), photoPath, options);

            // 43sp at a scaled density of 3 is 129 px.
            int dstWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 43, getActivity().getResources().getDisplayMetrics());
            options.inSampleSize = ImageUtil.calculateInSampleSize(options, dstWidth, true);
            options.inJustDecodeBounds = false;
            photoBitmap = BitmapUtils.decodeBitmap(getActivity(), photoPath, options);

            bannerAdapter.setBitmap(photoBitmap);
        }
    }

    /**
     * Each file of a group is fetched on its own; files already present are skipped by
     * downloadFilter.
     */
    private void downloadFilters(List<FilterResult> filters) {
        for (FilterResult filter : filters) {
            downloadFilter(filter.getUrl(), filter.getMd5());
        }
    }

    private void downloadFilter(String url, String md5) {
        // Files are keyed by md5: a filter counts as present when FilterManager knows that md5,
        // and a new one is saved as the md5 plus ".wf" in the filter directory.
        if (!FilterManager.isFilterDownloaded(getActivity(), md5)) {
            String targetFileName = md5 + ".wf";
            String targetDir = CacheDirs.filterDir(getActivity()).getPath();
            com.lzy.okgo.OkGo.<File>get(url).execute(new com.lzy.okgo.callback.FileCallback(targetDir, targetFileName) {
                @Override
                public void onSuccess(com.lzy.okgo.model.Response<File> response) {
                    // The response may arrive after the fragment is detached; in that case nothing
                    // is updated.
                    if (getActivity() == null) {
                        return;
                    }

                    if (filterAdapter != null) {
                        filterAdapter.notifyDataSetChanged();
                    }

                    // Only a file that exists is registered and marks pendingRefresh;
                    // BackgroundLoader reruns either way and reloads the banner list from
                    // FilterManager.
                    File targetFile = response.body();
                    if (targetFile.exists()) {
                        FilterManager.addFilter(getActivity(), targetFile.getPath());
                        pendingRefresh = true;
                    }

                    new Thread(new BackgroundLoader(OnlineFilterFragment.this)).start();
                }
            });
        }
    }

    private void loadCategories() {
        // The request is tagged with the fragment; HomeDataCallback passes the parsed result to
        // showHomeData.
        com.lzy.okgo.request.GetRequest request = com.lzy.okgo.OkGo.get("https://api.example/v1/" + "filter/category");
        ApiRequests.addCommonHeaders(getActivity(), request.getHeaders(), null);
        request.tag(this).execute(new HomeDataCallback(this, ApiResult.class));
    }

    void showHomeData(BannerCategory data) {
        if (data != null) {
            if (data.getBanner() != null) {
                ((GlideRequests) Glide.with(getActivity())).load(data.getBanner().getImage()).centerCrop().placeholder(R.color.e3).into(unlockImage);
            }

            List<FilterTagBean> category = data.getCategory();
            // Inserting null at index 0 makes index 1 the first real category, which is loaded
            // (page 1) and selected. Example: server categories [A, B] become [null, A, B], A is
            // fetched and tab 1 is highlighted.
            category.add(0, null);

            currentCategoryId = category.get(1).getCategoryId();
            selectCategory(currentCategoryId, false);

            categoryAdapter.setItems(category, true);
            categoryAdapter.setSelected(1);
        }
    }

    @Override
    public final void onRefresh() {
        // If the category list never arrived, a pull retries that request; otherwise page 1 of the
        // current category is reloaded and replaces the grid.
        if (categoryAdapter != null && categoryAdapter.items == null) {
            loadCategories();
        } else {
            selectCategory(currentCategoryId, false);
        }
    }

    @Override
    public final void onLoadMore() {
        // Asks for page pageIndex + 1; pageIndex advances only when that page comes back.
        selectCategory(currentCategoryId, true);
    }

    private void selectCategory(String categoryId, boolean loadMore) {
        // currentCategoryId stays null until categories load, so refresh and load-more do nothing
        // before then.
        if (categoryId == null) {
            return;
        }

        currentCategoryId = categoryId;
        loadingMore = loadMore;

        // Example: pageIndex 3 with loadMore gives page 4; without loadMore the page is 1.
        int page = 1;
        if (loadingMore == true) {
            page = pageIndex + 1;
        }

        loadFilterPage(categoryId, page);
    }

    private void loadFilterPage(final String categoryId, final int pageIndex) {
        HashMap<String, String> params = new HashMap<>();
        // Paging uses a 1-based index with 20 items per page.
        params.put("index", String.valueOf(pageIndex));
        params.put("count", "20");
        com.lzy.okgo.request.GetRequest request = com.lzy.okgo.OkGo.get("https://api.example/v1/" + "filter/category/" + categoryId);
        ApiRequests.addCommonHeaders(getActivity(), request.getHeaders(), null);
        request.tag(this).params(params).execute(new ApiCallback<ApiResult<FilterListResult>>(ApiResult.class) {
            @Override
            public void onSuccess(ApiResult<FilterListResult> filterApiResult) {
                handleResult(filterApiResult);
            }

            private void handleResult(ApiResult<FilterListResult> filterApiResult) {
                // Drops responses whose category is no longer current, so a slow reply for an
                // earlier tab cannot overwrite the grid.
                if (filterApiResult != null && currentCategoryId.equals(categoryId)) {
                    if (!loadingMore) {
                        // Only first-page responses are cached; appended pages are not, so
                        // returning to a cached category shows page 1 alone.
                        categoryFilterCache.put(categoryId, filterApiResult.getDataList());
                    }
                    // Records the page that actually arrived, for example 4 after a successful
                    // load-more from page 3.
                    OnlineFilterFragment.this.pageIndex = pageIndex;

                    showFilters(filterApiResult.getDataList());
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Runs after success or failure; both spinners are cleared one second later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setLoading(false);
                    }
                }, 1000);
            }
        });
    }

    /**
     * A null response leaves the grid as it is; any shown result hides the banner list, and
     * loadingMore decides between appending and replacing.
     */
    void showFilters(List<FilterListResult> result) {
        if (result != null) {
            bannerRecyclerView.setVisibility(View.GONE);
            filterRecyclerView.setVisibility(View.VISIBLE);
            if (loadingMore) {
                filterAdapter.addItems(result);
            } else {
                filterAdapter.setItems(result, true);
            }
        }
    }

    /**
     * Re-reads VIP status: the filter adapter's isTablet flag takes that value and the adapter
     * rebinds only when the value changed; the unlock image is hidden for VIP or pay-filter users
     * and shown otherwise.
     */
    public final void onOrderStart() {
        if (filterAdapter != null) {
            FilterGroupAdapter adapter = filterAdapter;
            boolean isTablet = VipManager.checkVip(adapter.context);

            if (adapter.isTablet != isTablet) {
                adapter.isTablet = isTablet;
                adapter.notifyDataSetChanged();
            }
        }

        if (unlockImage != null) {
            if (VipManager.checkVip(getActivity()) || VipManager.isVipPayFilterEnabled(getActivity())) {
                unlockImage.setVisibility(View.GONE);
            } else {
                unlockImage.setVisibility(View.VISIBLE);
            }
        }
    }
}
