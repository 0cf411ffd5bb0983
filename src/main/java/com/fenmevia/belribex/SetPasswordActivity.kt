/*
 * Lets a user set a new account password after confirming a phone number with an SMS code. start
 * opens the screen with the phone number in the intent. initData reads it, wires the listeners and
 * calls startCountdown at once, which sends the SMS request and runs a timer that blocks resending
 * until it finishes. The finish button is enabled only while the code view is complete and the
 * password has at least six characters. Tapping it posts the code and an MD5 of the password; on
 * success it updates AppPreferences, sets RESULT_OK and closes. countdownTimer is shared by every
 * resend and by onDestroy.
 */
package com.fenmevia.belribex

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.lzy.okgo.request.base.Request
import com.growingio.android.sdk.b.g
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.AppPreferences
import com.fenmevia.belribex.util.CountdownTimer
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.util.UserSession
import com.fenmevia.belribex.widget.PasswordView
import com.belribex.commons.base.BaseActivity as ActivityTransitions
import com.belribex.commons.util.CryptoUtils
import com.belribex.commons.util.DrawableBuilder
import kotlinx.android.synthetic.main.bg.*
import java.util.HashMap

class SetPasswordActivity : BaseActivity() {
    /**
     * Holds at most one timer: startCountdown stops the previous one before replacing it, and
     * onDestroy stops it so ticks no longer reach this screen's views.
     */
    private var countdownTimer: CountdownTimer? = null

