/*
 * Shows a single work or a single sticker, picked by an id and a type code. newInstance stores
 * both values, and initView reads them, sets the adapter's feed type and starts loading at once.
 * requestWorkList replaces paging with one GET to "work/<id>" or "sticker/<id>". It adds the one
 * item, turns load-more off and passes the item's nickname to listener. The like, unlike and feed
 * paths all follow the same type code.
 */
package com.fenmevia.belribex.fragment

import android.os.Bundle
import com.fenmevia.belribex.ResourceIds
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.WorkBean
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.belribex.commons.refresh.RefreshLayout

class WorkLikeFragment : WorkFeedFragment2() {

    /**
     * Set in initView; reading getFeedPath before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var itemId: String
    /**
     * getInt returns 0 for a missing key, which is TYPE_WORK.
     */
    private var type: Int = TYPE_WORK

    /**
     * Optional. It is called after each load that returns an item.
     */
    var listener: NicknameCallback? = null

    override fun buildWorkLikeUrl(id: String): String {
        // Any type other than TYPE_WORK builds the sticker path.
        return if (type == TYPE_WORK) "work/${id}/like" else "sticker/${id}/like"
    }

    override fun buildWorkUnlikeUrl(id: String): String {
        return if (type == TYPE_WORK) "work/${id}/like" else "sticker/${id}/like"
    }

    override fun getFeedPath(): String {
        // Any type other than TYPE_STICKER is fetched as a work.
        return if (type == TYPE_STICKER) {
            "sticker/" + itemId
        } else {
            "work/" + itemId
        }
    }

    override fun getFeedType(): String {
        return if (type == TYPE_STICKER) {
            "sticker"
        } else {
            "work"
        }
    }

    override fun initView() {
        super.initView()
        val bundle = arguments
        // Both !! throw when the arguments or the id are missing; newInstance always supplies
        // them.
        itemId = bundle!!.getString(EXTRA_ID)!!
        type = bundle.getInt(EXTRA_TYPE)
        if (type == TYPE_STICKER) {
            mWorkAdapter.value.mFeedType = 1
        } else {
            mWorkAdapter.value.mFeedType = 0
        }
        // Loads as soon as the view is set up, with no lazy wait.
        refreshFeed()
    }

    /**
     * index and lastTid go unused, since the request has no parameters and returns one item.
     */
    override fun requestWorkList(index: Int, lastTid: String, isRefresh: Boolean) {
        ApiRequests.newGetRequest(activity, getFeedPath())
            .tag(this)
            .execute(object : ApiCallback<ApiResult<WorkBean?>>(ApiResult::class.java, this@WorkLikeFragment) {
                override fun onSuccess(apiResult: ApiResult<WorkBean?>) {
                    val workBean = apiResult.data
                    // A null item leaves the list and the listener untouched.
                    if (workBean != null) {
                        if (isRefresh) {
                            mWorkAdapter.value.setLoadingVisible(true)
                        }
                        mWorkAdapter.value.addItem(workBean, true)
                        // Only one item exists, so load-more stays off.
                        this@WorkLikeFragment.view?.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout)?.setLoadMoreEnabled(false)
                        listener?.onNicknameLoaded(workBean.nickName)
                    }
                }

                override fun onError(apiError: com.lzy.okgo.model.Response<ApiResult<WorkBean?>>?) { super.onError(apiError) }

                override fun onAfter() {
                    super.onAfter()
                    // The view may be gone once the request finishes; indicators are stopped only
                    // when the layout still exists.
                    if (this@WorkLikeFragment.view?.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout) != null) {
                        if (isRefresh) {
                            this@WorkLikeFragment.view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).setRefreshing(false)
                        } else {
                            this@WorkLikeFragment.view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).setLoading(false)
                        }
                    }
                }
            })
    }

    companion object {
        /**
         * These codes are also the values given to the adapter's mFeedType in initView.
         */
        private const val TYPE_WORK = 0
        private const val TYPE_STICKER = 1

        private const val EXTRA_ID = "id"
        private const val EXTRA_TYPE = "type"

        /** The type codes SingleWorkActivity takes: a work by its tid, a sticker by its sid. */
        @JvmStatic fun feedTypeForTid() = TYPE_WORK
        @JvmStatic fun feedTypeForSid() = TYPE_STICKER
        @JvmStatic fun defaultFeedType() = TYPE_WORK

        fun newInstance(id: String, type: Int): WorkLikeFragment {
            val fragment = WorkLikeFragment()
            val bundle = Bundle()
            bundle.putString(EXTRA_ID, id)
            bundle.putInt(EXTRA_TYPE, type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Lets a host receive the nickname of the loaded item.
     */
    interface NicknameCallback {
        fun onNicknameLoaded(nickname: String)
    }
}
