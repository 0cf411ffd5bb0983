/*
 * Holds one nullable cid string as an immutable data record.
 */
package com.fenmevia.belribex.entity

data class CommentTextResult    (
     val cid: String?
    )
