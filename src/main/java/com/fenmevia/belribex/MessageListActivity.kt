/*
 * Abstract screen that shows a paged list of notices of one kind, with subclasses supplying the
 * kind number, request URL, item layout and title. onCreate sets the layout and status bar, then
 * calls initData to wire the toolbar, adapter and refresh listeners, then loads page 1. Each page
 * request sends index and a count of 20. The shared pageIndex moves forward by one for every
 * non-empty page and goes back to 1 when a refresh succeeds, which also clears the matching unread
 * counter in the stored user info. Taps on items open detail screens, and a follow tap sends a PUT
 * and then marks that row as followed.
 */
package com.fenmevia.belribex

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import com.lzy.okgo.model.Response as e
import com.lzy.okgo.request.base.Request as d
import com.fenmevia.belribex.adapter.NoticeAdapter
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.Notice
import com.fenmevia.belribex.event.DownloadModels
import com.fenmevia.belribex.fragment.WorkLikeFragment
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.RefreshLayoutHelper
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.util.ToolbarHelper
import com.fenmevia.belribex.util.UserSession
import com.belribex.commons.refresh.RefreshLayout
import kotlinx.android.synthetic.main.au.*
import org.greenrobot.eventbus.EventBus

abstract class MessageListActivity : BaseActivity(){

    private var noticeList: ArrayList<Notice>? = null
    /**
     * Next page that load-more will ask for; it starts at 1 and only changes inside the success
     * callback.
     */
    private var pageIndex = 1
    /**
     * Assigned in initData, so every request callback and listener relies on initData having run
     * first.
     */
    private lateinit var mNoticeAdapter : NoticeAdapter

