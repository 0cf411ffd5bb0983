/*
 * Shows a paged grid of decoration items for the category and subject ids passed in its intent,
 * with three columns for type "1" and two otherwise. loadData sets or advances the page counter
 * and records whether the load appends, loadPage requests that page, and showItems either replaces
 * or appends the results and enables load-more only after a full page. Pull-to-refresh and
 * becoming a member reload from page 1, and load-more fetches the next page. Glide image loading
 * is paused while the list scrolls.
 */
package com.fenmevia.belribex.decoration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.b.g;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.base.BaseActivity;
import com.fenmevia.belribex.decoration.adapter.DecorationItemAdapter;
import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.entity.DecorationItem;
import com.fenmevia.belribex.net.ApiCallback;
import com.fenmevia.belribex.util.ApiRequests;
import com.fenmevia.belribex.util.StatusBarHelper;
import com.fenmevia.belribex.util.VipManager;
import com.belribex.commons.ResourceIds;
import com.belribex.commons.refresh.RefreshLayout;

import java.util.HashMap;
import java.util.List;

public class DecorationListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, VipManager.VipCallback, RefreshLayout.OnLoadMoreListener {
    public static String EXTRA_TYPE = "type";

    public static String EXTRA_TITLE = "title";

    public static String EXTRA_CATEGORY_ID = "categoryId";

    public static String EXTRA_ID = "id";

    private Intent intent;
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private DecorationItemAdapter adapter;
    /**
     * Membership state seen at the last check; a change from non-member to member triggers a
     * reload of page 1.
     */
    private boolean wasVip = false;
    /**
     * Set in onCreate and cleared in onDestroy; showItems ignores responses while it is null.
     */
    private DecorationListActivity instance;

    /**
     * 1-based page number sent as the index parameter; loadData resets or increments it.
     */
    private int page = 1;

    private int pageSize = 20;

    /**
     * Read by showItems to choose between appending and replacing, and whether an empty result
     * rolls the page back.
     */
    private boolean loadingMore = false;
    private String categoryId;
    private String subjectId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ay);

        StatusBarHelper.setStatusBarColor(this,
                ContextCompat.getColor(this, R.color.e6));
        StatusBarHelper.setDarkStatusBarMode(this);

        instance = this;

        intent = getIntent();

        initView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isVip = VipManager.checkVip(this);
        // Holds only when the user is a member now but was not at the last check.
        if(wasVip != isVip && isVip && !wasVip) {
            wasVip = true;
            loadData(false);
        }
        wasVip = isVip;
        // Validation runs on every resume with this activity as callback; failures are swallowed.
        try {
            VipManager.validateVip(this, this);
        } catch (Exception e) {}
    }

    @Override
    public final void onVipValidated() {
        // Reloads only if no member state was recorded yet, so a member already seen in onResume
        // is not fetched again here.
        if(!wasVip) {
            wasVip = true;
            loadData(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        instance = null;
    }

    @Override
    public final void initView() {
        // Inherited transition fields; this screen always uses type 2.
        shouldAnimate = true;
        transitionType = 2;

        TextView title = (TextView)findViewById(R.id.a02);
        title.setText(intent.getStringExtra(EXTRA_TITLE));

        ImageView back = (ImageView)findViewById(R.id.b1);
        back.setBackgroundResource(R.drawable.vs);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                g.ʻ(this, v);
                onBackPressed();
            }
        });

        refreshLayout = (RefreshLayout)findViewById(R.id.z2);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setColorSchemeResources(R.color.bu, R.color.e0, R.color.dz, R.color.bu);

        recyclerView = (RecyclerView)findViewById(R.id.tx);
    }

    @Override
    public final void initData() {
        // Both ids go into the request path built by loadPage.
        if(intent.hasExtra(EXTRA_CATEGORY_ID)) {
            categoryId = intent.getStringExtra(EXTRA_CATEGORY_ID);
        }

        if(intent.hasExtra(EXTRA_ID)) {
            subjectId = intent.getStringExtra(EXTRA_ID);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            // pause image loading while scrolling
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                // Requests resume only when the list comes to rest; dragging and settling both
                // pause them.
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(DecorationListActivity.this).resumeRequests();
                } else {
                    Glide.with(DecorationListActivity.this).pauseRequests();
                }
            }
        });

        GridLayoutManager layoutManager;
        // The type extra must be present, since it is dereferenced directly; it is also passed to
        // the adapter.
        if(intent.getStringExtra(EXTRA_TYPE).equals("1")) {
            layoutManager = new GridLayoutManager(this, 3);
        } else {
            layoutManager = new GridLayoutManager(this, 2);
        }
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DecorationItemAdapter(this, intent.getStringExtra(EXTRA_TYPE));
        recyclerView.setAdapter(adapter);

        // The spinner is shown for the first load; loadPage's onAfter hides it.
        refreshLayout.setRefreshing(true);
        loadData(false);
    }

    /**
     * Example: on page 3 a load-more fetches page 4, while a refresh fetches page 1 and replaces
     * the list.
     */
    private void loadData(boolean more) {
        loadingMore = more;
        if(more) {
            page += 1;
        } else {
            page = 1;
        }
        loadPage(page, pageSize);
    }

    @Override
    public final void onRefresh() {
        loadData(false);
    }

    @Override
    public final void onLoadMore() {
        loadData(true);
    }

    /**
     * index is the 1-based page and count the page size, both sent as request parameters; the path
     * embeds categoryId and subjectId.
     */
    private void loadPage(int index, int count) {
        HashMap<String, String> params = new HashMap<>();
        params.put("index", String.valueOf(index));
        params.put("count", String.valueOf(count));

        String url = "https://api.service.example/v1/" + "decoration/category/" + categoryId + "/subject/" + subjectId;
        com.lzy.okgo.request.GetRequest request = com.lzy.okgo.OkGo.get(url);
        ApiRequests.addCommonHeaders(this, request.getHeaders(), null);

        request.tag(this).params(params).execute(new ApiCallback<ApiResult<DecorationItem>>(ApiResult.class) {
            @Override
            public void onSuccess(ApiResult<DecorationItem> response) {
                // A null response leaves the list as is; the spinners are still stopped in
                // onAfter.
                if (response != null) {
                    DecorationListActivity.this.showItems(response.getDataList());
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Both the refresh and the load-more indicators are cleared 500 ms after each
                // request ends, whichever one started it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setLoading(false);
                    }
                }, 500);
            }
        });
    }

    private void showItems(List<DecorationItem> data) {
        if(instance != null) {
            if (data != null && !data.isEmpty()) {
                // A full page suggests more may exist: with pageSize 20, 20 items enable load-more
                // and 7 items disable it.
                if (data.size() >= pageSize) {
                    refreshLayout.setLoadMoreEnabled(true);
                } else {
                    refreshLayout.setLoadMoreEnabled(false);
                }
                if (loadingMore) {
                    adapter.addItems(data);
                } else {
                    adapter.setItems(data, true);
                }
            } else if (loadingMore) {
                page -= 1;
            }
        }
    }

    /**
     * The context must be an Activity, since it is cast to one to set the slide-in transition.
     */
    public static void start(Context context, String title, String type, String categoryId, String id) {
        Intent intent = new Intent(context, DecorationListActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_CATEGORY_ID, categoryId);
        intent.putExtra(EXTRA_ID, id);

        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(ResourceIds.AnimIds.push_in_from_left,
                ResourceIds.AnimIds.push_in_from_right);
    }
}
