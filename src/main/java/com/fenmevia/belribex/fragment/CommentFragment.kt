/*
 * Shows the comment list for one work or sticker, named by the fragment arguments, with an input
 * bar, an emoji panel and a mention picker. initView wires the input listeners, builds the emoji
 * pages and sets up the list and refresh layout, then loads the first page. Paging keeps two
 * cursors, mPage and mLastCid. appendComments advances them after each successful load, and
 * reloadComments resets them. Sending or deleting a comment triggers a reload from page one, while
 * a like is shown at once and rolled back if the request fails. mReplyUid holds the user being
 * replied to, from the reply click until the touch area is tapped.
 */
package com.fenmevia.belribex.fragment

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Space
import android.widget.TextView
import com.fenmevia.belribex.LoginActivity
import com.fenmevia.belribex.R
import com.fenmevia.belribex.ReportSheetActivity
import com.fenmevia.belribex.SearchMentionActivity
import com.fenmevia.belribex.TextReportSheetActivity
import com.fenmevia.belribex.adapter.CommentAdapter
import com.fenmevia.belribex.adapter.EmojiAdapter
import com.fenmevia.belribex.adapter.ViewPagerAdapter
import com.fenmevia.belribex.base.BaseFragment
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.CommentResult
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.DialogUtils
import com.fenmevia.belribex.util.EmojiUtils
import com.fenmevia.belribex.util.ImageUtils
import com.fenmevia.belribex.util.NicknameHelper
import com.fenmevia.belribex.util.RefreshLayoutHelper
import com.fenmevia.belribex.util.RelativeTimeFormatter
import com.fenmevia.belribex.util.UserSession
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.LoginClickListener
import com.fenmevia.belribex.widget.ToastHelper
import kotlinx.android.synthetic.main.df.*
import java.util.ArrayList
import java.util.HashMap

class CommentFragment : BaseFragment() {

    companion object {
        const val TYPE_WORK = "work"
        const val TYPE_STICKER = "sticker"
        const val EXTRA_TYPE = "type"
        const val EXTRA_ID = "id"
        const val EXTRA_KEYBOARD = "keyboard"
        private const val REQUEST_MENTION = 100
        const val PAGE_SIZE = 20

        /**
         * Arguments are read back in initView. Any type other than TYPE_WORK takes the non-work
         * request path and report type 6.
         */
        fun newInstance(type: String, id: String, showKeyboard: Boolean): CommentFragment {
            val f = CommentFragment()
            val args = Bundle()
            args.putString(EXTRA_TYPE, type)
            args.putString(EXTRA_ID, id)
            args.putBoolean(EXTRA_KEYBOARD, showKeyboard)
            f.arguments = args
            return f
        }
    }

    interface OnCommentCountListener {
        fun onCommentCountChanged(count: Int)
    }

    /**
     * Receives textCommentCount from every successfully loaded page, refreshes included.
     */
    var countListener: OnCommentCountListener? = null
    /**
     * Set only from the arguments in initView, so the fragment must be built through newInstance
     * before any load or click reads it.
     */
    private lateinit var mType: String
    private var mId: String? = null
    private var mShowKeyboard = false

    /**
     * Index of the next page to request. It starts at 1 and grows by one for each non-empty page
     * received.
     */
    private var mPage = 1
    /**
     * cid of the last comment received, sent as the paging cursor. "0" means start from the top.
     */
    private var mLastCid = "0"
    /**
     * uid sent as fuid with the next comment. "0" means a top-level comment rather than a reply.
     */
    private var mReplyUid = "0"
    /**
     * Top of edtComment on the first layout pass, used as the keyboard-closed baseline.
     */
    private var mBaseTop = 0
    private var mLayoutReady = false
    /**
     * Adapter position of the comment sent to the report sheet. It is -1 when none is pending and
     * is consumed in onActivityResult.
     */
    private var mReplyPosition = -1

    private lateinit var mEmojiViewList: ArrayList<View>
    private lateinit var mEmojiAdapter: ViewPagerAdapter

    /**
     * Lazy, so requireActivity runs only when the list is first set up, after the fragment is
     * attached.
     */
    private val mCommentAdapter by lazy {
        CommentAdapter(requireActivity())
    }

