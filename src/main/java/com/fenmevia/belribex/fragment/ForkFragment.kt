/*
 * Shows a paged, two-column grid of image comments for one work, whose id comes from the arguments
 * set by newInstance. initView wires the adapter, the refresh and load-more listeners and the top
 * button, then fetches the first page. loadComments requests one page, appends its items, advances
 * the page counter and turns load-more off when a short page arrives. Pull-to-refresh and a
 * successful delete both reload from page one, clearing the adapter first. Each response is kept
 * in fork for the template button, and its comment count goes to countListener.
 */
package com.fenmevia.belribex.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fenmevia.belribex.MainActivity
import com.fenmevia.belribex.PhotoViewActivity
import com.fenmevia.belribex.R
import com.fenmevia.belribex.BelribexApplication
import com.fenmevia.belribex.adapter.WorkAdapter2
import com.fenmevia.belribex.base.BaseFragment
import com.fenmevia.belribex.RouterActivity
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.ForkResult
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.DialogUtils
import com.fenmevia.belribex.util.RefreshLayoutHelper
import com.fenmevia.belribex.util.TemplateMessageFactory
import com.fenmevia.belribex.util.UserSession
import com.fenmevia.belribex.widget.ToastHelper
import com.lzy.okgo.request.base.Request
import kotlinx.android.synthetic.main.ef.*

class ForkFragment : BaseFragment() {


    // Read from the arguments in initView; refresh and delete use it with !!, so they assume it
    // was present.
    private var workId: String? = null
    // Next page to request; starts at 1, is reset to 1 on refresh and grows after each non-empty
    // page, so after two full pages it is 3.
    private var page = 1

    // Replaced by each successful load, so it holds only the most recent page's response.
    private var fork: ForkResult? = null

    // Lazy, so requireActivity runs only once the fragment is attached and first uses the adapter.
    private val mForkAdapter: WorkAdapter2 by lazy {
        WorkAdapter2(requireActivity())
    }
    // Receives the server's comment count after every successful load.
    var countListener: CommentCountListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.ef, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onViewClick(view: View) {

    }

    override fun initView() {

        mForkAdapter.listener = object : WorkAdapter2.OnWorkClickListener {
            override fun onWorkClick(position: Int) {
                val list = mForkAdapter.items
                // Ignores a position beyond the current list, such as one left over after a
                // refresh cleared it.
                if (list != null && list.size > position) {
                    val item = list[position]
                    PhotoViewActivity.start(requireActivity(), item.image ?: "")
                }
            }

            override fun onWorkLongClick(position: Int) {
                // Without a logged-in uid a long press does nothing.
                val uid = UserSession.getUid(activity)
                if (uid != null) {
                    val list = mForkAdapter.items
                    if (list != null && list.size > position) {
                        val item = list[position]
                        // only the author of a comment may delete it
                        if (uid == item.uid) {
                            DialogUtils.showSimpleDialog(activity, getString(R.string.dc), getString(R.string.cw), DialogInterface.OnClickListener { dialog, which ->
                                dialog.dismiss()
                                deleteComment(workId!!, item)
                            })
                        }
                    }
                }
            }
        }


        rv_fork.setItemAnimator(null)
        rv_fork.setLayoutManager(StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL))
        rv_fork.setAdapter(mForkAdapter)
        RefreshLayoutHelper.setRefreshColors(refresh_layout)
        refresh_layout.setOnRefreshListener {
            // Re-enabled because an earlier short page may have switched load-more off.
            refresh_layout.setLoadMoreEnabled(true)
            loadComments(workId!!, 1, true)
        }
        // Uses the current counter, so it asks for the page after the last non-empty one.
        refresh_layout.setOnLoadMoreListener { if (workId != null) loadComments(workId!!, page, false) }

