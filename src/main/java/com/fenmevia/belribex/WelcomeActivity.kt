/*
 * Runs the splash screen: after the launch guards in onCreate, it asks for the server state and
 * either shows a stop-service dialog or starts the launch sequence. continueLaunch gets a guest
 * token when no user is logged in, then loads the launch configuration, stores it in preferences
 * and posts launchRunnable, while timeoutRunnable, posted on the same handler, acts as the
 * fallback. Whichever runnable finds a launch page image shows it once through showAd, which
 * starts a five-second countdown with a skip button; otherwise the screen moves on. navigateNext
 * leaves only while the activity is resumed, and the resumed flag lets onResume finish a
 * navigation that was requested while paused.
 */
package com.fenmevia.belribex

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.GlobalConfig
import com.fenmevia.belribex.entity.LaunchPageResult
import com.fenmevia.belribex.entity.LoginInfo
import com.fenmevia.belribex.entity.TokenResult
import com.fenmevia.belribex.fragment.ServiceInfoDialog
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.AdPosition
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.AppPreferences
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.util.UserSession
import com.fenmevia.belribex.util.BelribexApi
import com.belribex.commons.util.ChannelUtil
import com.belribex.commons.util.SignatureVerifier

class WelcomeActivity : BaseActivity() {
    private var splashImage: ImageView? = null
    private var skipText: TextView? = null

    private lateinit var requestManager: GlideRequests
    /**
     * Set from the launch config response and read by both runnables; it stays null when the token
     * or config request yields nothing.
     */
    private var launchPage: LaunchPageResult? = null
    /**
     * Besides tracking the lifecycle, this doubles as a pending-navigation marker: navigateNext
     * sets it while paused so the next onResume navigates.
     */
    private var resumed = false
    /**
     * Start of the launch sequence, used by launchRunnable to keep the splash up for at least 1000
     * ms.
     */
    private var startTime: Long? = null
    /**
     * Created during construction, so its runnables and delays run on the thread that built the
     * activity.
     */
    private val handler = Handler()
    /**
     * Ensures showAd acts once, even when timeoutRunnable and the bitmap callback both reach it.
     */
    private var adShown = false
    /**
     * Used as the fallback timeout, the ad display time and the countdown length, all in
     * milliseconds.
     */
    private val SPLASH_TIME_OUT = 5000
    private val COUNT_DOWN_INTERVAL = 1000
    /**
     * Cleared by fetchLaunchConfig when the application disables the splash delay, which shortens
     * the fallback timeout to COUNT_DOWN_INTERVAL.
     */
    private var useSplashDelay = true

    public override fun initView() {
        this.splashImage = findViewById<View>(R.id.kx) as ImageView?
        this.skipText = findViewById<View>(R.id.y0) as TextView?
        StatusBarHelper.makeStatusBarTranslucent(this)
    }

