/*
 * Shows a paged, pull-to-refresh list of users for an id taken from the launching intent, while
 * subclasses supply the toolbar title and the request path. onCreate sets the layout and status
 * bar, then calls initData, which wires the toolbar back icon, the adapter and the refresh layout
 * and starts the first request. loadPage is the one path for the first load, refresh and
 * load-more: its success callback resets or grows mUserList, advances page and turns off load-more
 * on a short page, and onAfter stops whichever indicator was running. Follow taps go through
 * follow, which marks that row in place.
 */
package com.fenmevia.belribex

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import com.fenmevia.belribex.ResourceIds.ViewIds
import com.fenmevia.belribex.adapter.FollowUserAdapter
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.UserInfoResult
import com.fenmevia.belribex.event.DownloadModels
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.RefreshLayoutHelper
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.util.ToolbarHelper
import com.belribex.commons.refresh.RefreshLayout
import org.greenrobot.eventbus.EventBus

abstract class UserListActivity : BaseActivity() {

    /**
     * Backing list shared by loadPage and follow; the adapter gets the whole list on each
     * successful load, so positions passed to follow index into it.
     */
    private lateinit var mUserList: ArrayList<UserInfoResult>
    private lateinit var mUserAdapter: FollowUserAdapter
    /**
     * Read from the intent in initData; if the extra is missing it stays null, no request is made
     * and both refresh listeners do nothing.
     */
    private var targetId: String? = null
    /**
     * Next page index to request; starts at 1, is reset to 1 on refresh and rises by one only when
     * a reply carries items.
     */
    private var page = 1

