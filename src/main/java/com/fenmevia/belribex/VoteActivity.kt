/*
 * Shows a challenge's works in a three-column grid that pages through a server list, and lets the
 * user either open a work's photo or vote for it. The launcher puts the id, name and vote flag
 * into the intent, and initData reads them, sets up the grid, adapter, refresh and load-more
 * listeners, then calls refresh for page 1. Each successful load appends to voteWorkList, moves
 * page forward and turns load-more off once a page comes back short. In vote mode a single tap
 * sends a vote PUT and a double tap hands the list to VoteDetailActivity through the application
 * object, and onActivityResult reads the list, page and position back from there.
 */
package com.fenmevia.belribex

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.ImageView
import com.fenmevia.belribex.adapter.WorkCardAdapter
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.ChallengeWorkResult
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.DensityUtil
import com.fenmevia.belribex.util.RefreshLayoutHelper
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.util.ToolbarHelper
import com.fenmevia.belribex.widget.ItemClickSupport
import com.fenmevia.belribex.widget.SpaceItemDecoration
import com.fenmevia.belribex.widget.ToastHelper
import com.belribex.commons.refresh.RefreshLayout
import com.belribex.commons.base.BaseActivity as TransitionUtils
import kotlinx.android.synthetic.main.bu.*
import java.util.ArrayList
import java.util.HashMap

class VoteActivity : BaseActivity() {
    companion object Launcher {
        private val EXTRA_ID = "id"
        private val EXTRA_NAME = "name"
        private val EXTRA_IS_VOTE = "isVote"
        private val PAGE_SIZE = 20

        fun start(activity: Activity, id: String, name: String, isVote: Boolean) {
            val intent = Intent(activity, VoteActivity::class.java)
            intent.putExtra(EXTRA_ID, id)
            intent.putExtra(EXTRA_NAME, name)
            intent.putExtra(EXTRA_IS_VOTE, isVote)
            activity.startActivity(intent)
            // Called with true on entry, and finish calls it with false, so the enter and exit
            // transitions are paired.
            TransitionUtils.pushHorizontal(activity, true)
        }
    }

    override fun finish() {
        super.finish()
        TransitionUtils.pushHorizontal(this, false)
    }

