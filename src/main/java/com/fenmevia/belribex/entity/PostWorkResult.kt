/*
 * Pairs two nullable string identifiers, tid and sid, with data-class equality.
 */
package com.fenmevia.belribex.entity

data class PostWorkResult(val tid: String?, val sid: String?)