        iv_fork.setOnClickListener {
            if (fork != null) {
                // Built from the latest response only; the click does nothing until one load has
                // succeeded.
                val message = TemplateMessageFactory.createTemplateMessage(fork?.tid, fork?.uid, fork?.zipurl, fork?.scale)
                // Every activity except MainActivity is finished before the editor opens.
                BelribexApplication.thisApp.finishAllExcept(MainActivity::class.java)
                RouterActivity.startTemplateEditor(activity, message)
            }
        }
        val bundle = arguments
        if (bundle != null) {
            workId = bundle.getString(ARG_TID)
            if (workId != null) {
                // page is still 1 here, so this is the first page.
                loadComments(workId!!, page, false)
            }
        }
    }

    private fun loadComments(workId: String, page: Int, isRefresh: Boolean) {

        val params = HashMap<String, String>()
        // index is the 1-based page number and count the page size.
        params.put("index", page.toString())
        params.put("count", PAGE_SIZE.toString())
        ApiRequests.newGetRequest(activity, "work/" + workId + "/comment/changeimg")
                .tag(this)
                .params(params)
                .execute(object : ApiCallback<ApiResult<ForkResult>>(ApiResult::class.java,
                        this) {
                    override fun onSuccess(apiResult: ApiResult<ForkResult>) {
                        fork = apiResult.data
                        if (fork != null) {
                            val entity = fork


                            // The !! holds because fork was checked just above and entity is a
                            // copy of it.
                            countListener?.onCommentCountChanged(entity!!.changeimgCommentCount)

                            if (isRefresh) {
                                // On refresh the old items go first, so page one replaces rather
                                // than appends.
                                mForkAdapter.clear(true)
                                this@ForkFragment.page = 1
                            }
                            val dtos = entity!!.list
                            if (dtos != null && dtos.isNotEmpty()) {
                                // The counter moves only when items arrive, so an empty page is
                                // asked for again on the next load-more.
                                this@ForkFragment.page++

                                mForkAdapter.addItems(dtos)
                            }
                            // A page shorter than PAGE_SIZE marks the end: with 20 per page, 13
                            // items disables load-more, while a full last page leaves it on until
                            // an empty page follows.
                            if (dtos == null || dtos.size < PAGE_SIZE) {
                                refresh_layout?.setLoadMoreEnabled(false)
                            }
                        }
                    }

                    override fun onStart(request: Request<ApiResult<ForkResult>, out Request<*, *>>?) {}

                    // Runs whether the request succeeded or not, stopping whichever indicator this
                    // kind of load started.
                    override fun onAfter() {
                        super.onAfter()
                        if (refresh_layout != null) {
                            if (isRefresh) {
                                refresh_layout.setRefreshing(false)
                            } else {
                                refresh_layout.setLoading(false)
                            }
                        }
                    }
                })
    }

    private fun deleteComment(workId: String, item: ForkResult.ForkBean) {
        ApiRequests.newDeleteRequest(activity, "work/" + workId + "/comment/" + item.cid)
                .tag(this)
                .execute(object : ApiCallback<ApiResult<Void>>(ApiResult::class.java, this) {
                    override fun onSuccess(apiResult: ApiResult<Void>) {
                        // Shows the server's message for 1500 ms, then reloads.
                        ToastHelper.makeToast(activity, apiResult.msg, 1500).show()
                        refresh_layout?.setLoadMoreEnabled(true)
                        // Reloads from page one with the fragment's workId rather than the
                        // parameter, re-enabling load-more first.
                        loadComments(this@ForkFragment.workId!!, 1, true)
                    }
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Implemented by the host to learn the comment count.
    interface CommentCountListener {
        fun onCommentCountChanged(count: Int)
    }

    companion object {
        private val ARG_TID = "tid"
        private val PAGE_SIZE = 20

        /**
         * The work id travels only through the arguments; a fragment built without it never loads.
         */
        fun newInstance(tid: String): ForkFragment {
            val fragment = ForkFragment()
            val args = Bundle()
            args.putString(ARG_TID, tid)
            fragment.arguments = args
            return fragment
        }
    }
}
