/*
 * Shows a feed of WorkBean items loaded page by page from the discover/rec/template endpoint, on
 * top of WorkFeedFragment2's adapter and paging state. When newInstance is used after items were
 * placed in BelribexApplication.thisApp.workList, initView shows those items at once, scrolls to
 * the given position and continues paging from the given page instead of starting empty. Each page
 * request appends its items, advances the shared pageIndex when the page is not empty, and posts a
 * DownloadModels.ItemsState event. When the request finishes, it stops the refresh or load-more
 * indicator. getFirstVisiblePosition lets a caller read how far the list is scrolled.
 */
package com.fenmevia.belribex.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.fenmevia.belribex.ResourceIds.ViewIds
import com.fenmevia.belribex.BelribexApplication
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.WorkBean
import com.fenmevia.belribex.event.DownloadModels
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.belribex.commons.refresh.RefreshLayout
import org.greenrobot.eventbus.EventBus

class RecTemplateFragment:WorkFeedFragment2() {

    /**
     * Gives the base class the feed path; requestWorkList below sends its request to the same
     * literal path.
     */
    override fun getFeedPath(): String {
        return "discover/rec/template"
    }

    override fun initView() {
        super.initView()
        // Handed-over items are used once: they fill the adapter, and the shared reference is
        // cleared so a later initView does not apply the same list again.
        arguments?.let {
            val data= BelribexApplication.thisApp.workList
            if (data != null) {
                mWorkAdapter.value.setItems(data,true)
                BelribexApplication.thisApp.workList = null
                val index=it.getInt(selectPositionKey,0)
                requireView().findViewById<RecyclerView>(ViewIds.rvFeed).scrollToPosition(index)
                // Defaults are position 0 and page 1 when a key is absent; e.g. newInstance(3, 25)
                // shows the handed-over items scrolled to item 25 with pageIndex set to 3.
                pageIndex = it.getInt(currentPageKey, 1)
            }
        }

    }

    /**
     * Sends page as the index query parameter; tag(this) ties the request to this fragment.
     */
    override fun requestWorkList(page:Int,lastTid:String,isRefresh: Boolean) {
        val params= HashMap<String,String>()
        params["index"] = page.toString()
        ApiRequests.newGetRequest(activity, "discover/rec/template")
            .tag(this)
            .params(params)
            .execute(object:ApiCallback<ApiResult<WorkBean>>(ApiResult::class.java,this){
                override fun onSuccess(apiResult: ApiResult<WorkBean>) {
                    apiResult.dataList?.let{
                        // A refresh clears the list only once data has arrived, so a null dataList
                        // leaves the current items untouched even on refresh.
                        if (isRefresh){
                            mWorkAdapter.value.clear(true)
                        }
                        // An empty page leaves pageIndex unchanged; e.g. pageIndex 4 with 12
                        // returned items becomes 5.
                        if (it.isNotEmpty()){
                            pageIndex++
                        }
                        mWorkAdapter.value.addItems(it)
                        EventBus.getDefault().post(DownloadModels.ItemsState(it,isRefresh))
                    }
                }

                // Empty override without a super call, so nothing the superclass onStart does runs
                // for these requests.
                override fun onStart(request: com.lzy.okgo.request.base.Request<ApiResult<WorkBean>, out com.lzy.okgo.request.base.Request<*, *>>?) {
                }

                override fun onAfter() {
                    super.onAfter()

                    // the view may already be gone when the request finishes
                    val refreshLayout = this@RecTemplateFragment.view?.findViewById<RefreshLayout>(ViewIds.refreshLayout)
                    if (null == refreshLayout)
                        return
                    // Stops only the indicator that matches the request kind: pull-to-refresh or
                    // load-more.
                    if (isRefresh) {
                        refreshLayout.isRefreshing = false
                    } else {
                        refreshLayout.isLoading = false
                    }
                }

            })
    }

    fun getFirstVisiblePosition():Int{
        // requireView throws when there is no view, the cast fails if rvFeed uses another layout
        // manager, and with no items the result is RecyclerView.NO_POSITION.
        val layoutManager = requireView().findViewById<RecyclerView>(ViewIds.rvFeed).layoutManager as LinearLayoutManager
        return layoutManager.findFirstVisibleItemPosition()
    }

    companion object{
        /**
         * The arguments only take effect together with items placed in
         * BelribexApplication.thisApp.workList; without them initView ignores both values.
         */
        fun newInstance(currentPage:Int,selectPosition:Int):RecTemplateFragment{
            val fragment=RecTemplateFragment()
            val bundle= Bundle()
            bundle.putInt(currentPageKey, currentPage)
            bundle.putInt(selectPositionKey, selectPosition)
            fragment.arguments=bundle
            return fragment
        }

        /**
         * The same keys are written by newInstance and read back by initView.
         */
        private var selectPositionKey = "selectPosition"
        private var currentPageKey = "currentPage"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
