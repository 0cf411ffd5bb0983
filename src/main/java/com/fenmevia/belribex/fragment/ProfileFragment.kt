/*
 * Shows a user profile page, either the signed-in user's own or another user's, chosen by the
 * "isOtherProfile" argument, with a collapsing header and two child tabs for works and timeline.
 * loadProfile fetches the user, and updateUser then fans the result out: it refreshes the header,
 * syncs the stored login info and the app-wide VIP decoration, feeds the child fragments, toggles
 * the empty-works hint and may show a first-run guide overlay. EventBus events and EventDispatcher
 * callbacks keep the header, the work list and the message red dot in step with changes made on
 * other screens. The shared IntervalTimer decides when a re-shown own profile reloads, and it also
 * throttles the level and master buttons.
 */
package com.fenmevia.belribex.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.design.widget.AppBarLayout
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.fenmevia.belribex.CollectionActivity
import com.fenmevia.belribex.MainActivity
import com.fenmevia.belribex.MessageActivity
import com.fenmevia.belribex.PhotoViewActivity
import com.fenmevia.belribex.ProfileActivity
import com.fenmevia.belribex.R
import com.fenmevia.belribex.ReportSheetActivity
import com.fenmevia.belribex.ResourceIds
import com.fenmevia.belribex.SettingActivity
import com.fenmevia.belribex.ShareSheetActivity
import com.fenmevia.belribex.UserFansActivity
import com.fenmevia.belribex.UserFollowActivity
import com.fenmevia.belribex.UserWorkActivity
import com.fenmevia.belribex.WebActivity
import com.fenmevia.belribex.BelribexApplication
import com.fenmevia.belribex.adapter.ThumbnailAdapter
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.base.BaseFragment
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.edit.cache.EventDispatcher
import com.fenmevia.belribex.edit.cache.IntervalTimer
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.ShareBean
import com.fenmevia.belribex.entity.UploadResult
import com.fenmevia.belribex.entity.UserInfoResult
import com.fenmevia.belribex.entity.WorkBean
import com.fenmevia.belribex.event.DownloadModels
import com.fenmevia.belribex.loadUrl
import com.fenmevia.belribex.loadUrlCircleCrop
import com.fenmevia.belribex.util.AnalyticsHelper
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.AppPreferences
import com.fenmevia.belribex.util.AppPreferences2
import com.fenmevia.belribex.util.CacheDirs
import com.fenmevia.belribex.util.DensityUtil
import com.fenmevia.belribex.util.ImageUtils
import com.fenmevia.belribex.util.MessageFactory
import com.fenmevia.belribex.util.NicknameHelper
import com.fenmevia.belribex.util.PostUploader
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.util.TipOverlay
import com.fenmevia.belribex.util.UserSession
import com.fenmevia.belribex.util.VipManager
import com.fenmevia.belribex.util.BelribexApi
import com.fenmevia.belribex.widget.ConfirmDialog
import com.fenmevia.belribex.widget.RedDotViewImageView
import com.fenmevia.belribex.widget.ToastHelper
import com.belribex.commons.refresh.BaseSwipeRefreshLayout
import com.belribex.commons.util.DrawableBuilder
import com.belribex.belribex.util.FileCopier
import com.belribex.commons.base.BaseActivity as CommonsBaseActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.io.IOException
import java.math.BigDecimal
import com.fenmevia.belribex.util.BitmapUtils

/**
 * Registers with both EventBus and EventDispatcher in onViewCreated and drops both in
 * onDestroyView, so every subscriber below runs only while the view exists. The view-id cache is
 * cleared at the same point, which keeps views from a destroyed hierarchy out of later lookups.
 */
class ProfileFragment : BaseFragment(), View.OnClickListener, EventDispatcher.EventListener {
    /**
     * Set by loadProfile and then overwritten with the server's uid in updateUser. Refresh, the
     * follow and fans screens, sharing and recommending all read this value.
     */
    var uid: String? = null

