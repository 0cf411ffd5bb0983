/*
 * Lists like notices by giving MessageListActivity the like item layout, the notice/like endpoint,
 * notice type 0 and a string-resource title, and it plays the horizontal exit transition on
 * finish.
 */
package com.fenmevia.belribex

import com.fenmevia.belribex.adapter.NoticeAdapter
import com.belribex.commons.base.BaseActivity

class NoticeLikeActivity : MessageListActivity() {
    companion object {}

    override fun getItemLayout(): Int = NoticeAdapter.likeType

    override fun getToolbarTitle(): String {
        return getString(R.string.f6)
    }

    override fun getUrl(): String {
        return "notice/like"
    }

    override fun getNoticeType(): Int = 0

    override fun finish() {
        super.finish()
        BaseActivity.pushHorizontal(this, false)
    }
}
