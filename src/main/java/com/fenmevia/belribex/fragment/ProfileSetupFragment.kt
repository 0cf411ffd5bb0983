/*
 * Collects a nickname, gender and avatar, then either registers a new account or patches an
 * existing user's profile, and reports the result to an OnProfileListener. The host calls
 * setAccountInfo for the register path, or setLoginInfo for the edit path. onCreateView binds the
 * views in onViewClick before initView wires the listeners. Avatar picking is left to the
 * listener; the host then passes the chosen file to uploadAvatar, which stores the returned URL in
 * avatarUrl. While a request runs, the inputs are locked, and onAfter unlocks them.
 */
package com.fenmevia.belribex.fragment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.fenmevia.belribex.R
import com.fenmevia.belribex.BelribexApplication
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.base.BaseFragment
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.LoginInfo
import com.fenmevia.belribex.entity.UploadResult
import com.fenmevia.belribex.loadUrlCircleCrop
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.DensityUtil
import com.fenmevia.belribex.util.CacheDirs
import com.fenmevia.belribex.util.PostUploader
import com.fenmevia.belribex.util.UserSession
import com.fenmevia.belribex.widget.LoadingView
import com.fenmevia.belribex.widget.ToastHelper
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.belribex.commons.util.CryptoUtils
import com.belribex.commons.util.DrawableBuilder
import com.belribex.belribex.util.FileCopier
import java.io.IOException

class ProfileSetupFragment : BaseFragment() {

    lateinit var ivAvatar: ImageView
    private lateinit var tvAvatarHint: TextView
    private lateinit var tvMale: TextView
    private lateinit var tvFemale: TextView
    private lateinit var tvNicknameHint: TextView
    private lateinit var edtNickname: EditText
    private lateinit var ivFinish: LoadingView

    /**
     * Set once the views are bound. setLoginInfo checks it to decide whether to fill the views now
     * or leave that to initView.
     */
    private var viewCreated = false

    var listener: OnProfileListener? = null

    /**
     * Holds MALE_GENDER ("1") or FEMALE_GENDER ("2"). The female default matches the
     * updateGenderViews(true) call in initView.
     */
    private var gender: String = FEMALE_GENDER

    /**
     * Empty means no avatar has been uploaded, so updateGenderViews shows a placeholder drawable
     * for the selected gender.
     */
    private var avatarUrl: String = ""

    private var phone: String = ""
    /**
     * code and password are assigned only in setAccountInfo. Reading them in the finish click
     * before that call throws UninitializedPropertyAccessException.
     */
    private lateinit var code: String
    private lateinit var password: String
    lateinit var phoneFromAuth: String

    /**
     * In the finish click, true selects the profile update path and false selects registration.
     * resetProfileInput sets it back to false.
     */
    var hasLoginInfo = false
    @JvmField var loginInfo: LoginInfo? = null

    /**
     * The finish click edits this deep copy, not loginInfo, and only the copy is sent and stored
     * on success.
     */
    private var copyLoginInfo: LoginInfo? = null

    /**
     * onViewClick must run before initView, because initView uses the lateinit views it assigns.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.eb, container, false)
        onViewClick(view)
        initView()
        return view
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Only looks up and assigns the views, then marks them as ready.
     */
    override fun onViewClick(view: View) {
        ivAvatar = view.findViewById(R.id.lm)
        tvAvatarHint = view.findViewById(R.id.a2i)
        tvMale = view.findViewById(R.id.a3y)
        tvFemale = view.findViewById(R.id.a3c)
        tvNicknameHint = view.findViewById(R.id.a49)
        edtNickname = view.findViewById(R.id.g4)
        edtNicknameHotArea = view.findViewById(R.id.ft)
        ivFinish = view.findViewById(R.id.mj)
        viewCreated = true
    }

    /**
     * A larger touch target; tapping it forces the soft keyboard onto edtNickname.
     */
    private lateinit var edtNicknameHotArea: View

