/*
 * Shows a user's collected stickers in a four-column paged grid, loaded from the
 * collection/<uid>/sticker endpoint, and lets the viewer preview, collect, uncollect or pick a
 * sticker. initView reads the uid argument, sets isSelf by comparing it with the logged-in uid,
 * and wires up the adapter. onStart then starts loading, and loadData fills the adapter page by
 * page. When isSelf is true, position 0 holds a blank placeholder item that opens
 * StickerManagerActivity, and every reset puts it back. Tapping any other item calls
 * showStickerDialog, whose collect button calls collectSticker or uncollectSticker. Their success
 * callbacks update the shared sticker object, refresh its row, and then rebuild or reopen the
 * dialog held in the dialog field.
 */
package com.fenmevia.belribex.fragment

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenmevia.belribex.R
import com.fenmevia.belribex.ResourceIds
import com.fenmevia.belribex.SelectPhotoActivity
import com.fenmevia.belribex.StickerManagerActivity
import com.fenmevia.belribex.adapter.PhotoAdapter2
import com.fenmevia.belribex.edit.entity.StickerInfo
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.CollectStickerResult
import com.fenmevia.belribex.entity.MediaItem
import com.fenmevia.belribex.loadUrlCenterInside
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.AnalyticsHelper
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.DensityUtil
import com.fenmevia.belribex.util.FragmentHelper
import com.fenmevia.belribex.util.LoginClickListener
import com.fenmevia.belribex.util.FavoriteToast as StickerToast
import com.fenmevia.belribex.util.UserSession
import com.fenmevia.belribex.widget.GridSpacingItemDecoration
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.refresh.RefreshLayout
import com.belribex.commons.util.DrawableBuilder

class StickerCollectionFragment : PagedFragment() {

    interface Listener {

    }

