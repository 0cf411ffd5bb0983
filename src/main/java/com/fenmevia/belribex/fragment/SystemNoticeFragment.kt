/*
 * Lists system notices under a fixed block of seven leading rows: the notification-permission
 * header and shortcut options that open the like, follow, comment, fork and mention screens.
 * Notices load by page, where a pull refresh resets to page 1 and load-more continues from
 * currentPage. Opening the page zeroes the stored systemmsg count and posts a Config event, so
 * every subscriber, this fragment included, redraws its unread counters. The header row expands
 * whenever notifications are disabled, and it is checked again on every resume.
 */
package com.fenmevia.belribex.fragment

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lzy.okgo.model.Response as d
import com.fenmevia.belribex.NoticeCommentActivity
import com.fenmevia.belribex.NoticeFollowActivity
import com.fenmevia.belribex.NoticeForkActivity
import com.fenmevia.belribex.NoticeLikeActivity
import com.fenmevia.belribex.NoticeMentionActivity
import com.fenmevia.belribex.R
import com.fenmevia.belribex.RouterActivity
import com.fenmevia.belribex.adapter.StatsAdapter as NoticeAdapter
import com.fenmevia.belribex.base.BaseFragment
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.Notice
import com.fenmevia.belribex.event.DownloadModels
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.AppPreferences
import com.fenmevia.belribex.util.RefreshLayoutHelper
import com.fenmevia.belribex.util.UserSession
import com.belribex.commons.base.BaseActivity
import com.belribex.commons.refresh.RefreshLayout
import kotlinx.android.synthetic.main.ep.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SystemNoticeFragment : BaseFragment() {
    /**
     * Next page to request. It starts at 1 and goes up by one after each non-empty response.
     */
    private var currentPage = 1
    
    private val mNoticeAdapter by lazy {
        NoticeAdapter(activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ep, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Register before initView(), because clearUnreadCount() posts a Config event that this
        // fragment must receive itself; unregistered in onDestroyView().
        EventBus.getDefault().register(this)
        initView()
    }

    override fun onResume() {
        super.onResume()
        updateNotificationBanner()
    }

    override fun onViewClick(view: View) {}

    /**
     * Adapter positions 1 to 5 open the matching notice screens. Row 0 is the header, whose tap
     * opens the system notification settings. Jump content goes to RouterActivity.
     */
    override fun initView() {
        mNoticeAdapter.setListener(object : NoticeAdapter.ItemListener {
            override fun onOptionClick(position: Int) {
                when (position) {
                    1 -> {
                        activity.startActivity(Intent(activity, NoticeLikeActivity::class.java))
                        BaseActivity.pushHorizontal(activity, true)
                    }
                    2 -> {
                        activity.startActivity(Intent(activity, NoticeFollowActivity::class.java))
                        BaseActivity.pushHorizontal(activity, true)
                    }
                    3 -> {
                        activity.startActivity(Intent(activity, NoticeCommentActivity::class.java))
                        BaseActivity.pushHorizontal(activity, true)
                    }
                    4 -> {
                        activity.startActivity(Intent(activity, NoticeForkActivity::class.java))
                        BaseActivity.pushHorizontal(activity, true)
                    }
                    5 -> {
                        activity.startActivity(Intent(activity, NoticeMentionActivity::class.java))
                        BaseActivity.pushHorizontal(activity, true)
                    }
                }
            }

            override fun onHeaderClick() {
                openNotificationSettings()
            }

            override fun onJumpClick(jumpContent: String) {
                RouterActivity.launchWithDefaultAdType(activity, jumpContent)
            }
        })
        
        recyclerView.itemAnimator = null
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = mNoticeAdapter
        
        // Seven empty Notice objects fill the leading rows before any data arrives, and a reset
        // response adds them again, so real notices always follow them.
        for (i in 1..7) {
            mNoticeAdapter.addItem(Notice(), true)
        }
        
        RefreshLayoutHelper.setRefreshColors(refreshLayout)
        // Load-more stays off until a refresh, which turns it on. Each response then turns it on
        // or off by page size.
        refreshLayout.isLoadMoreEnabled = false
        refreshLayout.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            refreshLayout.isLoadMoreEnabled = true
            requestNotices(1, true)
        })
        refreshLayout.setOnLoadMoreListener(RefreshLayout.OnLoadMoreListener {
            requestNotices(currentPage, false)
        })
        
        // Counters already stored are shown at once, before the first request returns.
        val stats = UserSession.getUserInfo(activity)
        if (stats != null) {
            mNoticeAdapter.setStatistics(stats)
            mNoticeAdapter.notifyDataSetChanged()
        }
        
        startInitialLoad()
        // Runs after the Config subscription is live, so clearing the unread count also refreshes
        // this adapter.
        clearUnreadCount()
    }

    private fun clearUnreadCount() {
        val userInfo = UserSession.getUserInfo(context)
        // Writes only when the count is positive, so reopening the page does not post another
        // event.
        if (userInfo != null && userInfo.systemmsg > 0) {
            userInfo.systemmsg = 0
            UserSession.saveUserInfo(context, userInfo)
            EventBus.getDefault().post(DownloadModels.Config())
        }
    }

    private fun requestNotices(page: Int, reset: Boolean) {
        val params = HashMap<String, String>()
        params["index"] = page.toString()
        params["count"] = pageSize.toString()
        
        ApiRequests.newGetRequest(activity, "notice/system")
            .tag(this)
            .params(params)
            .execute(object : ApiCallback<ApiResult<Notice>>(ApiResult::class.java) {
                override fun onSuccess(result: ApiResult<Notice>) {
                    // A reset clears every row and adds the placeholders again before adding page
                    // data, which keeps them at the top.
                    if (reset) {
                        currentPage = 1
                        mNoticeAdapter.clear(false)
                        for (i in 1..7) {
                            mNoticeAdapter.addItem(Notice(), true)
                        }
                    }
                    
                    // For example, a reset response with 20 items leaves currentPage at 2 and
                    // load-more on, because 20 >= pageSize. A later response with 5 items leaves
                    // it at 3 and load-more off.
                    val items = result.dataList
                    if (items != null && items.isNotEmpty()) {
                        currentPage++
                        mNoticeAdapter.addItems(items)
                    }
                    
                    if (items != null && items.size >= pageSize) {
                        refreshLayout?.isLoadMoreEnabled = true
                    } else {
                        refreshLayout?.isLoadMoreEnabled = false
                    }
                }

                // Errors add nothing; onAfter still stops the spinner.
                override fun onError(response: d<ApiResult<Notice>>?) {}

                override fun onAfter() {
                    super.onAfter()
                    // The synthetic view can be null once the view is gone, so the spinner is
                    // stopped only when the layout still exists, and only the one that this
                    // request started.
                    if (refreshLayout != null) {
                        if (reset) {
                            refreshLayout.isRefreshing = false
                        } else {
                            refreshLayout.isLoading = false
                        }
                    }
                }
            })
    }

    private fun startInitialLoad() {
        // Only the spinner is posted to the main looper, so it runs after the current setup. The
        // request itself starts right away.
        Handler().post {
            refreshLayout.isRefreshing = true
        }
        currentPage = 1
        requestNotices(currentPage, true)
    }

    private fun openNotificationSettings() {
        AppPreferences.clearFirstNotificationHint()
        val intent = Intent()
        // Above N_MR1 (API 26 and up), the app notification settings take the package extra. API
        // 21 to 25 use the package and uid extras, and older releases open the app details screen.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", context.packageName)
            intent.putExtra("app_uid", context.applicationInfo.uid)
        } else {
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.addCategory("android.intent.category.DEFAULT")
            intent.data = Uri.parse("package:" + context.packageName)
        }
        context.startActivity(intent)
    }

    /**
     * Reads the stored counters again and redraws every row. Config events reach this fragment
     * here.
     */
    private fun applyNoticeStatus() {
        val stats = UserSession.getUserInfo(activity)
        if (stats != null) {
            mNoticeAdapter.setStatistics(stats)
            mNoticeAdapter.notifyDataSetChanged()
        }
    }

    private fun updateNotificationBanner() {
        // Called from onResume, so returning from the settings screen updates the header row.
        val notificationManagerCompat = NotificationManagerCompat.from(activity)
        val isEnabled = notificationManagerCompat.areNotificationsEnabled()
        if (!isEnabled) {
            mNoticeAdapter.setExpand(true)
            mNoticeAdapter.notifyItemChanged(0)
        } else {
            mNoticeAdapter.setExpand(false)
            mNoticeAdapter.notifyItemChanged(0)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DownloadModels.Config) {
        applyNoticeStatus()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * Both the requested count and the threshold for enabling load-more.
         */
        private var pageSize = 20
    }
}
