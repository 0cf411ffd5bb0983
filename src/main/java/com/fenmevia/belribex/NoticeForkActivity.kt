/*
 * Lists fork notices by giving MessageListActivity the fork item layout, the notice/changeimg
 * endpoint, notice type 3 and a string-resource title, and it plays the horizontal exit transition
 * on finish.
 */
package com.fenmevia.belribex

import com.fenmevia.belribex.adapter.NoticeAdapter
import com.belribex.commons.base.BaseActivity

class NoticeForkActivity : MessageListActivity() {
    companion object {}

    override fun getItemLayout(): Int = NoticeAdapter.forkType

    override fun getToolbarTitle(): String {
        return getString(R.string.e6)
    }

    override fun getUrl(): String {
        return "notice/changeimg"
    }

    override fun getNoticeType(): Int = 3

    override fun finish() {
        super.finish()
        BaseActivity.pushHorizontal(this, false)
    }
}
