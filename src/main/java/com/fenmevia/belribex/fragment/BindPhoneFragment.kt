package com.fenmevia.belribex.fragment

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.fenmevia.belribex.base.BaseFragment
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.DetectResult
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests

/**
 * The first step of LoginActivity: the phone number. The server says whether the number has an
 * account; a plain login goes on to the password (registered) or to the SMS code (new), a bind
 * mode only reports the answer. Without a bind mode the QQ, WeChat and Weibo logins are offered.
 */
class BindPhoneFragment : BaseFragment() {

    interface BindPhoneListener {
        fun onPhoneRegistered(phone: String)
        fun onPhoneUnregistered(phone: String)
        fun onPhoneChecked(phone: String, isRegistered: Boolean)
        fun onQqLogin()
        fun onWechatLogin()
        fun onSinaLogin()
        fun onOneBtnLogin()
    }

    var listener: BindPhoneListener? = null
    private var bindPhoneType = "bindPhoneNone"
    lateinit var edtPhone: EditText
    lateinit var btnNext: Button
    private lateinit var socialRow: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        bindPhoneType = arguments?.getString("type") ?: bindPhoneType
        val context = inflater.context
        edtPhone = EditText(context).apply { inputType = InputType.TYPE_CLASS_PHONE; hint = "手机号" }
        btnNext = Button(context).apply { text = "下一步" }
        socialRow = LinearLayout(context)
        for ((label, login) in listOf<Pair<String, () -> Unit>>("QQ" to { listener?.onQqLogin() },
                "微信" to { listener?.onWechatLogin() }, "微博" to { listener?.onSinaLogin() })) {
            socialRow.addView(Button(context).apply { text = label; setOnClickListener { login() } })
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(edtPhone)
            addView(btnNext)
            addView(socialRow)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun initView() {
        btnNext.setOnClickListener { sendDetectRequest(true) }
        setBindPhoneType(bindPhoneType)
    }

    override fun onViewClick(view: View) {}

    fun setBindPhoneType(type: String) {
        bindPhoneType = type
        if (view != null) socialRow.visibility = if ("bindPhoneNone" == type) View.VISIBLE else View.GONE
    }

    /** Asks the server whether the typed number has an account; nothing unless [send]. */
    fun sendDetectRequest(send: Boolean) {
        val phone = edtPhone.text.toString().trim()
        if (!send || phone.length != 11) return
        btnNext.isEnabled = false
        ApiRequests.newGetRequest(activity, "account/detect")
            .params("mobile", phone)
            .tag(this)
            .execute(object : ApiCallback<ApiResult<DetectResult>>(ApiResult::class.java, this) {
                override fun onSuccess(result: ApiResult<DetectResult>) {
                    val registered = "1" == result.data?.isExist
                    when {
                        "bindPhoneNone" != bindPhoneType -> listener?.onPhoneChecked(phone, registered)
                        registered -> listener?.onPhoneRegistered(phone)
                        else -> listener?.onPhoneUnregistered(phone)
                    }
                }

                override fun onAfter() {
                    btnNext.isEnabled = true
                }
            })
    }

    /** The keyboard is shown: the social logins make room. */
    fun onKeyboardShown() {
        if (view != null) socialRow.visibility = View.GONE
    }

    /** The keyboard is hidden. */
    fun onKeyboardHidden() {
        setBindPhoneType(bindPhoneType)
    }

    companion object {
        fun newInstance(type: String): BindPhoneFragment {
            val fragment = BindPhoneFragment()
            fragment.arguments = Bundle().apply { putString("type", type) }
            return fragment
        }
    }
}
