/*
 * Shows a paged two-column grid of the templates collected by the user whose uid arrives in the
 * fragment arguments, and lets the viewer open a detail dialog to edit a template, open its
 * author's profile, or toggle its collected state. initView wires the adapter and grid, reads uid,
 * works out isSelf and then starts paging; loadData appends or replaces pages and drives the
 * RefreshLayout indicators. The open dialog is kept in detailDialog so the add and remove
 * callbacks can rebind its button in place, and onDestroyView dismisses it. On the viewer's own
 * list, collecting inserts the item and uncollecting removes it; on anyone else's list the item is
 * replaced in place.
 */
package com.fenmevia.belribex.fragment

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenmevia.belribex.R
import com.fenmevia.belribex.ProfileActivity
import com.fenmevia.belribex.ResourceIds
import com.fenmevia.belribex.BelribexApplication
import com.fenmevia.belribex.base.LoadingView2
import com.fenmevia.belribex.adapter.WorkGridAdapter
import com.fenmevia.belribex.RouterActivity
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.CollectTemplateResult
import com.fenmevia.belribex.loadUrlCenterInside
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.AnalyticsHelper
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.DensityUtil
import com.fenmevia.belribex.util.FavoriteToast
import com.fenmevia.belribex.util.FragmentHelper
import com.fenmevia.belribex.util.LoginClickListener
import com.fenmevia.belribex.util.TemplateMessageFactory
import com.fenmevia.belribex.util.UserSession
import com.lzy.okgo.model.Response
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.refresh.RefreshLayout
import com.belribex.commons.util.DrawableBuilder

/**
 * 收藏的贴纸
 */
class CollectTemplateFragment : PagedFragment() {

    /**
     * Built on first access, so it binds to whatever activity is attached then; initView is the
     * first place that touches it.
     */
    private val templateAdapter: WorkGridAdapter by lazy {
        WorkGridAdapter(activity)
    }

    private val stickerToast: FavoriteToast by lazy {
        FavoriteToast()
    }

    /**
     * Set in initView and used to build the request path in loadData, so it must be assigned
     * before the first page is loaded.
     */
    private lateinit var uid: String
    /**
     * True when the listed collection belongs to the signed-in user; it decides whether items are
     * marked collected on load and whether toggling inserts or removes versus replaces.
     */
    private var isSelf = false
    /**
     * Holds the most recently shown dialog so that network callbacks can tell whether to rebind it
     * or open a new one.
     */
    private var detailDialog: Dialog? = null