    private var workFragment: ProfileWorkFragment? = null
    private var timelineFragment: ProfileTimeLineFragment? = null
    /**
     * 0 is the works tab and 1 the timeline tab. updateUser reads it to decide whether the
     * empty-works hint may appear right away.
     */
    private var currentTab: Int = 0
    private var isOtherProfile: Boolean = false
    private var userInfo: UserInfoResult? = null
    var listener: ProfileListener? = null
    private var deleteDialog: ConfirmDialog? = null
    /**
     * Mirrors the server's casting_director_recommend_user flag ("1" means true), and turns true
     * after a successful recommend request. updateRecommendView draws from it.
     */
    private var isRecommended: Boolean = false
    /**
     * Second argument last passed to loadProfile, kept so that pull-to-refresh repeats the same
     * request.
     */
    private var source: String? = null
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Signed-in uid, resolved once on first use. If the lookup throws, it stays null, and
     * updateRecommend then treats every profile as someone else's.
     */
    private val localUid: String? by lazy {
        try {
            UserSession.getUid(context)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Position in the works list to scroll to, as returned by UserWorkActivity. When the result
     * has no position extra, the previous value is kept.
     */
    private var userWorkPosition: Int = 1

    /**
     * Receives the raw hidden flag in onHiddenChanged, so it holds true while the page is hidden.
     * updateUser restarts the refresh timer only when it is false.
     */
    private var isVisibleToUser = true
    /**
     * Used for two things: the time since the page was first shown (onHiddenChanged) and click
     * throttling for the level and master buttons (onClick).
     */
    private val refreshTimer = IntervalTimer()

    /**
     * Background of the follow button while not following. It is a gradient, built on first use
     * and then reused by every updateHeader call.
     */
    private val mFlowDrawable by lazy {
        DrawableBuilder.create().cornerRadius(context, 25f)
            .gradient(GradientDrawable.Orientation.LEFT_RIGHT, ContextCompat.getColor(requireContext(), R.color.bl), ContextCompat.getColor(requireContext(), R.color.bm)).build()
    }

    /**
     * Background of the follow button while already following.
     */
    private val mFlowDrawableSelect by lazy {
        DrawableBuilder.create().cornerRadius(context, 25f).solidColor("#FFFFFF").build()
    }
    /**
     * True when the own profile has no works, so switching back to tab 0 shows the hint image
     * again and switching to tab 1 hides it.
     */
    private var isHintVisible = false
    val mProfileGuideManager by lazy { TipOverlay(requireActivity()) }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ex, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pads the toolbar by the status bar height on top of a 53 dp base, and pushes the header
        // layout below the status bar.
        StatusBarHelper.applyStatusBarHeightOffset(findProfileView<Toolbar>(ResourceIds.ViewIds.toolBar), DensityUtil.dp2px(context, 53f))
        StatusBarHelper.applyStatusBarTopMargin(findProfileView<ConstraintLayout>(ResourceIds.ViewIds.cl_layout))
        // Both registrations happen before the header actions run, and onDestroyView undoes them.
        EventBus.getDefault().register(this)
        EventDispatcher.addListener(this)
        onViewClick(view)
        initHeaderActions()
    }

    /*按 id 查找并缓存页面内的 view，页面 view 不存在时返回 null*/
    @Suppress("UNCHECKED_CAST")
    private fun <T : View?> findProfileView(id: Int): T {
        // A miss stores the result of findViewById even when that result is null. A null entry
        // counts as a miss again, so the next call looks it up once more.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var found = viewCache!![id]
        if (found == null) {
            // Before onCreateView or after onDestroyView there is no root view, so callers receive
            // null cast to T.
            val root = this.view ?: return null as T
            found = root.findViewById(id)
            viewCache!![id] = found
        }
        return found as T
    }

    override fun onClick(v: View?) {
        // The follow and fans lists open only on the user's own profile. The sticker, follow and
        // fans entries need a non-null uid.
        when (v?.id) {
            R.id.iv_back -> listener?.onBack()
            R.id.cl_sticker -> {
                val uid = this.uid
                if (uid != null) {
                    CollectionActivity.start(requireActivity(), uid)
                }
            }
            R.id.tv_follow_count, R.id.tv_follow -> {
                val uid = this.uid
                if (!isOtherProfile && uid != null) {
                    UserFollowActivity.start(requireActivity(), uid)
                }
            }
            R.id.tv_fans_count, R.id.tv_fans -> {
                val uid = this.uid
                if (!isOtherProfile && uid != null) {
                    UserFansActivity.start(requireActivity(), uid)
                }
            }
            R.id.iv_vip_center ->
                WebActivity.start(activity, AppPreferences.getInstance(context).let { AppPreferences.getVipCenterUrl() })
            // Throttled through the shared refreshTimer. VIP users go to the VIP introduction page
            // and others go to the level center, and the tap is tracked with the matching label.
            R.id.cl_level, R.id.cl_master -> if (!refreshTimer.isFastClick()) {
                val isVip = VipManager.isVipPayFilterEnabled(activity)
                val eventAction = if (isVip) "会员" else "非会员"
                val url = if (isVip) AppPreferences.getVipIntroduceUrl() else AppPreferences.getLevelCenterUrl()
                AnalyticsHelper.trackEventValue(activity, "user_vip_tag_click", eventAction)
                WebActivity.start(activity, url)
            }
            R.id.ivCover ->
                listener?.onAction()

            // Inside run, uAvatar and isFocus refer to userInfo. On the user's own profile the
            // avatar stored in the login info wins over the loaded one, because the EntityHolder
            // handler updates it after local edits.
            R.id.layoutAvatar ->
                userInfo?.run {
                    if (isOtherProfile) {
                        PhotoViewActivity.start(requireActivity(), uAvatar)
                    } else {
                        val loginInfo = UserSession.getLoginInfo(activity)
                        if (loginInfo != null && loginInfo.uAvatar != null) {
                            val uAvatar: String = loginInfo.uAvatar
                            PhotoViewActivity.start(requireActivity(), uAvatar)
                        } else {
                            PhotoViewActivity.start(requireActivity(), uAvatar)
                        }
                    }
                }

            // The uid here resolves to userInfo's uid first, since run makes userInfo the
            // innermost receiver. The button toggles: isFocus 1 unfollows, and any other value
            // follows.
            R.id.ll_flow ->
                userInfo?.run {
                    if (isFocus == 1) {
                        unfocusUser(uid)
                    } else {
                        focusUser(uid)
                    }
                }
        }
    }

    /**
     * Re-binds the user's own avatar with the app-wide decoration on every resume, so a VIP change
     * made elsewhere shows up without a reload.
     */
    override fun onResume() {
        super.onResume()
        val info = userInfo
        if (!isOtherProfile && info != null) {
            val application = BelribexApplication.thisApp
            val decoration = application.decorationBean
            val view = findProfileView<View>(ResourceIds.ViewIds.layoutAvatar)
            ImageUtils.bindProfileItem(view, info.uAvatar, decoration, info.tag, ImageUtils.TYPE_FIRST)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        EventDispatcher.removeListener(this)
        viewCache?.clear()
    }

    /**
     * The first time the page is shown, the timer starts. Later, once DEFAULT_INTERVAL has passed,
     * the user's own profile reloads, and the reload's updateUser call restarts the timer because
     * isVisibleToUser then holds false.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        isVisibleToUser = hidden

        if (!hidden) {
            if (refreshTimer.startTime == 0L) {
                refreshTimer.markStart()
            } else if (refreshTimer.hasElapsed(IntervalTimer.DEFAULT_INTERVAL) && !isOtherProfile) {
                Log.e(TAG, "大于30秒:刷新请求数据")
                reloadOwnProfile()
            }

            // The first-run guide is offered only on the user's own profile and only until
            // GuidePositionTask's callback marks it shown.
            val showGuide = if (!isOtherProfile)
                !AppPreferences2.getInstance(context).let { AppPreferences2.isProfileGuideShown() }
            else false
            if (showGuide) {
                showProfileGuide()
            }

        }
        // Keeps the guide overlay in step with the page: it is hidden together with the fragment
        // and shown again when the fragment returns.
        mProfileGuideManager.also {
            it.hidden = hidden
            it.overlayView?.visibility = if (hidden) View.GONE else View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The selected work's position comes back from UserWorkActivity. The app bar is expanded
        // first, then the work fragment is asked to scroll 200 ms later. The return skips the
        // share-result handling below.
        if (resultCode == Activity.RESULT_OK && requestCode == UserWorkActivity.REQUEST_CODE) {
            if (data != null) {

                userWorkPosition = data.getIntExtra(UserWorkActivity.EXTRA_SELECT_POSITION, userWorkPosition)
                val tid = data.getIntExtra(UserWorkActivity.EXTRA_SELECT_TID, 0)
                findProfileView<AppBarLayout>(ResourceIds.ViewIds.appBarLayout).setExpanded(true)
                Handler().postDelayed({
                    val fragment = childFragmentManager.findFragmentByTag("ProfileWorkFragment") as? ProfileWorkFragment
                    fragment?.scrollToPosition(userWorkPosition)
                }, 200L)
                return
            }
        }
        // If the action extra is missing, it defaults to ACTION_DELETE, which matches neither
        // branch, so nothing happens. Only a report of type 1 leads anywhere: it opens the report
        // sheet for that user.
        if (resultCode == Activity.RESULT_OK && requestCode == ShareSheetActivity.REQUEST_CODE) {
            if (data != null) {
                val bean: ShareBean = data.getParcelableExtra(ShareSheetActivity.EXTRA_SHARE_BEAN)
                val extraAction = ShareSheetActivity.EXTRA_ACTION
                val action = data.getIntExtra(extraAction, ShareSheetActivity.ACTION_DELETE)
                val type = bean.type
                val userInfo = bean.userInfo
                if (action == ShareSheetActivity.ACTION_SAVE) {
                    return
                } else if (action == ShareSheetActivity.ACTION_REPORT) {
                    if (type == 1) {
                        reportUser(userInfo.uid)
                        return
                    }
                }
            }
        }
    }


    /*初始化页面view*/
    override fun onViewClick(view: View) {
        // Builds the static backgrounds, wires the scroll fades, tabs and refresh, creates both
        // child fragments, and ends with only the works tab shown. The hide-then-show order
        // matches onTabChanged.
        DrawableBuilder.create().gradient(GradientDrawable.Orientation.TOP_BOTTOM, "#4c000000", "#00000000").into(findProfileView<View>(ResourceIds.ViewIds.shadowMask))
        DrawableBuilder.create().gradient(GradientDrawable.Orientation.LEFT_RIGHT, "#FF5A94", "#FF5D78").into(findProfileView<Toolbar>(ResourceIds.ViewIds.toolBar))
        DrawableBuilder.create().cornerRadii(activity, floatArrayOf(9f, 9f, 9f, 9f, 0f, 0f, 0f, 0f)).solidColor("#ffffff").into(findProfileView<View>(ResourceIds.ViewIds.view_bg))
        findProfileView<AppBarLayout>(ResourceIds.ViewIds.appBarLayout).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {

                // verticalOffset is 0 when expanded and grows more negative as the header
                // collapses, so its absolute value measures how far it has scrolled.
                val absOffset = Math.abs(verticalOffset)
                if (absOffset >= 130) {
                    // The toolbar fades in after 130 px. For example, with a totalScrollRange of
                    // 520 the divisor is 130, so an offset of 195 gives alpha 0.5 and an offset of
                    // 260 gives 1.0.
                    val alpha = (absOffset - 130.0f) / (appBarLayout.totalScrollRange - 390)
                    findProfileView<Toolbar>(ResourceIds.ViewIds.toolBar).alpha = alpha
                } else {
                    findProfileView<Toolbar>(ResourceIds.ViewIds.toolBar).alpha = 0.0f
                }

                if (absOffset >= 162) {
                    // The compact title, avatar and VIP mark fade in after 162 px. With a
                    // totalScrollRange of 520 the divisor is 358, so an offset of 341 gives 0.5
                    // and full collapse at 520 gives 1.0.
                    val alpha = (absOffset - 162.0f) / (appBarLayout.totalScrollRange - 162)
                    findProfileView<TextView>(ResourceIds.ViewIds.tv_nickname_top).alpha = alpha
                    findProfileView<ImageView>(ResourceIds.ViewIds.iv_avatar_small).alpha = alpha
                    findProfileView<View>(ResourceIds.ViewIds.iv_avatar_small_bg).alpha = alpha
                    findProfileView<ImageView>(ResourceIds.ViewIds.iv_top_vip).alpha = alpha
                } else {
                    findProfileView<TextView>(ResourceIds.ViewIds.tv_nickname_top).alpha = 0f
                    findProfileView<ImageView>(ResourceIds.ViewIds.iv_avatar_small).alpha = 0f
                    findProfileView<View>(ResourceIds.ViewIds.iv_avatar_small_bg).alpha = 0f
                    findProfileView<ImageView>(ResourceIds.ViewIds.iv_top_vip).alpha = 0f
                }
            }
        })
        DrawableBuilder.create().cornerRadius(context, 4f).gradient(GradientDrawable.Orientation.LEFT_RIGHT, "#6B86FF", "#6C7CFF").into(findProfileView<ConstraintLayout>(ResourceIds.ViewIds.cl_sticker))
        // One drawable instance is shared as the background of both the level and the master
        // layout.
        val selectDrawable = DrawableBuilder.create().cornerRadius(context, 4f)
            .gradient(GradientDrawable.Orientation.LEFT_RIGHT, ContextCompat.getColor(requireContext(), R.color.bl), ContextCompat.getColor(requireContext(), R.color.bm)).build()
        DrawableBuilder.create().cornerRadius(context, 4f).gradient(GradientDrawable.Orientation.LEFT_RIGHT, "#FFA567", "#FFBD00").into(findProfileView<ImageView>(ResourceIds.ViewIds.iv_vip_center))
        DrawableBuilder.setBackground(findProfileView<ConstraintLayout>(ResourceIds.ViewIds.cl_level), selectDrawable)
        DrawableBuilder.setBackground(findProfileView<ConstraintLayout>(ResourceIds.ViewIds.cl_master), selectDrawable)
        initTabs()
        initRefresh()
        initWorkFragment()
        initTimelineFragment()
        currentTab = 0
        showTimelineFragment(false)
        showWorkFragment(false)
        showWorkFragment(true)
    }

