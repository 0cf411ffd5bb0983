/*
 * Renders ranking rows from RankResult items in a single view type. Each bind first resets the
 * rank and description text. It then fills the avatar and nickname through ImageUtils and
 * NicknameHelper, colours the rank number, picks one of three follow-button states, and joins the
 * extra map into a description line. A row tap opens ProfileActivity for the item's uid. A follow
 * tap goes to the optional listener together with the position from that bind.
 */
package com.fenmevia.belribex.adapter

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenmevia.belribex.ProfileActivity
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.RankResult
import com.fenmevia.belribex.util.ImageUtils
import com.fenmevia.belribex.util.NicknameHelper
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder

class RankAdapter(private val activity: Activity) : BaseRecyclerAdapter<RankResult>(activity) {

    /**
     * Receives follow taps; while it is null, tapping the follow button does nothing.
     */
    var listener: OnFollowClickListener? = null

    interface OnFollowClickListener {
        fun onFollowClick(uid: String, position: Int)
    }

    override fun getViewTypes(): Array<ItemViewType> {
        return arrayOf(ItemViewType(VIEW_TYPE_ITEM, R.layout.hv))
    }

    override fun bindItem(position: Int, view: View?, viewType: Int, item: RankResult?) {
        bindRank(position, view, viewType, item)
    }

    override fun initItemView(view: View?, viewType: Int) {

    }

    override fun resolveViewType(position: Int): Int {
        return VIEW_TYPE_ITEM
    }

    private fun bindRank(position: Int, view: View?, viewType: Int, item: RankResult?) {
        when (viewType) {
            VIEW_TYPE_ITEM -> {
                val btnFollow = ViewFinder.findOrCacheView<ImageView>(view, R.id.mk)
                val avatar = ViewFinder.findOrCacheView<View>(view, R.id.p9)
                val nameLayout = ViewFinder.findOrCacheView<View>(view, R.id.qa)
                val rankView = ViewFinder.findOrCacheView<TextView>(view, R.id.a4p)
                val descView = ViewFinder.findOrCacheView<TextView>(view, R.id.a32)

                // Clearing the text and colour before the null check keeps a recycled row from
                // showing the previous item's rank or description when this item is null.
                rankView.text = ""
                rankView.setTextColor(ContextCompat.getColor(activity, R.color.bo))
                descView.text = ""
                if (item == null)
                    return

                view?.setOnClickListener(View.OnClickListener { ProfileActivity.start(activity, item.uid, null) })
                ImageUtils.bindProfileItem(avatar,
                                           item.uAvatar,
                                           item.decoration,
                                           item.tag,
                                           item.uid,
                                           activity)
                NicknameHelper.bindNicknameInLayout(nameLayout,
                                                    item.nickName!!,
                                                    item.vipInfo,
                                                    ContextCompat.getColor(activity, R.color.ab))

                // Ranks below 4, such as 1, 2 and 3, get the highlight colour; rank 4 and above
                // get the same colour the reset above applied.
                if (item.rank < 4) {
                    rankView.setTextColor(ContextCompat.getColor(activity, R.color.bl))
                } else {
                    rankView.setTextColor(ContextCompat.getColor(activity, R.color.bo))
                }
                rankView.text = item.rank.toString()
                // There are three states. An already-followed item hides the button but keeps its
                // space. A pending selection shows the alternate drawable with no click. Otherwise
                // the button shows the default drawable and reports the uid when tapped.
                if (item.isFocus == 1) {
                    btnFollow.visibility = View.INVISIBLE
                    btnFollow.setOnClickListener(null)
                } else {
                    btnFollow.visibility = View.VISIBLE
                    if (item.isSelectFocus == 1) {
                        btnFollow.setImageResource(R.drawable.u2)
                        btnFollow.setOnClickListener(null)
                    } else {
                        btnFollow.setImageResource(R.drawable.u1)
                        btnFollow.setOnClickListener(View.OnClickListener {
                            listener?.onFollowClick(item.uid!!, position)
                        })
                    }
                }
                // Each entry becomes key, plus sign, value and a space, so a map of a to 3 and b
                // to 5 yields "a+3 b+5 " with a trailing space. A null or empty map leaves the
                // text cleared above.
                val extra = item.extra
                if (extra != null && extra.isNotEmpty()) {
                    val sb = StringBuilder()
                    for (entry in extra) {
                        sb.append(entry.key).append("+").append(entry.value).append(" ")
                    }
                    descView.text = sb.toString()
                }
            }
        }

    }


    companion object {
        private const val VIEW_TYPE_ITEM = 0
    }
}
