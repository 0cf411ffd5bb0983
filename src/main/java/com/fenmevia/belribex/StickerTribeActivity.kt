/*
 * Shows sticker categories as server-loaded tabs in a pager and adds a search bar that offers
 * keyword suggestions, search results, a history panel and a sticker preview panel, each placed on
 * top of the pager. Typing restarts a 200 ms timer on the shared handler, and when it fires
 * SearchRunnable asks the API for suggestion words and fills the suggestion list. Picking a
 * suggestion or pressing the keyboard's search key goes through search(), which shows the results
 * fragment and saves the word to history. A global layout listener detects the soft keyboard
 * opening and shows the history fragment. The fragment fields are refreshed by tag lookup before
 * use, and onBackPressed closes the preview, then the search results, then the history panel,
 * before leaving the activity.
 */
package com.fenmevia.belribex

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.Space
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.flyco.tablayout.SlidingTabLayout
import com.fenmevia.belribex.ResourceIds.ViewIds
import com.fenmevia.belribex.adapter.FragmentListAdapter
import com.fenmevia.belribex.adapter.KeywordHighlightAdapter as StickerTribeSearchListAdapter
import com.fenmevia.belribex.base.LazyLoadActivity
import com.fenmevia.belribex.edit.entity.StickerInfo
import com.fenmevia.belribex.entity.MediaItem
import com.fenmevia.belribex.entity.PhotoProduct
import com.fenmevia.belribex.entity.QuickSearchBean
import com.fenmevia.belribex.entity.TabBanner
import com.fenmevia.belribex.fragment.SearchStickerFragment
import com.fenmevia.belribex.fragment.StickerListFragment
import com.fenmevia.belribex.fragment.StickerTribeFragment
import com.fenmevia.belribex.fragment.StickerListFragment2 as StickerTribeTabFragment
import com.fenmevia.belribex.util.DensityUtil
import com.fenmevia.belribex.util.LoginClickListener
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.util.BelribexApi
import com.fenmevia.belribex.widget.ToastHelper
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.util.DrawableBuilder

class StickerTribeActivity : LazyLoadActivity() {

    /**
     * Entry point for other activities, so callers do not need to know the extra key.
     */
    companion object Launcher {

        private const val TYPE_STICKER = "1"
        private const val TYPE_SEARCH = "2"
        private const val TYPE_OTHER = "3"
        /**
         * Extra key under which start() stores the caller's type value.
         */
        private var typeKey = "type"

        /**
         * Starts the activity with the type extra, then calls pushHorizontal with true, matching
         * the call with false in finish().
         */
        fun start(activity: Activity, type: String) {
            val intent = Intent(activity, StickerTribeActivity::class.java).apply {
                putExtra(typeKey, type)
            }
            activity.startActivity(intent)
            pushHorizontal(activity, true)
        }
    }

    /**
     * Stays null until a tab load succeeds, which lets shouldLoad() tell whether the tabs are
     * already built.
     */
    private var pagerAdapter: FragmentListAdapter? = null

    /**
     * Refreshed by tag lookup in showStickerPreview; onBackPressed checks it first, so an open
     * preview is closed before anything else.
     */
    private var stickerPreviewFragment: StickerListFragment? = null

    //贴纸历史页
    private var historyFragment: StickerTribeFragment? = null

    /**
     * Set in search() by tag lookup or creation; its shown state decides how the text watcher and
     * the back key behave.
     */
    private var searchFragment: SearchStickerFragment? = null
    private var tabFragments: ArrayList<Fragment>? = null

    /**
     * Visible-frame height from the last layout pass; 0 means nothing has been measured yet, so
     * the first pass only records a value.
     */
    private var lastWindowHeight = 0

    /**
     * Built with no arguments on the thread that creates the activity, so the debounced runnable
     * later runs on that same thread.
     */
    private val handler = Handler()
    private val debounceDelay: Long = 200 // 防抖时间（200毫秒）

    private val mStickerTribeSearchListAdapter: StickerTribeSearchListAdapter by lazy {
        StickerTribeSearchListAdapter(this)
    }

    /**
     * One shared instance, so removeCallbacks in the watcher and in onDestroy can cancel exactly
     * the request that is waiting.
     */
    private val mWordRequestRunnable: Runnable by lazy { SearchRunnable() }

