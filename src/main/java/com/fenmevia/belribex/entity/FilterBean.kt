/*
 * Immutable settings for one filter. Only id, index and unlockType are non-null Ints; every other
 * setting is kept as a nullable string.
 */
package com.fenmevia.belribex.entity

data class FilterBean(
    val id: Int,
    val index: Int,
    val name: String?,
    val lutImage: String?,
    val blendMode: String?,
    val scaleType: String?,
    val lutIntensity: String?,
    val aberration: String?,
    val vignette: String?,
    val blurIntensity: String?,
    val blendImage: String?,
    val blendIntensity: String?,
    val unlockType: Int
)
