/*
 * Hosts a search screen with an input box, a three-page ViewPager of result fragments and a
 * drop-down list of suggested words. Typing on the first page requests suggestions from the server
 * and fills the list. Pressing the search key, tapping a suggestion or changing pages passes the
 * current text to the visible page's search. A separate sticker-list overlay can be shown on
 * demand, and picking a sticker from it opens SelectPhotoActivity. The overlay is kept in
 * photoFragment so the back key can close it before the screen is left.
 */
package com.fenmevia.belribex

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.fenmevia.belribex.adapter.FragmentListAdapter
import com.fenmevia.belribex.adapter.TextAdapter
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.edit.entity.StickerInfo
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.MediaItem
import com.fenmevia.belribex.entity.PhotoProduct
import com.fenmevia.belribex.entity.QuickSearchBean
import com.fenmevia.belribex.fragment.SearchListFragment
import com.fenmevia.belribex.fragment.SearchStickerFragment
import com.fenmevia.belribex.fragment.SearchTopicFragment
import com.fenmevia.belribex.fragment.SearchUserFragment
import com.fenmevia.belribex.fragment.StickerListFragment
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.widget.ToastHelper
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.base.BaseActivity as TransitionHelper
import com.belribex.commons.util.DrawableBuilder
import kotlinx.android.synthetic.main.bd.*

class SearchActivity : BaseActivity() {

    // Holds the sticker-list overlay once it has been opened, and stays null until then;
    // onBackPressed and showPhotoFragment both read it.
    private var photoFragment: StickerListFragment? = null
    private lateinit var quickSearchAdapter: TextAdapter
    // Kept in a field so the suggestion click handler can detach it while it sets text, then
    // attach it again.
    private lateinit var textWatcher: TextWatcher

