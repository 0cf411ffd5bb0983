/*
 * Shows templates in a two-column staggered grid that pages through results by pageNumber.
 * initData calls refresh. loadData replaces the adapter items with the fetched page, and loadMore
 * appends the page to them. Both then pass the page to finishLoad, and on failure they only stop
 * the refresh spinner. Tapping a template that has a zip URL builds an editor route, launches it,
 * and then finishes every activity except MainActivity.
 */
package com.fenmevia.belribex

import android.support.v7.widget.StaggeredGridLayoutManager
import android.text.TextUtils
import android.view.View
import com.fenmevia.belribex.base.RefreshActivity
import com.fenmevia.belribex.edit.adapter.ImageGridAdapter
import com.fenmevia.belribex.util.BelribexApi
import com.belribex.commons.adapter.BaseRecyclerAdapter
import kotlinx.android.synthetic.main.activity_refresh.*

class MoreTmpActivity : RefreshActivity() {

    companion object

    private val adapter by lazy {
        ImageGridAdapter(this)
    }

    override val toolbarTitle: String = "模版"

    override fun loadData() {
        BelribexApi.getTemplateList(this,
            pageNumber,
            {
                adapter.setItems(it, true)
                // The flag is true here and false in loadMore, which is the only difference
                // between the two calls besides setItems versus addItems.
                finishLoad(it, true)
            },
            {
                refreshLayout.isRefreshing = false
            })
    }

    override fun loadMore() {
        BelribexApi.getTemplateList(this,
            pageNumber,
            {
                adapter.addItems(it)
                finishLoad(it, false)
            },
            {
                refreshLayout.isRefreshing = false
            })
    }

    override fun initView() {
        recyclerView.addItemDecoration(adapter.mItemDecoration)
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(itemView: View, position: Int) {
                val imageItem = adapter.getItem(position)
                // Taps on a missing item, or on a template without a zip URL, are ignored because
                // the route needs that URL.
                if (imageItem == null || TextUtils.isEmpty(imageItem.zipUrl)) return
                val url: String =
                    "belribex://photo/editor?type=template&templateUrl=" + imageItem.zipUrl + "&templateMd5=" + imageItem.md5
                RouterActivity.launchWithDefaultAdType(this@MoreTmpActivity, url)
                // Called after the launch, so the router is started from this activity while it is
                // still open.
                BelribexApplication.thisApp.finishAllExcept(MainActivity::class.java)
            }
        })
    }


    override fun initData() {
        refresh()
    }
}
