/*
 * Named group of FilterResult entries, with nullable text fields and a nullable list.
 */
package com.fenmevia.belribex.entity

data class FilterListResult(
    val name: String?,
    val free: String?,
    val desc: String?,
    val filter: List<FilterResult>?
)
