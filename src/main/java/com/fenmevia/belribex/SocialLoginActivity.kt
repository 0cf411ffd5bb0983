/*
 * Drives social sign-in through the UMeng share SDK: authListener turns a platform authorization
 * into a pid code and a UMengUserInfo, and hands them to the subclass through
 * onPlatformAuthorized. The subclass then calls loginWithPlatform or bindSocialAccount, which post
 * to the server and report back through onNewUserLogin, onExistingUserLogin or onBindSuccess. The
 * lifecycle callbacks pass saved state, activity results and release on to UMShareAPI. Failures
 * clear the stored authorization for all three platforms.
 */
package com.fenmevia.belribex

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.lzy.okgo.model.Response
import com.fenmevia.belribex.base.LazyLoadActivity
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.LoginInfo
import com.fenmevia.belribex.entity.UMengUserInfo
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.AppPreferences as PreferencesUtil
import com.fenmevia.belribex.widget.ToastHelper
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import java.util.HashMap

abstract class SocialLoginActivity : LazyLoadActivity() {

    /**
     * Gender codes sent to the server; any gender value other than male or female maps to
     * unknownCode.
     */
    companion object {
        val maleCode = "1"
        val femaleCode = "2"
        val unknownCode = "3"
    }

    /**
     * Shared callback for UMeng authorization requests; every outcome except onStart dismisses the
     * loading indicator.
     */
    val authListener = object : UMAuthListener {

        override fun onComplete(platform: SHARE_MEDIA, action: Int, data: MutableMap<String, String>) {
            dismissLoading()
            // debug message, built but not logged
            "UMAuthListener onComplete: ${data.toString()}"
            // Maps the platform to the server's pid code, e.g. WEIXIN gives "3"; any other
            // platform gives an empty pid, and the result is then ignored.
            val pid = when (platform) {
                SHARE_MEDIA.SINA -> "1"
                SHARE_MEDIA.QQ -> "2"
                SHARE_MEDIA.WEIXIN -> "3"
                else -> ""
            }
            if (!pid.isBlank()) {
                val gender = data["gender"]
                val genderCode = when (gender) {
                    "male" -> maleCode
                    "female" -> femaleCode
                    else -> unknownCode
                }
                // Each !! throws NullPointerException if the platform data lacks uid, name or
                // iconurl.
                val umengUserInfo = UMengUserInfo(data["uid"]!!, data["name"]!!, genderCode, data["iconurl"]!!)
                onPlatformAuthorized(pid, umengUserInfo)
            }
        }

        override fun onStart(platform: SHARE_MEDIA) {

        }

        override fun onCancel(platform: SHARE_MEDIA, action: Int) {
            Log.e("BELRIBEX", "onCancel platform: $platform")
            Log.e("BELRIBEX", "onCancel action: $action")
            dismissLoading()
        }

        override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
            // debug message, built but not logged
            "UMAuthListener onError: ${action.toString()} ${t.message}"
            Log.e("BELRIBEX", "onError platform: $platform")
            Log.e("BELRIBEX", "onError action: $action")
            Log.e("BELRIBEX", "onError throwable: $t")
            // Clears stored authorization for all three platforms, not only the one that failed.
            UMShareAPI.get(this@SocialLoginActivity).deleteOauth(this@SocialLoginActivity, SHARE_MEDIA.SINA, null)
            UMShareAPI.get(this@SocialLoginActivity).deleteOauth(this@SocialLoginActivity, SHARE_MEDIA.WEIXIN, null)
            UMShareAPI.get(this@SocialLoginActivity).deleteOauth(this@SocialLoginActivity, SHARE_MEDIA.QQ, null)
            dismissLoading()
        }

    }

    override fun shouldLoad(): Boolean {
        return false
    }

    override fun lazyLoad() {

    }

    override fun showOffline() {

    }

    override fun onDestroy() {
        super.onDestroy()
        val umShareService = UMShareAPI.get(this@SocialLoginActivity)
        umShareService.release()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        val umShareService = UMShareAPI.get(this@SocialLoginActivity)
        // outState!! throws if the framework passes a null bundle, since UMShareAPI is given a
        // non-null one.
        umShareService.onSaveInstanceState(outState!!)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every activity result to UMShareAPI unchanged, whatever the request code.
        UMShareAPI.get(this@SocialLoginActivity).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Posts the platform profile to account/authorization with an empty shortIntro; pid is
     * expected to be one of the codes from authListener, "1" to "3".
     */
    protected fun loginWithPlatform(pid: String, umengUserInfo: UMengUserInfo) {
        val params = HashMap<String, String?>()
        params.put("nickName", umengUserInfo.name)
        params.put("uAvatar", umengUserInfo.iconurl)
        params.put("gender", umengUserInfo.gender)
        params.put("shortIntro", "")
        params.put("puid", umengUserInfo.uid)
        params.put("pid", pid)

        ApiRequests.newPostRequest(this@SocialLoginActivity, "account/authorization")
                .params(params)
                .tag(this)
                .execute(object : ApiCallback<ApiResult<LoginInfo>>(ApiResult::class.java, this@SocialLoginActivity) {

                    override fun onSuccess(apiResult: ApiResult<LoginInfo>) {
                        // debug message, built but not logged
                        "postAuthorizationLogin: ${apiResult.data.toString()}"
                        // !! throws if the server reply has no data.
                        val loginInfo = apiResult.data!!
                        // Saves the platform nickname in the preferences for the returned uid; an
                        // unknown pid saves nothing. Example: pid "2" stores the name with
                        // setQqName.
                        when (pid) {
                            "1" -> PreferencesUtil.getInstance(this@SocialLoginActivity, loginInfo.uid).let { PreferencesUtil.setSinaName(umengUserInfo.name) }
                            "2" -> PreferencesUtil.getInstance(this@SocialLoginActivity, loginInfo.uid).let { PreferencesUtil.setQqName(umengUserInfo.name) }
                            "3" -> PreferencesUtil.getInstance(this@SocialLoginActivity, loginInfo.uid).let { PreferencesUtil.setWxName(umengUserInfo.name) }
                        }
                        // Only isNew == 1 goes to onNewUserLogin; every other value is treated as
                        // an existing account.
                        if (loginInfo.isNew == 1) {
                            // 第一次登录
                            onNewUserLogin(loginInfo)
                        } else {
                            onExistingUserLogin(loginInfo)
                        }
                    }

                })

    }

    /**
     * Links the platform account to the current user, sending only puid and pid. On success it
     * shows the server message for 1500 ms and calls onBindSuccess with the platform nickname.
     */
    protected fun bindSocialAccount(pid: String, umengUserInfo: UMengUserInfo) {
        val params = HashMap<String, String?>()
        params["puid"] = umengUserInfo.uid
        params["pid"] = pid
        ApiRequests.newPostRequest(this@SocialLoginActivity, "account/bind/social")
                .params(params)
                .tag(this)
                .execute(object : ApiCallback<ApiResult<Void>>(ApiResult::class.java, this@SocialLoginActivity) {
                    override fun onSuccess(apiResult: ApiResult<Void>) {
                        ToastHelper.makeToast(this@SocialLoginActivity, apiResult.msg, 1500).show()
                        onBindSuccess(pid, umengUserInfo.name)
                    }

                    override fun onError(response: Response<ApiResult<Void>>?) {
                        // After the base error handling, drops all three platform authorizations
                        // and hides the loading indicator, as authListener.onError does.
                        super.onError(response)
                        UMShareAPI.get(this@SocialLoginActivity).deleteOauth(this@SocialLoginActivity, SHARE_MEDIA.SINA, null)
                        UMShareAPI.get(this@SocialLoginActivity).deleteOauth(this@SocialLoginActivity, SHARE_MEDIA.WEIXIN, null)
                        UMShareAPI.get(this@SocialLoginActivity).deleteOauth(this@SocialLoginActivity, SHARE_MEDIA.QQ, null)
                        dismissLoading()
                    }
                })
    }

    /**
     * Called only with a non-blank pid, after a platform authorization completes.
     */
    abstract fun onPlatformAuthorized(pid: String, user: UMengUserInfo)

    abstract fun onExistingUserLogin(loginInfo: LoginInfo)

    abstract fun onNewUserLogin(loginInfo: LoginInfo)

    abstract fun onBindSuccess(pid: String, name: String)
}
