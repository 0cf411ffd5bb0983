/*
 * Shows a challenge's works as scaled, swipeable pages, lets the user vote on the selected work
 * and loads more pages when the last one is reached. The caller opens it through start, passing
 * the challenge id, name, page and position as extras, and hands over the list already loaded
 * through the application's cachedVoteList. initData takes that list, scrolls to the given
 * position and wires page changes to the adapter's highlight and the vote button. Paging runs
 * through loadPage and VoteDetailContentCallback, which appends results and moves currentPage on.
 * Back hands the list out through the same cache and returns page and position in the result.
 */
package com.fenmevia.belribex

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import com.fenmevia.belribex.adapter.WorkListAdapter
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.ChallengeWorkResult
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.DensityUtil
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.util.ToolbarHelper
import com.fenmevia.belribex.widget.LastPageScrollListener
import com.fenmevia.belribex.widget.ScalePagerLayoutManager
import com.fenmevia.belribex.widget.ScrollResetListener
import com.fenmevia.belribex.widget.ToastHelper
import com.fenmevia.belribex.widget.ViewPagerLayoutManager
import com.belribex.commons.base.BaseActivity as ActivityAnimator
import com.belribex.commons.util.DrawableBuilder
import kotlinx.android.synthetic.main.bv.*

class VoteDetailActivity : BaseActivity() {