    private val mCommentActionListener = object : CommentAdapter.CommentListener {
        override fun onCommentClick(cid: String, position: Int) {
            mId?.let { likeComment(it, cid, position) }
        }

        // Puts the input into reply mode: the next send carries this uid, and the hint shows
        // string n1 followed by the nickname.
        override fun onReplyClick(cid: String, uid: String, nickname: String) {
            mReplyUid = uid
            val hint = "${getString(R.string.n1)} $nickname: "
            edtComment.hint = hint
            edtComment.requestFocus()
            val imm = edtComment.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(edtComment, InputMethodManager.SHOW_FORCED)
        }

        override fun onCommentLongClick(cid: String, position: Int) {
            // Does nothing when the adapter has no list or the position is past its end.
            val data = mCommentAdapter.items ?: return
            if (data.size > position) {
                val uid = UserSession.getUid(activity)
                // The user's own comment offers a delete confirmation. Anyone else's opens the
                // text report sheet.
                if (uid != null && uid == data[position].uid) {
                    DialogUtils.showSimpleDialog(
                        requireActivity(),
                        getString(R.string.dc),
                        getString(R.string.cv),
                        DialogInterface.OnClickListener { dialog, _ ->
                            mId?.let {
                                dialog.dismiss()
                                deleteComment(it, cid)
                            }
                        }
                    )
                } else {
                    // Remembered so that a successful report result can open a reply to the same
                    // comment.
                    mReplyPosition = position
                    // Report type 2 for works, 6 for every other type.
                    val type = if (mType == TYPE_WORK) 2 else 6
                    TextReportSheetActivity.start(
                        this@CommentFragment,
                        ReportSheetActivity.ReportParams(
                            type,
                            null,
                            data[position].cid
                        ),
                        data[position].content
                    )
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.df, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onViewClick(view: View) {
    }

    override fun initView() {
        ivMention.setOnClickListener(MentionClickListener(activity))
        setupInputListeners()
        setupEmojiPanel()
        setupRecyclerView()

        // mType is assigned before loadComments, which builds its path from it.
        arguments?.let { args ->
            mType = args.getString(EXTRA_TYPE)
            mId = args.getString(EXTRA_ID)
            mId?.let { loadComments(it, mPage, mLastCid, false) }
            mShowKeyboard = args.getBoolean(EXTRA_KEYBOARD, false)
            if (mShowKeyboard) {
                // The 500 ms delay lets the view settle before the keyboard is forced open. The
                // view check skips it if the view was destroyed meanwhile.
                Handler().postDelayed({
                    view ?: return@postDelayed
                    val imm = edtComment.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(edtComment, InputMethodManager.SHOW_FORCED)
                }, 500)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard()
    }

    /**
     * Only acts when the fragment was created with the keyboard flag set.
     */
    fun showKeyboard() {
        if (mShowKeyboard) {
            edtComment.requestFocus()
            val imm = edtComment.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(edtComment, InputMethodManager.SHOW_FORCED)
        }
    }

    fun hideKeyboard() {
        val imm = edtComment.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive) {
            imm.hideSoftInputFromWindow(edtComment.windowToken, 0)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Inserts the chosen name at the cursor, padded with spaces, then moves the cursor to the
        // end of the text.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_MENTION && data != null) {
            val name = data.getStringExtra(SearchMentionActivity.userNameKey)
            if (name != null) {
                edtComment.text.insert(edtComment.selectionStart, " @$name ")
                edtComment.setSelection(edtComment.editableText.length)
            }
        }
        // Reply to the comment that was picked before the report sheet was opened
        if (resultCode == Activity.RESULT_OK && requestCode == 20020 && mReplyPosition != -1) {
            // Posting defers the reply setup until after the result callback returns, then clears
            // the pending position.
            edtComment.post {
                val bean = mCommentAdapter.getItem(mReplyPosition)
                mCommentActionListener.onReplyClick(bean.cid ?: "", bean.uid ?: "", bean.nickName ?: "")
                mReplyPosition = -1
            }
        }
    }

    private fun setupInputListeners() {
        edtComment.requestFocus()
        edtComment.imeOptions = EditorInfo.IME_ACTION_SEND
        // Hides the keyboard, then requires login and a bound phone before sending. Non-blank text
        // is sent, and blank text only shows a toast. The listener returns true for every action,
        // so none falls through to default handling.
        edtComment.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (imm.isActive) {
                    imm.hideSoftInputFromWindow(v.applicationWindowToken, 0)
                }
                if (!UserSession.isLoggedIn(activity)) {
                    LoginActivity.start(requireActivity())
                } else if (!UserSession.isPhoneBound(activity)) {
                    LoginActivity.Launcher.startWithOptions(requireActivity(), "bindPhoneForce", false, null, 100)
                } else {
                    val content = edtComment.editableText
                    if (content.isNotBlank()) {
                        mId?.let { sendComment(it, mReplyUid, content.toString()) }
                    } else {
                        ToastHelper.makeToast(activity, R.string.b9, 1500).show()
                    }
                    // Cleared even when blank. mReplyUid is not reset here, so later comments keep
                    // replying to the same user until the touch area is tapped.
                    edtComment.setText("")
                }
            }
            true
        }

        edtComment.setOnClickListener {
            vpEmoji.visibility = View.GONE
            indicator.visibility = View.GONE
            ivSwitchInput.setImageResource(R.drawable.oj)
            edtComment.requestFocus()
            val imm = ivSwitchInput.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(edtComment, InputMethodManager.SHOW_FORCED)
        }

        // Runs on every layout pass. For example, a baseline top of 1500 and a current top of 900
        // give 600 > 100, so the touch area is shown. It is hidden again once the input drops back
        // within 100 px.
        edtComment.viewTreeObserver.addOnGlobalLayoutListener {
            if (!mLayoutReady) {
                mLayoutReady = true
                mBaseTop = edtComment.top
            }
            // The input moving up by more than 100px means the keyboard is open
            if (mBaseTop - edtComment.top > 100) {
                viewTouchArea.visibility = View.VISIBLE
            } else {
                viewTouchArea.visibility = View.GONE
            }
        }

        // Toggles between the emoji panel and the soft keyboard, swapping the icon between nu and
        // oj to match.
        ivSwitchInput.setOnClickListener {
            val imm = edtComment.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (vpEmoji.visibility == View.GONE) {
                vpEmoji.visibility = View.VISIBLE
                indicator.visibility = View.VISIBLE
                ivSwitchInput.setImageResource(R.drawable.nu)
                if (imm.isActive) {
                    imm.hideSoftInputFromWindow(edtComment.applicationWindowToken, 0)
                }
            } else {
                vpEmoji.visibility = View.GONE
                indicator.visibility = View.GONE
                ivSwitchInput.setImageResource(R.drawable.oj)
                edtComment.requestFocus()
                imm.showSoftInput(edtComment, InputMethodManager.SHOW_FORCED)
            }
        }

        // Tapping outside leaves reply mode, restores hint bz and closes both the keyboard and the
        // emoji panel.
        viewTouchArea.setOnClickListener {
            mReplyUid = "0"
            edtComment.hint = getString(R.string.bz)
            val imm = edtComment.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (imm.isActive) {
                imm.hideSoftInputFromWindow(edtComment.applicationWindowToken, 0)
            }
            vpEmoji.visibility = View.GONE
            indicator.visibility = View.GONE
            viewTouchArea.visibility = View.GONE
        }
    }

    private fun setupEmojiPanel() {
        mEmojiViewList = ArrayList()
        mEmojiAdapter = ViewPagerAdapter(mEmojiViewList)
        vpEmoji.adapter = mEmojiAdapter
        // One ViewPager page per row of EmojiUtils.emojiTable, each shown as a 7-column grid.
        for (page in EmojiUtils.emojiTable.indices) {
            val emojiAdapter = EmojiAdapter(requireActivity())
            emojiAdapter.listener = object : EmojiAdapter.OnEmojiClickListener {
                override fun onEmojiSelected(emoji: Int) {
                    // 1111111 stands for the delete key
                    if (emoji == 1111111) {
                        EmojiUtils.deleteLastEmoji(edtComment)
                    } else {
                        // Appends at the end of the text whatever the cursor position.
                        // Character.toChars yields a surrogate pair for code points above 0xFFFF.
                        val content = edtComment.editableText.toString() + String(Character.toChars(emoji))
                        edtComment.setText(content)
                        edtComment.setSelection(content.length)
                    }
                }
            }
            val rv = RecyclerView(requireActivity())
            rv.itemAnimator = null
            rv.layoutManager = GridLayoutManager(activity, 7, GridLayoutManager.VERTICAL, false)
            rv.adapter = emojiAdapter
            emojiAdapter.setItems(EmojiUtils.emojiTable[page].toList(), true)
            mEmojiViewList.add(rv)
        }
        // Notified once all pages are added, and the indicator is bound only after the pager has
        // its pages.
        mEmojiAdapter.notifyDataSetChanged()
        indicator.setViewPager(vpEmoji)
    }

    private fun setupRecyclerView() {
        mCommentAdapter.listener = mCommentActionListener
        recyclerView.itemAnimator = null
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = mCommentAdapter
        RefreshLayoutHelper.setRefreshColors(refreshLayout)
        // Pull-to-refresh restarts from page one, while load-more continues from the current page
        // and cid cursor.
        refreshLayout.setOnRefreshListener {
            mId?.let { reloadComments() }
        }
        refreshLayout.setOnLoadMoreListener {
            mId?.let { loadComments(it, mPage, mLastCid, false) }
        }
    }

    /**
     * Requests PAGE_SIZE comments at page index and cursor cid. Works use the /comment/text path
     * and other types use /comment. Errors leave the cursors unchanged, so the next load-more asks
     * for the same page again.
     */
    private fun loadComments(id: String, page: Int, cid: String, isRefresh: Boolean) {
        val params = HashMap<String, String>()
        params["index"] = page.toString()
        params["count"] = PAGE_SIZE.toString()
        params["cid"] = cid
        val path = if (mType == TYPE_WORK) {
            "$mType/$id/comment/text"
        } else {
            "$mType/$id/comment"
        }
        ApiRequests.newGetRequest(activity, path)
            .params(params)
            .tag(this)
            .execute(object : ApiCallback<ApiResult<CommentResult>>(ApiResult::class.java, this) {
                override fun onSuccess(result: ApiResult<CommentResult>) {
                    applyCommentPage(result.data, isRefresh)
                }

                override fun onError(error: com.lzy.okgo.model.Response<ApiResult<CommentResult>>?) {
                }

                // Stops whichever spinner matches the request. The null check covers a view
                // already destroyed when the response arrives.
                override fun onAfter() {
                    super.onAfter()
                    refreshLayout?.let {
                        if (isRefresh) it.setRefreshing(false) else it.setLoading(false)
                    }
                }
            })
    }

    /**
     * A response without data changes nothing, neither the count nor the list.
     */
    private fun applyCommentPage(data: CommentResult?, isRefresh: Boolean) {
        data?.let {
            val commentCount = it.textCommentCount
            countListener?.onCommentCountChanged(commentCount)
            bindAuthorInfo(it)
            appendComments(it, isRefresh)
        }
    }

    /**
     * Re-binds the author header on every loaded page, including load-more pages.
     */
    private fun bindAuthorInfo(data: CommentResult) {
        val avatar = layoutAuthorInfo.findViewById<View>(R.id.p9)
        val name = layoutAuthorInfo.findViewById<View>(R.id.qa)
        val desc = layoutAuthorInfo.findViewById<TextView>(R.id.a2t)
        val time = layoutAuthorInfo.findViewById<TextView>(R.id.a59)
        val space = layoutAuthorInfo.findViewById<Space>(R.id.yh)
        space.visibility = View.GONE

        ImageUtils.bindProfileItem(
            avatar,
            data.uAvatar,
            data.decoration,
            data.tag,
            data.uid,
            activity
        )

        val nickname = data.nickName
        val vipInfo = data.vipInfo
        NicknameHelper.bindNicknameInLayout(
            name,
            nickname ?: "",
            vipInfo,
            ContextCompat.getColor(name.context, R.color.bo)
        )

        // The description row is hidden when the text is null or blank.
        if (data.desc == null || data.desc.isNullOrBlank()) {
            desc.visibility = View.GONE
        } else {
            desc.text = data.desc
            desc.visibility = View.VISIBLE
        }
        RelativeTimeFormatter.setRelativeTime(activity, time, data.postTime)

        // After layout, the header's measured height is written back as a fixed height.
        layoutAuthorInfo.post {
            val h = layoutAuthorInfo.height
            val params = layoutAuthorInfo.layoutParams as ConstraintLayout.LayoutParams
            params.height = h
            layoutAuthorInfo.layoutParams = params
        }
    }

    /**
     * On refresh the list and cursors are reset before new items are added. For example, a refresh
     * returning 20 items clears the list, sets mPage to 1 then 2 and stores the last cid. A later
     * page of 12 items disables load-more until reloadComments enables it again.
     */
    private fun appendComments(data: CommentResult, isRefresh: Boolean) {
        if (isRefresh) {
            mCommentAdapter.clear(true)
            mPage = 1
            mLastCid = "0"
        }
        val list = data.list
        if (!list.isNullOrEmpty()) {
            mPage++
            mLastCid = list[list.size - 1].cid ?: "0"
            mCommentAdapter.addItems(list)
        }
        // A null or short page is taken as the end of the list.
        if (list == null || list.size < PAGE_SIZE) {
            refreshLayout.setLoadMoreEnabled(false)
        }
    }

    /**
     * Optimistic like: the item is marked liked and its count goes up by one before the request.
     * For example, "4" becomes "5" and returns to "4" on error.
     */
    private fun likeComment(id: String, cid: String, position: Int) {
        val data = mCommentAdapter.items
        val comment = if (data != null && data.size > position) data[position] else null
        val oldLike = comment?.isLike
        val oldCount = comment?.likeCount
        if (comment != null) {
            comment.isLike = 1
            comment.likeCount = (comment.likeCount.toInt() + 1).toString()
            mCommentAdapter.replaceItem(comment, comment)
        }
        val path = "$mType/$id/comment/$cid/like"
        ApiRequests.newPutRequest(activity, path)
            .tag(this)
            .execute(object : ApiCallback<ApiResult<CommentResult>>(ApiResult::class.java, this) {
                override fun onSuccess(result: ApiResult<CommentResult>) {
                }

                override fun onError(error: com.lzy.okgo.model.Response<ApiResult<CommentResult>>?) {
                    // Rollback happens only if the item is still in the adapter, since a reload
                    // may have replaced the list.
                    if (comment != null && oldLike != null && oldCount != null && mCommentAdapter.items?.contains(comment) == true) {
                        comment.isLike = oldLike
                        comment.likeCount = oldCount
                        mCommentAdapter.replaceItem(comment, comment)
                    }
                }
            })
    }

    /**
     * Always posts to the /comment/text path whatever the type. Success reloads the list from page
     * one, and a failure leaves the list as it was.
     */
    private fun sendComment(id: String, uid: String, text: String) {
        val params = HashMap<String, String>()
        params["fuid"] = uid
        params["content"] = text
        val path = "$mType/$id/comment/text"
        ApiRequests.newPostRequest(activity, path)
            .tag(this)
            .params(params)
            .execute(object : ApiCallback<ApiResult<CommentResult>>(ApiResult::class.java, this) {
                override fun onSuccess(result: ApiResult<CommentResult>) {
                    reloadComments()
                }
            })
    }

    /**
     * On success the whole list is reloaded rather than removing the single item.
     */
    private fun deleteComment(id: String, cid: String) {
        val path = "$mType/$id/comment/$cid"
        ApiRequests.newDeleteRequest(activity, path)
            .tag(this)
            .execute(object : ApiCallback<ApiResult<CommentResult>>(ApiResult::class.java, this) {
                override fun onSuccess(result: ApiResult<CommentResult>) {
                    reloadComments()
                }
            })
    }

    /**
     * Load-more is re-enabled first because a short earlier page may have turned it off. Callers
     * reach this only after a request made with a non-null mId.
     */
    private fun reloadComments() {
        refreshLayout.setLoadMoreEnabled(true)
        loadComments(mId!!, 1, "0", true)
    }

    /**
     * Opens the mention search. The chosen name comes back through onActivityResult under
     * REQUEST_MENTION.
     */
    inner class MentionClickListener(activity: Activity?) : LoginClickListener(activity) {
        public override fun onClickAllowed() {
            val intent = Intent(this@CommentFragment.activity, SearchMentionActivity::class.java)
            startActivityForResult(intent, REQUEST_MENTION)
        }
    }
}
