/*
 * Builds and runs the discover screen: a search bar, a horizontal strip of recommended items, and
 * category tabs backed by a pager, all filled from one "discover/home" request. Loads are gated by
 * isPageReady and pendingLoad: lazyLoad and incoming events load at once when the view exists, and
 * otherwise set pendingLoad so onViewCreated runs the load once the view is built. onViewClick
 * styles the views, wires the click handlers and installs the app bar and bottom banner behaviors.
 * The response is split into banner groups and categories for FilterPagerAdapter and rec items for
 * ImageAdapter, and tab spacing is chosen from the measured title width. Show and hide changes
 * start or stop auto-play in the child category pages and report ad stats.
 */
package com.fenmevia.belribex.fragment

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.text.TextPaint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.flyco.tablayout.SlidingTabLayout
import com.fenmevia.belribex.MainActivity
import com.fenmevia.belribex.R
import com.fenmevia.belribex.ResourceIds
import com.fenmevia.belribex.RouterActivity
import com.fenmevia.belribex.SearchActivity
import com.fenmevia.belribex.VipIntroductionActivity
import com.fenmevia.belribex.WebActivity
import com.fenmevia.belribex.BelribexApplication
import com.fenmevia.belribex.adapter.FilterPagerAdapter
import com.fenmevia.belribex.adapter.ImageAdapter
import com.fenmevia.belribex.base.LazyLoadFragment
import com.fenmevia.belribex.edit.cache.EventDispatcher
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.BannerListItem
import com.fenmevia.belribex.entity.Category
import com.fenmevia.belribex.entity.DiscoverResult
import com.fenmevia.belribex.entity.RecBean
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.AdPosition
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.DateHelper
import com.fenmevia.belribex.util.DensityUtil
import com.fenmevia.belribex.util.FrameAnimationHelper
import com.fenmevia.belribex.util.GridSpacingDecoration
import com.fenmevia.belribex.util.AppPreferences
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.util.VipManager
import com.fenmevia.belribex.widget.BottomOffsetBehavior
import com.belribex.commons.base.BaseActivity as TransitionUtil
import com.belribex.commons.util.DrawableBuilder

import java.util.ArrayList

/**
 * Lazily loaded fragment that also listens on EventDispatcher, so outside events can trigger a
 * reload of the same data the first lazy load fetches.
 */
class DiscoverFragment : LazyLoadFragment(), EventDispatcher.EventListener {

