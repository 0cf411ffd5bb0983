package com.fenmevia.belribex

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.entity.UserInfoResult
import com.fenmevia.belribex.event.DownloadModels
import com.fenmevia.belribex.util.AppDataStore
import com.fenmevia.belribex.util.AppPreferences
import com.fenmevia.belribex.util.UserSession
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The settings of the signed-in user, opened from the own profile: account security, message
 * switches, feedback and logout. Logout (confirmed in LogoutDialogActivity, which posts
 * DownloadModels.Status) and a written-off account both end the session here.
 */
class SettingActivity : BaseActivity() {
    lateinit var rows: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rows = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(rows)
        EventBus.getDefault().register(this)
        initView()
    }

    override fun initView() {
        addRow(getString(R.string.account_security)) { startActivityForResult(Intent(this, AccountActivity::class.java), REQUEST_ACCOUNT) }
        addRow(getString(R.string.g5)) { MsgSettingActivity.start(this) }
        addRow(getString(R.string.dq)) { startActivity(Intent(this, FeedbackActivity::class.java)) }
        addRow(getString(R.string.cz)) { LogoutDialogActivity.start(this) }
    }

    override fun initData() {}

    private fun addRow(label: String, onClick: () -> Unit) {
        rows.addView(TextView(this).apply {
            text = label
            textSize = 16f
            setPadding(48, 40, 48, 40)
            setOnClickListener { onClick() }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // AccountActivity answers OK only when the account was written off.
        if (requestCode == REQUEST_ACCOUNT && resultCode == Activity.RESULT_OK) onMessageEvent(DownloadModels.Status())
    }

    @Subscribe
    fun onMessageEvent(event: DownloadModels.Status) {
        UserSession.clearLoginInfo()
        AppDataStore.clearLoginInfo(this)
        AppPreferences.clearInstance()
        // The old user's screens close; the app goes on as a signed-out start does, at the login guide.
        LoginGuideActivity.launch(this)
        BelribexApplication.thisApp.finishAllExcept(LoginGuideActivity::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        private const val REQUEST_ACCOUNT = 400

        fun start(activity: Activity, userInfo: UserInfoResult) {
            activity.startActivity(Intent(activity, SettingActivity::class.java))
        }
    }
}
