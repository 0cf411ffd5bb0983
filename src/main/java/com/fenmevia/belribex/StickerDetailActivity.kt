package com.fenmevia.belribex

import android.app.Activity
import android.content.Intent
import com.belribex.commons.base.BaseActivity.pushHorizontal
import com.fenmevia.belribex.fragment.CommentFragment
import com.fenmevia.belribex.fragment.UserListFragment
import kotlinx.android.synthetic.main.ai.*

/**
 * A sticker's detail: the users who liked it and its comments, as WorkDetailActivity shows them
 * for a work (stickers have no change-image tab). The tab to open is a DetailTab value.
 */
class StickerDetailActivity : BaseTabActivity() {

    override fun initData() {
        super.initData()
        val sid = intent.getStringExtra(idExtraKey)!!
        val likeFragment = UserListFragment.newInstance(UserListFragment.TYPE_STICKER, sid)
        val commentFragment = CommentFragment.newInstance(CommentFragment.TYPE_STICKER, sid, intent.getBooleanExtra(keyboardExtraKey, false))
        mTitles = arrayOf(getString(R.string.f6), getString(R.string.by))
        likeFragment.likeListener = object : UserListFragment.LikeCountListener {
            override fun onLikeCount(count: Int) {
                mTitles[0] = "$count ${getString(R.string.f6)}"
                tabLayout.setViewPager(vpFragment, mTitles)
            }
        }
        commentFragment.countListener = object : CommentFragment.OnCommentCountListener {
            override fun onCommentCountChanged(count: Int) {
                mTitles[1] = "$count ${getString(R.string.by)}"
                tabLayout.setViewPager(vpFragment, mTitles)
            }
        }
        mFragmentList.add(likeFragment)
        mFragmentList.add(commentFragment)
        tabLayout.setViewPager(vpFragment, mTitles)
        mFragmentAdapter.notifyDataSetChanged()
        vpFragment.currentItem = Math.min(intent.getIntExtra(selectExtraKey, DetailTab.defaultTab()), mFragmentList.size - 1)
        vpFragment.addOnPageChangeListener(WorkDetailActivity.PageChangeListener(commentFragment))
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity, id: String, select: Int, showKeyboard: Boolean) {
            val intent = Intent(activity, StickerDetailActivity::class.java)
            intent.putExtra(idExtraKey, id)
            intent.putExtra(selectExtraKey, select)
            intent.putExtra(keyboardExtraKey, showKeyboard)
            activity.startActivity(intent)
            pushHorizontal(activity, true)
        }
    }
}
