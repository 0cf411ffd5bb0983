/*
 * Lists users found by keyword search, starting with recommended users, and lets each row follow
 * its user. initView sets up the list and adapter, wires the adapter's follow callback to
 * sendFollow and loads the recommended users. loadData fetches keyword pages into the same
 * userList, which it clears first on a refresh. sendFollow sends a PUT for one user id and, on
 * success, marks the row at the tapped position as followed. Because the row position is captured
 * at tap time, it is rechecked against the list size before use.
 */
package com.fenmevia.belribex.fragment

import android.support.v7.widget.RecyclerView
import com.lzy.okgo.model.Response as d
import com.fenmevia.belribex.ResourceIds
import com.fenmevia.belribex.adapter.FollowUserAdapter
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.UserInfoResult
import com.fenmevia.belribex.event.DownloadModels
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.base.LoadingView2
import com.fenmevia.belribex.widget.ToastHelper
import com.belribex.commons.refresh.RefreshLayout
import org.greenrobot.eventbus.EventBus

class SearchUserFragment : SearchListFragment() {

    private lateinit var userList: ArrayList<UserInfoResult>
    private lateinit var userAdapter: FollowUserAdapter

    override fun initView() {
        super.initView()
        userList = ArrayList()
        userAdapter = FollowUserAdapter(activity)
        // The adapter reports the tapped user's id together with the row position, and both are
        // passed on to sendFollow unchanged.
        userAdapter.listener = object : FollowUserAdapter.OnFollowClickListener {
            override fun onFollowClick(uid: String, position: Int) {
                sendFollow(uid, position)
            }
        }

        view!!.findViewById<RecyclerView>(ResourceIds.ViewIds.recyclerView).adapter = userAdapter
        loadRecommended()
    }

    override
    fun loadData(index: Int, refresh: Boolean) {
        val params = HashMap<String, String>()
        params.put("index", index.toString())
        params.put("count", SearchListFragment.PAGE_SIZE.toString())
        params.put("keyword", keyword)

        ApiRequests.newGetRequest(activity, "search/user")
                .tag(this)
                .params(params)
                .execute(object : ApiCallback<ApiResult<UserInfoResult>>(ApiResult::class.java) {
                    override fun onSuccess(apiResult: ApiResult<UserInfoResult>) {
                        // Clearing only on refresh means the first keyword search replaces the
                        // recommended users, while later pages append.
                        if (refresh) {
                            userList.clear()
                        }

                        val dataList: List<UserInfoResult>? = apiResult.dataList
                        if (dataList != null && dataList.isNotEmpty()) {
                            currentPage++
                            userList.addAll(dataList)
                        }

                        // A missing page or one shorter than PAGE_SIZE means no more results: with
                        // a page size of 20, receiving 7 users disables load-more.
                        if (dataList == null || dataList.size < SearchListFragment.PAGE_SIZE) {
                            this@SearchUserFragment.view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).isLoadMoreEnabled = false
                        }
                        // Turns the refresh gesture back on after loadRecommended switched it off.
                        this@SearchUserFragment.view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).setEnabled(true)

                        userAdapter.setItems(userList, true)
                        // Appended pages keep the current scroll position; only a refresh returns
                        // to the first row.
                        if (refresh) {
                            this@SearchUserFragment.view!!.findViewById<RecyclerView>(ResourceIds.ViewIds.recyclerView).scrollToPosition(0)
                        }
                    }

                    override fun onError(e: d<ApiResult<UserInfoResult>>?) {}

                    // Clears the refreshing or loading state that matches this request, in both
                    // the success and error cases; it does nothing if the view no longer exists.
                    override fun onAfter() {
                        super.onAfter()
                        if (this@SearchUserFragment.view?.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout) != null) {
                            if (refresh) {
                                this@SearchUserFragment.view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).isRefreshing = false
                            } else {
                                this@SearchUserFragment.view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).isLoading = false
                            }
                        }
                    }
                })
    }

    /**
     * 发送关注
     *
     * @param uid 目标用户id
     * @param position 该项所在的位置
     */
    private fun sendFollow(uid: String, position: Int) {
        ApiRequests.newPutRequest(activity, "follow/" + uid)
                .tag(this)
                .execute(object : ApiCallback<ApiResult<Void>>(ApiResult::class.java, this@SearchUserFragment as LoadingView2) {
                    override fun onSuccess(apiResult: ApiResult<Void>) {
                        // The list may have been cleared or shortened by a refresh since the tap,
                        // so an out-of-range position only skips the row update.
                        if (userList.isNotEmpty() && userList.size > position) {
                            val userInfo = userList[position]
                            // Marks the user as followed on the same object, then refreshes just
                            // that row instead of the whole list.
                            userInfo.isSelectFocus = 1
                            userList[position] = userInfo

                            //直接更新界面，而不设置全部重绘
                            userAdapter.notifyItemChanged(position)
                        }

                        EventBus.getDefault().post(DownloadModels.Error())
                        // The server's msg is shown even when the row could not be updated.
                        ToastHelper.makeToast(this@SearchUserFragment.activity, apiResult.msg, 1500).show()
                    }
                })
    }

    private fun loadRecommended() {
        ApiRequests.newGetRequest(activity, "recommend/search/user")
                .tag(this)
                .execute(object : ApiCallback<ApiResult<UserInfoResult>>(ApiResult::class.java) {
                    override fun onSuccess(apiResult: ApiResult<UserInfoResult>) {
                        val dataList: List<UserInfoResult>? = apiResult.dataList
                        if (dataList != null && dataList.isNotEmpty()) {
                            currentPage++
                            userList.addAll(dataList)
                        }

                        // Recommended users are a single fixed list, so paging and the refresh
                        // gesture are both disabled until a search reply enables them again.
                        this@SearchUserFragment.view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).isLoadMoreEnabled = false
                        this@SearchUserFragment.view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).setEnabled(false)

                        userAdapter.setItems(userList, true)
                    }

                    override fun onError(e: d<ApiResult<UserInfoResult>>?) {}
                })
    }
}
