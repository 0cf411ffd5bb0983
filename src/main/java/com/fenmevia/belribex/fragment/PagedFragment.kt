package com.fenmevia.belribex.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belribex.commons.refresh.RefreshLayout
import com.fenmevia.belribex.R
import com.fenmevia.belribex.ResourceIds
import com.fenmevia.belribex.base.BaseFragment

/**
 * Base of the collection pages (CollectTemplateFragment, StickerCollectionFragment): a list in a
 * RefreshLayout, loaded a page at a time from pageIndex 1; pull refreshes, the end loads the next page.
 */
abstract class PagedFragment : BaseFragment() {
    var pageIndex = 1

    val args: Bundle
        get() = arguments!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_paged, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /** Binds the refresh layout; subclasses set up their list here and load the first page. */
    override fun initView() {
        val refreshLayout = view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout)
        refreshLayout.setOnRefreshListener { loadFirstPage() }
        refreshLayout.setOnLoadMoreListener { loadData(pageIndex, false) }
    }

    override fun onViewClick(view: View) {
    }

    fun loadFirstPage() {
        pageIndex = 1
        loadData(pageIndex, true)
    }

    /** Requests page [index]; [reset] replaces the list with it. */
    abstract fun loadData(index: Int, reset: Boolean)

    companion object {
        const val pageSize = 20
    }
}
