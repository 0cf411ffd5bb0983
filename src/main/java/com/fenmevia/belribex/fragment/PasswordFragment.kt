/*
 * Runs one screen that takes an SMS code and a password, then submits them in one of three modes
 * picked by the "type" argument: verify the code only, reset the password, or bind the phone. The
 * host supplies the phone through setPhone, which fills the hint and, if no countdown is showing,
 * sends a code and starts the counter. Every input change goes through updateSubmitState, which
 * enables the finish button only when both inputs are ready. A submit locks the inputs and shows
 * loading; on success it clears the inputs and tells the listener, and onAfter unlocks the inputs
 * and re-checks the button.
 */
package com.fenmevia.belribex.fragment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.lzy.okgo.request.base.Request
import com.fenmevia.belribex.R
import com.fenmevia.belribex.ResourceIds
import com.fenmevia.belribex.base.BaseFragment
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.CountdownTimer
import com.fenmevia.belribex.widget.LoadingView
import com.fenmevia.belribex.widget.PasswordView
import com.belribex.commons.util.CryptoUtils

/**
 * Needs a "type" int in its arguments, and setPhone must only be called once the view exists,
 * since both it and every handler look views up on the fragment's view.
 */
class PasswordFragment : BaseFragment() {

    companion object

    interface Callback {
        fun onBack()
        fun onCodeVerified(phone: String, code: String, password: String)
        fun onPasswordReset(phone: String)
        fun onMobileBound(phone: String)
    }

    // type: 0=校验验证码, 1=重置密码, 2=绑定手机号
    var type = 0
    /**
     * Each callback is invoked through a null check, so with no host set the events are dropped.
     */
    var listener: Callback? = null

