/*
 * Shows a user's works and stickers on a two-page pager, with two text tabs whose color and
 * background follow the selected page. onViewClick wires the pager and tabs, then selects page 0.
 * From then on, tapping a tab moves the pager, and every page change restyles the tabs.
 * onDataLoaded passes the list and uid to the adapter and to whichever child pages exist, then
 * fills the tab labels with counts. Child pages are looked up by tag on each access, and every
 * method here that calls requireView needs the view to exist already.
 */
package com.fenmevia.belribex.fragment

import android.graphics.Color
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.widget.TextView
import com.growingio.android.sdk.b.g
import com.fenmevia.belribex.R
import com.fenmevia.belribex.ResourceIds
import com.fenmevia.belribex.adapter.TabPagerAdapter
import com.fenmevia.belribex.base.LayoutFragment
import com.fenmevia.belribex.entity.UserInfoResult
import com.fenmevia.belribex.entity.Work
import com.fenmevia.belribex.widget.NoScrollViewPager
import com.belribex.commons.util.DrawableBuilder

class ProfileWorkFragment : LayoutFragment(), View.OnClickListener {
    /**
     * Built lazily on the child fragment manager, so the pager's page fragments belong to this
     * fragment.
     */
    private val mWorkPageAdapter by lazy {
        TabPagerAdapter(childFragmentManager)
    }

    /**
     * Only one tab carries this rounded drawable at a time, because setCurrentTab clears the other
     * tab's background.
     */
    private val mDefaultTabSelectDrawable by lazy {
        DrawableBuilder.create().cornerRadius(context, 4f).solidColor("#EBEEF5").build()
    }

    private val mNoSelectColor by lazy {
        Color.parseColor("#99585D66")
    }

    private val mSelectColor by lazy {
        Color.parseColor("#ff252527")
    }

    /**
     * Holds the last page passed to setCurrentTab, whether it came from a tap or a swipe.
     */
    private var currentTab = 0

    override fun getLayoutId() = R.layout.ez

    override fun initView() {

    }

    override fun needsLoad() = true

    val workListFragment: UserWorksFragment?
        get() {
            // The tag is "android:switcher:", the pager view id and ":0", so this finds page 0
            // only once the pager has created it, and returns null otherwise.
            val fragment = childFragmentManager.findFragmentByTag("android:switcher:" + requireView().findViewById<NoScrollViewPager>(ResourceIds.ViewIds.viewPager).id + ":0")
            if (fragment is UserWorksFragment) {
                return fragment
            }
            return null
        }

    private val stickerListFragment: UserStickerFragment?
        get() {
            // Uses the same tag scheme with ":1" for the sticker page.
            val fragment = childFragmentManager.findFragmentByTag("android:switcher:" + requireView().findViewById<NoScrollViewPager>(ResourceIds.ViewIds.viewPager).id + ":1")
            if (fragment is UserStickerFragment) {
                return fragment
            }
            return null
        }

    fun onDataLoaded(list: List<Work>?, uid: String?, totalNum: UserInfoResult.TotalNumBean?) {
        // The safe cast gives null for any list that isn't an ArrayList, so the adapter then gets
        // no items even when list has entries.
        mWorkPageAdapter.items = list as? ArrayList<Work>
        mWorkPageAdapter.keyword = uid
        // Child pages not yet created are skipped and pick up nothing from this call.
        val workListFragment = workListFragment
        if (workListFragment != null) {
            workListFragment.uid = uid
            workListFragment.showWorks(list)
        }
        val stickerListFragment = stickerListFragment
        if (stickerListFragment != null) {
            stickerListFragment.uid = uid
            stickerListFragment.reloadStickers()
        }
        updateCounts(totalNum)
    }

    private fun updateCounts(totalNum: UserInfoResult.TotalNumBean?) {
        // A null totalNum leaves both labels showing their previous text.
        if (totalNum != null) {
            requireView().findViewById<TextView>(ResourceIds.ViewIds.tv_tmp_num).text = String.format(getString(R.string.pl), totalNum.work)
            requireView().findViewById<TextView>(ResourceIds.ViewIds.tv_tmp_sticker).text = String.format(getString(R.string.ok), totalNum.sticker)
        }
    }

