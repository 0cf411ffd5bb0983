/*
 * Shows one discover category as a paged three-column grid of works, with optional banner rows,
 * loaded from the "discover/category/template" request with pull-to-refresh and load-more.
 * initView reads the category and banners from the arguments and registers with EventBus.
 * onViewClick wires click handling, the grid, scroll behaviour and the refresh listeners, and
 * lazyLoad fetches the first page. A click flattens the adapter rows into a work list kept on the
 * application before the detail screen opens. A result from that screen restores the page counter
 * and scroll position, and EventBus events add or replace works in the same adapter.
 */
package com.fenmevia.belribex.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Toast
import com.fenmevia.belribex.DiscoverCategoryDetailActivity
import com.fenmevia.belribex.MainActivity
import com.fenmevia.belribex.R
import com.fenmevia.belribex.BelribexApplication
import com.fenmevia.belribex.adapter.HomeAdapter2
import com.fenmevia.belribex.base.LayoutFragment
import com.fenmevia.belribex.base.LoadingView2
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.BannerListItem
import com.fenmevia.belribex.entity.Category
import com.fenmevia.belribex.entity.DoubleItem
import com.fenmevia.belribex.entity.ListItem
import com.fenmevia.belribex.entity.WorkBean
import com.fenmevia.belribex.entity.WorkParcelItem
import com.fenmevia.belribex.event.DownloadModels
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.DensityUtil
import com.fenmevia.belribex.util.MarkerTwo
import com.fenmevia.belribex.util.RefreshLayoutHelper
import com.fenmevia.belribex.widget.ToastHelper
import com.belribex.commons.refresh.RefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DiscoverCategoryFragment : LayoutFragment() {

    /**
     * Read from the "bundleCategory" argument in initView; its type and itemId, when present,
     * become request parameters.
     */
    private var mCategory: Category? = null
    /**
     * Receives the vertical delta dy of every scroll of the grid.
     */
    var pageListener: ((Int) -> Unit)? = null
    /**
     * Index of the next page to request: loadCategoryItems sets it to the loaded page plus one,
     * and a result from the detail screen can overwrite it.
     */
    private var currentPage = 1
    /**
     * Lookup cache for findCachedViewOrNull, created on first use and emptied in onDestroyView.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Built on first access with requireActivity(), so that first access must happen while the
     * fragment is attached.
     */
    val mCategoryAdapter: HomeAdapter2 by lazy {
        HomeAdapter2(requireActivity())
    }

    override fun getLayoutId() = R.layout.e_

    override fun onResume() {
        super.onResume()
        // Auto play only resumes when the fragment is the visible page; setUserVisibleHint handles
        // later visibility changes.
        if (userVisible && activity != null) {
            mCategoryAdapter.startAutoPlay()
        }

        refresh()
    }

    override fun onPause() {
        super.onPause()

        if (activity != null) {
            mCategoryAdapter.stopAutoPlay()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        //ALWAYS remember to unregister
        EventBus.getDefault().unregister(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (activity != null) {
                mCategoryAdapter.startAutoPlay()
            }
        } else {
            if (activity != null) {
                mCategoryAdapter.stopAutoPlay()
            }
        }
    }

    override fun onViewClick(view: View) {
        // Both handlers rebuild the same flat work list from the current adapter rows. The detail
        // screen receives that list through BelribexApplication.thisApp.workList, not through the
        // intent.
        mCategoryAdapter.listener = object : HomeAdapter2.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // A WorkParcelItem adds one work and a DoubleItem adds its top and, if present,
                // its bottom work. Banners and other row types add nothing.
                val tempWorks = ArrayList<WorkBean>()

                //通过 直接遍历集合  元素 以及如果存在多图 情况  排除或扩展
                for (item in mCategoryAdapter.items) {
                    if (item is WorkParcelItem) {
                        tempWorks.add(item.workBean)
                    } else if (item is DoubleItem) {
                        tempWorks.add(item.topItem.workBean)
                        if (item.bottomItem != null) {
                            tempWorks.add(item.bottomItem.workBean)
                        }
                    }
                }

                if (tempWorks.size >= 0) {
                    BelribexApplication.thisApp.workList = tempWorks
                    // The raw adapter position is passed on together with the current page
                    // counter.
                    DiscoverCategoryDetailActivity.start(this@DiscoverCategoryFragment, mCategory, currentPage, position)
                }
            }

            override fun onBannerClick(rowPosition: Int, position: Int) {
                // Turns a row index into an index in the flat work list. A DoubleItem met while
                // the target is still ahead adds one, because that row holds two works. A banner
                // met while the target is ahead subtracts one. For example, rows [work, work,
                // banner, work] with rowPosition 3: at the banner, 3 > 2 gives 2, which is the
                // last work's index. With rows [double, work] and rowPosition 1: 1 > 0 gives 2,
                // which is the work after the pair.
                var tempPosition = rowPosition

                val tempWorks = ArrayList<WorkBean>()

                //通过 直接遍历集合  元素 以及如果存在多图 情况  排除或扩展
                for (item in mCategoryAdapter.items) {
                    if (item is WorkParcelItem) {
                        tempWorks.add(item.workBean)
                    } else if (item is DoubleItem) {
                        if (tempPosition > tempWorks.size) {
                            tempPosition++
                        } else if (tempPosition == tempWorks.size && position == 2) {
                            tempPosition++
                        }
                        tempWorks.add(item.topItem.workBean)
                        if (item.bottomItem != null) {
                            tempWorks.add(item.bottomItem.workBean)
                        }
                    } else if (item is BannerListItem) {
                        if (tempPosition > tempWorks.size) {
                            tempPosition--
                        }
                    }
                }

                if (tempWorks.size >= 0) {
                    BelribexApplication.thisApp.workList = tempWorks
                    DiscoverCategoryDetailActivity.start(this@DiscoverCategoryFragment, mCategory, currentPage, tempPosition)
                }
            }
        }

        // CategoryCallback has no members of its own here; it only supplies the MarkerTwo type the
        // adapter expects.
        mCategoryAdapter.dataHelper = CategoryCallback()

        // The same manager is given to the adapter and to the RecyclerView so both use one span
        // lookup.
        val manager = GridLayoutManager(activity, 3)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // 广告占两格，其余占一格
                val item = mCategoryAdapter.getItem(position)
                return if (item is WorkParcelItem) {
                    1
                } else if (item is DoubleItem) {
                    1
                } else if (item is BannerListItem) {
                    2
                } else {
                    1
                }
            }
        }

        mCategoryAdapter.layoutManager = manager

        findCachedViewOrNull<RecyclerView>(R.id.rvFeed)!!.layoutManager = manager
        findCachedViewOrNull<RecyclerView>(R.id.rvFeed)!!.adapter = mCategoryAdapter
        findCachedViewOrNull<RecyclerView>(R.id.rvFeed)!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Holds the latest state from onScrollStateChanged; -1 means none, or just reset.
            private var scrollState = -1
            private val handler = Handler()
            // Runs only 20 ms after the last onScrolled of a fling, because each scroll callback
            // removes the pending run first. It sends a synthetic ACTION_CANCEL to the list.
            private val resetRunnable = Runnable {
                // 状态重置
                scrollState = -1
                if (findCachedViewOrNull<RecyclerView>(R.id.rvFeed) != null)
                    findCachedViewOrNull<RecyclerView>(R.id.rvFeed)!!.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0f, 0f, 0))
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val refreshLayout = findCachedViewOrNull<RefreshLayout>(R.id.refreshLayout)!!
                // Pull-to-refresh is enabled only while the list cannot scroll further up, that
                // is, while it is at the top.
                refreshLayout.setEnabled(!recyclerView.canScrollVertically(-1))

                handler.removeCallbacks(resetRunnable)
                // 惯性滚动中，延迟发送取消事件
                if (scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                    handler.postDelayed(resetRunnable, 20)
                }
                pageListener?.invoke(dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                scrollState = newState
            }
        })

        // The top and bottom paddings are given in dp and converted to pixels for the current
        // density.
        findCachedViewOrNull<RecyclerView>(R.id.rvFeed)!!.setPadding(0, DensityUtil.dip2px(BelribexApplication.thisApp, 11f), 0, DensityUtil.dip2px(BelribexApplication.thisApp, 20f))

        //下拉控件
        findCachedViewOrNull<RefreshLayout>(R.id.refreshLayout)!!.setPadding(0, 0, 0, DensityUtil.dip2px(BelribexApplication.thisApp, 45f))

        RefreshLayoutHelper.setRefreshColors(findCachedViewOrNull<RefreshLayout>(R.id.refreshLayout)!!)
        findCachedViewOrNull<RefreshLayout>(R.id.refreshLayout)!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadCategoryItems(true)
            }
        })

        //加载控件
        findCachedViewOrNull<RefreshLayout>(R.id.refreshLayout)!!.setOnLoadMoreListener(object : RefreshLayout.OnLoadMoreListener {
            override fun onLoadMore() {
                loadCategoryItems(false)
            }
        })
    }

    /**
     * If rvFeed is missing, the !! throws and the catch calls ensureMainActivityTab at once
     * instead of waiting for layout.
     */
    private fun addLayoutListener() {
        try {
            val view = findCachedViewOrNull<RecyclerView>(R.id.rvFeed)!!
            view.viewTreeObserver.addOnGlobalLayoutListener(LayoutListener(view, this))
        } catch (e: Exception) {
            e.printStackTrace()
            ensureMainActivityTab()
        }
    }

    /**
     * Does nothing unless the host activity is MainActivity; otherwise it shows the tab bar and
     * sets pendingMessageOpen.
     */
    private fun ensureMainActivityTab() {
        if (activity is MainActivity) {
            (activity as MainActivity).showTabBar()
            (activity as MainActivity).pendingMessageOpen = true
        }
    }

    override fun initView() {
        val args = arguments
        if (args != null) {
            mCategory = args.getParcelable("bundleCategory")
            val bannerList = args.getParcelableArrayList<BannerListItem>("bundleBannerList")
            // The layout listener is only installed when banners were passed in.
            if (bannerList != null) {
                mCategoryAdapter.setBanners(bannerList)
                addLayoutListener()
            }
        }

        //ALWAYS remember to register
        EventBus.getDefault().register(this)

    }

    override fun lazyLoad() {
        // Shows the refresh spinner and loads page 1. It is skipped when the view is not created
        // yet, because the lookup then returns null.
        if (findCachedViewOrNull<RefreshLayout>(R.id.refreshLayout) != null) {
            findCachedViewOrNull<RefreshLayout>(R.id.refreshLayout)!!.isRefreshing = true

            loadCategoryItems(true)

        }
    }

    override fun needsLoad(): Boolean {
        // Loading is needed only while attached and the adapter holds no rows.
        return if (activity == null) false else mCategoryAdapter.items.isEmpty()
    }

    override fun showOffline() {
        val act = activity
        if (act == null || act.isFinishing) return
        // Chooses between two messages depending on whether the network is available.
        if (!BelribexApplication.isNetworkAvailable()) {
            val toast = Toast.makeText(act, act.getString(R.string.gh), Toast.LENGTH_SHORT)
            toast.show()
            com.growingio.android.sdk.b.g.ʻ(toast)
            return
        }
        val toast = Toast.makeText(act, act.getString(R.string.ge), Toast.LENGTH_SHORT)
        toast.show()
        com.growingio.android.sdk.b.g.ʻ(toast)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only request code 200 with RESULT_OK and data. A missing "currentPage" extra
        // keeps the current value, and a missing "selectPosition" scrolls to 0.
        if (isAdded && resultCode == Activity.RESULT_OK && requestCode == 200 && data != null) {
            currentPage = data.getIntExtra("currentPage", currentPage)
            val selectPosition = data.getIntExtra("selectPosition", 0)
            // The scroll is delayed 200 ms and skipped if the view is gone by then.
            Handler().postDelayed({
                val view = findCachedViewOrNull<RecyclerView>(R.id.rvFeed) ?: return@postDelayed
                val layoutManager = view.layoutManager as GridLayoutManager
                layoutManager.scrollToPositionWithOffset(selectPosition, 0)
            }, 200)
        }
    }

    private fun loadCategoryItems(refresh: Boolean) {
        // A refresh always asks for page 1; load-more asks for currentPage.
        val page = if (refresh) 1 else currentPage

        val params = HashMap<String, String>()
        if (mCategory != null) {
            if (mCategory!!.type != null) {
                params["type"] = mCategory!!.type!!
            }
            if (mCategory!!.itemId != null) {
                params["itemId"] = mCategory!!.itemId!!
            }
        }

        params["index"] = page.toString()

        ApiRequests
                .newGetRequest(activity, "discover/category/template")
                .tag(this as Any)
                .params(params as Map<String, Any>)
                .execute(object : ApiCallback<ApiResult<WorkBean>>(ApiResult::class.java, this as LoadingView2) {
                    // Overridden with an empty body, so the superclass start handling does not
                    // run.
                    override fun onStart(request: com.lzy.okgo.request.base.Request<ApiResult<WorkBean>, out com.lzy.okgo.request.base.Request<*, *>>?) {}

                    override fun onError(e: com.lzy.okgo.model.Response<ApiResult<WorkBean>>?) {
                        super.onError(e)
                        val act = activity
                        if (act == null || act.isFinishing) return
                        ToastHelper.showStatusToast(act)
                    }

                    // Runs after both success and error, so both the refresh and the load-more
                    // indicators are cleared either way.
                    override fun onFinish() {
                        super.onFinish()
                        if (findCachedViewOrNull<RefreshLayout>(R.id.refreshLayout) != null) {
                            findCachedViewOrNull<RefreshLayout>(R.id.refreshLayout)!!.isRefreshing = false
                            findCachedViewOrNull<RefreshLayout>(R.id.refreshLayout)!!.setLoading(false)
                        }
                    }

                    override fun onSuccess(apiResult: ApiResult<WorkBean>) {
                        val workBeans = apiResult.dataList
                        // An empty or missing page changes nothing: currentPage keeps its value,
                        // and on refresh the old rows stay.
                        if (workBeans == null || workBeans.isEmpty()) return

                        // For example, a refresh loads page 1 and sets this to 2, so the next
                        // load-more requests index 2 and then sets 3.
                        currentPage = page + 1
                        val items = ArrayList<ListItem>()
                        for (workBean in workBeans) {
                            items.add(WorkParcelItem(workBean))
                        }

                        if (refresh) {
                            // The adapter and its section state are cleared only after a
                            // successful refresh, just before the new rows are added.
                            mCategoryAdapter.clear(true)
                            mCategoryAdapter.sectionHelper.reset()
                        }

                        mCategoryAdapter.addItems(items)

                        if (userVisible) {
                            if (activity != null) {
                                mCategoryAdapter.startAutoPlay()
                            }
                        }
                    }
                })
    }

    // 按 id 查找视图并缓存结果，onDestroyView 时清空
    private fun <T : View> findCachedViewOrNull(id: Int): T? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![id]
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById(id)
            viewCache!![id] = view
        }
        @Suppress("UNCHECKED_CAST")
        return view as T?
    }


    /**
     * One-shot listener: it waits until the item at adapter position 0 has been laid out, then
     * removes itself and calls ensureMainActivityTab.
     */
    private class LayoutListener(private val rv: RecyclerView, private val fragment: com.fenmevia.belribex.fragment.DiscoverCategoryFragment) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (rv.layoutManager == null || rv.layoutManager!!.findViewByPosition(0) == null)
                return

            rv.viewTreeObserver.removeOnGlobalLayoutListener(this)
            fragment.ensureMainActivityTab()
        }
    }

    private class CategoryCallback : MarkerTwo

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DownloadModels.ItemsWrapper) {
        if (isAdded) {
            val items = event.items
            if (items == null || items.isEmpty()) return
            if (event.selectAll) {
                mCategoryAdapter.clear(true)
                mCategoryAdapter.sectionHelper.reset()
            }
            val newItems = ArrayList<ListItem>()
            for (item in items) {
                newItems.add(WorkParcelItem(item))
            }

            mCategoryAdapter.addItems(newItems)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DownloadModels.ItemHolder) {
        if (isAdded) {
            val temp = event.item ?: return
            for (item in mCategoryAdapter.items) {
                if (item is WorkParcelItem) {
                    if (item.workBean.tid == temp.tid) {
                        mCategoryAdapter.replaceItem(item, WorkParcelItem(temp))
                        return
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed view hierarchy, so the cache is emptied and a new
        // view is looked up again.
        viewCache?.clear()
    }

    companion object {
        /**
         * The bundle keys here must match the ones initView reads.
         */
        fun newInstance(category: Category, banners: ArrayList<BannerListItem>): com.fenmevia.belribex.fragment.DiscoverCategoryFragment {
            val bundle = Bundle()
            bundle.putParcelable("bundleCategory", category)
            bundle.putParcelableArrayList("bundleBannerList", banners)
            val fragment = com.fenmevia.belribex.fragment.DiscoverCategoryFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
