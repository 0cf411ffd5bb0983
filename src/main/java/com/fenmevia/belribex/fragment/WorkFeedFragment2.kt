/*
 * Shows a paged feed of works or stickers in a RecyclerView backed by FeedAdapter2, fetching each
 * page from the path a subclass returns from getFeedPath(). Taps on feed items are routed through
 * one FeedActionListener. Some open detail screens; others send like, follow, collect, recommend
 * or delete requests, which update the matching adapter item in place and post EventBus events.
 * The shared paging cursor (pageIndex, lastTid) is reset by pull-to-refresh and refreshFeed, and
 * each non-empty response moves it forward. One VideoPlayer serves every row: it is built lazily,
 * released in onPause and rebuilt in onResume, and on a non-Wi-Fi network playback waits for a
 * confirm dialog whose answer is cleared by any network change. Share-sheet results come back
 * through onActivityResult, while EventDispatcher events and a once-per-day visit check toggle the
 * cl_layout bar.
 */
package com.fenmevia.belribex.fragment

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.fenmevia.belribex.DetailTab
import com.fenmevia.belribex.MainActivity
import com.fenmevia.belribex.PhotoViewActivity
import com.fenmevia.belribex.R
import com.fenmevia.belribex.ReportSheetActivity
import com.fenmevia.belribex.ResourceIds
import com.fenmevia.belribex.RouterActivity
import com.fenmevia.belribex.ShareSheetActivity
import com.fenmevia.belribex.StickerDetailActivity
import com.fenmevia.belribex.SingleWorkActivity
import com.fenmevia.belribex.UserWorkActivity
import com.fenmevia.belribex.VipIntroductionActivity
import com.fenmevia.belribex.WebActivity
import com.fenmevia.belribex.BelribexApplication
import com.fenmevia.belribex.WorkDetailActivity
import com.fenmevia.belribex.adapter.FeedAdapter2
import com.fenmevia.belribex.adapter.ThumbAdapter
import com.fenmevia.belribex.base.BaseFragment
import com.fenmevia.belribex.edit.PhotoEditActivity
import com.fenmevia.belribex.edit.cache.EventDispatcher
import com.fenmevia.belribex.edit.cache.IntervalTimer
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.ForkPreviewResult
import com.fenmevia.belribex.entity.ShareBean
import com.fenmevia.belribex.entity.Work
import com.fenmevia.belribex.entity.WorkResult
import com.fenmevia.belribex.event.DownloadModels
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.AnalyticsHelper
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.AppPreferences
import com.fenmevia.belribex.util.CacheDirs
import com.fenmevia.belribex.util.ConfigLoader
import com.fenmevia.belribex.util.DateHelper
import com.fenmevia.belribex.util.DialogUtils
import com.fenmevia.belribex.util.FavoriteToast
import com.fenmevia.belribex.util.FragmentHelper
import com.fenmevia.belribex.util.FrameAnimationHelper
import com.fenmevia.belribex.util.ImageSaveTask
import com.fenmevia.belribex.util.TemplateMessageFactory
import com.fenmevia.belribex.util.MessageFactory
import com.fenmevia.belribex.util.PermissionPrefs
import com.fenmevia.belribex.util.RefreshLayoutHelper
import com.fenmevia.belribex.widget.BaseTextureView
import com.fenmevia.belribex.widget.ConfirmDialog
import com.fenmevia.belribex.widget.ItemExposureScrollListener
import com.fenmevia.belribex.widget.LoadingDialog
import com.fenmevia.belribex.widget.PermissionDialog
import com.fenmevia.belribex.widget.ToastHelper
import com.lzy.okgo.request.base.Request
import com.belribex.commons.base.NetworkMonitor
import com.belribex.commons.base.PermissionHelper
import com.belribex.commons.refresh.RefreshLayout
import com.belribex.commons.util.DrawableBuilder
import com.belribex.commons.util.VideoPlayer
import org.greenrobot.eventbus.EventBus

/**
 * Subclasses must supply getFeedPath and may override getFeedType, the like/unlike URL builders,
 * requestWorkList and refreshFeed. onPause, setUserVisibleHint, onActivityResult and onEvent are
 * final, so the video release and share-result handling cannot be bypassed.
 */
abstract class WorkFeedFragment2 : BaseFragment(), EventDispatcher.EventListener {
    /**
     * Exposed as a raw Lazy so Java subclasses can reach it through value. The adapter is built on
     * first access with requireActivity(), so nothing may read value before the fragment is
     * attached.
     */
    @JvmField
    val mWorkAdapter: Lazy<FeedAdapter2> = lazy { FeedAdapter2(requireActivity()) }
    val mStickerToast: FavoriteToast by lazy { FavoriteToast() }
    /**
     * Whether the next non-Wi-Fi video tap may show the mobile-data dialog. It is cleared when the
     * dialog opens and set again by each video tap and by each network change. Together with
     * videoAllowed it also switches exposure tracking on or off.
     */
    private var showNetworkHint = true
    /**
     * Copied into the adapter's mShowFeatured in initView. When false, scrolling inside a
     * MainActivity forwards dy to adjustTranslation for cl_layout, so it must be set before
     * initView runs.
     */
    @JvmField
    var canToggleBar = true
    /**
     * Copied into the adapter's mShowRecommend in initView, so later changes do not reach the
     * adapter.
     */
    @JvmField
    var showFollowButton = true
    /**
     * Only used for analytics: a save click is tracked with this value when it is non-empty.
     */
    @JvmField
    var shareLink: String = ""
    private var networkListener: NetworkMonitor.NetworkChangeListener? = null
    private var confirmDialog: ConfirmDialog? = null
    private var saveLoadingDialog: LoadingDialog? = null
    private var videoPlayer: VideoPlayer? = null
    /**
     * Set only after listeners are registered in onViewCreated, so a true value means initView has
     * finished.
     */
    var viewCreated = false
    /**
     * Paging cursor sent as index and lastTid. A refresh resets it to 1 and "0"; each response
     * with items adds one to pageIndex and stores the tid of the last item returned.
     */
    @JvmField
    var pageIndex = 1
    var lastTid = "0"
    /**
     * True once the user has accepted mobile-data playback in the dialog. Any network change sets
     * it back to false, and it stays false until the dialog is accepted again.
     */
    private var videoAllowed = true

