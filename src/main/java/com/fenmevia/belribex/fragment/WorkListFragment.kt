/*
 * Lists a user's works, or their original works when the fromOriginal argument is set, paging by
 * page index plus the last work's tid. initView reads the arguments. If the application holds a
 * handed-over workList, it shows those items at once, drops the shared reference, scrolls to the
 * selected position and restores the page index; otherwise it fetches from scratch.
 * requestWorkList replaces the base request: it adds selectTid for originals and replaces or
 * appends items. It also updates lastTid, posts a SearchState event and stops the matching
 * spinner.
 */
package com.fenmevia.belribex.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.fenmevia.belribex.ResourceIds
import com.fenmevia.belribex.BelribexApplication
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.WorkBean
import com.fenmevia.belribex.event.DownloadModels.SearchState
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.belribex.commons.refresh.RefreshLayout
import org.greenrobot.eventbus.EventBus

class WorkListFragment : WorkFeedFragment2() {
    /*********from arguments********/
    private lateinit var mUID: String
    /**
     * Sent to the server only when listing original works.
     */
    private lateinit var mSelectTid: String

    /**
     * Path segment set in initView; getFeedPath reads it and mUID, so it must not be called before
     * initView has assigned both.
     */
    private lateinit var mInterface: String

    private var fromOriginal: Boolean = false

    override fun getFeedPath() = "user/$mUID/$mInterface"

    override fun initView() {
        super.initView()

        val args = arguments
        // Without arguments nothing is loaded and the lateinit fields stay unassigned.
        if (args != null) {
            mUID = args.getString(EXTRA_UID)
            mSelectTid = args.getString(EXTRA_SELECT_TID)

            fromOriginal = args.getBoolean(fromOriginalKey)
            if (fromOriginal) {
                mInterface = "workOriginal"
            } else {
                mInterface = "work"
            }

            // A list handed over through the application object; it is consumed once and then
            // cleared so no later screen reuses it. It is expected to be non-empty, since its last
            // element seeds lastTid.
            val works = BelribexApplication.thisApp.workList
            if (works != null) {
                lastTid = works[works.size - 1].tid!!
                mWorkAdapter.value!!.addItems(works)
                BelribexApplication.thisApp.workList = null

                val selectPosition = args.getInt(selectPositionKey, 0)
                view!!.findViewById<RecyclerView>(ResourceIds.ViewIds.rvFeed).scrollToPosition(selectPosition)
                // Restores the page the handing screen had reached, defaulting to 1.
                pageIndex = args.getInt(currentPageKey, 1)
            } else {
                refreshFeed()
            }
        }
    }

    override fun requestWorkList(index: Int, lastTid: String, refresh: Boolean) {
        val paramsMap = HashMap<String, String>()
        paramsMap.put("index", index.toString())
        paramsMap.put("count", "20")
        paramsMap.put("lastTid", lastTid)
        if (fromOriginal) {
            paramsMap.put("selectTid", mSelectTid)
        }

        ApiRequests.newGetRequest(activity!!, getFeedPath()).tag(this).params(paramsMap).execute(object : ApiCallback<ApiResult<WorkBean>>(ApiResult::class.java, this@WorkListFragment) {

            override fun onSuccess(apiResult: ApiResult<WorkBean>) {
                // The list is cleared only on success, so a failed refresh keeps the shown items.
                if (refresh) {
                    mWorkAdapter.value!!.clear(true)
                }

                val dataList = apiResult.dataList
                if (dataList != null && !dataList.isEmpty()) {
                    if (fromOriginal) {
                        // Only original works advance pageIndex; for plain works the cursor moves
                        // solely through lastTid. Example: originals page 1 with 20 items makes
                        // pageIndex 2.
                        ++pageIndex
                    }
                    // Qualified because the lastTid parameter shadows the fragment's property of
                    // the same name.
                    this@WorkListFragment.lastTid = dataList[dataList.size - 1].tid!!
                    mWorkAdapter.value!!.addItems(dataList)
                    // Broadcasts the new page with the refresh flag and uid, only when the page is
                    // non-empty.
                    EventBus.getDefault().post(SearchState(dataList, refresh, mUID))
                }

                // Fewer than 20 items, none or a missing list ends paging; for example, 12 items
                // disables load-more.
                if (dataList == null || dataList.size < 20) {
                    view?.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout)?.setLoadMoreEnabled(false)
                }
            }

            override fun onError(e: com.lzy.okgo.model.Response<ApiResult<WorkBean>>?) {
                super.onError(e)
            }

            override fun onAfter() {
                super.onAfter()
                // The view may already be destroyed when the request finishes.
                if (view?.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout) == null) {
                    return
                }

                if (refresh) {
                    view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).setRefreshing(false)
                } else {
                    view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).setLoading(false)
                }
            }
        })
    }

    /**
     * Assumes the feed uses a LinearLayoutManager; returns RecyclerView.NO_POSITION (-1) when no
     * item is visible.
     */
    fun getFirstVisiblePosition(): Int {
        return (view!!.findViewById<RecyclerView>(ResourceIds.ViewIds.rvFeed).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
    }

    /**
     * Argument keys shared by newInstance and initView.
     */
    companion object Factory {
        private val EXTRA_UID = "uid"
        private val EXTRA_SELECT_TID = "selectTid"
        private val currentPageKey = "currentPage"
        private val selectPositionKey = "selectPosition"
        private val fromOriginalKey = "isFromOriginal"

        fun newInstance(uid: String, selectTid: String, currentPage: Int, selectPosition: Int, fromOriginal: Boolean): WorkListFragment {
            val fragment = WorkListFragment()
            val bundle = Bundle()
            bundle.putString(EXTRA_UID, uid)
            bundle.putString(EXTRA_SELECT_TID, selectTid)
            bundle.putInt(currentPageKey, currentPage)
            bundle.putInt(selectPositionKey, selectPosition)
            bundle.putBoolean(fromOriginalKey, fromOriginal)
            fragment.arguments = bundle
            return fragment
        }
    }

}