    override fun showOffline() {
    }

    override fun onViewClick(view: View) {
        // The adapter has to be set before setCurrentTab(0) so that the pager and the tab styling
        // start on the same page.
        requireView().findViewById<NoScrollViewPager>(ResourceIds.ViewIds.viewPager).adapter = mWorkPageAdapter
        requireView().findViewById<TextView>(ResourceIds.ViewIds.tv_tmp_sticker).setOnClickListener(this)
        requireView().findViewById<TextView>(ResourceIds.ViewIds.tv_tmp_num).setOnClickListener(this)
        requireView().findViewById<NoScrollViewPager>(ResourceIds.ViewIds.viewPager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                setCurrentTab(position)
            }
        })
        setCurrentTab(0)
    }

    private fun setCurrentTab(position: Int) {
        currentTab = position
        // Position 0 highlights the works tab, and any other position, such as 1, highlights the
        // sticker tab.
        if (position == 0) {
            requireView().findViewById<TextView>(ResourceIds.ViewIds.tv_tmp_num).setTextColor(mSelectColor)
            requireView().findViewById<TextView>(ResourceIds.ViewIds.tv_tmp_sticker).setTextColor(mNoSelectColor)
            DrawableBuilder.setBackground(requireView().findViewById<TextView>(ResourceIds.ViewIds.tv_tmp_num), mDefaultTabSelectDrawable)
            DrawableBuilder.setBackground(requireView().findViewById<TextView>(ResourceIds.ViewIds.tv_tmp_sticker), null)
        } else {
            requireView().findViewById<TextView>(ResourceIds.ViewIds.tv_tmp_num).setTextColor(mNoSelectColor)
            requireView().findViewById<TextView>(ResourceIds.ViewIds.tv_tmp_sticker).setTextColor(mSelectColor)
            DrawableBuilder.setBackground(requireView().findViewById<TextView>(ResourceIds.ViewIds.tv_tmp_num), null)
            DrawableBuilder.setBackground(requireView().findViewById<TextView>(ResourceIds.ViewIds.tv_tmp_sticker), mDefaultTabSelectDrawable)
        }
    }

    override fun onClick(v: View?) {
        g.ʻ(this, v)
        // Ids other than the two tabs, and a null view, leave the pager unchanged.
        when (v?.id) {
            R.id.tv_tmp_sticker -> requireView().findViewById<NoScrollViewPager>(ResourceIds.ViewIds.viewPager).currentItem = 1
            R.id.tv_tmp_num -> requireView().findViewById<NoScrollViewPager>(ResourceIds.ViewIds.viewPager).currentItem = 0
        }
    }

    fun updateWorkList(workList: List<Work>) {
        val workListFragment = workListFragment
        // Items are appended only when the works page exists and its list already has an adapter,
        // otherwise the call does nothing.
        if (workListFragment != null && workListFragment.requireView().findViewById<RecyclerView>(ResourceIds.ViewIds.rv_list).adapter != null) {
            workListFragment.mProfileAdapter.addItems(workList)
            // Reads tid from the last element, so workList must be non-empty and that element's
            // tid must be non-null.
            workListFragment.lastTid = workList[workList.size - 1].tid!!
        }
    }

    fun scrollToPosition(position: Int) {
        val workListFragment = workListFragment
        if (workListFragment != null) {
            val layoutManager = workListFragment.requireView().findViewById<RecyclerView>(ResourceIds.ViewIds.rv_list).layoutManager
            // With any layout manager other than a staggered grid, or with no works page, nothing
            // scrolls.
            if (layoutManager is StaggeredGridLayoutManager) {
                (layoutManager as StaggeredGridLayoutManager?)!!.scrollToPosition(position)
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun lazyLoad() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {
    }
}
