/*
 * Lets the user pick a topic: it shows recommended topics while no keyword is set, or paged search
 * results for the typed keyword, and a tap on a non-title row returns that topic's name to the
 * launching activity. The keyboard search action stores the keyword and calls refreshSearch, which
 * resets paging and sends the request to searchTopics or loadRecommendTopics. Pull-to-refresh and
 * load-more go down the same two paths. The keyword, pageIndex and topicList state is shared by
 * these paths, and the adapter displays topicList. initData must run before any load because it
 * creates the lateinit list and adapter.
 */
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
import com.fenmevia.belribex.adapter.TopicAdapter2
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.Topic
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.RefreshLayoutHelper
import com.belribex.commons.base.BaseActivity as ActivityAnimator
import com.belribex.commons.refresh.RefreshLayout
import com.belribex.commons.util.DrawableBuilder

class SearchTopicActivity : BaseActivity() {

    /**
     * Null means recommendation mode; it is changed only by the keyboard search action.
     */
    private var keyword: String? = null
    /**
     * Next search page to request; refreshSearch resets it to 1, and it grows only when a search
     * page returns items.
     */
    private var pageIndex = 1
    /**
     * Backing list handed to the adapter; the item click handler indexes into it, so it has to
     * match what the adapter shows.
     */
    private lateinit var topicList: ArrayList<Topic>
    private lateinit var topicAdapter: TopicAdapter2


    companion object Launcher {
        private val topicNameKey = "topicName"
        private val pageSize = 20

        /**
         * Uses request code 200, and the caller gets the topicName extra with RESULT_OK when a
         * topic is picked.
         */
        fun start(activity: Activity) {
            activity.startActivityForResult(Intent(activity, SearchTopicActivity::class.java), 200)
            ActivityAnimator.pushVertical(activity, true)
        }
    }

    /**
     * Plays the reverse of the vertical transition that start applies.
     */
    override fun finish() {
        super.finish()
        ActivityAnimator.pushVertical(this, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.be)
        DrawableBuilder.create()
                .cornerRadius(this, 16.75f)
                .solidColor("#f2f4f7")
            .into(findViewById(R.id.viewEditBg))
        // initData wires all listeners and ends with the first load.
        initData()
    }

    override fun initView() {
        DrawableBuilder.create()
            .cornerRadius(this, 16.75f)
            .solidColor("#f2f4f7")
        .into(findViewById(R.id.viewEditBg))
    }

