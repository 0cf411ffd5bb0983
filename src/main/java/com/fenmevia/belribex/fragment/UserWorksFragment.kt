/*
 * Shows one user's works in a two-column staggered grid, seeded from the "workList" argument and
 * then extended page by page through BelribexApi.getUserWorks. The field lastTid works as a cursor
 * holding the tid of the last loaded work, so each request continues after it. showWorks, lazyLoad
 * and onActivityResult all share that cursor and the page kept in selectedPosition. Tapping a
 * thumbnail hands the loaded works to UserWorkActivity through the application object, and its
 * result brings back a page and a position to scroll to. Instances need newInstance, because
 * initView reads arguments with !!.
 */
package com.fenmevia.belribex.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.MotionEvent
import android.view.View
import com.fenmevia.belribex.R
import com.fenmevia.belribex.ResourceIds
import com.fenmevia.belribex.UserWorkActivity
import com.fenmevia.belribex.BelribexApplication
import com.fenmevia.belribex.adapter.ThumbnailAdapter
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.base.LayoutFragment
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.Work
import com.fenmevia.belribex.util.RefreshLayoutHelper
import com.fenmevia.belribex.util.BelribexApi
import com.belribex.commons.refresh.RefreshLayout

class UserWorksFragment : LayoutFragment() {

    /**
     * requireActivity throws if the adapter is first touched while the fragment is detached.
     */
    val mProfileAdapter by lazy {
        return@lazy ThumbnailAdapter(requireActivity())
    }

    /**
     * While null, lazyLoad sends nothing and a thumbnail tap opens nothing.
     */
    var uid: String? = null

    /**
     * Page number sent to getUserWorks and UserWorkActivity, replaced by the page returned in
     * onActivityResult.
     */
    private var selectedPosition = 1

    /**
     * "0" is the starting cursor, and it is restored whenever showWorks clears the list.
     */
    var lastTid = "0"

