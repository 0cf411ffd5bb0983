package com.fenmevia.belribex

import android.app.Activity
import android.app.Application
import android.content.res.Configuration
import android.os.Bundle
import com.belribex.commons.base.ActivityLifecycleTracker
import com.belribex.commons.base.DeviceInfo
import com.belribex.commons.base.NetworkMonitor
import com.belribex.commons.util.ChannelUtil
import com.belribex.commons.util.LocaleManager
import com.fenmevia.belribex.entity.ChallengeWorkResult
import com.fenmevia.belribex.entity.DaoMaster
import com.fenmevia.belribex.entity.DaoSession
import com.fenmevia.belribex.entity.DecorationBean
import com.fenmevia.belribex.net.TokenRefreshInterceptor
import com.fenmevia.belribex.net.ssl.SslSocketConfig
import com.fenmevia.belribex.util.AnalyticsHelper
import com.fenmevia.belribex.util.ShareHelper
import com.fenmevia.belribex.util.UserSession
import com.lzy.okgo.OkGo
import okhttp3.OkHttpClient

/**
 * The application: sets up what the app needs at start (locale, network monitor, activity
 * tracking) and holds what one screen hands to the next.
 */
class BelribexApplication : Application() {
    /** Activities created and not yet destroyed, oldest first. */
    private val activities = ArrayList<Activity>()
    lateinit var daoSession: DaoSession
    lateinit var mDeviceInfo: DeviceInfo
    var channel: String = ""
    @JvmField var isRouting = false
    @JvmField var launchedFromNotification = false
    @JvmField var startedFromBackground = false
    @JvmField var pendingLaunch = false
    /** The screen an editing flow was opened from. */
    var sourceActivity: Class<*>? = null
    /** The VIP flag of the signed-in user's profile as last loaded (ProfileFragment). */
    @JvmField var isVip = false
    var pendingShare: Any? = null
    /** The works a list screen hands to the detail screen it opens (taken and cleared there). */
    var workList: java.util.ArrayList<com.fenmevia.belribex.entity.Work>? = null

    /** An editing flow starts from cls (WorkFeedFragment2): the share waiting from an earlier flow is dropped. */
    fun clearPendingShare(cls: Class<*>) {
        pendingShare = null
        sourceActivity = cls
    }
    /** The vote entries handed between the vote grid and the vote detail pager. */
    var cachedVoteList: ArrayList<ChallengeWorkResult>? = null
    /** The decoration (headdress and card) the signed-in user wears. */
    @JvmField var decorationBean: DecorationBean? = null
    /** The HTTP client of the app (downloads use it directly). */
    lateinit var mHttpClient: OkHttpClient

    override fun onCreate() {
        super.onCreate()
        instance = this
        channel = ChannelUtil.getChannel(this)
        mDeviceInfo = DeviceInfo.create(this)
        daoSession = DaoMaster(DaoMaster.DevOpenHelper(this, "belribex-db").writableDb).newSession()
        val ssl = SslSocketConfig.create(null, null, null)
        mHttpClient = OkHttpClient.Builder().addInterceptor(TokenRefreshInterceptor())
                .sslSocketFactory(ssl.socketFactory, ssl.trustManager).build()
        OkGo.getInstance().setOkHttpClient(mHttpClient)
        AnalyticsHelper.initialize(this)
        ShareHelper.initShareSdk(this)
        LocaleManager.init(this, null)
        NetworkMonitor.init(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleTracker() {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                super.onActivityCreated(activity, savedInstanceState)
                activities.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                super.onActivityDestroyed(activity)
                activities.remove(activity)
            }
        })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LocaleManager.onConfigurationChanged(this, newConfig)
    }

    fun isActivityRunning(name: String): Boolean = activities.any { it.javaClass.name == name }

    /** Finishes every open activity that is not of class cls. */
    fun finishAllExcept(cls: Class<*>) {
        for (activity in ArrayList(activities)) {
            if (activity.javaClass != cls) activity.finish()
        }
    }

    companion object {
        /** Java reads it as the field BelribexApplication.instance or through getInstance(). */
        @JvmStatic
        lateinit var instance: BelribexApplication

        /** Kotlin reads BelribexApplication.thisApp, Java getThisApp(). */
        @JvmStatic
        val thisApp: BelribexApplication
            get() = instance

        @JvmStatic
        fun isNetworkAvailable(): Boolean = NetworkMonitor.isNetworkAvailable()

        /** The splash waits the full time for a launch ad only while a network is there. */
        @JvmStatic
        fun isSplashDelayEnabled(): Boolean = isNetworkAvailable()

        @JvmStatic
        fun isLoggedIn(): Boolean = UserSession.isLoggedIn(instance)
    }
}
