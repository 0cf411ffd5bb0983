package com.fenmevia.belribex.util

import android.view.View
import android.widget.TextView
import android.support.v4.content.ContextCompat
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.VipInfo

/**
 * Nickname + VIP binding helper.
 */
class NicknameHelper {

    companion object {
        /**
         * Bind nickname text with VIP status.
         *
         * @param tvNickname TextView for nickname
         * @param tvVip View for VIP badge (shown if user is VIP)
         * @param nickname The nickname string
         * @param vip VipInfo object (can be null)
         * @param normalColor Default color when user is not VIP
         */
        fun bindNickname(tvNickname: TextView, tvVip: View, nickname: String,
                         vip: VipInfo?, normalColor: Int) {
            // A null vip hides the badge but leaves the text colour as it was, so a reused view
            // can keep the colour from an earlier bind.
            tvNickname.setText(nickname)
            if (vip == null) {
                tvVip.setVisibility(View.GONE)
            } else if (vip.isVip == "1") {
                tvNickname.setTextColor(ContextCompat.getColor(tvNickname.getContext(), R.color.e4))
                tvVip.setVisibility(View.VISIBLE)
            } else {
                tvNickname.setTextColor(normalColor)
                tvVip.setVisibility(View.GONE)
            }
        }

        /**
         * Bind nickname with VIP, extracting views from a layout container.
         *
         * @param layoutNickname Parent layout containing nickname and vip views
         * @param nickname The nickname string
         * @param vip VipInfo object (can be null)
         * @param normalColor Default color when user is not VIP
         */
        fun bindNicknameInLayout(layoutNickname: View, nickname: String,
                                  vip: VipInfo?, normalColor: Int) {
            // Same rules as bindNickname, with both views looked up inside layoutNickname.
            val tvNickname = layoutNickname.findViewById<TextView>(R.id.a48)
            val tvVip = layoutNickname.findViewById<View>(R.id.a5g)
            tvNickname.setText(nickname)
            if (vip == null) {
                tvVip.setVisibility(View.GONE)
            } else if (vip.isVip == "1") {
                tvNickname.setTextColor(ContextCompat.getColor(tvNickname.getContext(), R.color.e4))
                tvVip.setVisibility(View.VISIBLE)
            } else {
                tvNickname.setTextColor(normalColor)
                tvVip.setVisibility(View.GONE)
            }
        }

        /**
         * Bind nickname with VIP using VipManager.checkVip() for verification.
         */
        fun bindNicknameWithCheck(tvNickname: TextView, tvVip: View, nickname: String,
                                   vip: VipInfo?, normalColor: Int) {
            tvNickname.setText(nickname)
            if (vip == null) {
                tvVip.setVisibility(View.GONE)
            } else if (vip.isVip == "1" && VipManager.checkVip(tvNickname.getContext())) {
                tvNickname.setTextColor(ContextCompat.getColor(tvNickname.getContext(), R.color.e4))
                tvVip.setVisibility(View.VISIBLE)
            } else {
                tvNickname.setTextColor(normalColor)
                tvVip.setVisibility(View.GONE)
            }
        }
    }
}
