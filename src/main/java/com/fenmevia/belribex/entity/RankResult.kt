/*
 * Describes one ranked user with avatar, tag, VIP, extra and decoration data; only isFocus and
 * isSelectFocus are var, so they can change in place.
 */
package com.fenmevia.belribex.entity

data class RankResult(
    val uid: String? = null,
    val uAvatar: String? = null,
    val nickName: String? = null,
    val tag: String? = null,
    val vipInfo: VipInfo? = null,
    val rank:Int = 0,//排名
    var isFocus:Int = 0,//是否点击头像跳关注判断
    var isSelectFocus: Int = 0,
    val extra:List<ExtraBean>? = null,
    val decoration: DecorationBean? = null
)
