/*
 * Holds one nullable WorkBean under the sticker property.
 */
package com.fenmevia.belribex.entity

data class StickerTribeResult(val sticker: WorkBean?)