    private lateinit var challengeId: String
    private lateinit var challengeName: String
    /**
     * Stays false until initData reads the intent, and it decides whether taps open photos or cast
     * votes.
     */
    private var voteMode = false
    private lateinit var voteWorkList: ArrayList<ChallengeWorkResult>
    private lateinit var voteWorkAdapter: WorkCardAdapter
    /**
     * Holds the next page index to request, not the last one loaded: it is reset to 1 by a refresh
     * result and raised after each non-empty page, so after a first page of 20 works it is 2.
     */
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bu)
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.e6))
        StatusBarHelper.setDarkStatusBarMode(this)
        // setContentView has to come first because initView and initData both reach the synthetic
        // views of layout bu.
        initView()
        initData()
    }

    override fun initView() {
        // Back button in the toolbar
        val ivLeft = layoutToolBar.findViewById(R.id.ky) as ImageView
        ivLeft.setImageResource(R.drawable.vs)
        ivLeft.setOnClickListener { onBackPressed() }
    }

    override fun initData() {
        voteMode = intent.getBooleanExtra(EXTRA_IS_VOTE, false)
        voteWorkList = ArrayList()
        voteWorkAdapter = WorkCardAdapter(this, voteMode)
        // Outside vote mode the adapter's click opens the work's image, and the size check skips a
        // position past the end of the list.
        if (!voteMode) {
            voteWorkAdapter.setOnItemClickListener { _, pos ->
                if (voteWorkList.size > pos) {
                    val work = voteWorkList[pos]
                    PhotoViewActivity.start(this@VoteActivity, work.image)
                }
            }
        }

        // With no item animator, the notifyItemChanged after a vote redraws the cell without a
        // change animation.
        rvVoteWork.itemAnimator = null
        rvVoteWork.layoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        rvVoteWork.addItemDecoration(SpaceItemDecoration(DensityUtil.dp2px(this, 9f), 3))
        rvVoteWork.adapter = voteWorkAdapter
        RefreshLayoutHelper.setRefreshColors(refreshLayout)
        refreshLayout.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener { refresh() })
        // Load-more passes the current page, which already points at the next page not yet loaded.
        refreshLayout.setOnLoadMoreListener(RefreshLayout.OnLoadMoreListener { loadData(page, false) })
        challengeId = intent.getStringExtra(EXTRA_ID)
        challengeName = intent.getStringExtra(EXTRA_NAME)
        if (voteMode) {
            tvHint.visibility = View.VISIBLE
            // In vote mode, ItemClickSupport on the RecyclerView handles clicks instead of the
            // adapter listener.
            ItemClickSupport.from(rvVoteWork)
                    .setOnItemClickListener(object : ItemClickSupport.OnItemClickListener {
                        override fun onItemDoubleClick(position: Int) {
                            // The list goes through an application field rather than the intent,
                            // and onActivityResult reads that field back and clears it.
                            BelribexApplication.thisApp.cachedVoteList = voteWorkList
                            // page and position let the detail screen carry on paging and open at
                            // the tapped work.
                            VoteDetailActivity.VoteDetailStarter.start(this@VoteActivity, challengeId, challengeName, page, position)
                        }

                        override fun onItemClick(position: Int) {
                            if (voteWorkList.size > position) {
                                // Only works whose isVote is 0 are sent, so a work already marked
                                // as voted is ignored.
                                if (voteWorkList[position].isVote == 0) {
                                    vote(voteWorkList[position], position)
                                }
                            }
                        }
                    })
        } else {
            tvHint.visibility = View.GONE
        }
        ToolbarHelper.setTitle(layoutToolBar, challengeName)
        // The spinner is posted so it is set after the current onCreate work, while refresh()
        // starts the request right away.
        Handler().post { refreshLayout.setRefreshing(true) }
        refresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the detail request with data is handled. The list is replaced only
        // if the cached copy is still set, and page keeps its value if the extra is missing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == VoteDetailActivity.REQUEST_CODE && data != null) {
                val list = BelribexApplication.thisApp.cachedVoteList
                if (list != null) {
                    voteWorkList.clear()
                    voteWorkList.addAll(list)
                    voteWorkAdapter.setItems(voteWorkList as List<Any>, true)
                    BelribexApplication.thisApp.cachedVoteList = null
                }
                page = data.getIntExtra(VoteDetailActivity.EXTRA_CURRENT_PAGE, page)
                val selectedPosition = data.getIntExtra(VoteDetailActivity.EXTRA_SELECT_POSITION, 0)
                // The position defaults to 0 and is scrolled to only if it falls inside the list.
                if (voteWorkList.size > selectedPosition) {
                    rvVoteWork.scrollToPosition(selectedPosition)
                }
            }
        }
    }


    private fun refresh() {
        // Load-more is turned back on because an earlier short page may have turned it off.
        refreshLayout.setLoadMoreEnabled(true)
        loadData(1, true)
    }

    private fun loadData(index: Int, isRefresh: Boolean) {
        val params = HashMap<String, String>()
        params.put("index", Integer.toString(index))
        params.put("count", Integer.toString(VoteActivity.PAGE_SIZE))
        val api = "challenge/$challengeId/content"
        ApiRequests.newGetRequest(this, api)
                .params(params)
                .tag(this)
                .execute(object : ApiCallback<ApiResult<ChallengeWorkResult>>(ApiResult::class.java, this) {
                    override fun onBefore(request: com.lzy.okgo.request.base.Request<ApiResult<ChallengeWorkResult>, out com.lzy.okgo.request.base.Request<*, *>>?) {
                    }

                    override fun onSuccess(apiResult: ApiResult<ChallengeWorkResult>) {
                        // The list is cleared only once the response arrives, so old works stay
                        // visible during a refresh. page resets to 1 and becomes 2 if the page has
                        // items.
                        if (isRefresh) {
                            voteWorkList.clear()
                            page = 1
                        }
                        val challengeWorkResults = apiResult.dataList
                        if (challengeWorkResults != null && !challengeWorkResults.isEmpty()) {
                            page += 1
                            voteWorkList.addAll(challengeWorkResults)
                        }
                        // With PAGE_SIZE 20, a page of 20 keeps load-more on, while 7 items, an
                        // empty list or null turns it off.
                        if (challengeWorkResults == null || challengeWorkResults.size < VoteActivity.PAGE_SIZE) {
                            refreshLayout.setLoadMoreEnabled(false)
                        }
                        voteWorkAdapter.setItems(voteWorkList as List<Any>, true)
                    }

                    override fun onAfter() {
                        super.onAfter()
                        if (refreshLayout != null) {
                            // Which indicator stops follows isRefresh: the pull spinner for a
                            // refresh, the loading footer for a load-more.
                            if (isRefresh) {
                                refreshLayout.setRefreshing(false)
                            } else {
                                refreshLayout.setLoading(false)
                            }
                        }
                    }
                })
    }


    private fun vote(work: ChallengeWorkResult, position: Int) {
        val api = "challenge/$challengeId/vote/${work.challengeContentId}"
        ApiRequests.newPutRequest(this, api).tag(this).execute(object : ApiCallback<ApiResult<Void>>(ApiResult::class.java, this) {
            override fun onSuccess(apiResult: ApiResult<Void>) {
                // Looks the work up again when the response arrives, since the list may have been
                // refreshed or changed after the tap.
                val index = voteWorkList.indexOfFirst { it.challengeContentId == work.challengeContentId }
                // If the work is no longer in the list, index is -1 and nothing changes. Otherwise
                // only that cell is marked voted and redrawn.
                if (index >= 0) {
                    val temp = voteWorkList[index]
                    temp.isVote = 1
                    voteWorkList[index] = temp
                    voteWorkAdapter.notifyItemChanged(index)
                }
                // The server's msg is shown whether or not the work was still found in the list.
                ToastHelper.makeToast(this@VoteActivity, apiResult.msg, 1500).show()
            }
        })
    }
}
