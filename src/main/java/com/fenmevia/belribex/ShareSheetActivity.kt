/*
 * Shows a dimmed, sheet-style screen that shares one ShareBean through the Umeng social SDK and
 * can also return a delete, save, copy-link or report choice to the caller. A caller starts it
 * with one of the companion helpers, which put the bean into the intent extras. initData reads the
 * bean, shows, hides and re-anchors the lower row of buttons according to its type and ownership,
 * then builds the share URL, title, text and thumbnail and binds them to the five platform
 * buttons. Platform buttons call ShareHelper with mShareListener, which reports success, error or
 * cancel with a toast and, for the first two, an EventBus post. Non-share buttons finish with the
 * chosen action placed in the result intent.
 */
package com.fenmevia.belribex

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.entity.ShareBean
import com.fenmevia.belribex.event.DownloadModels
import com.fenmevia.belribex.util.ConfigLoader
import com.fenmevia.belribex.util.AppPreferences
import com.fenmevia.belribex.util.ShareHelper
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.util.UserSession
import com.fenmevia.belribex.widget.ToastHelper
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.belribex.commons.base.BaseActivity as TransitionHelper
import org.greenrobot.eventbus.EventBus

/**
 * 相当于一个PopupWindow, 用来做分享
 */
class ShareSheetActivity : BaseActivity(), View.OnClickListener {

    companion object {

        /**
         * Request code used only by startFromFragment, so a fragment can match the result that
         * carries EXTRA_ACTION.
         */
        val REQUEST_CODE = 300

        /**
         * Values stored under EXTRA_ACTION by onClick to tell the caller which lower-row button
         * was pressed.
         */
        val ACTION_DELETE = 0
        val ACTION_SAVE = 1
        val ACTION_COPY_LINK = 2
        val ACTION_REPORT = 3

        /**
         * Intent keys: EXTRA_SHARE_BEAN carries the Parcelable ShareBean in, and EXTRA_ACTION
         * carries one of the ACTION_ values back out.
         */
        val EXTRA_SHARE_BEAN = "shareBean"
        val EXTRA_ACTION = "action"

        /**
         * Starts the sheet with startActivity, so no result is requested and the caller is not
         * sent the chosen EXTRA_ACTION. The pushVertical call with true is paired with the call
         * that passes false in finish.
         */
        fun startFromActivity(activity: Activity, shareBean: ShareBean) {
            val intent = Intent(activity, ShareSheetActivity::class.java)
            intent.putExtra(EXTRA_SHARE_BEAN, shareBean)
            activity.startActivity(intent)
            TransitionHelper.pushVertical(activity, true)
        }

        /**
         * Starts the sheet through the fragment with REQUEST_CODE, so the fragment's
         * onActivityResult receives the RESULT_OK intent that onClick builds.
         */
        fun startFromFragment(fragment: Fragment, shareBean: ShareBean) {
            val intent = Intent(fragment.activity, ShareSheetActivity::class.java)
            intent.putExtra(EXTRA_SHARE_BEAN, shareBean)
            fragment.startActivityForResult(intent, REQUEST_CODE)
            TransitionHelper.pushVertical(fragment.activity, true)
        }
    }

    /**
     * Assigned before initData runs, because every platform click handler passes it to
     * ShareHelper.
     */
    private lateinit var mShareListener: UMShareListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The portrait lock is only requested on API levels below Android O, and the orientation
        // is left unset on O and later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.bi)

        //透明状态栏
        StatusBarHelper.makeStatusBarTranslucent(this)
        //窗口背景变暗
        val window = window
        // Changes the window attributes in place: a dim amount of 0.62 together with
        // FLAG_DIM_BEHIND darkens the screen underneath, so the sheet looks like a popup.
        val params = window.attributes
        params.dimAmount = 0.62f
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        // Created before initData so the listener closures built there always find it initialised.
        mShareListener = ShareListener()