    companion object {
        /**
         * Bundle key under which newInstance stores the uid and from which initView reads it back.
         */
        private val uidExtraKey = "uid"

        /**
         * Builds the fragment with the uid in its arguments; initView depends on that argument,
         * because uid is lateinit and is assigned from it.
         */
        fun newInstance(uid: String): StickerCollectionFragment {
            val fragment = StickerCollectionFragment()
            val bundle = Bundle()
            bundle.putString(uidExtraKey, uid)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var uid: String
    private val stickerService: StickerToast by lazy {
        StickerToast()
    }
    /**
     * The most recently shown preview dialog; onDestroyView dismisses it, and the collect
     * callbacks check it to choose between refreshing and reopening.
     */
    private var dialog: Dialog? = null
    /**
     * True only when a user is logged in and their uid equals the shown uid; it controls the
     * placeholder header, the header click, and whether the collect button appears.
     */
    private var isSelf: Boolean = false
    var listener: Listener? = null
    private lateinit var stickerAdapter: PhotoAdapter2

    override fun initView() {
        super.initView()
        uid = args.getString(uidExtraKey)
        val currentUid = UserSession.getUid(activity)
        isSelf = currentUid != null && currentUid == uid
        stickerAdapter = PhotoAdapter2(activity, isSelf)
        stickerAdapter.onItemClickListener = object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(itemView: View, position: Int) {
                // When the header is present, position 0 is the placeholder rather than a sticker,
                // so that tap opens the sticker manager instead of a preview.
                if (isSelf && position == 0) {
                    StickerManagerActivity.start(activity)
                } else {
                    val items = stickerAdapter.items
                    // Guards against a click position past the end of the current list, for
                    // example after a reset has cleared the adapter.
                    if (items != null && items.size > position) {
                        val sticker = items[position]
                        showStickerDialog(sticker)
                    }
                }
            }
        }
        view.findViewById<RecyclerView>(ResourceIds.ViewIds.recyclerView).apply {
            adapter = stickerAdapter
            layoutManager = GridLayoutManager(activity, 4, GridLayoutManager.VERTICAL, false)
            // Uses the same span count of 4 as the layout manager, with the spacing converted from
            // 9 dp to pixels.
            addItemDecoration(GridSpacingItemDecoration(4, DensityUtil.dpToPx(activity, 9.0f), true))
        }
        // header
        if (isSelf) {
            // Blank placeholder with empty fields, added first so it sits at position 0; loadData
            // adds it again after each reset clears the adapter.
            stickerAdapter.addItem(CollectStickerResult.StickerBean("", "", "", "normal", stickerId = ""), true)
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so each return to the fragment triggers loadFirstPage again.
        loadFirstPage()
    }

    /**
     * 预览贴纸对话框
     */
    private fun showStickerDialog(sticker: CollectStickerResult.StickerBean) {
        // A new Dialog is built for each preview, and only the latest one is kept in the dialog
        // field at the end.
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.ju)
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val viewBg = dialog.findViewById<View>(R.id.a7t)
        val viewInner = dialog.findViewById<View>(R.id.yv)
        val ivSticker = dialog.findViewById<ImageView>(R.id.o4)
        val tvFromUser = dialog.findViewById<TextView>(R.id.a3k)
        val tvNickname = dialog.findViewById<TextView>(R.id.a48)

        val selectButton = dialog.findViewById<TextView>(R.id.a5f)
        val ivCollect = dialog.findViewById<View>(R.id.m0)
        val ivClose = dialog.findViewById<ImageView>(R.id.ly)

        // The background height is set in code from a dp value; the cast assumes this view sits in
        // a ConstraintLayout.
        val layoutParams = viewBg.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.height = DensityUtil.dpToPx(activity, 259.0f)
        viewBg.layoutParams = layoutParams
        tvFromUser.visibility = View.GONE
        tvNickname.visibility = View.GONE
        DrawableBuilder.create().cornerRadius(activity, 9.5f).solidColor("#ffffff").into(viewBg)
        DrawableBuilder.create().cornerRadius(activity, 10.5f).solidColor("#f2f4f7").into(viewInner)
        DrawableBuilder.create().gradient(GradientDrawable.Orientation.LEFT_RIGHT, ContextCompat.getColor(activity, R.color.bl), ContextCompat.getColor(activity, R.color.bm)).cornerRadius(activity, 19.25f).into(selectButton)
        loadUrlCenterInside(ivSticker, sticker.thumb)

        // Owners see no collect button and lose its click listener; other viewers get the button
        // bound to the sticker's current collect state.
        if (isSelf) {
            ivCollect.visibility = View.GONE
            ivCollect.setOnClickListener(null)
        } else {
            bindCollectButton(dialog, sticker)
        }

        ivClose.setOnClickListener(DismissClickListener(dialog))

        selectButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Dismisses the preview first, then wraps the sticker's image url and blend mode
                // in a StickerInfo inside a MediaItem and passes it to SelectPhotoActivity.
                dialog.dismiss()
                val stickerAssets = StickerInfo()
                stickerAssets.resourceType = "1"
                stickerAssets.url = sticker.image
                stickerAssets.blendModeValue = sticker.blendModeValue
                val selectedMedia = MediaItem()
                selectedMedia.assetsBean = stickerAssets
                SelectPhotoActivity.start(activity, selectedMedia)
            }
        })
        dialog.show()
        // Stored so that onDestroyView and the collect callbacks can reach the open dialog.
        this.dialog = dialog
    }

    /**
     * 绑定收藏按钮
     */
    private fun bindCollectButton(dialog: Dialog, sticker: CollectStickerResult.StickerBean) {
        // Looks the button up again from the dialog, so this method can run again on a dialog that
        // is already showing and refresh its label and listener after a state change.
        val ivCollect = dialog.findViewById<TextView>(R.id.m0)
        ivCollect.visibility = View.VISIBLE
        DrawableBuilder.create()
                .stroke(context, 2.0f, Color.parseColor("#ffff8fa2"))
                .cornerRadius(activity, 19f)
                .solidColor(Color.parseColor("#ffffffff"))
                .into(ivCollect)
        if (sticker.isCollect) {
            ivCollect.text = "取消收藏"
        } else {
            ivCollect.text = "收藏"
        }
        ivCollect.setOnClickListener(object : LoginClickListener(activity) {
            override fun onClickAllowed() {
                // isCollect is read when the button is tapped, not when it is bound, so each tap
                // acts on the sticker's latest state.
                if (sticker.isCollect) {
                    uncollectSticker(sticker)
                    AnalyticsHelper.trackStickerDeleted(context)
                } else {
                    collectSticker(sticker)
                    AnalyticsHelper.trackStickerCollected(context)
                }
            }
        })
    }

    override fun onDestroyView() {
        // Dismissing here stops a preview from outliving the fragment's view.
        dialog?.dismiss()
        dialog = null
        super.onDestroyView()
    }

    override fun loadData(index: Int, reset: Boolean) {
        // index and count become request parameters, and count is always pageSize.
        val params = HashMap<String, String>()
        params["index"] = index.toString()
        params["count"] = PagedFragment.pageSize.toString()
        ApiRequests.newGetRequest(activity, "collection/" + uid + "/sticker")
                .tag(this)
                .params(params)
                .execute(object : ApiCallback<ApiResult<CollectStickerResult>>(ApiResult::class.java) {
                    override fun onSuccess(result: ApiResult<CollectStickerResult>) {
                        // When data is null, the adapter, the load-more state and the scroll
                        // position all stay unchanged.
                        val clientSticker = result.data
                        if (clientSticker != null) {
                            // A reset empties the adapter before adding results. For the owner it
                            // first adds the placeholder back, so the stickers start at position
                            // 1.
                            if (reset) {
                                if (isSelf) {
                                    stickerAdapter.clear(true)
                                    stickerAdapter.addItem(CollectStickerResult.StickerBean("", "", "", "normal", stickerId = ""), true)
                                } else {
                                    stickerAdapter.clear(true)
                                }
                            }
                            val stickers = clientSticker.list
                            // pageIndex advances only when a non-empty page arrives, so after an
                            // empty reply the next request asks for the same index again.
                            if (stickers != null && !stickers.isEmpty()) {
                                pageIndex = pageIndex + 1
                                stickerAdapter.addItems(stickers)
                            }
                            // view may already be null if the response arrives after the view is
                            // destroyed, which is why these calls are null-safe.
                            val refreshLayout = view?.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout)
                            if (refreshLayout != null) {
                                // Load more stays on only after a full page: a reply of pageSize
                                // or more items turns it on, while a shorter or null list turns it
                                // off, treating that page as the last one.
                                if (stickers != null && stickers.size >= PagedFragment.pageSize) {
                                    refreshLayout.setLoadMoreEnabled(true)
                                } else {
                                    refreshLayout.setLoadMoreEnabled(false)
                                }
                            }
                            // After a reset, the grid scrolls back to its first item.
                            if (reset && view?.findViewById<RecyclerView>(ResourceIds.ViewIds.recyclerView) != null) {
                                view.findViewById<RecyclerView>(ResourceIds.ViewIds.recyclerView).scrollToPosition(0)
                            }
                        }
                    }

                    // Empty body, so nothing happens here when the request starts.
                    override fun onStart(request: com.lzy.okgo.request.base.Request<ApiResult<CollectStickerResult>, out com.lzy.okgo.request.base.Request<*, *>>?) {

                    }

                    // Stops whichever indicator matches this load: refreshing for a reset, loading
                    // for a next page.
                    override fun onAfter() {
                        super.onAfter()
                        val refreshLayout = view?.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout)
                        if (refreshLayout != null) {
                            if (reset) {
                                refreshLayout.setRefreshing(false)
                            } else {
                                refreshLayout.setLoading(false)
                            }
                        }
                    }
                })
    }

    /**
     * 收藏贴纸
     */
    private fun collectSticker(sticker: CollectStickerResult.StickerBean) {
        val params = HashMap<String, String>()
        // Sends the image as a one-element JSON array string; for example, an image of a.png
        // becomes ["a.png"].
        params["images"] = "[\"" + sticker.image + "\"]"
        params["sid"] = sticker.stickerId
        // Sent as a multipart POST and tagged with the fragment, like the list request.
        ApiRequests.newPostRequest(activity, "collection/sticker")
                .tag(this)
                .isMultipart(true)
                .params(params).execute(object : ApiCallback<ApiResult<Void>>(ApiResult::class.java, this) {
            override fun onSuccess(result: ApiResult<Void>) {
                stickerService.showSuccess(activity, result.msg)
                // The adapter holds this same StickerBean instance, which is changed in place, so
                // replaceItem with itself only refreshes its row while the sticker is still in the
                // list.
                sticker.isCollect = true
                val list = stickerAdapter.items
                if (list != null) {
                    val index = list.indexOf(sticker)
                    if (index in 0 until list.size) {
                        stickerAdapter.replaceItem(sticker, sticker)
                    }
                }
                // If the preview is still showing, its button is rebound to show the new state; if
                // the preview was closed or never stored, a fresh preview of the sticker opens
                // instead.
                val dialog = this@StickerCollectionFragment.dialog
                if (dialog != null) {
                    if (dialog.isShowing) {
                        bindCollectButton(dialog, sticker)
                    } else {
                        showStickerDialog(sticker)
                    }
                } else {
                    showStickerDialog(sticker)
                }
                // After a successful collect, FragmentHelper decides whether to show its promo
                // dialog.
                FragmentHelper.showPromoDialogIfNeeded(activity, activity.supportFragmentManager)
            }
        })
    }

    /**
     * 取消收藏贴纸
     */
    private fun uncollectSticker(sticker: CollectStickerResult.StickerBean) {
        val params = HashMap<String, String>()
        // Uncollecting identifies the sticker by its csId rather than its stickerId, again sent as
        // a one-element JSON array string.
        params["csIds"] = "[\"" + sticker.csId + "\"]"
        ApiRequests.newDeleteRequest(activity, "collection/sticker")
                .tag(this)
                .params(params).execute(object : ApiCallback<ApiResult<Void>>(ApiResult::class.java, this) {
            override fun onSuccess(result: ApiResult<Void>) {
                stickerService.showCancelled(activity, result.msg)
                sticker.isCollect = false
                val list = stickerAdapter.items
                if (list != null) {
                    val index = list.indexOf(sticker)
                    if (index in 0 until list.size) {
                        stickerAdapter.replaceItem(sticker, sticker)
                    }
                }
                val dialog = this@StickerCollectionFragment.dialog
                // Same outcome as in collectSticker with the checks combined: a showing dialog is
                // rebound, otherwise a new preview opens.
                if (dialog != null && dialog.isShowing) {
                    bindCollectButton(dialog, sticker)
                } else {
                    showStickerDialog(sticker)
                }
            }
        })
    }
}