    // Index of the selected page; it is kept on every page selection and returned to the caller on
    // back.
    internal var selectPosition = 0
    // Next page index to request; it starts from the extra and the callback raises it only after a
    // non-empty page arrives.
    internal var currentPage = 1
    // Cleared by the callback when a page comes back with fewer than PAGE_SIZE items; once it is
    // false, no further page is requested.
    internal var hasMore = true
    internal lateinit var voteAdapter: WorkListAdapter
    // Backing list shared with the adapter and the paging callback, which appends to it directly.
    internal lateinit var voteList: ArrayList<ChallengeWorkResult>
    private lateinit var challengeId: String
    // Switched off while a page request is in flight and switched back on in the callback's
    // onAfter.
    internal lateinit var edgeScrollListener: LastPageScrollListener

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.bv)
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.e6))
        StatusBarHelper.setDarkStatusBarMode(this)
        initData()
    }

    override fun initView() {

    }

    override fun initData() {
        voteList = ArrayList()
        voteAdapter = WorkListAdapter(this)

        recyclerView.itemAnimator = null
        val layoutManager = ScalePagerLayoutManager(0.78f, DensityUtil.dpToPx(this, 9f), 0.6f, 0)
        layoutManager.pageChangeListener = object : ViewPagerLayoutManager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                selectPosition = position
                voteAdapter.selectedPosition = selectPosition
                updateVoteButton(position)
            }

            override fun onPageReleased() {
                // While a page is being dragged, -1 clears the adapter's highlight and the vote
                // button is hidden until the next selection.
                voteAdapter.selectedPosition = -1
                tvVote!!.visibility = View.INVISIBLE
            }
        }
        recyclerView.addOnScrollListener(ScrollResetListener())
        edgeScrollListener = object : LastPageScrollListener() {
            override fun onLastPageReached() {
                if (hasMore) {
                    // currentPage already names the next page, so entering with page 3 requests
                    // index 3 and a non-empty reply moves it to 4.
                    loadPage(currentPage)
                }
            }
        }
        recyclerView.addOnScrollListener(edgeScrollListener)
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.adapter = voteAdapter
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener is removed first so the size is passed to the adapter only once,
                // after the first layout.
                recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                recyclerView.width
                voteAdapter.setScreenWidth(recyclerView.height)
            }
        })

        val args = intent.extras
        challengeId = args.getString(EXTRA_CHALLENGE_ID)
        val challengeName = args.getString(EXTRA_CHALLENGE_NAME)
        ToolbarHelper.setTitle(layoutToolBar, challengeName)
        val btnBack = layoutToolBar.findViewById(R.id.ky) as ImageView
        btnBack.setImageResource(R.drawable.vv)
        btnBack.setOnClickListener { onBackPressed() }
        currentPage = args.getInt(EXTRA_CURRENT_PAGE, 1)
        selectPosition = args.getInt(EXTRA_SELECT_POSITION, 0)

        // The cache is consumed and then cleared so a later launch does not pick up a stale list;
        // with no cache the list stays empty.
        val cachedList = BelribexApplication.thisApp.cachedVoteList
        if (cachedList != null) {
            voteList.addAll(cachedList)
            BelribexApplication.thisApp.cachedVoteList = null
        }
        // Items are set before scrolling so that the saved position exists in the adapter.
        voteAdapter.setItems(voteList as List<Any>, true)
        voteAdapter.selectedPosition = selectPosition
        recyclerView.scrollToPosition(selectPosition)

        updateVoteButton(selectPosition)
    }

    private fun updateVoteButton(position: Int) {
        // A position past the end of the list, such as any position in an empty list, leaves the
        // button as it was.
        if (voteList.size > position) {
            val workResult = voteList[position]
            tvVote!!.visibility = View.VISIBLE
            // When isVote is 1 the button turns grey and loses its click listener, so the same
            // work cannot be voted for twice.
            if (workResult.isVote == 1) {
                tvVote.text = getString(R.string.ax)
                DrawableBuilder.create()
                        .cornerRadius(this, 21.5f)
                        .solidColor("#c9cdd2")
                        .into(tvVote)
                tvVote.setOnClickListener(null)
            } else {
                tvVote.text = getString(R.string.qk)
                DrawableBuilder.create()
                        .gradient(GradientDrawable.Orientation.LEFT_RIGHT,
                                ContextCompat.getColor(this, R.color.bl),
                                ContextCompat.getColor(this, R.color.bm))
                        .cornerRadius(this, 21.5f)
                        .into(tvVote)
                // The click captures this work and position, so a later success updates the right
                // entry.
                tvVote.setOnClickListener { submitVote(workResult, position) }
            }
        }

    }

    override fun onBackPressed() {
        // The list goes back through the application cache, and page and position ride on the
        // launching intent as the result.
        BelribexApplication.thisApp.cachedVoteList = voteList
        intent.putExtra(EXTRA_CURRENT_PAGE, currentPage)
        intent.putExtra(EXTRA_SELECT_POSITION, selectPosition)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun loadPage(page: Int) {
        // This blocks a second request for the same page while this one is pending.
        edgeScrollListener.setEnabled(false)
        val params = HashMap<String, String>()
        // The server gets the page index and PAGE_SIZE as the count.
        params["index"] = page.toString()
        params["count"] = VoteDetailActivity.PAGE_SIZE.toString()
        ApiRequests
                .newGetRequest(this, "challenge/$challengeId/content")
                .params(params)
                .tag(this)
                .execute(VoteDetailContentCallback(this, ApiResult::class.java, this))
    }

    override fun finish() {
        super.finish()
        // Plays the closing vertical transition, matching the opening one that start plays.
        ActivityAnimator.pushVertical(this, false)
    }

    private fun submitVote(work: ChallengeWorkResult, position: Int) {
        ApiRequests
                .newPutRequest(this, "challenge/$challengeId/vote/" + work.challengeContentId)
                .tag(this)
                .execute(object : ApiCallback<ApiResult<Void>>(ApiResult::class.java, this) {
                    override fun onSuccess(result: ApiResult<Void>) {
                        // On success the entry is marked voted, so updateVoteButton redraws it
                        // grey with no click listener.
                        val item = voteList[position]
                        item.isVote = 1
                        voteList[position] = item
                        updateVoteButton(position)
                        ToastHelper.makeToast(this@VoteDetailActivity, result.msg, 1500).show()
                    }
                })
    }

    companion object VoteDetailStarter {

        internal val PAGE_SIZE = 20
        val REQUEST_CODE = 100
        private val EXTRA_CHALLENGE_ID = "challengeId"
        private val EXTRA_CHALLENGE_NAME = "challengeName"
        val EXTRA_CURRENT_PAGE = "currentPage"
        val EXTRA_SELECT_POSITION = "selectPosition"

        /**
         * The launch uses startActivityForResult with REQUEST_CODE, so the caller receives the
         * page and position set in onBackPressed.
         */
        fun start(activity: Activity, challengeId: String, challengeName: String, currentPage: Int, selectPosition: Int) {
            val intent = Intent(activity, VoteDetailActivity::class.java)
            val args = Bundle()
            args.putString(EXTRA_CHALLENGE_ID, challengeId)
            args.putString(EXTRA_CHALLENGE_NAME, challengeName)
            args.putInt(EXTRA_CURRENT_PAGE, currentPage)
            args.putInt(EXTRA_SELECT_POSITION, selectPosition)
            intent.putExtras(args)
            activity.startActivityForResult(intent, REQUEST_CODE)
            ActivityAnimator.pushVertical(activity, true)
        }
    }
}
