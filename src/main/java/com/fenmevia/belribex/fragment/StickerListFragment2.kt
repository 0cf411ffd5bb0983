/*
 * Shows a paged sticker feed for one tab. initView reads the arguments that newInstance stores and
 * wires pull-to-refresh and load-more to loadPage. The first load starts right away when
 * need_update is set, or otherwise from onResume once the list is empty. loadPage sends type,
 * index, a page size of 20, the sid cursor and tab_id to "sticker". Its callback keeps pageIndex
 * and lastSid in step with the rows shown. While the fragment exists, it listens on EventBus and
 * refreshes type "3" tabs after a download error.
 */
package com.fenmevia.belribex.fragment

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import com.lzy.okgo.model.Response
import com.fenmevia.belribex.R
import com.fenmevia.belribex.ResourceIds
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.TabBanner
import com.fenmevia.belribex.entity.WorkBean
import com.fenmevia.belribex.event.DownloadModels
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.DensityUtil
import com.belribex.commons.refresh.RefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StickerListFragment2 : WorkFeedFragment2() {

    /**
     * The "0" default lasts only until initView, which stores "" when the arguments carry no
     * tab_id.
     */
    private var tabId = "0"
    private var bannerList: List<TabBanner>? = null
    /**
     * Paging cursor: the sid of the last row received, or "0" for a first page.
     */
    private var lastSid = "0"
    /**
     * Sent as the "type" parameter, parsed into the adapter's mSourceType, and compared with "3"
     * to decide whether a download error triggers a refresh.
     */
    private var type: String = ""

    fun lazyLoad() {
        refreshFeed()
    }

    fun needsLoad(): Boolean {
        // An empty adapter is the signal that this tab still needs its first load.
        return mWorkAdapter.value.isEmpty
    }

    override fun onResume() {
        super.onResume()
        afterResume()
    }

    /** The lazy first load: a tab opened without need_update loads when shown while its list is empty and nothing loads. */
    private fun afterResume() {
        // The isRefreshing check stops a second request while one started by refreshFeed is still
        // running.
        if (needsLoad() && !view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).isRefreshing) lazyLoad()
    }

    val layoutId: Int
        get() = R.layout.e_

    fun showOffline() {

    }

    override fun getFeedPath(): String = "sticker"

    override fun buildWorkLikeUrl(id: String): String {
        return "sticker/${id}/like"
    }

    override fun buildWorkUnlikeUrl(id: String): String {
        return "sticker/${id}/like"
    }

    override fun getFeedType(): String {
        return "sticker"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy, so events arrive only while the fragment
        // exists.
        EventBus.getDefault().register(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun initView() {
        mWorkAdapter.value.setLoadingVisible(false)
        super.initView()
        mWorkAdapter.value.mFeedType = 1
        // Converts 90 dp to pixels for the current screen density.
        view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).setLoadMoreViewBottomPadding(DensityUtil.dpToPx(activity, 90f))
        view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // A short page turns load-more off, so a pull-to-refresh turns it back on before
                // asking for page 1.
                view?.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout)?.setLoadMoreEnabled(true)
                loadPage(type, 1, "0", tabId, true)
            }
        })
        view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).setOnLoadMoreListener(object : RefreshLayout.OnLoadMoreListener {
            override fun onLoadMore() {
                // Continues from the pageIndex and lastSid that the last successful page left
                // behind.
                loadPage(type, pageIndex, lastSid, tabId, false)
            }
        })
        val bundle = arguments
        if (bundle != null) {
            // A missing or null value becomes "". A type that is not a number gives mSourceType 0.
            type = bundle.getString("type") ?: ""
            tabId = bundle.getString("tab_id") ?: ""
            bannerList = bundle.getParcelableArrayList("banner_list")
            mWorkAdapter.value.mSourceType = type.toIntOrNull() ?: 0
            // Without need_update, nothing loads here. The first load waits for lazyLoad.
            if (bundle.getBoolean("need_update")) {
                refreshFeed()
            }
        }
    }


    override fun refreshFeed() {
        // Showing the spinner before the request lets afterResume see that a load is already
        // running.
        view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).setRefreshing(true)
        view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).setLoadMoreEnabled(true)
        loadPage(type, 1, "0", tabId, true)
    }

    /**
     * refresh decides whether the first page replaces the list or a later page is appended, and
     * which indicator onAfter stops.
     */
    private fun loadPage(type: String, pageIndex: Int, sid: String, tabId: String, refresh: Boolean) {
        val params = HashMap<String, String>()
        params["type"] = type
        params["index"] = pageIndex.toString()
        params["count"] = "20"
        params["sid"] = sid
        params["tab_id"] = tabId
        ApiRequests.newGetRequest(activity, "sticker")
            .tag(this)
            .params(params)
            .execute(object : ApiCallback<ApiResult<WorkBean>>(ApiResult::class.java, this@StickerListFragment2) {
                override fun onSuccess(apiResult: ApiResult<WorkBean>) {
                    val dataList = apiResult.dataList
                    if (refresh) {
                        // A refreshed first page replaces the list (a missing list keeps the old rows).
                        if (dataList != null) {
                            mWorkAdapter.value.clear(true)
                            // Resets the paging state. With a non-empty page, pageIndex then goes
                            // from 1 to 2 below.
                            this@StickerListFragment2.pageIndex = 1
                            lastSid = "0"
                        }
                        this@StickerListFragment2.mWorkAdapter.value.setLoadingVisible(true)

                        // The banner entry goes in front of a non-empty first page
                        if (dataList != null && dataList.isNotEmpty()) {
                            val banners = bannerList
                            if (banners != null && banners.isNotEmpty()) {
                                dataList.add(0, WorkBean().apply { this.banner = banners })
                            }
                        }
                    }
                    if (dataList != null && dataList.isNotEmpty()) {
                        // For example, 20 rows move pageIndex to the next page, and lastSid
                        // becomes the sid of row 20. The banner entry sits at index 0, so it never
                        // becomes the last row.
                        this@StickerListFragment2.pageIndex++
                        lastSid = dataList[dataList.size - 1].sid!!
                        // dataList.size - 1 is the last row; a null sid there throws.
                        mWorkAdapter.value.setData(dataList)
                    }
                    // Fewer than 20 entries, or no list at all, means the last page. For example,
                    // 12 rows turn load-more off until the next refresh.
                    if (dataList == null || dataList.size < 20) {
                        this@StickerListFragment2.view?.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout)?.setLoadMoreEnabled(false)
                    }
                }

                override fun onError(response: Response<ApiResult<WorkBean>>?) {
                    super.onError(response)
                }

                override fun onAfter() {
                    super.onAfter()
                    // The view may be gone once the request finishes, so indicators are stopped
                    // only when the layout still exists.
                    if (this@StickerListFragment2.view?.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout) != null) {
                        if (refresh) {
                            this@StickerListFragment2.view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).setRefreshing(false)
                        } else {
                            this@StickerListFragment2.view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).setLoading(false)
                        }
                    }
                }
            })
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DownloadModels.Error) {
        // The view check matters because refreshFeed dereferences view with !!.
        if (type == "3" && view != null) {
            refreshFeed()
        }
    }

    companion object {

        /**
         * The banner list is stored only when it has entries. A null type or tabId is stored as
         * null and later read back as "".
         */
        fun newInstance(type: String?, tabId: String?, bannerList: List<TabBanner>?, needUpdate: Boolean): StickerListFragment2 {
            val fragment = StickerListFragment2()
            val bundle = Bundle()
            bundle.putString("type", type)
            bundle.putString("tab_id", tabId)
            bundle.putBoolean("need_update", needUpdate)
            if (bannerList != null && bannerList.isNotEmpty()) {
                bundle.putParcelableArrayList("banner_list", ArrayList(bannerList))
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
