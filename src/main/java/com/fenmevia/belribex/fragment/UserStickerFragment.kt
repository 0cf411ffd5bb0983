/*
 * Lists one user's stickers in pages of 20, using the page index plus the last sticker's sid as a
 * cursor. initView reads the uid and selected position from the arguments written by newInstance.
 * It then configures the adapter and the refresh layout according to whether the host is
 * UserStickerActivity, and starts the first load. refreshFeed and reloadStickers reset the cursor
 * to page 1 and sid "0", while load-more continues from the stored pageIndex and lastSid. Every
 * load goes through requestStickers, whose callback replaces or appends items, advances the cursor
 * and stops the matching spinner.
 */
package com.fenmevia.belribex.fragment

import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.RecyclerView
import com.fenmevia.belribex.ResourceIds
import com.fenmevia.belribex.UserStickerActivity
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.WorkBean
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.belribex.commons.refresh.RefreshLayout

class UserStickerFragment : WorkFeedFragment2() {

    /*********from arguments********/
    var uid: String? = null

    /**
     * Cursor sent as the sid parameter; "0" together with page 1 means start from the beginning.
     */
    private var lastSid = "0"
    /**
     * Position to scroll to once after the first successful load; -1 means none.
     */
    private var selectPosition = -1

    override fun getFeedPath() = "user/$uid/sticker"

    override fun buildWorkLikeUrl(id: String) = "sticker/$id/like"

    override fun buildWorkUnlikeUrl(id: String) = "sticker/$id/like"

    override fun getFeedType(): String = "sticker"

    override fun initView() {
        super.initView()
        mWorkAdapter.value!!.mFeedType = 1
        val bundle = arguments!!
        // Must be read before refreshFeed below, because the request path embeds uid.
        uid = bundle.getString(uidKey)
        selectPosition = bundle.getInt(selectPositionKey, -1)
        // Only inside UserStickerActivity are avatar clicks, follow and load-more enabled;
        // elsewhere the whole refresh layout is disabled.
        if (activity is UserStickerActivity) {
            mWorkAdapter.value!!.mAllowAvatarClick = true
            mWorkAdapter.value!!.mAllowFollow = true
            pageIndex = 1
            lastSid = "0"
            view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).setLoadMoreEnabled(true)
        } else {
            mWorkAdapter.value!!.mAllowFollow = false
            mWorkAdapter.value!!.mAllowAvatarClick = false
            view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).setEnabled(false)
        }
        // Load-more reads pageIndex and lastSid at call time, so it always continues from whatever
        // the last successful page stored.
        view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).setOnLoadMoreListener(object : RefreshLayout.OnLoadMoreListener {
            override fun onLoadMore() {
                loadPage(pageIndex, lastSid)
            }
        })

        refreshFeed()
    }

    /**
     * Re-enables load-more because a previous short page may have disabled it, then reloads from
     * page 1 without showing the refresh spinner.
     */
    fun reloadStickers() {
        pageIndex = 1
        lastSid = "0"
        view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).setLoadMoreEnabled(true)
        requestStickers(pageIndex, lastSid, true)
    }

    override fun refreshFeed() {
        if (activity is UserStickerActivity) {
            // Posted to the main-thread queue so the spinner is switched on after the current
            // layout pass instead of during it.
            Handler().post { view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).setRefreshing(true) }
        }
        pageIndex = 1
        lastSid = "0"
        requestStickers(pageIndex, lastSid, true)
    }

    private fun loadPage(index: Int, sid: String) {
        requestStickers(index, sid, false)
    }

    private fun requestStickers(index: Int, sid: String, refresh: Boolean) {
        val paramsMap = HashMap<String, String>()
        paramsMap.put("index", index.toString())
        // The page size of 20 must match the short-page check in onSuccess.
        paramsMap.put("count", "20")
        paramsMap.put("sid", sid)

        ApiRequests.newGetRequest(activity!!, "user/$uid/sticker")
                .tag(this).params(paramsMap).execute(object : ApiCallback<ApiResult<WorkBean>>(ApiResult::class.java, this@UserStickerFragment) {

            override fun onSuccess(apiResult: ApiResult<WorkBean>) {
                // The response can arrive after the fragment detached or the activity began
                // finishing; items are then left untouched.
                val act = activity ?: return
                if (act.isFinishing || act.isDestroyed) return

                if (refresh) {
                    // Old items are cleared only once new data has arrived, so a failed refresh
                    // keeps the current list.
                    mWorkAdapter.value!!.clear(true)
                }

                val dataList = apiResult.dataList
                if (dataList != null && !dataList.isEmpty()) {
                    // Example: page 1 returns 20 stickers, so pageIndex becomes 2 and lastSid
                    // becomes the 20th sticker's sid, which the next load-more sends.
                    ++pageIndex
                    lastSid = dataList[dataList.size - 1].sid!!
                    mWorkAdapter.value!!.addItems(dataList)
                }

                // A short, empty or missing page marks the end; for example, 7 items means no
                // further load-more.
                if (dataList == null || dataList.size < 20) {
                    view?.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout)?.setLoadMoreEnabled(false)
                }

                // A position of 0 is not scrolled to, since the list already starts at the top.
                if (selectPosition > 0) {
                    view?.findViewById<RecyclerView>(ResourceIds.ViewIds.rvFeed)?.scrollToPosition(selectPosition)
                    selectPosition = -1
                }
            }

            override fun onError(e: com.lzy.okgo.model.Response<ApiResult<WorkBean>>?) {
                super.onError(e)
            }

            override fun onAfter() {
                super.onAfter()
                // The view can already be gone when the request finishes, so there is no spinner
                // left to stop.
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
     * Argument keys shared by newInstance and initView.
     */
    companion object Factory {
        private val uidKey = "uid"
        private val selectPositionKey = "selectPosition"

        fun newInstance(uid: String?, selectPosition: Int): UserStickerFragment {
            val fragment = UserStickerFragment()
            val bundle = Bundle()
            bundle.putString(uidKey, uid)
            bundle.putInt(selectPositionKey, selectPosition)
            fragment.arguments = bundle
            return fragment
        }
    }

}
