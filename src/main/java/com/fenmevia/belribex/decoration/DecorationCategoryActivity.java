package com.fenmevia.belribex.decoration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belribex.commons.ResourceIds;
import com.belribex.commons.refresh.RefreshLayout;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.base.BaseActivity;
import com.fenmevia.belribex.decoration.adapter.DecorationListAdapter;
import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.entity.DecorationCategoryResult;
import com.fenmevia.belribex.net.ApiCallback;
import com.fenmevia.belribex.util.ApiRequests;

import java.util.ArrayList;
import java.util.List;

/**
 * One decoration category (headdresses, type "1", or cards, type "3") of the member home page:
 * GET decoration/category/{categoryId} gives a banner and the category's subjects, shown by
 * DecorationListAdapter; "view all" of a subject opens DecorationListActivity. While open it is
 * reachable as instance, so DecorationPurchaseDialog can refresh the worn state after a change.
 */
public class DecorationCategoryActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    public static DecorationCategoryActivity instance;

    private DecorationListAdapter adapter;
    private RefreshLayout refreshLayout;

    public static void launch(Context context, String type, String categoryId) {
        context.startActivity(new Intent(context, DecorationCategoryActivity.class)
                .putExtra(DecorationListActivity.EXTRA_TYPE, type)
                .putExtra(DecorationListActivity.EXTRA_CATEGORY_ID, categoryId));
        ((Activity) context).overridePendingTransition(ResourceIds.AnimIds.push_in_from_left,
                ResourceIds.AnimIds.push_in_from_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ay);
        instance = this;
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public final void initView() {
        findViewById(R.id.b1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.growingio.android.sdk.b.g.ʻ(this, v);
                onBackPressed();
            }
        });
        refreshLayout = (RefreshLayout) findViewById(R.id.z2);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setLoadMoreEnabled(false);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.tx);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DecorationListAdapter(this, getIntent().getStringExtra(DecorationListActivity.EXTRA_TYPE),
                getIntent().getStringExtra(DecorationListActivity.EXTRA_CATEGORY_ID));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public final void initData() {
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public final void onRefresh() {
        String url = "https://api.service.example/v1/decoration/category/"
                + getIntent().getStringExtra(DecorationListActivity.EXTRA_CATEGORY_ID);
        com.lzy.okgo.request.GetRequest request = com.lzy.okgo.OkGo.get(url);
        ApiRequests.addCommonHeaders(this, request.getHeaders(), null);
        request.tag(this).execute(new ApiCallback<ApiResult<DecorationCategoryResult>>(ApiResult.class) {
            @Override
            public void onSuccess(ApiResult<DecorationCategoryResult> result) {
                DecorationCategoryResult data = result.getData();
                if (instance != null && data != null) {
                    List<Object> items = new ArrayList<Object>();
                    if (data.getBanner() != null) {
                        items.add(data.getBanner());
                    }
                    if (data.getSubjects() != null) {
                        items.addAll(data.getSubjects());
                    }
                    adapter.setItems(items, true);
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /** Rebinds the rows, so the worn state of each decoration is read again. */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }
}
