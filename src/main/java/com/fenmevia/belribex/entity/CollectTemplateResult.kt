/*
 * Template result: a total count plus a nullable list of entries.
 */
package com.fenmevia.belribex.entity

data class CollectTemplateResult(val totalTemplate: Int, val list: List<TemplateBean>?) {

    /**
     * Only isCollect is mutable and non-null.
     */
    data class TemplateBean(
        val uid: String?, val tid: String?, val zipurl: String?, val scale: String?,
        val thumb: String?, val nickName: String?, var isCollect: Boolean = false
    )
}
