package com.fenmevia.belribex

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.fenmevia.belribex.ResourceIds.ViewIds
import com.fenmevia.belribex.adapter.FragmentListAdapter
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.fragment.ReportContentFragment
import com.fenmevia.belribex.fragment.ReportTypeFragment
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.widget.NoScrollViewPager
import com.lzy.okgo.model.HttpParams
import java.io.File
import java.io.Serializable

/**
 * Report sheet: a reason (ReportTypeFragment) and, for reasons that need one, a text and an image
 * (ReportContentFragment); the report is posted to `report` and the sheet closes with RESULT_OK.
 */
class ReportSheetActivity : BaseActivity() {
    /** What is reported: type 1 work, 2 work comment, 3 user, 4 sticker, 6 other comment, with its id. */
    data class ReportParams(val type: Int, val tid: String? = "", val cid: String? = "", val uid: String? = "", val sid: String? = "") : Serializable

    /** The reason the user picked (position in ReportTypeFragment's list). */
    var reportType = 0
    private val contentFragment = ReportContentFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.report_sheet)
        initView()
        initData()
    }

    override fun initView() {
        findViewById<NoScrollViewPager>(ViewIds.vp_fragment).adapter =
            FragmentListAdapter(supportFragmentManager, listOf(ReportTypeFragment(), contentFragment))
    }

    override fun initData() {}

    fun submitReport(reason: String, text: String, image: String?) {
        val params = intent.getSerializableExtra(EXTRA_PARAMS) as ReportParams
        val request = ApiRequests.newPostRequest(this, "report").tag(this)
            .params("type", params.type).params("reason", reason).params("content", text)
            .params("tid", params.tid.orEmpty()).params("cid", params.cid.orEmpty())
            .params("uid", params.uid.orEmpty()).params("sid", params.sid.orEmpty())
        if (!TextUtils.isEmpty(image)) {
            val files = HttpParams()
            files.fileParamsMap["image"] = listOf(File(image!!))
            request.isMultipart(true).params(files)
        }
        request.execute(object : ApiCallback<ApiResult<Any>>(ApiResult::class.java, this) {
            override fun onSuccess(result: ApiResult<Any>) {
                showToast(getString(R.string.report_sent))
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val path = data?.getStringExtra("extraPhotoPath")
        if (resultCode == Activity.RESULT_OK && path != null) contentFragment.showImage(path)
    }

    companion object Launcher {
        private const val EXTRA_PARAMS = "reportParams"

        fun start(activity: Activity, params: ReportParams) {
            val intent = Intent(activity, ReportSheetActivity::class.java)
            intent.putExtra(EXTRA_PARAMS, params)
            activity.startActivity(intent)
        }
    }
}
