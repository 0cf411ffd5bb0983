/*
 * Immutable record holding four nullable strings: filterId, image, url and md5.
 */
package com.fenmevia.belribex.entity

data class FilterResult(
    val filterId: String?,
    val image: String?,
    val url: String?,
    val md5: String?
)
