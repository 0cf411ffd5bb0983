/*
 * Renders comment rows showing avatar, nickname, text, relative post time and like state, and
 * forwards user actions to an optional CommentListener. bindComment looks up views with
 * findViewById on each bind and then resets every click handler, so a recycled row does not keep
 * the previous comment's handlers. Taps on the text report a reply, taps on the like area report a
 * like (through LoginClickListener, and only when isLike is not 1), and long presses report a long
 * click. Null bean fields reach the callbacks as empty strings.
 */
package com.fenmevia.belribex.adapter

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.CommentResult
import com.fenmevia.belribex.util.ImageUtils
import com.fenmevia.belribex.util.LoginClickListener
import com.fenmevia.belribex.util.NicknameHelper
import com.fenmevia.belribex.util.RelativeTimeFormatter
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.util.DrawableBuilder

class CommentAdapter(private val activity: Activity) : BaseRecyclerAdapter<CommentResult.CommentBean>(activity) {
    override fun getViewTypes(): Array<ItemViewType> {
        return arrayOf(ItemViewType(0, R.layout.fs))
    }

    override fun initItemView(view: View?, viewType: Int) {

    }

    override fun resolveViewType(position: Int): Int {
        return 0
    }

    override fun bindItem(position: Int, view: View?, viewType: Int, item: CommentResult.CommentBean?) {
        bindComment(position, view, item)
    }

    /**
     * While this is null, every callback is skipped; it is read at click time, so setting it after
     * binding still reaches rows that are already bound.
     */
    var listener: CommentListener? = null

    private fun bindComment(position: Int, convertView: View?, bean: CommentResult.CommentBean?) {
        // convertView is force-unwrapped, so binding with a null view throws NullPointerException
        // before the bean is checked.
        val avatar_layout = convertView!!.findViewById<View>(R.id.p9)
        val nick_name = convertView.findViewById<View>(R.id.qa)
        val comment_content = convertView.findViewById(R.id.a2t) as TextView
        val comment_date = convertView.findViewById(R.id.a59) as TextView
        val click_like = convertView.findViewById(R.id.n4) as ImageView
        val like_count = convertView.findViewById(R.id.a3w) as TextView
        val like_base = convertView.findViewById<View>(R.id.a88)
        val line = convertView.findViewById<View>(R.id.dx)
        bean?.let { b ->
            ImageUtils.bindProfileItem(avatar_layout, b.uAvatar, b.decoration, b.tag, ImageUtils.TYPE_FIRST, b.uid, activity)
            NicknameHelper.bindNicknameInLayout(nick_name, b.nickName ?: "", b.vipInfo, ContextCompat.getColor(nick_name.context, R.color.bo))

            // A reply is shown as the localized R.string.n1 prefix, a space, the target nickname,
            // a colon and the text; for example, fuNickName "u1" and content "hi" give prefix + "
            // u1: hi".
            if (!b.fuNickName.isNullOrBlank()) {
                var reply_to = activity.getString(R.string.n1)
                reply_to += " " + b.fuNickName + ": " + b.content
                comment_content.setText(reply_to)
            } else {
                comment_content.setText(b.content)
            }
            comment_content.setOnClickListener {
                listener?.let {
                    listener!!.onReplyClick(b.cid ?: "", b.uid ?: "", b.nickName ?: "")
                }
            }
            RelativeTimeFormatter.setRelativeTime(activity, comment_date, b.postTime)
            click_like.visibility = View.VISIBLE
            // When isLike is 1, drawable wl is shown and the like listener is cleared so a
            // recycled row cannot fire a like; any other value shows drawable wk and wires the
            // like click.
            if (b.isLike == 1) {
                click_like.setImageResource(R.drawable.wl)
                like_base.setOnClickListener(null)
                // 已经赞过
            } else {
                click_like.setImageResource(R.drawable.wk)
                // 点赞
                like_base.setOnClickListener(object : LoginClickListener(activity) {
                    override fun onClickAllowed() {
                        listener?.let {
                            listener!!.onCommentClick(b.cid ?: "", position)
                        }
                    }
                })
            }
            // The count is cleared first so a recycled row drops its old number. It is shown only
            // when likeCount parses to a positive Int, so "0", "-3" or non-numeric text stays
            // blank, and a parse failure is caught and printed.
            like_count.setText("")
            val likeCount = b.likeCount
            try {
                val l = likeCount.toInt()
                if (l > 0) {
                    like_count.setText(likeCount)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Both the row and the text report long presses, because the clickable text view
            // receives its own touches. Returning false leaves the press unconsumed.
            convertView?.setOnLongClickListener {
                listener?.let {
                    listener!!.onCommentLongClick(b.cid ?: "", position)
                }
                false
            }
            comment_content?.setOnLongClickListener {
                listener?.let {
                    listener!!.onCommentLongClick(b.cid ?: "", position)
                }
                false
            }

            // The divider and the comment text both get the same solid ColorDrawable background,
            // rebuilt on each bind.
            DrawableBuilder.create().drawable(ColorDrawable(Color.parseColor("#F5F7FA"))).into(line)
            DrawableBuilder.create().drawable(ColorDrawable(Color.parseColor("#F5F7FA"))).into(comment_content)

        }
    }


    /**
     * position is the adapter position captured when the row was bound.
     */
    interface CommentListener {
        fun onCommentClick(cid: String, position: Int)
        fun onReplyClick(cid: String, uid: String, nickName: String)
        fun onCommentLongClick(cid: String, position: Int)
    }
}
