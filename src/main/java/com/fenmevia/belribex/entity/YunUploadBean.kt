/*
 * Plain mutable holder for five nullable strings, each null until assigned, with no logic.
 */
package com.fenmevia.belribex.entity

class YunUploadBean {
    var bucket: String? = null
    var expiration: String? = null
    var extparam: String? = null
    var returnurl: String? = null
    var savekey: String? = null
}