    override fun initView() {
        super.initView()
        // Position is checked against the current item count because a refresh can clear the list
        // while a click is pending.
        templateAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                templateAdapter.items?.let { templates ->
                    if (templates.size > position) {
                        showItemDetail(templates[position])
                    }
                }
            }
        })

        val rv = view.findViewById<RecyclerView>(ResourceIds.ViewIds.recyclerView)
        rv.adapter = templateAdapter
        // Two staggered columns scrolling vertically.
        view.findViewById<RecyclerView>(ResourceIds.ViewIds.recyclerView).layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        view.findViewById<RecyclerView>(ResourceIds.ViewIds.recyclerView).setPadding(DensityUtil.dpToPx(activity, 6.25f), DensityUtil.dpToPx(activity, 2.5f), DensityUtil.dpToPx(activity, 6.25f), 0)
        // Reads the key written by newInstance; this must stay ahead of loadFirstPage, since
        // loadData reads uid.
        uid = arguments!!.getString(extraUid)
        isSelf = UserSession.getUid(activity) == uid

        loadFirstPage()
    }

    /**
     * Requests one page using pageIndex and pageSize as query values; a refresh replaces the list
     * only once a response with data has arrived, so a failed refresh leaves the old items on
     * screen.
     */
    override fun loadData(pageIndex: Int, refresh: Boolean) {
        val params = HashMap<String, String>()
        params["index"] = pageIndex.toString()
        params["count"] = pageSize.toString()

        ApiRequests.newGetRequest(activity, "collection/${uid}/template").tag(this).params(params).execute(object : ApiCallback<ApiResult<CollectTemplateResult>>(ApiResult::class.java) {
            public override fun onSuccess(resp: ApiResult<CollectTemplateResult>) {
                val result = resp.data
                if (result != null) {
                    if (refresh) {
                        templateAdapter.clear(true)
                    }
                    val templates = result.list
                    if (templates != null && !templates.isEmpty()) {
                        // The page counter advances only when a non-empty page arrives, so an
                        // empty reply does not skip an index on the next load-more.
                        this@CollectTemplateFragment.pageIndex++
                        if (isSelf) {
                            for (item in templates) {
                                item.isCollect = true
                            }
                        }
                        templateAdapter.addItems(templates)
                    }
                    val refreshLayout = this@CollectTemplateFragment.view?.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout)
                    if (refreshLayout != null) {
                        // Load-more stays on only after a full page: with pageSize 20, a 20-item
                        // reply keeps it enabled, while 12 items or a null list disables it.
                        refreshLayout.setLoadMoreEnabled(templates != null && templates.size >= PagedFragment.pageSize)
                    }
                    if (refresh) {
                        this@CollectTemplateFragment.view?.findViewById<RecyclerView>(ResourceIds.ViewIds.recyclerView)?.scrollToPosition(0)
                    }
                }
            }

            // Errors are not reported here; the indicators are still reset in onAfter.
            public override fun onError(response: Response<ApiResult<CollectTemplateResult>>?) {
            }

            public override fun onAfter() {
                super.onAfter()
                val refreshLayout = this@CollectTemplateFragment.view?.findViewById<RefreshLayout>(ResourceIds.ViewIds.refreshLayout)
                if (refreshLayout != null) {
                    // The refresh flag picks which indicator to stop, matching the kind of load
                    // that started it.
                    if (refresh) {
                        refreshLayout.setRefreshing(false)
                    } else {
                        refreshLayout.setLoading(false)
                    }
                }
            }
        })
    }

    /**
     * Builds a fresh dialog for each call and binds every control to this item.
     */
    private fun showItemDetail(item: CollectTemplateResult.TemplateBean) {
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.ju)
        val win = dialog.window
        // A fully transparent window background lets the rounded drawables below show their
        // corners.
        win!!.setBackgroundDrawable(ColorDrawable(0))

        val previewBg = dialog.findViewById<View>(R.id.a7t)
        val logoBg = dialog.findViewById<View>(R.id.yv)
        val previewImg = dialog.findViewById<ImageView>(R.id.o4)
        val nicknameTextView = dialog.findViewById<TextView>(R.id.a48)
        val editTextView = dialog.findViewById<TextView>(R.id.a5f)
        val closeBg = dialog.findViewById<ImageView>(R.id.ly)

        DrawableBuilder.create().cornerRadius(activity, 9.5f).solidColor("#ffffff").into(previewBg)
        DrawableBuilder.create().cornerRadius(activity, 10.5f).solidColor("#f2f4f7").into(logoBg)
        DrawableBuilder.create().gradient(GradientDrawable.Orientation.LEFT_RIGHT, ContextCompat.getColor(activity, R.color.bl), ContextCompat.getColor(activity, R.color.bm)).cornerRadius(activity, 19.25f).into(editTextView)

        loadUrlCenterInside(previewImg, item.thumb)
        nicknameTextView.text = "@" + item.nickName

        // Button binding lives in its own method so the add and remove callbacks can refresh the
        // label after a toggle.
        bindCollectButton(dialog, item)
        closeBg.setOnClickListener {
            dialog.dismiss()
        }
        editTextView.setOnClickListener {
            val message = TemplateMessageFactory.createTemplateMessage(item.tid, item.uid, item.zipurl, item.scale)
            // The current activity class is recorded before the editor opens.
            BelribexApplication.thisApp.sourceActivity = activity.javaClass
            RouterActivity.startTemplateEditor(activity, message)
        }

        nicknameTextView.setOnClickListener {

            // With an empty uid the tap does nothing and the dialog stays open.
            if (!TextUtils.isEmpty(item.uid)) {
                ProfileActivity.start(activity, item.uid, null)
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
        }

        dialog.show()

        // Stored only after show, so callbacks see the dialog that is on screen.
        detailDialog = dialog
    }

    /**
     * Makes the collect button visible, sets its label from isCollect and replaces its click
     * listener, so every rebind picks up the item's current state.
     */
    private fun bindCollectButton(dialog: Dialog, item: CollectTemplateResult.TemplateBean) {
        val downloadTextView = dialog.findViewById<TextView>(R.id.m0)
        downloadTextView.visibility = View.VISIBLE

        DrawableBuilder.create().stroke(context, 2f, Color.parseColor("#ffff8fa2")).cornerRadius(activity, 19f).solidColor(Color.parseColor("#ffffffff")).into(downloadTextView)
        if (item.isCollect) {
            // Label for removing from the collection; the other branch asks to collect.
            downloadTextView.text = "取消收藏"
        } else {
            downloadTextView.text = "收藏"
        }
        downloadTextView.setOnClickListener(object : LoginClickListener(activity) {
            public override fun onClickAllowed() {
                if (item.isCollect) {
                    // The analytics event fires before the request is sent, whether or not the
                    // request later succeeds.
                    AnalyticsHelper.trackTemplateDeleted(context, item.tid)
                    removeFromCollection(item)
                } else {
                    AnalyticsHelper.trackTemplateCollected(context, item.tid)
                    addToCollection(item)
                }
            }
        })
    }

    private fun addToCollection(template: CollectTemplateResult.TemplateBean) {
        val params = HashMap<String, String>()
        // Sends the single id inside brackets, so tid 42 is sent as "[42]".
        params["tids"] = "[" + template.tid + "]"
        ApiRequests.newPostRequest(activity, "collection/template").tag(this).isMultipart(true).params(params).execute(object : ApiCallback<ApiResult<Void>>(ApiResult::class.java, this as LoadingView2) {
            public override fun onSuccess(resp: ApiResult<Void>) {
                stickerToast.showSuccess(activity, resp.msg)
                // The flag flips only after the server accepts the change, so a failed request
                // leaves the label as it was.
                template.isCollect = true
                if (isSelf) {
                    // On the viewer's own list the new item goes to the top, and the grid scrolls
                    // there so it can be seen.
                    templateAdapter.insertItem(0, template, true)
                    this@CollectTemplateFragment.view?.findViewById<RecyclerView>(ResourceIds.ViewIds.recyclerView)?.scrollToPosition(0)
                } else {
                    templateAdapter.replaceItem(template, template)
                }
                // If the dialog is still open its button is rebound; if it has been dismissed, a
                // new dialog opens for this template.
                if (detailDialog != null && detailDialog!!.isShowing) {
                    bindCollectButton(detailDialog!!, template)
                } else {
                    showItemDetail(template)
                }
                if (!isSelf) {
                    // Runs only when viewing someone else's collection.
                    FragmentHelper.showDialogIfNeeded(activity, activity.supportFragmentManager)
                }
            }
        })
    }

    private fun removeFromCollection(template: CollectTemplateResult.TemplateBean) {
        val params = HashMap<String, String>()
        params["tids"] = "[" + template.tid + "]"
        // Same single-id body as adding, sent as a DELETE without multipart.
        ApiRequests.newDeleteRequest(activity, "collection/template").tag(this).params(params).execute(object : ApiCallback<ApiResult<Void>>(ApiResult::class.java, this as LoadingView2) {
            public override fun onSuccess(resp: ApiResult<Void>) {
                stickerToast.showCancelled(activity, resp.msg)
                template.isCollect = false
                if (isSelf) {
                    // On the viewer's own list an uncollected template is removed from the grid at
                    // once.
                    templateAdapter.removeItem(template, true)
                } else {
                    templateAdapter.replaceItem(template, template)
                }
                if (detailDialog != null && detailDialog!!.isShowing) {
                    bindCollectButton(detailDialog!!, template)
                } else {
                    showItemDetail(template)
                }
            }
        })
    }

    override fun onDestroyView() {
        // Closes any open dialog before the view is torn down and drops the reference to it.
        detailDialog?.dismiss()
        detailDialog = null
        super.onDestroyView()
    }

    companion object {
        /**
         * Shared key between newInstance and initView; changing it on one side leaves uid unset.
         */
        private val extraUid = "uid"

        /**
         * Puts the uid into the arguments under the same key that initView reads.
         */
        fun newInstance(uid: String): CollectTemplateFragment {
            val fragment = CollectTemplateFragment()
            val bundle = Bundle()
            bundle.putString(extraUid, uid)
            fragment.arguments = bundle
            return fragment
        }
    }
}
