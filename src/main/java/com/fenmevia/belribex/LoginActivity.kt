/*
 * Runs a step-by-step login and phone-binding screen by hosting a login fragment, a verify
 * fragment, a password fragment, a profile fragment and an optional photo picker in one activity.
 * Each init method reuses a fragment found by its class-name tag or adds a new one, then sets a
 * listener whose callbacks hide one step and show the next. The start step comes from the intent
 * extras "bindPhoneType", "isAuthRegister" and "phoneFromAuth". The shared field bindPhoneType
 * decides the password fragment's type and what back does. Outcomes go out through setResult and
 * DownloadModels events on EventBus, and events come in only between onResume and onPause.
 */
package com.fenmevia.belribex

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import com.fenmevia.belribex.entity.LoginInfo
import com.fenmevia.belribex.entity.UMengUserInfo
import com.fenmevia.belribex.event.DownloadModels
import com.fenmevia.belribex.fragment.BindPhoneFragment
import com.fenmevia.belribex.fragment.ImagePickerFragment
import com.fenmevia.belribex.fragment.PasswordFragment
import com.fenmevia.belribex.fragment.PasswordFragment2
import com.fenmevia.belribex.fragment.ProfileSetupFragment
import com.belribex.commons.base.BaseActivity as TransitionHelper
import com.fenmevia.belribex.util.AppPreferences as PreferencesUtil
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.util.UserSession
import com.fenmevia.belribex.util.VipManager
import com.fenmevia.belribex.widget.ToastHelper
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.belribex.commons.util.DrawableBuilder
import kotlinx.android.synthetic.main.an.layoutRoot
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The overridden hooks onPlatformAuthorized, onNewUserLogin, onExistingUserLogin and
 * onBindSuccess, and helpers such as authListener, showLoading and loginWithPlatform, come from
 * SocialLoginActivity.
 */
class LoginActivity : SocialLoginActivity() {

