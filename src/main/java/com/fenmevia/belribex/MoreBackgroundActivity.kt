/*
 * Shows background categories in one vertical list that is loaded by a single request with no
 * paging. initData turns the refresh spinner on and calls loadData. loadData fetches the list,
 * copies category-level settings onto backgrounds that lack a category id, replaces the adapter
 * contents, and stops the spinner on both success and failure. Load-more is switched off in
 * initView and again after each load request.
 */
package com.fenmevia.belribex

import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import com.fenmevia.belribex.base.RefreshActivity
import com.fenmevia.belribex.edit.adapter.CategoryAdapter
import com.fenmevia.belribex.util.BelribexApi
import kotlinx.android.synthetic.main.activity_refresh.*

class MoreBackgroundActivity : RefreshActivity() {

    companion object

    private val adapter by lazy {
        CategoryAdapter(this)
    }

    override val toolbarTitle: String = "背景"

    override fun loadData() {
        BelribexApi.getBackgroundList(this,
            { list ->
                list.forEach {
                    // Backgrounds without their own category inherit the category's settings
                    it.bgList.forEach { bgItem ->
                        if (TextUtils.isEmpty(bgItem.categoryId)) {
                            bgItem.categoryId = it.categoryId
                            bgItem.unlockType = it.unlockType
                            bgItem.isUnlock = it.isUnlock
                            bgItem.h5Url = it.h5Url
                        }
                    }
                }

                adapter.setItems(list, true)
                refreshLayout.isRefreshing = false
            },
            {
                refreshLayout.isRefreshing = false
            })
        // Runs right after the request call, so load-more is switched off again on every reload,
        // not only in initView.
        refreshLayout.isLoadMoreEnabled = false
    }

    // Does nothing, because load-more is disabled on this screen.
    override fun loadMore() {
    }

    override fun initView() {
        refreshLayout.isLoadMoreEnabled = false
        recyclerView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    override fun initData() {
        refreshLayout.isRefreshing = true
        loadData()
    }
}
