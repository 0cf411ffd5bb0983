/*
 * Holds one sticker record, where every field is nullable except blendModeValue, an Int.
 */
package com.fenmevia.belribex.entity

data class HotStickerResult(val stlId: String?, val uid: String?, val nickName: String?,
                       val image: String?, val thumb: String?, val blendMode: String?, val blendModeValue: Int, val stickerId: String?)
