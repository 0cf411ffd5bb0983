/*
 * Holds one recommended entry with the same shape as LaunchPageResult, keyed by disrecId.
 */
package com.fenmevia.belribex.entity

data class RecBean  (
    val disrecId:String? = null,
    val image:String? = null,
    val jumpType:String? = null,
    val jumpContent: String? = null,
    var isAdStat:Int = 0,
)