    override fun initView() {
        ivAvatar.setOnClickListener {
            listener?.onAvatarClick()
        }

        tvMale.setOnClickListener {
            updateGenderViews(false)
        }

        tvFemale.setOnClickListener {
            updateGenderViews(true)
        }

        // Female is selected by default. This also shows the female placeholder avatar while
        // avatarUrl is empty.
        updateGenderViews(true)

        edtNickname.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                updateFinishState(editable)
            }

        })

        edtNicknameHotArea.setOnClickListener {
            val activity = activity ?: return@setOnClickListener
            // Skips showing the keyboard when the fragment is detached or its activity is
            // finishing or destroyed.
            if (activity.isFinishing || activity.isDestroyed) {
                return@setOnClickListener
            }
            val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            inputMethodManager ?: return@setOnClickListener
            inputMethodManager.showSoftInput(edtNickname, InputMethodManager.SHOW_FORCED)
        }

        ivFinish.setOnClickListener {
            val nickname = edtNickname.editableText.toString()
            if (hasLoginInfo) {
                copyLoginInfo?.nickName = nickname
                copyLoginInfo?.uAvatar = avatarUrl
                copyLoginInfo?.gender = gender
                // the original login info must have been set before editing it
                loginInfo!!
                updateUserInfo(copyLoginInfo!!)
            } else {
                registerAccount(phone, code, password, phoneFromAuth, nickname, avatarUrl, gender)
            }
        }
        // The finish button stays disabled until the text watcher sees a non-blank nickname.
        ivFinish.isClickable = false

        // If setLoginInfo ran before the views existed, it only stored the data, so the views are
        // filled here.
        if (loginInfo != null && hasLoginInfo) {
            setLoginInfo(loginInfo!!)
        }

    }

    /**
     * The selected option gets a filled rounded background and white text. The other gets a
     * transparent fill with a 2dp stroke and dimmed text. The placeholder avatar is only set when
     * avatarUrl is empty, so an uploaded avatar is never replaced.
     */
    private fun updateGenderViews(isFemale: Boolean) {
        if (isFemale) {
            DrawableBuilder.create().cornerRadius(activity, 20f).solidColor("#66ffffff").into(tvFemale)
            tvFemale.setTextColor(0xffffffff.toInt())

            DrawableBuilder.create().cornerRadius(activity, 20f).solidColor("#00000000").stroke(DensityUtil.dpToPx(activity, 2f), "#33ffffff").into(tvMale)
            // 0x66ffffff fits in an Int, while 0xffffffff is a Long literal, which is why only the
            // white color needs toInt().
            tvMale.setTextColor(0x66ffffff)
            gender = FEMALE_GENDER

            if (TextUtils.isEmpty(avatarUrl)) {
                ivAvatar.setImageResource(R.drawable.s4)
            }
        } else {
            DrawableBuilder.create().cornerRadius(activity, 20f).solidColor("#66ffffff").into(tvMale)
            tvMale.setTextColor(0xffffffff.toInt())

            DrawableBuilder.create().cornerRadius(activity, 20f).solidColor("#00000000").stroke(DensityUtil.dpToPx(activity, 2f), "#33ffffff").into(tvFemale)
            tvFemale.setTextColor(0x66ffffff)
            gender = MALE_GENDER

            if (TextUtils.isEmpty(avatarUrl)) {
                ivAvatar.setImageResource(R.drawable.s2)
            }
        }
    }

    /**
     * isBlank means whitespace-only input, such as "  ", also disables the button and shows the
     * disabled image.
     */
    private fun updateFinishState(nickname: Editable) {
        if (!nickname.isBlank()) {
            ivFinish.setImageResource(R.drawable.uw)
            ivFinish.isClickable = true
        } else {
            ivFinish.setImageResource(R.drawable.ux)
            ivFinish.isClickable = false
        }
    }

    /**
     * Restores the female default and empties the nickname, which disables the finish button
     * through the watcher. loginInfo and copyLoginInfo are left as they are.
     */
    fun resetProfileInput() {
        avatarUrl = ""
        ivAvatar.setImageResource(R.drawable.s4)
        updateGenderViews(true)
        edtNickname.setText("")

        hasLoginInfo = false
    }

    fun setAccountInfo(phone: String, code: String, password: String, phoneFromAuth: String) {
        this.phone = phone
        this.code = code
        this.password = password
        this.phoneFromAuth = phoneFromAuth

    }

    /**
     * photoPath is force-unwrapped and activity is cast to BaseActivity, so a null path or a
     * different host activity throws. onError does nothing, so a failed upload keeps the previous
     * avatarUrl.
     */
    fun uploadAvatar(photoPath: String?) {
        if (!BelribexApplication.isNetworkAvailable()) {
            ToastHelper.makeToast(activity, R.string.gh, 1500).show()
            return
        }
        PostUploader.uploadFile(activity as BaseActivity, photoPath!!, "/photo/avatar",
                object : PostUploader.UploadCallback {
                    override fun onStart() {
                        showLoading()
                    }

                    override fun onSuccess(uploadFileUrl: String, response: Response<UploadResult>) {
                        avatarUrl = uploadFileUrl
                        loadUrlCircleCrop(ivAvatar, avatarUrl)
                        val userImgDir = CacheDirs.userImgDir(activity)
                        val userImgDirPath = userImgDir.absolutePath
                        try {
                            // After a successful upload the local user image cache directory is
                            // deleted, and an IOException there is ignored.
                            FileCopier.deleteDirectory(userImgDirPath)
                        } catch (e: IOException) {
                        }
                        // Rechecked here so the button reflects the current nickname after the
                        // upload.
                        updateFinishState(edtNickname.editableText)
                    }

                    override fun onError(response: Response<UploadResult>?) {

                    }

                    override fun onFinish() {
                        dismissLoading()
                    }

                })

    }

    private fun registerAccount(phone: String, code: String, password: String, phoneFromAuth: String,
                                nickname: String, uAvatar: String, gender: String) {

        // Locks every input and shows a spinner on the finish button until onAfter runs.
        ivAvatar.isClickable = false
        tvMale.isClickable = false
        tvFemale.isClickable = false
        edtNickname.isEnabled = false
        ivFinish.isClickable = false
        ivFinish.setImageResource(R.drawable.uy)
        ivFinish.startLoading()

        val params = HashMap<String, String>()
        // A non-blank phoneFromAuth sends registerType "2" with only that mobile. Otherwise
        // registerType is "1", with mobile, captcha and the MD5 of the password's bytes. For
        // example, phoneFromAuth "" with phone "123" gives mobile "123".
        if (!phoneFromAuth.isBlank()) {
            params["registerType"] = "2"
            params["mobile"] = phoneFromAuth
        } else {
            params["registerType"] = "1"
            params["mobile"] = phone
            params["captcha"] = code
            params["password"] = CryptoUtils.md5(password.toByteArray())
        }

        params["nickName"] = nickname
        params["uAvatar"] = uAvatar
        params["gender"] = gender


        // The request is tagged with this fragment.
        ApiRequests.newPostRequest(activity, "account/register")
                .tag(this)
                .params(params)
                .execute(object : ApiCallback<ApiResult<LoginInfo>>(ApiResult::class.java, this@ProfileSetupFragment) {
                    override fun onSuccess(apiResult: ApiResult<LoginInfo>) {
                         // Reports the same number that was sent as mobile.
                         listener?.onAccountRegistered(apiResult.data, if (!phoneFromAuth.isBlank()) phoneFromAuth else phone)
                    }

                    override fun onStart(request: Request<ApiResult<LoginInfo>, out Request<*, *>>?) {

                    }

                    // Unlocks the inputs and recomputes the finish button from the current
                    // nickname instead of simply enabling it.
                    override fun onAfter() {
                        super.onAfter()
                        ivAvatar.isClickable = true
                        tvMale.isClickable = true
                        tvFemale.isClickable = true
                        edtNickname.isEnabled = true
                        ivFinish.stopLoading()
                        updateFinishState(edtNickname.editableText)
                    }
                })

    }

    /**
     * Sends a PATCH to "user" with type "2". A null gender throws at the force-unwrap before any
     * request is made.
     */
    private fun updateUserInfo(loginInfo: LoginInfo) {
        ivAvatar.isClickable = false
        tvMale.isClickable = false
        tvFemale.isClickable = false
        edtNickname.isEnabled = false
        ivFinish.isClickable = false
        ivFinish.setImageResource(R.drawable.uy)
        ivFinish.startLoading()

        val params = HashMap<String, String>()
        params["nickName"] = loginInfo.nickName
        params["uAvatar"] = loginInfo.uAvatar
        params["gender"] = loginInfo.gender!!
        params["type"] = "2"
        ApiRequests.newPatchRequest(activity, "user")
                .params(params)
                .tag(this)
                .execute(object : ApiCallback<ApiResult<Void>>(ApiResult::class.java, this@ProfileSetupFragment) {
                    override fun onSuccess(apiResult: ApiResult<Void>) {
                        // Stores the edited copy in the session only after the server accepts it.
                        UserSession.updateLoginInfo(activity, loginInfo)
                        listener?.onUserInfoUpdated()
                    }

                    override fun onStart(request: Request<ApiResult<Void>, out Request<*, *>>?) {

                    }

                    override fun onAfter() {
                        super.onAfter()
                        ivAvatar.isClickable = true
                        tvMale.isClickable = true
                        tvFemale.isClickable = true
                        edtNickname.isEnabled = true
                        ivFinish.stopLoading()
                        updateFinishState(edtNickname.editableText)
                    }
                })
    }

    /**
     * Can be called before or after the view exists. The deep copy keeps edits away from the
     * caller's object.
     */
    fun setLoginInfo(loginInfoResult: LoginInfo) {
        this.loginInfo = loginInfoResult
        copyLoginInfo = loginInfoResult.deepCopy()
        hasLoginInfo = true

        if (viewCreated) {
            // A null avatar becomes "", so the gender placeholder logic still applies.
            avatarUrl = loginInfoResult.uAvatar ?: ""
            loadUrlCircleCrop(ivAvatar, avatarUrl)
            edtNickname.setText(loginInfoResult.nickName)

            // Any gender other than "1", including null, is shown as female.
            if (loginInfoResult.gender == MALE_GENDER) {
                updateGenderViews(false)
            } else {
                updateGenderViews(true)
            }

            updateFinishState(edtNickname.editableText)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Implemented by the host. onAvatarClick asks it to choose a photo and later call
     * uploadAvatar.
     */
    interface OnProfileListener {
        fun onAccountRegistered(loginInfo: LoginInfo, phone: String)
        fun onUserInfoUpdated()
        fun onAvatarClick()
    }

    companion object {
        /**
         * Gender codes sent to the server, where "1" is male and "2" is female.
         */
        private var MALE_GENDER = "1"
        private var FEMALE_GENDER = "2"

        private val MAX_NICKNAME_LENGTH = 100
    }

}
