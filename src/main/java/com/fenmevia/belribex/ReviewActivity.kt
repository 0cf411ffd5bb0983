/*
 * Shows a challenge's result entries as a paged three-column grid, either works or stickers
 * depending on the launch type. start packs the type, id and name into the Intent, and initData
 * reads them back, sets up the grid and refresh layout, and requests page 1. loadData fetches one
 * page of PAGE_SIZE items and either replaces or extends the adapter contents, and currentPage
 * tracks the next page to ask for. Tapping an item stores a copy of the loaded list on the
 * application and opens ReviewWorkActivity at that position. Events received while the activity is
 * registered swap in updated items by tid.
 */
package com.fenmevia.belribex

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.lzy.okgo.model.Response as d_2
import com.fenmevia.belribex.adapter.RankWorkAdapter as ReviewDetailAdapter
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.WorkBean
import com.fenmevia.belribex.event.DownloadModels
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.DensityUtil
import com.fenmevia.belribex.util.RefreshLayoutHelper
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.util.ToolbarHelper
import com.fenmevia.belribex.widget.SpaceItemDecoration
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.refresh.RefreshLayout
import com.belribex.commons.base.BaseActivity as ActivityAnimUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.HashMap

class ReviewActivity : BaseActivity() {

    /**
     * Set from EXTRA_TYPE in initData; TYPE_WORK requests the work endpoint and any other value
     * requests the sticker endpoint, while only TYPE_STICKER switches the adapter to thumbMode.
     */
    private var challengeType = TYPE_WORK
    /************************  data state  *******************/
    private var currentPage = 1
    private lateinit var mChallengeId: String
    private lateinit var mChallengeName: String

    /**
     * Created lazily on first access, which happens in initData before the RecyclerView is given
     * its adapter.
     */
    private val mReviewAdapter: ReviewDetailAdapter by lazy { ReviewDetailAdapter(this@ReviewActivity) }