    // Reuses any page fragments the fragment manager still holds under these tags, for example
    // after the activity is recreated, and creates new ones otherwise. List index 0 is the sticker
    // page, 1 the topic page and 2 the user page, matching each tag's suffix.
    private val fragmentAdapter by lazy {
        val list = ArrayList<Fragment>()
        val albumFragment = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.vpSearch}:2") ?: SearchUserFragment()
        val cameraFragment = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.vpSearch}:0") ?: SearchStickerFragment()
        val assetsFragment = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.vpSearch}:1") ?: SearchTopicFragment()
        list.add(cameraFragment)
        list.add(assetsFragment)
        list.add(albumFragment)
        FragmentListAdapter(supportFragmentManager, list)
    }

    override fun finish() {
        super.finish()
        TransitionHelper.pushVertical(this, false)
    }

    /**
     * 点击输入框以外的区域时取消编辑状态并隐藏键盘
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Only the first touch of a gesture is checked, and the event is always passed on to super
        // so the touched view still receives it.
        if (event.action == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View
            val v = currentFocus
            if (v is EditText) {
                val r = Rect()
                v.getGlobalVisibleRect(r)
                // The raw coordinates are screen positions, which is why the rectangle comes from
                // getGlobalVisibleRect rather than the view's local bounds.
                if (!r.contains(event.rawX.toInt(), event.rawY.toInt())) {// 若触摸的不是该控件，则取消行编辑状态
                    v.clearFocus()
                    //并且隐藏键盘，这样比较好

                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bd)
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.e6))
        StatusBarHelper.setDarkStatusBarMode(this)

        DrawableBuilder.create().cornerRadius(this, 16.75f)
                .solidColor("#f2f4f7")
                .into(viewEditBg)

        initData()
    }

    // Applies the same rounded background that onCreate sets on the search box.
    override fun initView() {
        DrawableBuilder.create().cornerRadius(this, 16.75f)
                .solidColor("#f2f4f7")
                .into(viewEditBg)
    }

    override fun initData() {
        ivCancel.setOnClickListener {
            finish()
        }
        // Clearing the text also fires afterTextChanged, which hides the clear button because the
        // text is now blank.
        ivSearchClear.setOnClickListener {
            edtSearch.setText("")
            rvQuickSearch.visibility = View.INVISIBLE
        }

        initSearchInput()
        initViewPager()
        initQuickSearch()
    }

    override fun onBackPressed() {
        // Copies the field into a local so the null check allows the smart cast for
        // isFragmentShown.
        val photoFragment = photoFragment
        if (photoFragment != null && isFragmentShown(photoFragment)) {
            this.photoFragment?.hideWithAnimation()
        } else {
            super.onBackPressed()
        }
    }

    private fun initSearchInput() {
        textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }

            override fun afterTextChanged(editable: Editable) {
                // Blank text, including whitespace only, hides both the clear button and the
                // suggestion list and skips the request.
                if (editable.isBlank()) {
                    ivSearchClear.visibility = View.INVISIBLE
                    rvQuickSearch.visibility = View.INVISIBLE
                    return
                }
                ivSearchClear.visibility = View.VISIBLE

                // Suggestions are only fetched while the first (sticker) page is showing; on other
                // pages typing just shows the clear button.
                if (vpSearch.currentItem == 0) {
                    requestLinkWords(editable.toString())
                }
            }
        }
        edtSearch.addTextChangedListener(textWatcher)
        // Returns true for every action id, so the editor action is always consumed here.
        edtSearch.setOnEditorActionListener { v, actionId, _ ->
            // 按下搜索键
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val systemService = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (systemService.isActive) {
                    systemService.hideSoftInputFromWindow(v.applicationWindowToken, 0)
                }

                val editableText = edtSearch.editableText
                // Whitespace-only input is cleared and a toast is shown for 1500 ms instead of
                // running a search.
                if (editableText.isBlank()) {
                    edtSearch.setText("")
                    ToastHelper.makeToast(this, R.string.b9, 1500).show()
                } else {
                    searchInCurrentFragment(editableText.toString())
                }
            }
            true
        }
    }

    private fun initViewPager() {
        vpSearch.adapter = fragmentAdapter
        // With three pages, a limit of 3 keeps every page alive, so each keeps its results when it
        // is off screen.
        vpSearch.offscreenPageLimit = 3
        vpSearch.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // This runs on every scroll state change, not only when a page settles. Each call
                // hides the suggestions unless a drag is starting and reruns the search with the
                // current text, even if it is empty.
                if (state != ViewPager.SCROLL_STATE_DRAGGING) {
                    rvQuickSearch.visibility = View.INVISIBLE
                }

                searchInCurrentFragment(edtSearch.editableText.toString())
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {

            }
        })

        // Tab titles must follow the adapter's page order: sticker, topic, user.
        val mTitles = arrayOf(getString(R.string.oj), getString(R.string.pm), getString(R.string.q2))

        tabLayout.setViewPager(vpSearch, mTitles)
        tabLayout.notifyDataSetChanged()
        fragmentAdapter.notifyDataSetChanged()
    }

    private fun initQuickSearch() {
        quickSearchAdapter = TextAdapter(this)
        quickSearchAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(v: View?, position: Int) {
                // Guards against a click position beyond the current items, since setItems can
                // replace the list.
                if (quickSearchAdapter.items.size > position) {
                    val item = quickSearchAdapter.items[position]
                    // Detaching the watcher stops setText from firing another suggestion request
                    // for the word just picked. The cursor is then moved to the end before the
                    // watcher is attached again.
                    edtSearch.removeTextChangedListener(textWatcher)
                    edtSearch.setText(item as String)
                    edtSearch.setSelection(edtSearch.length())
                    edtSearch.addTextChangedListener(textWatcher)
                    searchInCurrentFragment(item)
                }
            }
        })
        rvQuickSearch.itemAnimator = null
        rvQuickSearch.layoutManager = LinearLayoutManager(this)
        rvQuickSearch.adapter = quickSearchAdapter
    }

    private fun searchInCurrentFragment(keywordText: String) {
        val position = vpSearch.currentItem

        // Takes the fragment at the same index as the current page, so page 1 needs at least two
        // fragments in the manager. Fragments that are not SearchListFragment, such as an added
        // overlay, get no search.
        val fragments = supportFragmentManager.fragments
        if (fragments == null || fragments.size < position + 1) return
        val currentFragment = fragments[position]

        if (currentFragment == null) return
        if (currentFragment !is SearchListFragment) return
        val fragment = currentFragment
        fragment.search(keywordText)
        // Suggestions are hidden only when a search was actually dispatched.
        rvQuickSearch.visibility = View.INVISIBLE
    }


    private fun requestLinkWords(keywordText: String) {
        val params = HashMap<String, String>()
        params["keyword"] = keywordText
        ApiRequests.newGetRequest(this, "search/linkword/sticker")
                .params(params)
                .tag(this)
                .execute(object : ApiCallback<ApiResult<QuickSearchBean>>(ApiResult::class.java, this@SearchActivity) {
                    override fun onError(e: com.lzy.okgo.model.Response<ApiResult<QuickSearchBean>>?) {
                    }


                    override fun onSuccess(result: ApiResult<QuickSearchBean>) {
                        val data = result.dataList
                        // An empty or missing result returns early and leaves the suggestions
                        // shown before unchanged.
                        if (data == null || data.isEmpty()) return
                        // Only each entry's name is shown; a null name becomes a null item in the
                        // list.
                        val list = data.mapTo(ArrayList<String?>()) { it.name }
                        quickSearchAdapter.setItems(list, true)
                        rvQuickSearch.visibility = View.VISIBLE
                    }

                    override fun onAfter() {
                        super.onAfter()
                        // After every request, whether it succeeds or fails, the soft keyboard is
                        // forced up again 100 ms later.
                        val handler = Handler()
                        handler.postDelayed({
                            val systemService = edtSearch.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            systemService.showSoftInput(edtSearch, InputMethodManager.SHOW_FORCED) //显示软键盘

                        }, 100)
                    }
                })
    }

    private fun openPhotoFragment(userId: String?) {
        val tag = StickerListFragment::class.java.name
        // Looks up an existing fragment by its class-name tag; the listener is set on the existing
        // or newly created one.
        photoFragment = findFragmentByTag(tag) as? StickerListFragment
        val existing = photoFragment
        if (existing != null) {
            existing.setUserId(userId)
            showOrHideFragment(existing, R.anim.y, R.anim.z, true)
        }
        // Creates and adds the overlay into container R.id.gn only when no fragment with this tag
        // exists.
        if (photoFragment == null) {
            photoFragment = StickerListFragment.newInstance(userId)
            addFragment(photoFragment, R.id.gn, R.anim.y, R.anim.z, tag, true)
        }
            // The listener is set on both paths, so a reused fragment gets callbacks that point at
            // this activity.
            photoFragment?.setListener(object : StickerListFragment.Listener {
                override fun onBackClicked() {
                    photoFragment?.hideWithAnimation()
                }

                override fun onStickerSelected(belribexPhoto: PhotoProduct) {
                    photoFragment?.hideWithAnimation()

                    // A sticker with an empty photoPath only closes the overlay and opens nothing.
                    if (!TextUtils.isEmpty(belribexPhoto.photoPath)) {
                        val sticker = StickerInfo()
                        sticker.resourceType = "1"
                        sticker.url = belribexPhoto.photoPath
                        sticker.blendModeValue = 1

                        val mediaItem = MediaItem()
                        mediaItem.assetsBean = sticker

                        SelectPhotoActivity.start(this@SearchActivity, mediaItem)
                    }


                }
            })

    }

    /**
     * 展示
     *
     * @param userId 用户 id
     */
    fun showPhotoFragment(userId: String?) {
        // Uses the cached field first; when it is null, openPhotoFragment also looks in the
        // fragment manager before creating a new overlay.
        val fragment = photoFragment
        if (fragment == null) {
            openPhotoFragment(userId)
        } else {
            fragment.setUserId(userId)
            showOrHideFragment(fragment, R.anim.y, R.anim.z, true)
        }
    }

    companion object

}
