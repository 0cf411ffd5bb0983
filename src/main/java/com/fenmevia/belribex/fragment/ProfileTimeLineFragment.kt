/*
 * Shows one user's activity timeline as a paged list inside a ProfileFragment parent, which
 * supplies the uid. onViewClick configures the RecyclerView and RefreshLayout and wires load-more
 * to loadData. reload resets the paging cursor and fetches the first page. Each response gets year
 * header rows inserted, then replaces or extends the adapter's items. When a page is short,
 * load-more is switched off and a bottom marker row is added. ItemListener handles like, follow
 * and collect actions by calling the API and updating the adapter's in-memory items.
 */
package com.fenmevia.belribex.fragment

import android.os.Handler
import android.os.SystemClock
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import com.fenmevia.belribex.ProfileActivity
import com.fenmevia.belribex.R
import com.fenmevia.belribex.SingleWorkActivity
import com.fenmevia.belribex.adapter.WorkDetailAdapter
import com.fenmevia.belribex.base.LayoutFragment
import com.fenmevia.belribex.entity.DynamicFeed
import com.fenmevia.belribex.event.DownloadModels
import com.fenmevia.belribex.util.AnalyticsHelper
import com.fenmevia.belribex.util.RefreshLayoutHelper
import com.fenmevia.belribex.util.BelribexApi
import com.belribex.commons.refresh.RefreshLayout
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList
import java.util.Calendar

class ProfileTimeLineFragment : LayoutFragment(), View.OnClickListener {
    /**
     * Built lazily with requireActivity(), so it must first be touched while the fragment is
     * attached; the scroll setup and the load callback both reach it.
     */
    private val mProfileTimeLineAdapter by lazy {
        WorkDetailAdapter(requireActivity())
    }

    override fun getLayoutId(): Int = R.layout.ey

    /**
     * Paging cursor sent with every request: page 1 means a first load, and the two strings carry
     * the id and createAt of the last item received, starting at "0".
     */
    private var page = 1
    private var lastDynamicId = "0"
    private var lastCreateAt = "0"

    /**
     * Load-more is re-enabled here because an earlier short page may have turned it off.
     */
    fun reload() {
        page = 1

        lastDynamicId = "0"
        lastCreateAt = "0"

        requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setLoadMoreEnabled(true)

        loadData()
    }

    private fun loadData() {
        BelribexApi.getUserDynamicList(requireContext(),
                this,
                (parentFragment as ProfileFragment).uid!!,
                lastDynamicId,
                lastCreateAt,
                page
        ) { result ->
            if (activity != null && !activity!!.isFinishing && !activity!!.isDestroyed && result != null) {
                // A non-empty page is appended only past page 1 and when the adapter already holds
                // items; otherwise it replaces the whole list.
                if (result!!.dataList.isNotEmpty()) {
                    val list = insertYearTitles(result.dataList)
                    if (page != 1 && !mProfileTimeLineAdapter.isEmpty) {
                        mProfileTimeLineAdapter.addItems(list)
                        view?.findViewById<RefreshLayout>(R.id.refreshLayout)?.setLoading(false)
                    } else {
                        mProfileTimeLineAdapter.setItems(list, true)
                    }

                    // The cursor advances from the last raw server item, not from any inserted
                    // year header.
                    page++
                    lastDynamicId = result!!.dataList.last().dynamicId
                    lastCreateAt = result!!.dataList.last().createAt
                } else {
                    // An empty later page only stops the loading spinner, while an empty first
                    // page clears the list.
                    if (page != 1) {
                        view?.findViewById<RefreshLayout>(R.id.refreshLayout)?.setLoading(false)
                    } else {
                        mProfileTimeLineAdapter.setItems(ArrayList<DynamicFeed>(), true)
                    }
                }



                // Fewer than 20 raw items counts as the last page; e.g. 12 items disables
                // load-more and appends one "list_bottom" row, and header rows are not counted.
                if (result!!.dataList == null || result!!.dataList.size < 20) {
                    view?.findViewById<RefreshLayout>(R.id.refreshLayout)?.setLoadMoreEnabled(false)
                    if (!mProfileTimeLineAdapter.isEmpty) {
                        // 添加"已经到底部"
                        val footer = DynamicFeed()
                        footer.type = "list_bottom"
                        mProfileTimeLineAdapter.addItem(footer, true)
                    }
                }

                // The empty-state view is chosen from the adapter after all additions, so a list
                // holding only the footer still counts as non-empty.
                if (mProfileTimeLineAdapter.isEmpty) {
                    view?.findViewById<NestedScrollView>(R.id.nv_empty)?.setVisibility(View.VISIBLE)
                } else {
                    view?.findViewById<NestedScrollView>(R.id.nv_empty)?.setVisibility(View.GONE)
                }
            }


        }
    }

