/*
 * Collects free-text feedback and posts it to the "feedback" endpoint with device and user
 * details. onCreate styles the submit button, then initData wires the toolbar back button, the
 * submit checks and a delayed keyboard prompt. Tapping submit first checks the network, then
 * rejects blank text, and only then calls submitFeedback. That method turns the application's
 * device info object into a map by reflection and adds login fields when a user is logged in. It
 * sends the map as JSON under "device". On success it shows the server's message and closes the
 * screen 1.5 seconds later.
 */
package com.fenmevia.belribex

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.util.ToolbarHelper
import com.fenmevia.belribex.util.UserSession
import com.fenmevia.belribex.widget.ToastHelper
import com.belribex.commons.base.BaseActivity as TransitionUtil
import com.belribex.commons.util.DrawableBuilder

class FeedbackActivity : BaseActivity() {

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ak)

        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.e6))
        StatusBarHelper.setDarkStatusBarMode(this)
        initView()
        initData()
    }

    override fun finish() {
        super.finish()
        TransitionUtil.pushHorizontal(this, false)
    }

    /**
     * Gives the submit button a left-to-right gradient between two colours and a 21.5 corner
     * radius.
     */
    override fun initView() {
        DrawableBuilder.create()
            .gradient(GradientDrawable.Orientation.LEFT_RIGHT, ContextCompat.getColor(this, R.color.bl),
                ContextCompat.getColor(this, R.color.bm)
            )
            .cornerRadius(this, 21.5f)
            .into(findViewById<TextView>(R.id.tvSubmit))
    }

    override fun initData() {
        //设置toolbar
        ToolbarHelper.setTitle(findViewById(R.id.layoutToolBar), getString(R.string.dq))
        val ivLeft = findViewById<View>(R.id.layoutToolBar).findViewById<ImageView>(R.id.ky)
        ivLeft.setImageResource(R.drawable.vs)
        ivLeft.setOnClickListener {
            onBackPressed()
        }

        findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            // Checked first, so a tap while offline only shows a short toast and never reads the
            // text.
            if (!BelribexApplication.isNetworkAvailable()){
                val toast = Toast.makeText(this, R.string.gh, Toast.LENGTH_SHORT)
                toast.show()
            } else {
                val feedback = findViewById<EditText>(R.id.edtFeedback).editableText.toString()
                // isBlank treats whitespace-only input as empty, so "   " gets the empty-feedback
                // tip and is not sent.
                if (feedback.isBlank()) {
                    val feedbackEmptyTip = ToastHelper.makeToast(
                        this, getString(R.string.dr), 1500)
                    feedbackEmptyTip.show()
                } else {
                    submitFeedback(feedback)
                }
            }
        }

        // 设置光标位置
        Handler().postDelayed({
            // Runs 500 ms after setup: it puts focus on the feedback box and forces the soft
            // keyboard open, looking the view up again each time.
            findViewById<EditText>(R.id.edtFeedback).requestFocus()
            val imm = findViewById<EditText>(R.id.edtFeedback).context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(findViewById<EditText>(R.id.edtFeedback), InputMethodManager.SHOW_FORCED)
        }, 500L)

    }


    private fun submitFeedback(feedback:String) {
        // "content" is always sent, while "device" is added only when the application holds device
        // info.
        val params = HashMap<String, String>()
        params.put("content", feedback)
        //设备信息
        val deviceInfo = BelribexApplication.thisApp.mDeviceInfo
        if (deviceInfo != null) {
            // Each field of the device info object becomes an entry keyed by its field name, so
            // renaming a field changes the JSON key that is sent.
            val deviceInfoMap = toFieldMap(deviceInfo)

            val loginInfo = UserSession.getLoginInfo(this)
            if (loginInfo != null) {
                // The login fields go into the same map, so they are sent inside the "device" JSON
                // rather than as separate parameters, and they overwrite any field with the same
                // name.
                deviceInfoMap.set("uid", loginInfo.uid)
                deviceInfoMap.set("uname", loginInfo.nickName)
                deviceInfoMap.set("appChannel", BelribexApplication.thisApp.channel)
            }

            params.put("device", Gson().toJson(deviceInfoMap))
        }

        val request = ApiRequests.newPostRequest(this, "feedback")
            .params(params)
            .tag(this)
        request.execute(object :
            ApiCallback<ApiResult<Void>>(ApiResult::class.java, this) {

            // Only success is overridden here.
            override fun onSuccess(result: ApiResult<Void>) {
                val feedbackSuccessTip = ToastHelper.makeToast(
                    this@FeedbackActivity, result.msg, 1500)
                feedbackSuccessTip.show()

                // The 1500 ms delay matches the toast length given above, so the screen closes as
                // the message ends.
                Handler()
                    .postDelayed({ finish() }, 1500)

            }
        })
    }

    /**
     * Reflection with isAccessible reads private fields as well. Only fields declared on the
     * object's own class are included, static ones too, but inherited fields are not.
     */
    @Throws(Exception::class)
    private fun toFieldMap(`object`: Any): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        for (field in `object`.javaClass.declaredFields) {
            field.isAccessible = true
            map.put(field.name, field.get(`object`))
        }
        return map
    }

}