    companion object {
        /**
         * The caller gets the outcome in onActivityResult with request code 200, and only a
         * successful reset sets RESULT_OK.
         */
        fun start(activity: Activity, phone: String) {
            val intent = Intent(activity, SetPasswordActivity::class.java)
            intent.putExtra("phone", phone)
            activity.startActivityForResult(intent, 200)
            ActivityTransitions.pushHorizontal(activity, true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Below API 26 this requests orientation 1, which is
        // ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; newer versions keep whatever the manifest
        // declares.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation = 1
        }
        setContentView(R.layout.bg)
        StatusBarHelper.makeStatusBarTranslucent(this)
        DrawableBuilder.create().gradient(GradientDrawable.Orientation.LEFT_RIGHT, "#f2ff5d78", "#f2ff5a94").into(rootLayout)
        // initData is called directly here, after setContentView, because it reads views from that
        // layout.
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (countdownTimer != null) {
            countdownTimer?.stop()
        }
    }

    /**
     * Overriding finish plays the closing slide transition on every exit path, including
     * onBackPressed and the successful reset.
     */
    override fun finish() {
        super.finish()
        ActivityTransitions.pushHorizontal(this, false)
    }

    override fun initView() {
        DrawableBuilder.create().gradient(GradientDrawable.Orientation.LEFT_RIGHT, "#f2ff5d78", "#f2ff5a94").into(rootLayout)
    }

    override fun initData() {
        val fullPhoneNum = intent.getStringExtra("phone")
        val title = "输入" + fullPhoneNum + "的密码"
        tvPasswordHint.text = title
        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                g.ʻ(this, v)
                this@SetPasswordActivity.onBackPressed()
            }
        })
        tvCounter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                g.ʻ(this, v)
                this@SetPasswordActivity.startCountdown(fullPhoneNum)
            }
        })
        // PasswordView holds the SMS code, so code changes also re-run updateFinishButton, which
        // needs both fields to be valid.
        passwordView.setPasswordListener(object : PasswordView.PasswordListener {
            override fun onPasswordChanged() {
                updateFinishButton(edtPassword.editableText)
            }

            override fun onPasswordClick() {
                // "input_method" is the value of Context.INPUT_METHOD_SERVICE; the keyboard is
                // only shown when the service is available.
                val imm = this@SetPasswordActivity.getSystemService("input_method") as InputMethodManager?
                if (imm != null) {
                    imm.showSoftInput(edtPassword, InputMethodManager.SHOW_FORCED)
                    edtPassword.requestFocus()
                }
            }
        })
        edtCodeHotArea.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                g.ʻ(this, v)
                val imm = this@SetPasswordActivity.getSystemService("input_method") as InputMethodManager?
                if (imm != null) {
                    imm.showSoftInput(passwordView, InputMethodManager.SHOW_FORCED)
                }
            }
        })
        edtPassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                updateFinishButton(s)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        edtPasswordHotArea.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                g.ʻ(this, v)
                val imm = this@SetPasswordActivity.getSystemService("input_method") as InputMethodManager?
                if (imm != null) {
                    imm.showSoftInput(edtPassword, InputMethodManager.SHOW_FORCED)
                }
            }
        })
        ivFinish.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                g.ʻ(this, v)
                val captcha = passwordView.password
                this@SetPasswordActivity.submitNewPassword(fullPhoneNum, captcha, edtPassword.editableText.toString())
            }
        })
        // The button starts disabled, because an empty password fails the six-character check.
        updateFinishButton(edtPassword.editableText)
        // The first code is sent as soon as the screen opens; later sends only happen through
        // tvCounter.
        startCountdown(fullPhoneNum)
    }

    /**
     * Makes tvCounter unclickable until the timer's onFinish re-enables it, so the code can't be
     * requested again mid-countdown; each tick shows the remaining seconds, for example "42S".
     */
    private fun startCountdown(phone: String) {
        tvCounter.isClickable = false
        passwordView.visibility = View.VISIBLE
        sendSmsCode(phone)
        if (countdownTimer != null) {
            countdownTimer?.stop()
        }
        countdownTimer = CountdownTimer(object : CountdownTimer.TickListener {
            override fun onTick(second: Int) {
                tvCounter.text = second.toString() + "S"
            }

            override fun onFinish() {
                tvCounter.text = this@SetPasswordActivity.getString(R.string.n3)
                tvCounter.isClickable = true
            }
        })
        countdownTimer?.start()
    }

    private fun updateFinishButton(s: Editable) {
        // Example: "abc123" (six characters) with a complete code enables the button, while
        // "abc12" disables it whatever the code view holds.
        if (s.toString().length >= 6 && passwordView.isComplete()) {
            ivFinish.setImageResource(R.drawable.uw)
            ivFinish.isClickable = true
            return
        }
        ivFinish.setImageResource(R.drawable.ux)
        ivFinish.isClickable = false
    }

    private fun sendSmsCode(fullPhoneNum: String) {
        // AES key (placeholder)
        val aesKey = ByteArray(16)
        // A fresh random IV per request makes the same phone number encrypt to different bytes
        // each time.
        val iv = CryptoUtils.randomBytes()
        val phoneBytes = fullPhoneNum.toByteArray(Charsets.UTF_8)
        val encryptedPhoneBytes = CryptoUtils.cryptWithAlgorithm("AES", true, aesKey, iv, phoneBytes)
        // The IV is sent in front of the ciphertext
        val base64PhoneNum = CryptoUtils.toBase64(iv + encryptedPhoneBytes)
        val params = HashMap<String, String>()
        params["mobile"] = base64PhoneNum
        params["type"] = "3"
        // On success only the server's msg is shown as a toast; the code view and timer are left
        // unchanged.
        ApiRequests.newPostRequest(this, "sms").tag(this).params(params).execute(object : ApiCallback<ApiResult<Void>>(ApiResult::class.java, this@SetPasswordActivity) {
            override fun onSuccess(c: ApiResult<Void>?) {
                showResult(c)
            }

            private fun showResult(c: ApiResult<Void>?) {
                val toast = Toast.makeText(this@SetPasswordActivity, c?.msg, Toast.LENGTH_SHORT)
                toast.show()
                g.ʻ(toast)
            }
        })
    }

    /**
     * session is the phone number that initData read from the intent.
     */
    private fun submitNewPassword(session: String, captcha: String, password: String) {
        // Input and button are locked and a spinner is shown while the request runs, so a second
        // tap can't resubmit; onAfter undoes all of this.
        edtPassword.isEnabled = false
        ivFinish.isClickable = false
        ivFinish.setImageResource(R.drawable.uy)
        ivFinish.startLoading()
        val bytes = password.toByteArray(Charsets.UTF_8)
        // Only the MD5 of the UTF-8 password bytes is sent, never the typed text.
        val pwd_md5 = CryptoUtils.md5(bytes)
        val params = HashMap<String, String>()
        params["mobile"] = session
        params["captcha"] = captcha
        params["password"] = pwd_md5
        ApiRequests.newPostRequest(this, "account/pwd/reset").params(params).tag(this).execute(object : ApiCallback<ApiResult<Void>>(ApiResult::class.java, this@SetPasswordActivity) {
            override fun onSuccess(c: ApiResult<Void>) {
                handleResult(c)
            }

            private fun handleResult(c: ApiResult<Void>) {
                UserSession.getInstance()
                val info = UserSession.getLoginInfo(this@SetPasswordActivity)
                // Preferences change only for a logged-in user with a non-empty uid; getInstance
                // is called with that uid before the static setters.
                if (info != null && !TextUtils.isEmpty(info.uid)) {
                    AppPreferences.getInstance(this@SetPasswordActivity, info.uid)
                    AppPreferences.setPwdSet(true)
                    AppPreferences.setFullPhoneNum(session)
                }
                val toast = Toast.makeText(this@SetPasswordActivity, c.msg, Toast.LENGTH_SHORT)
                toast.show()
                g.ʻ(toast)
                // setResult must come before finish, or the caller would not see RESULT_OK.
                this@SetPasswordActivity.setResult(RESULT_OK)
                this@SetPasswordActivity.finish()
            }

            override fun onBefore(response: Request<ApiResult<Void>, out Request<*, *>>?) {
            }

            // Runs after the request ends whatever the outcome, re-enabling input and rechecking
            // the button against the current fields, so a failed reset leaves the form usable
            // again.
            override fun onAfter() {
                super.onAfter()
                edtPassword.isEnabled = true
                ivFinish.stopLoading()
                updateFinishButton(edtPassword.editableText)
            }
        })
    }
}
