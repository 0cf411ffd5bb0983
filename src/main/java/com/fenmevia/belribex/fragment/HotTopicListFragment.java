/*
 * Shows a paged feed of hot-topic works on top of the `WorkFeedFragment2` machinery. When opened
 * with arguments, it first takes a work list cached on the application singleton, consumes it
 * once, scrolls to the selected item and resumes paging from the passed page. Later pages are
 * fetched with an OkGo GET; each result is appended to the shared adapter and posted on the
 * EventBus. `numTypeIndex` is the only state kept between requests, alternating the `num_type`
 * parameter.
 */
package com.fenmevia.belribex.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenmevia.belribex.HotTopicActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.entity.HomeContent;
import com.fenmevia.belribex.entity.WorkBean;
import com.fenmevia.belribex.event.DownloadModels;
import com.fenmevia.belribex.net.ApiCallback;
import com.fenmevia.belribex.util.ApiRequests;
import com.fenmevia.belribex.widget.ToastHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.belribex.commons.refresh.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HotTopicListFragment extends WorkFeedFragment2 {

    public RecyclerView recyclerView;

    private RefreshLayout refreshLayout;

    /**
     * Cycles between 0 and 1 and picks the `num_type` sent with the next request.
     */
    private int numTypeIndex = 0;

    @Override
    public final String getFeedPath() {
        return "topic/home";
    }

    @Override
    public final void onViewClick(View view) {
        super.onViewClick(view);
        recyclerView = (RecyclerView) view.findViewById(R.id.v8);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.ty);
    }

    @Override
    public final void initView() {
        super.initView();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The cache is read only when arguments exist; it is set to null right after being
            // used, so a later `initView` falls back to normal loading.
            ArrayList<WorkBean> cachedWorks = BelribexApplication.instance.getWorkList();
            if (cachedWorks != null) {
                mWorkAdapter.getValue().setItems(cachedWorks, true);//刷新数据
                BelribexApplication.instance.setWorkList(null);//清除数据

                int selectPosition = bundle.getInt(HotTopicActivity.EXTRA_SELECT_POSITION, 0);
                // Scrolling happens straight after the cached items are set, so the position
                // refers to that list; `pageIndex` then continues from the page the caller had
                // reached.
                recyclerView.scrollToPosition(selectPosition);
                pageIndex = bundle.getInt(HotTopicActivity.EXTRA_CURRENT_PAGE, 1);
            }
        }
        shareLink = "热门话题页";
    }

    public static HotTopicListFragment newInstance(int currentPage, int selectPosition) {
        HotTopicListFragment hotTopicListFragment = new HotTopicListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(HotTopicActivity.EXTRA_CURRENT_PAGE, currentPage);
        bundle.putInt(HotTopicActivity.EXTRA_SELECT_POSITION, selectPosition);
        hotTopicListFragment.setArguments(bundle);
        return hotTopicListFragment;
    }


    @Override
    public final void requestWorkList(int nextPage, final String tabId, final boolean isRefresh) {
        // A refresh always asks for page 1 whatever `nextPage` holds; otherwise the caller's page
        // is used.
        int index = isRefresh ? 1 : nextPage;
        HashMap<String, String> params = new HashMap<>();
        params.put("index", String.valueOf(index));
        // numTypeIndex cycles 0, 1, 0, ... on each successful response with data, so num_type
        // alternates "1", "2", "1".
        params.put("num_type", numTypeIndex % 2 == 0 ? "1" : "2");
        FragmentActivity activity = getActivity();
        String url = "https://api.example/v1/".concat(String.valueOf("topic/home"));
        GetRequest request = OkGo.get(url);
        ApiRequests.addCommonHeaders(activity, request.getHeaders(), null);
        // Tagged with this fragment and sent with the common headers added just above.
        request
            .tag(this)
            .params(params)
                .execute(new ApiCallback<ApiResult<HomeContent>>(ApiResult.class) {
                    @Override
                    public final void onError(com.lzy.okgo.model.Response response) {
                        super.onError(response);
                        Activity activity = getActivity();
                        // The toast is skipped once the activity is gone or finishing.
                        if (activity != null && !activity.isFinishing()) {
                            ToastHelper.showStatusToast(activity);
                        }
                    }

                    @Override
                    public final void onSuccess(ApiResult<HomeContent> response) {
                        HomeContent result = response.getData();
                        // A response with no data changes nothing, not even `numTypeIndex`.
                        if (result != null) {
                            List<WorkBean> workList = result.getWorkList();
                            if (workList != null) {
                                if (isRefresh) {
                                    // On refresh the old items are cleared before the new page is
                                    // added, so the feed holds only page 1.
                                    mWorkAdapter.getValue().clear(true);
                                }

                                if (!workList.isEmpty()) {
                                    // `pageIndex` advances only for a non-empty page, so an empty
                                    // page leaves the next request on the same index.
                                    pageIndex++;
                                }
                                mWorkAdapter.getValue().addItems(workList);
                                org.greenrobot.eventbus.EventBus.getDefault().post(new DownloadModels.ListPage(workList, isRefresh));
                            }

                            // Goes 0 to 1, then 1 to 2, which resets to 0; it advances even when
                            // the work list is null.
                            numTypeIndex++;
                            if (numTypeIndex > 1) {
                                numTypeIndex = 0;
                            }
                        }
                    }

                    @Override
                    public final void onAfter() {
                        super.onAfter();
                        if(refreshLayout != null) {
                            // Both the pull-to-refresh and load-more indicators are cleared, since
                            // either one could have started this request.
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoading(false);
                        }
                    }
                });
    }

}
