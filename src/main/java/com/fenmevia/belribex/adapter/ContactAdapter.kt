/*
 * Binds each contact row in a recycler list, with every row using one layout and view type 0.
 * bindContact picks one of two states from whether the contact has userInfo. Without it, the row
 * shows an invite button whose click passes the contact's mobile and the logged-in uid to the
 * listener. With it, the row shows the nickname and avatar, and a row click reports that user's
 * uid. Each bind resets both click handlers, since recycled views keep listeners set for earlier
 * rows.
 */
package com.fenmevia.belribex.adapter

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.ContactUserResult
import com.fenmevia.belribex.loadUrl
import com.fenmevia.belribex.util.UserSession
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder
import com.belribex.commons.util.DrawableBuilder

class ContactAdapter(private val mContext: Activity) : BaseRecyclerAdapter<ContactUserResult>(mContext) {

    /**
     * Optional; while it is null, every click in the list is ignored.
     */
    var listener: OnContactActionListener? = null

    override fun getViewTypes(): Array<ItemViewType> {
        return arrayOf(ItemViewType(0, R.layout.fr))
    }

    override fun initItemView(itemView: View?, viewType: Int) {}

    /**
     * Delegates to bindContact, which returns early for a null item and leaves the recycled view
     * as previously bound.
     */
    override fun bindItem(position: Int, convertView: View, viewTypeId: Int, item: ContactUserResult?) {
        bindContact(convertView, item)
    }

    /**
     * Every position maps to the single type declared in getViewTypes.
     */
    override fun resolveViewType(position: Int): Int {
        return 0
    }

    private fun bindContact(convertView: View, contact: ContactUserResult?) {
        if (contact == null) return
        val ivAvatar = ViewFinder.findOrCacheView<ImageView>(convertView, R.id.lm)
        val tvContactName = ViewFinder.findOrCacheView<TextView>(convertView, R.id.a2w)
        val tvBelribexName = ViewFinder.findOrCacheView<TextView>(convertView, R.id.a5i)
        val tvInvite = ViewFinder.findOrCacheView<TextView>(convertView, R.id.a3t)
        // Rounded gradient background for the invite button
        DrawableBuilder.create()
                .cornerRadius(mContext, 4.8f)
                .gradient(GradientDrawable.Orientation.LEFT_RIGHT, ContextCompat.getColor(mContext, R.color.bl), ContextCompat.getColor(mContext, R.color.bm))
                .into(tvInvite)

        tvContactName.text = contact.name
        val userInfo = contact.userInfo
        // A null userInfo selects the invite state; otherwise the row shows the matched user.
        if (userInfo == null) {
            tvBelribexName.visibility = View.GONE
            ivAvatar.loadUrl("")
            tvInvite.visibility = View.VISIBLE
            tvInvite.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val mobile = contact.mobile
                    UserSession.getInstance()
                    val loginSession = UserSession.getLoginInfo(mContext)
                    // uid stays null when there is no login info, and then the invite click does
                    // nothing.
                    var uid: String? = null
                    if (loginSession != null) {
                        uid = loginSession.uid
                    }
                    // Both values must be non-null, or the click is dropped without any callback.
                    if (mobile != null && uid != null) {
                        listener?.onInviteClick(mobile, uid)
                    }
                }
            })
            // Clears a row click that may remain from an earlier bind of this recycled view.
            convertView.setOnClickListener(null)
        } else {
            tvBelribexName.visibility = View.VISIBLE
            tvBelribexName.text = userInfo.nickName
            ivAvatar.loadUrl(userInfo.uAvatar)
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            tvInvite.visibility = View.INVISIBLE
            tvInvite.setOnClickListener(null)
            convertView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // userInfo is captured at bind time, so the click reports the uid of the
                    // contact bound here.
                    listener?.onBelribexClick(userInfo.uid)
                }
            })
        }
    }

    interface OnContactActionListener {
        fun onBelribexClick(uid: String)
        fun onInviteClick(mobile: String, uid: String)
    }
}
