/*
 * Describes one sticker search hit with its owner and images; isCollect is mutable and starts as
 * false.
 */
package com.fenmevia.belribex.entity

data class SearchStickerResult (
    val stlId: String? = null,
    val uid: String? = null,
    val nickName: String? = null,
    val image: String? = null,
    val thumb: String? = null,
    val stickerId: String? = null,
    var isCollect:Boolean = false
)
