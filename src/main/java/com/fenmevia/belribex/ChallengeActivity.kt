/*
 * Shows one challenge's details, loaded by the id that the launching Intent carries under the "id"
 * extra. onCreate styles the join button and toolbar, sets up the horizontal works list and the
 * pull-to-refresh, then requests "challenge/<id>". A successful response goes through the
 * companion's showChallenge into bindChallenge, and onAfter turns the refresh spinner off. A
 * challenge whose status is "3" is handed to ReviewActivity and this screen closes; otherwise the
 * cover, texts, countdown, participant count, join button and works list are filled in.
 * Pull-to-refresh and a matching DownloadModels.Title event both re-read the id and repeat the
 * request.
 */
package com.fenmevia.belribex

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.fenmevia.belribex.ResourceIds.ViewIds
import com.fenmevia.belribex.adapter.ChallengeWorkAdapter
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.ChallengeDetailResult
import com.fenmevia.belribex.event.DownloadModels
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.DensityUtil
import com.fenmevia.belribex.util.LoginClickListener
import com.fenmevia.belribex.util.RefreshLayoutHelper
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.util.ToolbarHelper
import com.fenmevia.belribex.pins.widget.RoundImageView
import com.fenmevia.belribex.widget.SpaceItemDecoration
import com.belribex.commons.base.BaseActivity as TransitionUtils
import com.belribex.commons.refresh.RefreshLayout
import com.belribex.commons.util.DrawableBuilder
import java.util.Date
import java.util.HashMap
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChallengeActivity : BaseActivity() {

    /**
     * Read from the Intent extra; when the extra is missing it stays null and no request is sent.
     */
    private var challengeId: String? = null

    /**
     * Created on the first findCachedView call and filled one id at a time as views are looked up.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Built on first access, which happens in initData when the adapter is attached to the
     * RecyclerView.
     */
    private val mChallengeWorkAdapter: ChallengeWorkAdapter by lazy {
        ChallengeWorkAdapter(this)
    }

    /**
     * Runs the horizontal exit transition after finishing, mirroring the entry transition that
     * start() runs on the calling activity.
     */
    override fun finish() {
        super.finish()
        TransitionUtils.pushHorizontal(this, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a4)
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.e6))
        StatusBarHelper.setDarkStatusBarMode(this)
        initView()
        initData()
        // Unregistered in onDestroy so events stop reaching an activity that has been destroyed.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun initView() {
        DrawableBuilder.create()
                .gradient(GradientDrawable.Orientation.LEFT_RIGHT, ContextCompat.getColor(this, R.color.bl), ContextCompat.getColor(this, R.color.bm))
                .cornerRadius(this@ChallengeActivity, 21.5f)
                .into(findCachedView(ViewIds.tvJoin) as TextView)

        ToolbarHelper.setTitle(findCachedView(ViewIds.layoutToolBar)!!, getString(R.string.bj))
        findCachedView(ViewIds.layoutToolBar)!!.findViewById<ImageView>(R.id.ky).apply {
            setImageResource(R.drawable.vs)
            setOnClickListener {

                onBackPressed()
            }
        }

        (findCachedView(ViewIds.scrollView) as ScrollView).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // The listener removes itself first, so the scroll to the top runs only after the
            // first layout pass and not on every later relayout.
            override fun onGlobalLayout() {
                (findCachedView(ViewIds.scrollView) as ScrollView).viewTreeObserver.removeOnGlobalLayoutListener(this)
                (findCachedView(ViewIds.scrollView) as ScrollView).smoothScrollTo(0, 0)
            }

        })
    }


    override fun initData() {
        (findCachedView(ViewIds.recyclerView) as RecyclerView).itemAnimator = null
        (findCachedView(ViewIds.recyclerView) as RecyclerView).layoutManager = LinearLayoutManager(this@ChallengeActivity, LinearLayoutManager.HORIZONTAL, false)
        (findCachedView(ViewIds.recyclerView) as RecyclerView).addItemDecoration(SpaceItemDecoration(DensityUtil.dpToPx(this@ChallengeActivity, 11f), 0))
        (findCachedView(ViewIds.recyclerView) as RecyclerView).adapter = mChallengeWorkAdapter
        // Pulling down re-reads the id from the Intent and repeats the same request as the first
        // load.
        RefreshLayoutHelper.setRefreshColors(findCachedView(ViewIds.refreshLayout) as RefreshLayout)
        (findCachedView(ViewIds.refreshLayout) as RefreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadFromIntent(this@ChallengeActivity)
            }
        })
        // Posted to the main thread's queue rather than set at once, so the spinner is switched on
        // after onCreate has returned and the layout is attached; onAfter turns it off again.
        Handler().post {
            (findCachedView(ViewIds.refreshLayout) as RefreshLayout).isRefreshing = true
        }

        val extras = intent
        challengeId = extras.getStringExtra(extra_id)
        if (challengeId != null) {
            loadChallenge(challengeId!!)
        }

    }

    companion object ChallengeCompanion {

        /**
         * Key that start writes and that initData, loadFromIntent and onMessageEvent read back.
         */
        private var extra_id = "id"

        /**
         * Puts the id under the extra key, starts this activity, then plays the entry transition
         * on the calling activity.
         */
        fun start(activity: Activity, id: String) {
            val intent = Intent()
            intent.setClass(activity, ChallengeActivity::class.java)
            intent.putExtra(extra_id, id)
            activity.startActivity(intent)
            TransitionUtils.pushHorizontal(activity, true)
        }

        /**
         * Called by the pull-to-refresh listener.
         */
        fun loadFromIntent(activity: ChallengeActivity) {
            val extras = activity.intent
            activity.challengeId = extras.getStringExtra(extra_id)
            if (activity.challengeId != null) {
                activity.loadChallenge(activity.challengeId!!)
            }
        }

        /**
         * Lets the network callback reach the private bindChallenge.
         */
        fun showChallenge(activity: ChallengeActivity, detail: ChallengeDetailResult) {
            activity.bindChallenge(detail)
        }
    }

    private fun loadChallenge(id: String) {

        // For example, id "42" gives the relative path "challenge/42", which ApiRequests turns
        // into a GET request.
        val url = "challenge/" + id

        ApiRequests.newGetRequest(this@ChallengeActivity, url).tag(this@ChallengeActivity)
                .execute(object : ApiCallback<ApiResult<ChallengeDetailResult>>(ApiResult::class.java, this@ChallengeActivity) {

                    override fun onSuccess(result: ApiResult<ChallengeDetailResult>) {
                        // A response without data leaves the screen as it was; only the spinner is
                        // cleared in onAfter.
                        if (result.data != null) {
                            showChallenge(this@ChallengeActivity, result.data!!)
                        }
                    }

                    override fun onError(e: com.lzy.okgo.model.Response<ApiResult<ChallengeDetailResult>>?) {
                        super.onError(e)
                    }

                    // Called after both success and error, so the spinner is cleared either way;
                    // the null check skips this when the layout has no refresh view.
                    override fun onAfter() {
                        super.onAfter()
                        if (findCachedView(ViewIds.refreshLayout) != null) {
                            (findCachedView(ViewIds.refreshLayout) as RefreshLayout).isRefreshing = false
                        }
                    }
                })
    }

    private fun bindChallenge(detail: ChallengeDetailResult) {

        if ("3" == detail.status) {
            // The !! on contentType, challengeId and name throws if the server leaves any of them
            // out, and a non-numeric contentType makes toInt throw.
            ReviewActivity.Launcher.start(this@ChallengeActivity, detail.contentType!!.toInt(), detail.challengeId!!, detail.name!!)
            finish()
        } else {
            (findCachedView(ViewIds.scrollView) as ScrollView).visibility = View.VISIBLE
            ((findCachedView(ViewIds.tvJoin) as View) as TextView).visibility = View.VISIBLE

            (findCachedView(ViewIds.ivCover) as RoundImageView).loadUrl(detail.banner)
            (findCachedView(ViewIds.tvName) as TextView).text = detail.name

            (findCachedView(ViewIds.tvAward) as TextView).text = detail.award
            (findCachedView(ViewIds.tvDesc) as TextView).text = detail.desc


            val now = Date(System.currentTimeMillis())

            // Deadline is given in seconds
            val deadline = ("" + detail.deadline).toLong() * 1000L
            val deadlineDate = Date(deadline)
            // Remaining time in whole seconds; both values are in milliseconds before the
            // division.
            val diff = (deadlineDate.time - now.time) / 1000
            // Example: 90,000 seconds left gives day = 1 and hour = (90,000 % 86,400) / 3,600 = 1,
            // so both parts are shown; 7,200 seconds gives day = 0 and hour = 2, so only the hours
            // are shown.
            val day = diff / 86400L
            val hour = (diff % 86400L) / 3600L
            val timeStr = if (day > 0L) {
                getString(R.string.dl) + day + getString(R.string.cf) + hour + getString(R.string.eo)
            } else {
                getString(R.string.dl) + hour + getString(R.string.eo)
            }
            (findCachedView(ViewIds.tvTime) as TextView).text = timeStr

            // A count of 0 hides the label; a positive count shows it, and tapping it opens
            // VoteActivity for this challenge.
            if (detail.participants > 0) {
                ((findCachedView(ViewIds.tvJoinCount) as View) as TextView).visibility = View.VISIBLE

                val countStr = detail.participants.toString() + " " + getString(R.string.f1)
                (findCachedView(ViewIds.tvJoinCount) as TextView).text = countStr
                (findCachedView(ViewIds.tvJoinCount) as TextView).setOnClickListener {
                    VoteActivity.Launcher.start(this@ChallengeActivity, detail.challengeId!!,
                            detail.name!!, false)
                }
            } else {
                ((findCachedView(ViewIds.tvJoinCount) as View) as TextView).visibility = View.GONE

            }

            val leftChance = detail.leftChances
            // More than 3 chances shows the plain label; 3 or fewer appends the count in
            // full-width parentheses, e.g. 2 gives the label followed by "（", f5, "2", m5 and "）".
            val joinTxt = if (leftChance > 3)
                getString(R.string.f2)
            else
                getString(R.string.f2) + "（" + getString(R.string.f5) + leftChance.toString() + getString(R.string.m5) + "）"
            (findCachedView(ViewIds.tvJoin) as TextView).text = joinTxt
            // Overrides the VISIBLE set above: with no chances left the button turns INVISIBLE,
            // still taking up its space, and loses its click listener.
            if (leftChance > 0) {
                (findCachedView(ViewIds.tvJoin) as View).visibility = View.VISIBLE
                (findCachedView(ViewIds.tvJoin) as TextView).setOnClickListener(object : LoginClickListener(this@ChallengeActivity) {

                    override fun onClickAllowed() {
                        // LoginClickListener decides whether to call onClickAllowed; when it does,
                        // RouterActivity opens the challenge's jumpContent.
                        RouterActivity.launchWithDefaultAdType(this@ChallengeActivity, detail.jumpContent)
                    }
                })
            } else {
                (findCachedView(ViewIds.tvJoin) as View).visibility = View.INVISIBLE
                (findCachedView(ViewIds.tvJoin) as TextView).setOnClickListener(null)
            }
            val works = detail.participation
            // A null or empty list hides both the section title and the RecyclerView.
            if (works != null && works.isNotEmpty()) {
                (findCachedView(ViewIds.tvParticipation) as TextView).visibility = View.VISIBLE
                (findCachedView(ViewIds.recyclerView) as RecyclerView).visibility = View.VISIBLE
                mChallengeWorkAdapter.setItems(works, true)
            } else {
                (findCachedView(ViewIds.tvParticipation) as TextView).visibility = View.GONE
                (findCachedView(ViewIds.recyclerView) as RecyclerView).visibility = View.GONE
            }
        }
    }

    /**
     * Delivered on the main thread, so the views can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DownloadModels.Title) {

        val text = event.text
        // Reacts only when the event's text equals the id currently shown; any other text, or a
        // blank one, is ignored.
        if (text != null && text.isNotBlank() && challengeId != null && challengeId!! == text) {
            val extras = intent
            challengeId = extras.getStringExtra(extra_id)
            if (challengeId != null) {
                loadChallenge(challengeId!!)
            }

        }
    }

    // Caches view lookups by id
    override fun findCachedView(id: Int): View? {
        // Only a non-null result is reused: a lookup that returned null is stored as null and is
        // tried again with findViewById on the next call.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
