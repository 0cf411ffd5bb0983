/*
 * Groups one banner and four nullable lists into one immutable value.
 */
package com.fenmevia.belribex.entity

data class DiscoverResult(
    val banner: BannerDetailBean?,
    val topic: List<Topic>?,
    val rec: List<RecBean>?,
    val category: List<Category>?,
    val hotTemplate: List<WorkBean>?
)
