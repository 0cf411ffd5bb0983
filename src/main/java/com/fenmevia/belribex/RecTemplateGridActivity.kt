/*
 * Lists recommended templates in a two-column staggered grid with pull-to-refresh and load-more,
 * fetching pages from "discover/rec/template". pageIndex holds the next page to request and is
 * shared by loading, item taps and returned results. Tapping an item publishes the whole adapter
 * list on the application object and opens RecTemplateActivity with pageIndex and the tapped
 * position; when that screen returns, onActivityResult adopts its page and scrolls back to its
 * position. EventBus ItemsState events, received on the main thread between onCreate and
 * onDestroy, append to or replace the grid's items.
 */
package com.fenmevia.belribex

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.widget.ImageView
import com.fenmevia.belribex.adapter.ThumbnailAdapter
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.Work
import com.fenmevia.belribex.event.DownloadModels
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.RefreshLayoutHelper
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.util.ToolbarHelper
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.refresh.RefreshLayout
import com.belribex.commons.base.BaseActivity as TransitionUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RecTemplateGridActivity: BaseActivity() {

  private val mTemplateAdapter: ThumbnailAdapter by lazy { ThumbnailAdapter(this) }

  /**
   * Next page to request: a successful refresh resets it to 1, and each non-empty page adds one.
   * For example, a refresh that returns items leaves it at 2, so the next load-more asks for index
   * 2.
   */
  private var pageIndex = 1

  companion object {}

  override fun finish() {
    super.finish()
    TransitionUtils.pushHorizontal(this, false)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.b7)
    StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.e6))
    StatusBarHelper.setDarkStatusBarMode(this)
    initData()
    EventBus.getDefault().register(this)
  }

  override fun onDestroy() {
    super.onDestroy()
    // Paired with register in onCreate; without it the bus would keep delivering events to a
    // destroyed activity.
    EventBus.getDefault().unregister(this)

  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (resultCode == Activity.RESULT_OK && requestCode == RecTemplateActivity.getRequestCode() && data != null) {
      // If the detail screen sent no page, the current pageIndex is kept, so later load-more
      // continues from whichever page was reached there.
      pageIndex = data.getIntExtra(RecTemplateActivity.getCurrentPageKey(), pageIndex)
      val selectPosition = data.getIntExtra(RecTemplateActivity.getSelectPositionKey(), 0)
      // Wait for the list to lay out before restoring the position
      Handler().postDelayed({
        ((findCachedView(ResourceIds.ViewIds.recyclerView) as RecyclerView).layoutManager as StaggeredGridLayoutManager).scrollToPosition(selectPosition)
      }, 200)
    }
  }

  override fun initView() {

  }

  override fun initData() {
    ToolbarHelper.setTitle(findCachedView(ResourceIds.ViewIds.layoutToolBar)!!, getString(R.string.mu))
    val ivLeft = findCachedView(ResourceIds.ViewIds.layoutToolBar)!!.findViewById(R.id.ky) as ImageView
    ivLeft.setImageResource(R.drawable.vs)
    ivLeft.setOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View) {
        com.growingio.android.sdk.b.g.ʻ(this, view)
        onBackPressed()
      }
    })
    mTemplateAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
      override fun onItemClick(view: View, position: Int) {
        // The detail screen reads the same works through the application object; the cast requires
        // getItems() to return an ArrayList of Work, or it throws.
        val list = mTemplateAdapter.getItems()
        BelribexApplication.thisApp.workList = list as ArrayList<Work>
        RecTemplateActivity.start(this@RecTemplateGridActivity, pageIndex, position)
      }

    })
    (findCachedView(ResourceIds.ViewIds.recyclerView) as RecyclerView).itemAnimator = null
    (findCachedView(ResourceIds.ViewIds.recyclerView) as RecyclerView).layoutManager = StaggeredGridLayoutManager(
      2, StaggeredGridLayoutManager.VERTICAL)
    (findCachedView(ResourceIds.ViewIds.recyclerView) as RecyclerView).adapter = mTemplateAdapter
    RefreshLayoutHelper.setRefreshColors(findCachedView(ResourceIds.ViewIds.refreshLayout) as RefreshLayout)
    (findCachedView(ResourceIds.ViewIds.refreshLayout) as RefreshLayout).setOnRefreshListener(
      object : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
          loadTemplates(true)
        }
      })
    (findCachedView(ResourceIds.ViewIds.refreshLayout) as RefreshLayout).setOnLoadMoreListener(
      object : RefreshLayout.OnLoadMoreListener {
        override fun onLoadMore() {
          loadTemplates(false)
        }

      })
    // Deferred to a later main-thread message, so the spinner is switched on after initData
    // returns, while the first request is started right away below.
    Handler().post {
      (findCachedView(ResourceIds.ViewIds.refreshLayout) as RefreshLayout).setRefreshing(
        true)
    }
    loadTemplates(true)
  }

  private fun loadTemplates(refresh: Boolean) {
    val aboutParams = hashMapOf<String, String>()
    // A refresh always asks for page 1 whatever pageIndex holds; load-more asks for pageIndex.
    aboutParams["index"] = (if (refresh) 1 else pageIndex).toString()

    ApiRequests.newGetRequest(this, "discover/rec/template").tag(this).params(
      aboutParams).execute(object : ApiCallback<ApiResult<Work>>(ApiResult::class.java, this@RecTemplateGridActivity) {
      override fun onSuccess(apiResult: ApiResult<Work>) {
        // The old items are cleared only once a refresh response arrives, so a failed refresh
        // leaves the grid unchanged.
        if (refresh) {
          pageIndex = 1
          mTemplateAdapter.clear(true)
        }
        val dataList = apiResult.dataList
        // A null or empty page leaves pageIndex unchanged, so the next load-more asks for the same
        // index again.
        if (dataList?.isNotEmpty() == true) {
          pageIndex++
          mTemplateAdapter.addItems(dataList)
        }
      }

      override fun onError(response: com.lzy.okgo.model.Response<ApiResult<Work>>?) {
        super.onError(response)
      }

      // Stops whichever indicator this request started, the refresh spinner or the load-more
      // footer, and skips this when the refresh layout cannot be found.
      override fun onAfter() {
        super.onAfter()
        if (findCachedView(ResourceIds.ViewIds.refreshLayout) != null) {
          if (refresh) {
            (findCachedView(ResourceIds.ViewIds.refreshLayout) as RefreshLayout).setRefreshing(false)
          } else {
            (findCachedView(ResourceIds.ViewIds.refreshLayout) as RefreshLayout).setLoading(false)
          }
        }
      }

    })
  }

  /**
   * With isSelectAll the grid's items are replaced by the event's list, and otherwise the list is
   * appended. A null or empty list is ignored entirely, even when isSelectAll is set.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onMessageEvent(event: DownloadModels.ItemsState) {
    val items = event.items
    items?.let {
      if (it.isNotEmpty()) {
        if (event.isSelectAll) {
          mTemplateAdapter.clear(false)
        }
        mTemplateAdapter.addItems(it as ArrayList<Work>)
      }
    }
  }


  private val viewCache = HashMap<Int, View?>()

  /**
   * Same per-id cache as in RecTemplateActivity: a null result is stored but looked up again on
   * the next call.
   */
  override fun findCachedView(id: Int): View? {
    var cachedView: View? = viewCache[id]
    if (cachedView == null) {
      cachedView = findViewById(id)
      viewCache[id] = cachedView
    }
    return cachedView
  }
}
