/*
 * Builds the home screen: an auto-rotating banner pager, a wrapped list of hot-topic tags and a
 * two-column staggered feed of works with pull-to-refresh and load-more. onViewClick must run
 * first, because it creates the adapters that initView, lazyLoad and loadData then fill: initView
 * with blank entries, and loadData with the paged home request. A weakly held AutoScrollHandler
 * drives the banner rotation and is stopped on pause, hide, touch and view teardown. The pager
 * list is padded with a copy of the last banner at the front and of the first at the back, so the
 * rotation can wrap around. EventBus events and the HotTopicActivity result keep the feed and its
 * page counter in step with other screens.
 */
package com.fenmevia.belribex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.flexbox.FlexboxItemDecoration;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.fenmevia.belribex.HotTopicActivity;
import com.fenmevia.belribex.ImageLoadKt;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.RouterActivity;
import com.fenmevia.belribex.TopicActivity;
import com.fenmevia.belribex.WebActivity;
import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.adapter.FeedAdapter;
import com.fenmevia.belribex.adapter.TopicTagAdapter;
import com.fenmevia.belribex.base.LazyLoadFragment;
import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.entity.BannerInfo;
import com.fenmevia.belribex.entity.HomeContent;
import com.fenmevia.belribex.entity.Topic;
import com.fenmevia.belribex.entity.WorkBean;
import com.fenmevia.belribex.event.DownloadModels;
import com.fenmevia.belribex.net.ApiCallback;
import com.fenmevia.belribex.util.MarkerOne;
import com.fenmevia.belribex.util.MarkerTwo;
import com.fenmevia.belribex.util.ApiRequests;
import com.fenmevia.belribex.util.StatusBarHelper;
import com.fenmevia.belribex.util.MarkerThree;
import com.fenmevia.belribex.widget.ToastHelper;
import com.belribex.commons.refresh.RefreshLayout;
import com.belribex.commons.util.DrawableBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页
 */

public class HomeFragment extends LazyLoadFragment {

    /**
     * 轮播图
     */
    private ViewPager bannerPager;
    /**
     * Created in initBanner as an empty MarkerOne; the page-settle code only checks that it is
     * non-null.
     */
    private MarkerOne bannerListener;

    /**
     * 热门话题
     */
    private RecyclerView topicList;

    /**
     * 作品列表
     */
    private RecyclerView workList;

    /**
     * 分页信息
     */
    private int page = 1;
    /**
     * Pull-down calls loadData(true) and load-more calls loadData(false); onAfter clears both
     * spinners whether the request succeeded or failed.
     */
    private RefreshLayout refreshLayout;

    /**
     * 自定义适配器
     */
    private TopicTagAdapter topicAdapter;
    /**
     * Its items list is also what the footer helpers, the like toggle and the work click read and
     * change in place.
     */
    private FeedAdapter workAdapter;

    /**
     * 轮播图
     */
    private List<BannerInfo> banners;
    /**
     * Index into banners including the two wrap-around copies, so with padding the first real
     * banner is at 1; onPageSelected updates it and the auto-scroll task advances it.
     */
    private int bannerPosition = 0;
    /**
     * Created lazily by whichever lifecycle or touch method first needs it; each user calls
     * removeCallbacksAndMessages(null) before sending, so only one rotation chain runs at a time.
     */
    private AutoScrollHandler autoScrollHandler;

    /**
     * 加载的次数
     */
    private int loadCount = 0;