    /**
     * A null or empty list clears the grid and resets the cursor. Otherwise the cursor moves to
     * the last work (tids "a", "b" give "b") and the items replace the grid's contents.
     */
    fun showWorks(works: List<Work>?) {
        if (works == null || works.isEmpty()) {
            val recyclerView: RecyclerView? = getView()?.findViewById(ResourceIds.ViewIds.rv_list)
            if (recyclerView?.adapter != null) {
                lastTid = "0"
                mProfileAdapter.clear(true)
            }
            return
        }

        // Throws if the last work has no tid.
        lastTid = works.last().tid!!

        val recyclerView = getView()?.findViewById<RecyclerView>(ResourceIds.ViewIds.rv_list)
        // Before setupRecyclerView has attached the adapter, only the cursor is updated and no
        // items are shown.
        if (recyclerView?.adapter == null) {
            return
        }

        val refreshLayout = getView()!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refresh_layout)
        // A fresh list may have further pages, so load more is turned back on.
        refreshLayout.setLoadMoreEnabled(true)
        mProfileAdapter.setItems(works, true)
    }

    override fun onViewClick(view: View) {
        RefreshLayoutHelper.setRefreshColors(this.getView()!!.findViewById(ResourceIds.ViewIds.refresh_layout) as RefreshLayout)
        (this.getView()!!.findViewById(ResourceIds.ViewIds.refresh_layout) as RefreshLayout).setOnLoadMoreListener { lazyLoad() }
        (this.getView()!!.findViewById(ResourceIds.ViewIds.rv_list) as RecyclerView).setItemAnimator(null)
        (this.getView()!!.findViewById(ResourceIds.ViewIds.refresh_layout) as RefreshLayout).setEnabled(false)
        setupRecyclerView()
    }

    override fun initView() {
        // The saved list is shown before uid is read, and showWorks does not depend on uid.
        val works = arguments!!.getParcelableArrayList<Work>("workList")
        if (works != null) {
            showWorks(works)
        }
        this.uid = arguments!!.getString("uid")
    }


    override fun getLayoutId(): Int {
        return R.layout.fh
    }

    /**
     * A load is reported as needed only while the adapter holds no works.
     */
    override fun needsLoad(): Boolean {
        return mProfileAdapter .isEmpty
    }

    override fun lazyLoad() {

        uid?.let {

            // The request carries the page, the user id and the cursor, so each call continues
            // after the last loaded work.
            BelribexApi.getUserWorks(activity as BaseActivity, selectedPosition, it , lastTid) { result: ApiResult<Work> ->
                val list = result.dataList
                if (list != null && list.isNotEmpty()) {
                    lastTid = list[list.size - 1].tid!!

                    // The first batch replaces the grid's contents, and later batches are
                    // appended.
                    if(mProfileAdapter.isEmpty){
                        mProfileAdapter.setItems(list, true)
                    }
                    else {
                        mProfileAdapter.addItems(list)
                    }
                }

                val refreshLayout = view?.findViewById<RefreshLayout>(ResourceIds.ViewIds.refresh_layout)

                refreshLayout?.setLoading(false)

                // Fewer than 20 works, or none, is taken as the last page. For example, 12 results
                // turn load more off, while 20 keep it on.
                if (list == null || list.size < 20) {
                    view?.findViewById<RefreshLayout>(ResourceIds.ViewIds.refresh_layout)?.setLoadMoreEnabled(false)
                }
            }

        }
    }

    override fun showOffline() {

    }

    private fun setupRecyclerView() {

        mProfileAdapter.listener = object : ThumbnailAdapter.OnItemClickListener {
            override fun onItemClick(nickname: String, type: Int) {
                // A copy of the current items is stored on the application object for the launched
                // activity to read.
                val workList = ArrayList<Work>()
                workList.addAll(mProfileAdapter!!.items)
                BelribexApplication.thisApp.workList = workList

                uid?.let {
                    UserWorkActivity.Launcher.launch(this@UserWorksFragment, it, nickname, "", selectedPosition, type, false)
                }
            }
        }

        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        val recyclerView = this.getView()!!.findViewById<RecyclerView>(ResourceIds.ViewIds.rv_list)
        recyclerView.setItemAnimator(null)
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.setAdapter(mProfileAdapter)

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // -1 means no scroll state has been reported yet.
            internal var scrollState = -1
            internal val handler = Handler()
            // Cancels the ongoing touch on the list shortly after a drag scroll
            internal val runnable = Runnable {

                scrollState = -1

                // The runnable can fire after the view is destroyed, so it stops here in that
                // case.
                if (this@UserWorksFragment.view == null) {
                    return@Runnable
                }

                // A cancel event at 0,0 ends the touch sequence the list is currently handling.
                if (((this@UserWorksFragment.view!!.findViewById<RecyclerView>(ResourceIds.ViewIds.rv_list)) != null)) {
                    (this@UserWorksFragment.view!!.findViewById<RecyclerView>(ResourceIds.ViewIds.rv_list)).dispatchTouchEvent(
                            MotionEvent.obtain(SystemClock.uptimeMillis(),
                                    SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0f, 0f, 0))
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                // Only scrolls toward the end of the list are handled. Refresh is enabled only
                // when the list cannot scroll further up.
                if (dy > 0) {
                    val refreshLayout =   this@UserWorksFragment.view!!.findViewById<RefreshLayout>(ResourceIds.ViewIds.refresh_layout)
                    refreshLayout.setEnabled(!recyclerView.canScrollVertically(-1))
                    // Each such scroll restarts the timer, so during a drag the cancel fires 20 ms
                    // after the latest scroll event.
                    handler.removeCallbacks(runnable)
                    if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        handler.postDelayed(runnable, 20)
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Records the state that onScrolled checks before scheduling the cancel.
                scrollState = newState
            }
        })
    }

    public override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Only an OK result for UserWorkActivity.REQUEST_CODE is handled, and it restores the page and
     * scroll position the user reached there.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == UserWorkActivity.REQUEST_CODE) {

                data?.let {

                    // The current page is kept if the result carries none, and the position
                    // defaults to 0.
                    val finalCurrentPage = it.getIntExtra(UserWorkActivity.EXTRA_CURRENT_PAGE, selectedPosition)

                    val finalSelectPosition = it.getIntExtra(UserWorkActivity.EXTRA_SELECT_POSITION, 0)

                    val profileFragment = findFragment(ProfileFragment::class.java.name)
                    // Expands the app bar of a ProfileFragment, when one is found by its class
                    // name, so the grid is fully visible.
                    if (profileFragment is ProfileFragment) {
                        profileFragment.view!!.findViewById<AppBarLayout>(ResourceIds.ViewIds.appBarLayout).setExpanded(true)
                    }

                    selectedPosition = finalCurrentPage


                   // The scroll waits 200 ms, and view!! throws if the view is gone by then.
                   Handler().postDelayed({
                        val recyclerView = this@UserWorksFragment.view!!.findViewById<RecyclerView>(ResourceIds.ViewIds.rv_list)
                        val layoutManger = recyclerView.layoutManager;

                        if (layoutManger is StaggeredGridLayoutManager) {
                            layoutManger.scrollToPosition(finalSelectPosition)
                        }
                    }, 200)

                }

            }

        }
    }

    companion object {

        /**
         * Puts the list and uid into the arguments that initView reads back.
         */
        fun newInstance(workList: ArrayList<Work>? , uid: String?): UserWorksFragment {
            val bundle = Bundle()
            bundle.putParcelableArrayList("workList", workList)
            bundle.putString("uid", uid)
            val userWorksFragment = UserWorksFragment()
            userWorksFragment.arguments = bundle
            return userWorksFragment
        }
    }


}