    /**
     * Debounces suggestion requests: each non-blank change cancels the pending runnable and posts
     * it again. Typing "cat" quickly sends one request 200 ms after the "t". Blank text hides the
     * clear icon and the suggestion list. Any edit while search results are shown also hides the
     * results, which is why search() detaches this watcher while it sets the text itself.
     */
    private val mTextWatcher by lazy {
        object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (!s.isNullOrBlank()) {
                    findViewById<ImageView>(ViewIds.iv_delete).visibility = View.VISIBLE
                    // Remove any previously posted runnable
                    handler.removeCallbacks(mWordRequestRunnable)
                    // Post a new delayed runnable
                    handler.postDelayed(mWordRequestRunnable, debounceDelay)
                } else {
                    findViewById<ImageView>(ViewIds.iv_delete).visibility = View.INVISIBLE
                    findViewById<RecyclerView>(ViewIds.rv_search_list).visibility = View.GONE
                }
                if (searchFragment != null && isFragmentShown(searchFragment)) {
                    showOrHideFragment(searchFragment, 0, 0, false)
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        }
    }

    /**
     * Reads the field's trimmed text when it runs, not when it was posted, so it always requests
     * the latest word.
     */
    private inner class SearchRunnable : Runnable {

        /**
         * The result check also tests that the field is still non-blank, because the user may
         * clear it while the request is in flight. An empty result leaves the list's visibility as
         * it is. The keyword is set before the items are replaced.
         */
        override fun run() {
            val input = findViewById<EditText>(ViewIds.edtSearch).text.toString().trim()
            BelribexApi.searchLinkWords(
                this@StickerTribeActivity,
                input
            ) { results ->
                if (results.isNotEmpty() && findViewById<EditText>(ViewIds.edtSearch).text.isNotBlank()) {
                    findViewById<RecyclerView>(ViewIds.rv_search_list).visibility = View.VISIBLE
                    mStickerTribeSearchListAdapter.keyword = input
                    mStickerTribeSearchListAdapter.setItems(results,true)
                }
            }
        }

    }

    /**
     * Detects the soft keyboard from changes in the visible window frame. The Rect is reused on
     * every layout pass.
     */
    private val mViewTreeObserver by lazy {
        object : ViewTreeObserver.OnGlobalLayoutListener {
            private val r = Rect()

            /**
             * heightDiff is the root height minus the visible frame height. With a 2000 px root
             * and an 1100 px visible frame, the difference is 900, which is over 300, so history
             * is shown. The check runs only when the visible height has changed since the last
             * pass. When the keyboard closes, the difference falls below the threshold and only
             * the stored height is updated, so this listener never hides history.
             */
            override fun onGlobalLayout() {
                val window = window
                val rootView = window.decorView
                rootView.getWindowVisibleDisplayFrame(r)
                val root = rootView.rootView
                val heightDiff = root.height - (r.bottom - r.top)
                if (lastWindowHeight == 0) {
                    lastWindowHeight = r.height()
                } else if (lastWindowHeight != r.height()) {
                    // A large height difference means the soft keyboard is shown
                    if (heightDiff > 300) {
                        setHistoryVisible(true)
                    }
                    lastWindowHeight = r.height()
                }
            }
        }
    }

    /**
     * Returns true until a tab load has built the pager adapter, so a successful load is not
     * repeated.
     */
    override fun shouldLoad(): Boolean {
        return pagerAdapter == null
    }