    /**
     * Pairs with the pushHorizontal(activity, true) call in start, so leaving uses the opposite
     * direction to entering.
     */
    override fun finish() {
        super.finish()
        ActivityAnimUtil.pushHorizontal(this, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bb)
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this,
                R.color.e6))
        StatusBarHelper.setDarkStatusBarMode(this)
        initView()
        initData()
        // Registered only after initData, and unregistered in onDestroy, so onMessageEvent runs
        // only between these two calls.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun initView() {
        val layout = findViewById<View>(ResourceIds.ViewIds.layoutToolBar)
        val imageView = layout.findViewById<View>(R.id.ky) as ImageView
        imageView.setImageResource(R.drawable.vs)
        imageView.setOnClickListener {
            onBackPressed()
        }
    }

    override fun initData() {
        mReviewAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val dataList = mReviewAdapter.items
                // The size check skips clicks whose position is past the current item list.
                if (dataList != null && dataList.size > position) {
                    // The items are put into a new ArrayList, so clearing or adding items in the
                    // adapter later does not change the list stored on the application.
                    val list = ArrayList<WorkBean>()
                    list.addAll(dataList)
                    val belribexApplication = BelribexApplication.thisApp
                    belribexApplication.workList = list
                    // currentPage is the next page to fetch and position indexes into the stored
                    // list, so the opened screen can continue paging from where this grid stopped.
                    ReviewWorkActivity.Launcher.start(this@ReviewActivity, challengeType, mChallengeId, mChallengeName, currentPage, position)
                }
            }
        })
        val gridLayoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(ResourceIds.ViewIds.rvReview).layoutManager = gridLayoutManager
        findViewById<RecyclerView>(ResourceIds.ViewIds.rvReview).itemAnimator = null
        // The spacing of 9dp converted to pixels and the column count of 3 must match the
        // GridLayoutManager span above.
        findViewById<RecyclerView>(ResourceIds.ViewIds.rvReview).addItemDecoration(SpaceItemDecoration(DensityUtil.dp2px(this,
                9f), 3))
        findViewById<RecyclerView>(ResourceIds.ViewIds.rvReview).adapter = mReviewAdapter
        RefreshLayoutHelper.setRefreshColors(findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout))
        findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                refresh()
            }
        })
        // Load-more always asks for currentPage, which onSuccess advances only when a page brings
        // items.
        findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).setOnLoadMoreListener { loadData(currentPage, false) }
        val intent = intent
        mChallengeName = intent.getStringExtra(EXTRA_NAME)
        ToolbarHelper.setTitle(findViewById(ResourceIds.ViewIds.layoutToolBar),
                mChallengeName)
        challengeType = intent.getIntExtra(EXTRA_TYPE, TYPE_WORK)
        if (challengeType == TYPE_STICKER) {
            mReviewAdapter.mode = ReviewDetailAdapter.thumbMode
        } else {
            mReviewAdapter.mode = ReviewDetailAdapter.DEFAULT_MODE
        }
        mChallengeId = intent.getStringExtra(EXTRA_ID)
        // 显示下拉刷新
        Handler().post { findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).isRefreshing = true }
        currentPage = 1
        findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).setLoadMoreEnabled(true)
        // This first load counts as a refresh, so the adapter is cleared and the refresh
        // indicator, not the load-more one, is stopped in onAfter.
        loadData(currentPage, true)
    }

    private fun refresh() {
        // Re-enables load-more, which an earlier short page may have turned off, and restarts from
        // page 1.
        findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).setLoadMoreEnabled(true)
        loadData(1, true)
    }

    /**
     * page is sent as "index" and PAGE_SIZE as "count"; isRefresh decides whether the result
     * replaces or extends the list and which indicator onAfter stops.
     */
    private fun loadData(page: Int, isRefresh: Boolean) {
        val params = HashMap<String, String>()
        params["index"] = page.toString()
        params["count"] = PAGE_SIZE.toString()
        val url: String?
        if (challengeType == TYPE_WORK) {
            url = "challenge/$mChallengeId/result/work"
        } else {
            url = "challenge/$mChallengeId/result/sticker"
        }
        ApiRequests.newGetRequest(this, url).params(params).tag(this).execute(object : ApiCallback<ApiResult<WorkBean>>(ApiResult::class.java, this) {

            override fun onSuccess(apiResult: ApiResult<WorkBean>) {
                // On refresh the old items are cleared and the counter is reset to 1, so it ends
                // at 2 once page 1 brings items.
                if (isRefresh) {
                    mReviewAdapter.clear(true)
                    currentPage = 1
                }
                val workList = apiResult.dataList
                if (workList != null && workList.size > 0) {
                    currentPage++
                    mReviewAdapter.addItems(workList)
                }
                // A page shorter than PAGE_SIZE, or no list at all, counts as the last one: 13
                // items out of 20 turns load-more off.
                if (workList == null || workList.size < PAGE_SIZE) {
                    findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).setLoadMoreEnabled(false)
                }
            }

            override fun onError(error: d_2<ApiResult<WorkBean>>?) {
                super.onError(error)
            }

            // Stops whichever indicator this request started.
            override fun onAfter() {
                super.onAfter()
                if (findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout) != null) {
                    if (isRefresh) {
                        findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).setRefreshing(false)
                    } else {
                        findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).setLoading(false)
                    }
                }
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DownloadModels.ItemHolder) {
        val eventItem = event.item
        if (eventItem != null) {
            // Items may be null, hence the safe call; only the first item whose tid matches is
            // replaced, and events for tids not in the list are ignored.
            val item = mReviewAdapter.items.firstOrNull { it?.tid == eventItem.tid }
            if (item != null) {
                mReviewAdapter.replaceItem(item, eventItem)
            }
        }
    }

    companion object Launcher {
        private val PAGE_SIZE = 20
        private val TYPE_WORK = 0
        private val TYPE_STICKER = 1
        private val EXTRA_TYPE = "type"
        private val EXTRA_ID = "id"
        private val EXTRA_NAME = "name"

        /**
         * The extras written here are the ones initData reads back with the same keys.
         */
        fun start(activity: Activity, type: Int, id: String, name: String) {
            val intent = Intent(activity, ReviewActivity::class.java)
            intent.putExtra(EXTRA_TYPE, type)
            intent.putExtra(EXTRA_ID, id)
            intent.putExtra(EXTRA_NAME, name)
            activity.startActivity(intent)
            ActivityAnimUtil.pushHorizontal(activity, true)
        }
    }
}
