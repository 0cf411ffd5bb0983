/*
 * Shows one topic's works in a three-column grid, with pull-to-refresh and paged loading. The
 * companion launchers send flow or type 1 topics to TopicWorkActivity and open this screen
 * otherwise. When only an id was passed, lazyLoad fetches the topic detail for the name first; in
 * every case loadWorks then fetches pages. Each response replaces banner placements through the
 * adapter's diffHelper and appends works to both the adapter and workList. Edit events from
 * EventDispatcher reload the feed, or defer the reload to onResume while paused; EventBus download
 * events swap updated works into the grid.
 */
package com.fenmevia.belribex

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.fenmevia.belribex.adapter.WorkAdapter
import com.fenmevia.belribex.base.LazyLoadActivity
import com.fenmevia.belribex.base.LoadingView2
import com.fenmevia.belribex.edit.cache.EventDispatcher
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.MediaItem
import com.fenmevia.belribex.entity.PairItem
import com.fenmevia.belribex.entity.Topic
import com.fenmevia.belribex.entity.TopicBanner
import com.fenmevia.belribex.entity.TopicDetail
import com.fenmevia.belribex.entity.TopicResult
import com.fenmevia.belribex.entity.WorkBean
import com.fenmevia.belribex.entity.WorkEntity
import com.fenmevia.belribex.entity.WorkItem
import com.fenmevia.belribex.event.DownloadModels
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.AnalyticsHelper
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.RefreshLayoutHelper
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.util.ToolbarHelper
import com.fenmevia.belribex.widget.ToastHelper
import kotlinx.android.synthetic.main.bq.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.HashMap

class TopicActivity : LazyLoadActivity(), EventDispatcher.EventListener {

  private val topicWorkAdapter by lazy { WorkAdapter(this) }
  /**
   * Set by onEvent when a change arrives while the screen is paused, and cleared and acted on in
   * onResume.
   */
  private var pendingRefresh = false
  private var isResumed = false
  private var topicName = ""
  private var topicId = ""
  /**
   * The next page to request: a successful refresh sets it to 1 and each non-empty page adds one,
   * so after the first page arrives it is 2.
   */
  private var pageIndex = 1
  /**
   * Works received so far, in arrival order and without banners; a click rebuilds the full feed
   * from this list.
   */
  private val workList = ArrayList<WorkBean>()
  /**
   * Banners from the latest response that carried any; each such response replaces the list rather
   * than adding to it.
   */
  private val bannerList = ArrayList<TopicBanner>()

  companion object {
    private const val pageSize = 20
    private const val extraTopicName = "topicName"
    private const val extraTopicId = "topicId"

    private fun launchDirect(activity: Activity, topicName: String, topicId: String) {
      val intent = Intent(activity, TopicActivity::class.java)
      intent.putExtra(extraTopicName, topicName)
      intent.putExtra(extraTopicId, topicId)
      activity.startActivity(intent)
      // Called with true after starting the screen; finish makes the matching call with false.
      com.belribex.commons.base.BaseActivity.pushHorizontal(activity, true)
    }

    fun launch(activity: Activity, topicName: String, topicId: String, type: Int) {
      // Type 1 opens TopicWorkActivity at page 1, position 0; any other value opens this screen.
      if (type == 1) {
        TopicWorkActivity.launch(activity, topicName, topicId, 1, 0)
      } else {
        launchDirect(activity, topicName, topicId)
      }
    }

    fun launchFromBean(activity: Activity, topicBean: Topic) {
      if (topicBean.getFlow() == 1) {
        TopicWorkActivity.launch(activity, topicBean.getTopicName(), topicBean.getTopicId(), 1, 0)
      } else {
        launchDirect(activity, topicBean.getTopicName(), topicBean.getTopicId())
      }
    }
  }

