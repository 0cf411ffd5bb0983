/*
 * Comments for one tid: poster details, description, a text comment count and a nullable list of
 * comment entries.
 */
package com.fenmevia.belribex.entity

data class CommentResult(
    val tid: String?, val desc: String?, val postTime: String?, val uid: String?,
    val nickName: String?, val uAvatar: String?, val tag: String?, val vipInfo: VipInfo?,
    val textCommentCount: Int, val decoration: DecorationBean?, val list: List<CommentBean>?
) {

    /**
     * Only likeCount and isLike are mutable, so like state can change in place.
     */
    data class CommentBean(
        val cid: String?, val uid: String?, val content: String?, val postTime: String?,
        var likeCount: String, val nickName: String?, val uAvatar: String?, val tag: String?,
        val vipInfo: VipInfo?, var isLike: Int, val fuid: String?, val fuNickName: String?,
        val decoration: DecorationBean?
    )
}
