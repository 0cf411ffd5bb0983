/*
 * Shows the account-security screen with the user's ID, the bind state of the Sina, QQ, WeChat and
 * phone logins, a password entry and a close-account entry. initData draws every row from the
 * cached login info held by UserSession, and it runs again after each bind, unbind or returned
 * activity result, so that cached object is the state the views follow. Binding a social account
 * starts the inherited platform authorization and ends in onBindSuccess. Unbinding passes through
 * two ConfirmDialogs before a POST to the server, and the local flags change only after the server
 * answers with a message.
 */
package com.fenmevia.belribex

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.lzy.okgo.model.Response
import com.growingio.android.sdk.b.g
import com.fenmevia.belribex.base.LazyLoadActivity
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.LoginInfo
import com.fenmevia.belribex.entity.UMengUserInfo
import com.fenmevia.belribex.event.DownloadModels
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.AppPreferences as PreferencesUtil
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.util.ToolbarHelper
import com.fenmevia.belribex.util.UserSession
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.belribex.commons.base.BaseActivity
import com.belribex.commons.util.DrawableBuilder
import org.greenrobot.eventbus.EventBus

class AccountActivity : SocialLoginActivity() {
    /**
     * Each dialog is created on first use and then reused. Every show rewrites its content text
     * and OK listener, so the row being unbound is always the one last tapped.
     */
    private var unbindWarningDialog: ConfirmDialog? = null
    private var unbindConfirmDialog: ConfirmDialog? = null

