/*
 * Hosts two feed pages, Featured and Follow, in a swipeable pager under a gradient tab strip, with
 * the second tab gated behind login. The pager adapter is built lazily and reuses page fragments
 * the child manager already holds. The first build either refreshes each page or, if its view is
 * not ready, sets its `pendingRefresh`. While the view exists, the fragment is registered with
 * EventBus. Paging events switch tabs and refresh one feed, and hiding the fragment pauses video
 * in every feed page.
 */
package com.fenmevia.belribex.fragment

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.fenmevia.belribex.LoginActivity
import com.fenmevia.belribex.R
import com.fenmevia.belribex.WebActivity
import com.fenmevia.belribex.adapter.FragmentListAdapter
import com.fenmevia.belribex.base.BaseFragment
import com.fenmevia.belribex.event.DownloadModels
import com.fenmevia.belribex.util.AppPreferences as PreferencesUtil
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.util.UserSession
import com.fenmevia.belribex.widget.CustomViewPager
import com.belribex.commons.util.DrawableBuilder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainTabFragment : BaseFragment() {

    /**
     * Set only after `initView` and the EventBus registration have run in `onViewCreated`.
     */
    var viewCreated = false
    private lateinit var mTitles: Array<String>
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Lives on the fragment instance, not the view, so a re-created pager gets the same adapter
     * and page list again.
     */
    private val mFragmentAdapter by lazy {
        val list = ArrayList<Fragment>()
        // reuse the pages the view pager already restored under its own tags
        var fragmentFeatured = childFragmentManager.findFragmentByTag("android:switcher:2131232056:0")
            ?: FeaturedFragment()
        var fragmentFollow = childFragmentManager.findFragmentByTag("android:switcher:2131232056:1")
            ?: FollowFragment()
        list.add(fragmentFeatured)
        list.add(fragmentFollow)
        // The lazy first runs inside initView, so clearing the flag here makes the pendingInit
        // check at the end of initView skip refreshFeeds on that first build.
        if(pendingInit) {
            pendingInit = false
            (fragmentFeatured as WorkFeedFragment2).let {
                if (it.viewCreated) {
                    it.refreshFeed()
                } else {
                    it.pendingRefresh = true
                }
            }
            (fragmentFollow as WorkFeedFragment2).let {
                if (it.viewCreated) {
                    it.refreshFeed()
                }else {
                    it.pendingRefresh = true
                }
            }

        }
        FragmentListAdapter(childFragmentManager, list)
    }

    /**
     * Starts true and only ever goes false, either in the adapter's first build or in
     * `refreshFeeds` when child fragments exist.
     */
    private var pendingInit: Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ei, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        StatusBarHelper.makeStatusBarTranslucent(requireActivity())
        onViewClick(view)
        initView()
        EventBus.getDefault().register(this)
        viewCreated = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        viewCache?.clear()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only the hide transition acts; becoming visible again does not resume anything here.
        if (hidden) {
            val fragments = childFragmentManager.fragments
            if (fragments != null && fragments.isNotEmpty()) {
                fragments.filter { it is WorkFeedFragment2 }.forEach {
                    val fragment = it as WorkFeedFragment2
                    fragment.pauseVideo()
                }
            }
        }
    }

    /**
     * Only paints left-to-right gradient backgrounds from color `bl` to `bm` on the tab strip and
     * the pager; no click listeners are set.
     */
    override fun onViewClick(view: View) {
        DrawableBuilder.create().gradient(GradientDrawable.Orientation.LEFT_RIGHT,
                ContextCompat.getColor(activity, R.color.bl), ContextCompat.getColor(activity, R.color.bm))
                .into(findCachedView(R.id.tabLayout) as SlidingTabLayout)
        DrawableBuilder.create().gradient(GradientDrawable.Orientation.LEFT_RIGHT,
                ContextCompat.getColor(activity, R.color.bl), ContextCompat.getColor(activity, R.color.bm))
                .into(findCachedView(R.id.vpFragment) as CustomViewPager)
    }

    override fun initView() {
        (findCachedView(R.id.ivFindFriend) as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                WebActivity.start(activity, PreferencesUtil.getInstance(activity).let { PreferencesUtil.getRankBoardUrl() })
            }
        })
        mTitles = arrayOf<String>(activity.getString(R.string.bo), activity.getString(R.string.e1))
        (findCachedView(R.id.vpFragment) as CustomViewPager).offscreenPageLimit = 2
        // After a view re-creation the new pager has no adapter, so the lazily kept adapter is
        // attached again.
        if((findCachedView(R.id.vpFragment) as CustomViewPager).adapter == null) {
            (findCachedView(R.id.vpFragment) as CustomViewPager).adapter = mFragmentAdapter
        }
        (findCachedView(R.id.tabLayout) as SlidingTabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            // Selecting the Follow tab (position 1) while logged out opens login, but the
            // selection itself is not blocked here.
            override fun onTabSelect(position: Int) {
                if (position == 1) {
                    if (!UserSession.isLoggedIn(activity)) {
                        LoginActivity.Launcher.start(activity)
                    }
                }
            }

            override fun onTabReselect(position: Int) {
                if (position == 1) {
                    if (!UserSession.isLoggedIn(activity)) {
                        LoginActivity.Launcher.start(activity)
                    }
                }
            }
        })
        (findCachedView(R.id.tabLayout) as SlidingTabLayout).setViewPager(findCachedView(R.id.vpFragment) as CustomViewPager, mTitles)
        mFragmentAdapter.notifyDataSetChanged()
        if(pendingInit) {
            refreshFeeds()
        }
    }

    /**
     * Logged out: the pager jumps to page 0 without animation and swiping is turned off. Logged
     * in: swiping is turned back on.
     */
    private fun updatePagingForLogin() {
        if (UserSession.isLoggedIn(activity)) {
            (findCachedView(R.id.vpFragment) as CustomViewPager).setPagingEnabled(true)
        } else {
            (findCachedView(R.id.vpFragment) as CustomViewPager).setCurrentItem(0, false)
            (findCachedView(R.id.vpFragment) as CustomViewPager).setPagingEnabled(false)
        }
    }

    /**
     * Each feed page refreshes now if its view exists, or is flagged to refresh once it does.
     * Paging is updated even when there are no child fragments yet, but `pendingInit` stays set in
     * that case.
     */
    fun refreshFeeds() {
        updatePagingForLogin()
        val fragments = childFragmentManager.fragments
        if (fragments != null && fragments.isNotEmpty()) {
            pendingInit = false
            fragments.filterNotNull().filter { it is WorkFeedFragment2 }.forEach {
                val orderFragment = it as? WorkFeedFragment2
                orderFragment?.let {
                    if (it.viewCreated) {
                        it.refreshFeed()
                    } else {
                        it.pendingRefresh = true
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DownloadModels.Paging) {
        // Guards against events arriving before the view is created, when the pager cannot be
        // found.
        if (findCachedView(R.id.vpFragment) == null) return
        val fType = event.page
        // Only load-more events move the pager. Page 1 selects Follow, and any other value selects
        // Featured.
        if (event.isLoadMore) {
            if (fType == 1) {
                (findCachedView(R.id.vpFragment) as CustomViewPager).setCurrentItem(1)
            } else {
                (findCachedView(R.id.vpFragment) as CustomViewPager).setCurrentItem(0)
            }
        }
        // With `isEnabled` false the event only switches tabs and refreshes nothing.
        if (!event.isEnabled) return
        val fragments = childFragmentManager.fragments
        if (fragments != null && fragments.isNotEmpty()) {
            // Because `forEach` is inline, each `return` below leaves `onMessageEvent`, so at most
            // one page is refreshed per event. For example, page=1 with both flags set scrolls
            // Follow to the top and refreshes it.
            fragments.forEach {
                if (fType == 0 && it is FeaturedFragment) {
                    val fragment = it
                        fragment.let {
                            if (fragment.viewCreated) {
                                fragment.refreshFeed()
                            }else {
                                fragment.pendingRefresh = true
                            }
                        }
                    return
                }
                if (fType == 1 && it is FollowFragment) {
                        it.let {
                            // Scrolls the Follow list back to its first item before refreshing.
                            val rvFeed = it.findCachedView(R.id.rvFeed) as RecyclerView
                            rvFeed.layoutManager.scrollToPosition(0)
                            if (it.viewCreated) {
                                it.refreshFeed()
                            }else {
                                it.pendingRefresh = true
                            }
                    }
                    return
                }
            }
        }
    }

    /**
     * Same caching as the dialog: a missing id is cached as null and retried on later calls, and a
     * lookup made before the view exists caches nothing.
     */
    override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cachedView = viewCache!![id]
        if (cachedView == null) {
            val root = getView() ?: return null
            cachedView = root.findViewById<View>(id)
            viewCache!![id] = cachedView
        }
        return cachedView
    }

    /**
     * Emptying the cache forces the next lookups to search the current view again.
     */
    override fun clearViewCache() {
        viewCache?.clear()
    }

    companion object
}
