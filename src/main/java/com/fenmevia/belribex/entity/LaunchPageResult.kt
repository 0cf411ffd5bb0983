/*
 * Holds a launch-page entry; every field is optional and isAdStat defaults to 0.
 */
package com.fenmevia.belribex.entity

data class LaunchPageResult (
    val launchPageId:String? = null,
    val image:String? = null,
    val jumpType:String? = null,
    val jumpContent: String? = null,
    var isAdStat:Int = 0,
)
