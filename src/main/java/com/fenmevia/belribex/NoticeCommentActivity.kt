/*
 * Lists comment notices by giving MessageListActivity the comment item layout, the notice/comment
 * endpoint, notice type 2 and a string-resource title, and it plays the horizontal exit transition
 * on finish.
 */
package com.fenmevia.belribex

import com.fenmevia.belribex.adapter.NoticeAdapter
import com.belribex.commons.base.BaseActivity

class NoticeCommentActivity : MessageListActivity() {
    companion object {}

    override fun getItemLayout(): Int = NoticeAdapter.commentType
    override fun getUrl(): String {
        return "notice/comment"
    }

    override fun getNoticeType(): Int = 2

    override fun getToolbarTitle(): String {
        return getString(R.string.by)
    }

    override fun finish() {
        super.finish()
        BaseActivity.pushHorizontal(this, false)
    }
}
