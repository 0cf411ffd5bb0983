/*
 * Handles each page response that VoteDetailActivity.loadPage requests, writing straight into that
 * activity's list, page counter and hasMore flag. A non-empty page is appended and advances
 * currentPage, and a missing or short page ends paging. The adapter then gets the whole list
 * again. onAfter turns the edge listener back on so the next last-page event can load.
 */
package com.fenmevia.belribex

import com.fenmevia.belribex.base.LoadingView2
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.ChallengeWorkResult
import com.fenmevia.belribex.net.ApiCallback
import java.lang.reflect.Type

class VoteDetailContentCallback(
        private val activity: VoteDetailActivity, type: Type,
        loadingView: LoadingView2) : ApiCallback<ApiResult<ChallengeWorkResult>>(type, loadingView) {
    private val clearExisting = false

    override fun onSuccess(result: ApiResult<ChallengeWorkResult>) {
        if (clearExisting) {
            activity.voteList.clear()
        }
        val resultList = result.dataList
        if (resultList != null && !resultList.isEmpty()) {
            activity.currentPage++
            activity.voteList.addAll(resultList)
        }
        // With PAGE_SIZE 20, a reply of 12 items stops paging, while exactly 20 allows one more
        // request.
        if (resultList == null || resultList.size < VoteDetailActivity.PAGE_SIZE) {
            activity.hasMore = false
        }
        activity.voteAdapter.setItems(activity.voteList as List<Any>, true)
    }

    override fun onAfter() {
        super.onAfter()
        activity.edgeScrollListener.setEnabled(true)
    }

}
