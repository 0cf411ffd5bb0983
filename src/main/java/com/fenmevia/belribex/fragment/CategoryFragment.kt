package com.fenmevia.belribex.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.belribex.commons.refresh.RefreshLayout
import com.fenmevia.belribex.BelribexApplication
import com.fenmevia.belribex.ResourceIds
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.Category
import com.fenmevia.belribex.entity.Work
import com.fenmevia.belribex.event.DownloadModels
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import org.greenrobot.eventbus.EventBus

/**
 * The works of one discover category as a full feed (DiscoverCategoryDetailActivity). It starts
 * with the works the category grid handed over through BelribexApplication.workList, scrolled to
 * the tapped one, and pages on from the grid's page; each page is posted as ItemsWrapper so the
 * grid follows.
 */
class CategoryFragment : WorkFeedFragment2() {
    private var category: Category? = null

    override fun getFeedPath() = "discover/category/template"

    override fun initView() {
        super.initView()
        val args = arguments ?: return
        category = args.getParcelable(EXTRA_CATEGORY)
        pageIndex = args.getInt(EXTRA_CURRENT_PAGE, 1)
        val works = BelribexApplication.thisApp.workList
        BelribexApplication.thisApp.workList = null
        if (works != null && !args.getBoolean(EXTRA_REFRESH)) {
            mWorkAdapter.value.setItems(works, true)
            requireView().findViewById<RecyclerView>(ResourceIds.ViewIds.rvFeed).scrollToPosition(args.getInt(EXTRA_SELECT_POSITION, 0))
        } else {
            refreshFeed()
        }
    }

    override fun requestWorkList(pageIndex: Int, lastTid: String, isRefresh: Boolean) {
        val params = HashMap<String, String>()
        category?.type?.let { params["type"] = it }
        category?.itemId?.let { params["itemId"] = it }
        params["index"] = pageIndex.toString()
        ApiRequests.newGetRequest(requireContext(), getFeedPath())
                .tag(this)
                .params(params)
                .execute(object : ApiCallback<ApiResult<Work>>(ApiResult::class.java, this) {
                    override fun onSuccess(result: ApiResult<Work>) {
                        val works = result.dataList ?: return
                        if (isRefresh) mWorkAdapter.value.clear(true)
                        if (works.isNotEmpty()) this@CategoryFragment.pageIndex++
                        mWorkAdapter.value.addItems(works)
                        EventBus.getDefault().post(DownloadModels.ItemsWrapper(works, isRefresh))
                    }

                    override fun onFinish() {
                        super.onFinish()
                        val refreshLayout = view?.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout) ?: return
                        if (isRefresh) refreshLayout.isRefreshing = false else refreshLayout.setLoading(false)
                    }
                })
    }

    /** The position of the first visible work, handed back to the grid. */
    fun getSelectPosition(): Int =
            (requireView().findViewById<RecyclerView>(ResourceIds.ViewIds.rvFeed).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

    companion object Factory {
        private const val EXTRA_CATEGORY = "category"
        private const val EXTRA_CURRENT_PAGE = "currentPage"
        private const val EXTRA_SELECT_POSITION = "selectPosition"
        private const val EXTRA_REFRESH = "refresh"

        /** refresh: load page 1 instead of showing the handed-over works. */
        fun newInstance(category: Category?, currentPage: Int, selectPosition: Int, refresh: Boolean): CategoryFragment {
            val fragment = CategoryFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(EXTRA_CATEGORY, category)
                putInt(EXTRA_CURRENT_PAGE, currentPage)
                putInt(EXTRA_SELECT_POSITION, selectPosition)
                putBoolean(EXTRA_REFRESH, refresh)
            }
            return fragment
        }
    }
}
