/*
 * Shows a ranking list fetched with a GET to "rank" in a vertical list with pull-to-refresh, and
 * lets the user follow a ranked user from a row. After the view exists, onViewCreated styles the
 * refresh layout in onViewClick, then initView wires the adapter, the follow listener and the
 * refresh listener and starts the first loadRank. A follow tap sends a PUT to "follow/<uid>",
 * marks the matching row on success and posts a FollowChangedEvent. Both onViewClick and initView
 * dereference getView(), so they must run after onCreateView has returned the layout.
 */
package com.fenmevia.belribex.fragment

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lzy.okgo.model.Response as d_2
import com.fenmevia.belribex.R
import com.fenmevia.belribex.ResourceIds
import com.fenmevia.belribex.adapter.RankAdapter
import com.fenmevia.belribex.base.BaseFragment
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.RankResult
import com.fenmevia.belribex.event.DownloadModels
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.RefreshLayoutHelper
import com.belribex.commons.refresh.RefreshLayout
import com.belribex.commons.util.DrawableBuilder
import org.greenrobot.eventbus.EventBus

class RankFragment : BaseFragment() {


    /**
     * Created on first use in initView; activity!! throws if the fragment is not attached at that
     * moment.
     */
    private val mAdapter by lazy {
        return@lazy RankAdapter(activity!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.f0, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewClick(view)
        initView()
    }

    override fun onViewClick(view: View) {
        // Gives the refresh layout a white background with rounded corners, where the first four
        // radii are 8.6 and the last four are zero.
        DrawableBuilder
                .create()
                .cornerRadii(activity, floatArrayOf(8.6f, 8.6f, 8.6f, 8.6f, 0f, 0f, 0f, 0f))
                .solidColor("#ffffff")
                .into(this.getView()!!.findViewById(ResourceIds.ViewIds.refreshLayout))

    }


    /**
     * Each follow tap is routed to requestFollow with the row's uid and adapter position.
     */
    override fun initView() {

        mAdapter.listener = object : RankAdapter.OnFollowClickListener {
            override fun onFollowClick(uid: String, position: Int) {

                requestFollow(uid, position)
            }
        }

        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        val recyclerView = this.getView()!!.findViewById<RecyclerView>(ResourceIds.ViewIds.recyclerView)
        // With no item animator, replaceItem and setItems redraw rows without change animations.
        recyclerView.setItemAnimator(null)
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.setAdapter(mAdapter)
        RefreshLayoutHelper.setRefreshColors(this.getView()!!.findViewById(ResourceIds.ViewIds.refreshLayout))

        (this.getView()!!.findViewById(ResourceIds.ViewIds.refreshLayout) as RefreshLayout).setLoadMoreEnabled(false)
        (this@RankFragment.getView()!!.findViewById(ResourceIds.ViewIds.refreshLayout) as RefreshLayout).setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            // A pull-to-refresh runs the same request as the first load.
            loadRank()
        })
        loadRank()
    }

    /**
     * Success passes the result to applyRankList, errors are dropped, and onAfter stops the
     * refresh spinner.
     */
    private fun loadRank() {



        val httpRequest =  ApiRequests.newGetRequest(activity, "rank")

        httpRequest.tag(this)

                .execute(object : ApiCallback<ApiResult<RankResult>>(ApiResult::class.java, this@RankFragment) {
                    override fun onSuccess(apiResult: ApiResult<RankResult>) {
                        applyRankList(apiResult)
                    }

                    override fun onError(error: d_2<ApiResult<RankResult>>?) {}

                    override fun onAfter() {
                        super.onAfter()
                        // The request can finish after the view is gone, so the spinner is stopped
                        // only while getView() still finds the layout.
                        this@RankFragment.getView()?.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout)?.let{
                            (this@RankFragment.getView()!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout)).setRefreshing(false)

                        }
                    }
                })
    }

    /**
     * A null or empty list leaves the rows already shown in place instead of clearing them.
     */
    private fun applyRankList(apiResult: ApiResult<RankResult>) {
        val list = apiResult.dataList
        if (list != null && !list.isEmpty()) {
            mAdapter!!.setItems(list, true)
        }
    }


    private fun requestFollow(uid: String, position: Int) {
        // The item is captured before the request so the response can check that the same object
        // still sits at that position.
        val clickedItem = mAdapter!!.items?.getOrNull(position)

        ApiRequests.newPutRequest(activity, "follow/$uid")
                .tag(this)
                .execute(object : ApiCallback<ApiResult<RankResult>>(ApiResult::class.java, this@RankFragment) {

                    // Only a successful PUT touches the row, so a failed follow leaves it
                    // unchanged.
                    override fun onSuccess(apiResult: ApiResult<RankResult>) {
                        updateFollowState()
                    }

                    private fun updateFollowState() {
                        val items = mAdapter!!.items
                        // The clicked position may no longer exist if a refresh replaced the list,
                        // so the item is changed only while it is still in range and still the clicked one.
                        if (items != null && items.size > position && items[position] === clickedItem) {
                            val item = items[position]
                            // Setting isSelectFocus to 1 marks the row as followed, and passing
                            // the same object as old and new item redraws that row.
                            item!!.isSelectFocus = 1
                            mAdapter!!.replaceItem(item, item)
                        }

                        // The event is posted on every successful follow, even when the row was no
                        // longer in the list.
                        EventBus.getDefault().post(DownloadModels.FollowChangedEvent())
                    }

                })
    }

    public override fun onDestroyView() {
        super.onDestroyView()
    }
}
