/*
 * Each start of the service spawns a PollingThread. When a user is logged in, that thread sends a
 * tagged GET request to the "polling" endpoint; otherwise it cancels the alarm registered through
 * AlarmHelper for this service. A successful response that carries data does three things: it
 * updates VipManager's server time, saves the returned user info in UserSession, and posts a
 * DownloadModels.Config event on the default EventBus. The companion's tag links that request to
 * onDestroy, which cancels any request with the same tag when the service is destroyed.
 */
package com.fenmevia.belribex

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.PollingResult
import com.fenmevia.belribex.event.DownloadModels
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.AlarmHelper
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.UserSession
import com.fenmevia.belribex.util.VipManager
import org.greenrobot.eventbus.EventBus

class PollingService : Service() {

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Every start command launches a new thread, so repeated starts can run overlapping polls.
     * START_NOT_STICKY means the system does not recreate the service after killing it unless a
     * new start intent arrives.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        com.growingio.android.sdk.b.g.ʽ(intent)
        PollingThread().start()
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        OkGo.getInstance().cancelTag(tag)
    }

    inner class PollingThread : Thread() {
        override fun run() {
            super.run()
            if (UserSession.isLoggedIn(applicationContext)) {
                poll()
            } else {
                // Not logged in: stop the scheduled polling
                AlarmHelper.cancelAlarm(
                    applicationContext,
                    PollingService::class.java,
                    className
                )
            }
        }

        private fun poll() {
            ApiRequests.newGetRequest(applicationContext, "polling")
                .tag(tag)
                .execute(object : ApiCallback<ApiResult<PollingResult>>(ApiResult::class.java) {
                    override fun onSuccess(o: ApiResult<PollingResult>) {
                        handleResult(o)
                    }

                    override fun onBefore(request: Request<ApiResult<PollingResult>, out Request<*, *>>?) {

                    }

                    override fun onError(response: Response<ApiResult<PollingResult>>?) {
                    }

                    // A null data field leaves all state unchanged. nowTs has to parse as a
                    // decimal long, because parseLong throws NumberFormatException before the user
                    // info is saved or the event is posted.
                    private fun handleResult(result: ApiResult<PollingResult>) {
                        val pollingResult = result.data
                        if (pollingResult != null) {
                            val rec: Context = this@PollingService
                            VipManager.updateServerDate(
                                rec,
                                java.lang.Long.parseLong(pollingResult.nowTs)
                            )
                            UserSession.saveUserInfo(rec, pollingResult)
                            EventBus.getDefault().post(DownloadModels.Config())
                        }
                    }
                })
        }

    }

    companion object {
        /**
         * Passed with the class to AlarmHelper.cancelAlarm so it can identify the alarm to cancel.
         */
        private var className = "com.fenmevia.belribex.PollingService"
        private val likePath = "notice/like"
        private val followerPath = "notice/follower"
        private val commentPath = "notice/comment"
        private val changeImgPath = "notice/changeimg"
        private val mentionPath = "notice/mention"
        /**
         * Must be the same value for the request's tag and for cancelTag in onDestroy, or
         * destroying the service leaves the request running.
         */
        private var tag = "PollingService"
    }
}
