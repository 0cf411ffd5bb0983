/*
 * Holds one item's nullable id, image and zip URLs, plus image dimensions as floats.
 */
package com.fenmevia.belribex.entity

data class MasonryModel(
        val uid: String?,
        val imageUrl: String?,
        val zipUrl: String?,
        val imageWidth: Float,
        val imageHeight: Float,
        val imageRatio: Float)
