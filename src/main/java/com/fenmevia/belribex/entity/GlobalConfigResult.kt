/*
 * Holds a nested configuration record built from plain data classes, with every field nullable so
 * that any absent value stays null.
 */
package com.fenmevia.belribex.entity

data class GlobalConfigResult(
        val latestAppVer: String?,
        val shareDomain: String?,
        val licenseUrl: String?,
        val rulesUrl: String?,
        val shareView: ShareViewBean?,
        val officialUavatar: String?,
        val adStatConfig: AdStatConfig?,
        val androidParams: AndroidParamsBean?
) {

    data class ShareViewBean(val user: String?, val work: String?, val sticker: String?, val recommendApp: String?)

    /**
     * Reuses AdStatBean for three slots, so each slot carries its own appId, posType and lists.
     */
    data class AdStatConfig(val tjUrl: String?, val launchPage: AdStatBean?, val imageTool: AdStatBean?, val discoverRec: AdStatBean?)

    data class AdStatBean(val appId: String?, val posType: String?, val eventId: List<String>?, val extra: List<String>?)
}
