/*
 * Lets the user pick sticker tags. All tag groups are shown in a vertical list backed by
 * mStickerListAdapter, and the chosen tags appear as chips in a flexbox strip backed by
 * mSelectListAdapter. The caller passes the already chosen tags under "list", and initData marks
 * the matching loaded tags as selected before the groups are shown. Every selection change goes
 * through onSelectionChanged, which refills the strip, updates the count text and dims the save
 * button when nothing is chosen. Save returns the chosen tags to the caller as the activity
 * result.
 */
package com.fenmevia.belribex

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayoutManager
import com.fenmevia.belribex.adapter.SelectAdapter as PostStickerTagChildAdapter
import com.fenmevia.belribex.adapter.LabelGroupAdapter as StickerTribeTagSuperAdapter
import com.belribex.commons.base.BaseActivity as ActivityTransition
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.entity.LabelListBean
import com.fenmevia.belribex.entity.StickerTagList
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.util.BelribexApi
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.base.BaseActivity as ActivityAnim
import com.belribex.commons.util.DrawableBuilder

class PostStickerTabListActivity : BaseActivity() {
    /**
     * Tags preselected by the caller. They are read in initView and used only once the labels
     * arrive in initData, and the field is null when the intent had no "list" extra.
     */
    private var tagList: java.util.ArrayList<LabelListBean>? = null

    private val mStickerListAdapter by lazy {
        StickerTribeTagSuperAdapter(
            this
        )
    }
    private val mSelectListAdapter by lazy {
        PostStickerTagChildAdapter(this).apply {
            setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // Each chip keeps the superPosition (group row) and childPosition (tag within
                    // that group) stored when it was selected. For example, a chip with
                    // superPosition 2 and childPosition 5 triggers the click on tag 5 inside group
                    // row 2 if both views are bound, so that tag's own click handling runs.
                    val data = getItem(position)
                    // Click the tag in its list row when that row is on screen, otherwise deselect it directly
                    val holder =
                        findViewById<RecyclerView>(R.id.rv_tag).findViewHolderForAdapterPosition(data.superPosition)
                    val holderView = holder?.itemView
                    if (holderView != null) {
                        val child = holderView.findViewById<RecyclerView>(R.id.w2)
                            .findViewHolderForAdapterPosition(data.childPosition)
                        if (child != null) child.itemView.performClick() else mStickerListAdapter.deselectLabel(data)
                    } else {
                        mStickerListAdapter.deselectLabel(data)
                    }
                }
            })
            showDelete = true
        }
    }

    companion object {
        /**
         * The caller gets the result in onActivityResult with request code 1001. After a save, the
         * result holds a "list" extra with the chosen LabelListBean items.
         */
        fun start(activity: Activity, list: java.util.ArrayList<LabelListBean>) {
            val intent = Intent(activity, PostStickerTabListActivity::class.java)
            intent.putParcelableArrayListExtra("list", list)
            activity.startActivityForResult(intent, 1001)
            ActivityTransition.pushHorizontal(activity, true)
        }
    }

    override fun finish() {
        super.finish()
        // Pairs with pushHorizontal(activity, true) in start, so the back button, save and system
        // back all run the reverse transition.
        ActivityAnim.pushHorizontal(this, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bn)
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.e6))
        StatusBarHelper.setDarkStatusBarMode(this)
        StatusBarHelper.applyStatusBarTopMargin(findViewById<ImageView>(R.id.iv_back))
        initView()
        initData()
    }

    override fun initView() {
        tagList = intent.getParcelableArrayListExtra("list")
        findViewById<RecyclerView>(R.id.rv_tag).apply {
            itemAnimator = null
            addItemDecoration(mStickerListAdapter.mItemDecoration)
            layoutManager = LinearLayoutManager(this@PostStickerTabListActivity)
            adapter = mStickerListAdapter
        }
        findViewById<RecyclerView>(R.id.rv_select).apply {
            itemAnimator = null
            layoutManager = FlexboxLayoutManager(this@PostStickerTabListActivity)
            adapter = mSelectListAdapter
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                com.growingio.android.sdk.b.g.ʻ(this, view)
                finish()
            }
        })
        DrawableBuilder.create()
            .cornerRadius(this, 5f)
            .solidColor(Color.parseColor("#FF5D79"))
            .into(findViewById<TextView>(R.id.tv_save))

        // The count and the button alpha are read from the select adapter after setItems. For
        // example, 3 chosen tags show 3 at full opacity, while 0 tags show 0 with alpha 0.3.
        mStickerListAdapter.onSelectionChanged = { newList ->
            mSelectListAdapter.setItems(newList, true)
            findViewById<TextView>(R.id.tv_number_limit).text =
                String.format(getString(R.string.p3), mSelectListAdapter.itemCount)
            if (mSelectListAdapter.itemCount > 0) {
                findViewById<TextView>(R.id.tv_save).alpha = 1f
            } else {
                findViewById<TextView>(R.id.tv_save).alpha = 0.3f
            }
        }
        findViewById<TextView>(R.id.tv_number_limit).text =
            String.format(getString(R.string.p3), 0)
        findViewById<TextView>(R.id.tv_save).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                com.growingio.android.sdk.b.g.ʻ(this, view)
                // With an empty selection the activity stays open and shows a toast. Otherwise the
                // items go back under the same "list" key that was used for the input.
                if (!mSelectListAdapter.isEmpty()) {
                    val intent = Intent()
                    intent.putParcelableArrayListExtra(
                        "list",
                        mSelectListAdapter.items as ArrayList<out Parcelable>
                    )
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    showToast("未选择标签", false)
                }
            }
        })
    }

    override fun initData() {
        // A nested scan runs over the loaded groups. For each caller tag, every group with the
        // same type is searched, and any label with the same label_id is flagged, stamped with its
        // indices and added to selectedLabels. For example, a match at label 3 of group 1 gets
        // superPosition 1 and childPosition 3, and a caller tag passed twice is added twice.
        BelribexApi.getStickerLabels(this) { list: List<StickerTagList> ->
            // Mark the tags passed in by the caller as selected
            if (tagList != null) {
                tagList!!.forEach {
                    list.forEachIndexed { index, stickerListData ->
                        if (stickerListData.type == it.type) {
                            stickerListData.labelList?.forEachIndexed { indexData, labelListBean ->
                                if (labelListBean!!.label_id == it.label_id) {
                                    labelListBean.isSelect = true
                                    labelListBean.childPosition = indexData
                                    labelListBean.superPosition = index
                                    mStickerListAdapter.selectedLabels.add(labelListBean)
                                }
                            }
                        }
                    }
                }
            }
            // The callback is called by hand because these labels went straight into
            // selectedLabels. It runs before setItems, so the strip is filled before the groups
            // appear.
            if (mStickerListAdapter.selectedLabels.isNotEmpty()) {
                mStickerListAdapter.onSelectionChanged?.invoke(mStickerListAdapter.selectedLabels)
            }
            mStickerListAdapter.setItems(list, true)
        }
    }
}
