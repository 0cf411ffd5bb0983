/*
 * Base screen for a paged list with pull-to-refresh: onCreate inflates R.layout.b9, wires the
 * RefreshLayout listeners, sets up the toolbar title and back button, and then calls initView and
 * initData. pageNumber is the next page to load. A pull or refresh() resets it to 1 and calls
 * loadData, load-more calls loadMore, and finishLoad advances the page and stops the indicators.
 */
package com.fenmevia.belribex.base

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.growingio.android.sdk.b.g
import com.fenmevia.belribex.R
import com.fenmevia.belribex.ResourceIds
import com.fenmevia.belribex.util.RefreshLayoutHelper
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.util.ToolbarHelper
import com.belribex.commons.refresh.RefreshLayout
import java.util.HashMap

abstract class RefreshActivity : BaseActivity() {
    abstract val toolbarTitle: String
    /**
     * Starts at 1, and finishLoad adds one for each finished page.
     */
    protected var pageNumber = 1
    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before any findCachedView call, so lookups hit the inflated layout.
        setContentView(R.layout.b9)
        StatusBarHelper.makeStatusBarTranslucent(this)
        (findCachedView(ResourceIds.ViewIds.refreshLayout) as RefreshLayout).setOnLoadMoreListener { this@RefreshActivity.loadMore() }
        (findCachedView(ResourceIds.ViewIds.refreshLayout) as RefreshLayout).setOnRefreshListener {
            // A pull restarts at page 1 and re-enables load-more, which a short last page may have
            // turned off.
            pageNumber = 1
            (findCachedView(ResourceIds.ViewIds.refreshLayout) as RefreshLayout).isLoadMoreEnabled = true
            loadData()
        }
        RefreshLayoutHelper.setRefreshColors(findCachedView(ResourceIds.ViewIds.refreshLayout) as RefreshLayout)

        // layoutToolBar must exist in the layout, or !! throws.
        findCachedView(ResourceIds.ViewIds.layoutToolBar)!!.let {
            ToolbarHelper.setTitleWithColor(it, toolbarTitle, Color.parseColor("#FF454547"))
        }

        findCachedView(ResourceIds.ViewIds.layoutToolBar)!!.let {
            // R.id.ky inside the toolbar becomes the close icon and runs onBackPressed.
            val imgClose = it.findViewById<ImageView>(R.id.ky)!!
            imgClose.setImageResource(R.drawable.nl)
            imgClose.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    g.ʻ(this, v)
                    onBackPressed()
                }
            })
        }


        (findCachedView(ResourceIds.ViewIds.tvTitle) as TextView).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)

        // Called last, so subclasses see the list and toolbar already configured.
        initView()
        initData()
    }

    override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * Same reset as a pull, plus isRefreshing=true so the indicator shows without a gesture.
     */
    fun refresh() {
        pageNumber = 1
        (findCachedView(ResourceIds.ViewIds.refreshLayout) as RefreshLayout).isLoadMoreEnabled = true
        (findCachedView(ResourceIds.ViewIds.refreshLayout) as RefreshLayout).isRefreshing = true
        loadData()
    }

    /**
     * Example: a first page of 20 items moves pageNumber from 1 to 2 and keeps load-more on, and a
     * next page of 7 moves it to 3 and turns load-more off. A null list counts as the last page.
     * fromRefresh picks which indicator to stop.
     */
    fun finishLoad(list: List<*>?, fromRefresh: Boolean) {
        pageNumber++
        if (list == null || list.size < 20) {
            (findCachedView(ResourceIds.ViewIds.refreshLayout) as RefreshLayout).isLoadMoreEnabled = false
        }
        if (fromRefresh) {
            (findCachedView(ResourceIds.ViewIds.refreshLayout) as RefreshLayout).isRefreshing = false
        } else {
            (findCachedView(ResourceIds.ViewIds.refreshLayout) as RefreshLayout).isLoading =false
        }
    }

    abstract fun loadData()
    abstract fun loadMore()
}
