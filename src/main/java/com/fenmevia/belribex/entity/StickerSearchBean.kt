/*
 * Describes a searched sticker with its owner and images, plus a blend mode name and int value;
 * every field is read-only.
 */
package com.fenmevia.belribex.entity

data class StickerSearchBean  (
    val stlId:String? = null,
    val uid:String? = null,
    val nickName:String? = null,
    val image:String? = null,
    val thumb:String? = null,
    val blendMode:String? = null,
    val blendModeValue:Int = 0,
    val stickerId:String? = null
)
