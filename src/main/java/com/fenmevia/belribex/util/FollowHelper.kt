/*
 * Sets a follow button's visibility, icon and click handler from the follow flags of a user or a
 * work. It also tells whether a position lies in the last two rows of a four-column grid. Both
 * setters apply the same three-state rule, and the page variant adds a flag that hides the button
 * regardless.
 */
package com.fenmevia.belribex.util

import android.view.View
import android.widget.ImageView
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.UserInfoResult
import com.fenmevia.belribex.entity.Work

/**
 * 用于对用户Follow 工具类
 *
 */
class FollowHelper {
    /**
     * 用于设置关注按钮状态
     */

    companion object FollowButtons {


        /**
         * There are three states. A followed user (isFocus 1) hides the button. A selected follow
         * (isSelectFocus 1) shows u2 and cannot be clicked. Otherwise u1 is shown with onclick.
         * INVISIBLE keeps the button's layout space, and every branch resets the listener, so an
         * earlier handler never stays attached.
         */
        fun setFollowState(data: UserInfoResult, ivFollow: ImageView, onclick: View.OnClickListener?) {
            //已经关注，则不显示
            if (1 == data.isFocus) {
                ivFollow.visibility = View.INVISIBLE
                ivFollow.setOnClickListener(null)
            } else {
                ivFollow.visibility = View.VISIBLE
                //已选择关注：显示已关注图标且不可再点击
                if (1 == data.isSelectFocus) {
                    ivFollow.setImageResource(R.drawable.u2)
                    ivFollow.setOnClickListener(null)
                } else {
                    ivFollow.setImageResource(R.drawable.u1)
                    ivFollow.setOnClickListener(onclick)
                }
            }
        }


        /**
         * When isShow is false, the button is hidden whatever the flags say.
         */
        fun setFollowStateForPage(isShow: Boolean, data: Work, ivFollow: ImageView, onClick: View.OnClickListener?) {
            //已经关注，则不显示
            if (1 == data.isFocus || !isShow) {
                ivFollow.visibility = View.INVISIBLE
                ivFollow.setOnClickListener(null)
            } else {
                ivFollow.visibility = View.VISIBLE
                //已选择关注：显示已关注图标且不可再点击
                if (1 == data.isSelectFocus) {
                    ivFollow.setImageResource(R.drawable.u2)
                    ivFollow.setOnClickListener(null)
                } else {
                    ivFollow.setImageResource(R.drawable.u1)
                    ivFollow.setOnClickListener(onClick)
                }
            }
        }

        /**
         * 判断位置是否在4列列表的最后两行
         */
        fun isInLastRow(position: Int, size: Int): Boolean {
            // For size 10, mod is 2 and the threshold is 10 - 2 - 4 = 4, so positions 4–9 (the
            // partial row and the full row above it) return true. For size 8, the threshold is 0.
            // Any size below 4 gives a threshold of zero or less, so every position counts.
            val mod = size % 4
            return if (mod == 0) {
                position >= size - 8
            } else {
                val lastposition = size - mod - 4
                position >= lastposition
            }
        }
    }

}
