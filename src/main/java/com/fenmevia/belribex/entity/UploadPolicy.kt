/*
 * Holds five nullable strings, and any caller can change each one.
 */
package com.fenmevia.belribex.entity

class UploadPolicy {

    var savekey: String? = null
    var expiration: String? = null
    var bucket: String? = null
    var returnurl: String? = null
    var extparam: String? = null
}
