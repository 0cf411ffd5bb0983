package com.fenmevia.belribex

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.AppPreferences

/**
 * Account write-off, opened from account security: the notice the launch config gave
 * (AppPreferences.logOffText) and a button that asks the server to write the account off. The
 * caller gets RESULT_OK once the server agreed, and ends the session.
 */
class AccountWrittenOffActivity : BaseActivity() {
    lateinit var btnWriteOff: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        btnWriteOff = Button(this).apply { text = "注销账号" }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(this@AccountWrittenOffActivity).apply { text = AppPreferences.getLogOffText() })
            addView(btnWriteOff)
        })
        initView()
    }

    override fun initView() {
        btnWriteOff.setOnClickListener {
            ApiRequests.newPostRequest(this, "account/writtenOff")
                .tag(this)
                .execute(object : ApiCallback<ApiResult<Void>>(ApiResult::class.java, this) {
                    override fun onSuccess(result: ApiResult<Void>) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                })
        }
    }

    override fun initData() {}

    companion object {
        fun startForResult(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, AccountWrittenOffActivity::class.java), requestCode)
        }
    }
}
