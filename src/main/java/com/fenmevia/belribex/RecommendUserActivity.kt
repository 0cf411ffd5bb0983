/*
 * Shows a vertical list of recommended users loaded from "recommend/user" and lets the user follow
 * them one at a time or all at once. onCreate sets the layout and status bar, then initView styles
 * the finish button, and initData wires the toolbar, click handlers and adapter before it starts
 * the load. Tapping follow on a card calls followUser, which marks that row once the server
 * accepts. The finish button builds a JSON array of every listed uid, sends it through followUsers
 * and closes the screen without waiting for the reply.
 */
package com.fenmevia.belribex

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.LinearLayout
import com.lzy.okgo.request.GetRequest as b
import com.lzy.okgo.request.PutRequest as e
import com.growingio.android.sdk.b.g
import com.fenmevia.belribex.adapter.UserCardAdapter as RecommendUserAdapter
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.UserInfoResult
import com.fenmevia.belribex.entity.Work
import com.fenmevia.belribex.event.DownloadModels
import com.fenmevia.belribex.fragment.WorkLikeFragment
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.util.ToolbarHelper
import com.belribex.commons.base.BaseActivity as TransitionHelper
import com.belribex.commons.util.DrawableBuilder
import kotlinx.android.synthetic.main.b8.*
import org.greenrobot.eventbus.EventBus

class RecommendUserActivity : BaseActivity(), View.OnClickListener {
    /**
     * Created on first access, which happens in initData; both follow paths later read its items.
     */
    private val mRecommendUserAdapter by lazy {
        RecommendUserAdapter(this@RecommendUserActivity)
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish, so every exit, including the one in followSelected, gets the
        // vertical closing transition.
        TransitionHelper.pushVertical(this, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.b8)
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.e6))
        StatusBarHelper.setDarkStatusBarMode(this)
        initView()
        initData()
    }

    override fun initView() {
        // Fills tvFinish with a left-to-right gradient from color bl to bm; bl also colors the
        // toolbar's right text.
        DrawableBuilder.create().gradient(GradientDrawable.Orientation.LEFT_RIGHT,
                ContextCompat.getColor(this@RecommendUserActivity, R.color.bl),
                ContextCompat.getColor(this@RecommendUserActivity, R.color.bm))
                .into(tvFinish)
    }

    override fun initData() {
        ToolbarHelper.setTitle(layoutToolBar, getString(R.string.mw))
        // The returned right-side view shares this activity's onClick, which closes the screen for
        // id a1n.
        ToolbarHelper.setRightText(layoutToolBar,
                getString(R.string.oa),
                ContextCompat.getColor(this, R.color.bl))
            .setOnClickListener(this);
        tvFinish.setOnClickListener(this)
        // Set before the adapter is attached and loaded, so every card shown can already report
        // clicks.
        mRecommendUserAdapter.listener = (object : RecommendUserAdapter.OnUserCardActionListener {
            override fun onWorkClick(workBean: Work) {
                val tid = workBean.tid
                SingleWorkActivity.start(this@RecommendUserActivity, tid!!, WorkLikeFragment.feedTypeForTid())
            }

            override fun onFollowClick(uid: String, position: Int) {
                followUser(uid, position)
            }

        });
        // With no item animator, replaceItem after a follow updates the row in place without a
        // change animation.
        rvRecommendUser.setItemAnimator(null);
        rvRecommendUser.setLayoutManager(LinearLayoutManager(this, LinearLayout.VERTICAL, false));
        rvRecommendUser.setAdapter(mRecommendUserAdapter);
        // Called last, after the adapter is attached, so the response can be shown as soon as it
        // arrives.
        loadRecommendUsers()
    }

    override fun onClick(view: View) {
        // click tracking
        g.ʻ(this, view)
        when (view.id) {
            R.id.tvFinish -> followSelected()
            R.id.a1n -> {
                finish()
            }
        }
    }

    private fun loadRecommendUsers() {
        val getRequest =
            ApiRequests.newGetRequest(applicationContext, "recommend/user") as b<ApiResult<UserInfoResult>>
        getRequest.tag(this)
        getRequest.execute(object : ApiCallback<ApiResult<UserInfoResult>>(ApiResult::class.java) {
            override fun onSuccess(apiResult: ApiResult<UserInfoResult>) {
                handleRecommendList(apiResult)
            }

            private fun handleRecommendList(apiResult: ApiResult<UserInfoResult>) {
                var list: List<UserInfoResult>? = apiResult.dataList
                // A null or empty dataList leaves the current list untouched.
                if (list != null && list!!.isNotEmpty()) {
                    mRecommendUserAdapter.setItems(list, true)
                }
            }
        })
    }

    private fun followUser(uid: String, position: Int) {
        val putRequest =
            ApiRequests.newPutRequest(applicationContext, "follow/" + uid) as e<ApiResult<*>>
        putRequest.tag(this)
        putRequest.execute(
            object : ApiCallback<ApiResult<*>>(ApiResult::class.java, this@RecommendUserActivity) {
                override fun onSuccess(t: ApiResult<*>?) {
                    refreshSelectedUser()
                }

                private fun refreshSelectedUser() {
                    val list = mRecommendUserAdapter.items
                    // The position was captured at tap time, so it is checked again against the
                    // current list. An index that is out of range skips the row update but still
                    // posts the event.
                    if (list != null && list!!.size > position) {
                        val de = list!!.get(position)
                        // Setting the flag to 1 marks the user as followed, and replacing the item
                        // with itself makes the adapter redraw that row.
                        de.isSelectFocus = 1
                        mRecommendUserAdapter.replaceItem(de, de)
                    }
                    EventBus.getDefault().post(DownloadModels.Error())
                }
            }
        )
    }

    private fun followSelected() {
        val list = mRecommendUserAdapter.items
        // With a null list, no request is sent and the screen just closes.
        if (list != null) {
            // JSON array of the listed users' uids
            val builder = StringBuilder()
            builder.append("[")
            var i = 0
            // Every listed user is included, whatever its isSelectFocus. For uids u1 and u2 the
            // string is ["u1","u2"], and an empty list still sends "[]".
            val size = list.size
            while (i < size) {
                builder.append("\"" + list.get(i).uid + "\"")
                // This adds a comma after each uid except the last.
                if (i < list.size - 1) {
                    builder.append(",")
                }

                i++
            }

            builder.append("]")
            followUsers(builder.toString())
        }

        // finish runs right after followUsers starts the request, so the screen closes before the
        // bulk reply arrives.
        finish()
    }

    private fun followUsers(uids: String) {
        val params = HashMap<String, String>()
        // The whole array travels as a single "uids" string parameter.
        params.put("uids", uids)

        val putRequest =
            ApiRequests.newPutRequest(applicationContext, "follow") as e<ApiResult<*>>
        // Unlike the other two requests, this one is not tagged with the activity.
        putRequest.params(params)
        putRequest.execute(
            object :
                ApiCallback<ApiResult<*>>(ApiResult::class.java) {
                override fun onSuccess(t: ApiResult<*>?) {
                    // On success it posts two events, Error and then Marker.
                    EventBus.getDefault().post(DownloadModels.Error())
                    EventBus.getDefault().post(DownloadModels.Marker())
                }
            });
    }

    companion object
}
