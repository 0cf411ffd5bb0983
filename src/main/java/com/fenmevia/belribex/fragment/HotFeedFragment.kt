/*
 * Shows a paged feed of works fetched from the discover/hot/template endpoint, built on
 * WorkFeedFragment2. newInstance stores a page number and a list position in the arguments.
 * initView then takes a work list left on the application object, loads it into the adapter,
 * clears that shared field and restores the scroll position and page counter. Further pages come
 * from requestWorkList, which advances pageIndex only when a page returns items and stops the
 * refresh or load-more indicator once the request finishes.
 */
package com.fenmevia.belribex.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.fenmevia.belribex.ResourceIds
import com.fenmevia.belribex.BelribexApplication
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.Work
import com.fenmevia.belribex.event.DownloadModels
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.belribex.commons.refresh.RefreshLayout
import org.greenrobot.eventbus.EventBus
import java.util.HashMap

class HotFeedFragment : WorkFeedFragment2() {

    companion object {
        private val selectPositionKey = "selectPosition"
        private val currentPageKey = "currentPage"

        /**
         * Both values are read back in initView only when a list is waiting on
         * BelribexApplication.thisApp.workList; otherwise they have no effect.
         */
        fun newInstance(page: Int, position: Int): HotFeedFragment {
            val hotFeedFragment = HotFeedFragment()
            val bundle = Bundle()
            bundle.putInt(currentPageKey, page)
            bundle.putInt(selectPositionKey, position)
            hotFeedFragment.arguments = bundle
            return hotFeedFragment
        }
    }

    override fun initView() {
        super.initView()
        val bundle = arguments
        if (bundle != null) {
            val works: java.util.ArrayList<Work>? = BelribexApplication.thisApp.workList
            if (works != null) {
                mWorkAdapter.value.setItems(works, true)
                // Clearing the shared field means a later initView finds null and skips this
                // restore.
                BelribexApplication.thisApp.workList = null
                val selectedPosition = bundle.getInt(selectPositionKey, 0)
                // Move the list to the position handed over in the arguments
                requireView().findViewById<RecyclerView>(ResourceIds.ViewIds.rvFeed).scrollToPosition(selectedPosition)
                // Falls back to 1 when the key is absent; for example, newInstance(3, 10) restores
                // pageIndex 3 and scrolls to item 10.
                pageIndex = bundle.getInt(currentPageKey, 1)
            }
        }
    }

    override fun requestWorkList(page: Int, lastTid: String, refresh: Boolean) {
        val map = HashMap<String, String>()
        map["index"] = page.toString()
        ApiRequests.newGetRequest(
            activity,
            "discover/hot/template"
        )
            .tag(this)
            .params(map)
            .execute(object : ApiCallback<ApiResult<Work>>(ApiResult::class.java,this){
                // A null dataList skips the whole block, so a refresh that returns no list keeps
                // the old items. An empty list is still cleared on refresh but leaves pageIndex
                // unchanged.
                override fun onSuccess(apiResult: ApiResult<Work>) {
                    apiResult.dataList?.apply {
                        if (refresh) {
                            mWorkAdapter.value.clear(true)
                        }
                        if (isNotEmpty()) {
                            ++pageIndex
                        }
                        mWorkAdapter.value.addItems(this)
                        EventBus.getDefault().post(DownloadModels.ItemsWrapper(this, refresh))
                    }
                }

                override fun onError(e: com.lzy.okgo.model.Response<ApiResult<Work>>?) {
                }

                // Runs when the request finishes, whether it succeeded or failed, and turns off
                // whichever indicator matches the request type. The view may already be gone by
                // then, hence the safe calls.
                override fun onAfter() {
                    super.onAfter()
                    view?.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout)?.apply {
                        if (refresh) this.isRefreshing = false else this.isLoading = false
                    }
                }
            })
    }

    override fun getFeedPath(): String {
        return "discover/hot/template"
    }

    // Current item position of the feed list
    fun getFirstVisiblePosition(): Int {
        return (requireView().findViewById<RecyclerView>(ResourceIds.ViewIds.rvFeed).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
    }
}
