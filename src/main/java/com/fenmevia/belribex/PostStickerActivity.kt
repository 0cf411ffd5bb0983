/*
 * Composes and uploads an image post with an optional description and tag list. The picker
 * fragment feeds image paths into mPostStickerList, which drives a three-column grid; that list
 * keeps a trailing add-icon entry until nine images are held. A preview pager is inflated from a
 * view stub on first use, and its page list mViewList mirrors the non-add entries index for index.
 * A horizontal tag row always starts with a hint or edit item and is refilled from the tag list
 * screen's result. A global layout listener watches the keyboard to shift the form up and show a
 * save button; onCreate runs initView before initData, and submitPost hands images, description
 * and tag ids to PostUploader.
 */
package com.fenmevia.belribex

import com.fenmevia.belribex.GlideApp as ImageLoader
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import com.fenmevia.belribex.adapter.LabelAdapter
import com.fenmevia.belribex.adapter.StickerAdapter
import com.fenmevia.belribex.adapter.ViewPagerAdapter
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.base.LoadingView2
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.LabelListBean
import com.fenmevia.belribex.entity.PostStickerBean
import com.fenmevia.belribex.entity.PublishData
import com.fenmevia.belribex.event.DownloadModels
import com.fenmevia.belribex.fragment.ImagePickerFragment
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.DensityUtil
import com.fenmevia.belribex.util.FileUtils
import com.fenmevia.belribex.util.LoginClickListener
import com.fenmevia.belribex.util.PostUploader
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.widget.GridSpacingItemDecoration
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.base.BaseActivity as ActivityAnim
import com.belribex.commons.util.DrawableBuilder
import kotlinx.android.synthetic.main.b3.*
import me.relex.circleindicator.CircleIndicator
import java.io.File

class PostStickerActivity : BaseActivity() {

    companion object {
        /**
         * The challengeId extra is put explicitly as null, so submitPost finds no challenge id and
         * leaves it unset.
         */
        fun start(activity: Activity) {
            val intent =
                Intent(activity, PostStickerActivity::class.java)
            intent.putExtra("challengeId", null as String?)
            activity.startActivity(intent)
            ActivityAnim.pushHorizontal(activity, true)
        }
    }

    /**
     * Found by its class-name tag in initStickerFragment, so a fragment that already exists under
     * that tag is reused rather than added again.
     */
    private var stickerFragment: ImagePickerFragment? = null
    /**
     * The last visible frame height; zero means nothing has been measured yet, so the first layout
     * pass only records a value.
     */
    private var previousHeight = 0
    private lateinit var mPostStickerAdapter: StickerAdapter
    /**
     * Image entries followed by at most one add-icon entry; every grid position maps straight to
     * an index here.
     */
    private lateinit var mPostStickerList: ArrayList<PostStickerBean>
    /**
     * Set only when the preview stub is inflated; onBackPressed reads it only after checking
     * viewStub is null.
     */
    private lateinit var mLayoutStickerPreview: View
    private var mPreviewAdapter: ViewPagerAdapter? = null
    /**
     * Preview pages, one per non-add entry and in the same order, so index i refers to the same
     * image in both lists.
     */
    private lateinit var mViewList: ArrayList<View>
    private lateinit var mViewPager: ViewPager
    private lateinit var mIndicator: CircleIndicator
    /**
     * Each factory object serves as the lazy initializer, so one instance of each tag is created
     * and reused, and the same object is put back at index 0 every time.
     */
    private val mDefaultTag by lazy(DefaultTagFactory)
    private val mEditTag by lazy(EditTagFactory)

