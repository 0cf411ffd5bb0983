package com.fenmevia.belribex

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import com.lzy.okgo.model.Response as d_2
import com.fenmevia.belribex.adapter.FollowUserAdapter
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.UserInfoResult
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.RefreshLayoutHelper
import com.fenmevia.belribex.util.UserSession
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.base.BaseActivity as ActivityAnimator
import com.belribex.commons.refresh.RefreshLayout
import com.belribex.commons.util.DrawableBuilder

/**
 * Lets the user pick someone to mention: it lists the users followed by the signed-in user, or
 * search results once a keyword is submitted, and returns the tapped user's nickName to the caller
 * with RESULT_OK.
 */
class SearchMentionActivity : BaseActivity() {

    /**
     * Next page to request. reload resets it to 1, and it advances only when a page comes back
     * non-empty.
     */
    private var pageIndex = 1
    private lateinit var userAdapter: FollowUserAdapter
    private lateinit var userList: ArrayList<UserInfoResult>
    /**
     * Uid of the signed-in user, read at the end of initData. While it is null the pull-to-refresh
     * listener does nothing.
     */
    private var currentUserName: String? = null
    /**
     * Null means the followed-users list is shown; otherwise it holds the last submitted non-blank
     * search text.
     */
    private var searchKeyword: String? = null
    /**
     * Generation counter that reload increments. Each request captures it and drops its success
     * result if it has changed, so a late page from an earlier list is never merged into the
     * current one.
     */
    private var requestId = 0

    /**
     * Styles the search box background and then calls initData directly; initView is not invoked
     * from here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_mention)
        DrawableBuilder.create()
            .cornerRadius(this, 16.75f)
            .solidColor("#f2f4f7")
            .into(findViewById<View>(R.id.viewEditBg))
        initData()
    }

    /**
     * Applies the same 16.75 corner radius and #f2f4f7 fill that onCreate applies.
     */
    override fun initView() {
        DrawableBuilder.create()
            .cornerRadius(this, 16.75f)
            .solidColor("#f2f4f7")
            .into(findViewById<View>(R.id.viewEditBg))
    }

    /**
     * After finishing, calls pushVertical with false; start makes the matching call with true.
     */
    override fun finish() {
        super.finish()
        ActivityAnimator.pushVertical(this, false)
    }

