/*
 * Lists follower notices by giving MessageListActivity the follow item layout, the notice/follower
 * endpoint, notice type 1 and a string-resource title, and it plays the horizontal exit transition
 * on finish.
 */
package com.fenmevia.belribex

import com.fenmevia.belribex.adapter.NoticeAdapter
import com.belribex.commons.base.BaseActivity

class NoticeFollowActivity : MessageListActivity() {
    companion object {}

    override fun getItemLayout(): Int = NoticeAdapter.followType

    override fun getToolbarTitle(): String {
        return getString(R.string.dp)
    }

    override fun getUrl(): String {
        return "notice/follower"
    }

    override fun getNoticeType(): Int = 1

    override fun finish() {
        super.finish()
        BaseActivity.pushHorizontal(this, false)
    }
}
