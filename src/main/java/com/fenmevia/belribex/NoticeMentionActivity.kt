/*
 * Lists mention notices by giving MessageListActivity the at item layout, the notice/mention
 * endpoint, notice type 4 and a string-resource title, and it plays the horizontal exit transition
 * on finish.
 */
package com.fenmevia.belribex

import com.fenmevia.belribex.adapter.NoticeAdapter
import com.belribex.commons.base.BaseActivity

class NoticeMentionActivity : MessageListActivity() {
    companion object {}

    override fun getItemLayout(): Int = NoticeAdapter.atType

    override fun getToolbarTitle(): String {
        return getString(R.string.b3)
    }

    override fun getUrl(): String {
        return "notice/mention"
    }

    override fun getNoticeType(): Int = 4

    override fun finish() {
        super.finish()
        BaseActivity.pushHorizontal(this, false)
    }
}
