/*
 * Shows topic search results in a list that starts with a recommended set and is then replaced or
 * extended by keyword search pages. initView builds the list and adapter, attaches the adapter to
 * the recycler view and requests the recommended topics. loadData then fetches one page for the
 * current keyword, given a page index and a refresh flag. Both loaders append into the same
 * topicList, hand the whole list to the adapter, and advance currentPage only when a non-empty
 * page arrives. The recommended load switches the refresh layout off, and a search reply switches
 * it back on.
 */
package com.fenmevia.belribex.fragment

import android.support.v7.widget.RecyclerView
import android.view.View
import com.lzy.okgo.model.Response as d
import com.fenmevia.belribex.ResourceIds
import com.fenmevia.belribex.TopicActivity
import com.fenmevia.belribex.adapter.TopicAdapter2
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.Topic
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.refresh.RefreshLayout

class SearchTopicFragment : SearchListFragment() {

    /**
     * Shared by both loaders and the click listener, and passed whole to the adapter on every
     * update, so a clicked position is looked up here.
     */
    private lateinit var topicList: ArrayList<Topic>
    private lateinit var topicAdapter: TopicAdapter2

    override fun initView() {
        super.initView()
        topicList = ArrayList()
        topicAdapter = TopicAdapter2(activity)
        topicAdapter.onItemClickListener = object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Ignores clicks at a position the list no longer holds.
                if (topicList.size > position) {
                    val topic = topicList[position]
                    TopicActivity.launchFromBean(activity, topic)
                }
            }
        }

        view!!.findViewById<RecyclerView>(ResourceIds.ViewIds.recyclerView).adapter = topicAdapter
        loadRecommended()
    }

    override
    fun loadData(index: Int, refresh: Boolean) {
        val params = HashMap<String, String>()
        params.put("index", index.toString())
        params.put("count", SearchListFragment.PAGE_SIZE.toString())
        params.put("keyword", keyword)

        ApiRequests.newGetRequest(activity, "search/topic")
                .tag(this)
                .params(params)
                .execute(object : ApiCallback<ApiResult<Topic>>(ApiResult::class.java) {
                    override fun onSuccess(apiResult: ApiResult<Topic>) {
                        // A refresh drops the old rows before adding the new page, so the first
                        // keyword search replaces the recommended topics instead of appending to
                        // them.
                        if (refresh) {
                            topicList.clear()
                        }

                        val dataList: List<Topic>? = apiResult.dataList
                        if (dataList != null && dataList.isNotEmpty()) {
                            currentPage++
                            topicList.addAll(dataList)
                        }

                        // A short or missing page ends paging: with a page size of 20, a reply of
                        // 12 topics turns load-more off, while a full 20 leaves it on for the next
                        // index.
                        if (dataList == null || dataList.size < SearchListFragment.PAGE_SIZE) {
                            this@SearchTopicFragment.view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).isLoadMoreEnabled = false
                        }
                        // Re-enables the layout that loadRecommended disabled, so pull-to-refresh
                        // works once a search has returned.
                        this@SearchTopicFragment.view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).setEnabled(true)

                        topicAdapter.setItems(topicList, true)
                        if (refresh) {
                            // Only a refresh jumps back to the top, so appended pages keep the
                            // reader's scroll position.
                            this@SearchTopicFragment.view!!.findViewById<RecyclerView>(ResourceIds.ViewIds.recyclerView).scrollToPosition(0)
                        }
                    }

                    override fun onError(e: d<ApiResult<Topic>>?) {}

                    // Runs after both success and error and stops whichever indicator this request
                    // started; the null check skips this when the fragment's view is already gone.
                    override fun onAfter() {
                        super.onAfter()
                        if (this@SearchTopicFragment.view?.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout) != null) {
                            if (refresh) {
                                this@SearchTopicFragment.view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).isRefreshing = false
                            } else {
                                this@SearchTopicFragment.view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).isLoading = false
                            }
                        }
                    }
                })
    }

    private fun loadRecommended() {
        ApiRequests.newGetRequest(activity, "recommend/search/topic")
                .tag(this)
                .execute(object : ApiCallback<ApiResult<Topic>>(ApiResult::class.java) {
                    override fun onSuccess(apiResult: ApiResult<Topic>) {
                        val dataList: List<Topic>? = apiResult.dataList
                        if (dataList != null && dataList.isNotEmpty()) {
                            currentPage++
                            topicList.addAll(dataList)
                        }

                        // The recommended topics come as one fixed list, so both load-more and the
                        // refresh gesture stay off until a search reply turns them back on.
                        this@SearchTopicFragment.view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).isLoadMoreEnabled = false
                        this@SearchTopicFragment.view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).setEnabled(false)

                        topicAdapter.setItems(topicList, true)
                    }

                    override fun onError(e: d<ApiResult<Topic>>?) {}
                })
    }
}
