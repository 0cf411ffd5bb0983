/*
 * Holds a non-null Int count, nullable id, zipurl and scale strings, and a nullable list of nested
 * ForkBean entries.
 */
package com.fenmevia.belribex.entity

data class ForkResult(
    val changeimgCommentCount: Int,
    val tid: String?,
    val uid: String?,
    val zipurl: String?,
    val scale: String?,
    val list: List<ForkBean>?
) {
    /**
     * Declared as a nested class, so Java code refers to it as ForkResult.ForkBean.
     */
    data class ForkBean(
        val cid: String?,
        val uid: String?,
        val image: String?,
        val scale: String?,
        val thumb: String?
    )
}
