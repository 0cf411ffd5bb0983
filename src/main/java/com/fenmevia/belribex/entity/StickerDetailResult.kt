/*
 * Pairs a user's info with an optional list of hot stickers.
 */
package com.fenmevia.belribex.entity

data class StickerDetailResult (
    val userInfo:UserInfoResult? = null,
    val list:List<HotSticker>? = null
)
