/*
 * Shows sticker search results in a four-column grid. It pages through the "search/sticker"
 * endpoint using the keyword and page counter from SearchListFragment, and can prefill the grid
 * from "recommend/search/sticker" before any search runs. Tapping a sticker opens a dialog
 * offering to collect it, start SelectPhotoActivity with it, or route its uid to whichever host
 * activity is present. Collecting posts to "collection/sticker", sets the sticker's isCollect flag
 * and rebinds the open dialog so its button shows the new state, which is why stickerDialog keeps
 * the last dialog shown.
 */
package com.fenmevia.belribex.fragment

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.lzy.okgo.request.base.Request as d
import com.fenmevia.belribex.R
import com.fenmevia.belribex.SearchActivity
import com.fenmevia.belribex.SelectPhotoActivity
import com.fenmevia.belribex.StickerTribeActivity
import com.fenmevia.belribex.adapter.StickerAdapter2 as SearchStickerAdapter
import com.fenmevia.belribex.entity.MediaItem
import com.fenmevia.belribex.entity.SearchStickerResult
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.edit.entity.StickerInfo
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.AnalyticsHelper
import com.fenmevia.belribex.util.FragmentHelper
import com.fenmevia.belribex.util.LoginClickListener
import com.fenmevia.belribex.util.DensityUtil
import com.fenmevia.belribex.widget.GridSpacingItemDecoration
import com.fenmevia.belribex.loadUrlCenterInside
import com.belribex.commons.util.DrawableBuilder
import kotlinx.android.synthetic.main.fragment_search_list.*
import java.util.HashMap

class SearchStickerFragment : SearchListFragment() {
    companion object

    /**
     * Lazy, so the adapter is built on first use in initView, when the fragment's activity is
     * attached.
     */
    private val mStickerAdapter: SearchStickerAdapter by lazy { SearchStickerAdapter(activity) }

    override fun initView() {
        super.initView()
        mStickerAdapter.listener = object : SearchStickerAdapter.StickerListener {
            override fun onStickerClick(sticker: SearchStickerResult) {
                showStickerDialog(sticker)
            }

            // Nothing happens for an empty uid; the two host checks are independent, so the action
            // follows whichever activity type hosts the fragment.
            override fun onNameClick(sticker: SearchStickerResult) {
                if (!TextUtils.isEmpty(sticker.uid)) {
                    if (activity is SearchActivity) {
                        (activity as SearchActivity).showPhotoFragment(sticker.uid)
                    }
                    if (activity is StickerTribeActivity) {
                        (activity as StickerTribeActivity).updatePreview(sticker.uid)
                    }
                }
            }
        }

        recyclerView.adapter = mStickerAdapter

        // The four columns here match the span count given to the spacing decoration on the next
        // line, whose 8 dp gap is converted to pixels for the current density.
        recyclerView.layoutManager = GridLayoutManager(activity, 4, GridLayoutManager.VERTICAL, false)
        recyclerView.addItemDecoration(GridSpacingItemDecoration(4, DensityUtil.dp2px(activity, 8f), true))
        // Recommended stickers load unless the arguments explicitly turn them off
        val bundle = arguments
        // A null bundle counts as enabled, so the recommendation request runs by default.
        if (bundle == null || bundle.getBoolean("isLoadRecommendSticker")) {
            loadRecommendedStickers()
        }
    }

    /**
     * Empties the adapter with clear(true) when it holds stickers and hides the empty tip; it
     * sends no request itself.
     */
    fun shouldLoad() {

        if (!mStickerAdapter.isEmpty) {
            mStickerAdapter.clear(true)
        }
        empty_tip.visibility = View.GONE
    }