  override fun finish() {
    super.finish()
    com.belribex.commons.base.BaseActivity.pushHorizontal(this, false)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.bq)
    StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.e6))
    StatusBarHelper.setDarkStatusBarMode(this)
    initView()
    initData()

    // Registered only after the views and adapter exist; both registrations are undone in
    // onDestroy.
    EventBus.getDefault().register(this)
    EventDispatcher.addListener(this)
  }

  override fun onDestroy() {
    super.onDestroy()
    EventBus.getDefault().unregister(this)
    EventDispatcher.removeListener(this)
  }

  override fun onResume() {
    super.onResume()
    isResumed = true
    if (pendingRefresh) {
      pendingRefresh = false
      // Runs the reload that onEvent deferred while the screen was paused.
      lazyLoad()
    }
  }


  override fun onPause() {
    super.onPause()
    isResumed = false
  }

  override fun initView() {
    layoutToolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.e6))
    val ivLeft = layoutToolBar.findViewById<ImageView>(R.id.ky)
    ivLeft.setImageResource(R.drawable.vs)
    ivLeft.setOnClickListener(View.OnClickListener { onBackPressed() })

  }

  override fun initData() {
    topicWorkAdapter.listener = object : WorkAdapter.OnWorkClickListener {
      override fun onWorkClick(workBean: WorkBean) {
        // banners are inserted back at their list positions so indices match the full feed
        val list = ArrayList<WorkBean>().apply {
          addAll(workList)
          for (topicBannerBean in bannerList) {
            // Positions are 1-based, so position 3 goes in at index 2. An index equal to the size
            // appends, and a larger index skips that banner.
            val i = topicBannerBean.position.toInt() - 1
            if (i <= size) {
              add(i, topicBannerBean.bannerInfo)
            }
          }
        }
        // The merged list is stored on the application object before launch, and cp is the clicked
        // work's index in that merged list.
        BelribexApplication.thisApp.workList = list
        val cp = list.indexOf(workBean)
        // indexOf returns -1 when the work is not in the merged list, and then nothing is
        // launched.
        if (cp != -1) {
          TopicWorkActivity.launch(this@TopicActivity, topicName, topicId, pageIndex, cp)
        }
      }
    }

    topicWorkAdapter.presenter = TopicStatisticsCallback()
    rvTopicWork.itemAnimator = null
    rvTopicWork.layoutManager = GridLayoutManager(this@TopicActivity, 3, GridLayoutManager.VERTICAL, false)
    rvTopicWork.adapter = topicWorkAdapter
    (rvTopicWork.layoutManager as GridLayoutManager).setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
      override fun getSpanSize(position: Int): Int {
        if (topicWorkAdapter.items[position] !is WorkEntity &&
            topicWorkAdapter.items[position] !is PairItem &&
            topicWorkAdapter.items[position] is WorkItem) {
          return 2
        }
        return 1
      }
    })
    RefreshLayoutHelper.setRefreshColors(refreshLayout)
    refreshLayout.setOnRefreshListener { reloadFirstPage() }
    // Load-more asks for the page stored in pageIndex and appends it, unlike a refresh, which
    // always asks for page 1.
    refreshLayout.setOnLoadMoreListener { loadWorks(topicId, topicName, pageIndex, false) }
    topicId = intent.getStringExtra(extraTopicId)
    topicName = intent.getStringExtra(extraTopicName)
    ToolbarHelper.setTitle(layoutToolBar, "#$topicName")
  }

  override fun lazyLoad() {
    // Posted to the main looper, so the indicator turns on after this call returns rather than
    // during it.
    Handler().post {
      refreshLayout.setRefreshing(true)
    }
    // An empty name means only an id was passed, so the detail is fetched first and setTopicInfo
    // then loads the works.
    if (this.topicName.isEmpty()) {
      loadTopicInfo(this.topicId)
    } else {
      loadWorks(this.topicId, this.topicName, this.pageIndex, true)
    }
  }

  override fun shouldLoad(): Boolean {
    // Loading is needed only while the adapter holds no items.
    return topicWorkAdapter.isEmpty
  }

  override fun showOffline() {
    // The message shown depends on whether the network is available.
    if (!BelribexApplication.isNetworkAvailable()) {
      Toast.makeText(this@TopicActivity, getString(R.string.gh), Toast.LENGTH_SHORT).show()
    } else {
      Toast.makeText(this@TopicActivity, getString(R.string.ge), Toast.LENGTH_SHORT).show()
    }
  }

  private fun loadTopicInfo(topicId: String) {
    val param = HashMap<String, String>().apply {
      put("topicId", topicId)
    }
    ApiRequests.newGetRequest(this@TopicActivity, "topic/detail")
        .params(param)
        .tag(this@TopicActivity)
        .execute(object : ApiCallback<ApiResult<TopicDetail>>(ApiResult::class.java, this@TopicActivity as LoadingView2) {
          override fun onSuccess(result: ApiResult<TopicDetail>) {
            // Null data stops the refresh indicator and does not load any works.
            if (result.data != null) {
              setTopicInfo(result.data!!)
            } else {
              if (refreshLayout != null) {
                refreshLayout.setRefreshing(false)
              }
            }
          }

          override fun onError(e: com.lzy.okgo.model.Response<ApiResult<TopicDetail>>?) {
            super.onError(e)
            if (refreshLayout != null) {
              refreshLayout.setRefreshing(false)
            }
            ToastHelper.showStatusToast(this@TopicActivity)
          }

          // Left empty, so the indicator is stopped in onSuccess and onError instead.
          override fun onAfter() {
          }

          override fun onBefore(request: com.lzy.okgo.request.base.Request<ApiResult<TopicDetail>, out com.lzy.okgo.request.base.Request<*, *>>?) {
          }
        })
  }

  private fun setTopicInfo(topicBean: TopicDetail) {
    topicName = topicBean.topicName!!
    // The toolbar title changes only when the detail supplies a non-empty name; the works load
    // either way.
    if (!TextUtils.isEmpty(topicName)) {
      ToolbarHelper.setTitle(layoutToolBar, "#${topicName}")
    }
    loadWorks(topicId, topicName, pageIndex, true)
  }

  private fun loadWorks(topicId: String, topicName: String, pageIndex: Int, refresh: Boolean) {
    val params = HashMap<String, String>().apply {
      // The id is preferred; the name is sent only when the id is empty, and when both are empty
      // neither key is sent.
      if (topicId.isNotEmpty()) {
        put("topicId", topicId)
      } else if (topicName.isNotEmpty()) {
        put("topicName", topicName)
      }
      // A refresh always requests index 1. After a refresh returns 20 works, pageIndex is 2, so
      // the next load-more requests index 2.
      put("index", (if (refresh) 1 else pageIndex).toString())
      put("count", pageSize.toString())
    }
    ApiRequests.newGetRequest(this@TopicActivity, "topic/worknew")
        .params(params)
        .tag(this@TopicActivity)
        .execute(object : ApiCallback<ApiResult<TopicResult>>(ApiResult::class.java, this@TopicActivity as LoadingView2) {
          override fun onSuccess(result: ApiResult<TopicResult>) {
            // The reset runs before the data check below, so a refresh whose response has no data
            // still empties the grid and workList.
            if (refresh) {
              this@TopicActivity.pageIndex = 1
              refreshLayout.setLoadMoreEnabled(true)
              topicWorkAdapter.diffHelper.reset()
              topicWorkAdapter.clear(true)
              workList.clear()
            }

            val topicResult = result.data ?: return
            val workList = topicResult.workList
            val bannerList = topicResult.bannerList
            val topicInfo = topicResult.topicInfo

            if (null != topicInfo) {
              // The join button is shown for every topic except the one name compared here.
              if ("星探推荐" != this@TopicActivity.topicName) {
                ivJoin.visibility = View.VISIBLE
              }
              if (!TextUtils.isEmpty(topicInfo.jumpContent)) {
                ivJoin.setOnClickListener {
                  // Content using the app's own scheme goes through RouterActivity; anything else
                  // opens in WebActivity.
                  if (!topicInfo.jumpContent.startsWith("belribex://")) {
                    WebActivity.start(this@TopicActivity, topicInfo.jumpContent)
                  } else {
                    RouterActivity.launchWithDefaultAdType(this@TopicActivity,
                        topicInfo.jumpContent)
                  }
                }
              } else {
                ivJoin.setOnClickListener {
                  // With no jump content, join opens photo selection with this topic's name
                  // attached.
                  val mediaInfo = MediaItem().apply {
                    setTopicName(this@TopicActivity.topicName)
                  }
                  SelectPhotoActivity.start(this@TopicActivity, mediaInfo)
                }
              }
              // Only topics of type "2" are tracked as supertopic views.
              if ("2" == topicInfo.type) {
                AnalyticsHelper.trackSupertopicView(this@TopicActivity, topicName)
              }
            }

            if (null != bannerList && bannerList.isNotEmpty()) {
              val bigItemList = ArrayList<WorkItem>()
              for (i in bannerList.indices) {
                val topicBannerBean = bannerList[i]
                val x = topicBannerBean.location.toInt()
                val y = topicBannerBean.spaceLine.toInt()
                val bannerInfo = topicBannerBean.bannerInfo
                val postion = topicBannerBean.position.toInt()
                // Each banner becomes a WorkItem built from its location, spaceLine, bannerInfo
                // and 1-based position.
                bigItemList.add(WorkItem(x, y, bannerInfo, postion))
              }
              // 广告
              this@TopicActivity.bannerList.clear()
              this@TopicActivity.bannerList.addAll(bannerList)
              // setItems replaces the adapter's banner placements, and the full redraw below shows
              // them.
              topicWorkAdapter.diffHelper.setItems(bigItemList)
              topicWorkAdapter.notifyDataSetChanged()
            }


            if (null != workList && workList.isNotEmpty()) {
              // Advanced once per non-empty page, whatever its size.
              this@TopicActivity.pageIndex++
              val showItems = ArrayList<WorkEntity>()
              var i = 0
              val len = workList.size
              while (i < len) {
                showItems.add(WorkEntity(workList[i]))
                i++
              }
              topicWorkAdapter.addItems(showItems)
              this@TopicActivity.workList.addAll(workList)
            }
            // A missing or short page ends paging: 12 works is fewer than pageSize (20), so
            // load-more is turned off.
            if (null == workList || workList.size < pageSize) {
              refreshLayout.setLoadMoreEnabled(false)
            }
          }

          override fun onBefore(request: com.lzy.okgo.request.base.Request<ApiResult<TopicResult>, out com.lzy.okgo.request.base.Request<*, *>>?) {

          }

          override fun onAfter() {
            super.onAfter()
            if (refreshLayout != null) {
              // Stops whichever indicator this request started: the refresh spinner for a refresh,
              // the load-more footer otherwise.
              if (refresh) {
                refreshLayout.setRefreshing(false)
              } else {
                refreshLayout.setLoading(false)
              }
            }
          }
        })
  }

  private fun reloadFirstPage() {
    // A refresh always fetches the first page; the counter is reset when it arrives, so later
    // pages count from 2 and a failed refresh keeps paging where it was.
    refreshLayout.setLoadMoreEnabled(true)
    // The pageIndex argument has no effect here, because refresh forces index 1.
    loadWorks(topicId, topicName, pageIndex, true)
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onMessageEvent(event: DownloadModels.ItemHolder) {
    // Events with a null item are ignored.
    event.item?.let { downLoadItem ->
      for (item in topicWorkAdapter.items) {
        // Only the first grid entry whose tid matches is replaced.
        if (item is WorkEntity && item.workBean.tid == downLoadItem.tid) {
          topicWorkAdapter.replaceItem(item, WorkEntity(downLoadItem))
          break
        }
      }
    }
  }

  override fun onEvent(changes: String?, wtid: String?, price: Int) {
    // A change of "2" reloads regardless of price, and "0" or "1" reload only when price is 0; any
    // other change is ignored. Each reload runs now if the screen is resumed and is otherwise
    // deferred to onResume.
    if (changes == "2") {
      if (isResumed) {
        lazyLoad()
      } else {
        pendingRefresh = true
      }
    } else if (price == 0) {
      when (changes) {
        "0", "1" -> {
          if (isResumed) {
            lazyLoad()
          } else {
            pendingRefresh = true
          }
        }
      }
    }
  }
}