    override fun initData() {
        findViewById<ImageView>(R.id.ivCancel).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.ivSearchClear).setOnClickListener {
            findViewById<EditText>(R.id.edtSearch).setText("")
        }
        findViewById<EditText>(R.id.edtSearch).setHint(R.string.search_field_hint)
        findViewById<EditText>(R.id.edtSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // The clear button is shown only for non-blank text. INVISIBLE keeps its space in
                // the layout, so the field does not shift.
                if (s.isNotBlank()) {
                    findViewById<ImageView>(R.id.ivSearchClear).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.ivSearchClear).visibility = View.INVISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // The listener returns true for every editor action, so it consumes actions even when they
        // are not IME_ACTION_SEARCH.
        findViewById<EditText>(R.id.edtSearch).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (imm.isActive) {
                    imm.hideSoftInputFromWindow(v.applicationWindowToken, 0)
                }
                val keyword = findViewById<EditText>(R.id.edtSearch).editableText
                // A whitespace-only submission such as "   " empties the field and switches back
                // to the followed-users list.
                if (keyword.isBlank()) {
                    findViewById<EditText>(R.id.edtSearch).setText("")
                    searchKeyword = null
                    reload()
                } else {
                    searchKeyword = keyword.toString()
                    reload()
                }
            }
            true
        }

        userList = ArrayList()
        userAdapter = FollowUserAdapter(this)
        // Rows are used only for picking, so the follow button is hidden.
        userAdapter.showFollowButton = false
        userAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(v: View?, position: Int) {
                // Ignores taps whose position is past the end of userList.
                if (userList.size > position) {
                    val user = userList[position]
                    // Reuses the activity's own launch intent as the result data, with the
                    // nickname stored under userNameKey.
                    intent.putExtra(userNameKey, user.nickName)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        })
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = userAdapter
        RefreshLayoutHelper.setRefreshColors(findViewById<RefreshLayout>(R.id.refreshLayout))
        findViewById<RefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // Refresh goes through reload, whose followed-users branch asserts currentUserName is
            // non-null, so it is skipped when no uid is known.
            if (currentUserName != null) {
                reload()
            }
        }
        // Load-more continues whichever list is active, at the current pageIndex, in append mode
        // (isClean false).
        findViewById<RefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            if (searchKeyword != null) {
                searchUsers(searchKeyword!!, pageIndex, false)
            } else if (currentUserName != null) {
                loadFollowing(currentUserName!!, pageIndex, false)
            }
        }

        // This must be set before reload runs, because reload's followed-users branch relies on
        // it.
        currentUserName = UserSession.getUid(this)
        reload()
    }

    private fun reload() {
        pageIndex = 1
        // Incrementing the counter invalidates every request already in flight.
        requestId++
        findViewById<RefreshLayout>(R.id.refreshLayout).setLoadMoreEnabled(true)
        // Posted to the main thread's queue, so the spinner turns on after the current work
        // finishes rather than at once.
        Handler().post { findViewById<RefreshLayout>(R.id.refreshLayout).setRefreshing(true) }
        if (searchKeyword != null) {
            searchUsers(searchKeyword!!, pageIndex, true)
        } else {
            loadFollowing(currentUserName!!, pageIndex, true)
        }
    }

    /**
     * Issues GET search/user with index, count=pageSize and the keyword. With isClean true it
     * replaces the list and stops the refresh spinner; with false it appends and stops the
     * load-more spinner.
     */
    private fun searchUsers(keyword: String, index: Int, isClean: Boolean) {
        val params = HashMap<String, String>()
        params["index"] = index.toString()
        params["count"] = pageSize.toString()
        params["keyword"] = keyword
        // Snapshot of the generation, compared in the callbacks below.
        val id = requestId
        ApiRequests.newGetRequest(this, "search/user")
            .tag(this)
            .params(params)
            .execute(object : ApiCallback<ApiResult<UserInfoResult>>(ApiResult::class.java) {
                override fun onSuccess(result: ApiResult<UserInfoResult>) {
                    if (id == requestId) handleResult(result)
                }

                override fun onError(ex: d_2<ApiResult<UserInfoResult>>?) {
                    // A failed first page of the current search empties the list, so earlier rows
                    // are not left on screen. A failed load-more page leaves the list unchanged.
                    if (isClean && id == requestId) {
                        userList.clear()
                        userAdapter.setItems(userList, true)
                    }
                }

                // Runs after success or error whatever the generation, and stops the indicator
                // that matches isClean.
                override fun onAfter() {
                    super.onAfter()
                    if (findViewById<RefreshLayout>(R.id.refreshLayout) != null) {
                        if (isClean)
                            findViewById<RefreshLayout>(R.id.refreshLayout).setRefreshing(false)
                        else
                            findViewById<RefreshLayout>(R.id.refreshLayout).setLoading(false)
                    }
                }

                private fun handleResult(jsonResult: ApiResult<UserInfoResult>) {
                    if (isClean) {
                        userList.clear()
                    }
                    val list = jsonResult.dataList
                    if (list != null && list.isNotEmpty()) {
                        // pageIndex advances only on a non-empty page, so an empty reply leaves it
                        // pointing at the same page.
                        pageIndex++
                        userList.addAll(list)
                    }
                    // A short page ends paging. With pageSize 20, a page of 13 disables load-more,
                    // while exactly 20 leaves it on; if the next request then comes back empty,
                    // that disables it.
                    if (list == null || list.size < pageSize) {
                        findViewById<RefreshLayout>(R.id.refreshLayout).setLoadMoreEnabled(false)
                    }
                    userAdapter.setItems(userList, true)
                    if (isClean) {
                        // Only a fresh list scrolls back to the top; appended pages keep the
                        // scroll position.
                        findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
                    }
                }
            })
    }

    /**
     * Issues GET follow/<username>/following with the same index/count paging as searchUsers but
     * no keyword. The callback receives the activity as a second argument.
     */
    private fun loadFollowing(username: String, index: Int, isClean: Boolean) {
        val params = HashMap<String, String>()
        params["index"] = index.toString()
        params["count"] = pageSize.toString()
        val id = requestId
        ApiRequests.newGetRequest(this, "follow/$username/following")
            .tag(this)
            .params(params)
            .execute(object : ApiCallback<ApiResult<UserInfoResult>>(ApiResult::class.java, this@SearchMentionActivity) {
                override fun onSuccess(result: ApiResult<UserInfoResult>) {
                    if (id == requestId) handleResult(result)
                }

                override fun onError(ex: d_2<ApiResult<UserInfoResult>>?) {
                    // Error handling is left to ApiCallback's default. Unlike searchUsers, the
                    // list is not cleared here.
                    super.onError(ex)
                }

                override fun onAfter() {
                    super.onAfter()
                    if (findViewById<RefreshLayout>(R.id.refreshLayout) != null) {
                        if (isClean)
                            findViewById<RefreshLayout>(R.id.refreshLayout).setRefreshing(false)
                        else
                            findViewById<RefreshLayout>(R.id.refreshLayout).setLoading(false)
                    }
                }

                private fun handleResult(jsonResult: ApiResult<UserInfoResult>) {
                    if (isClean) {
                        userList.clear()
                    }
                    val list = jsonResult.dataList
                    if (list != null && list.isNotEmpty()) {
                        pageIndex++
                        userList.addAll(list)
                    }
                    if (list == null || list.size < pageSize) {
                        findViewById<RefreshLayout>(R.id.refreshLayout).setLoadMoreEnabled(false)
                    }
                    // Unlike searchUsers, a fresh list is not scrolled back to the top.
                    userAdapter.setItems(userList, true)
                }
            })
    }


    companion object {

        /**
         * Sent as count on every request, and also the threshold below which a page counts as the
         * last one.
         */
        private var pageSize = 20
        /**
         * Intent extra key under which the chosen nickname is returned.
         */
        var userNameKey = "userName"

        /**
         * Launches the picker with request code 100. The caller reads the nickname from the result
         * intent under userNameKey.
         */
        fun start(activity: Activity) {
            activity.startActivityForResult(Intent(activity, SearchMentionActivity::class.java), 100)
            ActivityAnimator.pushVertical(activity, true)
        }

    }
}
