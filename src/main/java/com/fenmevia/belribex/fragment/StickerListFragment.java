/*
 * Shows one user's stickers in a four-column grid, with that user's avatar, nickname and follow
 * button above it, and reports back presses and sticker taps to a Listener. The user id comes from
 * the "uid" argument or from setUserId. loadStickers sets the page and the mode, requestStickers
 * fetches that page, and the response flows through bindUserInfo and handleStickers into the
 * PhotoAdapter. Pull-to-refresh reloads page 1 and load-more fetches the next page. The page,
 * loadingMore and stickers fields are shared across these steps, and a failed or empty later page
 * winds page back by one.
 */
package com.fenmevia.belribex.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fenmevia.belribex.ProfileActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.adapter.PhotoAdapter;
import com.fenmevia.belribex.base.BaseFragment;
import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.entity.HotSticker;
import com.fenmevia.belribex.entity.PhotoProduct;
import com.fenmevia.belribex.entity.StickerDetailResult;
import com.fenmevia.belribex.entity.UserInfoResult;
import com.fenmevia.belribex.entity.VipInfo;
import com.fenmevia.belribex.net.ApiCallback;
import com.fenmevia.belribex.util.ApiRequests;
import com.fenmevia.belribex.util.FollowHelper;
import com.fenmevia.belribex.util.ImageUtils;
import com.fenmevia.belribex.util.LoginClickListener;
import com.fenmevia.belribex.util.NicknameHelper;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.refresh.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StickerListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadMoreListener {
    private ImageView backButton;
    private ImageView followButton;
    /**
     * Receiver of back and sticker-selection events; it may be null, and each call through it is
     * guarded.
     */
    Listener listener;
    private PhotoAdapter adapter;
    /**
     * Last user bound by bindUserInfo, kept so that a finished follow request can update and
     * redraw the same user.
     */
    private UserInfoResult currentUser;
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    /**
     * Stickers shown for the current user across the loaded pages; its last item supplies
     * lastStlId for the next request.
     */
    private List<PhotoProduct> stickers;
    /**
     * One-based index of the most recent page request; it is rolled back by one when a later page
     * fails or comes back empty.
     */
    private int page = 1;
    /**
     * True while the pending response belongs to a load-more, which tells handleStickers to append
     * rather than replace the grid.
     */
    private boolean loadingMore = false;
    private View userHeader;
    private View nicknameLayout;
    /**
     * Id of the user whose stickers are shown; responses fetched for any other id are ignored.
     */
    private String userId = "";

    /**
     * Passing null leaves the fragment without arguments, so nothing loads until setUserId is
     * called.
     */
    public static StickerListFragment newInstance(String uid) {
        StickerListFragment fragment = new StickerListFragment();
        if (uid != null) {
            Bundle args = new Bundle();
            args.putString("uid", uid);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sticker_list, container, false);
        // onViewClick must run before initView, because initView uses the views that onViewClick
        // looks up.
        onViewClick(rootView);
        initView();
        return rootView;
    }

    @Override
    public final void onViewClick(View rootView) {
        rootView.findViewById(R.id.aq).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                com.growingio.android.sdk.b.g.ʻ(this, v);
            }
        });
        backButton = (ImageView) rootView.findViewById(R.id.iw);
        userHeader = rootView.findViewById(R.id.p1);
        nicknameLayout = rootView.findViewById(R.id.qa);
        followButton = (ImageView) rootView.findViewById(R.id.jd);
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.u0);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.i_);
    }

    @Override
    public final void initView() {
        FragmentActivity activity = getActivity();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                com.growingio.android.sdk.b.g.ʻ(this, v);
                if (StickerListFragment.this.listener != null) {
                    StickerListFragment.this.listener.onBackClicked();
                }
            }
        });
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setColorSchemeResources(R.color.bu, R.color.e0, R.color.dz, R.color.bu);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 4);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Pause image loading while the list scrolls, resume when it is idle.
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(RecyclerView view, int state) {
                // Image requests resume when the list is idle and pause during any scroll.
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(StickerListFragment.this.getActivity()).resumeRequests();
                } else {
                    Glide.with(StickerListFragment.this.getActivity()).pauseRequests();
                }
            }

            @Override
            public final void onScrolled(RecyclerView view, int dx, int dy) { }
        };
        recyclerView.addOnScrollListener(scrollListener);
        adapter = new PhotoAdapter(getActivity(), 3);
        adapter.onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(View v, int pos) {
                if (StickerListFragment.this.adapter != null) {
                    // The tapped position indexes the adapter's own items, which handleStickers
                    // fills with PhotoProduct objects.
                    PhotoProduct photoProduct = (PhotoProduct) StickerListFragment.this.adapter.items.get(pos);
                    if (StickerListFragment.this.listener != null) {
                        StickerListFragment.this.listener.onStickerSelected(photoProduct);
                    }
                }
            }
        };
        // Only a non-null "uid" argument starts the first load here; otherwise the grid stays
        // empty until setUserId is called.
        if (getArguments() != null && getArguments().getString("uid") != null) {
            userId = getArguments().getString("uid");
            loadStickers(false);
        }
    }

    /**
     * uid must not be null, and the views from onViewClick must already exist. Switching to a
     * different user hides the old header, nickname and follow button and detaches the adapter, so
     * the previous user's grid is not shown while loading. Passing the same user just reloads page
     * 1.
     */
    public final void setUserId(String uid) {
        if (!uid.equals(userId)) {
            userId = uid;
            userHeader.setVisibility(View.GONE);
            nicknameLayout.setVisibility(View.GONE);
            followButton.setVisibility(View.GONE);
            recyclerView.setAdapter(null);
        }
        loadStickers(false);
    }

    /**
     * Load-more advances page by one from its current value, and anything else resets it to 1. For
     * example, page 2 plus a load-more requests page 3, while a refresh requests page 1.
     */
    private void loadStickers(boolean loadMore) {
        loadingMore = loadMore;
        if (loadMore) {
            ++page;
        } else {
            page = 1;
        }
        requestStickers(page);
    }

    /**
     * Requests up to 160 stickers for targetPage. The user id is captured now, so the callbacks
     * can tell whether setUserId switched users before the response arrived.
     */
    private void requestStickers(final int targetPage) {
        HashMap<String, String> params = new HashMap<>();
        params.put("index", String.valueOf(targetPage));
        params.put("count", "160");
        final String uid = userId;
        // Sends the id of the last sticker currently held, or "0" when none are loaded yet.
        params.put("lastStlId", String.valueOf(stickers != null && !stickers.isEmpty()
                ? stickers.get(stickers.size() - 1).getPhotoId() : "0"));
        FragmentActivity activity = getActivity();
        com.lzy.okgo.request.GetRequest request = com.lzy.okgo.OkGo.get("https://api.example/v1/"
                .concat(String.valueOf("user/" + uid + "/sticker/small")));
        ApiRequests.addCommonHeaders(activity, request.getHeaders(), null);
        request.tag(this).params(params).execute(new ApiCallback<ApiResult<StickerDetailResult>>(ApiResult.class) {
            // Set only in onSuccess; onAfter reads it to decide whether the page number must be
            // rolled back.
            private boolean succeeded = false;

            @Override
            public final void onSuccess(ApiResult<StickerDetailResult> response) {
                succeeded = true;
                handleDetail(response);
            }

            private void handleDetail(ApiResult<StickerDetailResult> result) {
                // A null result is dropped, and so is one whose user is no longer the current
                // userId; otherwise the header is bound before the grid is filled.
                if (result != null && TextUtils.equals(uid, StickerListFragment.this.userId)) {
                    StickerDetailResult detailResult = result.getData();
                    UserInfoResult userInfo = detailResult.getUserInfo();
                    StickerListFragment.this.bindUserInfo(userInfo);
                    StickerListFragment.this.handleStickers(detailResult.getList());
                }
            }

            @Override
            public final void onAfter() {
                super.onAfter();
                // page is rolled back only for a failed load-more that is still the latest request
                // for the same user. For example, if page 3 fails while page is 3, page becomes 2
                // and the next load-more asks for page 3 again. If a refresh has already reset
                // page to 1, nothing changes.
                if (!succeeded && targetPage > 1 && StickerListFragment.this.page == targetPage
                        && TextUtils.equals(uid, StickerListFragment.this.userId)) {
                    --StickerListFragment.this.page;
                }
                // Regardless of succeeded, both the pull-to-refresh and load-more indicators are
                // stopped one second after onAfter runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        StickerListFragment.this.refreshLayout.setRefreshing(false);
                        StickerListFragment.this.refreshLayout.setLoading(false);
                    }
                }, 1000L);
            }
        });
    }

    /**
     * A null userInfo leaves the header as it is. Otherwise the header, nickname and follow button
     * become visible, currentUser is replaced, and the avatar, nickname colour and follow state
     * are redrawn. Calling it again with the same object refreshes the follow button.
     */
    private void bindUserInfo(final UserInfoResult userInfo) {
        if (userInfo != null) {
            userHeader.setVisibility(View.VISIBLE);
            nicknameLayout.setVisibility(View.VISIBLE);
            followButton.setVisibility(View.VISIBLE);
            currentUser = userInfo;
            ImageUtils.bindProfileItem(userHeader, userInfo.getUAvatar(), userInfo.getDecoration(), userInfo.getTag(),
                    ImageUtils.TYPE_FIRST, userInfo.getUid(), getActivity());
            NicknameHelper.Companion companion = NicknameHelper.Companion;
            View view1 = nicknameLayout;
            String nickname = userInfo.getNickName();
            VipInfo vipInfo = userInfo.getVipInfo();
            int color = ContextCompat.getColor(view1.getContext(), R.color.bo);
            NicknameHelper.Companion.bindNicknameInLayout(view1, nickname, vipInfo, color);
            // Follow clicks reach followUser only through LoginClickListener's onClickAllowed.
            FollowHelper.FollowButtons.setFollowState(userInfo, followButton, new LoginClickListener(getActivity()) {
                @Override
                public final void onClickAllowed() {
                    StickerListFragment.this.followUser(userInfo.getUid());
                }
            });
            userHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    com.growingio.android.sdk.b.g.ʻ(this, v);
                    ProfileActivity.Companion.start(StickerListFragment.this.getActivity(),
                            userInfo.getUid(), userInfo.getNickName());
                }
            });
        }
    }

    /**
     * Sends the follow request for uid. On success, if currentUser is still that user, it sets
     * select-focus to 1 and rebinds the user, so the follow button reflects the new state. A
     * response for a user who is no longer shown changes nothing.
     */
    private void followUser(final String uid) {
        FragmentActivity activity = getActivity();
        com.lzy.okgo.request.PutRequest request = com.lzy.okgo.OkGo.put("https://api.example/v1/"
                .concat(String.valueOf("follow/".concat(String.valueOf(uid)))));
        ApiRequests.addCommonHeaders(activity, request.getHeaders(), null);
        request.tag(this).execute(new ApiCallback<ApiResult<Void>>(ApiResult.class) {
            @Override
            public final void onSuccess(ApiResult<Void> object) {
                updateFollowState();
            }

            private void updateFollowState() {
                if (currentUser != null && currentUser.getUid().equals(uid)) {
                    currentUser.setSelectFocus(1);
                    bindUserInfo(currentUser);
                }
            }

            @Override
            public final void onAfter() {
                super.onAfter();
            }
        });
    }

    /**
     * Converts the API stickers into PhotoProduct items and feeds them to the adapter. On page 1,
     * even with an empty list, stickers is rebuilt and the adapter is reattached with it, which
     * clears the old grid. On later pages, only the new items are appended to stickers and passed
     * to adapter.addItems.
     */
    private void handleStickers(List<HotSticker> newStickers) {
        if (newStickers != null) {
            if (newStickers == null) {
                if (page != 1) {
                    --page;
                }
            } else if (newStickers != null && newStickers.size() != 0 || page == 1) {
                if (stickers == null) {
                    stickers = new ArrayList<>();
                }
                // A refresh starts a new list, so items from the previous load or the previous
                // user are not kept.
                if (!loadingMore) {
                    stickers = new ArrayList<>();
                }
                List<PhotoProduct> gridStickers = new ArrayList<>();
                if (newStickers != null && newStickers.size() > 0) {
                    for (int i = 0; i < newStickers.size(); i++) {
                        PhotoProduct sticker = new PhotoProduct();
                        sticker.setPhotoName("mytiezhiwebphoto");
                        sticker.setPhotoId(newStickers.get(i).getStlId());
                        sticker.setPhotoPath("" + newStickers.get(i).getImage());
                        sticker.setThumb("" + newStickers.get(i).getThumb());
                        sticker.setBlendMode("" + newStickers.get(i).getBlendMode());
                        sticker.setBlendModeValue(newStickers.get(i).getBlendModeValue());
                        sticker.setStickerId(newStickers.get(i).getStickerId());
                        // Page 1 items go straight into stickers, while later pages collect in
                        // gridStickers so they can also be handed to the adapter on their own.
                        if (page == 1) {
                            stickers.add(sticker);
                        } else {
                            gridStickers.add(sticker);
                        }
                    }
                    if (page != 1) {
                        stickers.addAll(gridStickers);
                    }
                }
                if (loadingMore) {
                    adapter.addItems(gridStickers);
                } else {
                    // Setting the adapter again reattaches it after setUserId cleared it.
                    recyclerView.setAdapter(adapter);
                    adapter.setItems(stickers, true);
                }
            } else {
                // For an empty later page, page goes back by one (for example from 4 to 3), so the
                // next load-more retries page 4, and a short toast is shown. Any exception from
                // showing the toast is ignored.
                --page;
                try {
                    Toast toast = Toast.makeText(getActivity(), "没有更多贴纸", Toast.LENGTH_SHORT);
                    toast.show();
                    com.growingio.android.sdk.b.g.ʻ(toast);
                } catch (Exception e) {}
            }
        }
    }

    @Override
    public final void onRefresh() {
        // Pull-to-refresh reloads from page 1 and replaces the whole grid.
        loadStickers(false);
    }

    @Override
    public final void onLoadMore() {
        // Reaching the end of the list fetches the next page and appends it.
        loadStickers(true);
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Hides this fragment with custom enter and exit animations; it does nothing while detached.
     */
    public final void hideWithAnimation() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.a4, R.anim.a5).hide(this).commit();
            try {
                // Tries to run the committed hide immediately. An IllegalStateException from doing
                // so is ignored, and the hide stays committed.
                activity.getSupportFragmentManager().executePendingTransactions();
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Callbacks for the back button and for a tapped grid item.
     */
    public interface Listener {
        void onBackClicked();

        void onStickerSelected(PhotoProduct sticker);
    }

}
