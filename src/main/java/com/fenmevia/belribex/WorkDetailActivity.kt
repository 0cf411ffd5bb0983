/*
 * Shows a work's likes, comments and, when hasForkWork is set, forks as tabs on the
 * BaseTabActivity pager. initData reads the work id and options from the intent that
 * Launcher.start builds and creates the fragments. Each fragment's count listener rewrites its tab
 * title and rebinds tabLayout. A PageChangeListener ties the comment keyboard to pager dragging.
 */
package com.fenmevia.belribex

import android.app.Activity
import android.content.Intent
import android.support.v4.view.ViewPager
import com.fenmevia.belribex.fragment.CommentFragment
import com.fenmevia.belribex.fragment.ForkFragment
import com.fenmevia.belribex.fragment.UserListFragment
import com.belribex.commons.base.BaseActivity.pushHorizontal
import kotlinx.android.synthetic.main.ai.*

/**
 *  作品详情
 */
class WorkDetailActivity : BaseTabActivity() {

    // Any state other than dragging, whether settling or idle, calls hideKeyboard, so each drag
    // ends with exactly one hideKeyboard call.
    class PageChangeListener(private val commentFragment: CommentFragment) : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                commentFragment.showKeyboard()
            } else {
                commentFragment.hideKeyboard()
            }
        }

        override fun onPageSelected(position: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }
    }

    // super.initData must run first so that mFragmentList and mFragmentAdapter exist before
    // fragments are added.
    override fun initData() {
        super.initData()

        val tid = intent.getStringExtra(idExtraKey)
        // select defaults to defaultTab (0), the likes tab.
        val select = intent.getIntExtra(selectExtraKey, defaultTab)
        val hasForkWork = intent.getBooleanExtra(hasForkWorkExtraKey, false)
        val showKeyboard = intent.getBooleanExtra(keyboardExtraKey, false)

        val likeFragment = UserListFragment.newInstance(UserListFragment.TYPE_WORK, tid)
        val commentFragment = CommentFragment.newInstance(CommentFragment.TYPE_WORK, tid, showKeyboard)
        val forkFragment = ForkFragment.newInstance(tid)

        // Title order matches the fragment order added below: likes at 0, comments at 1, forks at
        // 2.
        mTitles = when (hasForkWork) {
            true -> arrayOf(getString(R.string.f6), getString(R.string.by), getString(R.string.e6))
            false -> arrayOf(getString(R.string.f6), getString(R.string.by))
        }

        likeFragment.likeListener = object : UserListFragment.LikeCountListener {
            override fun onLikeCount(count: Int) {
                // Prefixes the count, e.g. 12 gives "12 " followed by the likes label;
                // setViewPager is called again so the tab strip shows the new text.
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
        if (hasForkWork) {
            // The fork listener is attached only here, since mTitles has a third slot only when
            // hasForkWork is true.
            forkFragment.countListener = object : ForkFragment.CommentCountListener {
                override fun onCommentCountChanged(count: Int) {
                    mTitles[2] = "$count ${getString(R.string.e6)}"
                    tabLayout.setViewPager(vpFragment, mTitles)
                }
            }
            mFragmentList.add(forkFragment)
        }

        tabLayout.setViewPager(vpFragment, mTitles)
        // Tells the adapter about the fragments added after it was bound in super.initData.
        mFragmentAdapter.notifyDataSetChanged()

        vpFragment.currentItem = select
        vpFragment.addOnPageChangeListener(PageChangeListener(commentFragment))
    }

    override fun finish() {
        super.finish()
        pushHorizontal(this, false)
    }

    companion object Launcher {

        /**
         * Packs the four extras that initData reads back; select is expected to be defaultTab,
         * secondTab or thirdTab. pushHorizontal runs with true here and with false in finish.
         */
        fun start(activity: Activity, id: String, hasForkWork: Boolean, select: Int, showKeyboard: Boolean) {
            val intent = Intent(activity, WorkDetailActivity::class.java)
            intent.putExtra(idExtraKey, id)
            intent.putExtra(selectExtraKey, select)
            intent.putExtra(hasForkWorkExtraKey, hasForkWork)
            intent.putExtra(keyboardExtraKey, showKeyboard)
            activity.startActivity(intent)
            pushHorizontal(activity, true)
        }

    }

}
