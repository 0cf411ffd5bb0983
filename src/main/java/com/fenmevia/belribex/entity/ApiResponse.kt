/*
 * Mutable holder for a response's error code and message text.
 */
package com.fenmevia.belribex.entity

/**
 *
 *@description: 用来解析放回json中的错误码信息
 *
 */
class ApiResponse {

    var code: String = ""
    var msg: String = ""
}
