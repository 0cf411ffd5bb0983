/*
 * Nullable category id and name pair, compared by value.
 */
package com.fenmevia.belribex.entity

data class FilterTagBean(
    val categoryId: String?,
    val name: String?
)
