/*
 * Contact name and mobile, with an optional puid and linked user info.
 */
package com.fenmevia.belribex.entity

data class ContactUserResult(
    val name: String?, val mobile: String?, val puid: String?,
    val userInfo: UserInfoResult?
)