    /**
     * Requests one page: index is the page number, count the page size, keyword the current search
     * text; refresh decides whether the reply replaces or appends.
     */
    override fun loadData(page: Int, refresh: Boolean) {
        val params = HashMap<String, String>().apply {
            put("index", page.toString())
            put("count", PAGE_SIZE.toString())
            put("keyword", keyword)
        }
        ApiRequests.newGetRequest(activity, "search/sticker")
                .tag(this@SearchStickerFragment)
                .params(params)
                .execute(object : ApiCallback<ApiResult<SearchStickerResult>>(ApiResult::class.java, this@SearchStickerFragment) {
                    override fun onSuccess(apiResult: ApiResult<SearchStickerResult>) {
                        // Skips every view update once the host activity is gone or finishing,
                        // since the reply can arrive after that.
                        if (activity == null || activity.isFinishing || activity.isDestroyed) return
                        // The old list is cleared only when the new page arrives, so previous
                        // results stay visible while loading.
                        if (refresh) {
                            mStickerAdapter.clear(true)
                        }
                        val items = apiResult.dataList
                        if (items != null && !items.isEmpty()) {
                            // The counter advances only on a non-empty reply, so after an empty
                            // one the next load asks for the same index again.
                            currentPage++
                            mStickerAdapter.addItems(items)
                        }
                        // A short or missing page ends paging: with a page size of 20, a reply of
                        // 12 items turns load-more off, while exactly 20 leaves it on; an empty
                        // list also counts as short.
                        if (items != null && items.size < PAGE_SIZE) refreshLayout.isLoadMoreEnabled = false
                        else if (items == null) refreshLayout.isLoadMoreEnabled = false
                        // Re-enables pull-to-refresh, which loadRecommendedStickers turns off.
                        refreshLayout.isEnabled = true
                        if (refresh) {
                            recyclerView.scrollToPosition(0)
                        }
                        // The tip shows whenever nothing is listed after this reply, including a
                        // refresh that returned no items.
                        empty_tip.visibility = if (mStickerAdapter.isEmpty) View.VISIBLE else View.GONE
                    }

                    override fun onStart(request: d<ApiResult<SearchStickerResult>, out d<*, *>>?) {}

                    fun shouldShowError(): Boolean {
                        return false
                    }

                    // Stops whichever indicator matches the request kind; refreshLayout can be
                    // null if the view is gone by then.
                    override fun onAfter() {
                        super.onAfter()
                        if (refreshLayout != null) {
                            if (refresh) {
                                refreshLayout.isRefreshing = false
                            } else {
                                refreshLayout.isLoading = false
                            }
                        }

                    }
                })
    }

    /**
     * Builds a new dialog on each call; the shapes below give two of its views rounded solid
     * backgrounds and the edit button a rounded left-to-right gradient between two app colors.
     */
    private fun showStickerDialog(sticker: SearchStickerResult) {
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.ju)
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val exposeBg = dialog.findViewById<View>(R.id.a7t)
        val descBg = dialog.findViewById<View>(R.id.yv)
        val ivSticker = dialog.findViewById<ImageView>(R.id.o4)
        val tvNickname = dialog.findViewById<TextView>(R.id.a48)
        val editWith = dialog.findViewById<TextView>(R.id.a5f)
        val closeDialog = dialog.findViewById<ImageView>(R.id.ly)

        DrawableBuilder.create().cornerRadius(activity, 9.5f).solidColor("#ffffff").into(exposeBg)
        DrawableBuilder.create().cornerRadius(activity, 10.5f).solidColor("#f2f4f7").into(descBg)
        DrawableBuilder.create().gradient(GradientDrawable.Orientation.LEFT_RIGHT,
                ContextCompat.getColor(activity, R.color.bl),
                ContextCompat.getColor(activity, R.color.bm))
                .cornerRadius(activity, 19.25f).into(editWith)
        // Sets up the collect button from isCollect; collectSticker calls the same method again to
        // refresh it.
        bindDialog(dialog, sticker)

        loadUrlCenterInside(ivSticker, sticker.thumb)
        tvNickname.text = "@${sticker.nickName}"

