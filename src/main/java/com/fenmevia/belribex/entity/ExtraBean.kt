/*
 * Immutable key and value pair, where either side may be null.
 */
package com.fenmevia.belribex.entity

data class ExtraBean(
    val key: String?,
    val value: String?
)
