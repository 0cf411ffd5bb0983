/*
 * Base for paged search result lists. search and pull to refresh reset currentPage to 1, re-enable
 * load more and call loadData with isRef true, while load more calls it with false at currentPage.
 * This class never advances currentPage; only a loadData implementation can. The view helpers use
 * view!!, so they throw before onCreateView or after the view is destroyed.
 */
package com.fenmevia.belribex.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fenmevia.belribex.R
import com.fenmevia.belribex.ResourceIds
import com.fenmevia.belribex.base.BaseFragment
import com.fenmevia.belribex.util.RefreshLayoutHelper
import com.belribex.commons.refresh.RefreshLayout

abstract class SearchListFragment : BaseFragment() {
    /**
     * It starts empty, so a first search("") takes the same-keyword path.
     */
    var keyword = ""

    var currentPage = 1

    private fun recyclerView(): RecyclerView = view!!.findViewById(ResourceIds.ViewIds.recyclerView)

    private fun refreshLayout(): RefreshLayout = view!!.findViewById(ResourceIds.ViewIds.refreshLayout)

    fun search(keyword: String) {
        // Same keyword: only reload when the list is still empty
        if (keyword == this.keyword) {
            // A missing adapter also counts as nothing to reload. For example, searching "cat"
            // twice with 5 items shown returns early on the second call.
            if (recyclerView().adapter == null) {
                return
            }
            val adapter = recyclerView().adapter
            if (adapter!!.itemCount != 0) {
                return
            }
        }
        this.keyword = keyword
        refreshLayout().setRefreshing(true)
        currentPage = 1
        refreshLayout().setLoadMoreEnabled(true)
        loadData(currentPage, true)
    }

    abstract fun loadData(pageIndex: Int, isRef: Boolean)
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.f4, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onViewClick(view: View) {

    }

    override fun initView() {
        recyclerView().itemAnimator = null
        recyclerView().layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        RefreshLayoutHelper.setRefreshColors(refreshLayout())
        refreshLayout().setOnRefreshListener {
            currentPage = 1
            refreshLayout().setLoadMoreEnabled(true)
            loadData(currentPage, true)
        }
        refreshLayout().setOnLoadMoreListener { loadData(currentPage, false) }
    }

    companion object {
        val PAGE_SIZE = 20
    }
}