    public override fun initData() {
        try {
            // A failed statistics report is caught and printed, so it never stops the launch.
            BelribexApi.reportStatistics(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // A null state and the error callback both continue the launch, so only a stop flag with a
        // title and content holds the splash.
        BelribexApi.getServerState(
            this,
            { serverState ->
                if (serverState == null) {
                    continueLaunch()
                    return@getServerState
                }
                // All three are needed for the dialog; for example, a stop flag with an empty
                // title still continues the launch.
                if (!serverState.isServerStop() || TextUtils.isEmpty(serverState.getTitle()) || TextUtils.isEmpty(
                        serverState.getContent()
                    )
                ) {
                    continueLaunch()
                    return@getServerState
                }
                val Tag = ServiceInfoDialog::class.java.getName()
                // An existing dialog found by its class-name tag is reused, and it is shown only
                // when not already added, so no second copy appears.
                val serviceInfoDialog =
                    getSupportFragmentManager().findFragmentByTag(Tag) as? ServiceInfoDialog
                        ?: ServiceInfoDialog.newInstance(serverState)
                // This branch never calls continueLaunch(), so no timeout is posted and the splash
                // stays behind the dialog.
                if (!serviceInfoDialog.isAdded) {
                    serviceInfoDialog.show(getSupportFragmentManager(), Tag)
                }
            },
            { error ->
                continueLaunch()
            })
    }

    private fun continueLaunch() {
        // Set before either request starts, so launchRunnable can measure elapsed time.
        this.startTime = System.currentTimeMillis()
        if (UserSession.isLoggedIn(this)) {
            fetchLaunchConfig()
        } else {
            fetchGuestToken()
        }
        // For a logged-in user, fetchLaunchConfig has already run above and may have cleared the
        // flag; on the guest path, the flag changes only after the token request succeeds, so the
        // 5000 ms timeout is used.
        if (useSplashDelay) {
            handler
                .postDelayed(
                    timeoutRunnable,
                    SPLASH_TIME_OUT
                        .toLong()
                )
        } else {
            handler
                .postDelayed(
                    timeoutRunnable,
                    COUNT_DOWN_INTERVAL
                        .toLong()
                )
        }
    }

    override  fun onPause() {
        super.onPause()
        this.resumed = false
    }

    override  fun onResume() {
        super.onResume()
        if (this.resumed) {
            // Reached only when navigateNext ran while paused and set the flag, so the deferred
            // navigation completes now that the activity is visible.
            navigateNext()
        }
        this.resumed = true
    }

    override  fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Finishing here leaves the already running task as it was instead of starting the splash
        // again.
        if (isRedundantLaunch()) {
            finish()
            return
        }
        if (!verifySignature()) {
            finish()
            return
        }
        // The starter build on that channel gets a different layout; every other build uses the
        // default one.
        if (ChannelUtil.isStarter(this) && "xiaomi" == ChannelUtil.getChannel(this)) {
            setContentView(R.layout.bz)
        } else {
            setContentView(R.layout.by)
        }
        // Must be set before initData starts the chain, because both runnables load images through
        // it.
        this.requestManager = GlideApp.with(this)
        initView()
        initData()
    }

    private val timeoutRunnable: Runnable = Runnable {
        // Cancels a launchRunnable that is still queued, so the timeout and the config path do not
        // both act.
        handler
            .removeCallbacks(this.launchRunnable)
        if (launchPage != null && launchPage!!.image != null) {
            // The ad view is shown before the image arrives; the placeholder covers the load time.
            showAd(launchPage!!)
            requestManager.load(launchPage!!.image).centerCrop()
                .placeholder(
                    R.drawable.cf
                ).into(
                    splashImage!!
                )
        } else {
            navigateNext()
        }
    }

    private val launchRunnable: Runnable = Runnable {
        if (launchPage != null && launchPage!!.image != null) {
            // The bitmap loads asynchronously, and the timeout is cancelled only once it is ready,
            // so a slow load lets timeoutRunnable take over.
            requestManager.asBitmap().load(launchPage!!.image)
                .into(object : com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {
                        if (resource != null) {
                            splashImage?.setImageBitmap(resource)
                            showAd(launchPage!!)
                            handler.removeCallbacks(timeoutRunnable)
                        }
                    }
                })
        } else {
            handler.removeCallbacks(timeoutRunnable)
            val now = System.currentTimeMillis()
            // startTime is set in continueLaunch() before any config request is made, so it is
            // non-null here.
            val consume = now - startTime!!
            // Keeps a minimum splash time; for example, 300 ms consumed gives a further 700 ms
            // delay before navigateNext.
            if (consume < 1000) {
                handler.postDelayed({ navigateNext() }, 1000 - consume)
            } else {
                navigateNext()
            }
        }
    }

    private fun showAd(launchPage: LaunchPageResult) {
        if (!adShown) {
            adShown = true
            splashImage?.visibility = View.VISIBLE
            splashImage?.setOnClickListener {
                // Clicks are attributed to the launch position only when the page asks for ad
                // statistics; otherwise they are routed with no reference.
                var adStatFrom = AdPosition.none
                var adStatReference: String? = null
                if (launchPage.isAdStat == 1) {
                    adStatFrom = AdPosition.launch
                    adStatReference = launchPage.launchPageId
                    AdPosition.reportLaunch(
                        this,
                        launchPage.launchPageId,
                        AdPosition.slot1
                    )
                }
                com.fenmevia.belribex.RouterActivity.launch(
                    this,
                    launchPage.jumpContent,
                    adStatFrom,
                    adStatReference
                )
            }
            // Reports the impression under slot0, while clicks report under slot1.
            if (launchPage.isAdStat == 1) {
                AdPosition.reportLaunch(
                    this,
                    launchPage.launchPageId,
                    AdPosition.slot0
                )
            }
            // Leaves after the ad time whether or not the user clicks; the skip text can leave
            // sooner.
            handler
                .postDelayed(
                    { navigateNext() },
                    SPLASH_TIME_OUT
                        .toLong()
                )
            object : CountDownTimer(
                SPLASH_TIME_OUT
                    .toLong(),
                COUNT_DOWN_INTERVAL
                    .toLong()
            ) {
                override fun onTick(millisUntilFinished: Long) {
                    // Integer division truncates, so 3400 ms remaining shows 3.
                    this@WelcomeActivity.skipText?.setText(
                        StringBuilder()
                            .append("跳过 ")
                            .append(millisUntilFinished / 1000)
                            .toString()
                    )
                }

                override fun onFinish() {
                    this@WelcomeActivity.skipText?.setText("跳过 0")
                }
            }.start()
            skipText?.visibility = View.VISIBLE
            skipText?.setOnClickListener {
                navigateNext()
            }
        }
    }

    private fun navigateNext() {
        // Navigating is only done in the foreground; otherwise the flag is set and onResume calls
        // back here.
        if (this.resumed) {
            if (UserSession.isLoggedIn(this)) {
                startActivity(Intent(this, MainActivity::class.java))
                fadeTransition(this, true)
            } else {
                com.fenmevia.belribex.LoginGuideActivity.launch(this)
            }
            finish()
            return
        }
        this.resumed = true
    }

