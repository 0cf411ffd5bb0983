/*
 * Lets the user change their password. A tap on the submit button goes through the companion's
 * submitForm to validateAndSubmit, which checks the fields in order and stops with a toast at the
 * first failure. Once all checks pass, changePassword POSTs the MD5 digests of the old and new
 * passwords to "account/pwd". On success the server's message is shown and the activity finishes
 * 1.5 seconds later.
 */
package com.fenmevia.belribex

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.fenmevia.belribex.ResourceIds.ViewIds
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.util.ToolbarHelper
import com.fenmevia.belribex.widget.ToastHelper
import com.belribex.commons.base.BaseActivity as TransitionUtils
import com.belribex.commons.util.CryptoUtils
import com.belribex.commons.util.DrawableBuilder
import java.util.HashMap

class ChangePasswordActivity : BaseActivity() {

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Plays the horizontal exit transition after finishing, like the other screens that use
     * pushHorizontal.
     */
    override fun finish() {
        super.finish()
        TransitionUtils.pushHorizontal(this, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a5)
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.e6))
        StatusBarHelper.setDarkStatusBarMode(this)
        initView()
        initData()
    }

    override fun initView() {
        // Paints the submit button with a left-to-right gradient of the two theme colors.
        DrawableBuilder.create()
                .gradient(GradientDrawable.Orientation.LEFT_RIGHT, ContextCompat.getColor(this, R.color.bl), ContextCompat.getColor(this, R.color.bm))
                .into(findCachedView(ViewIds.tvSubmit) as TextView)
    }

    override fun initData() {
        ToolbarHelper.setTitle(findCachedView(ViewIds.layoutToolBar)!!, getString(R.string.bm))
        findCachedView(ViewIds.layoutToolBar)!!.findViewById<ImageView>(R.id.ky).apply {
            setImageResource(R.drawable.vs)
            setOnClickListener {

                onBackPressed()
            }
        }


        (findCachedView(ViewIds.tvSubmit) as TextView).setOnClickListener {
            submitForm(this@ChangePasswordActivity)
        }
    }

    companion object ChangePasswordCompanion {
        fun submitForm(activity: ChangePasswordActivity) {
            activity.validateAndSubmit()
        }

    }

    /**
     * Checks run in this order: old password blank, new password blank, new password shorter than
     * 6 characters, repeat not equal to the new password. For example, "abc12" fails the length
     * check. isBlank treats a value of only spaces as empty, but values are sent untrimmed, and
     * the repeat must match exactly.
     */
    private fun validateAndSubmit() {

        val oldPwd = (findCachedView(ViewIds.edtOldPassword) as EditText).editableText.toString()
        if (oldPwd.isBlank()) {
            ToastHelper.makeToast(this@ChangePasswordActivity, "请输入原密码", 1500).show()
            return
        }
        val newPwd = (findCachedView(ViewIds.edtNewPassword) as EditText).editableText.toString()
        if (newPwd.isBlank()) {
            ToastHelper.makeToast(this@ChangePasswordActivity, "请输入新密码", 1500).show()
            return
        }
        if (newPwd.length < 6) {
            ToastHelper.makeToast(this@ChangePasswordActivity, "请输入6-16位新密码", 1500).show()
            return
        }

        val repeatPwd = (findCachedView(ViewIds.edtRepeatPassword) as EditText).editableText.toString()
        if (repeatPwd != newPwd) {
            ToastHelper.makeToast(this@ChangePasswordActivity, "两次输入的新密码不一致", 1500).show()
            return
        }

        changePassword(oldPwd, newPwd)

    }


    private fun changePassword(oldPwd: String, newPwd: String) {
        // Only the digests leave the device. toByteArray encodes the text as UTF-8, so the same
        // password always gives the same digest.
        val oldMd5 = CryptoUtils.md5(oldPwd.toByteArray())
        val newMd5 = CryptoUtils.md5(newPwd.toByteArray())

        // The server reads the fields named "oldPwd" and "newPwd".
        val paramsMap = HashMap<String, String>()
        paramsMap.put("oldPwd", oldMd5)
        paramsMap.put("newPwd", newMd5)
        ApiRequests.newPostRequest(this@ChangePasswordActivity, "account/pwd").params(paramsMap).tag(this@ChangePasswordActivity)
                .execute(object : ApiCallback<ApiResult<Void>>(ApiResult::class.java, this@ChangePasswordActivity) {

                    override fun onSuccess(result: ApiResult<Void>) {
                        ToastHelper.makeToast(this@ChangePasswordActivity, result.msg, 1500).show()
                        // The 1500 ms delay equals the toast's duration, so the message stays up
                        // until the screen closes.
                        Handler().postDelayed(object : Runnable {
                            override fun run() {

                                this@ChangePasswordActivity.finish()
                            }
                        }, 1500L)

                    }

                })
    }

    // Caches view lookups by id
    override fun findCachedView(id: Int): View? {
        // Same cache as on the challenge screen: a lookup that returned null is tried again on the
        // next call.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