    override fun initData() {
        findViewById<ImageView>(R.id.ivCancel).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.ivSearchClear).setOnClickListener {
            findViewById<EditText>(R.id.edtSearch).setText("")
        }
        findViewById<EditText>(R.id.edtSearch).setHint(R.string.nf)
        findViewById<EditText>(R.id.edtSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                // The clear button shows only when the text has a non-whitespace character.
                if (editable.isNotBlank()) {
                    findViewById<ImageView>(R.id.ivSearchClear).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.ivSearchClear).visibility = View.INVISIBLE
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
        })
        // The listener returns true for every action id, so the event is always consumed, but only
        // the search action reloads.
        findViewById<EditText>(R.id.edtSearch).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // 隐藏键盘
                val imm = v.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (imm.isActive) {
                    imm.hideSoftInputFromWindow(v.applicationWindowToken, 0)
                }

                val edtSearch = findViewById<EditText>(R.id.edtSearch)
                val content = edtSearch.editableText
                // A blank query empties the field and sets keyword to null, which switches the
                // list back to recommendations.
                if (content.isBlank()) {
                    findViewById<EditText>(R.id.edtSearch).setText("")
                    keyword = null
                    refreshSearch()
                } else {
                    keyword = content.toString()
                    refreshSearch()
                }
            }
            true
        }

        topicList = ArrayList()
        topicAdapter = TopicAdapter2(this)

        topicAdapter.setOnItemClickListener { view, position ->
            if (topicList.size <= position) {
                return@setOnItemClickListener
            }

            val topic = topicList[position]
            if (!topic.isTitle) {
                // The result is written into this activity's own launch intent before it is handed
                // back.
                intent.putExtra(topicNameKey, topic.topicName)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }


        // No item animator, so replacing the whole list with setItems does not animate each
        // change.
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        findViewById<RecyclerView>(R.id.recyclerView).adapter = topicAdapter

        RefreshLayoutHelper.setRefreshColors(findViewById(R.id.refreshLayout))
        findViewById<RefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            refreshSearch()
        }

        // With a keyword, load-more fetches pageIndex and appends; without one, it reloads the
        // recommendations, which replaces the list instead of paging.
        findViewById<RefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            val currentKeyword = keyword
            if (currentKeyword != null) {
                searchTopics(currentKeyword, pageIndex, false)
            } else {
                loadRecommendTopics()
            }
        }
        refreshSearch()
    }

    /**
     * Takes no paging parameters; the response replaces the whole list.
     */
    private fun loadRecommendTopics() {
        ApiRequests.newGetRequest(
            this,
            "topic/rec"
        ).tag(this).execute(object : ApiCallback<ApiResult<Topic>>(ApiResult::class.java, this) {
            override fun onSuccess(topics: ApiResult<Topic>) {
                onTopicsLoaded(topics)
            }

            override fun onError(response: d_2<ApiResult<Topic>>?) {}
            // Stops both the refreshing and the loading indicator, because this load can start
            // from refresh or from load-more.
            override fun onAfter() {
                super.onAfter()
                if (findViewById<RefreshLayout>(R.id.refreshLayout) != null) {
                    findViewById<RefreshLayout>(R.id.refreshLayout).setRefreshing(false)
                    findViewById<RefreshLayout>(R.id.refreshLayout).setLoading(false)
                }
            }

            private fun onTopicsLoaded(topics: ApiResult<Topic>) {
                topicList.clear()
                val dataList = topics.dataList
                // The title row goes at index 0 only when items came back, so 5 topics give 6 rows
                // and an empty response leaves an empty list.
                if (dataList != null && dataList.isNotEmpty()) {
                    topicList.addAll(dataList)
                    // title row above the recommended topics
                    topicList.add(0, Topic("", "", null, "", true))
                }

                // A short response turns load-more off, for example 12 topics against a page size
                // of 20; only refreshSearch turns it back on.
                if (dataList == null || dataList.size < pageSize) {
                    findViewById<RefreshLayout>(R.id.refreshLayout).setLoadMoreEnabled(false)
                }
                topicAdapter.setItems(topicList, true)
            }
        })
    }

    private fun refreshSearch() {
        // Turns load-more back on, since an earlier short page may have turned it off.
        pageIndex = 1
        findViewById<RefreshLayout>(R.id.refreshLayout)
                .setLoadMoreEnabled(true)
        // Posting defers the spinner until after the current message, for instance the layout pass
        // following the first call from onCreate.
        Handler().post {
            findViewById<RefreshLayout>(R.id.refreshLayout).isRefreshing = true
        }
        val currentKeyword = keyword
        if (currentKeyword != null) {
            searchTopics(currentKeyword, pageIndex, true)
        } else {
            loadRecommendTopics()
        }
    }

    /**
     * When reset is true, the first page replaces the list and scrolls to the top; when false,
     * results are appended to what is already loaded.
     */
    private fun searchTopics(searchKeyword: String, index: Int, reset: Boolean) {
        val map = HashMap<String, String>()
        map["index"] = index.toString()
        map["count"] = pageSize.toString()
        map["keyword"] = searchKeyword
        ApiRequests.newGetRequest(
            this,
            "search/topic"
        ).tag(this).params(map).execute(object : ApiCallback<ApiResult<Topic>>(ApiResult::class.java) {
            override fun onSuccess(topics: ApiResult<Topic>) {
                onSearchResult(topics)
            }

            override fun onError(response: d_2<ApiResult<Topic>>?) {

            }

            override fun onAfter() {
                super.onAfter()
                if (findViewById<RefreshLayout>(R.id.refreshLayout) != null) {
                    // Only the indicator for the kind of request that started this call is
                    // stopped.
                    if (reset) {
                        findViewById<RefreshLayout>(R.id.refreshLayout).isRefreshing =
                            false
                    } else {
                        findViewById<RefreshLayout>(R.id.refreshLayout).setLoading(false)
                    }
                }
            }

            private fun onSearchResult(topics: ApiResult<Topic>) {
                if (reset) {
                    topicList.clear()
                }

                val dataList = topics.dataList
                if (dataList != null && dataList.isNotEmpty()) {
                    // The index advances only on a non-empty page, so after an empty page the next
                    // load-more asks for the same index again.
                    pageIndex++
                    topicList.addAll(dataList)
                }

                if (dataList == null || dataList.isEmpty()) {
                    // placeholder entry carrying the keyword when no topic matched
                    val topic = Topic("", searchKeyword, null, "1", false)
                    topicList.add(topic)
                }

                // For example, a page of 20 with a page size of 20 leaves load-more on, while a
                // page of 7 turns it off.
                if (dataList == null || dataList.size < pageSize) {
                    findViewById<RefreshLayout>(R.id.refreshLayout).setLoadMoreEnabled(false)
                }

                topicAdapter.setItems(topicList, true)
                // Only a fresh search jumps back to the top; appended pages keep the current
                // scroll position.
                if (reset) {
                    findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
                }
            }
        })
    }
}
