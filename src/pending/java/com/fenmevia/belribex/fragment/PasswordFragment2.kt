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

    override fun onResume2() {
        super.onResume2()

    }

    override fun onPause2() {
        super.onPause2()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!hidden && view?.findViewById<EditText>(ViewIds.edtPassword) !=null){
            Handler().postDelayed({
                requireView().findViewById<EditText>(ViewIds.edtPassword).requestFocus()
                val inputMethodManager = requireView().findViewById<EditText>(ViewIds.edtPassword).context
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.showSoftInput(requireView().findViewById<EditText>(
                    ViewIds.edtPassword), InputMethodManager.SHOW_FORCED)
            }, 500)
        }
    }

    override fun onViewClick(view: View) {

    }

    override fun initView() {

        requireView().findViewById<ImageView>(ViewIds.ivBack).setOnClickListener {
            resetPasswordInput()

            listener?.onBackClicked()
        }

        requireView().findViewById<EditText>(ViewIds.edtPassword).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                updateConfirmButton(s)
            }
        })

        requireView().findViewById<View>(ViewIds.edtPasswordHotArea).setOnClickListener {
            activity?.apply {
                if (!isFinishing) {
                    if (!isDestroyed) {
                        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.showSoftInput(requireView().findViewById<EditText>(
                            ViewIds.edtPassword), InputMethodManager.SHOW_FORCED)
                    }
                }
            }
        }

        requireView().findViewById<TextView>(ViewIds.tvForgetPsw).setOnClickListener {

            resetPasswordInput()

            listener?.onForgetPassword(mPhone)
        }

        requireView().findViewById<LoadingView>(ViewIds.ivFinish).setOnClickListener {
            val password = requireView().findViewById<EditText>(ViewIds.edtPassword).editableText.toString()

            doLogin(mPhone,password)
        }

    }

    private fun updateConfirmButton(s:Editable){

        if(s.toString().length >= 6){

            requireView().findViewById<LoadingView>(ViewIds.ivFinish).setImageResource(R.drawable.uw)
            requireView().findViewById<LoadingView>(ViewIds.ivFinish).isClickable = true
        }else{
            requireView().findViewById<LoadingView>(ViewIds.ivFinish).setImageResource(R.drawable.ux)
            requireView().findViewById<LoadingView>(ViewIds.ivFinish).isClickable = false
        }
    }

    fun resetPasswordInput(){
        requireView().findViewById<EditText>(ViewIds.edtPassword).setText("")

        requireView().findViewById<LoadingView>(ViewIds.ivFinish).setImageResource(R.drawable.ux)
        requireView().findViewById<LoadingView>(ViewIds.ivFinish).isClickable = false
    }

    fun setPhone(phone: String) {
        this.mPhone = phone
        requireView().findViewById<TextView>(ViewIds.tvPasswordHint).text = "输入${this.mPhone}" + "的密码"
    }

    private fun doLogin(phone:String,password:String){

        val passwordView = requireView().findViewById<EditText>(ViewIds.edtPassword)
        passwordView.isEnabled = false

        requireView().findViewById<LoadingView>(ViewIds.ivFinish).isClickable = false
        requireView().findViewById<LoadingView>(ViewIds.ivFinish).setImageResource(R.drawable.uy)
        requireView().findViewById<LoadingView>(ViewIds.ivFinish).startLoading()

        val md5 = CryptoUtils.md5(password.toByteArray())

        val map = HashMap<String, String>()
        map["mobile"] = phone
        map["password"] = md5
        ApiRequests.newPostRequest(activity,"account/login")
            .tag(this)
            .params(map)
            .execute(object : ApiCallback<ApiResult<LoginInfo>>(ApiResult::class.java,this){
                override fun onSuccess(apiResult: ApiResult<LoginInfo>) {

                    listener?.onLoginSuccess(apiResult.data,phone)
                }

                override fun onError(e: com.lzy.okgo.request.base.Request) {
                }

                override fun onAfter() {
                    super.onAfter()

                    requireView().findViewById<EditText>(ViewIds.edtPassword).isEnabled = true

                    requireView().findViewById<LoadingView>(ViewIds.ivFinish).stopLoading()

                    updateConfirmButton(requireView().findViewById<EditText>(ViewIds.edtPassword).editableText)
                }
            })

    }
}