    /**
     * Values 0 to 4 pick which unread counter is cleared; any other value clears none, but the
     * user info is still saved and the event is still posted.
     */
    abstract fun getNoticeType() : Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initData, because layoutToolBar, recyclerView and refreshLayout are
        // looked up from this content view.
        setContentView(R.layout.au)
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.e6))
        StatusBarHelper.setDarkStatusBarMode(this)
        initData()
        pageIndex = 1
        requestNotices(pageIndex, true)
    }

    /**
     * Empty and final; all setup is done in initData.
     */
    final override fun initView() {
    }

    final override fun initData() {
        ToolbarHelper.setTitle(layoutToolBar, getToolbarTitle())
        val ivLeft = layoutToolBar.findViewById<ImageView>(R.id.ky)
        ivLeft.setImageResource(R.drawable.vs)
        ivLeft.setOnClickListener(View.OnClickListener {
            onBackPressed()
        })
        noticeList = ArrayList()
        mNoticeAdapter = NoticeAdapter(this, getItemLayout())
        mNoticeAdapter.setListener(object : NoticeAdapter.ItemListener{
            // data!! throws if the adapter passes null. contentType "2" uses feedTypeForSid, and
            // any other value, null included, uses feedTypeForTid.
            override fun onImageClick(data: Notice?) {
                val contentId = data!!.contentId
                var enterFrom = 0
                if (data.contentType == "2") {
                    enterFrom = WorkLikeFragment.feedTypeForSid()
                } else {
                    enterFrom = WorkLikeFragment.feedTypeForTid()
                }
                SingleWorkActivity.start(this@MessageListActivity, contentId, enterFrom)
            }

            override fun onContentClick(data: Notice?) {
                val contentId = data!!.contentId
                val contentType = data.contentType
                var enterFrom = 0
                // subjectType "2" opens WorkDetailActivity whatever the contentType is; every
                // other subject type is routed exactly like an image click.
                if (data.subjectType == "2") {
                    WorkDetailActivity.start(this@MessageListActivity, contentId, false, BaseTabActivity.secondTab, false)
                } else {
                    if (contentType == "2") {
                        enterFrom = WorkLikeFragment.feedTypeForSid()
                    } else {
                        enterFrom = WorkLikeFragment.feedTypeForTid()
                    }
                    SingleWorkActivity.start(this@MessageListActivity, contentId, enterFrom)
                }
            }

            override fun onFollowClick(uid: String, position: Int) {
                requestFollow(uid, position)
            }

        })
        // With no item animator, the notifyItemChanged call after a follow redraws the row without
        // a change animation.
        recyclerView.itemAnimator = null
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = mNoticeAdapter

        RefreshLayoutHelper.setRefreshColors(refreshLayout)
        // Load-more stays off until the first successful response turns it on.
        refreshLayout.setLoadMoreEnabled(false)
        refreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // A refresh always asks for page 1, and pageIndex is only reset once that request
                // succeeds.
                requestNotices(1, true)
            }
        })
        refreshLayout.setOnLoadMoreListener(object : RefreshLayout.OnLoadMoreListener {
            override fun onLoadMore() {
                // For example, after a refresh returns 20 items, pageIndex is 2, so this asks for
                // index 2.
                requestNotices(pageIndex, false)
            }
        })
    }

    /**
     * Does nothing when no user info is stored; otherwise it saves the zeroed counter and then
     * posts a Config event.
     */
    private fun clearUnreadCountForType() {
        val userInfo = UserSession.getUserInfo(this)
        if (userInfo != null) {
            when (getNoticeType()) {
                0
                -> userInfo.like = 0
                1
                -> userInfo.follower = 0
                2
                -> userInfo.comment = 0
                3
                -> userInfo.changeimg = 0
                4
                -> userInfo.mention = 0
            }
            UserSession.saveUserInfo(this, userInfo)
            EventBus.getDefault().post(DownloadModels.Config())
        }

    }

    private fun requestNotices(page: Int, refresh: Boolean) {
        val param = HashMap<String,String>()
        param.put("index", page.toString())
        param.put("count", "20")

        val request = ApiRequests.newGetRequest(this, getUrl())
                .tag(this)
        request.params(param)
                .execute(object : ApiCallback<ApiResult<Notice>>(ApiResult::class.java, this){
                    override fun onSuccess(result: ApiResult<Notice>) {
                        // The unread counter and page reset happen only on a successful refresh,
                        // so a failed refresh leaves both as they were.
                        if (refresh) {
                            clearUnreadCountForType()
                            pageIndex = 1
                        }
                        var list = result.dataList
                        if (list != null && !list.isEmpty()) {
                            // An empty or null page skips this, so pageIndex stays the same and
                            // the next load-more asks for the same index again.
                            pageIndex ++
                            var msg = ""
                            when (getNoticeType()) {
                                0 -> msg = "从后台获取点赞消息列表: " + list.size
                                1 -> msg = "从后台获取粉丝消息列表: " + list.size
                                2 -> msg = "从后台获取评论消息列表: " + list.size
                                3 -> msg = "从后台获取改图消息列表: " + list.size
                                4 -> msg = "从后台获取@我消息列表: " + list.size
                            }
                            if (refresh) {
                                mNoticeAdapter.setItems(list, true)
                            } else {
                                mNoticeAdapter.addItems(list)
                            }
                        } else if (refresh) {
                            // An empty refresh empties the list, while an empty load-more leaves
                            // the shown items as they are.
                            mNoticeAdapter.setItems(ArrayList<Notice>(), true)
                        }
                        if (list != null) list.size else 0
                        if (list != null) list.size else 0
                        // Turned on after any success, including one that returned no items.
                        refreshLayout.setLoadMoreEnabled(true)
                    }

                    override fun onBefore(request: d<ApiResult<Notice>, out d<*, *>>?) {
                    }

                    override fun onError(call: e<ApiResult<Notice>>?) {
                        super.onError(call)
                    }

                    // Stops whichever indicator matches the kind of request, pull-to-refresh or
                    // load-more.
                    override fun onAfter() {
                        super.onAfter()
                        if (refreshLayout != null) {
                            if (refresh) {
                                refreshLayout.isRefreshing = false
                            } else {
                                refreshLayout.setLoading(false)
                            }
                        }
                    }
                })


    }

    abstract fun getItemLayout() : Int

    abstract fun getUrl() : String

    /**
     * Sends a PUT to "follow/" plus the code, with no parameters.
     */
    private fun requestFollow(fCode: String, position: Int) {
        var request = ApiRequests.newPutRequest(this, "follow/" + fCode)
                .tag(this)
        request.execute(object : ApiCallback<ApiResult<Any>>(ApiResult::class.java, this) {
            override fun onSuccess(result: ApiResult<Any>) {
                updateFollowState()
            }

            private fun updateFollowState() {
                // Uses the position captured at tap time and reads it only after the response
                // arrives; if getItem returns null, the row update is skipped, but the Error event
                // is still posted.
                var contact = mNoticeAdapter.getItem(position)
                if (contact != null) {
                    contact.isFocus = 1
                    mNoticeAdapter.notifyItemChanged(position)
                }
                EventBus.getDefault().post(DownloadModels.Error())
            }
        })

    }

    abstract fun getToolbarTitle() : String

    companion object
}
