/*
 * Shows a paged feed of works for one topic, fetched from "topic/worknew" twenty at a time, with
 * topic banners mixed into the list at positions the server gives. initView wires pull-to-refresh
 * (back to page 1) and load-more (next page) to requestWorks. It reads the topic id and starting
 * page from the arguments built by newInstance. If the application holds a handed-over work list,
 * initView shows it once and scrolls to the selected item. HomeContentCallBack clears or extends
 * workList, splices in banners, advances pageIndex and pushes the whole list to the adapter, and
 * onFinish stops whichever spinner the request started.
 */
package com.fenmevia.belribex.fragment

import android.os.Bundle
import android.os.Handler
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import com.fenmevia.belribex.ResourceIds
import com.fenmevia.belribex.BelribexApplication
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.TopicBanner
import com.fenmevia.belribex.entity.TopicResult
import com.fenmevia.belribex.entity.WorkBean
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.widget.ToastHelper
import com.belribex.commons.refresh.RefreshLayout
import java.util.HashMap

class TopicWorkFragment : WorkFeedFragment2() {

    private lateinit var topicId: String
    /**
     * Merged works and banner entries in display order; banner inserts shift the indexes of every
     * later work.
     */
    private val workList = ArrayList<WorkBean>()
    /**
     * Latest non-empty banner set, kept across pages so each later page re-applies the banners
     * whose positions fall inside it.
     */
    private val bannerList = ArrayList<TopicBanner>()

    override fun getFeedPath(): String{
        return "topic/worknew"
    }
    override fun initView() {
        super.initView()
        view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // A refresh restarts paging at page 1 and turns load-more back on.
                pageIndex = 1
                view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).setLoadMoreEnabled(true)
                requestWorks(topicId, pageIndex, true)
            }
        })

        view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).setOnLoadMoreListener(object : RefreshLayout.OnLoadMoreListener {
            override fun onLoadMore() {
                // Uses the current pageIndex, which the callback advances only after a page that
                // returned works, so an empty page is asked for again on the next load-more.
                requestWorks(topicId, pageIndex, false)
            }
        })

        val args = arguments!!
        // topicId is lateinit, so refreshFeed or either listener throws if it runs before this
        // assignment.
        topicId = args.getString(topicIdKey)!!
        pageIndex = args.getInt(currentPageKey, 1)

        val belribexApplication = BelribexApplication.thisApp
        val tempWorkList = belribexApplication.workList
        // The list handed over through the application is consumed once and then nulled, so a
        // later initView starts without it.
        if (tempWorkList != null) {
            workList.addAll(tempWorkList)
            // The adapter gets the handed-over list itself, while workList holds its own copy of
            // the items.
            mWorkAdapter.value.setItems(tempWorkList)
            belribexApplication.workList = null
            val position = args.getInt(selectPositionKey, 0)
            view!!.findViewById<RecyclerView>(ResourceIds.ViewIds.rvFeed).scrollToPosition(position)
        }
    }

    override fun refreshFeed() {
        // The spinner is switched on in a later pass of this thread's message queue rather than
        // immediately; the request below is sent at once.
        Handler().post(object : Runnable {
            override fun run() {
                view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).isRefreshing = true
            }
        })
        requestWorks(topicId, pageIndex, true)
    }

    /**
     * needRefresh decides both whether the callback clears workList first and which spinner
     * onFinish stops.
     */
    private fun requestWorks(topicId: String, pageIndex: Int, needRefresh: Boolean) {

        val params = HashMap<String, String>()
        params.put("topicId", topicId)
        params.put("index", pageIndex.toString())
        params.put("count", "20")
        // The request is tagged with this fragment so it can be found by that tag.
        ApiRequests.newGetRequest(activity, "topic/worknew")
                .tag(this)
                .params(params)
                .execute(HomeContentCallBack(needRefresh))
    }

    private inner class HomeContentCallBack(val needRefresh: Boolean) : ApiCallback<ApiResult<TopicResult>>(ApiResult::class.java, this@TopicWorkFragment) {

        override fun onStart(request: com.lzy.okgo.request.base.Request<ApiResult<TopicResult>, out com.lzy.okgo.request.base.Request<*, *>>?) {

        }

        override fun onSuccess(result: ApiResult<TopicResult>) {
            // Only a refresh clears the list; load-more appends after the existing items.
            if (needRefresh) {
                workList.clear()
            }

            val topicResult = result.data as TopicResult
            val workListTemp = topicResult.workList
            val bannerListTemp = topicResult.bannerList
            // Banners are replaced only when the response carries some; otherwise the previous set
            // is reused for this page.
            if (bannerListTemp?.isNotEmpty() == true) {
                bannerList.clear()
                bannerList.addAll(bannerListTemp)
            }

            // With a null or empty work list nothing else happens: pageIndex stays the same and
            // the adapter is not updated.
            if (workListTemp?.isNotEmpty() == true) {
                pageIndex++
                val currentWorkPosition = workList.size
                workList.addAll(workListTemp)

                for (position in 0 until bannerList.size) {
                    val topicBanner = bannerList[position]
                    // Banner positions are 1-based strings, so "1" becomes index 0; a non-numeric
                    // value makes parseInt throw NumberFormatException.
                    val selectedPosition = Integer.parseInt(topicBanner.position) - 1

                    // Inserts a banner only into the part of the list added by this page, and
                    // appending at the end is allowed. With 20 works before and 40 after, position
                    // "25" goes in at index 24, while "20" (index 19) is skipped. Each insert
                    // grows the list, so the upper bound moves with it.
                    if (selectedPosition >= currentWorkPosition && selectedPosition <= workList.size) {
                        workList.add(selectedPosition, topicBanner.bannerInfo)
                    }
                }

                mWorkAdapter.value.updateItems(workList, true)
            }
        }

        override fun onError(response: com.lzy.okgo.model.Response<ApiResult<TopicResult>>?) {
            super.onError(response)
            val activity = this@TopicWorkFragment.activity
            // The toast is skipped when the activity is gone or finishing.
            if (activity?.isFinishing == false) {
                ToastHelper.showStatusToast(activity)
            }
        }

        override fun onFinish() {
            super.onFinish()
            // The view can be null if the fragment's view was destroyed before the request
            // finished, so the spinners are touched only when it still exists.
            if (this@TopicWorkFragment.view?.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout) != null) {
                if (needRefresh) {
                    this@TopicWorkFragment.view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).isRefreshing = false
                } else {
                    this@TopicWorkFragment.view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).isLoading = false
                }
            }
        }
    }

    companion object {

        private val topicIdKey = "topicId"
        private val currentPageKey = "currentPage"
        private val selectPositionKey = "selectPosition"

        fun newInstance(topicName: String, pageIndex: Int, position: Int): TopicWorkFragment {
            val workFragment = TopicWorkFragment()
            val data = Bundle()
            data.putString(topicIdKey, topicName)
            data.putInt(currentPageKey, pageIndex)
            data.putInt(selectPositionKey, position)
            workFragment.arguments = data
            return workFragment
        }
    }
}
