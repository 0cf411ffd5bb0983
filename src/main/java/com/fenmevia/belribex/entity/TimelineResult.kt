/*
 * Holds one timeline entry: id, type, user info, post time and a list of WorkBean details.
 */
package com.fenmevia.belribex.entity

data class TimelineResult(val tlId:String?,
                          val type:String?,
                          val userInfo: UserInfoResult?,
                          val postTime:String?,
                          var detail:MutableList<WorkBean>?) {

}
