package com.fenmevia.belribex

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import com.belribex.commons.base.BaseActivity

/**
 * The guest's way in: a screen with a login button. A successful login goes on to the main
 * screen.
 */
class LoginGuideActivity : BaseActivity() {
    lateinit var loginButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loginButton = Button(this).apply { text = "登录 / 注册" }
        loginButton.setOnClickListener { LoginActivity.startForResult(this, REQUEST_LOGIN) }
        setContentView(FrameLayout(this).apply {
            addView(loginButton, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    companion object {
        const val REQUEST_LOGIN = 1001

        @JvmStatic
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, LoginGuideActivity::class.java))
        }
    }
}
