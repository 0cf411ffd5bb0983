package com.fenmevia.belribex.entity

/**
 * @Description: 公共返回
 */

class CommonsResult {
    /**
     * Both fields are non-null vars with defaults, so the class needs no constructor arguments.
     */
    var code: String = ""
    var msg: String = "" //错误信息
}