    /**
     * Builds one tab fragment and one title per server tab, then binds the pager and the tab
     * strip. It does the same work as lazyLoad(). A null or empty tab list returns early and
     * leaves the UI as it is.
     */
    override fun showOffline() {
        BelribexApi.getStickerTabs(this) { result ->
            if (result.tab.isNullOrEmpty()) {
                return@getStickerTabs
            }
            tabFragments = ArrayList()
            val titles: Array<String?> = arrayOfNulls(result.tab!!.size)
            result.tab?.forEachIndexed { index, tab ->
                val isFirst = index == 0
                titles[index] = tab.tab_name

                // Pad the banner list with copies of its last and first items for looping
                tab.banner?.also { list ->
                    if (list.size > 1) {
                        val last = list[list.size - 1]
                        list.add(0, TabBanner(last!!.id, last.name, last.image, last.jump_content))

                        val first = list[1]
                        list.add(TabBanner(first!!.id, first.name, first.image, first.jump_content))
                    }
                }

                // Only index 0 is passed isFirst = true. Null banner entries are dropped before
                // the list reaches the fragment.
                tabFragments?.add(
                    StickerTribeTabFragment.newInstance(
                        tab.sticker_clan_tab_category_id,
                        tab.id,
                        tab.banner?.filterNotNull(),
                        isFirst
                    )
                )
            }
            if (tabFragments!!.isNotEmpty()) {
                pagerAdapter =
                    FragmentListAdapter(supportFragmentManager, tabFragments!!)
                findViewById<ViewPager>(ViewIds.vpSticker).adapter = pagerAdapter
                findViewById<SlidingTabLayout>(ViewIds.tabLayout).setViewPager(
                    findViewById(ViewIds.vpSticker),
                    titles
                )
                pagerAdapter?.notifyDataSetChanged()
                findViewById<View>(ViewIds.view_line).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Same flow as showOffline(): a null or empty tab list returns early, otherwise each tab's
     * banners are padded from [A,B,C] to [C,A,B,C,A] and the pager and tab strip are bound.
     */
    override fun lazyLoad() {
        BelribexApi.getStickerTabs(this) { result ->
            if (result.tab.isNullOrEmpty()) {
                return@getStickerTabs
            }
            tabFragments = ArrayList()
            val titles: Array<String?> = arrayOfNulls(result.tab!!.size)
            result.tab?.forEachIndexed { index, tab ->
                val isFirst = index == 0
                titles[index] = tab.tab_name

                // Pad the banner list with copies of its last and first items for looping
                tab.banner?.also { list ->
                    if (list.size > 1) {
                        val last = list[list.size - 1]
                        list.add(0, TabBanner(last!!.id, last.name, last.image, last.jump_content))

                        val first = list[1]
                        list.add(TabBanner(first!!.id, first.name, first.image, first.jump_content))
                    }
                }

                tabFragments?.add(
                    StickerTribeTabFragment.newInstance(
                        tab.sticker_clan_tab_category_id,
                        tab.id,
                        tab.banner?.filterNotNull(),
                        isFirst
                    )
                )
            }
            if (tabFragments!!.isNotEmpty()) {
                pagerAdapter =
                    FragmentListAdapter(supportFragmentManager, tabFragments!!)
                findViewById<ViewPager>(ViewIds.vpSticker).adapter = pagerAdapter
                findViewById<SlidingTabLayout>(ViewIds.tabLayout).setViewPager(
                    findViewById(ViewIds.vpSticker),
                    titles
                )
                pagerAdapter?.notifyDataSetChanged()
                findViewById<View>(ViewIds.view_line).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Uses the search field's window token, so it works whichever view has focus.
     */
    fun hideKeyboard() {
        val imm: InputMethodManager = findViewById<EditText>(ViewIds.edtSearch).context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive) {
            imm.hideSoftInputFromWindow(
                findViewById<EditText>(ViewIds.edtSearch).applicationWindowToken,
                0
            )
        }
    }

    /**
     * Showing history switches the header to cancel mode unless search results are already
     * visible. It reuses the fragment found under its tag, or adds a new one into container
     * R.id.gs. Hiding history restores the back arrow and clears the field, and the watcher then
     * hides the suggestion list.
     */
    private fun setHistoryVisible(visible: Boolean) {
        if (visible) {

            if (searchFragment == null || !isFragmentShown(searchFragment)) {
                setBackButtonMode(false)
            }

            historyFragment =
                findFragmentByTag("StickerTribeHistoryFragment") as? StickerTribeFragment?
            if (historyFragment == null) {
                historyFragment = StickerTribeFragment()
                addFragment(
                    historyFragment!!,
                    R.id.gs,
                    "StickerTribeHistoryFragment",
                    true
                )
            } else {
                if (!isFragmentShown(historyFragment)) {
                    toggleFragment(historyFragment)
                }
            }
        } else {

            setBackButtonMode(true)

            if (isFragmentShown(historyFragment)) {
                toggleFragment(historyFragment)
            }
            findViewById<EditText>(ViewIds.edtSearch).setText("")
        }
    }

    /**
     * true shows the back arrow and hides the cancel text; false does the opposite.
     */
    private fun setBackButtonMode(isEdit: Boolean) {
        if (isEdit) {
            findViewById<ImageView>(ViewIds.iv_back).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.tv_cancel).visibility = View.GONE
        } else {
            findViewById<ImageView>(ViewIds.iv_back).visibility = View.GONE
            findViewById<TextView>(ViewIds.tv_cancel).visibility = View.VISIBLE
        }
    }

    /**
     * Runs one search for the word: hides the keyboard and the suggestions, fills the field and
     * puts the cursor at the end. It then shows the results fragment, which is created with
     * isLoadRecommendSticker set to false if no fragment exists under its tag.
     */
    fun search(work: String) {
        hideKeyboard()

        findViewById<RecyclerView>(ViewIds.rv_search_list).visibility = View.GONE
        // Detached while the text is set here, so this setText neither schedules a suggestion
        // request nor hides the results fragment that is about to be shown.
        findViewById<EditText>(ViewIds.edtSearch).removeTextChangedListener(mTextWatcher)
        findViewById<EditText>(ViewIds.edtSearch).setText(work)
        findViewById<ImageView>(ViewIds.iv_delete).visibility = View.VISIBLE
        findViewById<EditText>(ViewIds.edtSearch).setSelection(work.length)
        setBackButtonMode(true)

        searchFragment =
            findFragmentByTag("SearchStickerFragment") as? SearchStickerFragment?
        if (searchFragment == null) {
            val fragment = SearchStickerFragment()
            val bundle = Bundle()
            bundle.putBoolean("isLoadRecommendSticker", false)
            fragment.arguments = bundle
            searchFragment = fragment
            addFragment(
                searchFragment!!,
                R.id.gs,
                "SearchStickerFragment",
                true
            )
        } else {
            if (!isFragmentShown(searchFragment)) {
                toggleFragment(searchFragment)
            }
        }
        // shouldLoad() is called before search(work) on the same fragment, in that order.
        searchFragment?.shouldLoad()
        searchFragment?.search(work)

        findViewById<EditText>(ViewIds.edtSearch).addTextChangedListener(mTextWatcher)

        // The word is added to the history panel only when saveSearchWord returns true and the
        // panel already exists.
        if (BelribexApi.saveSearchWord(this, work)) {
            historyFragment?.addHistoryKey(work)
        }
    }

    /**
     * initView() runs before initData(); both need the views from setContentView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bm)
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.e6))
        StatusBarHelper.setDarkStatusBarMode(this)
        initView()
        initData()
    }

    /**
     * Removes the layout listener and any pending suggestion request, so neither runs after the
     * activity is destroyed.
     */
    override fun onDestroy() {
        findViewById<ConstraintLayout>(ViewIds.cl_layout).viewTreeObserver.removeOnGlobalLayoutListener(mViewTreeObserver)
        handler.removeCallbacks(mWordRequestRunnable)
        super.onDestroy()
    }

    /**
     * Calls pushHorizontal with false after finishing, the counterpart of the call in start().
     */
    override fun finish() {
        super.finish()
        pushHorizontal(this, false)
    }

    override fun initView() {

        // The back arrow and the cancel text share one behavior: hide the keyboard, then run the
        // layered back handling in onBackPressed.
        findViewById<ImageView>(ViewIds.iv_back).setOnClickListener {
            hideKeyboard()
            onBackPressed()
        }

        findViewById<EditText>(ViewIds.edtSearch).addTextChangedListener(mTextWatcher)
        findViewById<ConstraintLayout>(ViewIds.cl_layout).viewTreeObserver.addOnGlobalLayoutListener(
            mViewTreeObserver
        )

        findViewById<TextView>(ViewIds.tv_cancel).setOnClickListener {
            hideKeyboard()
            onBackPressed()
        }

        findViewById<ImageView>(ViewIds.iv_delete).setOnClickListener {
            findViewById<EditText>(ViewIds.edtSearch).setText("")
        }

        // Only the search action is handled. Blank input clears the field and shows a short toast,
        // otherwise the text goes to search(). The listener returns true for every action, so all
        // editor actions are consumed.
        findViewById<EditText>(ViewIds.edtSearch).setOnEditorActionListener { textView, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val imm: InputMethodManager = textView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (imm.isActive) {
                    imm.hideSoftInputFromWindow(textView.applicationWindowToken, 0)
                }
                val inputText = findViewById<EditText>(ViewIds.edtSearch).editableText
                if (inputText.isBlank()) {
                    findViewById<EditText>(ViewIds.edtSearch).setText("")
                    ToastHelper.makeToast(
                        this@StickerTribeActivity,
                        R.string.b9,
                        1500
                    ).show()
                } else {
                    search(inputText.toString())
                }
            }
            true
        }

        findViewById<RecyclerView>(ViewIds.rv_search_list).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.rv_search_list).adapter = mStickerTribeSearchListAdapter

        // Items are cast to QuickSearchBean, and the name must be non-null, because it is
        // unwrapped with !!.
        mStickerTribeSearchListAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val word = (mStickerTribeSearchListAdapter.getItem(position) as QuickSearchBean)
                search(word.name!!)
            }
        })