        initData()
    }


    /**
     * Runs for every close path, including the action buttons and the root tap. It plays the
     * pushVertical transition with false to match the one that was started with true.
     */
    override fun finish() {
        super.finish()
        TransitionHelper.pushVertical(this, false)
    }

    /**
     * Forwards results to UMShareAPI so the SDK can finish share flows it began in platform
     * screens and then call mShareListener.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun initView() {
        mShareListener = ShareListener()
    }

    /**
     * The layout runs in three passes on shareBean.type: lower-row visibility and anchoring, then
     * the delete or report choice for types 2 to 4, then binding of the share content.
     */
    override fun initData() {
        // Tapping the root frame outside the buttons closes the sheet without setting a result.
        findViewById<FrameLayout>(R.id.layoutRoot).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCopyLink).setOnClickListener(this)

        // If there is no bean, the method returns here: the root and copy-link listeners are
        // already attached, but the type-specific buttons and the platform buttons are left as the
        // layout defines them.
        val shareBean = intent.getParcelableExtra<ShareBean>(EXTRA_SHARE_BEAN) ?: return

        // 按分享类型调整下排按钮的显示和对齐
        when (shareBean.type) {
            // Type 0 (a plain link) hides every lower-row action, so only the platform buttons
            // remain.
            0 -> {
                findViewById<TextView>(R.id.tvSave).visibility = View.GONE
                findViewById<TextView>(R.id.tvCopyLink).visibility = View.GONE
                findViewById<TextView>(R.id.tvReport).visibility = View.GONE
                findViewById<TextView>(R.id.tvDelete).visibility = View.GONE
            }
            // Type 1 (a user profile): the viewer's own profile shows only tvShareUser. Anyone
            // else sees report, while the other three actions are set to INVISIBLE, which keeps
            // their layout space, so report stays in its column.
            1 -> {
                val userInfo = shareBean.userInfo
                if (userInfo != null) {
                    if (UserSession.getUid(this) == userInfo.uid) {
                        findViewById<TextView>(R.id.tvShareUser).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvReport).visibility = View.GONE
                        findViewById<TextView>(R.id.tvSave).visibility = View.GONE
                        findViewById<TextView>(R.id.tvCopyLink).visibility = View.GONE
                        findViewById<TextView>(R.id.tvDelete).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.tvShareUser).visibility = View.GONE
                        findViewById<TextView>(R.id.tvReport).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvReport).setOnClickListener(this)
                        findViewById<TextView>(R.id.tvSave).visibility = View.INVISIBLE
                        findViewById<TextView>(R.id.tvCopyLink).visibility = View.INVISIBLE
                        findViewById<TextView>(R.id.tvDelete).visibility = View.INVISIBLE
                    }
                } else {
                    // If userInfo is null, the layout is the same as for another user's profile.
                    findViewById<TextView>(R.id.tvShareUser).visibility = View.GONE
                    findViewById<TextView>(R.id.tvReport).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvReport).setOnClickListener(this)
                    findViewById<TextView>(R.id.tvSave).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.tvCopyLink).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.tvDelete).visibility = View.INVISIBLE
                }

            }
            // Type 2 shows save and moves copy link under the PYQ button, and report and delete
            // under QQ. The leftToLeft constraint takes effect once the modified params are
            // assigned back.
            2 -> {
                //保存
                val saveView = findViewById<TextView>(R.id.tvSave)
                saveView.visibility = View.VISIBLE
                saveView.setOnClickListener(this)

                //复制链接对齐朋友圈
                val tvCopyLink = findViewById<TextView>(R.id.tvCopyLink)
                val copyLinkParams = tvCopyLink.layoutParams as ConstraintLayout.LayoutParams
                copyLinkParams.leftToLeft = findViewById<TextView>(R.id.tvSharePYQ).id
                tvCopyLink.layoutParams = copyLinkParams

                //举报对齐QQ
                val tvReport = findViewById<TextView>(R.id.tvReport)
                val layoutParams = tvReport.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.leftToLeft = findViewById<TextView>(R.id.tvShareQQ).id
                tvReport.layoutParams = layoutParams

                //删除对齐QQ
                val tvDelete = findViewById<TextView>(R.id.tvDelete)
                val deleteParams = tvDelete.layoutParams as ConstraintLayout.LayoutParams
                deleteParams.leftToLeft = findViewById<TextView>(R.id.tvShareQQ).id
                tvDelete.layoutParams = deleteParams

            }
            else -> {
                // Types 3, 4 and any other value apart from 0, 1 and 2 hide save and shift the row
                // one column left: copy link goes under Wechat, and report and delete go under
                // PYQ.
                findViewById<TextView>(R.id.tvSave).visibility = View.GONE

                //复制链接对齐微信
                val tvCopyLink = findViewById<TextView>(R.id.tvCopyLink)
                val copyLinkParams = tvCopyLink.layoutParams as ConstraintLayout.LayoutParams
                copyLinkParams.leftToLeft = findViewById<TextView>(R.id.tvShareWechat).id
                tvCopyLink.layoutParams = copyLinkParams

                //举报对齐朋友圈
                val tvReport = findViewById<TextView>(R.id.tvReport)
                val layoutParams = tvReport.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.leftToLeft = findViewById<TextView>(R.id.tvSharePYQ).id
                tvReport.layoutParams = layoutParams

                //删除对齐朋友圈
                val tvDelete = findViewById<TextView>(R.id.tvDelete)
                val deleteParams = tvDelete.layoutParams as ConstraintLayout.LayoutParams
                deleteParams.leftToLeft = findViewById<TextView>(R.id.tvSharePYQ).id
                tvDelete.layoutParams = deleteParams
            }
        }

        // 自己的作品显示删除, 否则显示举报
        when (shareBean.type) {
            // For work types, delete is shown only when a logged-in uid equals the work's uid. A
            // null uid never matches, so logged-out users get report. Only the visible button of
            // the two has a click listener.
            2, 3, 4 -> {
                val workBean = shareBean.workBean
                val uid = UserSession.getUid(this)
                if (uid != null && uid == workBean.uid) {
                    findViewById<TextView>(R.id.tvReport).visibility = View.GONE
                    //删除
                    val deleteView = findViewById<TextView>(R.id.tvDelete)
                    deleteView.visibility = View.VISIBLE
                    deleteView.setOnClickListener(this)
                } else {
                    //举报
                    val reportView = findViewById<TextView>(R.id.tvReport)
                    reportView.visibility = View.VISIBLE
                    reportView.setOnClickListener(this)
                    findViewById<TextView>(R.id.tvDelete).visibility = View.GONE
                }

            }
        }

        //分享内容
        when (shareBean.type) {
            // Types other than 0 to 4 reach no branch here, so their platform buttons get no
            // listener from this method.
            0 -> bindLinkShare(shareBean)
            1 -> bindUserShare(shareBean)
            2, 3, 4 -> {
                bindWorkShare(shareBean)
            }
        }
    }

    /**
     * Shares the bean's title, desc and url without a thumbnail. The five platform buttons share
     * one listener that picks the SHARE_MEDIA target by view id.
     */
    private fun bindLinkShare(shareBean: ShareBean) {

        val title = shareBean.title
        val desc = shareBean.desc
        val url = shareBean.url

        val listener = View.OnClickListener { view ->
            when (view.id) {
                R.id.tvSharePYQ -> {
                    ShareHelper.shareWebLink(this, url, title, desc, SHARE_MEDIA.WEIXIN_CIRCLE, mShareListener)
                }
                R.id.tvShareQQ -> {
                    ShareHelper.shareWebLink(this, url, title, desc, SHARE_MEDIA.QQ, mShareListener)
                }
                R.id.tvShareSina -> {
                    ShareHelper.shareWebLink(this, url, title, desc, SHARE_MEDIA.SINA, mShareListener)
                }
                R.id.tvShareWechat -> {
                    ShareHelper.shareWebLink(this, url, title, desc, SHARE_MEDIA.WEIXIN, mShareListener)
                }
                R.id.tvShareZone -> {
                    ShareHelper.shareWebLink(this, url, title, desc, SHARE_MEDIA.QZONE, mShareListener)
                }
            }
        }
        findViewById<TextView>(R.id.tvShareWechat).setOnClickListener(listener)
        findViewById<TextView>(R.id.tvSharePYQ).setOnClickListener(listener)
        findViewById<TextView>(R.id.tvShareQQ).setOnClickListener(listener)
        findViewById<TextView>(R.id.tvShareZone).setOnClickListener(listener)
        findViewById<TextView>(R.id.tvShareSina).setOnClickListener(listener)


    }

    /**
     * A null userInfo means no platform listener is attached. Otherwise the link is a configured
     * prefix followed by the uid: with a prefix P and a uid of 42, the shared URL is P42.
     */
    private fun bindUserShare(shareBean: ShareBean) {
        val userInfo = shareBean.userInfo
        if (userInfo != null) {
            val shareUrl: String

            // A value saved in AppPreferences takes priority, and ConfigLoader is read only when
            // none is stored.
            var shareUserUrl = AppPreferences.getShareUserUrl()
            if (shareUserUrl == null) {
                shareUserUrl = ConfigLoader.loadConfig(this).shareView!!.user
            }
            shareUrl = shareUserUrl + userInfo.uid

            // A null or blank title or desc is replaced by a string resource, so a share never
            // goes out with empty text.
            val title = if (shareBean.title.isNullOrBlank())
                getString(R.string.o5)
            else
                shareBean.title.toString()

            val desc = if (shareBean.desc.isNullOrBlank())
                getString(R.string.o3)
            else
                shareBean.desc.toString()

            // The user's avatar is passed as the thumbnail for every platform.
            val avatar = userInfo.uAvatar
            val listener = View.OnClickListener { view ->
                when (view.id) {
                    R.id.tvSharePYQ -> {
                        com.fenmevia.belribex.util.ShareHelper.shareWebLinkWithThumb(
                            this,
                            avatar,
                            shareUrl,
                            title,
                            desc,
                            SHARE_MEDIA.WEIXIN_CIRCLE,
                            mShareListener
                        )
                    }
                    R.id.tvShareQQ -> {
                        com.fenmevia.belribex.util.ShareHelper.shareWebLinkWithThumb(
                            this,
                            avatar,
                            shareUrl,
                            title,
                            desc,
                            SHARE_MEDIA.QQ,
                            mShareListener
                        )
                    }
                    R.id.tvShareSina -> {
                        // Only the Sina share appends the R.string.o7 suffix to the description.
                        // The other four platforms get desc unchanged.
                        com.fenmevia.belribex.util.ShareHelper.shareWebLinkWithThumb(
                            this,
                            avatar,
                            shareUrl,
                            title,
                            desc + getString(R.string.o7),
                            SHARE_MEDIA.SINA,
                            mShareListener
                        )
                    }
                    R.id.tvShareWechat -> {
                        com.fenmevia.belribex.util.ShareHelper.shareWebLinkWithThumb(
                            this,
                            avatar,
                            shareUrl,
                            title,
                            desc,
                            SHARE_MEDIA.WEIXIN,
                            mShareListener
                        )
                    }
                    R.id.tvShareZone -> {
                        com.fenmevia.belribex.util.ShareHelper.shareWebLinkWithThumb(
                            this,
                            avatar,
                            shareUrl,
                            title,
                            desc,
                            SHARE_MEDIA.QZONE,
                            mShareListener
                        )
                    }
                }
            }
            findViewById<TextView>(R.id.tvShareWechat).setOnClickListener(listener)
            findViewById<TextView>(R.id.tvSharePYQ).setOnClickListener(listener)
            findViewById<TextView>(R.id.tvShareQQ).setOnClickListener(listener)
            findViewById<TextView>(R.id.tvShareZone).setOnClickListener(listener)
            findViewById<TextView>(R.id.tvShareSina).setOnClickListener(listener)
        }
    }

    /**
     * Builds the shared page for a work. Types 3 and 4 choose between two URL prefixes and id
     * fields, and the title, text and thumbnail fall back to values from the work bean.
     */
    private fun bindWorkShare(shareBean: ShareBean) {

        val contentUrl: String
        var workUrl = AppPreferences.getShareWorkUrl()
        var stickerUrl = AppPreferences.getShareStickerUrl()
        // The config is loaded at most once, and only when at least one prefix is missing from
        // AppPreferences. A stored prefix is never replaced by the config value.
        if (workUrl == null || stickerUrl == null) {
            val config = ConfigLoader.loadConfig(this)
            if (workUrl == null) {
                workUrl = config.shareView!!.work
            }
            if (stickerUrl == null) {
                stickerUrl = config.shareView!!.sticker
            }
        }

        val type = shareBean.type

        val work = shareBean.workBean

        // Type 4 uses the sticker prefix with work.sid. Type 3 and every other type use the work
        // prefix with work.tid. For example, a type 3 work with a tid of 7 and a prefix W gives
        // W7.
        contentUrl = when (type) {
            3 -> workUrl + work.tid
            4 -> stickerUrl + work.sid
            else -> workUrl + work.tid
        }

        // The default title is the author's nickname followed by a type-specific string resource.
        // A type outside 2 to 4 gets an empty default title.
        val title = if (shareBean.title.isNullOrBlank())
            when (type) {
                2 -> work.nickName + getString(R.string.nz)
                3 -> work.nickName + getString(R.string.o6)
                4 -> work.nickName + getString(R.string.o0)
                else -> ""
            }
        else
            shareBean.title.toString()

        // If the bean has no description, the work's own desc is used.
        val desc = if (shareBean.desc.isNullOrBlank())
            work.desc
        else
            shareBean.desc.toString()

        val thumb: String

        // Stickers (type 4) use their first thumbnail when the thumbs list is non-null and
        // non-empty. In every other case the work's purl is used.
        if (type == 4 && work.thumbs != null && work.thumbs!!.isNotEmpty())
            thumb = work.thumbs!![0]
        else
            thumb = work.purl!!


        // The same per-platform dispatch as in bindUserShare, with the work thumbnail and
        // contentUrl. Sina again gets the R.string.o7 suffix.
        val listener = View.OnClickListener { view ->
            when (view.id) {
                R.id.tvSharePYQ -> {
                    com.fenmevia.belribex.util.ShareHelper.shareWebLinkWithThumb(
                        this,
                        thumb,
                        contentUrl,
                        title,
                        desc,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        mShareListener
                    )
                }
                R.id.tvShareQQ -> {
                    com.fenmevia.belribex.util.ShareHelper.shareWebLinkWithThumb(
                        this,
                        thumb,
                        contentUrl,
                        title,
                        desc,
                        SHARE_MEDIA.QQ,
                        mShareListener
                    )
                }
                R.id.tvShareSina -> {
                    com.fenmevia.belribex.util.ShareHelper.shareWebLinkWithThumb(
                        this,
                        thumb,
                        contentUrl,
                        title,
                        desc + getString(R.string.o7),
                        SHARE_MEDIA.SINA,
                        mShareListener
                    )
                }
                R.id.tvShareWechat -> {
                    com.fenmevia.belribex.util.ShareHelper.shareWebLinkWithThumb(
                        this,
                        thumb,
                        contentUrl,
                        title,
                        desc,
                        SHARE_MEDIA.WEIXIN,
                        mShareListener
                    )
                }
                R.id.tvShareZone -> {
                    com.fenmevia.belribex.util.ShareHelper.shareWebLinkWithThumb(
                        this,
                        thumb,
                        contentUrl,
                        title,
                        desc,
                        SHARE_MEDIA.QZONE,
                        mShareListener
                    )
                }
            }
            BelribexApplication.thisApp
        }

        findViewById<TextView>(R.id.tvShareWechat).setOnClickListener(listener)
        findViewById<TextView>(R.id.tvSharePYQ).setOnClickListener(listener)
        findViewById<TextView>(R.id.tvShareQQ).setOnClickListener(listener)
        findViewById<TextView>(R.id.tvShareZone).setOnClickListener(listener)
        findViewById<TextView>(R.id.tvShareSina).setOnClickListener(listener)
    }

    /**
     * Each action button writes its ACTION_ code into the activity's own intent, which still holds
     * the original share bean, and returns that intent as RESULT_OK. This lets the caller read
     * both the action and the bean from one result.
     */
    override fun onClick(view: View) {
        when (view.id) {
            // onBackPressed closes without calling setResult, so a caller waiting for REQUEST_CODE
            // receives the default RESULT_CANCELED and no EXTRA_ACTION.
            R.id.layoutRoot -> onBackPressed()
            R.id.tvDelete -> {
                intent.putExtra(EXTRA_ACTION, ACTION_DELETE)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            R.id.tvCopyLink -> {
                intent.putExtra(EXTRA_ACTION, ACTION_COPY_LINK)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            R.id.tvSave -> {
                intent.putExtra(EXTRA_ACTION, ACTION_SAVE)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            R.id.tvReport -> {
                intent.putExtra(EXTRA_ACTION, ACTION_REPORT)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    /**
     * The callback given to ShareHelper for every platform share. Success and error each show a
     * toast for 3000 and post a DownloadModels.TypeFilter event, while cancel only shows a toast.
     */
    inner class ShareListener internal constructor() : UMShareListener {

        /**
         * Left empty, so nothing is shown when a share begins.
         */
        override fun onStart(platform: SHARE_MEDIA) {

        }

        /**
         * Success shows R.string.o1 and posts a TypeFilter with typeFirst to the default EventBus
         * for any subscribers.
         */
        override fun onResult(platform: SHARE_MEDIA) {
            ToastHelper.makeToast(this@ShareSheetActivity, R.string.o1, 3000).show()
            EventBus.getDefault().post(DownloadModels.TypeFilter(DownloadModels.TypeFilter.typeFirst))

        }

        /**
         * A failure shows R.string.ny and posts a TypeFilter with typeSecond. The Throwable is not
         * used.
         */
        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            ToastHelper.makeToast(this@ShareSheetActivity, R.string.ny, 3000).show()
            EventBus.getDefault().post(DownloadModels.TypeFilter(DownloadModels.TypeFilter.typeSecond))

        }

        /**
         * Cancelling shows R.string.nx and posts no event.
         */
        override fun onCancel(platform: SHARE_MEDIA) {
            ToastHelper.makeToast(this@ShareSheetActivity, R.string.nx, 3000).show()
        }
    }


}
