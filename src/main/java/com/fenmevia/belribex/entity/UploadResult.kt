/*
 * Holds upload response fields, with strings defaulting to empty and numbers defaulting to zero.
 */
package com.fenmevia.belribex.entity

class UploadResult {

    var message: String = ""
    var url: String = ""
    var code: Int = 0
    var ext: String = ""
    var time: Int = 0
    var mimetype: String = ""
    var file_size: Int = 0
    var sign: String = ""
}
