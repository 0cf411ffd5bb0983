/*
 * Holds three nullable strings, image, scale and thumb, compared by value.
 */
package com.fenmevia.belribex.entity

data class ForkPreviewResult(
    val image: String?,
    val scale: String?,
    val thumb: String?
)
