/*
 * Shows a paged list of the users who liked one piece of content, identified by the type and id
 * that newInstance puts in the arguments. initView wires the adapter and refresh layout, then
 * loads the first page; pull-to-refresh goes through reload, which restarts at page 1, and
 * load-more fetches the next page. Each response reports the like count to likeListener, appends
 * users, advances page and turns load-more off after a short page. Tapping follow on a row marks
 * that row as followed once the request succeeds.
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
import com.fenmevia.belribex.adapter.FollowUserAdapter
import com.fenmevia.belribex.base.BaseFragment
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.LikeResult
import com.fenmevia.belribex.entity.UserInfoResult
import com.fenmevia.belribex.event.DownloadModels
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.RefreshLayoutHelper
import com.belribex.commons.refresh.RefreshLayout

class UserListFragment : BaseFragment() {
    interface LikeCountListener {
        fun onLikeCount(count: Int)
    }

    /**
     * Receives the total like count from every successful response, including those from
     * refreshes.
     */
    var likeListener: LikeCountListener? = null
    /**
     * Assigned from the arguments before any load starts; it is the first path segment, so type
     * work and id 42 request work/42/like.
     */
    private lateinit var contentType: String
    /**
     * Null when the arguments carry no id; refresh and load-more then do nothing.
     */
    private var contentId: String? = null
    private val mUserListAdapter by lazy {
        FollowUserAdapter(requireActivity())
    }

    /**
     * Next page index to request; it advances only when a response brings users, and reload sets
     * it back to 1.
     */
    private var page = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.el, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onViewClick(view: View) {}

    override fun initView() {
        mUserListAdapter.listener = object : FollowUserAdapter.OnFollowClickListener {
            override fun onFollowClick(uid: String, i: Int) {
                follow(uid, i)
            }
        }

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.itemAnimator = null
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = mUserListAdapter

        val refreshLayout = requireView().findViewById<RefreshLayout>(R.id.refreshLayout)
        RefreshLayoutHelper.setRefreshColors(refreshLayout)
        refreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                if (contentId != null) {
                    reload()
                }
            }
        })
        refreshLayout.setOnLoadMoreListener(object : RefreshLayout.OnLoadMoreListener {
            override fun onLoadMore() {
                if (contentId != null) {
                    loadList(contentId!!, page, false)
                }
            }
        })

        val bundle = arguments
        if (null != bundle) {
            contentType = bundle.getString(EXTRA_TYPE)
            contentId = bundle.getString(EXTRA_ID)
            if (contentId != null) {
                loadList(contentId!!, page, false)
            }
        }
    }

    /**
     * Requests one page, e.g. index=2 and count=20 for the second page. With refresh true the
     * adapter is cleared only when the reply arrives, so the old rows stay visible while loading.
     */
    private fun loadList(id: String, page: Int, refresh: Boolean) {
        val params = hashMapOf<String, String?>()
        params["index"] = page.toString()
        params["count"] = PAGE_SIZE.toString()
        ApiRequests.newGetRequest(activity, "$contentType/$id/like").tag(this).params(params).execute(object : ApiCallback<ApiResult<LikeResult>>(
                ApiResult::class.java, this) {
            override fun onSuccess(apiResult: ApiResult<LikeResult>) {
                val activity = activity
                // Results arriving after the activity has finished are dropped, but onAfter still
                // stops the indicator.
                if (null != activity && !activity.isFinishing && !activity.isDestroyed) {
                    val result = apiResult.data
                    if (result != null) {
                        val likeCount = result.likeCount
                        likeListener?.onLikeCount(likeCount)
                        if (refresh) {
                            mUserListAdapter.clear(true)
                        }
                        val list = result.list
                        if (list != null && !list.isEmpty()) {
                            // The page parameter shadows the field, so the outer name is needed to
                            // advance the field.
                            this@UserListFragment.page++
                            mUserListAdapter.addItems(list)
                        }
                        // A short page means there is no more data: with PAGE_SIZE 20, a reply of
                        // 7 users disables load-more until reload enables it again.
                        if (list == null || list.size < PAGE_SIZE) {
                            val refreshLayout = this@UserListFragment.view?.findViewById<RefreshLayout>(R.id.refreshLayout)
                            refreshLayout?.setLoadMoreEnabled(false)
                        }
                    }
                }
            }

            // Overridden without calling super, so the base class start handling does not run for
            // these requests.
            override fun onStart(progress: com.lzy.okgo.request.base.Request<ApiResult<LikeResult>, out com.lzy.okgo.request.base.Request<*, *>>?) {
            }

            override fun onAfter() {
                super.onAfter()
                // The view may already be gone when the request finishes.
                val refreshLayout = this@UserListFragment.view?.findViewById<RefreshLayout>(R.id.refreshLayout)
                if (refreshLayout != null) {
                    // Stops whichever indicator started this request: the pull-to-refresh spinner
                    // or the load-more footer.
                    if (refresh) {
                        refreshLayout.setRefreshing(false)
                    } else {
                        refreshLayout.setLoading(false)
                    }
                }
            }
        })
    }

    /**
     * On success, sets isSelectFocus to 1 on the row at position if it is still in range, then
     * posts an event on the default EventBus.
     */
    private fun follow(uid: String, position: Int) {
        ApiRequests.newPutRequest(activity, "follow/$uid").tag(this).execute(object : ApiCallback<ApiResult<Any>>(ApiResult::class.java, this) {
            override fun onSuccess(o: ApiResult<Any>) {
                val list = mUserListAdapter.items
                if (list != null && list.size > position) {
                    val user = list[position] as UserInfoResult
                    user.isSelectFocus = 1
                    mUserListAdapter.replaceItem(user, user)
                }
                org.greenrobot.eventbus.EventBus.getDefault().post(DownloadModels.Error())
            }
        })
    }

    /**
     * Re-enables load-more, which an earlier short page may have turned off, and passes refresh
     * true so the reply replaces the list.
     */
    private fun reload() {
        page = 1
        val refreshLayout = requireView().findViewById<RefreshLayout>(R.id.refreshLayout)
        refreshLayout.setLoadMoreEnabled(true)
        loadList(contentId!!, page, true)
    }

    companion object {
        var TYPE_WORK = "work"
        var TYPE_STICKER = "sticker"
        private var EXTRA_TYPE = "type"
        private var EXTRA_ID = "id"

        private var PAGE_SIZE = 20

        /**
         * Packs type and id into the arguments that initView reads; type becomes a path segment
         * such as TYPE_WORK or TYPE_STICKER.
         */
        fun newInstance(type: String, id: String): UserListFragment {
            val pictureFragment = UserListFragment()
            val bundle = Bundle()
            bundle.putString(EXTRA_TYPE, type)
            bundle.putString(EXTRA_ID, id)
            pictureFragment.arguments = bundle
            return pictureFragment
        }
    }
}
