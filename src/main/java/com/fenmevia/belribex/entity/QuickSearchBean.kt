/*
 * Wraps a single optional name used as a quick-search entry.
 */
package com.fenmevia.belribex.entity

data class QuickSearchBean (
    val name: String? = null
)
