package com.fenmevia.belribex.entity

/** Answer of POST collection/sticker: the collection ids of the images just collected. */
data class StickerCollectionResult(val csIds: List<String>)
