/*
 * Pairs a contact's name and mobile number; toString renders both as a JSON object.
 */
package com.fenmevia.belribex.entity

data class ContactBean (
    val name: String,//联系人姓名
    val mobile:String//账号（手机号）
) {
    override fun toString(): String {
        return "{\"name\":\"$name\",\"mobile\":\"$mobile\"}"
    }
}