    private fun fetchGuestToken() {
        ApiRequests.newPostRequest(applicationContext, "token/guest")
            .tag(this).execute(object : ApiCallback<ApiResult<TokenResult>>(ApiResult::class.java) {
            override fun onSuccess(response: ApiResult<TokenResult>) {
                // Missing data or any missing field returns without saving, and launchPage stays
                // null, so timeoutRunnable later navigates on.
                val data = response.getData() ?: return
                val token: String? = data.token
                val expiration: String? = data.expiration
                val refreshToken: String? = data.refreshToken
                if (token == null || expiration == null || refreshToken == null) {
                    return
                }
                UserSession
                    .saveLoginInfo(
                        applicationContext,
                        LoginInfo(token, expiration, refreshToken)
                    )
                // Configuration is loaded only after the guest login has been saved.
                fetchLaunchConfig()
            }
        })
    }

    private fun fetchLaunchConfig() {
        // The flag is only ever cleared here, never set back to true.
        if (!BelribexApplication.isSplashDelayEnabled()) {
            this.useSplashDelay = false
        }
        ApiRequests.newGetRequest(applicationContext, "launch/config")
            .tag(this)
            .execute(object : ApiCallback<ApiResult<GlobalConfig>>(ApiResult::class.java) {
                override fun onSuccess(response: ApiResult<GlobalConfig>) {
                    val config =
                        response.getData() ?: return
                    AppPreferences.getInstance(applicationContext)
                    AppPreferences.setShareDomain(config.shareDomain)
                    AppPreferences.setLicenseUrl(config.licenseUrl)
                    AppPreferences.setRulesUrl(config.rulesUrl)
                    AppPreferences.setPrivacyPolicyUrl(config.privacyPolicyUrl)
                    AppPreferences.setUserProtocolUrl(config.userProtocolUrl)
                    AppPreferences.setShareUserUrl(config.shareView?.user)
                    AppPreferences.setShareWorkUrl(config.shareView?.work)
                    AppPreferences.setShareStickerUrl(config.shareView?.sticker)
                    AppPreferences.setRecommendAppUrl(config.shareView?.recommendApp)
                    AppPreferences.setVipIntroduceUrl(config.h5View?.introduce)
                    AppPreferences.setVipCenterUrl(config.h5View?.vip)
                    AppPreferences.setFilterStoreUrl(config.h5View?.filterStore)
                    AppPreferences.setRankBoardUrl(config.h5View?.rankBoard)
                    AppPreferences.setOfficialAvatar(config.officialUavatar)
                    AppPreferences.setLatestAppVer(config.latestAppVer)
                    AppPreferences.setLogOffText(config.logOffText)
                    AppPreferences.setLevelCenterUrl(config.h5View?.levelSystem)
                    val androidParams =
                        config.androidParams
                    // When androidParams is null, the bitmap, origin-photo and quality preferences
                    // keep their earlier values.
                    if (androidParams != null) {
                        AppPreferences
                            .setBitmapNullEnabled(androidParams.isBitmapNullEnabled())
                        AppPreferences
                            .setHideOriginPhoto(androidParams.isHideOriginPhoto())
                        val photoQuality =
                            androidParams.getPhotoQuality()
                        // Quality is stored as a JSON string, or cleared with null when the server
                        // sends none.
                        if (photoQuality != null) {
                            AppPreferences
                                .setPhotoQuality(
                                    Gson().toJson(photoQuality)
                                )
                        } else {
                            AppPreferences
                                .setPhotoQuality(null)
                        }
                    }
                    // Assigned before launchRunnable is posted, because that runnable reads it.
                    launchPage = response.getData().launchPage
                    handler.post(launchRunnable)
                    com.fenmevia.belribex.util.GlobalConfig.saveGlobalConfig(
                        this@WelcomeActivity,
                        config
                    )
                }
            })
    }

    // True when the launcher re-opens the app while its task is already running.
    private fun isRedundantLaunch(): Boolean {
        // Both cases require that this activity is not the task root: either a launcher MAIN
        // intent or an intent carrying the brought-to-front flag.
        return !isTaskRoot && (getIntent().hasCategory("android.intent.category.LAUNCHER") && getIntent().getAction() ==
            "android.intent.action.MAIN"
        || (getIntent().getFlags() and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
    }

    // Kills the process when the APK signature does not match the expected one.
    private fun verifySignature(): Boolean {
        // The debuggable check runs before the signature comparison.
        SignatureVerifier.killIfDebuggable(this)
        val sig_ok = SignatureVerifier.checkSignature(
            this,
            getPackageName(),
            "c81db92bfe2bab41a9e5029142fd69e1"
        )
        // The false result also lets onCreate call finish in case killProcess returns.
        if (!sig_ok) {
            Process.killProcess(Process.myPid())
        }
        return sig_ok
    }

    override  fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // KEYCODE_BACK and KEYCODE_HOME are consumed so they do not get default handling while the
        // splash is shown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