    /**
     * Relative API path for the feed GET request that requestWorkList sends.
     */
    abstract fun getFeedPath(): String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.e_, container, false)
    }

    /**
     * initView looks views up with requireView(), so it has to run here and not in onCreateView.
     * The EventDispatcher listener added here is removed in onDestroy.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewClick(view)
        initView()
        EventDispatcher.addListener(this)
        viewCreated = true
    }

    /**
     * Marks that onPause released the player, so onResume knows to build a new one.
     */
    private var releasedOnPause = false

    /**
     * Pausing first stops the current frame before release() tears the player down.
     */
    final override fun onPause() {
        super.onPause()
        pauseVideo()
        // The player is released in the background so its wake locks are freed; onResume builds a
        // new one.
        if (videoPlayer != null) {
            videoPlayer?.release()
            videoPlayer = null
            releasedOnPause = true
        }
    }

    /**
     * Rebuilds the player only when onPause released it; otherwise playVideo creates it lazily on
     * first use.
     */
    override fun onResume() {
        super.onResume()
        if (releasedOnPause) {
            releasedOnPause = false
            initVideoPlayer()
        }
    }

    /**
     * Hiding the page only pauses the player; it is released only in onPause and onDestroy.
     */
    final override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) {
            pauseVideo()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is also released here. pauseVideo merely pauses it.
        videoPlayer?.release()
        // Both listeners are static registrations, so leaving them in place would keep calling
        // into a destroyed fragment.
        EventDispatcher.removeListener(this)
        NetworkMonitor.removeListener(networkListener)
    }

    /**
     * Gives the refresh layout a white background. The first four radius values are 8.6 and the
     * last four are zero.
     */
    override fun onViewClick(rootView: View) {
        DrawableBuilder.create().cornerRadii(activity, floatArrayOf(8.6f, 8.6f, 8.6f, 8.6f, 0.0f, 0.0f, 0.0f, 0.0f)).solidColor("#ffffff").into(requireView().findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout))
    }

    /**
     * Copies the display flags into the adapter and wires every feed callback. It then sets up the
     * RecyclerView, refresh and load-more handling and the network listener. A refresh that was
     * deferred through pendingRefresh runs here, and the bar visibility is checked last.
     */
    override fun initView() {
        mWorkAdapter.value.mShowFeatured = canToggleBar
        mWorkAdapter.value.mShowRecommend = showFollowButton
        mWorkAdapter.value.mFeedType = 0
        mWorkAdapter.value.mListener = object : FeedAdapter2.FeedActionListener {
            // A single timer is shared by the delete-dialog and picture callbacks, so a fast click
            // on either one counts against both.
            private val timer = IntervalTimer()
            override fun onActionClick(data: Work, feedType: Int) {
                if (!timer.isFastClick()) showDeleteDialog(data, feedType)
            }

            override fun onForwardClick(nickname: String, uid: String, forward: String?) {
                UserWorkActivity.Launcher.launch(this@WorkFeedFragment2, uid, nickname, forward, 1, 0, true)
            }

            override fun onPictureClick(purl: String) {
                if (!timer.isFastClick()) PhotoViewActivity.start(requireActivity(), purl)
            }

            // Each explicit tap sets showNetworkHint again, so a user who declined the mobile-data
            // dialog is asked again on the next tap.
            override fun onVideoClick(videourl: String, view: View) {
                showNetworkHint = true
                playVideoWithNetworkCheck(videourl, view)
            }

            // Opens the single-work screen by sid, whatever the current feed type.
            override fun onImageClick(data: Work, type: Int) {
                SingleWorkActivity.start(requireActivity(), data.sid, WorkLikeFragment.feedTypeForSid())
            }

            // Tapping a user in the feed sends the same follow request as the follow button. The
            // false flag makes the result apply to the feed item at that position, not to the
            // recommended-user card.
            override fun onUserClick(uid: String, position: Int) {
                followUser(uid, position, false)
            }

            override fun onFollowClick(uid: String, position: Int) {
                followUser(uid, position, true)
            }

            // The item's current state decides the request: a liked item is unliked with DELETE,
            // otherwise it is liked with PUT.
            override fun onLikeClick(tid: String, isLiked: Boolean, position: Int) {
                if (isLiked) unlikeWork(tid, position) else likeWork(tid, position)
            }

            // The analytics event is recorded as soon as the request is dispatched, before the
            // server replies.
            override fun onCollectClick(tid: String, isCollected: Boolean, position: Int) {
                if (isCollected) {
                    uncollectTemplate(tid, position)
                    AnalyticsHelper.trackTemplateDeleted(requireContext(), tid)
                } else {
                    collectTemplate(tid, position)
                    AnalyticsHelper.trackTemplateCollected(requireContext(), tid)
                }
            }

            override fun onRecommendClick(data: Work, position: Int) {
                collectSticker(data, position)
            }

            // In the sticker feed the id is the sid and the sticker detail screen opens; otherwise
            // the tid opens the work detail screen. This callback passes true as the last
            // argument, while the comments, like-count and comment-count callbacks below pass
            // false.
            override fun onCommentClick(data: Work) {
                val t: String?
                t = if (getFeedType() == "sticker") data.sid else data.tid
                if (getFeedType() == "sticker") {
                    StickerDetailActivity.start(requireActivity(), t!!, DetailTab.defaultTab(), true)
                } else {
                    val isImg = isImageWork(data)
                    WorkDetailActivity.Launcher.start(requireActivity(), t!!, isImg, DetailTab.defaultTab(), true)
                }
            }

            override fun onCommentsClick(data: Work) {
                val t: String?
                t = if (getFeedType() == "sticker") data.sid else data.tid
                if (getFeedType() == "sticker") {
                    StickerDetailActivity.start(requireActivity(), t!!, DetailTab.defaultTab(), false)
                } else {
                    val isImg = isImageWork(data)
                    WorkDetailActivity.Launcher.start(requireActivity(), t!!, isImg, DetailTab.defaultTab(), false)
                }
            }

            override fun onLikeCountClick(data: Work) {
                val t: String?
                t = if (getFeedType() == "sticker") data.sid else data.tid
                if (getFeedType() == "sticker") {
                    StickerDetailActivity.start(requireActivity(), t!!, DetailTab.likeTab(), false)
                } else {
                    val isImg = isImageWork(data)
                    WorkDetailActivity.Launcher.start(requireActivity(), t!!, isImg, DetailTab.likeTab(), false)
                }
            }

            override fun onCommentCountClick(data: Work) {
                val t: String?
                t = if (getFeedType() == "sticker") data.sid else data.tid
                if (getFeedType() == "sticker") {
                    StickerDetailActivity.start(requireActivity(), t!!, DetailTab.defaultTab(), false)
                } else {
                    val isImg = isImageWork(data)
                    WorkDetailActivity.Launcher.start(requireActivity(), t!!, isImg, DetailTab.defaultTab(), false)
                }
            }

            // Always opens a work by tid on the changeImageTab, even in the sticker feed.
            override fun onChangeImgCommentClick(data: Work) {
                val isImg = isImageWork(data)
                WorkDetailActivity.Launcher.start(requireActivity(),
                        data.tid!!, isImg, DetailTab.changeImageTab(), false)
            }

            // The thumbnail list, adapter and toggle icon are all needed to show the result, so
            // the request is skipped if any of them is missing.
            override fun onForkClick(imgurl: String, ta: ThumbAdapter?, rvView: RecyclerView?, iv: ImageView?) {
                if (ta == null || rvView == null || iv == null) {
                    return
                }
                loadCommentImages(imgurl, ta, rvView, iv)
            }

            override fun onUnfoldClick(url: String) {
                PhotoViewActivity.start(requireActivity(), url)
            }

            // Builds a template message from the work's tid, uid, zip URL and scale and opens the
            // template editor. Before that it clears any pending share recorded for the host
            // activity's class.
            override fun onDownloadClick(data: Work) {
                val bu = TemplateMessageFactory.createTemplateMessage(data.tid, data.uid, data.zipurl, data.scale)
                BelribexApplication.thisApp.clearPendingShare(requireActivity().javaClass)
                RouterActivity.startTemplateEditor(requireActivity(), bu)
                if (shareLink.isNotEmpty()) {
                    AnalyticsHelper.trackSaveClick(requireContext(), shareLink)
                }
            }

            // The sticker feed is checked first, so a sticker with a video still gets type 4, which
            // the sheet, the report and the copied link read as a sticker (sid). Among works, a
            // non-blank videourl selects type 3 (a work, by tid).
            override fun onMoreClick(data: Work) {
                val sbean: ShareBean
                if (getFeedType() == "sticker") {
                    sbean = MessageFactory.createWorkCommentMessage(data)
                } else if (data.videourl != null && !data.videourl.isNullOrBlank()) {
                    sbean = MessageFactory.createWorkFavoriteMessage(data)
                } else {
                    sbean = MessageFactory.createWorkMessage(data)
                }
                ShareSheetActivity.startFromFragment(this@WorkFeedFragment2, sbean)
            }

            // Turns the clicked row view back into an adapter position and ignores positions
            // outside the item list, for example -1 for a detached view. The qs layout is passed
            // on, and findViewById on that view matches the view itself, so the later lookup still
            // finds it.
            override fun onHeaderClick(view: View) {
                val recyclerView = requireView().findViewById<RecyclerView>(ResourceIds.ViewIds.rvFeed)
                val position = recyclerView.getChildAdapterPosition(view)
                val dmes = mWorkAdapter.value.items
                if (dmes == null || dmes.size <= position || position < 0) {
                    return
                }
                val data = dmes[position]
                val videoTxt = data.videourl
                if (videoTxt != null && !videoTxt.isNullOrBlank()) {
                    val layoutVideo = view.findViewById<View>(R.id.qs)
                    playVideoWithNetworkCheck(videoTxt, layoutVideo)
                }
            }

            // For video rows this pauses playback and shows the cover, loading icon and mute
            // button again.
            override fun onFooterClick(view: View) {
                val recyclerView = requireView().findViewById<RecyclerView>(ResourceIds.ViewIds.rvFeed)
                val position = recyclerView.getChildAdapterPosition(view)
                val dmes = mWorkAdapter.value.items
                if (dmes == null || dmes.size <= position || position < 0) {
                    return
                }
                val data = dmes[position]
                val videoTxt = data.videourl
                if (videoTxt != null && !videoTxt.isNullOrBlank()) {
                    showVideoControls(view)
                }
            }

            // Links with the app's own scheme go to the in-app router; every other string is
            // opened in the web screen.
            override fun onJumpClick(jumpContent: String) {
                if (jumpContent.startsWith("belribex://")) {
                    RouterActivity.launchWithDefaultAdType(requireActivity(), jumpContent)
                } else {
                    WebActivity.start(requireActivity(), jumpContent)
                }
            }
        }
        val recyclerView = requireView().findViewById<RecyclerView>(ResourceIds.ViewIds.rvFeed)
        // With no item animator, the frequent replaceItem and notifyItemChanged calls redraw rows
        // without change animations.
        recyclerView.itemAnimator = null
        requireView().findViewById<RecyclerView>(ResourceIds.ViewIds.rvFeed).layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        val density = resources.displayMetrics.density
        // Exposure tracking runs while the mobile-data dialog may still be shown or playback has
        // been allowed; it stops only after the dialog has been shown and declined or dismissed.
        requireView().findViewById<RecyclerView>(ResourceIds.ViewIds.rvFeed).addOnScrollListener(object : ItemExposureScrollListener(requireView().findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout), density) {
            override fun getExposureTracker(): FeedAdapter2 = mWorkAdapter.value

            override fun isTrackingEnabled(): Boolean = showNetworkHint || videoAllowed
        })
        // The bar translation follows scrolling only when canToggleBar is false and the host is a
        // MainActivity.
        requireView().findViewById<RecyclerView>(ResourceIds.ViewIds.rvFeed).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (!canToggleBar && activity is MainActivity) {
                    (activity as MainActivity).adjustTranslation(dy, requireView().findViewById<View>(ResourceIds.ViewIds.cl_layout))
                }
            }
        })
        requireView().findViewById<RecyclerView>(ResourceIds.ViewIds.rvFeed).adapter = mWorkAdapter.value
        RefreshLayoutHelper.setRefreshColors(requireView().findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout))
        // Pull-to-refresh resets the cursor and turns load-more back on, because a short last page
        // may have disabled it.
        requireView().findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                pageIndex = 1
                lastTid = "0"
                requireView().findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).setLoadMoreEnabled(true)
                requestWorkList(pageIndex, lastTid, true)
            }
        })
        // Load-more keeps the current cursor, so it asks for the page after the last successful
        // response.
        requireView().findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).setOnLoadMoreListener(object : RefreshLayout.OnLoadMoreListener {
            override fun onLoadMore() {
                requestWorkList(pageIndex, lastTid, false)
            }
        })
        // The old listener is removed before a new one is made, so running initView again leaves
        // only one registration. The callback ignores which networks are available: any change
        // re-enables the prompt and withdraws playback permission.
        NetworkMonitor.removeListener(networkListener)
        networkListener = NetworkMonitor.NetworkChangeListener { wifiAvailable, mobileAvailable ->
            showNetworkHint = true
            videoAllowed = false
        }
        NetworkMonitor.addListener(networkListener)
        // refreshFeed touches views, so a refresh requested before the view existed is recorded in
        // pendingRefresh and run here.
        if (pendingRefresh) {
            pendingRefresh = false
            refreshFeed()
        }
        val clLayout = requireView().findViewById<View>(ResourceIds.ViewIds.cl_layout)
        // Tapping the bar opens the VIP introduction screen with a fixed source label.
        clLayout?.setOnClickListener(View.OnClickListener { v: View? ->
            VipIntroductionActivity.start(requireActivity(), "从首页底部button")
        })
        val ivClose = requireView().findViewById<ImageView>(ResourceIds.ViewIds.iv_close)
        // Closing the bar records a HOME visit and then re-checks whether the bar should stay
        // visible.
        ivClose?.setOnClickListener(View.OnClickListener { v: View? ->
            DateHelper.recordVisit(requireContext(), "HOME")
            updateAdVisibility()
        })
        updateAdVisibility()
    }

    /**
     * Only successful results from the share sheet are handled. The returned ShareBean carries the
     * work and its type, and these decide which request or screen follows.
     */
    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == ShareSheetActivity.REQUEST_CODE) {
            BelribexApplication.thisApp.pendingShare = null
            if (data != null) {
                val sharebean = data.getParcelableExtra<ShareBean>(ShareSheetActivity.EXTRA_SHARE_BEAN)
                // When the result has no action extra, it is handled as a delete.
                val action = data.getIntExtra(ShareSheetActivity.EXTRA_ACTION, ShareSheetActivity.ACTION_DELETE)
                val type = sharebean.type
                val work = sharebean.workBean
                if (action == ShareSheetActivity.ACTION_DELETE) {
                    deleteWork(work, type)
                } else if (action == ShareSheetActivity.ACTION_SAVE) {
                    saveImageWithPermission(work)
                } else if (action == ShareSheetActivity.ACTION_COPY_LINK) {
                    copyWorkLink(work, type)
                } else if (action == ShareSheetActivity.ACTION_REPORT) {
                    // Type 4 reports a sticker by sid with report kind 4, and type 1 reports a
                    // user by uid with kind 3. Every other type reports a work by tid with kind 1.
                    when (type) {
                        4 -> ReportSheetActivity.Launcher.start(requireActivity(), ReportSheetActivity.ReportParams(4, "", "", "", work.sid))
                        1 -> ReportSheetActivity.Launcher.start(requireActivity(), ReportSheetActivity.ReportParams(3, "", "", work.uid))
                        else -> ReportSheetActivity.Launcher.start(requireActivity(), ReportSheetActivity.ReportParams(1, work.tid))
                    }
                }
            }
        }
    }

    /**
     * Requests both storage permissions under request code 10002 and saves the work's image once
     * they are granted.
     */
    private fun saveImageWithPermission(work: Work?) {
        PermissionHelper.from(this)
                .setRequestCode(10002.toShort())
                .setPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                .request(object : PermissionHelper.PermissionListener {
                    override fun onGranted(permissions: List<String>?) {
                        // The image is saved only when both permissions appear in the granted
                        // list; a partial grant does nothing.
                        if (permissions != null && permissions.contains("android.permission.WRITE_EXTERNAL_STORAGE") && permissions.contains("android.permission.READ_EXTERNAL_STORAGE")) {
                            saveImage(work?.purl)
                        }
                    }

                    override fun onDenied(permissions: List<Pair<String, Boolean>>) {
                        showPermissionDenied(permissions)
                    }
                })
    }

    /**
     * Collects the permissions whose Pair.second is true. If there is at least one, storage is
     * marked as always denied and a non-cancelable dialog is shown for the first of them only.
     */
    private fun showPermissionDenied(permissions: List<Pair<String, Boolean>>) {
        val deniedPermissions: MutableList<String> = java.util.ArrayList()
        for (pair in permissions) {
            if (pair.second) {
                deniedPermissions.add(pair.first)
            }
        }
        if (deniedPermissions.isNotEmpty()) {
            PermissionPrefs.getInstance(requireContext()).setStorageAlwaysDenied()
            val permissionDialog = PermissionDialog(requireContext())
            permissionDialog.setCancelable(false)
            permissionDialog.setPermission(deniedPermissions[0])
                    .setCallback(DefaultActionListener())
                    .show()
        }
    }

    /**
     * The dialog is created once and reused. It is non-cancelable and is shown only while the host
     * activity exists and is not finishing.
     */
    private fun showLoadingDialog() {
        if (activity != null && !requireActivity().isFinishing) {
            if (saveLoadingDialog == null) {
                saveLoadingDialog = LoadingDialog(requireContext())
                saveLoadingDialog!!.setCancelable(false)
            }
            if (saveLoadingDialog != null && !saveLoadingDialog!!.isShowing) {
                saveLoadingDialog!!.show()
            }
        }
    }

    private fun dismissLoadingDialog() {
        if (activity != null && !requireActivity().isFinishing) {
            if (saveLoadingDialog != null && saveLoadingDialog!!.isShowing) {
                saveLoadingDialog!!.dismiss()
            }
        }
    }

    /**
     * Downloads the image on a new background thread into the app's download image directory. The
     * loading dialog is shown before the thread starts and is dismissed in both callbacks; a null
     * URL does nothing.
     */
    private fun saveImage(url: String?) {
        if (url != null) {
            val dir = CacheDirs.getDownloadImageDir(requireContext())
            val folderPath = dir.absolutePath
            // The name is the R.string.n8 prefix, the current time in milliseconds and .jpg, so
            // two saves in different milliseconds never overwrite each other.
            val fileName = getString(R.string.n8) + System.currentTimeMillis() + ".jpg"
            val task = ImageSaveTask(
                    BelribexApplication.thisApp,
                    url,
                    folderPath,
                    fileName,
                    object : ImageSaveTask.Callback {
                        override fun onSuccess() {
                            dismissLoadingDialog()
                            activity?.let {
                                it.runOnUiThread {
                                    ToastHelper.makeToast(it, getString(R.string.n9), 1500).show()
                                }
                            }
                        }

                        override fun onFailure() {
                            dismissLoadingDialog()
                        }
                    }
            )
            showLoadingDialog()
            Thread(task).start()
        }
    }

    /**
     * Builds the share link from the cached work and sticker base URLs, takes either one that is
     * missing from the loaded config, and copies the link to the clipboard as plain text.
     */
    private fun copyWorkLink(data: Work, flag: Int) {
        val workUrl = AppPreferences.getInstance(requireContext()).let { AppPreferences.getShareWorkUrl() }
        val stickerUrl = AppPreferences.getShareStickerUrl()
        var workShareUrl = workUrl
        var stickerShareUrl = stickerUrl
        if (workUrl == null || stickerUrl == null) {
            val configLoader = ConfigLoader.loadConfig(requireActivity())
            if (workUrl == null) workShareUrl = configLoader.shareView?.work
            if (stickerUrl == null) stickerShareUrl = configLoader.shareView?.sticker
        }
        var link: String
        // Flag 4 appends the sid to the sticker base; flag 3 and any other flag append the tid to
        // the work base. For example, a work base ending in "/w/" with tid "12" gives ".../w/12".
        link = when (flag) {
            3 -> workShareUrl + data.tid
            4 -> stickerShareUrl + data.sid
            else -> workShareUrl + data.tid
        }
        val mClipboardManager = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val mClipData = ClipData.newPlainText("copy link", link)
        mClipboardManager.setPrimaryClip(mClipData)
        ToastHelper.makeToast(requireContext(), getString(R.string.c2), 1500).show()
    }

    /**
     * Starts a first-page reload from code instead of a pull gesture. Load-more is enabled again
     * and the bar visibility is re-checked.
     */
    open fun refreshFeed() {
        // The spinner change is posted to the current thread's looper, so it takes effect after
        // this method returns.
        Handler().post { requireView().findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).isRefreshing = true }
        pageIndex = 1
        lastTid = "0"
        requireView().findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout).setLoadMoreEnabled(true)
        requestWorkList(pageIndex, lastTid, true)
        updateAdVisibility()
    }

    /**
     * Requests 20 items per page, identified by index and lastTid. The request is tagged with this
     * fragment. isRefresh decides whether the response replaces the list and which indicator
     * onFinish clears.
     */
    open fun requestWorkList(pageIndex: Int, lastTid: String, isRefresh: Boolean) {
        val params = HashMap<String, String>()
        params["index"] = pageIndex.toString()
        params["count"] = "20"
        params["lastTid"] = lastTid
        ApiRequests.newGetRequest(requireContext(), getFeedPath())
                .tag(this)
                .params(params)
                .execute(object : ApiCallback<ApiResult<WorkResult>>(ApiResult::class.java, this) {
                    override fun onSuccess(data: ApiResult<WorkResult>) {
                        handleResponse(data)
                    }

                    override fun onStart(request: Request<ApiResult<WorkResult>, out Request<*, *>>?) {}

                    // Runs after success or failure and stops only the indicator that started the
                    // load. The view is looked up with a safe call because the fragment may have
                    // lost its view in the meantime.
                    override fun onFinish() {
                        super.onFinish()
                        val refreshLayout = this@WorkFeedFragment2.view?.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout)
                        if (refreshLayout != null) {
                            if (isRefresh) {
                                refreshLayout.isRefreshing = false
                            } else {
                                refreshLayout.setLoading(false)
                            }
                        }
                    }

                    // Does nothing when data is null, so a failed refresh keeps the old list. A
                    // refresh clears the adapter only after a non-null result arrives, and then
                    // even an empty page clears it.
                    private fun handleResponse(resultInfo: ApiResult<WorkResult>) {
                        val workResult = resultInfo.data
                        if (workResult != null) {
                            if (isRefresh) {
                                mWorkAdapter.value.clear(true)
                            }
                            val datas = workResult.workList
                            if (datas != null && !datas.isEmpty()) {
                                // Example: page 1 returns 20 items whose last tid is "880".
                                // pageIndex becomes 2 and lastTid becomes "880", so the next
                                // load-more asks for index 2 after "880".
                                this@WorkFeedFragment2.pageIndex++
                                this@WorkFeedFragment2.lastTid = datas[datas.size - 1].tid!!
                                mWorkAdapter.value.addItems(datas)
                                val rcDatas = workResult.recUserList
                                if (rcDatas != null && !rcDatas.isEmpty()) {
                                    // The recommended-user card is a blank Work placeholder placed
                                    // at recUserIndex, and only when the list already has more
                                    // items than that index. With 20 items and index 5,
                                    // mHeaderPosition becomes 5 and the placeholder becomes item
                                    // 5.
                                    val recommendIndex = workResult.recUserIndex
                                    if (mWorkAdapter.value.items.size > recommendIndex) {
                                        mWorkAdapter.value.mHeaderPosition = recommendIndex
                                        mWorkAdapter.value.setData(rcDatas)
                                        mWorkAdapter.value.insertItem(recommendIndex, Work(), true)
                                    }
                                }
                            }
                            // A null list or fewer than 20 items is treated as the last page. For
                            // example, 7 items disables load-more, while 20 leaves it on.
                            if (datas == null || datas.size < 20) {
                                this@WorkFeedFragment2.view?.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout)?.setLoadMoreEnabled(false)
                            }
                        }
                    }
                })
    }

    /**
     * Updates the item on screen before the request is sent, and the response is ignored. The new
     * like count is parsed from the string: "9" becomes "10". The updated item is posted as an
     * ItemHolder event.
     */
    private fun likeWork(tid: String, position: Int) {
        val datas = mWorkAdapter.value.items
        if (datas != null && !datas.isEmpty() && datas.size > position) {
            val data = datas[position]
            data.isLike = 1
            data.likeCount = (data.likeCount.toInt() + 1).toString()
            mWorkAdapter.value.replaceItem(data, data)
            EventBus.getDefault().post(DownloadModels.ItemHolder(data))
        }
        val likeUrl = buildWorkLikeUrl(tid)
        ApiRequests.newPutRequest(requireContext(), likeUrl)
                .tag(this)
                .execute(EmptyJsonCallback(ApiResult::class.java))
    }

    /**
     * Same local update as likeWork, but the count never drops below zero: "0" stays "0". The
     * unlike request uses DELETE.
     */
    private fun unlikeWork(tid: String, position: Int) {
        val datas = mWorkAdapter.value.items
        if (datas != null && !datas.isEmpty() && datas.size > position) {
            val data = datas[position]
            data.isLike = 0
            var likeCount = data.likeCount.toInt() - 1
            if (likeCount < 0) likeCount = 0
            data.likeCount = likeCount.toString()
            mWorkAdapter.value.replaceItem(data, data)
            EventBus.getDefault().post(DownloadModels.ItemHolder(data))
        }
        val unlikeUrl = buildWorkUnlikeUrl(tid)
        ApiRequests.newDeleteRequest(requireContext(), unlikeUrl)
                .tag(this)
                .execute(EmptyJsonCallback(ApiResult::class.java))
    }

    /**
     * Sends a PUT to follow/uid and changes local state only after success. isRecommend decides
     * whether i indexes the recommended users or the feed items. A FollowChangedEvent is posted in
     * both cases.
     */
    private fun followUser(uid: String, i: Int, isRecommend: Boolean) {
        ApiRequests.newPutRequest(requireContext(), "follow/$uid")
                .tag(this)
                .execute(object : ApiCallback<ApiResult<Void>>(ApiResult::class.java, this) {
                    override fun onSuccess(data: ApiResult<Void>) {
                        applyFollow()
                    }

                    private fun applyFollow() {
                        // Marks the recommended user as followed and refreshes both the card in
                        // the avatar adapter and the feed row holding the cards, at
                        // mHeaderPosition.
                        if (isRecommend) {
                            val itemsList = mWorkAdapter.value.mItemsList
                            if (itemsList != null && itemsList.size > i) {
                                val user = itemsList[i]
                                user.isFocus = 1
                                itemsList[i] = user
                                val userCardAdapter = mWorkAdapter.value.mAvatarAdapter
                                userCardAdapter?.notifyItemChanged(i)
                                mWorkAdapter.value.notifyItemChanged(mWorkAdapter.value.mHeaderPosition)
                            }
                        } else {
                            val datas = mWorkAdapter.value.items
                            if (datas != null && !datas.isEmpty() && datas.size > i) {
                                val data = datas[i]
                                data.isSelectFocus = 1
                                mWorkAdapter.value.replaceItem(data, data)
                                EventBus.getDefault().post(DownloadModels.ItemHolder(data))
                            }
                        }
                        EventBus.getDefault().post(DownloadModels.FollowChangedEvent())
                    }
                })
    }

    /**
     * Subclasses return "sticker" to switch the callbacks to sid-based sticker screens, sticker
     * share messages and sticker detail tabs.
     */
    open fun getFeedType(): String {
        return "work"
    }

    /**
     * Like and unlike use the same path; the HTTP method (PUT or DELETE) tells them apart.
     */
    open fun buildWorkLikeUrl(tid: String): String {
        return "work/$tid/like"
    }

    open fun buildWorkUnlikeUrl(tid: String): String {
        return "work/$tid/like"
    }

    /**
     * Fetches the change-image comment thumbnails for the id passed in. When the list is non-null
     * it fills the thumbnail adapter, shows the RecyclerView and switches the toggle icon.
     */
    private fun loadCommentImages(tid: String, ta: ThumbAdapter, rvView: RecyclerView, iv: ImageView) {
        val params = HashMap<String, String>()
        params["index"] = "1"
        params["count"] = "20"
        ApiRequests.newGetRequest(requireContext(), "work/" + tid + "/comment/changeimg/thumb")
                .tag(this)
                .execute(object : ApiCallback<ApiResult<ForkPreviewResult>>(ApiResult::class.java, this) {
                    override fun onSuccess(data: ApiResult<ForkPreviewResult>) {
                        val datas = data.dataList
                        if (datas != null) {
                            ta.setItems(datas, true)
                            rvView.visibility = View.VISIBLE
                            iv.setImageResource(R.drawable.wn)
                        }
                    }
                })
    }

    /**
     * Adds one template to the collection with a multipart POST and marks the item collected after
     * success. The tid is sent as a one-element array in text form.
     */
    private fun collectTemplate(tid: String, position: Int) {
        val params = HashMap<String, String>()
        // Example: tid 42 is sent as the text "[42]".
        params["tids"] = "[$tid]"
        ApiRequests.newPostRequest(requireContext(), "collection/template")
                .tag(this)
                .isMultipart(true)
                .params(params)
                .execute(object : ApiCallback<ApiResult<Void>>(ApiResult::class.java) {
                    override fun onSuccess(data: ApiResult<Void>) {
                        // A late response after the activity is gone is dropped, because the code
                        // below needs requireActivity().
                        if (activity == null || requireActivity().isFinishing || requireActivity().isDestroyed) return
                        val datas = mWorkAdapter.value.items
                        if (datas != null && !datas.isEmpty() && datas.size > position) {
                            val data = datas[position]
                            data.isCollect = 1
                            mWorkAdapter.value.replaceItem(data, data)
                            EventBus.getDefault().post(DownloadModels.ItemHolder(data))
                        }
                        // A toast with the server message appears only when showDialogIfNeeded
                        // returns false.
                        if (!FragmentHelper.showDialogIfNeeded(requireActivity(), requireActivity().supportFragmentManager)) {
                            ToastHelper.makeToast(requireContext(), data.msg, 1500).show()
                        }
                    }
                })
    }

    /**
     * The reverse of collectTemplate: a DELETE with the same tids format, after which the item is
     * marked not collected and the server message is shown.
     */
    private fun uncollectTemplate(tid: String, position: Int) {
        val params = HashMap<String, String>()
        params["tids"] = "[$tid]"
        ApiRequests.newDeleteRequest(requireContext(), "collection/template")
                .tag(this)
                .params(params)
                .execute(object : ApiCallback<ApiResult<Void>>(ApiResult::class.java) {
                    override fun onSuccess(data: ApiResult<Void>) {
                        val datas = mWorkAdapter.value.items
                        if (datas != null && !datas.isEmpty() && datas.size > position) {
                            val data = datas[position]
                            data.isCollect = 0
                            mWorkAdapter.value.replaceItem(data, data)
                            EventBus.getDefault().post(DownloadModels.ItemHolder(data))
                        }
                        ToastHelper.makeToast(requireContext(), data.msg, 1500).show()
                    }
                })
    }

    /**
     * Toggles a sticker in the collection based on its isCollect flag. Nothing is sent without a
     * sid or without at least one image, and that includes removal. CollectCallback handles the
     * response for the given position.
     */
    private fun collectSticker(dm: Work, position: Int) {
        val sid = dm.sid ?: return
        val params = HashMap<String, String>()
        val images = dm.images
        if (images == null || images.isEmpty()) return
        params["sid"] = sid
        // Removal sends the csIds array, and adding sends the image list. Both go through
        // toJsonArray as a quoted array string.
        if (dm.isCollect == 1) {
            params["csIds"] = toJsonArray(dm.csIds)
            ApiRequests.newDeleteRequest(requireContext(), "collection/sticker")
                    .tag(this)
                    .isMultipart(false)
                    .params(params)
                    .execute(CollectCallback(this, position, ApiResult::class.java))
            AnalyticsHelper.trackStickerDeleted(requireContext())
        } else {
            params["images"] = toJsonArray(images)
            ApiRequests.newPostRequest(requireContext(), "collection/sticker")
                    .tag(this)
                    .isMultipart(true)
                    .params(params)
                    .execute(CollectCallback(this, position, ApiResult::class.java))
            AnalyticsHelper.trackStickerCollected(requireContext())
        }
    }

    /**
     * Deletes a sticker by sid when flag is 4, and a work by tid otherwise. After success it shows
     * the server message, removes the matching item and posts a Marker event.
     */
    private fun deleteWork(dm: Work, flag: Int) {
        val url = if (flag == 4) "sticker/" + dm.sid else "work/" + dm.tid
        ApiRequests.newDeleteRequest(requireContext(), url)
                .tag(this)
                .execute(object : ApiCallback<ApiResult<Void>>(ApiResult::class.java, this) {
                    override fun onSuccess(data: ApiResult<Void>) {
                        ToastHelper.makeToast(requireContext(), data.msg, 1500).show()
                        val dmes = mWorkAdapter.value.items
                        if (dmes != null && !dmes.isEmpty()) {
                            // Removes only the first item whose sid matches.
                            if (flag == 4) {
                                for (d in dmes) {
                                    if (d.sid == dm.sid) {
                                        mWorkAdapter.value.removeItem(d, true)
                                        break
                                    }
                                }
                            } else {
                                run {
                                    dmes.forEachIndexed { index, d ->
                                        if (d.tid == dm.tid) {
                                            // 删除推荐用户卡片之前的作品时，把卡片重新插回原位置
                                            if (mWorkAdapter.value.mHeaderPosition > 0 && index < mWorkAdapter.value.mHeaderPosition && dmes.size >= mWorkAdapter.value.mHeaderPosition) {
                                                // When the deleted work is before the
                                                // recommended-user card, the work and the
                                                // placeholder are both removed and the placeholder
                                                // is put back at mHeaderPosition, as long as the
                                                // list is still long enough. Example: with the card
                                                // at 5, deleting item 2 removes both, and the card
                                                // is reinserted at 5. Otherwise only the matching
                                                // work is removed.
                                                val footerItem = mWorkAdapter.value.getItem(mWorkAdapter.value.mHeaderPosition) as Work
                                                mWorkAdapter.value.removeItem(d, false)
                                                mWorkAdapter.value.removeItem(footerItem, false)
                                                if (dmes.size > mWorkAdapter.value.mHeaderPosition) {
                                                    mWorkAdapter.value.insertItem(mWorkAdapter.value.mHeaderPosition, footerItem, false)
                                                }
                                                mWorkAdapter.value.notifyDataSetChanged()
                                            } else {
                                                mWorkAdapter.value.removeItem(d, true)
                                            }
                                            return@run
                                        }
                                    }
                                }
                            }
                            // Posted only when the list was non-empty, even if no item matched.
                            EventBus.getDefault().post(DownloadModels.Marker())
                        }
                    }
                })
    }

    /**
     * Set by callers that want a refresh before the view exists; initView runs it and clears it.
     */
    @JvmField
    var pendingRefresh = false

    /**
     * 播放视频前先检查网络环境，需要时弹出确认框
     */
    private fun playVideoWithNetworkCheck(videourl: String, view: View) {
        // Wi-Fi, or mobile data that the user has already allowed, plays at once. Otherwise the
        // dialog is shown at most once per showNetworkHint, and a second tap while the flag is
        // false does nothing.
        if (NetworkMonitor.isWifiConnected() || videoAllowed) {
            val layoutVideo = view.findViewById<View>(R.id.qs)
            playVideo(videourl, layoutVideo)
        } else if (showNetworkHint) {
            showNetworkHint = false
            DialogUtils.showConfirmDialog(
                requireActivity(),
                getString(R.string.gd),
                getString(R.string.ga),
                getString(R.string.gc),
                { dialog, _ ->
                    dialog.dismiss()
                    videoAllowed = true
                    val layoutVideo = view.findViewById<View>(R.id.qs)
                    playVideo(videourl, layoutVideo)
                },
                getString(R.string.gb),
                { dialog, _ -> dialog.dismiss(); videoAllowed = false }
            )
        }
    }

    /**
     * Creates a player that repeats all items and uses a fixed video mode sized to the screen in
     * pixels. It keeps the screen on and holds wake locks until it is released.
     */
    private fun initVideoPlayer() {
        videoPlayer = VideoPlayer(activity, "VideoPlayer")
        videoPlayer?.setPlayMode(VideoPlayer.PlayMode.ALL_REPEAT)
        val metrics = requireActivity().resources.displayMetrics
        videoPlayer?.setVideoModeFixed(metrics.widthPixels, metrics.heightPixels)
        // Pauses playback when the player reports that output is becoming noisy.
        videoPlayer?.setBecomingNoisyListener(Runnable { videoPlayer?.pause() })
        videoPlayer?.keepScreenOn()
        videoPlayer?.acquireWakeLocks()
    }

    /**
     * Binds the shared player to the given row and starts it. Only one row plays at a time,
     * because setDisplayView moves the single player to the new TextureView.
     */
    private fun playVideo(videourl: String, view: View) {
        if (videoPlayer == null) {
            initVideoPlayer()
        }
        val videoView = view.findViewById<BaseTextureView>(R.id.zz)
        val loadingIv = view.findViewById<ImageView>(R.id.oe)
        val bgCover = view.findViewById<ImageView>(R.id.nt)
        val muteBtn = view.findViewById<ImageView>(R.id.on)

        // 通过 hashCode 判断是否已经在此视图上播放
        if (videoPlayer!!.isPlaying && videoPlayer!!.getDisplayView().hashCode() == videoView.hashCode()) {
            return
        }

        // Each play call sets a fresh listener on this row's mute button. The button flips the
        // player's mute state and changes the icon to match.
        muteBtn.setOnClickListener {
            val isMuted = videoPlayer?.isMuted()!!
            if (isMuted) {
                videoPlayer?.unmute()
                muteBtn.setImageResource(R.drawable.wu)
            } else {
                videoPlayer?.mute()
                muteBtn.setImageResource(R.drawable.wt)
            }
        }

        // Rebinding clears nothing from the previously bound row, so its cover and loading icon
        // stay as the listeners left them until showVideoControls or a rebind resets them.
        videoPlayer?.setDisplayView(videoView)
        videoPlayer?.setSource(VideoPlayer.MediaSource.url(videourl))

        // The loading icon hides once the first frame renders, and the cover hides once playback
        // starts.
        videoPlayer?.setRenderStartListener(object : VideoPlayer.OnRenderStartListener {
            override fun onRenderStart() {
                loadingIv.visibility = View.GONE
            }
        })

        videoPlayer?.setStartListener(object : VideoPlayer.OnStartListener {
            override fun onStart() {
                bgCover.visibility = View.GONE
            }
        })

        // Every new playback starts muted, with the icon set to match.
        muteBtn.setImageResource(R.drawable.wt)
        videoPlayer?.mute()
        videoPlayer?.play(0)
    }

    /**
     * 暂停播放并重新显示封面与静音按钮
     */
    private fun showVideoControls(view: View) {
        pauseVideo()
        // Makes visible again the loading icon and cover that the render and start listeners hid
        // during playback.
        view.findViewById<View>(R.id.oe)?.visibility = View.VISIBLE
        view.findViewById<ImageView>(R.id.nt)?.visibility = View.VISIBLE
        view.findViewById<ImageView>(R.id.on)?.apply {
            visibility = View.VISIBLE
            setImageResource(R.drawable.wt)  // 初始显示静音图标
        }
    }

    /**
     * Public so hosts can stop playback. It does nothing when no player exists or it is not
     * playing, and it never releases the player.
     */
    fun pauseVideo() {
        if (videoPlayer != null) {
            if (videoPlayer!!.isPlaying) {
                videoPlayer?.pause()
            }
        }
    }

    /**
     * A new dialog replaces any earlier reference each time. Confirming shows the loading state
     * and sends the recommend request with the item's current adapter index. The dialog stays open
     * until that request succeeds.
     */
    private fun showDeleteDialog(dm: Work, flag: Int) {
        if (confirmDialog != null) {
            confirmDialog = null
        }
        confirmDialog = ConfirmDialog(requireContext())
                .setTitleText(R.string.d8)
                .setMessage(R.string.d6)
                .setNegativeButton(R.string.d4, View.OnClickListener { confirmDialog?.dismiss() })
                .setPositiveButton(R.string.d7, View.OnClickListener {
                    showLoading()
                    recommendCastingDirector(dm, mWorkAdapter.value.items.indexOf(dm))
                })
        confirmDialog?.show()
    }

    /**
     * Stops at once when the work has no tid, clearing the loading state. On success it sets
     * casting_director_recommend_tule to "1" on the item at position, redraws it, closes the
     * loading state and dialog and shows the server message for 3000 ms.
     */
    private fun recommendCastingDirector(dm: Work, position: Int) {
        val tuleId = dm.tid
        if (tuleId == null) {
            dismissLoading()
            return
        }
        val params = HashMap<String, String>()
        params["tule_id"] = tuleId
        ApiRequests.newGetRequest(requireContext(), "user/castingDirectorRecommendTule")
                .tag(this)
                .params(params)
                .execute(object : ApiCallback<ApiResult<Void>>(ApiResult::class.java) {
                    override fun onSuccess(data: ApiResult<Void>?) {
                        (mWorkAdapter.value.getItem(position) as Work).casting_director_recommend_tule = "1"
                        mWorkAdapter.value.notifyItemChanged(position)
                        dismissLoading()
                        confirmDialog?.dismiss()
                        ToastHelper.makeToast(requireContext(), data?.msg, 3000).show()
                    }
                })
    }

    /**
     * Event "2" only re-checks the bar, and event "0" records a HOME visit before re-checking. Any
     * other type, or a null type, is ignored.
     */
    final override fun onEvent(type: String?, msg: String?, code: Int) {
        if (type == null) return
        if (type == "2") {
            updateAdVisibility()
        } else if (type == "0") {
            DateHelper.recordVisit(requireContext(), "HOME")
            updateAdVisibility()
        }
    }

    /**
     * Shows cl_layout and plays the frame animation on iv_ad when this is the first HOME visit of
     * the day. Otherwise it clears the image and hides the bar. Safe calls let this run when the
     * view is gone.
     */
    private fun updateAdVisibility() {
        val context = requireContext()
        val isFirst = DateHelper.isFirstVisitToday(context, "HOME")
        if (isFirst) {
            val clLayout = view?.findViewById<View>(ResourceIds.ViewIds.cl_layout)
            clLayout?.visibility = View.VISIBLE
            val ivAd = view?.findViewById<ImageView>(ResourceIds.ViewIds.iv_ad)
            if (ivAd != null) {
                FrameAnimationHelper.playFrameAnimation(ivAd.context, ivAd)
            }
        } else {
            val ivAd = view?.findViewById<ImageView>(ResourceIds.ViewIds.iv_ad)
            ivAd?.setImageDrawable(null)
            val clLayout = view?.findViewById<View>(ResourceIds.ViewIds.cl_layout)
            clLayout?.visibility = View.GONE
        }
    }

    companion object {
        /**
         * True only for a work with a non-blank zip URL and a null or blank video URL; such works
         * open the detail screen in image mode.
         */
        private fun isImageWork(work: Work): Boolean {
            return work.zipurl != null && !work.zipurl.isNullOrBlank() && (work.videourl == null || work.videourl.isNullOrBlank())
        }

        /**
         * Wraps each string in double quotes and joins them with commas. For example, a and b give
         * ["a","b"], and an empty list gives [].
         */
        private fun toJsonArray(list: List<String>): String {
            val sb = StringBuilder()
            sb.append("[")
            for (i in 0 until list.size) {
                sb.append("\"" + list[i] + "\"")
                if (i < list.size - 1) sb.append(",")
            }
            sb.append("]")
            return sb.toString()
        }
    }
}
