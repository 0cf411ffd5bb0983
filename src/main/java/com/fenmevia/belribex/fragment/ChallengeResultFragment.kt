/*
 * Shows one paged feed of a challenge's results, either works or stickers depending on the type
 * argument. newInstance packs the arguments. initView reads them, wires refresh and load more, and
 * then either shows a list parked on BelribexApplication or loads the first page. loadData sends a
 * GET to getFeedPath with an index and a count of 20. Its callback hands the page to
 * showPermissionDenied, which advances pageIndex, and onAfter stops the indicator that request was
 * for. initView must run before getFeedPath, because challengeId is only set there.
 */
package com.fenmevia.belribex.fragment

import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.RecyclerView
import com.fenmevia.belribex.ResourceIds
import com.fenmevia.belribex.BelribexApplication
import com.fenmevia.belribex.adapter.FeedAdapter2
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.WorkBean
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.belribex.commons.refresh.RefreshLayout

class ChallengeResultFragment : WorkFeedFragment2() {
    companion object {

        private val EXTRA_TYPE = "type"
        private val EXTRA_CHALLENGE_ID = "challengeId"
        private val EXTRA_CURRENT_PAGE = "currentPage"
        private val EXTRA_SELECT_POSITION = "selectPosition"

        private val TYPE_WORK = 0
        private val TYPE_STICKER = 1

        /**
         * Any type other than TYPE_STICKER behaves as a work feed. For example, newInstance(1,
         * "c9", 3, 5) later loads from challenge/c9/result/sticker. If a handed-over list is
         * shown, load more continues at page 3 and the list scrolls to item 5.
         */
        fun newInstance(type: Int, challengeId: String, currentPage: Int,
                        selectPosition: Int): ChallengeResultFragment {
            val fragment = ChallengeResultFragment()
            val args = Bundle()
            args.putInt(EXTRA_TYPE, type)
            args.putString(EXTRA_CHALLENGE_ID, challengeId)
            args.putInt(EXTRA_CURRENT_PAGE, currentPage)
            args.putInt(EXTRA_SELECT_POSITION, selectPosition)
            fragment.arguments = args
            return fragment
        }
    }

    private var type = TYPE_WORK
    /**
     * Set only in initView. Reading it earlier, as getFeedPath does, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var challengeId: String
    private var selectPosition = 0

    private fun refreshLayout(): RefreshLayout? = view?.findViewById(ResourceIds.ViewIds.refreshLayout)

    private fun recyclerView(): RecyclerView? = view?.findViewById(ResourceIds.ViewIds.rvFeed)

    override fun getFeedPath(): String {
        return if (type == TYPE_STICKER)
            "challenge/$challengeId/result/sticker"
        else
            "challenge/$challengeId/result/work"
    }

    override fun initView() {
        super.initView()
        // Pull to refresh restarts at page 1 and re-enables load more, which a short page may have
        // turned off.
        refreshLayout()!!.setOnRefreshListener {
            pageIndex = 1
            refreshLayout()!!.setLoadMoreEnabled(true)
            loadData(pageIndex, true, false)
        }
        // Load more requests the current pageIndex, which showPermissionDenied has already moved
        // past the last non-empty page.
        refreshLayout()!!.setOnLoadMoreListener { loadData(pageIndex, false, false) }

        val args = arguments
        // The arguments must exist, as newInstance sets them. A missing challengeId makes the !!
        // below throw.
        type = args!!.getInt(EXTRA_TYPE)
        if (type == TYPE_STICKER) {
            // The adapter's feed type follows the same split as getFeedPath: 1 for stickers, 0
            // otherwise.
            mWorkAdapter.value.mFeedType = 1
        } else {
            mWorkAdapter.value.mFeedType = 0
        }
        pageIndex = args.getInt(EXTRA_CURRENT_PAGE, 1)
        challengeId = args.getString(EXTRA_CHALLENGE_ID)!!
        selectPosition = args.getInt(EXTRA_SELECT_POSITION, 0)

        // Reuse a list handed over through the application, otherwise load the first page
        var workList = BelribexApplication.thisApp.workList
        if (workList != null && !workList.isEmpty()) {
            mWorkAdapter.value.setData(workList)
            // Cleared so the handed-over list is used only once. pageIndex stays at
            // EXTRA_CURRENT_PAGE, so load more continues from that page.
            BelribexApplication.thisApp.workList = null
            recyclerView()!!.scrollToPosition(selectPosition)
        } else {
            // Nothing was handed over, so loading starts from page 1 whatever EXTRA_CURRENT_PAGE
            // held, and the indicator shows while the first request runs.
            pageIndex = 1
            refreshLayout()!!.setLoading(true)
            refreshLayout()!!.setLoadMoreEnabled(true)
            loadData(pageIndex, true, true)
        }
    }

    override fun refreshFeed() {
        // The indicator is posted to a later main-loop turn, but the request starts at once with
        // the current pageIndex.
        Handler().post { refreshLayout()!!.setRefreshing(true) }
        pageIndex = 1
        loadData(pageIndex, true, false)
    }

    /**
     * The pageIndex parameter shadows the property, so each request keeps the page it started with
     * while the property can change. isRef marks a reload that clears the list, and isInit marks
     * the first load, which scrolls to selectPosition.
     */
    private fun loadData(pageIndex: Int, isRef: Boolean, isInit: Boolean) {
        val params = HashMap<String, String>()
        params["index"] = Integer.toString(pageIndex)
        // showPermissionDenied compares a page's size against this fixed count of 20 to detect the
        // last page.
        params["count"] = "20"
        ApiRequests.newGetRequest(activity, getFeedPath())
                .tag(this)
                .params(params)
                .execute(object : ApiCallback<ApiResult<WorkBean>>(ApiResult::class.java, this) {
                    override fun onSuccess(o: ApiResult<WorkBean>) {
                        handleResult(o)
                    }

                    override fun onError(response: com.lzy.okgo.model.Response<ApiResult<WorkBean>>?) {
                        // Intentionally empty
                    }

                    override fun onAfter() {
                        super.onAfter()
                        // The view can already be gone when the response arrives, because
                        // refreshLayout() goes through the nullable view.
                        if (refreshLayout() == null) {
                            return
                        }
                        if (isRef) {
                            refreshLayout()!!.setRefreshing(false)
                        } else {
                            refreshLayout()!!.setLoading(false)
                        }
                    }

                    private fun handleResult(apiResult: ApiResult<WorkBean>) {
                        if (isRef) {
                            // A reload clears the current items before the new page is passed on.
                            mWorkAdapter.value.clearItems(true)
                        }
                        val dataList = apiResult.dataList
                        showPermissionDenied(dataList)
                        if (isInit) {
                            recyclerView()?.scrollToPosition(selectPosition)
                        }
                    }
                })

    }

    /**
     * A non-empty page goes to the adapter and advances pageIndex. A null page or one under 20
     * items is treated as the last: 13 items still advance the page but turn load more off. An
     * empty page turns it off without advancing.
     */
    private fun showPermissionDenied(dataList: List<WorkBean>?) {
        if (dataList != null && !dataList.isEmpty()) {
            pageIndex++
            mWorkAdapter.value.setData(dataList!!)
        }
        if (dataList == null || dataList!!.size < 20) {
            refreshLayout()?.setLoadMoreEnabled(false)
        }
    }
}
