/*
 * Sticker list result: a total count and a nullable list of entries.
 */
package com.fenmevia.belribex.entity

data class CollectStickerResult(
    val totalSticker: Int, val list: List<StickerBean>?
) {

    /**
     * Only isCollect is mutable; blendModeValue defaults to 1.
     */
    data class StickerBean(
        val csId: String, val thumb: String, val image: String, val blendMode: String,
        val blendModeValue: Int = 1, val stickerId: String, var isCollect: Boolean = false
    )
}