        //增加viewPager的缓存页面数
        findViewById<ViewPager>(ViewIds.vpSticker).offscreenPageLimit = 2
    }

    override fun initData() {

        // Shifts the header views down by the status bar offset, with extra spacing of 14dp and
        // 4dp.
        StatusBarHelper.applyStatusBarTopMarginOffset(
            findViewById<Space>(ViewIds.sp_back),
            DensityUtil.dp2px(this, 14f)
        )
        StatusBarHelper.applyStatusBarTopMarginOffset(
            findViewById<ImageView>(ViewIds.iv_back),
            DensityUtil.dp2px(this, 4f)
        )
        StatusBarHelper.applyStatusBarTopMargin(findViewById<FrameLayout>(ViewIds.fl_sticker_des))

        // Gives the search bar background rounded corners and a light solid fill.
        DrawableBuilder.create()
            .cornerRadius(this, 48f)
            .solidColor("#F2F4F7")
            .into(findViewById<View>(ViewIds.view_bg))

        // onClickAllowed opens the post screen only when LoginClickListener lets the click
        // through.
        findViewById<ImageView>(ViewIds.ivPost).setOnClickListener(object : LoginClickListener(this@StickerTribeActivity) {
            override fun onClickAllowed() {
                PostStickerActivity.start(this@StickerTribeActivity)
            }
        })

    }

    /**
     * Closes the top layer first: the preview with its hide animation, then the search results
     * (restoring cancel mode), then history. Only when none of these is shown does it fall through
     * to the default back action.
     */
    override fun onBackPressed() {
        if (stickerPreviewFragment != null && isFragmentShown(stickerPreviewFragment)) {
            stickerPreviewFragment?.hideWithAnimation()
        } else if (searchFragment != null && isFragmentShown(searchFragment)) {
            toggleFragment(searchFragment)
            setBackButtonMode(false)
        } else if (historyFragment != null && isFragmentShown(historyFragment)) {
            setHistoryVisible(false)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Reuses the preview fragment found under its class-name tag, giving it the new user id and
     * showing it with animations. Otherwise it creates the fragment and adds it into container
     * R.id.gx. The listener is set again on every call, replacing any earlier one.
     */
    private fun showStickerPreview(userId: String) {
        stickerPreviewFragment =
            findFragmentByTag(StickerListFragment::class.java.name) as? StickerListFragment?
        val existing = stickerPreviewFragment
        if (existing != null) {
            existing.setUserId(userId)
            showOrHideFragment(existing, R.anim.y, R.anim.z, true)
        }
        if (stickerPreviewFragment == null) {
            stickerPreviewFragment = StickerListFragment.newInstance(userId)
            addFragment(
                stickerPreviewFragment,
                R.id.gx,
                R.anim.y,
                R.anim.z,
                StickerListFragment::class.java.name,
                true
            )
        }
            stickerPreviewFragment?.setListener(object : StickerListFragment.Listener {
                override fun onBackClicked() {
                    stickerPreviewFragment?.hideWithAnimation()
                }

                // A chosen photo closes the preview. If the photo has a path, it is wrapped as a
                // StickerInfo (resource type "1", blend mode 1) inside a MediaItem and handed to
                // SelectPhotoActivity; an empty path only closes the preview.
                override fun onStickerSelected(belribexPhoto: PhotoProduct) {
                    stickerPreviewFragment?.hideWithAnimation()

                    if (!TextUtils.isEmpty(belribexPhoto.photoPath)) {
                        val sticker = StickerInfo()
                        sticker.resourceType = "1"
                        sticker.url = belribexPhoto.photoPath
                        sticker.blendModeValue = 1

                        val info: MediaItem = MediaItem().apply {
                            assetsBean = sticker
                        }
                        SelectPhotoActivity.start(this@StickerTribeActivity, info)

                    }
                }

            })
    }

    /**
     * uid must be non-null when no preview fragment is held yet, because it is unwrapped with !!.
     * Otherwise the possibly null id goes straight to the existing fragment before it is shown.
     */
    fun updatePreview(uid: String?) {
        if (stickerPreviewFragment == null) {
            showStickerPreview(uid!!)
        } else {
            stickerPreviewFragment?.setUserId(uid)
            showOrHideFragment(
                stickerPreviewFragment,
                R.anim.y,
                R.anim.z,
                true
            )
        }
    }

}