    companion object {
        /**
         * Items asked for per request; a reply with fewer than this is treated as the last page.
         */
        private var pageSize = 20
        private var extraKey = "id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bs)
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.e6))
        StatusBarHelper.setDarkStatusBarMode(this)
        // initView is empty, so all view setup happens inside initData.
        initData()
    }

    override fun initView() {
    }

    /** Title shown in the toolbar. */
    abstract fun getToolbarTitle(): String

    override fun initData() {

        ToolbarHelper.setTitle(findCachedView(ViewIds.layoutToolBar)!!, getToolbarTitle())
        findCachedView(ViewIds.layoutToolBar)!!.let {
            // The toolbar's R.id.ky icon acts as a back button through onBackPressed.
            it.findViewById<ImageView>(R.id.ky).apply {
                setImageResource(R.drawable.vs)
                setOnClickListener { onBackPressed() }
            }
        }

        mUserList = ArrayList()
        mUserAdapter = FollowUserAdapter(this)
        // Each row's follow tap is passed on with its position so the success callback can redraw
        // only that row.
        mUserAdapter.listener = object : FollowUserAdapter.OnFollowClickListener {
            override fun onFollowClick(uid: String, position: Int) {
                follow(uid, position)
            }
        }
        (findCachedView(ViewIds.recyclerView) as RecyclerView).itemAnimator = null
        (findCachedView(ViewIds.recyclerView) as RecyclerView).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        (findCachedView(ViewIds.recyclerView) as RecyclerView).adapter = mUserAdapter

        RefreshLayoutHelper.setRefreshColors(findCachedView(ViewIds.refreshLayout) as RefreshLayout)
        (findCachedView(ViewIds.refreshLayout) as RefreshLayout).setOnRefreshListener {
            // Pull-to-refresh re-enables load-more and reloads from page 1; nothing happens when
            // no id was given.
            targetId?.run { refresh() }
        }
        (findCachedView(ViewIds.refreshLayout) as RefreshLayout).setOnLoadMoreListener {
            // Load-more asks for the current page value, which already points one past the last
            // page that returned items.
            targetId?.run { loadPage(targetId!!, page, false) }
        }
        targetId = intent.getStringExtra(extraKey)
        // The first load runs as a refresh, so its onAfter clears the refreshing state rather than
        // the loading state.
        targetId?.let { loadPage(targetId!!, page, true) }
    }

    /** Request path of the user list for the given id. */
    abstract fun buildUrl(id: String): String

    /**
     * Sends page and pageSize as the "index" and "count" params; refresh true means the reply
     * replaces the list instead of extending it.
     */
    private fun loadPage(uid: String, page: Int, refresh: Boolean) {
        val params = HashMap<String, String>()
        params["index"] = page.toString()
        params["count"] = pageSize.toString()
        ApiRequests.newGetRequest(this, buildUrl(uid))
                .tag(this)
                .params(params)
                .execute(object : ApiCallback<ApiResult<UserInfoResult>>(
                        ApiResult::class.java as Class<ApiResult<UserInfoResult>>, this) {
                    override fun onSuccess(result: ApiResult<UserInfoResult>) {
                        // Clearing and resetting page to 1 first lets the increment below leave
                        // page at 2 after a full first page.
                        if (refresh) {
                            mUserList.clear()
                            this@UserListActivity.page = 1
                        }
                        val dataList = result.dataList
                        // Example with pageSize 20: a reply of 20 items moves page from 1 to 2 and
                        // keeps load-more on; a reply of 7 appends them, moves page to 2 and turns
                        // load-more off; an empty or null list leaves page unchanged and also
                        // turns load-more off.
                        if (dataList != null && dataList.isNotEmpty()) {
                            this@UserListActivity.page += 1
                            this@UserListActivity.mUserList.addAll(dataList)
                        }
                        if (dataList == null || dataList.size < pageSize) {
                            (findCachedView(ViewIds.refreshLayout) as RefreshLayout).setLoadMoreEnabled(false)
                        }

                        // The full accumulated list is handed to the adapter on every success, not
                        // just the new items.
                        this@UserListActivity.mUserAdapter.setItems(mUserList, true)
                    }

                    override fun onError(response: com.lzy.okgo.model.Response<ApiResult<UserInfoResult>>?) {
                        super.onError(response)
                    }

                    // Runs after success or failure, so the indicator that started the request is
                    // always stopped.
                    override fun onAfter() {
                        super.onAfter()
                        (findCachedView(ViewIds.refreshLayout))?.apply {

                            if (refresh)
                                (findCachedView(ViewIds.refreshLayout) as RefreshLayout).isRefreshing = false
                            else
                                (findCachedView(ViewIds.refreshLayout) as RefreshLayout).setLoading(false)
                        }
                    }
                })
    }

    /**
     * Sends a PUT to "follow/$uid"; on success the tapped row is marked as followed.
     */
    private fun follow(uid: String, position: Int) {
        ApiRequests.newPutRequest(this@UserListActivity, "follow/$uid")
                .tag(this@UserListActivity)
                .execute(object : ApiCallback<ApiResult<Any>>(
                        ApiResult::class.java as Class<ApiResult<Any>>, this@UserListActivity) {
                    override fun onSuccess(result: ApiResult<Any>) {
                        // The list may have changed since the tap, for example cleared by a
                        // refresh, so an out-of-range position is skipped instead of indexing past
                        // the end.
                        if (mUserList.isNotEmpty() && mUserList.size > position) {
                            val user = mUserList[position]
                            // Setting isSelectFocus to 1 is what the adapter sees on rebind; only
                            // this row is redrawn.
                            user.isSelectFocus = 1
                            mUserList[position] = user
                            mUserAdapter.notifyItemChanged(position)
                        }
                        // Posts a DownloadModels.Error event on the default bus after every
                        // successful follow, whether or not a row was updated.
                        EventBus.getDefault().post(DownloadModels.Error())
                    }
                })

    }


    /**
     * Load-more is switched back on first because an earlier short page may have turned it off;
     * page 1 is passed no matter what the field holds.
     */
    private fun refresh() {
        (findCachedView(ViewIds.refreshLayout) as RefreshLayout).setLoadMoreEnabled(true)
        loadPage(targetId!!, 1, true)
    }

}
