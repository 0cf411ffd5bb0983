/*
 * Shows a paged, pull-to-refresh list of profiles for one category, whose id comes from the
 * fragment arguments. It fetches pages from "recommend/daren/<categoryId>" and feeds them to the
 * adapter. initView wires the adapter's click listener, the RecyclerView and both RefreshLayout
 * listeners, then loads the first page. pageIndex is shared between refresh and load-more: refresh
 * resets it to 1, and each non-empty page advances it. A follow click sends a PUT request and, on
 * success, marks that row as followed.
 */
package com.fenmevia.belribex.fragment

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fenmevia.belribex.R
import com.fenmevia.belribex.SingleWorkActivity
import com.fenmevia.belribex.adapter.ProfileCardAdapter as FriendCategoryAdapter
import com.fenmevia.belribex.base.BaseFragment
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.UserInfoResult
import com.fenmevia.belribex.event.DownloadModels
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.DensityUtil
import com.fenmevia.belribex.util.RefreshLayoutHelper
import com.fenmevia.belribex.widget.SpaceItemDecoration
import com.belribex.commons.refresh.RefreshLayout
import org.greenrobot.eventbus.EventBus
import java.util.HashMap

class DarenListFragment : BaseFragment() {

    /**
     * Stays null until initView reads it from the arguments; both refresh listeners skip fetching
     * while it is null.
     */
    private var categoryId: String? = null
    /**
     * Next page to request, starting at 1; only a successful, non-empty response advances it.
     */
    private var pageIndex: Int = 1

    /**
     * Created lazily on first use in initView, so it is built with the host activity.
     */
    private val mFriendCategoryAdapter by lazy {
        FriendCategoryAdapter(activity)
    }

    companion object {
        /**
         * Stores categoryId in the arguments bundle, which is the only place initView looks for
         * it.
         */
        fun newInstance(categoryId: String): DarenListFragment {
            val fragment = DarenListFragment()
            val bundle = Bundle()
            bundle.putString(categoryIdKey, categoryId)
            fragment.arguments = bundle
            return fragment
        }

        private val categoryIdKey = "categoryId"
        /**
         * Also the end-of-list threshold: a response shorter than this disables load-more.
         */
        private val pageSize = 20

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.eg, container, false)
    }

    override fun onViewClick(view: View) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun initView() {
        mFriendCategoryAdapter.listener = object : FriendCategoryAdapter.OnProfileActionListener {
            override fun onWorkClick(tid: String) {
                SingleWorkActivity.start(activity, tid, WorkLikeFragment.defaultFeedType())
            }

            override fun onFollowClick(uid: String, position: Int) {
                followDaren(uid, position)
            }
        }
        view!!.findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(SpaceItemDecoration(DensityUtil.dp(activity, -4.toFloat())))
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = mFriendCategoryAdapter
        RefreshLayoutHelper.setRefreshColors(view!!.findViewById<RefreshLayout>(R.id.refreshLayout))
        view!!.findViewById<RefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                if (categoryId != null) {
                    // Resetting to page 1 and re-enabling load-more undoes a previous short page
                    // that turned load-more off.
                    pageIndex = 1
                    view!!.findViewById<RefreshLayout>(R.id.refreshLayout).setLoadMoreEnabled(true)
                    fetchDarens(categoryId!!, pageIndex, isRefresh = true)
                }
            }
        })
        view!!.findViewById<RefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object : RefreshLayout.OnLoadMoreListener {
            override fun onLoadMore() {
                if (categoryId != null) {
                    // pageIndex already points past the last loaded page. For example, after a
                    // refresh returns 20 items, pageIndex is 2, so load-more requests index 2.
                    fetchDarens(categoryId!!, pageIndex, isRefresh = false)
                }
            }
        })
        // The first load follows the same steps as a manual refresh.
        arguments?.let {
            categoryId = it.getString(categoryIdKey)
            if (categoryId != null) {
                pageIndex = 1
                view!!.findViewById<RefreshLayout>(R.id.refreshLayout).setLoadMoreEnabled(true)
                fetchDarens(categoryId!!, pageIndex, isRefresh = true)
            }
        }
    }

    //region http请求

    private fun fetchDarens(categoryId: String, index: Int, isRefresh: Boolean) {
        val params = HashMap<String, String>()
        params["index"] = index.toString()
        params["count"] = pageSize.toString()
        val request = ApiRequests.newGetRequest(activity, "recommend/daren/$categoryId").tag(this)
        request.params(params).execute(object : ApiCallback<ApiResult<UserInfoResult>>(
                ApiResult::class.java, this@DarenListFragment) {
            override fun onSuccess(apiResult: ApiResult<UserInfoResult>) {
                // Old items are cleared only when the response arrives, so they stay visible while
                // a refresh is in flight.
                if (isRefresh) {
                    mFriendCategoryAdapter.clear(true)
                }
                val result = apiResult.dataList
                // A null or empty page leaves pageIndex unchanged, so the next load-more asks for
                // the same index again.
                if (result?.isNotEmpty() == true) {
                    pageIndex++
                    mFriendCategoryAdapter.addItems(result)
                }
                // the view may already be gone when the response arrives
                if (this@DarenListFragment.view?.findViewById<RefreshLayout>(R.id.refreshLayout) != null) {
                    // For example, 13 items is fewer than 20, so load-more stays off until the
                    // next refresh. Exactly 20 leaves it on, and a later empty page turns it off.
                    if (result == null || result.size < pageSize) {
                        this@DarenListFragment.view!!.findViewById<RefreshLayout>(R.id.refreshLayout).setLoadMoreEnabled(false)
                    }
                }
            }

            override fun onError(call: com.lzy.okgo.model.Response<ApiResult<UserInfoResult>>?) {
            }

            // Stops whichever indicator this request started: the refresh spinner for a refresh,
            // or the loading state for load-more.
            override fun onAfter() {
                super.onAfter()
                if (this@DarenListFragment.view?.findViewById<RefreshLayout>(R.id.refreshLayout) != null) {
                    if (isRefresh) {
                        this@DarenListFragment.view!!.findViewById<RefreshLayout>(R.id.refreshLayout).isRefreshing = false
                    } else {
                        this@DarenListFragment.view!!.findViewById<RefreshLayout>(R.id.refreshLayout).setLoading(false)
                    }
                }
            }
        })
    }

    private fun followDaren(uid: String, position: Int) {
        ApiRequests.newPutRequest(activity, "follow/$uid").tag(this)
                .execute(object : ApiCallback<ApiResult<UserInfoResult>>(
                        ApiResult::class.java, this@DarenListFragment) {
                    // Any successful response counts as a completed follow, since apiResult is
                    // never inspected.
                    override fun onSuccess(apiResult: ApiResult<UserInfoResult>?) {
                        updateFollowState()
                    }

                    private fun updateFollowState() {
                        val list = mFriendCategoryAdapter.items
                        // The position was captured at click time, so the size check skips the
                        // update if the list has since shrunk, for example after a refresh.
                        if (list != null && list.size > position) {
                            val profile = list[position]
                            profile.isSelectFocus = 1
                            // The same profile object is passed as both arguments after its flag
                            // is changed in place.
                            mFriendCategoryAdapter.replaceItem(profile, profile)
                        }
                        // Posted on every successful follow, even when the position check skipped
                        // the row update.
                        EventBus.getDefault().post(DownloadModels.Error())
                    }
                })
    }

    //endregion
}
