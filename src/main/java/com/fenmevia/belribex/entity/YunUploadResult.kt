/*
 * Plain mutable holder with three integers defaulting to zero and five non-null strings defaulting
 * to empty.
 */
package com.fenmevia.belribex.entity

class YunUploadResult {
    var code: Int = 0
    var file_size: Int = 0
    var time: Int = 0
    var sign = ""
    var ext = ""
    var url = ""
    var message = ""
    var mimetype = ""
}
