/*
 * Pairs a like count, 0 when absent, with an optional list of users.
 */
package com.fenmevia.belribex.entity

data class LikeResult (
    val likeCount: Int = 0,
    val list: List<UserInfoResult>? = null
)