        closeDialog.setOnClickListener { dialog.dismiss() }
        // Starts SelectPhotoActivity with this sticker's full image wrapped as the MediaItem's
        // assetsBean; the dialog stays open.
        editWith.setOnClickListener {
            val si = StickerInfo().apply {
                resourceType = "1"
                url = sticker.image
                blendModeValue = 1
            }
            val mediaItem = MediaItem().apply {
                assetsBean = si
            }
            SelectPhotoActivity.start(activity, mediaItem)
        }
        // Same routing as the grid's name click, but the dialog is also dismissed when a host
        // activity takes the uid.
        tvNickname.setOnClickListener {
            if (!TextUtils.isEmpty(sticker.uid)) {
                if (activity is SearchActivity) {
                    (activity as SearchActivity).showPhotoFragment(sticker.uid)
                    dialog.dismiss()
                }
                if (activity is StickerTribeActivity) {
                    (activity as StickerTribeActivity).updatePreview(sticker.uid)
                    dialog.dismiss()
                }
            }
        }
        dialog.show()
        // Kept so a later collect success can rebind this dialog instead of opening another.
        stickerDialog = dialog
    }

    private var stickerDialog: Dialog? = null

    private fun bindDialog(dialog: Dialog, bean: SearchStickerResult) {
        val ivCollect = dialog.findViewById<TextView>(R.id.m0)
        ivCollect.visibility = View.VISIBLE
        // The stroke and fill are reapplied on every bind, so rebinding leaves the button looking
        // the same apart from text and alpha.
        DrawableBuilder.create().stroke(context, 2f, Color.parseColor("#ffff8fa2")).cornerRadius(activity, 19f)
                .solidColor(Color.parseColor("#ffffffff")).into(ivCollect)
        // A collected sticker gets the collected label at 0.6 alpha; otherwise full opacity and
        // the collect label.
        if (bean.isCollect) {
            ivCollect.text = "已收藏"
            ivCollect.alpha = 0.6f
        } else {
            ivCollect.alpha = 1.0f
            ivCollect.text = "收藏"
        }

        ivCollect.setOnClickListener(object : LoginClickListener(activity) {
            // Runs only when LoginClickListener lets the click through; for an already-collected
            // sticker it sends neither the request nor the analytics event.
            override fun onClickAllowed() {
                if (!bean.isCollect) {
                    collectSticker(bean)
                    AnalyticsHelper.trackStickerCollected(context)
                }
            }


        })
    }

    private fun collectSticker(sticker: SearchStickerResult) {
        val params = HashMap<String, String?>().apply {
            // images is a JSON array string holding the one image URL; sid carries stlId, and the
            // map's value type allows it to be null.
            put("images", "[\"${sticker.image}\"]")
            put("sid", sticker.stlId)
        }
        ApiRequests.newPostRequest(activity, "collection/sticker")
                .tag(this)
                .isMultipart(true)
                .params(params)
                .execute(object : ApiCallback<ApiResult<Void>>(ApiResult::class.java, this@SearchStickerFragment) {
                    override fun onSuccess(apiResult: ApiResult<Void>) {
                        val toast = Toast.makeText(activity, apiResult.msg, Toast.LENGTH_SHORT)
                        toast.show()
                        // Sets the flag on the object passed in, which the adapter lookup below
                        // then searches for with indexOf.
                        sticker.isCollect = true
                        val items = mStickerAdapter.getItems()
                        items.let {
                            // replaceItem with the same object as both arguments refreshes that
                            // row, and only when the sticker is still in the adapter.
                            val indexOf = it.indexOf(sticker)
                            if (indexOf >= 0 && indexOf < it.size) {
                                mStickerAdapter.replaceItem(sticker, sticker)
                            }
                        }
                        // When no dialog is showing, because it was dismissed before the reply, a
                        // new one is opened for the sticker instead.
                        if (stickerDialog != null && stickerDialog!!.isShowing) {
                            bindDialog(stickerDialog!!, sticker)
                        } else {
                            showStickerDialog(sticker)
                        }
                        FragmentHelper.showPromoDialogIfNeeded(activity, activity.supportFragmentManager)
                    }
                })
    }

    private fun loadRecommendedStickers() {
        ApiRequests.newGetRequest(activity, "recommend/search/sticker")
                .tag(this@SearchStickerFragment)
                .execute(object : ApiCallback<ApiResult<SearchStickerResult>>(ApiResult::class.java) {
                    // Recommended stickers are appended, and the page counter advances just as for
                    // a search page.
                    override fun onSuccess(apiResult: ApiResult<SearchStickerResult>) {
                        val items = apiResult.dataList
                        if (items != null && !items.isEmpty()) {
                            currentPage++
                            mStickerAdapter.addItems(items)
                        }
                        // Paging and pull-to-refresh are both turned off, so this list stays fixed
                        // until a search reply from loadData re-enables refresh.
                        refreshLayout.isLoadMoreEnabled = false
                        refreshLayout.isEnabled = false
                    }

                    override fun onStart(request: d<ApiResult<SearchStickerResult>, out d<*, *>>?) {}
                })
    }

}