    /**
     * Position 0 is always the hint or edit tag: tapping it opens the tag list screen with the
     * chosen labels, and tapping any other label removes it.
     */
    private val mStickerTribePostTagAdapter by lazy {
        LabelAdapter(this).apply {
            setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener{
                override fun onItemClick(view: View, position: Int) {
                    if(position == 0){
                        // pass a copy of the selected labels without the leading hint item
                        var selectedLabels = if(items.size > 1){
                            ArrayList(items).apply { removeAt(0) }
                        }else{
                            ArrayList()
                        }
                        PostStickerTabListActivity.start(this@PostStickerActivity, selectedLabels)
                    }else{
                        // Two items means the edit tag plus this last label, so the row is reset
                        // to the hint tag alone instead of leaving the edit tag with nothing after
                        // it.
                        if(itemCount == 2){
                            clear(false)
                            addItem(mDefaultTag, true)
                        }else{
                            removeItem(getItem(position), true)
                        }
                    }
                }
            })
        }
    }

    override fun finish() {
        super.finish()
        // The reverse push animation is applied after super.finish, so closing slides the opposite
        // way to start().
        ActivityAnim.pushHorizontal(this, false)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.b3)
        initView()
        initData()
    }

    /**
     * Both listeners are added in initView; the one on the decor view's tree observer would
     * otherwise keep calling into this activity after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        edtDesc?.removeTextChangedListener(descWatcher)
        window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(mViewTreeObserver)
    }

    /**
     * Once the text reaches 100 characters, every further change shows a message; the text itself
     * is not cut.
     */
    private val descWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            s?.let { text ->
                if(text.length >= 100){
                    showToast(getString(R.string.me), true)
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    /**
     * The keyboard height is the root view height minus the visible frame height. For example,
     * with a root of 1920 px and a visible frame from 0 to 1100, the keyboard is 820 px; the form
     * is then shifted by 1100 minus edtDesc.bottom minus 40 dp.
     */
    private val mViewTreeObserver by lazy {
        object : ViewTreeObserver.OnGlobalLayoutListener{
            val rect = Rect()
            override fun onGlobalLayout() {
                window.decorView.apply {
                    getWindowVisibleDisplayFrame(rect)
                    val screenHeight = rootView.height
                    // 输入法的高度
                    val keyboardHeight = screenHeight - (rect.bottom - rect.top)
                    // Nothing moves on the first pass or when the visible height is unchanged, so
                    // ordinary layout passes don't move views.
                    if (previousHeight != 0) {
                        if (previousHeight != rect.height()) {

                            // 高度变化了
                            if (keyboardHeight > 300) {
                                // 弹出
                                val realHeight = screenHeight - keyboardHeight
                                if (edtDesc.bottom  > realHeight) {
                                    moveViews((realHeight - edtDesc.bottom - DensityUtil.dip2px(context, 40f)).toFloat() )
                                }
                                // The save button only appears while the keyboard is open; its
                                // click hides the keyboard and posts.
                                tv_save?.visibility = View.VISIBLE
                            } else {
                                // 收起
                                tv_save?.visibility = View.GONE

                                // The views are only reset when they were shifted, which avoids
                                // needless translation updates.
                                if(recyclerView.translationY != 0f){
                                    moveViews(0f)
                                }
                            }
                        }
                    }

                    previousHeight = rect.height()
                }
            }
        }
    }

    /**
     * All four views get the same offset, so the form moves as one block; zero puts them back in
     * place.
     */
    private fun moveViews(height : Float){
        recyclerView?.apply { translationY = height }
        edtDesc?.apply { translationY = height }
        viewDivider?.apply { translationY = height }
        rv_tag?.apply { translationY = height }
    }


    override fun initView() {
        // This listener is removed again in onDestroy.
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener(mViewTreeObserver)
        iv_back.setOnClickListener {
            onBackPressed()
        }

        DrawableBuilder.create().gradient(
            GradientDrawable.Orientation.LEFT_RIGHT,
            ContextCompat.getColor(this, R.color.bl),
            ContextCompat.getColor(this, R.color.bm)
        ).cornerRadius(this, 21.5f).into(tvPost)

        DrawableBuilder.create()
            .cornerRadius(this, 5f)
            .solidColor(Color.parseColor("#FF5D79")).into(tv_save)

        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.e6))
        StatusBarHelper.setDarkStatusBarMode(this)
        StatusBarHelper.applyStatusBarTopMargin(iv_back)
        StatusBarHelper.applyStatusBarTopMargin(fragment_container)

        // The watcher is removed in onDestroy.
        edtDesc.addTextChangedListener(descWatcher)
    }

    /**
     * Reuses the picker fragment when one exists, otherwise creates and adds it.
     */
    private fun openTagFragment(){
        stickerFragment?.let {
            toggleFragment(it)
        }?: run{
            initStickerFragment()
        }
    }

    private fun hideKeyboard() {
        (edtDesc.context.getSystemService("input_method") as InputMethodManager).apply {
            // Hiding is attempted only while the input method is active for this window.
            if (isActive) {
                hideSoftInputFromWindow(edtDesc.applicationWindowToken, 0)
            }
        }
    }

    /**
     * The picker fragment is set up before the grid, and the grid starts with just the add icon,
     * so the list is never empty.
     */
    override fun initData() {
        initStickerFragment()
        mPostStickerList = ArrayList()
        mPostStickerAdapter = StickerAdapter(this).apply {
            setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // Clicks at positions beyond the list are ignored.
                    if(mPostStickerList.size > position){
                        hideKeyboard()
                        val data = mPostStickerList[position]
                        if(data.isAddIcon){
                            openTagFragment()
                        }else{
                            showPreview(position)
                        }
                    }
                }
            })
        }
        // With no item animator, the full refreshes from setItems are not animated.
        recyclerView.itemAnimator = null
        recyclerView.layoutManager = GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false)
        recyclerView.addItemDecoration(GridSpacingItemDecoration(3, DensityUtil.dip2px(this, 10f), false))
        recyclerView.adapter = mPostStickerAdapter
        // This add icon is always the last entry; removeSticker puts it back whenever it is
        // missing.
        mPostStickerList.add(PostStickerBean("", true))
        mPostStickerAdapter.setItems(mPostStickerList, true)

        tvPost.setOnClickListener(object : LoginClickListener(this){
            override fun onClickAllowed() {
                submitPost()
            }
        })

        // Save goes through tvPost's click path, so it passes the same LoginClickListener check
        // before submitPost.
        tv_save.setOnClickListener {
            hideKeyboard()
            tvPost.performClick()
        }
        rv_tag.apply {
            itemAnimator = null
            layoutManager = LinearLayoutManager(this@PostStickerActivity, LinearLayoutManager.HORIZONTAL, false)
            addItemDecoration(mStickerTribePostTagAdapter.mItemDecoration)
            // The hint tag is added before the adapter is attached, so the row first shows with it
            // in place.
            mStickerTribePostTagAdapter.addItem(mDefaultTag, false)
            adapter = mStickerTribePostTagAdapter
        }

    }

    override fun onBackPressed() {
        // While the preview is showing, back hides it instead of leaving the screen.
        if (viewStub == null && mLayoutStickerPreview.visibility == View.VISIBLE) {
            mLayoutStickerPreview.visibility = View.INVISIBLE
            return
        }
        super.onBackPressed()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 1000 delivers one image URI, which is resolved to a file path and inserted just
        // before the add icon. With eight images and the icon (size 9), inserting makes 10, so the
        // last entry (the icon) is dropped, leaving nine images.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            if (data != null) {
                val urlPath: Uri? = data.data
                val realPath: String = FileUtils.getPathFromUri(
                    this,
                    urlPath
                )
                mPostStickerList.add(mPostStickerList.size - 1, PostStickerBean(realPath, false))
                if (mPostStickerList.size >= 10) {
                    mPostStickerList.removeAt(mPostStickerList.size - 1)
                }
                mPostStickerAdapter.setItems(mPostStickerList, true)

                // A page is appended only if the preview was already built, which keeps mViewList
                // in step with the grid.
                mPreviewAdapter?.apply {
                    val imageView = ImageView(this@PostStickerActivity)
                    imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    ImageLoader.with(imageView.context).load(File(realPath)).centerInside()
                        .placeholder(R.color.bk).into(imageView)
                    mViewList.add(imageView)
                    mPreviewAdapter?.notifyDataSetChanged()
                    mIndicator.setViewPager(mViewPager)
                }
            }
        } else if (resultCode == Activity.RESULT_OK && 1001 == requestCode && data != null) {
            val list = data.getParcelableArrayListExtra<LabelListBean>("list")
            mStickerTribePostTagAdapter.clear(false)
            if(list.isEmpty()){
                list.add(0, mDefaultTag)
            }else{
                list.add(0, mEditTag)
            }
            mStickerTribePostTagAdapter.setItems(list, true)
        }
    }


    /**
     * Replaces the whole selection with the picker's list: it resets to just the add icon, clears
     * any preview pages, then inserts each path before the icon with the same cap as
     * onActivityResult.
     */
    private fun setPostStickers(images: List<String>) {
        mPostStickerList.clear()
        mPostStickerList.add(PostStickerBean("", true))
        mPreviewAdapter?.apply {
            mViewList.clear()
            notifyDataSetChanged()
        }
        images.forEach {
            mPostStickerList.add(mPostStickerList.size - 1, PostStickerBean(it, false))
            if (mPostStickerList.size >= 10) {
                mPostStickerList.removeAt(mPostStickerList.size - 1)
            }
            mPostStickerAdapter.setItems(mPostStickerList, true)

            mPreviewAdapter?.apply {
                val imageView = ImageView(this@PostStickerActivity)
                imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                ImageLoader.with(imageView.context).load(File(it)).centerInside()
                    .placeholder(R.color.bk).into(imageView)
                mViewList.add(imageView)
                mPreviewAdapter?.notifyDataSetChanged()
                mIndicator.setViewPager(mViewPager)
            }
        }
    }

    /**
     * The stub still has a parent only before its first inflation, so the pager, indicator and
     * pages are built once and later calls just show the layout. The grid position maps to the
     * same page index because the add icon is always last.
     */
    private fun showPreview(position: Int) {
        viewStub?.takeIf { it.parent != null }?.let { viewStub ->
            val previewView = viewStub.inflate()
            mLayoutStickerPreview = previewView
            val viewClose = previewView.findViewById<View>(R.id.kp)
            val btnDelete = previewView.findViewById<TextView>(R.id.a11)
            mViewPager = previewView.findViewById(R.id.a7c)
            mIndicator = previewView.findViewById(R.id.k7)
            viewClose.setOnClickListener {
                previewView.visibility = View.INVISIBLE
            }
            btnDelete.text = getString(R.string.cu)
            DrawableBuilder.create()
                .gradient(GradientDrawable.Orientation.LEFT_RIGHT, "#ff5d78", "#ff5a94")
                .into(btnDelete)

            // The current index is read before the pager moves to a neighbouring page, and that
            // same index is then removed. For example, with three pages on page 2, the pager goes
            // to 1 and entry 2 is removed; on page 0 it stays, and entry 0 is removed.
            btnDelete.setOnClickListener {
                val size = mViewList.size
                if (size > 0) {
                    var currentPage = mViewPager.currentItem
                    if(currentPage > 0){
                        mViewPager.setCurrentItem(currentPage - 1, true)
                    }else if(size > currentPage + 1){
                        mViewPager.setCurrentItem(currentPage, true)
                    }

                    val filePath = mPostStickerList[currentPage].filePath
                    // The picker is told to unselect the same file, so its selection stays matched
                    // with the grid.
                    stickerFragment!!.removeSelected(filePath)
                    removeSticker(currentPage)
                    // Deleting the only page also closes the preview.
                    if (size == 1) {
                        previewView.visibility = View.INVISIBLE
                    }
                }
            }

            mViewList = ArrayList()
            mPostStickerList.forEach { stickData ->
                if(!stickData.isAddIcon){
                    val imageView = ImageView(this@PostStickerActivity)
                    imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    ImageLoader.with(imageView.context).load(File(stickData.filePath)).centerInside()
                        .placeholder(R.color.bk).into(imageView)
                    mViewList.add(imageView)
                }

            }

            mPreviewAdapter = ViewPagerAdapter(mViewList)
            mViewPager.adapter = mPreviewAdapter
            mPreviewAdapter?.notifyDataSetChanged()
            mIndicator.setViewPager(mViewPager)
        }
        mLayoutStickerPreview.visibility = View.VISIBLE
        mViewPager.setCurrentItem(position, false)
    }

    /**
     * Removes the same index from the preview pages (when built) and from the sticker list, then
     * refreshes the grid.
     */
    private fun removeSticker(position: Int) {
        mPreviewAdapter?.apply {
            mViewList.removeAt(position)
            mPreviewAdapter?.notifyDataSetChanged()
            mIndicator.setViewPager(mViewPager)
        }
        mPostStickerList.removeAt(position)
        // the add icon is dropped when the list is full, so bring it back
        if (mPostStickerList.none { it.isAddIcon }) {
            mPostStickerList.add(PostStickerBean("", true))
        }
        mPostStickerAdapter.setItems(mPostStickerList, true)
    }

    private fun submitPost() {
        // A size of one or less means only the add icon is left, so there is nothing to upload.
        if (mPostStickerList.size <= 1) return
        val publishData = PublishData()
        publishData.desc = edtDesc.editableText.toString()
        val challengeId: String?  = intent.getStringExtra("challengeId")
        // The id is only used when it is present and not blank.
        if (challengeId?.isNotBlank() == true) {
            publishData.challengeId = challengeId!!
        }

        val images = ArrayList<String>()
        for (item in mPostStickerList) {
            if (!item.isAddIcon) {
                images.add(item.filePath)
            }
        }
        // A count above one means at least one real label follows the leading tag, whose empty id
        // is skipped. For example, items [edit(null), "5", "7"] give ["5","7"]: index 0 is
        // skipped, "5" gets a comma because index 1 is below 2, and "7" does not.
        val count = mStickerTribePostTagAdapter.itemCount
        if(count > 1){
            val list = mStickerTribePostTagAdapter.items
            val sb = StringBuilder()
            sb.append("[")
            for (i in list.indices){
                val id = list[i].label_id
                if(!id.isNullOrEmpty()){
                    sb.append("\"$id\"")
                    if(i < (list.size - 1)){
                        sb.append(",")
                    }
                }
            }
            sb.append("]")
            publishData.tabIds = sb.toString()
        }
        // The description, optional challenge and tag ids travel in publishData alongside the
        // image paths, and a successful reply's message is shown.
        PostUploader.uploadImages(this, publishData, images, object :
            ApiCallback<ApiResult<Any>>(
                ApiResult::class.java,
                this as LoadingView2?
            ) {
            override fun onSuccess(apiResult: ApiResult<Any>) {
                showPostResult(apiResult.msg)
            }
        })
    }

    /**
     * Two events are posted for other listeners, then the reply message is shown; finishing 1500
     * ms later leaves the snackbar visible before the screen closes.
     */
    private fun showPostResult(msg: String) {
        org.greenrobot.eventbus.EventBus.getDefault().post(DownloadModels.Count(4))
        org.greenrobot.eventbus.EventBus.getDefault().post(DownloadModels.Marker())
        Snackbar.make(tvPost, msg, Snackbar.LENGTH_SHORT).show()
        Handler().postDelayed({
            finish()
        }, 1500)
    }

    private fun initStickerFragment() {
        val name = ImagePickerFragment::class.java.name
        // A fragment found under the class-name tag is reused; a new one is added only when none
        // exists.
        stickerFragment = findFragmentByTag(name) as? ImagePickerFragment
        if (stickerFragment == null) {
            stickerFragment = ImagePickerFragment.newInstance()
            addFragment(
                stickerFragment!!,
                R.id.hg,
                0,
                0,
                name,
                true
            )
        }

            // The listener is set on whichever instance was found or created, so a reused fragment
            // still reports to this activity.
            stickerFragment?.setImageListener(object : ImagePickerFragment.ImagePickListener {
                // A single picked path that matches an existing entry removes that entry and
                // stops; a path that matches nothing changes nothing.
                override fun onPhotoPicked(file: String?) {
                    file?.let { file ->
                        val size = mPostStickerList.size
                        for (i in 0 until size) {
                            if (file == mPostStickerList[i].filePath) {
                                removeSticker(i)
                                return
                            }
                        }
                    }
                }

                override fun onPhotosPicked(photos: List<String>) {
                    setPostStickers(photos)
                }

                // Cancelling with no images leaves the screen; with images, it only hides the
                // picker again.
                override fun onCancel() {
                    if (mPostStickerList.size <= 1) {
                        onBackPressed()
                    } else {
                        stickerFragment?.let { toggleFragment(it) }
                    }
                }
            })
    }
}