    /**
     * Two text-only tabs, with icon 0 for both states. Position 0 maps to works and position 1 to
     * timeline in onTabChanged.
     */
    private fun initTabs() {
        val mTabList = ArrayList<CustomTabEntity>()
        mTabList.add(object : CustomTabEntity {
            override fun getTabUnselectedIcon(): Int {
                return 0
            }

            override fun getTabSelectedIcon(): Int {
                return 0
            }

            override fun getTabTitle(): String {
                return getString(R.string.qz)
            }
        })

        mTabList.add(object : CustomTabEntity {
            override fun getTabUnselectedIcon(): Int {
                return 0
            }

            override fun getTabSelectedIcon(): Int {
                return 0
            }

            override fun getTabTitle(): String {
                return getString(R.string.pc)
            }
        })
        findProfileView<CommonTabLayout>(ResourceIds.ViewIds.tabLayout).setTabData(mTabList)
        findProfileView<CommonTabLayout>(ResourceIds.ViewIds.tabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                onTabChanged(position)
                // The empty-works hint belongs only to the works tab, so it is hidden on tab 1 and
                // restored on tab 0, but only while isHintVisible is set.
                if (isHintVisible) {
                    findProfileView<ImageView>(ResourceIds.ViewIds.hint_txt).visibility = if (position == 1) View.GONE else View.VISIBLE
                }
            }

            override fun onTabReselect(position: Int) {

            }
        })
    }

    private fun onTabChanged(position: Int) {
        // Hides both children, then shows the one for the position: 0 shows works, and anything
        // else shows the timeline.
        currentTab = position
        showTimelineFragment(false)
        showWorkFragment(false)
        if (position == 0) {
            showWorkFragment(true)
        } else {
            showTimelineFragment(true)
        }
    }

    /*初始化作品列表*/
    private fun initWorkFragment() {
        // Reuses a child that is already attached under the same tag, for example after the view
        // has been recreated, so that a second instance is not added to container R.id.gn.
        workFragment = childFragmentManager.findFragmentByTag("ProfileWorkFragment") as? ProfileWorkFragment
        if (workFragment == null) {
            workFragment = ProfileWorkFragment()
            replaceFragmentWithAnim(childFragmentManager, workFragment!!, R.id.gn, 0, 0, "ProfileWorkFragment", false)
        }
    }

    /*作品列表展示*/
    private fun showWorkFragment(show: Boolean) {
        // When the fragment is missing, this only creates it and ignores show, so a call made
        // while the field is null does not toggle visibility.
        if (workFragment == null) {
            initWorkFragment()
        } else {
            setFragmentVisible(childFragmentManager, workFragment!!, show)
        }
    }

    /*初始化时间线*/
    private fun initTimelineFragment() {
        timelineFragment = childFragmentManager.findFragmentByTag("ProfileTimelineFragment") as? ProfileTimeLineFragment
        if (timelineFragment == null) {
            timelineFragment = ProfileTimeLineFragment()
            replaceFragmentWithAnim(childFragmentManager, timelineFragment!!, R.id.gn, 0, 0, "ProfileTimelineFragment", false)
        }
    }

    /*时间线展示*/
    private fun showTimelineFragment(show: Boolean) {
        // Same rule as showWorkFragment: a null field leads to creation and not to a visibility
        // change.
        if (timelineFragment == null) {
            initTimelineFragment()
        } else {
            setFragmentVisible(childFragmentManager, timelineFragment!!, show)
        }
    }

    override fun initView() {
        initHeaderActions()
    }

    private fun initHeaderActions() {
        // Requires arguments to be set, because !! throws otherwise. A missing key reads as false,
        // which is the user's own profile.
        isOtherProfile = arguments!!.getBoolean("isOtherProfile")

        // On another user's profile, share needs loaded userInfo and settings is hidden. On the
        // user's own profile, settings needs userInfo, while share checks only uid.
        if (isOtherProfile) {
            findProfileView<ImageView>(ResourceIds.ViewIds.ivShare).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (userInfo != null) {
                        val message = MessageFactory.createUserMessage(userInfo)
                        ShareSheetActivity.startFromFragment(this@ProfileFragment, message)
                    }
                }
            })
            val view = findProfileView<ImageView>(ResourceIds.ViewIds.ivSetting)
            view.visibility = View.GONE

        } else {
            val view = findProfileView<ImageView>(ResourceIds.ViewIds.ivSetting)
            view.visibility = View.VISIBLE
            findProfileView<ImageView>(ResourceIds.ViewIds.ivSetting).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (userInfo != null) {
                        SettingActivity.start(requireActivity(), userInfo!!)
                    }
                }
            })
            findProfileView<ImageView>(ResourceIds.ViewIds.ivShare).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (uid != null) {
                        val message = MessageFactory.createUserMessage(userInfo)
                        ShareSheetActivity.startFromFragment(this@ProfileFragment, message)
                    }
                }
            })
        }

        // The back button is shown only when hosted by ProfileActivity, and its tap reaches
        // listener.onBack through onClick.
        if (activity is ProfileActivity) {
            val view = findProfileView<ImageView>(ResourceIds.ViewIds.iv_back)
            view.visibility = View.VISIBLE
            findProfileView<ImageView>(ResourceIds.ViewIds.iv_back).setOnClickListener(this)
        } else {
            val view = findProfileView<ImageView>(ResourceIds.ViewIds.iv_back)
            view.visibility = View.GONE
        }

        findProfileView<ImageView>(ResourceIds.ViewIds.ivMessage).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireActivity().apply {
                    startActivity(Intent(this, MessageActivity::class.java))
                    CommonsBaseActivity.pushHorizontal(this, true)
                }

            }
        })
    }

    /*初始化列表刷新*/
    private fun initRefresh() {
        findProfileView<BaseSwipeRefreshLayout>(ResourceIds.ViewIds.refresh_layout).setColorSchemeResources(R.color.bu, R.color.e0, R.color.dz, R.color.bu)
        // The spinner travels from 200 dp down to 240 dp, below the header, instead of from the
        // top edge.
        val offset = DensityUtil.dp2px(context, 200f)
        val size = DensityUtil.dp2px(activity, 40f) + offset
        findProfileView<BaseSwipeRefreshLayout>(ResourceIds.ViewIds.refresh_layout).setProgressViewOffset(true, offset, size)
        findProfileView<BaseSwipeRefreshLayout>(ResourceIds.ViewIds.refresh_layout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadProfile(uid, source)
            }
        })
        findProfileView<BaseSwipeRefreshLayout>(ResourceIds.ViewIds.refresh_layout).setOnChildScrollUpCallback(object : SwipeRefreshLayout.OnChildScrollUpCallback {
            // Reports that the child can scroll up whenever the app bar is not at y 0, so a pull
            // starts a refresh only when the header is fully expanded.
            override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean {
                val layout = findProfileView<AppBarLayout>(ResourceIds.ViewIds.appBarLayout)
                return Math.abs(layout.y) > 0f
            }
        })
    }

    fun reloadOwnProfile() {
        // Used only for the user's own profile. It takes the uid from the stored login info and
        // passes a null source.
        if (!isOtherProfile) {
            val loginInfo = UserSession.getLoginInfo(activity)
            if (loginInfo != null) {
                uid = loginInfo.uid
                if (uid != null) {
                    loadProfile(uid!!, null)
                }
            }
        }
    }

    /*数据处理*/
    fun loadProfile(uid: String?, input: String?) {
        // Stores uid and source first, so that a later pull-to-refresh repeats this request.
        // Nothing is sent unless the host is a BaseActivity. The result goes to updateUser, and
        // the second callback turns the refresh spinner off.
        this.uid = uid
        this.source = input
        if (activity is BaseActivity) {
            BelribexApi.getUserInfo(activity as BaseActivity, uid, input, { updateUser(it) },
                    { findProfileView<BaseSwipeRefreshLayout?>(ResourceIds.ViewIds.refresh_layout)?.isRefreshing = false })
        }
    }

    private fun updateUser(de: UserInfoResult?) {
        // A null result changes nothing. Otherwise the server's uid replaces the requested one and
        // becomes the data every later handler reads.
        if (de != null) {
            uid = de.uid
            userInfo = de

            if (!isOtherProfile) {
                // Copies the binding, password, mobile and identity fields from the server into
                // the stored login info for the user's own profile. The identity check runs before
                // this copy.
                val loginInfo = UserSession.getLoginInfo(activity)
                if (loginInfo != null) {
                    val isPureIdentity6 = UserSession.isPureIdentity6(de, context)
                    loginInfo.wid = de.wid
                    loginInfo.isBindWb = de.isBindWb
                    loginInfo.isBindQq = de.isBindQq
                    loginInfo.isBindWx = de.isBindWx
                    loginInfo.isBindMp = de.isBindMp
                    loginInfo.isSetPwd = de.isSetPwd.toString()
                    loginInfo.mobile = de.mobile
                    loginInfo.user_identity = de.user_identity
                    UserSession.updateLoginInfo(activity, loginInfo)
                    if (isPureIdentity6) {
                        EventBus.getDefault().post(DownloadModels.Error())
                    }

                    // VIP status needs both the "1" flag and the pay filter. Only a VIP keeps the
                    // server decoration app-wide, and everyone else's is cleared, which changes
                    // what onResume and updateHeader draw.
                    val isVip = de.vipInfo?.isVip == "1" && VipManager.isVipPayFilterEnabled(context)
                    val application = BelribexApplication.thisApp
                    application.isVip = isVip
                    if (isVip) {
                        application.decorationBean = de.decoration
                    } else {
                        application.decorationBean = null
                    }
                }
            }

            updateHeader(de)

            val workList = de.workList
            val fragment = childFragmentManager.findFragmentByTag("ProfileWorkFragment") as? ProfileWorkFragment
            // The work fragment gets the list plus this fragment's uid and totalNum, and the
            // timeline reloads on its own.
            fragment?.apply {
                onDataLoaded(workList, this@ProfileFragment.uid, this@ProfileFragment.userInfo?.totalNum)
            }
            val childFragment = childFragmentManager.findFragmentByTag("ProfileTimelineFragment") as? ProfileTimeLineFragment
            childFragment?.reload()

            // An empty or null work list shows the hint on the user's own profile, visible right
            // away only on tab 0, and hides it on another user's profile.
            if (workList == null || workList.isEmpty()) {
                if (isOtherProfile) {
                    isHintVisible = false
                    findProfileView<ImageView>(ResourceIds.ViewIds.hint_txt).visibility = View.GONE
                } else {
                    if (currentTab == 0) {
                        findProfileView<ImageView>(ResourceIds.ViewIds.hint_txt).visibility = View.VISIBLE
                    }
                    isHintVisible = true
                }
            } else {
                findProfileView<ImageView>(ResourceIds.ViewIds.hint_txt).visibility = View.GONE
                isHintVisible = false
            }

            updateRecommend(de)

            val showGuide = if (!isOtherProfile)
                !AppPreferences2.getInstance(context).let { AppPreferences2.isProfileGuideShown() }
            else
                false
            if (showGuide) {
                showProfileGuide()
            }

            // isVisibleToUser is false after the page has been shown, so the reload window
            // restarts from this response.
            if (!isVisibleToUser) {
                refreshTimer.markStart()
            }
        }
    }

    private fun updateHeader(de: UserInfoResult) {
        val cover = de.coverImage
        // A null or blank cover URL falls back to the bundled default cover.
        if (cover != null && !cover.isBlank()) {
            findProfileView<ImageView>(ResourceIds.ViewIds.ivCover).loadUrl(de.coverImage)
        } else {
            findProfileView<ImageView>(ResourceIds.ViewIds.ivCover).setImageResource(R.drawable.cg)
        }

        // Another user's profile shows that user's own decoration and the follow button, and hides
        // sticker, VIP center, level and messages. The user's own profile uses the app-wide
        // decoration and shows either master or level.
        if (isOtherProfile) {
            ImageUtils.bindProfileItem(findProfileView<View>(ResourceIds.ViewIds.layoutAvatar), de.uAvatar, de.decoration, de.tag, ImageUtils.TYPE_FIRST)
            findProfileView<ConstraintLayout>(ResourceIds.ViewIds.cl_sticker).visibility = View.GONE
            findProfileView<ImageView>(ResourceIds.ViewIds.iv_vip_center).visibility = View.GONE
            findProfileView<ConstraintLayout>(ResourceIds.ViewIds.cl_level).visibility = View.GONE
            NicknameHelper.bindNickname(
                findProfileView<TextView>(ResourceIds.ViewIds.tv_nickname),
                findProfileView<ImageView>(ResourceIds.ViewIds.tv_vip),
                de.nickName,
                de.vipInfo,
                ContextCompat.getColor(requireContext(), R.color.bo)
            )

            findProfileView<LinearLayout>(ResourceIds.ViewIds.ll_flow).visibility = View.VISIBLE
            findProfileView<LinearLayout>(ResourceIds.ViewIds.ll_flow).setOnClickListener(this)
            val followText: String
            if (de.isFocus == 1) {
                DrawableBuilder.setBackground(findProfileView<LinearLayout>(ResourceIds.ViewIds.ll_flow), mFlowDrawableSelect)
                findProfileView<TextView>(ResourceIds.ViewIds.tv_follow_str).setTextColor(Color.parseColor("#4D585D66"))
                findProfileView<ImageView>(ResourceIds.ViewIds.iv_follow).setVisibility(View.GONE)
                followText = getString(R.string.av)
            } else {
                findProfileView<TextView>(ResourceIds.ViewIds.tv_follow_str).setTextColor(Color.parseColor("#FFFFFF"))
                DrawableBuilder.setBackground(findProfileView<LinearLayout>(ResourceIds.ViewIds.ll_flow), mFlowDrawable)
                findProfileView<ImageView>(ResourceIds.ViewIds.iv_follow).setVisibility(View.VISIBLE)
                followText = getString(R.string.e1)
            }
            findProfileView<TextView>(ResourceIds.ViewIds.tv_follow_str).text = followText

            // The top VIP mark depends only on vipInfo.isVip being "1", with no pay-filter check.
            val isVip = if (de.vipInfo == null) false else TextUtils.equals("1", de.vipInfo?.isVip)
            findProfileView<ImageView>(ResourceIds.ViewIds.iv_top_vip).visibility = if (isVip) View.VISIBLE else View.GONE
            findProfileView<ImageView>(ResourceIds.ViewIds.ivMessage).setVisibility(View.GONE)
        } else {

            if (activity is ProfileActivity) {
                findProfileView<ImageView>(ResourceIds.ViewIds.ivMessage).setVisibility(View.GONE)
            } else {
                findProfileView<ImageView>(ResourceIds.ViewIds.ivMessage).setVisibility(View.VISIBLE)
            }
            findProfileView<ImageView>(ResourceIds.ViewIds.iv_top_vip).visibility = View.GONE
            findProfileView<LinearLayout>(ResourceIds.ViewIds.ll_flow).visibility = View.GONE
            val application = BelribexApplication.thisApp
            val decoration = application.decorationBean
            ImageUtils.bindProfileItem(findProfileView<View>(ResourceIds.ViewIds.layoutAvatar), de.uAvatar, decoration, de.tag, ImageUtils.TYPE_FIRST)
            findProfileView<ConstraintLayout>(ResourceIds.ViewIds.cl_sticker).visibility = View.VISIBLE
            findProfileView<ImageView>(ResourceIds.ViewIds.iv_vip_center).visibility = View.VISIBLE
            // A user with identity 5 or identity 6 sees the master badge instead of the level
            // badge. The rank icon is set only when user_level is present.
            val hasMaster = UserSession.hasIdentity5(context) || UserSession.hasIdentity6(context)

            if (!isOtherProfile) {
                if (hasMaster) {
                    findProfileView<ConstraintLayout>(ResourceIds.ViewIds.cl_master).visibility = View.VISIBLE
                    findProfileView<ConstraintLayout>(ResourceIds.ViewIds.cl_level).visibility = View.GONE
                } else {
                    findProfileView<ConstraintLayout>(ResourceIds.ViewIds.cl_master).visibility = View.GONE
                    findProfileView<ConstraintLayout>(ResourceIds.ViewIds.cl_level).visibility = View.VISIBLE
                    val userLevel = de.user_level
                    userLevel?.apply {
                        ImageUtils.setRankIcon(findProfileView<ImageView>(ResourceIds.ViewIds.iv_lv), level_value)
                    }
                }
            }
            findProfileView<ImageView>(ResourceIds.ViewIds.iv_vip_center).setOnClickListener(this)
            NicknameHelper.bindNicknameWithCheck(
                findProfileView<TextView>(ResourceIds.ViewIds.tv_nickname),
                findProfileView<ImageView>(ResourceIds.ViewIds.tv_vip),
                de.nickName,
                de.vipInfo,
                ContextCompat.getColor(requireContext(), R.color.bo)
            )
        }
        findProfileView<ImageView>(ResourceIds.ViewIds.iv_avatar_small).loadUrlCircleCrop(de.uAvatar)
        findProfileView<TextView>(ResourceIds.ViewIds.tv_nickname_top).text = de.nickName

        // Integer.decode accepts decimal, 0x-hex and leading-zero octal text, and throws on a null
        // or non-numeric count. Note the field mapping: focusCount feeds the follow count and
        // followCount feeds the fans count.
        findProfileView<TextView>(ResourceIds.ViewIds.tv_follow_count).text = formatCount(Integer.decode(de.focusCount).toDouble())
        findProfileView<TextView>(ResourceIds.ViewIds.tv_fans_count).text = formatCount(Integer.decode(de.followCount).toDouble())
        findProfileView<TextView>(ResourceIds.ViewIds.tv_like_count).text = formatCount(Integer.decode(de.likeNum).toDouble())

        if (TextUtils.isEmpty(de.shortIntro)) {
            findProfileView<TextView>(ResourceIds.ViewIds.tv_introduction).visibility = View.GONE
        } else {
            findProfileView<TextView>(ResourceIds.ViewIds.tv_introduction).visibility = View.VISIBLE
            findProfileView<TextView>(ResourceIds.ViewIds.tv_introduction).text = de.shortIntro
        }

        // Listeners are attached again on every header update, which is harmless because each call
        // replaces the previous listener.
        findProfileView<ImageView>(ResourceIds.ViewIds.ivCover).setOnClickListener(this)
        findProfileView<TextView>(ResourceIds.ViewIds.tv_follow).setOnClickListener(this)
        findProfileView<TextView>(ResourceIds.ViewIds.tv_follow_count).setOnClickListener(this)
        findProfileView<TextView>(ResourceIds.ViewIds.tv_fans).setOnClickListener(this)
        findProfileView<TextView>(ResourceIds.ViewIds.tv_fans_count).setOnClickListener(this)
        findProfileView<ConstraintLayout>(ResourceIds.ViewIds.cl_level).setOnClickListener(this)
        findProfileView<ConstraintLayout>(ResourceIds.ViewIds.cl_sticker).setOnClickListener(this)
        findProfileView<ConstraintLayout>(ResourceIds.ViewIds.cl_master).setOnClickListener(this)
        findProfileView<View>(ResourceIds.ViewIds.layoutAvatar).setOnClickListener(this)
    }

    private fun showProfileGuide() {
        // Needs loaded user info. Posting to the settings icon runs the task from the view's
        // queue, after the current pass, when positions can be read.
        if (userInfo != null) {
            findProfileView<ImageView>(ResourceIds.ViewIds.ivSetting).post(GuidePositionTask(this))
        }
    }

    private fun updateRecommend(userInfo: UserInfoResult) {
        // The recommend button applies only to someone else's profile viewed by an identity-6
        // user. When the server flag is null, the button's visibility is left unchanged.
        if (localUid != userInfo.uid && UserSession.hasIdentity6(context)) {
            val flag = userInfo.casting_director_recommend_user
            if (flag != null) {
                isRecommended = "1" == flag
                findProfileView<TextView>(ResourceIds.ViewIds.tv_recommend).visibility = View.VISIBLE
                updateRecommendView()
            }
        } else {
            findProfileView<TextView>(ResourceIds.ViewIds.tv_recommend).visibility = View.GONE
        }
    }

    private fun showDeleteDialog() {
        // The dialog is built once and reused. Its positive button recommends whatever uid is
        // current at click time.
        if (deleteDialog == null) {
            deleteDialog = ConfirmDialog(context)
                .setTitleText(R.string.d8)
                .setMessage(R.string.d5)
                .setNegativeButton(R.string.d4, object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        deleteDialog?.dismiss()
                    }
                })
                .setPositiveButton(R.string.d7, object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        deleteDialog?.dismiss()
                        requestRecommendUser(uid)
                    }
                })
        }

        deleteDialog?.apply {
            show()
        }
    }

    private fun requestRecommendUser(id: String?) {
        if (id != null) {
            val cookiemap = HashMap<String, String>()
            cookiemap["user_id"] = id
            // On success the button switches to the recommended state, and updateRecommendView
            // removes its click listener so the request cannot be sent again from this view.
            ApiRequests.newGetRequest(activity, "user/castingDirectorRecommendUser")
                .tag(this)
                .params(cookiemap)
                .execute(object : ApiCallback<ApiResult<Void>>(ApiResult::class.java, this@ProfileFragment) {
                    override fun onSuccess(t: ApiResult<Void>?) {
                        isRecommended = true
                        ToastHelper.makeToast(context, t?.msg, 3000).show()
                        updateRecommendView()
                    }
                })
        }
    }

    private fun updateRecommendView() {
        // The recommended state is drawn with icon R.drawable.oa and string R.string.mx and takes
        // no taps. The other state uses R.drawable.o_ and R.string.ms, and a tap opens the confirm
        // dialog.
        if (isRecommended) {
            val drawable: Drawable = ContextCompat.getDrawable(requireContext(), R.drawable.oa)!!
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            findProfileView<TextView>(ResourceIds.ViewIds.tv_recommend).setCompoundDrawables(drawable, null, null, null)
            findProfileView<TextView>(ResourceIds.ViewIds.tv_recommend).text = requireContext().getText(R.string.mx)
            findProfileView<TextView>(ResourceIds.ViewIds.tv_recommend).setTextColor(Color.parseColor("#99FFFFFF"))
            findProfileView<TextView>(ResourceIds.ViewIds.tv_recommend).setOnClickListener(null)
        } else {
            val drawable: Drawable = ContextCompat.getDrawable(requireContext(), R.drawable.o_)!!
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            findProfileView<TextView>(ResourceIds.ViewIds.tv_recommend).setCompoundDrawables(drawable, null, null, null)
            findProfileView<TextView>(ResourceIds.ViewIds.tv_recommend).text = requireContext().getText(R.string.ms)
            findProfileView<TextView>(ResourceIds.ViewIds.tv_recommend).setTextColor(-0x1)
            findProfileView<TextView>(ResourceIds.ViewIds.tv_recommend).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    showDeleteDialog()
                }
            })
        }
    }

    private fun focusUser(userId: String?) {
        // A null id is sent as an empty string. On success, the local isFocus flips to 1 and the
        // header is redrawn without reloading, and a DownloadModels.Error event is posted.
        BelribexApi.followUser(requireActivity(), this, userId ?: "") {
            val userInfo = this.userInfo
            if (userInfo != null) {
                userInfo.isFocus = 1
                updateHeader(userInfo)
                EventBus.getDefault().post(DownloadModels.Error())
            }
        }
    }

    private fun unfocusUser(userId: String?) {
        // Mirrors focusUser, setting isFocus to 0.
        BelribexApi.unfollowUser(requireActivity(), this, userId ?: "") {
            val userInfo = this.userInfo
            if (userInfo != null) {
                userInfo.isFocus = 0
                updateHeader(userInfo)
                EventBus.getDefault().post(DownloadModels.Error())
            }
        }
    }

    fun uploadCover(coverPath: String) {
        // With no network, the method only shows a toast. Otherwise it uploads the file, then
        // shows the new cover, deletes the cached user image directory (ignoring IOException), and
        // saves the URL to the profile. The loading indicator covers the whole upload.
        if (!BelribexApplication.isNetworkAvailable()) {
            ToastHelper.makeToast(activity, R.string.gh, 1500).show()
            return
        }
        PostUploader.uploadFile(activity as BaseActivity,
                coverPath,
                "/photo/avatar", object : PostUploader.UploadCallback {
                    override fun onSuccess(uploadFileUrl: String, response: com.lzy.okgo.model.Response<UploadResult>) {
                        findProfileView<ImageView>(ResourceIds.ViewIds.ivCover).loadUrl(uploadFileUrl)

                        val file: File = CacheDirs.userImgDir(activity)
                        val userImg = file.absolutePath
                        try {
                            FileCopier.deleteDirectory(userImg)
                        } catch (e: IOException) {
                        }

                        uploadCoverImage(uploadFileUrl)
                    }

                    override fun onError(response: com.lzy.okgo.model.Response<UploadResult>?) {

                    }

                    override fun onFinish() {
                        dismissLoading()
                    }

                    override fun onStart() {
                        showLoading()
                    }
                })
    }


    private fun uploadCoverImage(it: String) {
        // Sends a PATCH to "user" with the new cover URL. On success the local copy is updated and
        // an EntityHolder event is posted, which this fragment's own handler also receives on the
        // user's own profile.
        val cookiemap = HashMap<String, String>()
        cookiemap["coverimage"] = it

        ApiRequests.newPatchRequest(activity, "user")
            .params(cookiemap)
            .tag(this)
            .execute(object : ApiCallback<ApiResult<Void>>(ApiResult::class.java, this@ProfileFragment) {
                override fun onSuccess(apiResult: ApiResult<Void>) {
                    val userInfo = this@ProfileFragment.userInfo
                    if (userInfo != null) {
                        userInfo.coverImage = it
                    }
                    EventBus.getDefault().post(DownloadModels.EntityHolder(this@ProfileFragment.userInfo))
                    ToastHelper.makeToast(activity, apiResult.msg, 3000).show()
                }
            })
    }

    private fun reportUser(userId: String?) {
        // Opens the report sheet for the user, with blank second and third fields.
        ReportSheetActivity.start(requireActivity(), ReportSheetActivity.ReportParams(3, "", "", userId))
    }

    /**
     * Applies an edited profile only on the user's own page: it redraws the header and avatar and
     * copies nickname, avatar and intro back into the stored login info. A null entity is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DownloadModels.EntityHolder) {
        if (!isOtherProfile) {
            val v = event.entity
            if (v != null) {
                userInfo = v
                updateHeader(v)

                val application = BelribexApplication.thisApp
                val decoration = application.decorationBean
                val view = findProfileView<View>(ResourceIds.ViewIds.layoutAvatar)
                ImageUtils.bindProfileItem(view, v.uAvatar, decoration, v.tag, ImageUtils.TYPE_FIRST)
                val loginInfo = UserSession.getLoginInfo(activity)
                if (loginInfo != null) {
                    loginInfo.nickName = v.nickName
                    loginInfo.uAvatar = v.uAvatar
                    loginInfo.shortIntro = v.shortIntro
                    UserSession.updateLoginInfo(activity, loginInfo)
                }
            }
        }
    }

    /**
     * Any positive unread counter among like, follower, comment, changeimg, mention and systemmsg
     * shows the red dot both here and on the host tab icon. When every counter is zero or no info
     * is stored, both are hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DownloadModels.Config) {
        if (!isOtherProfile) {
            val loginInfo = UserSession.getUserInfo(activity)
            if (loginInfo != null) {
                val isFavor = loginInfo.like > 0
                val isFollow = loginInfo.follower > 0
                val isComment = loginInfo.comment > 0
                val isChange = loginInfo.changeimg > 0
                val isAt = loginInfo.mention > 0
                val isSystem = loginInfo.systemmsg > 0

                if (isFavor || isFollow || isComment || isChange || isAt || isSystem) {
                    findProfileView<ImageView>(ResourceIds.ViewIds.iv_red).visibility = View.VISIBLE
                    setMessageDot(true)
                    return
                }
            }

            findProfileView<ImageView>(ResourceIds.ViewIds.iv_red).visibility = View.GONE
            setMessageDot(false)
        }
    }

    private fun setMessageDot(showDot: Boolean) {
        // Does nothing without a live host, and marks the tab icon only when the host is
        // MainActivity.
        if (activity != null && !requireActivity().isFinishing && !requireActivity().isDestroyed) {
            if (activity is MainActivity) {
                val view = (activity as MainActivity).findViewById<RedDotViewImageView>(ResourceIds.ViewIds.ivProfile)
                view.showDot = showDot
                view.invalidate()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DownloadModels.Marker) {

    }

    /**
     * Applies only when the event's keyword equals this profile's uid and it carries items. When
     * it selects all, the current adapter is cleared first, so the new items replace the list
     * instead of extending it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DownloadModels.SearchState) {
        val keyword = event.getKeyword()
        if ((keyword == null || uid == null || keyword != uid) || event.getItems() == null || event.getItems().isEmpty()) {
            return
        }
        if (event.isSelectAll()) {
            val fragment = childFragmentManager.findFragmentByTag("ProfileWorkFragment") as? ProfileWorkFragment
            if (fragment != null) {
                val workListFragment = fragment.workListFragment
                val adapter = if (workListFragment != null) {
                    // requireView throws if the work list fragment has no view yet.
                    val rvList: RecyclerView = workListFragment.requireView().findViewById(ResourceIds.ViewIds.rv_list)
                    if (rvList.adapter != null) workListFragment.mProfileAdapter else null
                } else {
                    null
                }
                adapter?.clear(false)
            }
        }

        (childFragmentManager.findFragmentByTag("ProfileWorkFragment") as? ProfileWorkFragment)?.apply {
            updateWorkList(event.getItems())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DownloadModels.ItemHolder) {
        var adapter: ThumbnailAdapter? = null
        val item = event.item ?: return
        val fragment = childFragmentManager.findFragmentByTag("ProfileWorkFragment") as? ProfileWorkFragment
        if (fragment != null) {
            val workListFragment = fragment.workListFragment
            adapter = if (workListFragment != null) {
                val rvList: RecyclerView = workListFragment.requireView().findViewById(ResourceIds.ViewIds.rv_list)
                if (rvList.adapter != null) workListFragment.mProfileAdapter else null
            } else {
                null
            }
        }
        if (adapter != null) {
            var found: WorkBean? = null
            for (i in adapter.items) {
                if (i.tid == item.tid) {
                    found = i
                    break
                }
            }
            if (found != null) {

                (childFragmentManager.findFragmentByTag("ProfileWorkFragment") as? ProfileWorkFragment)?.apply {
                    var currentAdapter: ThumbnailAdapter? = null
                    workListFragment?.also { it ->
                        val rvList: RecyclerView = it.requireView().findViewById(ResourceIds.ViewIds.rv_list)
                        if (rvList.adapter != null) {
                            currentAdapter = it.mProfileAdapter
                        }
                    }
                    currentAdapter?.apply {
                        replaceItem(found, item)
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DownloadModels.ReloadProfile) {
        reloadOwnProfile()
    }

    /**
     * Reloads the user's own profile only when id is non-null and not "0" and resultCode is 0.
     */
    override fun onEvent(id: String?, event: String?, resultCode: Int) {
        if (id != null) {
            if (id != "0") {
                if (resultCode == 0) {
                    reloadOwnProfile()
                }
            }
        }
    }

    /**
     * Implemented by the host: onBack is triggered by the back button and onAction by a tap on the
     * cover image.
     */
    interface ProfileListener {
        fun onBack()
        fun onAction()
    }

    companion object {
        private val TAG = ProfileFragment::class.java.simpleName

        /**
         * For example, 99999 gives "99999", 123456 gives 12.3456, which rounds half-up to "12.3万",
         * and 250000000 gives "2.5亿". Negative input falls through to the last branch.
         */
        private fun formatCount(number: Double): String {
            return when (number) {
                in 0.0..99999.0 -> number.toInt().toString()
                in 100000.0..99999999.0 -> BigDecimal(number / 10000.0).setScale(1, BigDecimal.ROUND_HALF_UP).toDouble().toString() + "万"
                else -> BigDecimal(number / 100000000.0).setScale(1, BigDecimal.ROUND_HALF_UP).toDouble().toString() + "亿"
            }
        }
    }

    /**
     * The task returns early while the settings icon still reports x 0, which happens before it is
     * placed. Otherwise it targets the level layout when visible and the master layout when not,
     * and passes both positions and snapshots to the overlay. The overlay's callback records the
     * guide as shown, which stops further prompts.
     */
    class GuidePositionTask(private val fragment: ProfileFragment): Runnable {
        override fun run() {
                val settingPos = IntArray(2)
                fragment.requireView().findViewById<ImageView>(ResourceIds.ViewIds.ivSetting)
                    .getLocationInWindow(settingPos)
                if (settingPos[0] == 0) return
                val levelPos: IntArray = IntArray(2)
                val levelRect = if (fragment.requireView().findViewById<ConstraintLayout>(ResourceIds.ViewIds.cl_level).visibility == View.VISIBLE) {
                    fragment.requireView().findViewById<ConstraintLayout>(ResourceIds.ViewIds.cl_level).getLocationInWindow(levelPos)
                    fragment.requireView().findViewById<ConstraintLayout>(ResourceIds.ViewIds.cl_level)
                } else {
                    fragment.requireView().findViewById<ConstraintLayout>(ResourceIds.ViewIds.cl_master).getLocationInWindow(levelPos)

                    fragment.requireView().findViewById<ConstraintLayout>(ResourceIds.ViewIds.cl_master)
                }
                fragment.mProfileGuideManager.show(settingPos, levelPos, BitmapUtils.captureView(fragment.requireView().findViewById<ImageView>(ResourceIds.ViewIds.ivSetting)), BitmapUtils.captureView(levelRect)) {
                    AppPreferences2.getInstance(fragment.context); AppPreferences2.setProfileGuideShown()
                }
        }
    }
}