    override fun initView() {

    }

    override fun onViewClick(view: View) {
        // Pull-to-refresh starts disabled and is enabled later by the scroll listener only when
        // the list is at its top.
        RefreshLayoutHelper.setRefreshColors(requireView().findViewById<RefreshLayout>(R.id.refreshLayout))
        requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setEnabled(false)
        requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setLoadMoreEnabled(true)

        // Removing the item animator means notifyItemChanged calls update rows without change
        // animations.
        requireView().findViewById<RecyclerView>(R.id.rv_list).setItemAnimator(null)
        requireView().findViewById<RecyclerView>(R.id.rv_list).setLayoutManager(LinearLayoutManager(context))

        // The follow button is shown only when the host activity is a ProfileActivity.
        mProfileTimeLineAdapter.showFollowButton = (activity is ProfileActivity)
        requireView().findViewById<RecyclerView>(R.id.rv_list).addItemDecoration(mProfileTimeLineAdapter.mItemDecoration)
        mProfileTimeLineAdapter.listener = ItemListener()

        requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            loadData()
        }

        requireView().findViewById<RecyclerView>(R.id.rv_list).setAdapter(mProfileTimeLineAdapter)

        requireView().findViewById<RecyclerView>(R.id.rv_list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // -1 marks that no scroll state has been recorded since the last cancel.
            private var scrollState = -1
            private val handler: Handler = Handler()

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls are handled; refresh is enabled exactly when the list can
                // no longer scroll up.
                if (dy > 0) {
                    requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setEnabled(!recyclerView.canScrollVertically(-1))
                    // Removing and re-posting on each settling scroll event makes the cancel fire
                    // 20 ms after the last such event, not after the first.
                    handler.removeCallbacks(runnable)

                    if (scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                        handler.postDelayed(runnable, 20)
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                scrollState = newState
            }

            // Sends ACTION_CANCEL to the list 20 ms after a settling scroll
            private val runnable = Runnable {
                // Resetting the state means later scroll events do not re-arm the cancel until a
                // new state change is reported.
                scrollState = -1
                // The view may have been destroyed within the 20 ms delay, so its presence is
                // checked first.
                if (this@ProfileTimeLineFragment.view?.findViewById<RecyclerView>(R.id.rv_list) != null) {
                    this@ProfileTimeLineFragment.view!!.findViewById<RecyclerView>(R.id.rv_list).dispatchTouchEvent(
                            MotionEvent.obtain(
                                    SystemClock.uptimeMillis(),
                                    SystemClock.uptimeMillis(),
                                    MotionEvent.ACTION_CANCEL, 0f, 0f, 0))
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun lazyLoad() {

    }

    /**
     * Returns true unconditionally.
     */
    override fun needsLoad(): Boolean {
        return true
    }

    override fun showOffline() {
    }

    override fun onClick(view: View?) {
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    fun initData() {

    }

    /**
     * Only the first entry in the item's detail list is updated. The row is redrawn even when
     * detail is null or empty.
     */
    private fun updateWorkCollectState(newState: String, position: Int, csIds: List<String>?) {
        val bean = mProfileTimeLineAdapter.getItem(position) as DynamicFeed
        if (bean.detail != null && bean.detail!!.isNotEmpty()) {
            val work = bean.detail[0]
            work.isCollect = newState
            work.setCsIds(csIds)
        }
        mProfileTimeLineAdapter.notifyItemChanged(position)
    }

    inner class ItemListener : WorkDetailAdapter.ItemActionListener {

        /**
         * The like is applied to the local item at once, without waiting for the request, and is
         * stored as the string "1" or "0".
         */
        override fun onLikeClick(sid: String, state: Boolean, position: Int) {
            BelribexApi.setStickerLike(sid, state, requireContext(), this@ProfileTimeLineFragment)
            val bean = mProfileTimeLineAdapter.getItem(position) as DynamicFeed
            val work = bean.detail!![0]
            work.isLike = if (state) "1" else "0"
            mProfileTimeLineAdapter.notifyItemChanged(position)
        }

        /**
         * itemIndex selects the adapter row and clickIndex the entry within that row's detail
         * list. The local isFocus flag changes only inside the API callback.
         */
        override fun onFollowClick(isFollow: Boolean, uid: String, itemIndex: Int, clickIndex: Int) {
            if (isFollow) {
                BelribexApi.followUser(requireContext(), this@ProfileTimeLineFragment, uid) {
                    //对item进行局部refresh
                    val bean = mProfileTimeLineAdapter.getItem(itemIndex)
                    if (bean != null) {
                        val work = bean.detail!![clickIndex]
                        work.isFocus = "1"
                        mProfileTimeLineAdapter.notifyItemChanged(itemIndex)
                    }
                    // Other subscribers on the default EventBus are told that a follow state
                    // changed.
                    EventBus.getDefault().post(DownloadModels.FollowChangedEvent())
                }
            } else {
                BelribexApi.unfollowUser(requireContext(), this@ProfileTimeLineFragment, uid) {
                    //对item进行局部refresh
                    val bean = mProfileTimeLineAdapter.getItem(itemIndex)
                    if (bean != null) {
                        val work = bean.detail!![clickIndex]
                        work.isFocus = "0"
                        mProfileTimeLineAdapter.notifyItemChanged(itemIndex)
                    }

                    EventBus.getDefault().post(DownloadModels.FollowChangedEvent())
                }
            }
        }

        /**
         * An isCollect value of "0" means "not collected", so the click adds; any other value
         * removes. The ids returned by an add are stored so a later removal can send them back.
         */
        override fun onCollectClick(workBean: DynamicFeed.DynamicItem, position: Int) {
            if ("0" == workBean.isCollect) {
                AnalyticsHelper.trackStickerCollected(context)
                BelribexApi.addStickerToCollection(requireContext(), this@ProfileTimeLineFragment, workBean.stickerId, workBean.images
                ) { csIds -> updateWorkCollectState("1", position, csIds) }
            } else {
                AnalyticsHelper.trackStickerDeleted(context)
                BelribexApi.removeStickersFromCollection(requireContext(), this@ProfileTimeLineFragment, workBean.csIds, workBean.stickerId) { ->
                    updateWorkCollectState("0", position, null)
                }
            }
        }

        /**
         * Opens the single-work screen for a tid, with the feed type WorkLikeFragment gives for
         * tids.
         */
        override fun onTuleClick(tid: String) {
            SingleWorkActivity.start(requireActivity(), tid, WorkLikeFragment.feedTypeForTid())
        }

        override fun onStickerClick(sid: String) {
            SingleWorkActivity.start(requireActivity(), sid, WorkLikeFragment.feedTypeForSid())
        }

    }

    companion object {
        /**
         * createAt is read as seconds and multiplied by 1000 for Calendar. The year starts at the
         * current one, so items from this year get no header. The first item from each different
         * year is preceded by a "TimeTitle" row that copies its dynamicId and createAt. E.g. two
         * items from this year followed by three from an earlier year give six rows, with one
         * header before the third item. An item whose createAt does not parse as a Long is left
         * out of the output.
         */
        private fun insertYearTitles(src: List<DynamicFeed>): List<DynamicFeed> {
            val calendar = Calendar.getInstance()
            val dstList = ArrayList<DynamicFeed>()
            var currentYear = calendar[Calendar.YEAR]
            for (b in src) {
                try {
                    val create = b.createAt.toLong()
                    calendar.setTimeInMillis(create * 1000)
                    if (currentYear != calendar[Calendar.YEAR]) {
                        currentYear = calendar[Calendar.YEAR]

                        val b_title = DynamicFeed()
                        b_title.type = "TimeTitle"
                        b_title.dynamicId = b.dynamicId
                        b_title.createAt = b.createAt
                        b_title.year = currentYear.toString()
                        dstList.add(b_title)
                    }
                    dstList.add(b)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            return dstList
        }
    }
}