    /**
     * Empty public constructor, so the framework can recreate the fragment; newInstance is the
     * factory the rest of the code uses.
     */
    public HomeFragment() {
    }

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        // An empty arguments Bundle is attached, so getArguments() is non-null for this fragment.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ff, container, false);
    }

    /**
     * Stops any pending banner scroll so the handler does not move a pager whose view has been
     * torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (autoScrollHandler == null) {
            autoScrollHandler = new AutoScrollHandler(this);
        }
        autoScrollHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs onViewClick, which creates the views and adapters that initView and loadData need,
     * before the fragment registers for EventBus events.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatusBarHelper.makeStatusBarTranslucent(getActivity());
        onViewClick(view);
        // onViewCreated can run again when the view is rebuilt while the fragment lives on, so
        // registering is guarded to avoid a duplicate registration, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Restarts rotation only when there is more than one pager page; a single banner, or none at
     * all, leaves the pager still.
     */
    @Override
    public void afterResume() {
        super.afterResume();

        if (banners != null && banners.size() > 1) {
            if (autoScrollHandler == null) {
                autoScrollHandler = new AutoScrollHandler(this);
            }
            autoScrollHandler.removeCallbacksAndMessages(null);
            autoScrollHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Any pending rotation is dropped on pause; afterResume or onHiddenChanged starts it
        // again.
        if (autoScrollHandler == null) {
            autoScrollHandler = new AutoScrollHandler(this);
        }
        autoScrollHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Also tints the collapsing toolbar scrim with a left-to-right gradient of two theme colours,
     * then wires the app bar, banner, topics and feed, in that order.
     */
    @Override
    public void onViewClick(View view) {
        CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.ea);
        DrawableBuilder builder = new DrawableBuilder();
        builder.orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        builder.gradientColors = new int[]{
                ContextCompat.getColor(getActivity(), R.color.bl),
                ContextCompat.getColor(getActivity(), R.color.bm)};
        toolbarLayout.setContentScrim(builder.build());

        initAppBar(view);
        initBanner(view);
        initTopics(view);
        initWorks(view);
    }

    /**
     * Fills every section with blank entries so the layout has shape before data arrives: one
     * empty banner, nine blank tags and six feed cards alternating scale "0.9" and "1.2".
     */
    @Override
    public void initView() {
        //轮播图
        List<BannerInfo> bannerItems = new ArrayList<>();
        // A single banner takes updateBanners' one-item path: position 0, no wrap copies, and one
        // auto-scroll message, which the scroll task ignores because it needs two or more banners.
        bannerItems.add(new BannerInfo());
        updateBanners(bannerItems);

        //热门话题
        List<Topic> hotItems = new ArrayList<>();
        // Names of three whitespace widths cycle with i % 3, so the blank tags wrap across rows
        // like real ones would.
        for (int i = 0; i < 9; i++) {
            hotItems.add(new Topic(i % 3 == 0 ? "                        " : i % 3 == 1 ? "                " : "                                ", "#FFF2F4F7"));
        }
        topicAdapter.setItems(hotItems, true);

        //作品列表
        List<WorkBean> workItems = new ArrayList<>();
        String[] scales = {"0.9", "1.2"};
        for (int i = 0; i < 6; i++) {
            workItems.add(new WorkBean(scales[i % 2]));
        }
        workAdapter.setItems(workItems, true);
    }

    /**
     * Blank entries are shown only when no banner list exists yet, so a reload does not wipe data
     * already loaded; it always starts a first-page request.
     */
    @Override
    public void lazyLoad() {
        if (banners == null || banners.isEmpty()) {
            initView();
        }
        loadData(true);
    }

    /**
     * Loading is still needed while the topic list is empty or its first entry has no id; the
     * blank tags from initView are built from just a name and a colour.
     */
    @Override
    public boolean needsLoad() {
        return topicAdapter.items.isEmpty() || topicAdapter.items.get(0).getTopicId() == null;
    }

    /**
     * Used when the data cannot be loaded: blank entries are shown if nothing is loaded yet, and
     * the toast text depends on whether the network is reported as available.
     */
    @Override
    public void showOffline() {
        if (banners == null || banners.isEmpty()) {
            initView();
        }
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (!BelribexApplication.isNetworkAvailable()) {
                Toast toast = Toast.makeText(activity, activity.getString(R.string.gh), Toast.LENGTH_SHORT);
                toast.show();
                com.growingio.android.sdk.b.g.ʻ(toast);
            } else {
                Toast toast = Toast.makeText(activity, activity.getString(R.string.ge), Toast.LENGTH_SHORT);
                toast.show();
                com.growingio.android.sdk.b.g.ʻ(toast);
            }
        }
    }

    /**
     * Adds the hidden check, so a fragment hidden behind another tab does not lazy-load.
     */
    @Override
    public boolean shouldLoad() {
        return super.shouldLoad() && !isHidden();
    }

    /**
     * Being hidden stops the banner rotation; being shown restarts it and calls refresh().
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (autoScrollHandler == null) {
                autoScrollHandler = new AutoScrollHandler(this);
            }
            autoScrollHandler.removeCallbacksAndMessages(null);
        } else {
            if (autoScrollHandler == null) {
                autoScrollHandler = new AutoScrollHandler(this);
            }
            autoScrollHandler.removeCallbacksAndMessages(null);
            autoScrollHandler.sendEmptyMessage(0);

            refresh();
        }
    }

    /**
     * HotTopicActivity returns the page it reached and the item the user last viewed; the page
     * counter is taken from it so the next load-more continues from there, and the feed scrolls to
     * that item 200 ms later.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == HotTopicActivity.REQUEST_CODE) {
            if (data != null) {
                // The current page is passed as the default, so a result without this extra leaves
                // the counter unchanged.
                page = data.getIntExtra(HotTopicActivity.EXTRA_CURRENT_PAGE, page);
                final int selectPosition = data.getIntExtra(HotTopicActivity.EXTRA_SELECT_POSITION, 0);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((StaggeredGridLayoutManager) workList.getLayoutManager()).scrollToPosition(selectPosition);
                    }
                }, 200);
            }
        }
    }

    // ----------------------------------------------------------------------------------
    //                                        轮播图
    // ----------------------------------------------------------------------------------

    static final class AutoScrollHandler extends Handler {
        /**
         * Held weakly so that queued messages do not keep the fragment alive after it is gone.
         */
        private WeakReference<HomeFragment> fragmentRef;

        AutoScrollHandler(HomeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Each message only schedules the first scroll 3 s later; from then on scrollTask reposts
         * itself every 3 s.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            postDelayed(scrollTask, 3000);
        }

        /**
         * Each run moves the pager one page forward and reposts itself; it ends the chain by not
         * reposting when the fragment, pager or banner list is gone or has fewer than two entries.
         */
        private final Runnable scrollTask = new Runnable() {

            @Override
            public void run() {

                HomeFragment fragment = fragmentRef.get();

                if (fragment == null || fragment.bannerPager == null || fragment.banners == null || fragment.banners.size() <= 1) {
                    return;
                }

                // The position can reach the padded tail copy; the settle handler in initBanner
                // then jumps back to the real first banner.
                fragment.bannerPosition += 1;
                fragment.bannerPager.setCurrentItem(fragment.bannerPosition);
                postDelayed(this, 3000);
            }
        };
    }

    /**
     * Gives the app bar a fresh Behavior whose drag callback always allows dragging, so the header
     * can be dragged directly, not only collapsed through the scrolling list.
     */
    private void initAppBar(View contentView) {
        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) ((AppBarLayout) contentView.findViewById(R.id.ax)).getLayoutParams();
        AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                return true;
            }
        });
        p.setBehavior(behavior);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initBanner(View contentView) {
        // init banner
        bannerPager = (ViewPager) contentView.findViewById(R.id.a8q);
        //顶部View点击Listener
        bannerListener = new MarkerOne() {
        };
        // A finger down or move cancels the pending rotation and lifting it restarts a full 3 s
        // wait; returning false leaves the event to the ViewPager, so swiping still works.
        bannerPager.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        if (autoScrollHandler == null) {
                            autoScrollHandler = new AutoScrollHandler(HomeFragment.this);
                        }
                        autoScrollHandler.removeCallbacksAndMessages(null);
                        break;
                    case MotionEvent.ACTION_UP:
                        restartAutoScroll();
                        break;
                }
                return false;
            }
        });
        // Called before any adapter is set; updateBanners sets the adapter and the starting
        // position again.
        bannerPager.setCurrentItem(bannerPosition);
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Wrap-around for the padded list: once the pager stops on a copy it jumps without
                // animation to the real banner. With banners B1 and B2 the list is [B2, B1, B2,
                // B1]: stopping at 0 jumps to 2, stopping at 3 jumps to 1. The jump fires
                // onPageSelected, which updates bannerPosition.
                if (banners != null && banners.size() > 1) {
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        // 静止没有滑动
                        if (bannerPosition == 0) {
                            // 第一页是最后一张图的副本，跳到最后一张图
                            bannerPager.setCurrentItem(banners.size() - 2, false);
                        } else if (bannerPosition == (banners.size() - 1)) {
                            // 最后一页是第一张图的副本，跳到第一张图
                            bannerPager.setCurrentItem(1, false);
                        }
                        // The banner at the current position is read only when the listener is
                        // set, and nothing is done with it.
                        if (bannerPosition >= 0 && bannerPosition < banners.size()) {
                            if (bannerListener != null) {
                                banners.get(bannerPosition);
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // The only place that records the page the user or the auto-scroll landed on; both the
            // wrap logic and scrollTask read it.
            @Override
            public void onPageSelected(int position) {
                bannerPosition = position;

            }
        });
    }

    /**
     * Sets up the hot-topic tags in a Flexbox layout whose scrolling is turned off in both
     * directions, with a Flexbox divider drawable and a click handler that opens the chosen topic.
     */
    private void initTopics(View contentView) {
        topicList = (RecyclerView) contentView.findViewById(R.id.vc);
        topicList.setFocusableInTouchMode(true);
        topicList.setNestedScrollingEnabled(true);
        FlexboxLayoutManager lm = new FlexboxLayoutManager(getActivity()) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        topicList.setLayoutManager(lm);
        // 移除已有的第一个分割线
        try {
            RecyclerView.ItemDecoration oldDecoration = topicList.getItemDecorationCount() > 0
                    ? topicList.getItemDecorationAt(0) : null;
            if (oldDecoration != null) {
                topicList.removeItemDecoration(oldDecoration);
            }
        } catch (Exception ignored) {
        }
        // FlexboxLayoutManager 支持设置分割线
        FlexboxItemDecoration decoration = new FlexboxItemDecoration(getActivity());
        Drawable divider = ContextCompat.getDrawable(getActivity(), R.drawable.bp);
        decoration.setDrawable(divider);
        topicList.addItemDecoration(decoration);
        topicAdapter = new TopicTagAdapter(getActivity());
        topicAdapter.setListener(new TopicTagAdapter.OnTopicClickListener() {
            @Override
            public void onTopicClick(Topic item) {

                // Needs both an id and a name, so the blank tags from initView do nothing when
                // tapped.
                if (!TextUtils.isEmpty(item.getTopicId()) && !TextUtils.isEmpty(item.getTopicName())) {
                    // 点击话题标签
                    TopicActivity.Companion.launchFromBean(getActivity(), item);
                }
            }
        });

        topicAdapter.setPresenter(new MarkerThree() {
        });
        topicList.setAdapter(topicAdapter);
    }


    // ----------------------------------------------------------------------------------
    //                                        作品列表
    // ----------------------------------------------------------------------------------

    private void initWorks(View contentView) {
        workList = (RecyclerView) contentView.findViewById(R.id.vd);
        ((SimpleItemAnimator) workList.getItemAnimator()).setSupportsChangeAnimations(false);
        // Two vertical columns; cards with different scale values give the staggered heights.
        workList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        workAdapter = new FeedAdapter(getActivity());
        workAdapter.listener = new FeedAdapter.OnFeedActionListener() {
            @Override
            public void onItemClick(int position) {
                // The position is bounds-checked, and only cards with a tid open the pager; on a
                // valid tap the whole feed list goes to the application object and
                // HotTopicActivity starts with the current page and position, its result coming
                // back to onActivityResult.
                if (position >= 0 && position < workAdapter.items.size()) {
                    WorkBean feed = workAdapter.items.get(position);
                    if (feed != null && !TextUtils.isEmpty(feed.getTid())) {
                        BelribexApplication.instance.setWorkList((ArrayList<WorkBean>) workAdapter.items);
                        HotTopicActivity.start(HomeFragment.this, page, position);
                    }
                }
            }

            @Override
            public void onLikeChanged(String workID, boolean liked, int position) {
                toggleLike(workID, liked, position);
            }
        };
        workAdapter.helper = new MarkerTwo() {
        };
        workList.setAdapter(workAdapter);

        // Ends a fling cleanly: while the list is settling, each scroll step pushes a 20 ms timer
        // back. When 20 ms pass with no step, a synthetic ACTION_CANCEL is sent to the list and
        // the stored state is reset to -1.
        workList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            //惯性滑动时，20ms内没有新的滚动就发送取消事件
            Handler handler;
            Runnable scrollRunnable;
            //记录滚动状态
            int scrollState = -1;

            {
                handler = new Handler();
                scrollRunnable = new Runnable() {
                    @Override
                    public void run() {
                        scrollState = -1;
                        if (workList != null) {
                            workList.dispatchTouchEvent(MotionEvent.obtain(
                                    SystemClock.uptimeMillis(),
                                    SystemClock.uptimeMillis(),
                                    MotionEvent.ACTION_CANCEL, 0, 0, 0));
                        }
                    }
                };
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Stores the latest scroll state, so onScrolled can tell a fling from a drag.
                scrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each scroll step cancels the pending cancel first; for example, steps every 16
                // ms keep pushing it back, and it fires only 20 ms after the last step.
                handler.removeCallbacks(scrollRunnable);
                //只有惯性滑动时才需要处理
                if (scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                    // Only SETTLING (a fling) arms the timer; a finger drag leaves it off.
                    handler.postDelayed(scrollRunnable, 20);
                }
            }
        });

        refreshLayout = (RefreshLayout) contentView.findViewById(R.id.ty);
        refreshLayout.setColorSchemeResources(
                R.color.bu,
                R.color.e0,
                R.color.dz,
                R.color.bu);
        // Pull-down reloads from the first page and replaces the feed; load-more appends the next
        // page.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadData(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new RefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(false);
            }
        });
    }

    /**
     * 在列表末尾添加footer
     */
    private void addFooter() {
        // A footer is appended unless the feed is empty-free and ends in a footer already or in a
        // card with an empty tid, such as a blank card. An empty feed still gets a footer.
        boolean add = true;
        if (workAdapter.items.size() > 0) {
            WorkBean feed = workAdapter.items.get(workAdapter.items.size() - 1);
            if (feed != null) {
                if (TextUtils.isEmpty(feed.getTid()) || (feed.getScale() != null && feed.getScale().equals("footer"))) {
                    add = false;
                }
            }
        }
        if (add) {
            workAdapter.addItem(new WorkBean("footer"), true);
        }
    }

    /**
     * Only a trailing footer, marked by scale "footer", is removed, and the adapter is told which
     * index went.
     */
    private void removeFooter() {
        if (workAdapter.items.size() > 0) {
            WorkBean feed = workAdapter.items.get(workAdapter.items.size() - 1);
            if (feed != null && feed.getScale() != null && feed.getScale().equals("footer")) {
                int index = workAdapter.items.indexOf(feed);
                workAdapter.items.remove(index);
                workAdapter.notifyItemRemoved(index);
            }
        }
    }

    // ----------------------------------------------------------------------------------
    //                                        网络请求
    // ----------------------------------------------------------------------------------

    private void updateBanners(List<BannerInfo> items) {
        //更新最新数据
        banners = items;
        //停止自动轮播
        if (autoScrollHandler == null) {
            autoScrollHandler = new AutoScrollHandler(this);
        }
        autoScrollHandler.removeCallbacksAndMessages(null);
        if (banners != null && banners.size() > 0) {
            if (banners.size() == 1) {
                bannerPosition = 0;
            } else {
                BannerInfo first = banners.get(0);
                BannerInfo last = banners.get(banners.size() - 1);
                banners.add(0, last);
                banners.add(first);
                bannerPosition = 1;
            }

            BannerAdapter adapter = new BannerAdapter(banners);
            adapter.listener = new BannerAdapter.OnBannerClickListener() {
                @Override
                public void onBannerClick(BannerInfo banner) {
                    if (banner != null) {
                        String url = banner.getJumpContent();
                        if (!TextUtils.isEmpty(url)) {
                            if (url.startsWith("belribex://")) {
                                RouterActivity.launchWithDefaultAdType(getActivity(), url);
                            } else {
                                WebActivity.start(getActivity(), url);
                            }
                        }
                    }
                }
            };

            // The starting position is set after the adapter, since the pager has no pages before
            // that.
            bannerPager.setAdapter(adapter);
            bannerPager.setCurrentItem(bannerPosition);
            adapter.notifyDataSetChanged();

            if (autoScrollHandler == null) {
                autoScrollHandler = new AutoScrollHandler(this);
            }
            autoScrollHandler.removeCallbacksAndMessages(null);
            autoScrollHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Clears every pending message and the scroll task, then sends one message, so the next banner
     * move comes 3 s later and only one chain runs.
     */
    private void restartAutoScroll() {
        if (autoScrollHandler == null) {
            autoScrollHandler = new AutoScrollHandler(this);
        }
        autoScrollHandler.removeCallbacksAndMessages(null);
        autoScrollHandler.sendEmptyMessage(0);
    }

    /**
     * refresh=true resets to page 1, shows the spinner and later replaces the feed; false requests
     * the current page and appends. The page counter moves up only after a non-empty page of works
     * arrives.
     */
    private void loadData(final boolean refresh) {
        if (refresh) {
            page = 1;
            refreshLayout.setRefreshing(true);
        }

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("index", String.valueOf(page));
        parameters.put("count", "20");
        // num_type alternates between "1" and "2" from the parity of loadCount, which flips after
        // each non-empty page of works.
        parameters.put("num_type", loadCount % 2 == 0 ? "1" : "2");

        FragmentActivity activity = getActivity();
        com.lzy.okgo.request.GetRequest request = com.lzy.okgo.OkGo.get("https://api.example/v1/" + "topic/home");
        ApiRequests.addCommonHeaders(activity, request.getHeaders(), null);
        request.tag(this).params(parameters).execute(new ApiCallback<ApiResult<HomeContent>>(ApiResult.class) {
            @Override
            public void onSuccess(ApiResult<HomeContent> response) {
                // A leftover footer goes first, so new cards are not placed after it.
                removeFooter();

                HomeContent data = response.getData();
                if (data != null) {
                    // Banners and topics come only with page 1; later pages carry only works.
                    if (page == 1) {
                        List<BannerInfo> bannerItems = data.getBannerList();
                        if (bannerItems != null) {
                            updateBanners(bannerItems);
                        }

                        List<Topic> hotItems = data.getTopicList();
                        if (hotItems != null) {
                            topicAdapter.setItems(hotItems, true);
                        }

                        //轮播图
                        if (!isHidden()) {
                            restartAutoScroll();
                        }
                    }
                    List<WorkBean> workItems = data.getWorkList();
                    if (workItems != null) {
                        // An empty page marks the end: a footer is added and the page counter
                        // stays as it is, so the next load-more asks for the same page.
                        if (workItems.size() <= 0) {
                            addFooter();
                            return;
                        }
                        //不足一页时在末尾添加footer
                        boolean showLoadMore = workItems.size() < 20;

                        removeFooter();

                        if (refresh) {
                            workAdapter.setItems(workItems, true);
                        } else {
                            workAdapter.addItems(workItems);
                        }

                        page++;

                        if (showLoadMore) {
                            addFooter();
                        }

                        // Keeps loadCount at 0 or 1, so the next request switches num_type.
                        loadCount += 1;
                        if (loadCount > 1) {
                            loadCount = 0;
                        }
                    }
                }
            }

            // The status toast appears only while the activity is still alive; the spinners are
            // cleared in onAfter.
            @Override
            public void onError(com.lzy.okgo.model.Response response) {
                super.onError(response);
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    ToastHelper.showStatusToast(activity);
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setLoading(false);
                }
            }
        });
    }

    /**
     * Posts an event with the tapped item when the position is in range, then sends the like or
     * unlike request; the request goes out even when the position is out of range.
     */
    private void toggleLike(String workId, boolean like, int position) {

        final List<WorkBean> feedItems = workAdapter.items;
        if (!feedItems.isEmpty() && feedItems.size() > position) {
            WorkBean item = feedItems.get(position);
            EventBus.getDefault().post(new DownloadModels.ItemHolder(item));
        }

        if (like) {
            like(workId);
        } else {
            unlike(workId);
        }
    }

    /**
     * Liking is a PUT to work/{id}/like, and unliking (below) a DELETE to the same path; both
     * results are ignored.
     */
    private void like(String workId) {
        String uri = "work/" + workId + "/like";
        FragmentActivity activity = getActivity();
        com.lzy.okgo.request.PutRequest request = com.lzy.okgo.OkGo.put("https://api.example/v1/" + uri);
        ApiRequests.addCommonHeaders(activity, request.getHeaders(), null);
        request.tag(this).execute(new ApiCallback<ApiResult>(ApiResult.class) {
            @Override
            public void onSuccess(ApiResult response) {

            }
        });
    }

    private void unlike(String workId) {
        String uri = "work/" + workId + "/like";
        FragmentActivity activity = getActivity();
        com.lzy.okgo.request.DeleteRequest request = com.lzy.okgo.OkGo.delete("https://api.example/v1/" + uri);
        ApiRequests.addCommonHeaders(activity, request.getHeaders(), null);
        request.tag(this).execute(new ApiCallback<ApiResult>(ApiResult.class) {
            @Override
            public void onSuccess(ApiResult response) {

            }
        });
    }

    /**
     * Delivered on the main thread, so the adapter can be changed here directly. With selectAll
     * the feed is cleared, then the items are appended; an empty or null list is ignored and does
     * not clear.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadModels.ListPage info) {
        List<WorkBean> items = info.items;
        if (items == null || items.isEmpty()) {
            return;
        }

        if (info.selectAll) {
            workAdapter.clear(true);
        }

        workAdapter.addItems(items);
    }

    /**
     * 轮播图Pages
     */
    static final class BannerAdapter extends PagerAdapter {
        /**
         * Shares the fragment's padded list, copies included, so the pager has two more pages than
         * there are real banners.
         */
        private List<BannerInfo> banners;
        OnBannerClickListener listener;

        public BannerAdapter(List<BannerInfo> banners) {
            this.banners = banners;
        }

        @Override
        public int getCount() {
            return banners == null ? 0 : banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is the ImageView itself, so identity is enough to match view and
            // page.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Builds a plain ImageView for each page; if the entry is null the view is added blank and
         * without a click handler.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            final BannerInfo banner = banners.get(position);
            if (banner != null) {
                //加载图片
                ImageLoadKt.loadUrl(imageView, banner.getBanner());
                //添加点击事件
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.growingio.android.sdk.b.g.ʻ(this, v);
                        // The listener is read at click time, so one set after the page was built
                        // still applies.
                        if (listener != null) {
                            listener.onBannerClick(banner);
                        }
                    }
                });
            }
            container.addView(imageView);
            return imageView;
        }

        public interface OnBannerClickListener {
            void onBannerClick(BannerInfo banner);
        }
    }

}