    /**
     * Built on first access with activity!!, so the first access must happen while the fragment is
     * attached; needsLoad checks activity before touching it for that reason.
     */
    private val mRecAdapter by lazy { ImageAdapter(activity!!) }
    private val mDiscoverCategoryPagerAdapter by lazy { FilterPagerAdapter(childFragmentManager) }
    /**
     * True from the end of onViewCreated until onDestroyView; every load path checks it before
     * calling loadDiscoverData, which looks up views with getView()!!.
     */
    @JvmField
    var isPageReady = false
    /**
     * Records a load that was asked for while no view existed; onViewCreated consumes it once and
     * clears it.
     */
    @JvmField
    var pendingLoad = false


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.en, container, false)
    }

    /**
     * onViewClick must run before isPageReady is set, because a pending load fills the adapters
     * and tab layout that onViewClick attaches to the views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        StatusBarHelper.makeStatusBarTranslucent(requireActivity())

        onViewClick(view)
        EventDispatcher.addListener(this)
        isPageReady = true
        // A lazyLoad or event that arrived before the view existed is replayed here, so the data
        // is fetched exactly once after creation.
        if (pendingLoad) {
            pendingLoad = false
            if (isPageReady) {
                loadDiscoverData()
                updateAdView()
            } else {
                pendingLoad = true
            }
        }
    }


    /**
     * refresh is inherited and runs on every resume as well as each time the fragment is shown
     * again.
     */
    override fun onResume() {
        super.onResume()
        refresh()
    }


    /**
     * The listener stays registered between onDestroyView and onDestroy; events in that gap find
     * isPageReady false and only set pendingLoad.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventDispatcher.removeListener(this)
    }

    /**
     * Runs on show and hide; auto-play in the category pages follows visibility, and on show every
     * rec item with isAdStat == 1 is reported with slot0 before refresh runs.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)  // 保留父类逻辑
        updateCategoryPages(!hidden)

        if (!hidden) {
            // A failure while reporting is caught and printed, so refresh below still runs.
            try {
                val currentRecList = mRecAdapter.items
                if (currentRecList != null && currentRecList.size > 0) {
                    for (recBean in currentRecList) {
                        if (recBean.isAdStat == 1) {
                            // A missing disrecId is reported as an empty string rather than
                            // skipping the item.
                            AdPosition.AdStatTracker.reportDiscover(
                                requireActivity(),
                                recBean.disrecId ?: "",
                                AdPosition.slot0
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            refresh()
        }
    }

    /**
     * Called by the lazy-load base; without a view the request is deferred through pendingLoad
     * instead of being dropped.
     */
    override fun lazyLoad() {
        if (isPageReady) {
            loadDiscoverData()
            updateAdView()
        } else {
            pendingLoad = true
        }
    }

    /**
     * Shows the bottom banner and plays the frame animation on iv_ad when DateHelper reports a
     * first visit today under the "DISCOVER" key; otherwise it clears the image and hides the
     * banner. The close button and event "0" call recordVisit with the same key before calling
     * this again.
     */
    fun updateAdView() {
        val today = DateHelper.isFirstVisitToday(requireContext(), "DISCOVER")
        if (today) {
            val ivAd = getView()?.findViewById<ImageView>(ResourceIds.ViewIds.iv_ad)
            if (ivAd != null) {
                FrameAnimationHelper.playFrameAnimation(ivAd.context, ivAd)
            }
            getView()?.findViewById<View>(ResourceIds.ViewIds.cl_layout)?.visibility =
                View.VISIBLE
        } else {
            getView()?.findViewById<ImageView>(ResourceIds.ViewIds.iv_ad)?.setImageDrawable(null)
            getView()?.findViewById<View>(ResourceIds.ViewIds.cl_layout)?.visibility =
                View.GONE
        }
    }

    /**
     * Returns false while detached; when attached, it asks for a load only while the rec strip is
     * empty, so a filled list suppresses further lazy loads.
     */
    override fun needsLoad(): Boolean {
        if (activity == null) {
            return false
        }
        return mRecAdapter.items.isEmpty()
    }

    /**
     * Picks one of two toast messages depending on network availability; nothing is shown if the
     * activity is gone or finishing.
     */
    override fun showOffline() {
        val activity = activity
        if (activity != null && !activity.isFinishing) {
            if (!BelribexApplication.isNetworkAvailable()) {
                Toast.makeText(activity, activity.getString(R.string.gh), android.widget.Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(activity, activity.getString(R.string.ge), android.widget.Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Called from onViewCreated, where getView() already returns the inflated view, so the
     * getView()!! calls here hold.
     */
    override fun onViewClick(view: View) {
        // Left-to-right gradient between two color resources, drawn as the search bar background.
        DrawableBuilder.create()
            .gradient(
                GradientDrawable.Orientation.LEFT_RIGHT, ContextCompat.getColor(requireActivity(),
                    R.color.bl), ContextCompat.getColor(requireActivity(), R.color.bm))
            .into(getView()!!.findViewById<View>(ResourceIds.ViewIds.vSearchBg))
        // Rounded (50f radius) translucent fill with a 1dp white stroke on the search text view.
        DrawableBuilder.create()
            .cornerRadius(BelribexApplication.thisApp, 50f)
            .solidColor("#1A242528")
            .stroke(DensityUtil.dp(BelribexApplication.thisApp, 1f), "#ffffff")
            .into(getView()!!.findViewById<TextView>(ResourceIds.ViewIds.tvSearch))

        // The vertical transition is applied after startActivity so it affects the search screen
        // being opened.
        getView()!!.findViewById<TextView>(ResourceIds.ViewIds.tvSearch).setOnClickListener {
            with(activity) {
                startActivity(Intent(this, SearchActivity::class.java))
                TransitionUtil.pushVertical(this, true)
            }
        }

        // The rec strip and the pager are set up before the loaded data can reach their adapters.
        initRecView(view)
        initViewPager()
        //调整appbar
        val appBarLayout = getView()!!.findViewById<AppBarLayout>(ResourceIds.ViewIds.appBarLayout)
        val params = appBarLayout.layoutParams as CoordinatorLayout.LayoutParams
        // A fresh Behavior whose drag callback always allows dragging, so touches on the app bar
        // itself can scroll it.
        val behavior = AppBarLayout.Behavior()
        behavior.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
            override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                return true
            }
        })

        params.behavior = behavior

        //调整底部
        val clLayout = getView()!!.findViewById<View>(ResourceIds.ViewIds.cl_layout)
        val bottomParams = clLayout.layoutParams as CoordinatorLayout.LayoutParams
        // Each offset change is forwarded to MainActivity with the bottom banner view, truncated
        // to Int (12.7 becomes 12); other host activities get nothing.
        val bottomBehavior = BottomOffsetBehavior()

        bottomBehavior.setListener(object : BottomOffsetBehavior.OffsetListener {
            override fun onOffsetChanged(offset: Float) {
                if (activity is MainActivity) {
                    (activity as MainActivity).adjustTranslation(
                        offset.toInt(),
                        getView()!!.findViewById<View>(ResourceIds.ViewIds.cl_layout)
                    )
                }
            }
        })
        bottomParams.behavior = bottomBehavior

        // VIP users open the VIP center URL in WebActivity only if it is non-empty; other users
        // are sent to the VIP introduction screen with a source label.
        getView()!!.findViewById<ImageView>(ResourceIds.ViewIds.iv_vip).setOnClickListener {
            v: View ->
            if (VipManager.checkVip(context)) {
                val s = AppPreferences.getInstance(requireContext()).let { AppPreferences.getVipCenterUrl() }

                if (!TextUtils.isEmpty(s)) {
                    WebActivity.start(activity, s)
                }
            } else {
                VipIntroductionActivity.start(requireActivity(), "从发现页右上角入口")
            }
        }
        // The bottom banner opens the same introduction screen with its own source label, so the
        // two entry points can be told apart.
        getView()!!.findViewById<View>(ResourceIds.ViewIds.cl_layout).setOnClickListener {
            v: View -> VipIntroductionActivity.start(requireActivity(), "从发现页底部button")
        }

        // Closing records today's visit first, so the updateAdView call that follows can hide the
        // banner.
        val ivClose = getView()!!.findViewById<ImageView>(ResourceIds.ViewIds.iv_close)
        if (ivClose != null) {
            ivClose.setOnClickListener {
                DateHelper.recordVisit(requireContext(), "DISCOVER")
                updateAdView()
            }
        }
        // Sets the banner's initial state when the view is set up.
        updateAdView()

    }

    override fun initView() {
    }

    /**
     * Fetches the whole discover page in one GET tagged with this fragment; on success it fills
     * the pager tabs and the rec strip, and the request needs a view, since the handler looks up
     * views with getView()!!.
     */
    fun loadDiscoverData() {
        ApiRequests.newGetRequest(activity, "discover/home")
            .tag(this).execute( object : ApiCallback<ApiResult<DiscoverResult>>(
                ApiResult::class.java, this@DiscoverFragment) {
                override fun onSuccess(apiResult: ApiResult<DiscoverResult>) {
                    // The response can arrive after the activity or the view is gone. In that
                    // case it is dropped before any view lookup.
                    if (activity == null || activity!!.isDestroyed || activity!!.isFinishing || getView() == null) {
                        return
                    }
                    // With null data nothing on screen changes.
                    val result = apiResult.data
                    if (result != null) {
                        // Categories and tabs are only handled inside this block, so a response
                        // without banner details leaves the tabs as they were while rec items are
                        // still applied.
                        val bannerTemp = result.banner?.bannerDetail
                        if (bannerTemp != null) {
                            val bannerList: ArrayList<BannerListItem> = ArrayList<BannerListItem>()
                            for (i in bannerTemp.indices) {
                                // Details with a null bannerList are skipped, so positions in
                                // bannerList can differ from indices in bannerTemp; location and
                                // spaceLine must be numeric strings or Integer.valueOf throws.
                                val list = bannerTemp[i].bannerList
                                if (list != null) {
                                    val bannerListItem: BannerListItem =
                                        BannerListItem(
                                            Integer.valueOf(bannerTemp[i].location).toInt(),
                                            Integer.valueOf(bannerTemp[i].spaceLine).toInt()
                                        )
                                    bannerListItem.bannerList = list
                                    bannerList.add(bannerListItem)
                                }
                            }
                            val tabUnderline = getView()!!.findViewById<View>(ResourceIds.ViewIds.tabUnderline)
                            tabUnderline.visibility = View.VISIBLE

                            val categoryList = result.category
                            if (categoryList != null && categoryList.isNotEmpty()) {
                                // Titles follow category order, matching the pages
                                // FilterPagerAdapter builds from the same list.
                                val tabsTitles = Array(categoryList.size, { index -> categoryList[index].categoryName })
                                mDiscoverCategoryPagerAdapter.setFilters(categoryList as ArrayList<Category>)
                                mDiscoverCategoryPagerAdapter.setGroups(bannerList)
                                // With fewer than five categories the tabs share the width
                                // equally, with 6dp side padding and no per-tab padding.
                                if (categoryList.size < 5) {
                                    getView()!!.findViewById<SlidingTabLayout>(ResourceIds.ViewIds.tabLayout).setPadding(DensityUtil.dp(
                                        BelribexApplication.thisApp, 6f).toInt(), 0,
                                        DensityUtil.dp(
                                            BelribexApplication.thisApp, 6f
                                        ).toInt(), 0)
                                    getView()!!.findViewById<SlidingTabLayout>(ResourceIds.ViewIds.tabLayout).tabPadding = 0f
                                    getView()!!.findViewById<SlidingTabLayout>(ResourceIds.ViewIds.tabLayout).isTabSpaceEqual = true
                                } else {

                                    // The needed width is estimated as all titles measured at 15sp
                                    // plus 36dp per tab. Example: six tabs at density 3 give 648px
                                    // of padding, plus 400px of text makes 1048px, and with 12dp
                                    // (36px) that is 1084px, which does not fit a 1080px
                                    // screenWidth, so the tabs scroll.
                                    var allNames = StringBuilder()
                                    for (i in 0 until categoryList.size) {
                                        allNames.append(categoryList[i].categoryName)
                                    }
                                    val paint = TextPaint()
                                    paint.textSize = DensityUtil.sp(BelribexApplication.thisApp, 15f)
                                    var size =
                                        paint.measureText(allNames.toString()) + DensityUtil.dp(BelribexApplication.thisApp, 36f) * categoryList.size
                                    // If the estimate fits, tabs are spaced equally as in the
                                    // short-list case.
                                    if (size + DensityUtil.dp(BelribexApplication.thisApp, 12f) <= screenWidth) {
                                        getView()!!.findViewById<SlidingTabLayout>(
                                            ResourceIds.ViewIds.tabLayout
                                        ).setPadding(DensityUtil.dp(
                                            BelribexApplication.thisApp, 6f
                                        ).toInt(), 0,
                                            DensityUtil.dp(
                                                BelribexApplication.thisApp, 6f
                                            ).toInt(), 0)
                                        getView()!!.findViewById<SlidingTabLayout>(
                                            ResourceIds.ViewIds.tabLayout
                                        ).tabPadding = 0f
                                        getView()!!.findViewById<SlidingTabLayout>(
                                            ResourceIds.ViewIds.tabLayout
                                        ).isTabSpaceEqual = true

                                    } else {
                                        getView()!!.findViewById<SlidingTabLayout>(
                                            ResourceIds.ViewIds.tabLayout
                                        ).setPadding(DensityUtil.dp(
                                            BelribexApplication.thisApp, 6f
                                        ).toInt(), 0,
                                            DensityUtil.dp(
                                                BelribexApplication.thisApp, 6f
                                            ).toInt(), 0)

                                        // Otherwise the tabs keep their natural widths with 18 tab
                                        // padding, so the strip can scroll.
                                        getView()!!.findViewById<SlidingTabLayout>(
                                            ResourceIds.ViewIds.tabLayout
                                        ).tabPadding = 18f
                                        getView()!!.findViewById<SlidingTabLayout>(
                                            ResourceIds.ViewIds.tabLayout
                                        ).isTabSpaceEqual = false
                                    }
                                }
                                // The pager is bound only after the adapter has its filters and
                                // groups; then the adapter is notified and the first tab is
                                // selected, so a reload always starts on tab 0.
                                getView()!!.findViewById<SlidingTabLayout>(ResourceIds.ViewIds.tabLayout)
                                    .setViewPager(
                                        getView()!!.findViewById<ViewPager>(ResourceIds.ViewIds.viewPager),
                                        tabsTitles
                                    )
                                mDiscoverCategoryPagerAdapter.notifyDataSetChanged()
                                getView()!!.findViewById<SlidingTabLayout>(ResourceIds.ViewIds.tabLayout)
                                    .currentTab = 0
                            }
                        }
                        // Rec items are applied independently of banners and categories; a null
                        // rec list keeps the current items.
                        if (result.rec != null) {
                            mRecAdapter.setItems(result.rec, true)
                        }
                    }
                }

                override fun onError(error: com.lzy.okgo.model.Response<ApiResult<DiscoverResult>>?) {

                }


            })
    }

    /**
     * Wires item clicks and the layout of the horizontal rec strip.
     */
    private fun initRecView(view: View) {
        mRecAdapter.listener = object : ImageAdapter.OnImageClickListener {
            override fun onImageClick(recBean: RecBean) {
                var adStatPosId = AdPosition.none
                var disrecId: String? = null


                // Ad-stat items report the click with slot1 and pass AdPosition.discover with
                // their disrecId to the router; other items pass AdPosition.none and null.
                if (recBean.isAdStat == 1) {
                    adStatPosId = AdPosition.discover
                    disrecId = recBean.disrecId
                    AdPosition.AdStatTracker.reportDiscover(requireActivity(), recBean.disrecId ?: "", AdPosition.slot1)
                }


                // The VIP link is handled locally by opening the introduction screen instead of
                // going through RouterActivity.
                if ("belribex://user/vip" == recBean.jumpContent) {
                    VipIntroductionActivity.start(requireActivity(), "成为VIP-banner入口")
                } else {
                    RouterActivity.launch(activity, recBean.jumpContent, adStatPosId, disrecId)
                }
            }
        }

        with(view.findViewById<RecyclerView>(R.id.v_)) {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            // Removes a decoration left at index 0 so spacing does not stack if this runs again on
            // the same RecyclerView; getItemDecorationAt throws when none exists, which is caught.
            try {
                val itemDecorationAt = getItemDecorationAt(0)
                if (itemDecorationAt != null) {
                    removeItemDecoration(itemDecorationAt)
                }
            } catch (e: Exception) {
            }

            // 5dp goes into the first and third arguments, with 0 in the other two.
            addItemDecoration(
                GridSpacingDecoration(
                    DensityUtil.dp(
                        BelribexApplication.thisApp, 5f
                    ).toInt(), 0,
                    DensityUtil.dp(
                        BelribexApplication.thisApp, 5f
                    ).toInt(), 0
                )
            )
            adapter = mRecAdapter
        }
    }

    private fun initViewPager() {
        // Keeps two pages on each side alive, so more category fragments remain for
        // updateCategoryPages to start and stop.
        getView()!!.findViewById<ViewPager>(ResourceIds.ViewIds.viewPager).offscreenPageLimit = 2
        getView()!!.findViewById<ViewPager>(ResourceIds.ViewIds.viewPager).adapter = mDiscoverCategoryPagerAdapter
        getView()!!.findViewById<ViewPager>(ResourceIds.ViewIds.viewPager).addOnPageChangeListener(DiscoverFragment.PageChangeListener())
    }

    class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageSelected(position: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }

    /**
     * Looks up keys 0 until size() in the adapter's SparseArray. Starting auto-play needs both a
     * view and an activity; stopping needs only the activity, so pages whose view is gone are
     * still stopped.
     */
    fun updateCategoryPages(isVisible: Boolean) {
        // 获取 adapter 里的所有 fragment（通过 fragments 映射）
        val fragments = mDiscoverCategoryPagerAdapter.getFragments()

        if (fragments != null && fragments.size() > 0) {   // 这里用 SparseArray 的 size()
            for (i in 0 until fragments.size()) {
                val fragment = fragments.get(i) as com.fenmevia.belribex.fragment.DiscoverCategoryFragment?
                fragment?.let {
                    if (isVisible) {
                        if (it.view != null && it.getActivity() != null) {
                            it.mCategoryAdapter.startAutoPlay()
                        }
                    } else {
                        if (it.getActivity() != null) {
                            it.mCategoryAdapter.stopAutoPlay()
                        }
                    }
                }
            }
        }
    }

    /**
     * A null api is ignored. "2" reloads whatever the code is, while "0" and "1" reload only when
     * code is 0. Every reload is deferred through pendingLoad if no view exists.
     */
    override fun onEvent(api: String?, msg: String?, code: Int) {
        if (api == null) return

        when (api) {
            "2" -> {
                if (isPageReady) {
                    loadDiscoverData()
                    updateAdView()
                } else {
                    pendingLoad = true
                }
            }

            else -> {
                if (code != 0) return
                when (api) {
                    "0" -> {
                        // The visit is recorded before updateAdView runs, so the banner state
                        // reflects it.
                        DateHelper.recordVisit(requireContext(), "DISCOVER")
                        if (isPageReady) {
                            loadDiscoverData()
                            updateAdView()
                        } else {
                            pendingLoad = true
                        }
                    }
                    "1" -> {
                        if (isPageReady) {
                            loadDiscoverData()
                            updateAdView()
                        } else {
                            pendingLoad = true
                        }
                    }
                    else -> { /* 忽略其他事件 */ }
                }
            }
        }
    }

    /**
     * Cleared before super so that loads triggered after the view is gone are deferred through
     * pendingLoad instead of using a missing view.
     */
    override fun onDestroyView() {
        isPageReady = false
        super.onDestroyView()
    }
}