    /**
     * Calls pushHorizontal with false after finishing. The same helper is called with true when
     * this screen opens ChangePasswordActivity.
     */
    override fun finish() {
        super.finish()
        BaseActivity.pushHorizontal(this, false)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_account)
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.status_bar))
        StatusBarHelper.setDarkStatusBarMode(this)
        // The close-account row starts AccountWrittenOffActivity with request code 300, and
        // onActivityResult handles that code by finishing this screen with RESULT_OK.
        findViewById<TextView>(R.id.tvWrittenOff).setOnClickListener(WrittenOffClickListener(this))
        initData()
    }

    override fun initView() {
        findViewById<TextView>(R.id.tvWrittenOff).setOnClickListener(WrittenOffClickListener(this))
    }

    /**
     * Sets every row's text, tap action and trailing arrow from the current login info. It can run
     * many times, and each run replaces the click listeners set by the previous run.
     */
    override fun initData() {
        val empty_icon = R.drawable.ic_arrow_right
        var toolBar = findViewById<View>(R.id.layoutToolBar)
        val title = getString(R.string.account_security)
        ToolbarHelper.setTitle(toolBar, title)
        val leftIcon = toolBar.findViewById<ImageView>(R.id.iv_left)
        leftIcon.setImageResource(R.drawable.ic_back)
        leftIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                g.ʻ(this, v)
                onBackPressed()
            }
        })
        // With no cached login info nothing below runs, so the rows keep their layout defaults and
        // have no bind actions.
        val loginInfo = UserSession.getLoginInfo(this)
        if (loginInfo != null) {
            val wid = loginInfo.wid
            if (wid != null) {
                findViewById<TextView>(R.id.tvId).text = "BELRIBEX ID: " + wid
            }
            // An account may only be unbound while at least one other binding remains
            val hasMultipleBindings = hasMultipleBindings()
            if (loginInfo.isBindWb == 1) {
                // Reads the stored display name from preferences set up for this uid. If no name
                // was saved, the row shows the generic already_bound text instead.
                val displayName = PreferencesUtil.getInstance(this, loginInfo.uid).let { PreferencesUtil.getSinaName() }
                if (displayName != null) {
                    findViewById<EditText>(R.id.edtSina).setText(displayName)
                } else {
                    findViewById<EditText>(R.id.edtSina).setText(R.string.already_bound)
                }
                findViewById<TextView>(R.id.tvBindSina).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        g.ʻ(this, v)
                        // This uses the value captured when initData last ran. Every bind and
                        // unbind runs initData again, so the value stays current. When this is the
                        // only binding, the tap does nothing.
                        if (hasMultipleBindings) {
                            showUnbindWarningDialog("微博", "1")
                        }
                    }
                })
            } else {
                findViewById<EditText>(R.id.edtSina).setText(R.string.not_bound)
                findViewById<TextView>(R.id.tvBindSina).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        g.ʻ(this, v)
                        showLoading()
                        // Starts the platform authorization through the inherited authListener. A
                        // successful result comes back through onPlatformAuthorized, which leads
                        // to onBindSuccess.
                        UMShareAPI.get(this@AccountActivity).getPlatformInfo(this@AccountActivity, SHARE_MEDIA.SINA, authListener)
                    }
                })
            }
            if (loginInfo.isBindQq == 1) {
                val displayName = PreferencesUtil.getInstance(this, loginInfo.uid).let { PreferencesUtil.getQqName() }
                if (displayName != null) {
                    findViewById<EditText>(R.id.edtQQ).setText(displayName)
                } else {
                    findViewById<EditText>(R.id.edtQQ).setText(R.string.already_bound)
                }
                findViewById<TextView>(R.id.tvBindQQ).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        g.ʻ(this, v)
                        if (hasMultipleBindings) {
                            showUnbindWarningDialog("QQ", "2")
                        }
                    }
                })
            } else {
                findViewById<EditText>(R.id.edtQQ).setText(R.string.not_bound)
                findViewById<TextView>(R.id.tvBindQQ).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        g.ʻ(this, v)
                        showLoading()
                        UMShareAPI.get(this@AccountActivity).getPlatformInfo(this@AccountActivity, SHARE_MEDIA.QQ, authListener)
                    }
                })
            }
            if (loginInfo.isBindWx == 1) {
                val displayName = PreferencesUtil.getInstance(this, loginInfo.uid).let { PreferencesUtil.getWxName() }
                if (displayName != null) {
                    findViewById<EditText>(R.id.edtWechat).setText(displayName)
                } else {
                    findViewById<EditText>(R.id.edtWechat).setText(R.string.already_bound)
                }
                findViewById<TextView>(R.id.tvBindWechat).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        g.ʻ(this, v)
                        if (hasMultipleBindings) {
                            showUnbindWarningDialog("微信", "3")
                        }
                    }
                })
            } else {
                findViewById<EditText>(R.id.edtWechat).setText(R.string.not_bound)
                findViewById<TextView>(R.id.tvBindWechat).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        g.ʻ(this, v)
                        showLoading()
                        UMShareAPI.get(this@AccountActivity).getPlatformInfo(this@AccountActivity, SHARE_MEDIA.WEIXIN, authListener)
                    }
                })
            }
            // Both values are read once per render and shared by the row text and the click
            // handler below, so the two stay consistent.
            val isPwdSet = PreferencesUtil.getInstance(this, loginInfo.uid).let { PreferencesUtil.isPwdSet() }
            val phoneNumber = PreferencesUtil.getInstance(this, loginInfo.uid).let { PreferencesUtil.getFullPhoneNum() }
            if (loginInfo.isBindMp == 1) {
                var isBindPhone = false
                if (!TextUtils.isEmpty(phoneNumber)) {
                    try {
                        // Strips a trailing mask from the stored number, for example "12345****"
                        // becomes "12345". If anything fails here, the generic already_bound text
                        // is shown instead.
                        findViewById<EditText>(R.id.edtPhone).setText(phoneNumber!!.removeSuffix("****"))
                        isBindPhone = true
                    } catch (e: Exception) {
                    }

                }
                if (!isBindPhone) {
                    findViewById<EditText>(R.id.edtPhone).setText(R.string.already_bound)
                }
                findViewById<TextView>(R.id.tvBindPhone).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        g.ʻ(this, v)
                        if (hasMultipleBindings) {
                            showUnbindWarningDialog("手机", "4")
                        }
                    }
                })
                findViewById<TextView>(R.id.tvPassword).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvPasswordHint).visibility = View.VISIBLE
                // "Set password" appears only when no password exists and a phone number is
                // stored, which SetPasswordActivity needs. Every other case offers "change
                // password".
                if (!isPwdSet && !TextUtils.isEmpty(phoneNumber)) {
                    findViewById<TextView>(R.id.tvPassword).text = getString(R.string.set_password)
                } else {
                    findViewById<TextView>(R.id.tvPassword).text = getString(R.string.change_password)
                }
            } else {
                findViewById<EditText>(R.id.edtPhone).setText(R.string.not_bound)
                findViewById<TextView>(R.id.tvBindPhone).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        g.ʻ(this, v)
                        // Request code 100 is answered in onActivityResult, which shows the
                        // returned number and redraws the screen.
                        LoginActivity.Launcher.startWithOptions(this@AccountActivity, "bindPhoneByUser", false, null, 100)
                    }
                })
                findViewById<TextView>(R.id.tvPassword).visibility = View.GONE
                findViewById<TextView>(R.id.tvPasswordHint).visibility = View.GONE
            }
            // A trailing arrow marks rows where a tap does something: binding when unbound, or
            // unbinding when more than one binding exists. For example, phone bound alone gives no
            // arrow on the phone row, while phone plus QQ gives arrows on all four rows.
            if (hasMultipleBindings || loginInfo.isBindMp != 1) {
                findViewById<TextView>(R.id.tvBindPhone).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_account_phone, 0, empty_icon, 0)
            } else {
                findViewById<TextView>(R.id.tvBindPhone).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_account_phone, 0, 0, 0)
            }
            if (hasMultipleBindings || loginInfo.isBindWb != 1) {
                findViewById<TextView>(R.id.tvBindSina).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_account_sina, 0, empty_icon, 0)
            } else {
                findViewById<TextView>(R.id.tvBindSina).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_account_sina, 0, 0, 0)
            }
            if (hasMultipleBindings || loginInfo.isBindWx != 1) {
                findViewById<TextView>(R.id.tvBindWechat).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_account_wechat, 0, empty_icon, 0)
            } else {
                findViewById<TextView>(R.id.tvBindWechat).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_account_wechat, 0, 0, 0)
            }
            if (hasMultipleBindings || loginInfo.isBindQq != 1) {
                findViewById<TextView>(R.id.tvBindQQ).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_account_qq, 0, empty_icon, 0)
            } else {
                findViewById<TextView>(R.id.tvBindQQ).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_account_qq, 0, 0, 0)
            }
            // Uses the isPwdSet and phoneNumber captured above, so the action always matches the
            // label chosen for the row.
            findViewById<TextView>(R.id.tvPassword).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    g.ʻ(this, v)
                    if (!isPwdSet && !TextUtils.isEmpty(phoneNumber)) {
                        SetPasswordActivity.start(this@AccountActivity, phoneNumber)
                    } else {
                        this@AccountActivity.startActivity(Intent(this@AccountActivity, ChangePasswordActivity::class.java))
                        BaseActivity.pushHorizontal(this@AccountActivity, true)
                    }
                }
            })
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results leave the screen unchanged.
        if (resultCode == RESULT_OK) {
            // Code 100 comes from the bind-phone screen, 200 only redraws the screen, and 300
            // comes from the close-account screen.
            when (requestCode) {
                100 -> {
                    // When no "bindNumber" extra is returned, the row falls back to already_bound
                    // before initData redraws everything.
                    val phoneNumber = if (data != null) data.getStringExtra("bindNumber") else null
                    if (phoneNumber != null) {
                        findViewById<EditText>(R.id.edtPhone).setText(phoneNumber)
                    } else {
                        findViewById<EditText>(R.id.edtPhone).setText(getString(R.string.already_bound))
                    }
                    initData()
                }
                200 -> initData()
                // After the account has been closed, this screen passes RESULT_OK on to its own
                // caller and closes.
                300 -> {
                    this.setResult(RESULT_OK)
                    finish()
                }
            }
        }
    }

    /**
     * Passes the authorized platform profile on to the inherited bind call, which reports back
     * through onBindSuccess.
     */
    override fun onPlatformAuthorized(pid: String, umengUserInfo: UMengUserInfo) {
        bindSocialAccount(pid, umengUserInfo)
    }

    override fun onNewUserLogin(loginInfoResult: LoginInfo) {}

    override fun onExistingUserLogin(loginInfoResult: LoginInfo) {}

    /**
     * Updates the row right away, then records the binding locally and redraws. The pid values
     * "1", "2" and "3" match the Sina, QQ and WeChat rows. Phone binding does not arrive here; it
     * returns through onActivityResult with code 100.
     */
    override fun onBindSuccess(pid: String, nickname: String) {
        when (pid) {
            "1" ->
                //微博
                findViewById<EditText>(R.id.edtSina).setText(nickname)
            "2" ->
                //QQ
                findViewById<EditText>(R.id.edtQQ).setText(nickname)
            "3" ->
                //微信
                findViewById<EditText>(R.id.edtWechat).setText(nickname)
        }
        val loginInfo = UserSession.getLoginInfo(this)
        // The cached login info is changed only when a uid exists, because the stored nickname is
        // saved per uid. initData still runs either way.
        if (loginInfo != null && loginInfo.uid != null) {
            when (pid) {
                "1" -> {
                    loginInfo.isBindWb = 1
                    PreferencesUtil.getInstance(this, loginInfo.uid).let { PreferencesUtil.setSinaName(nickname) }
                }
                "2" -> {
                    loginInfo.isBindQq = 1
                    PreferencesUtil.getInstance(this, loginInfo.uid).let { PreferencesUtil.setQqName(nickname) }
                }
                "3" -> {
                    loginInfo.isBindWx = 1
                    PreferencesUtil.getInstance(this, loginInfo.uid).let { PreferencesUtil.setWxName(nickname) }
                }
            }
            UserSession.updateLoginInfo(this, loginInfo)
        }
        initData()
        // Posts an event so other parts of the app can react to the change in bindings.
        EventBus.getDefault().post(DownloadModels.Marker())
    }

    /**
     * Counts the bind flags that equal 1 among Sina, QQ, WeChat and phone. For example, Sina plus
     * phone gives 2, which returns true, while QQ alone gives 1, which returns false. Missing
     * login info counts as 0.
     */
    private fun hasMultipleBindings(): Boolean {
        var count = 0
        val loginInfo = UserSession.getLoginInfo(this)
        if (loginInfo != null) {
            if (loginInfo.isBindWb == 1) count++
            if (loginInfo.isBindQq == 1) count++
            if (loginInfo.isBindWx == 1) count++
            if (loginInfo.isBindMp == 1) count++
        }
        return count > 1
    }

    /**
     * Shows the first of two warning steps. userName fills the message and account is the pid
     * later sent to the server.
     */
    private fun showUnbindWarningDialog(userName: String, account: String) {
        if (this.unbindWarningDialog == null) {
            this.unbindWarningDialog = ConfirmDialog(this).also {
                it.tvMessage.setText(R.string.unbind_account_dialog_title)
            }.setCancelButton(R.string.unbind_account_dialog_cancel, object : View.OnClickListener {
                override fun onClick(v: View) {
                    g.ʻ(this, v)
                    this@AccountActivity.unbindWarningDialog?.dismiss()
                }
            })
        }
        unbindWarningDialog?.also {
            it.tvContent.text = String.format(this.getString(R.string.unbind_account_dialog_content), userName)
        }
        // Set again on every call so the chained confirm step receives this call's userName and
        // account.
        unbindWarningDialog?.setOkButton(R.string.unbind_account_dialog_ok, object : View.OnClickListener {
            override fun onClick(v: View) {
                g.ʻ(this, v)
                this@AccountActivity.unbindWarningDialog?.dismiss()
                this@AccountActivity.showUnbindConfirmDialog(userName, account)
            }
        })
        unbindWarningDialog?.also {
            it.show()
            g.ʿ()
        }
    }

    /**
     * Shows the second warning step. Only its OK button sends the unbind request.
     */
    private fun showUnbindConfirmDialog(userName: String, account: String) {
        if (this.unbindConfirmDialog == null) {
            this.unbindConfirmDialog = ConfirmDialog(this).also {
                it.tvMessage.setText(R.string.unbind_account_dialog_confirm_title)
            }.setCancelButton(R.string.unbind_account_dialog_confirm_cancel, object : View.OnClickListener {
                override fun onClick(v: View) {
                    g.ʻ(this, v)
                    this@AccountActivity.unbindConfirmDialog?.dismiss()
                }
            })
        }
        unbindConfirmDialog?.also {
            it.tvContent.text = String.format(this.getString(R.string.unbind_account_dialog_confirm_content), userName)
        }
        unbindConfirmDialog?.setOkButton(R.string.unbind_account_dialog_confirm_ok, object : View.OnClickListener {
            override fun onClick(v: View) {
                g.ʻ(this, v)
                this@AccountActivity.unbindConfirmDialog?.dismiss()
                this@AccountActivity.unbindAccount(account)
            }
        })
        unbindConfirmDialog?.also {
            it.show()
            g.ʿ()
        }
    }

    /**
     * Sends the pid to "account/unbinding". Local flags are cleared and the screen is redrawn only
     * when the server returns a result with a message. Tagging the request with this activity ties
     * it to the screen.
     */
    private fun unbindAccount(account: String) {
        this.showLoading()
        val params = HashMap<String, String>()
        params.put("pid", account)
        ApiRequests.newPostRequest(this@AccountActivity, "account/unbinding")
                .tag(this)
                .params(params)
                .execute(object : ApiCallback<ApiResult<Void>>(ApiResult::class.java) {
                    override fun onSuccess(result: ApiResult<Void>?) {
                        // A null result or a result without a message shows nothing and leaves all
                        // local state unchanged.
                        if (result != null && result!!.msg != null) {
                            var toast = Toast.makeText(this@AccountActivity, result!!.msg, Toast.LENGTH_SHORT)
                            toast.show()
                            g.ʻ(toast)
                            val loginInfo = UserSession.getLoginInfo(this@AccountActivity)
                            if (loginInfo != null) {
                                // Uses the same pid codes as the rows: "1" Sina, "2" QQ, "3"
                                // WeChat, "4" phone.
                                when (account) {
                                    "1" -> loginInfo.isBindWb = 0
                                    "2" -> loginInfo.isBindQq = 0
                                    "3" -> loginInfo.isBindWx = 0
                                    "4" -> loginInfo.isBindMp = 0
                                }
                                UserSession.updateLoginInfo(this@AccountActivity, loginInfo)
                                initData()
                                EventBus.getDefault().post(DownloadModels.Marker())
                            }
                        }
                    }

                    override fun onError(response: Response<ApiResult<Void>>?) {
                        super.onError(response)
                        // Shows the response message when there is one, otherwise the generic
                        // network_error text.
                        val message = response?.message() ?: null
                        if (message != null) {
                            var toast = Toast.makeText(this@AccountActivity, message as CharSequence, Toast.LENGTH_SHORT)
                            toast.show()
                            g.ʻ(toast)
                        } else {
                            var toast = Toast.makeText(this@AccountActivity, R.string.network_error, Toast.LENGTH_SHORT)
                            toast.show()
                            g.ʻ(toast)
                        }
                    }

                    // Hides the loading indicator that unbindAccount showed before sending the
                    // request.
                    override fun onAfter() {
                        super.onAfter()
                        dismissLoading()
                    }
                })
    }

    /**
     * A two-button dialog whose title, body and button actions are set by the caller. The setters
     * return the dialog so calls can be chained.
     */
    class ConfirmDialog(context: Context) : Dialog(context, R.style.CommonDialog) {
        val tvMessage: TextView
        val tvContent: TextView
        private val tvOK: TextView
        private val tvCancel: TextView

        init {
            this.setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_unbind_account, null))
            tvMessage = this.findViewById<TextView>(R.id.tv_msg)
            tvContent = this.findViewById<TextView>(R.id.tv_content)
            tvOK = this.findViewById<TextView>(R.id.tv_ok)
            tvCancel = this.findViewById<TextView>(R.id.tv_cancel)
            // Draws the title and both buttons in bold without needing a bold font.
            tvMessage.paint.isFakeBoldText = true
            tvOK.paint.isFakeBoldText = true
            tvCancel.paint.isFakeBoldText = true
        }

        /**
         * Builds rounded backgrounds for the dialog body and both buttons once the dialog is
         * created.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            DrawableBuilder.create().solidColor(-1).cornerRadius(context, 12f).into(this.findViewById(R.id.layout_dialog))
            DrawableBuilder.create().solidColor(0).cornerRadius(context, 7f).stroke(context, 1f, -2433824).into(tvCancel)
            DrawableBuilder.create().gradient(GradientDrawable.Orientation.TOP_BOTTOM, -42348, -41608).cornerRadius(context, 7f).into(this.tvOK)
        }

        fun setOkButton(resId: Int, listener: View.OnClickListener): AccountActivity.ConfirmDialog {
            return setOkButton(context.resources.getString(resId), listener)
        }

        /**
         * A null listener falls back to a handler that only dismisses the dialog.
         */
        private fun setOkButton(ok: String, listener: View.OnClickListener?): AccountActivity.ConfirmDialog {
            tvOK.setText(ok)
            if (listener == null) {
                tvOK.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        g.ʻ(this, v)
                        dismiss()
                    }
                })
            } else {
                tvOK.setOnClickListener(listener)
            }
            return this
        }

        fun setCancelButton(resId: Int, listener: View.OnClickListener): AccountActivity.ConfirmDialog {
            return setCancelButton(context.resources.getString(resId), listener)
        }

        /**
         * Works like setOkButton: a null listener falls back to a handler that only dismisses the
         * dialog.
         */
        private fun setCancelButton(cancel: String, listener: View.OnClickListener?): AccountActivity.ConfirmDialog {
            tvCancel.setText(cancel)
            if (listener == null) {
                tvCancel.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        g.ʻ(this, v)
                        dismiss()
                    }
                })
            } else {
                tvCancel.setOnClickListener(listener)
            }
            return this
        }
    }

    companion object
}
