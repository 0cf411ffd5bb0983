package com.fenmevia.belribex

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.widget.TextView
import com.fenmevia.belribex.base.BaseActivity

/**
 * Sheet opened by a long press on someone else's comment (CommentFragment): shows the comment's
 * text and offers reply (finishes with RESULT_OK, the caller then opens the reply to that comment),
 * report (hands the params on to ReportSheetActivity) and cancel.
 */
class TextReportSheetActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.text_report_sheet)
        initView()
        initData()
    }

    override fun initView() {
        findViewById<TextView>(R.id.feed_report_text).text = intent.getStringExtra(EXTRA_TEXT)
        findViewById<TextView>(R.id.feed_report_reply).setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
        findViewById<TextView>(R.id.feed_report_report).setOnClickListener {
            ReportSheetActivity.start(this, intent.getSerializableExtra(EXTRA_PARAMS) as ReportSheetActivity.ReportParams)
            finish()
        }
        findViewById<TextView>(R.id.feed_report_cancel).setOnClickListener { finish() }
    }

    override fun initData() {}

    companion object {
        private const val EXTRA_PARAMS = "reportParams"
        private const val EXTRA_TEXT = "text"
        /** CommentFragment.onActivityResult waits for this request code. */
        private const val REQUEST_CODE = 20020

        fun start(fragment: Fragment, params: ReportSheetActivity.ReportParams, text: String?) {
            val intent = Intent(fragment.activity, TextReportSheetActivity::class.java)
            intent.putExtra(EXTRA_PARAMS, params)
            intent.putExtra(EXTRA_TEXT, text)
            fragment.startActivityForResult(intent, REQUEST_CODE)
        }
    }
}
