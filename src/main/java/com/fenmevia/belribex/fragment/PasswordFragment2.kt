/*
 * Asks for the password of a phone number, logs in through the account/login endpoint, and reports
 * back, forgot-password and successful login to the PasswordCallback stored in listener. The owner
 * must call setPhone before the forget link or the confirm button is used, because mPhone is
 * lateinit. Typing in the password field triggers updateConfirmButton, which makes the confirm
 * button clickable once six characters are entered. Pressing the button runs doLogin, which locks
 * the input while the request is running and unlocks it in onAfter.
 */
package com.fenmevia.belribex.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.fenmevia.belribex.R
import com.fenmevia.belribex.ResourceIds.ViewIds
import com.fenmevia.belribex.base.BaseFragment
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.LoginInfo
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.widget.LoadingView
import com.belribex.commons.util.CryptoUtils
import java.util.HashMap

class PasswordFragment2 : BaseFragment() {

    interface PasswordCallback {
        fun onBackClicked()

        fun onForgetPassword(phone:String)

        fun onLoginSuccess(userInfo: LoginInfo, phone: String)
    }

    /**
     * When this is null, every callback is skipped through the safe calls.
     */
    var listener: PasswordCallback? = null

    private lateinit var mPhone:String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(R.layout.ej, container, false)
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

    /**
     * When the fragment becomes visible again, it waits 500 ms and then focuses the password field
     * and forces the soft keyboard open.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!hidden && view?.findViewById<EditText>(ViewIds.edtPassword) !=null){
            Handler().postDelayed({
                view!!.findViewById<EditText>(ViewIds.edtPassword).requestFocus()
                val inputMethodManager = view!!.findViewById<EditText>(ViewIds.edtPassword).context
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.showSoftInput(view!!.findViewById<EditText>(
                    ViewIds.edtPassword), InputMethodManager.SHOW_FORCED)
            }, 500)
        }
    }

    override fun onViewClick(view: View) {

    }

    override fun initView() {

        // Back and forget-password both clear the field first, so returning to this screen starts
        // with an empty input and an unclickable button.
        view!!.findViewById<ImageView>(ViewIds.ivBack).setOnClickListener {
            resetPasswordInput()

            listener?.onBackClicked()
        }

        view!!.findViewById<EditText>(ViewIds.edtPassword).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                updateConfirmButton(s)
            }
        })

        // The wider tap area only reopens the keyboard for the password field, and only while the
        // activity is neither finishing nor destroyed.
        view!!.findViewById<View>(ViewIds.edtPasswordHotArea).setOnClickListener {
            activity?.apply {
                if (!isFinishing) {
                    if (!isDestroyed) {
                        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.showSoftInput(view!!.findViewById<EditText>(
                            ViewIds.edtPassword), InputMethodManager.SHOW_FORCED)
                    }
                }
            }
        }

        view!!.findViewById<TextView>(ViewIds.tvForgetPsw).setOnClickListener {

            resetPasswordInput()

            listener?.onForgetPassword(mPhone)
        }

        view!!.findViewById<LoadingView>(ViewIds.ivFinish).setOnClickListener {
            val password = view!!.findViewById<EditText>(ViewIds.edtPassword).editableText.toString()

            doLogin(mPhone,password)
        }

    }

    /**
     * Five characters keep the button unclickable and six make it clickable. The button image is
     * swapped together with its clickability.
     */
    private fun updateConfirmButton(s:Editable){

        if(s.toString().length >= 6){

            view!!.findViewById<LoadingView>(ViewIds.ivFinish).setImageResource(R.drawable.uw)
            view!!.findViewById<LoadingView>(ViewIds.ivFinish).isClickable = true
        }else{
            view!!.findViewById<LoadingView>(ViewIds.ivFinish).setImageResource(R.drawable.ux)
            view!!.findViewById<LoadingView>(ViewIds.ivFinish).isClickable = false
        }
    }

    fun resetPasswordInput(){
        view!!.findViewById<EditText>(ViewIds.edtPassword).setText("")

        view!!.findViewById<LoadingView>(ViewIds.ivFinish).setImageResource(R.drawable.ux)
        view!!.findViewById<LoadingView>(ViewIds.ivFinish).isClickable = false
    }

    fun setPhone(phone: String) {
        this.mPhone = phone
        // The prompt places the phone number inside a fixed Chinese sentence that asks for that
        // number's password.
        view!!.findViewById<TextView>(ViewIds.tvPasswordHint).text = "输入${this.mPhone}" + "的密码"
    }

    /**
     * The field and button are disabled, and the button is switched to its loading image before
     * the request is sent, so a second tap cannot start another login. The password is sent as its
     * MD5 digest rather than as typed.
     */
    private fun doLogin(phone:String,password:String){

        val passwordView = view!!.findViewById<EditText>(ViewIds.edtPassword)
        passwordView.isEnabled = false

        view!!.findViewById<LoadingView>(ViewIds.ivFinish).isClickable = false
        view!!.findViewById<LoadingView>(ViewIds.ivFinish).setImageResource(R.drawable.uy)
        view!!.findViewById<LoadingView>(ViewIds.ivFinish).startLoading()

        val md5 = CryptoUtils.md5(password.toByteArray())

        val map = HashMap<String, String>()
        map["mobile"] = phone
        map["password"] = md5
        ApiRequests.newPostRequest(activity,"account/login")
            .tag(this)
            .params(map)
            .execute(object : ApiCallback<ApiResult<LoginInfo>>(ApiResult::class.java,this){
                override fun onSuccess(apiResult: ApiResult<LoginInfo>) {

                    // apiResult.data is passed on together with the phone captured when doLogin
                    // was called.
                    listener?.onLoginSuccess(apiResult.data,phone)
                }

                override fun onBefore(e: com.lzy.okgo.request.base.Request<ApiResult<LoginInfo>, out com.lzy.okgo.request.base.Request<*, *>>?) {
                }

                // Re-enables the field, stops the spinner and recomputes the button state from the
                // current text. After a failed login, the button becomes clickable again if six or
                // more characters remain.
                override fun onAfter() {
                    super.onAfter()

                    view!!.findViewById<EditText>(ViewIds.edtPassword).isEnabled = true

                    view!!.findViewById<LoadingView>(ViewIds.ivFinish).stopLoading()

                    updateConfirmButton(view!!.findViewById<EditText>(ViewIds.edtPassword).editableText)
                }
            })

    }
}