    /**
     * Each fragment reference stays null until its init method runs, and the show methods call
     * init instead of showing when it is null.
     */
    private var loginFragment: BindPhoneFragment? = null
    private var verifyFragment: PasswordFragment2? = null
    private var passwordFragment: PasswordFragment? = null
    private var bindPhoneFragment: ProfileSetupFragment? = null
    private var photoPickerFragment: ImagePickerFragment? = null
    /**
     * Holds "bindPhoneNone" by default; onNewUserLogin switches it to "bindPhoneWhenLogin", and
     * any value other than "bindPhoneNone" forces the password fragment to type 2.
     */
    private var bindPhoneType = "bindPhoneNone"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The screen is locked to portrait only on Android versions below O (API 26).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.an)
        StatusBarHelper.makeStatusBarTranslucent(this)
        // initView and initData both touch layoutRoot, so they must run after setContentView has
        // inflated it.
        initView()
        initData()
    }

    override fun onResume() {
        super.onResume()
        // EventBus throws if the same subscriber registers twice, and onResume can run many times,
        // so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // A Complete event is posted on every resume, after this activity has been registered.
        EventBus.getDefault().post(DownloadModels.Complete())
    }

    override fun onPause() {
        super.onPause()
        // Unregistering here means Selection and Ready events reach this screen only while it is
        // in the foreground.
        EventBus.getDefault().unregister(this)

        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // The soft keyboard is hidden when leaving so it does not stay open over the next screen.
        if (imm.isActive) {
            imm.hideSoftInputFromWindow(layoutRoot.applicationWindowToken, 0)
        }
    }

    override fun finish() {
        super.finish()
        // The false transition is the reverse of the pushVertical(activity, true) used by the
        // launcher methods.
        TransitionHelper.pushVertical(this, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a result with code 100, RESULT_OK and a "picPath" extra is used: that path is
        // loaded circle-cropped into the profile fragment's ivAvatar and then uploaded, and all
        // other results stop at super.
        if (resultCode == Activity.RESULT_OK && requestCode == 100 && data != null) {
            val path = data.getStringExtra("picPath")
            if (path != null && bindPhoneFragment != null) {
                bindPhoneFragment?.let {
                    loadUrlCircleCrop(it.ivAvatar, path)
                    it.uploadAvatar(path)
                }
            }
        }
    }

    override fun initView() {
        // Paints the root with a left-to-right two-colour gradient.
        DrawableBuilder.create()
            .gradient(GradientDrawable.Orientation.LEFT_RIGHT, "#ffff5d78", "#ffff5a94")
            .into(layoutRoot)
    }

    override fun initData() {
        val displaySize = Point()
        windowManager.defaultDisplay.getSize(displaySize)
        val screenHeight = displaySize.y
        // The keyboard counts as open when it takes more than a third of the screen, for example
        // more than 640 px on a 1920 px high display.
        val keyboardThreshold = screenHeight / 3

        layoutRoot.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // The rect is reused on every layout pass, and lastMeasure starts at 0 so the first
            // nonzero difference is always handled.
            private val rect = Rect()
            private var lastMeasure = 0

            override fun onGlobalLayout() {
                layoutRoot.getWindowVisibleDisplayFrame(rect)
                // For example, a root view 1920 px high with a visible frame 1100 px high gives
                // 820, which is above a 640 threshold and counts as keyboard shown.
                val heightDiff = layoutRoot.rootView.height - rect.height()

                // Layout passes that do not change the difference are ignored, so the login
                // fragment is told only once per keyboard change.
                if (heightDiff != lastMeasure) {
                    lastMeasure = heightDiff

                    if (heightDiff > keyboardThreshold) {
                        // Keyboard is showing
                        getLoginFragment(this@LoginActivity)?.onKeyboardShown()
                        getVerifyFragment(this@LoginActivity)
                        getPasswordFragment(this@LoginActivity)
                        getBindPhoneFragment(this@LoginActivity)
                    } else {
                        // Keyboard is hidden
                        getLoginFragment(this@LoginActivity)?.onKeyboardHidden()
                        getVerifyFragment(this@LoginActivity)
                        getPasswordFragment(this@LoginActivity)
                        getBindPhoneFragment(this@LoginActivity)
                    }
                }
            }
        })

        // A missing extra falls back to "bindPhoneNone", the same value the launchers pass by
        // default.
        bindPhoneType = intent.getStringExtra("bindPhoneType") ?: "bindPhoneNone"
        if ("bindPhoneWhenLogin" == bindPhoneType) {
            // In "bindPhoneWhenLogin" mode RESULT_OK is set right away, so the caller sees OK even
            // if the user leaves without finishing.
            setResult(Activity.RESULT_OK)
        }

        val isAuthRegister = intent.getBooleanExtra("isAuthRegister", false)
        val phoneFromAuth = intent.getStringExtra("phoneFromAuth")

        // bindPhoneType must be read before these calls because the login and password fragments
        // are built from it, and all four fragments are added before any of them is shown.
        initLoginFragment(bindPhoneType)
        initVerifyFragment()
        // For example, "bindPhoneWhenLogin" gives true here, so a newly created password fragment
        // starts with type 2, while "bindPhoneNone" gives type 0.
        initPasswordFragment("bindPhoneNone" != bindPhoneType)
        initBindPhoneFragment()
        // A photo picker restored with the screen is found again, so picks and cancels reach it.
        if (findFragmentByTag(ImagePickerFragment::class.java.name) is ImagePickerFragment) initPhotoPicker()

        // Chooses one of three starts: a non-blank phoneFromAuth opens the profile step,
        // isAuthRegister replays the stored login info through onNewUserLogin, and otherwise the
        // login step is shown with animation.
        if (phoneFromAuth.isNullOrBlank()) {
            if (isAuthRegister) {
                val loginInfo = UserSession.getLoginInfo(this)
                onNewUserLogin(loginInfo)
            } else {
                showLoginFragment(true, true)
            }
        } else {
            // Phone, SMS code and password are left empty and only the auth phone is set, which
            // onBackPressed later checks to decide that back leaves the screen.
            bindPhoneFragment?.setAccountInfo("", "", "", phoneFromAuth)
            showBindPhoneFragment(true)
        }
    }

    override fun onBackPressed() {
        // The branches are tried in this order and only the first shown fragment is handled, so at
        // most one step is undone for each press.
        when {
            isFragmentShown(verifyFragment) -> {
                verifyFragment?.resetPasswordInput()
                showVerifyFragment(false)
                showLoginFragment(true, false)
            }

            // Back from the password step always returns to the login step, even when that step
            // was reached through the verify step's forgot-password path.
            isFragmentShown(passwordFragment) -> {
                passwordFragment?.resetPasswordInput()
                showPasswordFragment(false, false)
                showLoginFragment(true, false)
            }

            isFragmentShown(bindPhoneFragment) -> {
                // Back is ignored once login info has been set.
                if (bindPhoneFragment?.hasLoginInfo == true) return

                // Opened directly from an auth flow: back leaves the screen.
                if (bindPhoneFragment?.phoneFromAuth?.isNotBlank() == true) {
                    super.onBackPressed()
                    return
                }

                // Otherwise, go back to the password step.
                bindPhoneFragment?.resetProfileInput()
                showBindPhoneFragment(false)
                showPasswordFragment(true, true)
            }

            isFragmentShown(loginFragment) -> {
                // After onNewUserLogin has switched the mode and handed login info to the profile
                // fragment, back from the login step returns to the profile step instead of
                // closing the screen.
                if ("bindPhoneNone" != bindPhoneType &&
                    bindPhoneFragment?.hasLoginInfo == true &&
                    bindPhoneFragment?.loginInfo != null
                ) {
                    showLoginFragment(false, false)
                    showBindPhoneFragment(true)
                } else {
                    super.onBackPressed()
                }
            }

            else -> super.onBackPressed()
        }
    }

    // --- Fragment Management ---

    private fun initLoginFragment(bindType: String) {
        // The tag is the class name, so a fragment restored after recreation is found and reused
        // instead of being added a second time.
        val tag = BindPhoneFragment::class.java.name
        val fragment = findFragmentByTag(tag)
        loginFragment = if (fragment is BindPhoneFragment) fragment else null

        if (loginFragment == null) {
            loginFragment = BindPhoneFragment.newInstance(bindType)
            addFragment(loginFragment, R.id.ha, 0, 0, tag, false)
        }

        // The listener is replaced on every call, so a restored fragment reports to this activity
        // instance.
        loginFragment?.listener = object : BindPhoneFragment.BindPhoneListener {
            // A registered phone goes to the verify step with that phone filled in.
            override fun onPhoneRegistered(phone: String) {
                getVerifyFragment(this@LoginActivity)?.setPhone(phone)
                setLoginFragmentVisible(this@LoginActivity, false)
                setVerifyFragmentVisible(this@LoginActivity, true)
            }

            // An unregistered phone opens the password step in type 0, written both to the field
            // and to the arguments so it stays after recreation.
            override fun onPhoneUnregistered(phone: String) {
                getPasswordFragment(this@LoginActivity)?.let {
                    it.setPhone(phone)
                    it.type = 0
                    it.arguments?.putInt("type", 0)
                }
                setLoginFragmentVisible(this@LoginActivity, false)
                setPasswordFragmentVisible(this@LoginActivity, true, false)
            }

            // A registered number only shows a toast with duration 1500; an unregistered one opens
            // the password step without changing its type.
            override fun onPhoneChecked(phone: String, isRegistered: Boolean) {
                if (isRegistered) {
                    ToastHelper.makeToast(this@LoginActivity, getString(R.string.b6), 1500).show()
                } else {
                    getPasswordFragment(this@LoginActivity)?.let {
                        it.setPhone(phone)
                    }
                    setLoginFragmentVisible(this@LoginActivity, false)
                    setPasswordFragmentVisible(this@LoginActivity, true, false)
                }
            }

            override fun onQqLogin() {
                // Each social login shows loading and then asks the UMeng share API for the
                // platform's user info through the shared authListener.
                showLoading()
                UMShareAPI.get(this@LoginActivity).getPlatformInfo(
                    this@LoginActivity, SHARE_MEDIA.QQ, authListener
                )
            }

            override fun onWechatLogin() {
                showLoading()
                UMShareAPI.get(this@LoginActivity).getPlatformInfo(
                    this@LoginActivity, SHARE_MEDIA.WEIXIN, authListener
                )
            }

            override fun onSinaLogin() {
                showLoading()
                UMShareAPI.get(this@LoginActivity).getPlatformInfo(
                    this@LoginActivity, SHARE_MEDIA.SINA, authListener
                )
            }

            // One-button login only posts a Progress event and does not change the shown step
            // here.
            override fun onOneBtnLogin() {
                EventBus.getDefault().post(DownloadModels.Progress())
            }
        }
    }

    private fun showLoginFragment(visible: Boolean, withAnimation: Boolean) {
        // When the fragment is still null, this call only creates and adds it and shows nothing
        // with animation.
        if (loginFragment == null) {
            initLoginFragment(bindPhoneType)
        } else {
            // The current bindPhoneType is pushed into the fragment before every show or hide, so
            // it follows a mode change made by onNewUserLogin.
            loginFragment?.setBindPhoneType(bindPhoneType)
            if (visible) {
                showOrHideFragment(
                    loginFragment,
                    if (withAnimation) R.anim.v else R.anim.a4,
                    if (withAnimation) R.anim.w else R.anim.a5,
                    true
                )
            } else {
                showOrHideFragment(loginFragment, R.anim.y, R.anim.z, false)
            }
        }

        // Complete is posted whenever visibility is requested, including the case where the
        // fragment was only just created.
        if (visible) {
            EventBus.getDefault().post(DownloadModels.Complete())
        }
    }

    private fun initVerifyFragment() {
        val tag = PasswordFragment2::class.java.name
        val fragment = findFragmentByTag(tag)
        verifyFragment = if (fragment is PasswordFragment2) fragment else null

        if (verifyFragment == null) {
            verifyFragment = PasswordFragment2()
            // The verify fragment is added into container R.id.h_ with no animation.
            addFragment(verifyFragment, R.id.h_, 0, 0, tag, false)
        }

        verifyFragment?.listener = object : PasswordFragment2.PasswordCallback {
            // Forgot password opens the password step in type 1, written to both the field and the
            // arguments.
            override fun onForgetPassword(phone: String) {
                getPasswordFragment(this@LoginActivity)?.let {
                    it.setPhone(phone)
                    it.type = 1
                    it.arguments?.putInt("type", 1)
                }
                setVerifyFragmentVisible(this@LoginActivity, false)
                setPasswordFragmentVisible(this@LoginActivity, true, true)
            }

            override fun onBackClicked() {
                setVerifyFragmentVisible(this@LoginActivity, false)
                setLoginFragmentVisible(this@LoginActivity, true)
            }

            // The login is saved before the masked phone is stored and the Flag(false) event is
            // posted, and finish comes last.
            override fun onLoginSuccess(loginInfoResult: LoginInfo, phone: String) {
                handleLoginSuccess(this@LoginActivity, loginInfoResult)
                saveMaskedPhone(this@LoginActivity, loginInfoResult, phone)
                EventBus.getDefault().post(DownloadModels.Flag(false))
                finish()
            }
        }
    }

    private fun showVerifyFragment(visible: Boolean) {
        if (verifyFragment == null) {
            initVerifyFragment()
        } else if (visible) {
            // Showing uses the y/z pair and hiding uses a4/a5, the reverse of the login fragment's
            // plain show.
            showOrHideFragment(verifyFragment, R.anim.y, R.anim.z, true)
        } else {
            showOrHideFragment(verifyFragment, R.anim.a4, R.anim.a5, false)
        }
    }

    private fun initPasswordFragment(isPostLogin: Boolean) {
        val tag = PasswordFragment::class.java.name
        val fragment = findFragmentByTag(tag)
        passwordFragment = if (fragment is PasswordFragment) fragment else null

        if (passwordFragment == null) {
            // The type goes into the arguments bundle so it is there again when the fragment is
            // restored from its tag.
            val type = if (isPostLogin) 2 else 0
            passwordFragment = passwordFragment ?: PasswordFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            passwordFragment!!.arguments = bundle
            addFragment(passwordFragment, R.id.hc, 0, 0, tag, false)
        }

        passwordFragment?.listener = object : PasswordFragment.Callback {
            // Reset password returns to the verify step with the phone filled in.
            override fun onPasswordReset(phone: String) {
                getVerifyFragment(this@LoginActivity)?.let {
                    it.setPhone(phone)
                }
                setPasswordFragmentVisible(this@LoginActivity, false, true)
                setVerifyFragmentVisible(this@LoginActivity, true)
            }

            override fun onCodeVerified(phone: String, smsCode: String, password: String) {
                // The profile step gets phone, SMS code and password, with an empty auth phone, so
                // back from it returns to the password step.
                getBindPhoneFragment(this@LoginActivity)?.setAccountInfo(phone, smsCode, password, "")
                setPasswordFragmentVisible(this@LoginActivity, false, true)
                showBindPhoneFragmentOn(this@LoginActivity)
            }

            override fun onBack() {
                setPasswordFragmentVisible(this@LoginActivity, false, false)
                setLoginFragmentVisible(this@LoginActivity, true)
            }

            override fun onMobileBound(phone: String) {
                // The stored login info, if any, is marked as bound to the phone, saved, and its
                // masked phone stored under that user.
                val info: LoginInfo? = UserSession.getLoginInfo(this@LoginActivity)
                if (info != null) {
                    info.setIsBindMp(1)
                    info.setMobile(phone)
                    UserSession.updateLoginInfo(this@LoginActivity, info)
                    storeMaskedPhone(info, phone)
                }

                // When the profile fragment already holds login info the flow goes on to the
                // profile step; otherwise the masked number is returned to the caller and the
                // screen closes.
                if (getBindPhoneFragment(this@LoginActivity)?.hasLoginInfo == true &&
                    getBindPhoneFragment(this@LoginActivity)?.loginInfo != null
                ) {
                    setPasswordFragmentVisible(this@LoginActivity, false, true)
                    showBindPhoneFragmentOn(this@LoginActivity)
                } else {
                    // For example, "13812345678" becomes "138****5678"; replaceRange(3, 7) needs a
                    // phone at least 7 characters long.
                    val bindNumber: CharSequence = (phone as CharSequence).replaceRange(3, 7, "****")
                    intent.putExtra("bindNumber", bindNumber.toString())
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    private fun showPasswordFragment(visible: Boolean, isOrderFailed: Boolean) {
        if (passwordFragment == null) {
            initPasswordFragment("bindPhoneNone" != bindPhoneType)
        } else {
            // A post-login mode always forces type 2; in "bindPhoneNone" mode the type set by the
            // last listener (0 or 1) is kept.
            val type = if ("bindPhoneNone" != bindPhoneType) 2 else passwordFragment!!.type
            passwordFragment?.type = type
            passwordFragment?.arguments?.putInt("type", type)

            // isOrderFailed only picks the animation pair: true shows with a4/a5 and hides with
            // y/z, and false does the reverse.
            if (isOrderFailed) {
                if (visible) {
                    showOrHideFragment(passwordFragment, R.anim.a4, R.anim.a5, true)
                } else {
                    showOrHideFragment(passwordFragment, R.anim.y, R.anim.z, false)
                }
            } else {
                if (visible) {
                    showOrHideFragment(passwordFragment, R.anim.y, R.anim.z, true)
                } else {
                    showOrHideFragment(passwordFragment, R.anim.a4, R.anim.a5, false)
                }
            }
        }
    }

    private fun initBindPhoneFragment() {
        val tag = ProfileSetupFragment::class.java.name
        val fragment = findFragmentByTag(tag)
        bindPhoneFragment = if (fragment is ProfileSetupFragment) fragment else null

        if (bindPhoneFragment == null) {
            bindPhoneFragment = ProfileSetupFragment()
            // The profile fragment is added into container R.id.h9 with no animation.
            addFragment(bindPhoneFragment, R.id.h9, 0, 0, tag, false)
        }

        bindPhoneFragment?.listener = object : ProfileSetupFragment.OnProfileListener {
            override fun onAvatarClick() {
                showPhotoPicker(this@LoginActivity)
            }

            // Profile updated posts Flag(true) and closes without saving login info here.
            override fun onUserInfoUpdated() {
                EventBus.getDefault().post(DownloadModels.Flag(true))
                finish()
            }

            // A new account is handled like a verify login, except that the posted Flag is true.
            override fun onAccountRegistered(loginInfoResult: LoginInfo, phone: String) {
                handleLoginSuccess(this@LoginActivity, loginInfoResult)
                saveMaskedPhone(this@LoginActivity, loginInfoResult, phone)
                EventBus.getDefault().post(DownloadModels.Flag(true))
                finish()
            }
        }
    }

    private fun showBindPhoneFragment(visible: Boolean) {
        if (bindPhoneFragment == null) {
            initBindPhoneFragment()
        } else if (visible) {
            showOrHideFragment(bindPhoneFragment, R.anim.y, R.anim.z, true)
        } else {
            showOrHideFragment(bindPhoneFragment, R.anim.a4, R.anim.a5, false)
        }
    }

    private fun initPhotoPicker() {
        val tag = ImagePickerFragment::class.java.name
        val fragment = findFragmentByTag(tag)
        photoPickerFragment = if (fragment is ImagePickerFragment) fragment else null

        if (photoPickerFragment == null) {
            photoPickerFragment = ImagePickerFragment.newInstanceWithOptions(1, 1, null)
            // Unlike the other fragments, the picker is added into R.id.hd with x/a0 animations
            // and true as the last argument.
            addFragment(photoPickerFragment, R.id.hd, R.anim.x, R.anim.a0, tag, true)
        }

        // The listener is set on every call, so a picker found by tag gets one for this instance.
        photoPickerFragment?.let { picker ->
            picker.setImageListener(object : ImagePickerFragment.ImagePickListener {
                override fun onPhotosPicked(paths: List<String>) {
                    // Only the first path is used and sent to CropPhotoActivity, so the list must
                    // not be empty.
                    picker.dismissPicker()
                    CropPhotoActivity.start(this@LoginActivity, paths[0])
                }

                override fun onPhotoPicked(path: String) {}
                // Cancelling makes the same dismissPicker call as a successful pick.
                override fun onCancel() {
                    picker.dismissPicker()
                }
            })
        }
    }

    // --- Utility & Helper Methods ---

    private fun storeMaskedPhone(loginInfoResult: LoginInfo, originalPhone: String?) {
        // For example, "13912349876" is stored as "139****9876"; the phone must have at least 7
        // characters.
        val maskedPhone: CharSequence = (originalPhone as CharSequence).replaceRange(3, 7, "****")
        // The two PreferencesUtil calls are kept in this order: getInstance with the user's uid,
        // then setPhoneNum with the masked number.
        PreferencesUtil.getInstance(this, loginInfoResult.uid)
        PreferencesUtil.setPhoneNum(maskedPhone.toString())
    }

    override fun onPlatformAuthorized(pid: String, umengUserInfo: UMengUserInfo) {
        // The platform id and UMeng user info go straight to loginWithPlatform from the base
        // class.
        loginWithPlatform(pid, umengUserInfo)
    }

    override fun onNewUserLogin(loginInfoResult: LoginInfo) {
        // Saving the login, setting RESULT_OK and caching VIP info are done here rather than
        // through handleLoginSuccess.
        UserSession.saveLoginInfo(this, loginInfoResult)
        setResult(Activity.RESULT_OK)
        VipManager.cacheVipInfo(loginInfoResult.getVipPayInfo(), "login")

        bindPhoneFragment?.setLoginInfo(loginInfoResult)
        // The new mode is written back to the intent, so initData reads "bindPhoneWhenLogin" again
        // if the activity is recreated.
        bindPhoneType = "bindPhoneWhenLogin"
        intent.putExtra("bindPhoneType", bindPhoneType)

        // The login step is shown again, now in bind mode, instead of finishing the screen.
        showLoginFragment(true, false)
    }

    /**
     * An existing user gets the same save, result and VIP steps, then Flag(false) is posted and
     * the screen closes.
     */
    override fun onExistingUserLogin(loginInfoResult: LoginInfo) {
        UserSession.saveLoginInfo(this, loginInfoResult)
        setResult(Activity.RESULT_OK)
        VipManager.cacheVipInfo(loginInfoResult.getVipPayInfo(), "login")
        EventBus.getDefault().post(DownloadModels.Flag(false))
        finish()
    }

    override fun onBindSuccess(pid: String, nickname: String) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DownloadModels.Selection) {
        // A Selection event is passed on to the login fragment as a detect request, on the main
        // thread.
        loginFragment?.sendDetectRequest(event.getSelected())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DownloadModels.Ready) {
        // A Ready event closes the screen, running the finish override and its transition.
        finish()
    }

    companion object Launcher {

        /**
         * Starts without a result and always in "bindPhoneNone" mode.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, LoginActivity::class.java)
            intent.putExtra("bindPhoneType", "bindPhoneNone")
            activity.startActivity(intent)
            TransitionHelper.pushVertical(activity, true)
        }

        /**
         * Same as startWithOptions with "bindPhoneNone", no auth register and no auth phone.
         */
        fun startForResult(activity: Activity, requestCode: Int) {
            startWithOptions(activity, "bindPhoneNone", false, null, requestCode)
        }

        fun startWithOptions(activity: Activity, bindPhoneType: String, isAuthRegister: Boolean, phoneFromAuth: String?, requestCode: Int) {
            val intent = Intent(activity, LoginActivity::class.java)
            intent.putExtra("bindPhoneType", bindPhoneType)
            intent.putExtra("isAuthRegister", isAuthRegister)
            // A null phoneFromAuth reads back as null in initData, which takes the non-auth paths.
            intent.putExtra("phoneFromAuth", phoneFromAuth)
            activity.startActivityForResult(intent, requestCode)
            TransitionHelper.pushVertical(activity, true)
        }
    }
    /**
     * These helpers take the activity explicitly and are called with this@LoginActivity from the
     * anonymous listeners.
     */
    private fun getLoginFragment(loginActivity: LoginActivity): BindPhoneFragment? {
    return loginActivity.loginFragment
}

    /**
     * Does the same three steps as the start of onExistingUserLogin, without posting an event or
     * finishing.
     */
    private fun handleLoginSuccess(loginActivity: LoginActivity, loginInfoResult: LoginInfo) {
    UserSession.saveLoginInfo(loginActivity, loginInfoResult)
    loginActivity.setResult(Activity.RESULT_OK)
    VipManager.cacheVipInfo(loginInfoResult.getVipPayInfo(), "login")
}

    private fun saveMaskedPhone(loginActivity: LoginActivity, loginInfoResult: LoginInfo, phone: String?) {
    loginActivity.storeMaskedPhone(loginInfoResult, phone)
}

    private fun setLoginFragmentVisible(loginActivity: LoginActivity, usePopIn: Boolean) {
    loginActivity.showLoginFragment(usePopIn, false)
}

    /**
     * usePopIn is passed as visible and animatePushOut as isOrderFailed.
     */
    private fun setPasswordFragmentVisible(loginActivity: LoginActivity, usePopIn: Boolean, animatePushOut: Boolean) {
    loginActivity.showPasswordFragment(usePopIn, animatePushOut)
}

    private fun getVerifyFragment(loginActivity: LoginActivity): PasswordFragment2? {
    return loginActivity.verifyFragment
}

    private fun setVerifyFragmentVisible(loginActivity: LoginActivity, usePopIn: Boolean) {
    loginActivity.showVerifyFragment(usePopIn)
}

    private fun getPasswordFragment(loginActivity: LoginActivity): PasswordFragment? {
    return loginActivity.passwordFragment
}

    private fun getBindPhoneFragment(loginActivity: LoginActivity): ProfileSetupFragment? {
    return loginActivity.bindPhoneFragment
}

    /**
     * Always shows the profile step, so callers hide the current step themselves first.
     */
    private fun showBindPhoneFragmentOn(loginActivity: LoginActivity) {
    loginActivity.showBindPhoneFragment(true)
}

    private fun showPhotoPicker(loginActivity: LoginActivity) {
    // A tap with no picker added creates one and attaches its listener (a pick or a cancel removes
    // the picker, so the next tap makes a new one).
    if (loginActivity.photoPickerFragment?.isAdded != true) {
        loginActivity.initPhotoPicker()
    } else {
        loginActivity.toggleFragment(loginActivity.photoPickerFragment)
    }
}
}