    /**
     * Holds at most one countdown: a new send stops the previous one before replacing it, and
     * onDestroy stops the last one.
     */
    private var timer: CountdownTimer? = null
    /**
     * Empty until setPhone runs, and every request reads it, so a send or submit before setPhone
     * goes out with an empty mobile.
     */
    private var phone: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.f1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (timer != null) {
            timer!!.stop()
        }
    }

    override fun onViewClick(v: View) {}

    override fun initView() {
        // Back clears the code view and the password field and disables finish before handing
        // control to the host, so a later return starts blank.
        view.findViewById<ImageView>(ResourceIds.ViewIds.ivBack).setOnClickListener { view -> this.resetPasswordInput(); if (listener != null) listener!!.onBack() }

        // Re-sends a code; sendCodeAndCountDown makes the counter unclickable until its countdown
        // finishes.
        view.findViewById<TextView>(ResourceIds.ViewIds.tvCounter).setOnClickListener { view -> sendCodeAndCountDown() }

        view.findViewById<PasswordView>(ResourceIds.ViewIds.passwordView).setPasswordListener(object : PasswordView.PasswordListener {
            override fun onPasswordChanged() {
                val edtPassword = view.findViewById<EditText>(ResourceIds.ViewIds.edtPassword)
                // A change in the code view re-checks against the password field's current text,
                // because the button depends on both.
                updateSubmitState(edtPassword.editableText)
            }

            override fun onPasswordClick() {
                // Tapping the code view opens the keyboard on the password field and focuses it,
                // not on the code view itself.
                val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                if (manager != null) {
                    manager.showSoftInput(view.findViewById(ResourceIds.ViewIds.edtPassword), InputMethodManager.SHOW_FORCED)
                    view.findViewById<EditText>(ResourceIds.ViewIds.edtPassword).requestFocus()
                }
            }
        })

        // The code hot area opens the keyboard for the code view, but only while the activity is
        // neither finishing nor destroyed.
        view.findViewById<View>(ResourceIds.ViewIds.edtCodeHotArea).setOnClickListener {
            val activity = activity
            if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                if (manager != null) {
                    manager.showSoftInput(view.findViewById(ResourceIds.ViewIds.passwordView), InputMethodManager.SHOW_FORCED)
                }
            }
        }

        view.findViewById<EditText>(ResourceIds.ViewIds.edtPassword).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                updateSubmitState(s)
            }
        })

        view.findViewById<View>(ResourceIds.ViewIds.edtPasswordHotArea).setOnClickListener {
            val activity = activity
            if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                if (manager != null) {
                    manager.showSoftInput(view.findViewById(ResourceIds.ViewIds.edtPassword), InputMethodManager.SHOW_FORCED)
                }
            }
        }

        view.findViewById<LoadingView>(ResourceIds.ViewIds.ivFinish).setOnClickListener {
            // Code and password are read at click time and the mode is chosen by type; a type
            // other than 0, 1 or 2 matches no branch and the click does nothing.
            val code = view.findViewById<PasswordView>(ResourceIds.ViewIds.passwordView).password
            val password = view.findViewById<EditText>(ResourceIds.ViewIds.edtPassword).editableText.toString()
            when (type) {
                0 -> verifySmsCode(phone, code)      // 校验验证码
                1 -> resetPassword(phone, code, password)   // 重置密码
                2 -> bindMobile(phone, code, password)       // 绑定手机号
            }
        }

        val edtPassword = view.findViewById<EditText>(ResourceIds.ViewIds.edtPassword)
        // Sets the starting button state, disabled unless the field already holds qualifying text.
        updateSubmitState(edtPassword.editableText)

        val arguments = arguments
        // Throws if the fragment was created without arguments. It is read after the listeners are
        // set, which works because the click handler reads type only when tapped.
        type = arguments!!.getInt("type", 0)
    }

    private fun sendCodeAndCountDown() {
        // The counter is disabled before anything is sent, so repeated taps during a countdown
        // cannot send twice.
        view.findViewById<TextView>(ResourceIds.ViewIds.tvCounter).isClickable = false
        view.findViewById<PasswordView>(ResourceIds.ViewIds.passwordView).visibility = View.VISIBLE

        sendSmsCode(phone)

        if (timer != null) {
            timer!!.stop()
        }

        timer = CountdownTimer(object : CountdownTimer.TickListener {
            override fun onTick(s: Int) {
                // A tick of 42 shows "42S".
                val text = s.toString() + "S"
                view.findViewById<TextView>(ResourceIds.ViewIds.tvCounter).text = text
            }

            override fun onFinish() {
                // Restoring the n3 text matters beyond display: setPhone treats that exact text as
                // "no countdown running".
                view.findViewById<TextView>(ResourceIds.ViewIds.tvCounter).text = getString(R.string.n3)
                view.findViewById<TextView>(ResourceIds.ViewIds.tvCounter).isClickable = true
            }
        })

        // Always true here, since timer was just assigned.
        if (timer != null) {
            timer!!.start()
        }
    }

    /**
     * Example: a password of six or more characters with a complete code view gives the enabled
     * image and a clickable button; a five-character password, or an incomplete code, falls
     * through to the disabled state.
     */
    private fun updateSubmitState(s: Editable?) {
        // A null Editable becomes the string "null", four characters, so the button stays
        // disabled.
        if (s.toString().length >= 6) {
            val passwordView = view.findViewById<PasswordView>(ResourceIds.ViewIds.passwordView)
            if (passwordView.isComplete) {
                view.findViewById<LoadingView>(ResourceIds.ViewIds.ivFinish).setImageResource(R.drawable.uw)
                view.findViewById<LoadingView>(ResourceIds.ViewIds.ivFinish).isClickable = true
                return
            }
        }

        view.findViewById<LoadingView>(ResourceIds.ViewIds.ivFinish).setImageResource(R.drawable.ux)
        view.findViewById<LoadingView>(ResourceIds.ViewIds.ivFinish).isClickable = false
    }

    /**
     * Called by back, and after each successful submit, so the next attempt starts empty with
     * finish disabled.
     */
    fun resetPasswordInput() {
        view.findViewById<PasswordView>(ResourceIds.ViewIds.passwordView).clear()
        view.findViewById<EditText>(ResourceIds.ViewIds.edtPassword).setText("")
        view.findViewById<LoadingView>(ResourceIds.ViewIds.ivFinish).setImageResource(R.drawable.ux)
        view.findViewById<LoadingView>(ResourceIds.ViewIds.ivFinish).isClickable = false
    }

    // 外部调用设置手机号 + 启动倒计时
    fun setPhone(phone: String) {
        // The phone is stored before any send, since sendSmsCode and the submit handlers read the
        // field.
        this.phone = phone
        val hint = "输入" + this.phone + "的密码"
        view.findViewById<TextView>(ResourceIds.ViewIds.tvPasswordHint).text = hint

        // 倒计时未在进行时才启动
        val text = view.findViewById<TextView>(ResourceIds.ViewIds.tvCounter).text
        // Blank text means no code was ever sent, and the n3 text means the last countdown
        // finished; any tick text such as "42S" means one is running, and no new code is sent.
        if (text.isBlank() || view.findViewById<TextView>(ResourceIds.ViewIds.tvCounter).text == getString(R.string.n3)) {
            sendCodeAndCountDown()
        }
    }

    private fun sendSmsCode(phone: String) {
        // 手机号 AES 加密后，IV 与密文拼接再编码
        val key = ByteArray(16) // AES-128 密钥，占位值
        // A fresh IV per call, so the same phone gives different ciphertext on each send.
        val iv = CryptoUtils.randomBytes()
        val encrypted = CryptoUtils.cryptWithAlgorithm(
            "AES", true, key, iv, phone.toByteArray(Charsets.UTF_8)
        )
        // The IV goes first and the ciphertext follows, so the receiver can split the
        // Base64-decoded bytes at the IV length.
        val postData = iv + encrypted
        val mobileValue = CryptoUtils.toBase64(postData)

        val params = HashMap<String, String>()
        params["mobile"] = mobileValue
        // Mode maps to the server's code type: 0 sends "1", 1 sends "3", 2 sends "2". Any other
        // type sends no type field.
        when (type) {
            0 -> params["type"] = "1"
            1 -> params["type"] = "3"   // 重置密码
            2 -> params["type"] = "2"   // 绑定手机号
        }

        // Tagging with the fragment lets OkGo cancel the request by that tag.
        ApiRequests.newPostRequest(activity, "sms")
            .tag(this)
            .params(params)
            .execute(object : ApiCallback<ApiResult<Void>>(
                ApiResult::class.java, this) {
                override fun onSuccess(result: ApiResult<Void>?) {
                    // Shows whatever message the server returned; no fields of the result are
                    // checked first.
                    Toast.makeText(activity, result?.msg, Toast.LENGTH_SHORT).show()
                }
            })
    }

    // 校验验证码
    private fun verifySmsCode(phone: String, code: String) {
        // Locks the password field and finish button so the request cannot be submitted twice
        // while it runs.
        view.findViewById<EditText>(ResourceIds.ViewIds.edtPassword).isEnabled = false
        view.findViewById<LoadingView>(ResourceIds.ViewIds.ivFinish).isClickable = false
        view.findViewById<LoadingView>(ResourceIds.ViewIds.ivFinish).setImageResource(R.drawable.uy)
        view.findViewById<LoadingView>(ResourceIds.ViewIds.ivFinish).startLoading()

        val params = HashMap<String, String>()
        // Unlike sendSmsCode, the phone is sent here unencrypted as a query parameter.
        params["mobile"] = phone
        params["captcha"] = code
        when (type) {
            0 -> params["type"] = "1"
            1 -> params["type"] = "3"   // 重置密码
            2 -> params["type"] = "2"   // 绑定手机号
        }

        ApiRequests.newGetRequest(activity, "sms/check")
            .tag(this)
            .params(params)
            .execute(object : ApiCallback<ApiResult<Void>>(
                ApiResult::class.java, this) {
                override fun onSuccess(result: ApiResult<Void>?) {
                    // The field was disabled at submit, so this reads the same password that was
                    // on screen when the user tapped finish.
                    val password = view.findViewById<EditText>(ResourceIds.ViewIds.edtPassword).editableText.toString()
                    listener?.onCodeVerified(this@PasswordFragment.phone, code, password)
                    resetPasswordInput()
                }

                // Left empty, so nothing extra runs before the request starts.
                override fun onBefore(error: Request<ApiResult<Void>, out Request<*, *>>?) {}

                // OkGo calls onAfter once the request ends, on success or error, so the inputs
                // unlock in both cases; after a success the fields were already cleared, so the
                // button ends disabled.
                override fun onAfter() {
                    super.onAfter()
                    view.findViewById<EditText>(ResourceIds.ViewIds.edtPassword).isEnabled = true
                    view.findViewById<LoadingView>(ResourceIds.ViewIds.ivFinish).stopLoading()
                    updateSubmitState(view.findViewById<EditText>(ResourceIds.ViewIds.edtPassword).editableText)
                }
            })
    }

    // 重置密码
    private fun resetPassword(phone: String, code: String, password: String) {
        view.findViewById<EditText>(ResourceIds.ViewIds.edtPassword).isEnabled = false
        view.findViewById<LoadingView>(ResourceIds.ViewIds.ivFinish).isClickable = false
        view.findViewById<LoadingView>(ResourceIds.ViewIds.ivFinish).setImageResource(R.drawable.uy)
        view.findViewById<LoadingView>(ResourceIds.ViewIds.ivFinish).startLoading()

        // Only the MD5 digest of the UTF-8 password is put in the params; the typed text itself is
        // not sent.
        val encrypted = CryptoUtils.md5(password.toByteArray(Charsets.UTF_8))
        val params = HashMap<String, String>()
        params["mobile"] = phone
        params["captcha"] = code
        params["password"] = encrypted

        ApiRequests.newPostRequest(activity, "account/pwd/reset")
            .params(params)
            .tag(this)
            .execute(object : ApiCallback<ApiResult<Void>>(
                ApiResult::class.java, this) {
                // Unlike verifySmsCode, the result here is taken as non-null and its msg is read
                // directly.
                override fun onSuccess(result: ApiResult<Void>) {
                    Toast.makeText(activity, result.msg, Toast.LENGTH_SHORT).show()
                    resetPasswordInput()
                    // Reports the phone passed in at submit, which is the fragment's phone as it
                    // was at click time.
                    listener?.onPasswordReset(phone)
                }

                override fun onBefore(error: Request<ApiResult<Void>, out Request<*, *>>?) {}

                override fun onAfter() {
                    super.onAfter()
                    view.findViewById<EditText>(ResourceIds.ViewIds.edtPassword).isEnabled = true
                    view.findViewById<LoadingView>(ResourceIds.ViewIds.ivFinish).stopLoading()
                    updateSubmitState(view.findViewById<EditText>(ResourceIds.ViewIds.edtPassword).editableText)
                }
            })
    }

    // 绑定手机号
    private fun bindMobile(phone: String, code: String, password: String) {
        // Follows the same lock, submit and unlock flow as resetPassword, differing only in
        // endpoint and callback.
        view.findViewById<EditText>(ResourceIds.ViewIds.edtPassword).isEnabled = false
        view.findViewById<LoadingView>(ResourceIds.ViewIds.ivFinish).isClickable = false
        view.findViewById<LoadingView>(ResourceIds.ViewIds.ivFinish).setImageResource(R.drawable.uy)
        view.findViewById<LoadingView>(ResourceIds.ViewIds.ivFinish).startLoading()

        // Hashes the password the same way as resetPassword.
        val encrypted = CryptoUtils.md5(password.toByteArray(Charsets.UTF_8))
        val params = HashMap<String, String>()
        params["mobile"] = phone
        params["captcha"] = code
        params["password"] = encrypted

        ApiRequests.newPostRequest(activity, "account/bind/mobile")
            .params(params)
            .tag(this)
            .execute(object : ApiCallback<ApiResult<Void>>(
                ApiResult::class.java, this) {
                override fun onSuccess(result: ApiResult<Void>) {
                    Toast.makeText(activity, result.msg, Toast.LENGTH_SHORT).show()
                    resetPasswordInput()
                    // The host receives the bound phone only after the inputs are cleared.
                    listener?.onMobileBound(phone)
                }

                override fun onBefore(error: Request<ApiResult<Void>, out Request<*, *>>?) {}

                // Unlocks the inputs and recomputes the button state exactly as the other two
                // submit paths do.
                override fun onAfter() {
                    super.onAfter()
                    view.findViewById<EditText>(ResourceIds.ViewIds.edtPassword).isEnabled = true
                    view.findViewById<LoadingView>(ResourceIds.ViewIds.ivFinish).stopLoading()
                    updateSubmitState(view.findViewById<EditText>(ResourceIds.ViewIds.edtPassword).editableText)
                }
            })
    }
}
