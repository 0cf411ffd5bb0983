/*
 * Holds app-wide configuration as immutable data classes: version, share and policy addresses,
 * share-image and web-page links, ad statistics, launch and tool-tip settings. Nested beans group
 * related values, and every property except the HighPraise counters is nullable, so readers must
 * cope with a missing section or value.
 */
package com.fenmevia.belribex.entity

/**
 * Every property is a val, so changing one means building a new instance, for example with the
 * generated copy method.
 */
data class GlobalConfig(val latestAppVer: String?,//最新版本号
                        val shareDomain: String?,//分享html域名
                        val licenseUrl: String?,//服务协议
                        val rulesUrl: String?,//规则声明
                        val privacyPolicyUrl: String?,//隐私协议
                        val userProtocolUrl: String?,//服务协议
                        val shareView: ShareViewBean?,
                        val h5View: H5ViewBean?,
                        val officialUavatar: String?,//官方头像
                        val adStatConfig: AdStatConfig?,
                        val logOffText: String?,//注销须知界面文本
                        val androidParams: PhotoSettings?,//动态参数
                        val launchPage: LaunchPageResult?,//开屏广告配置
                        val toolNewTip: ToolNewTip?,//图片工具栏目新功能的提示
                        val highPraise: HighPraise?//控制好评提醒弹窗逻辑
) {
    /**
     * Each nullable string belongs to one share-image kind named in its comment.
     */
    data class ShareViewBean(
            val user: String?,//分享图-用户分享
            val work: String?,//分享图分享
            val sticker: String?,//分享图-骨架
            val recommendApp: String?//分享图-推荐应用
    )

    /**
     * Each nullable string belongs to one embedded page named in its comment.
     */
    data class H5ViewBean(
            val introduce: String?,//会员中心-产品介绍
            val vip: String?,//vip会员充值
            val filterStore: String?,//滤镜市场
            val rankBoard: String?,//排行榜
            val levelSystem: String?//使用等级与积分说明
    )

    /**
     * One statistics address sits beside three per-placement beans, and each bean can be null on
     * its own.
     */
    data class AdStatConfig(
            val tjUrl: String?,//广告统计地址
            val launchPage: AdStatBean?,//开屏页，从该接口获取广告数据
            val imageTool: AdStatBean?,//图片工具超大banner，从该接口获取广告数据
            val discoverRec: AdStatBean?//发现页推荐大图Banner的广告统计信息

    )

    /**
     * eventId and extra are nullable lists, so a null list and an empty list are separate states.
     */
    data class AdStatBean(
            val appId: String?,//广告统计从接口那边获取adId，需求一样handler处理就行，通用
            val posType: String?,//广告统计posType
            val eventId: List<String>?,//广告统计eventId
            val extra: List<String>?//广告统计扩展参数，可以为null
    )

    /**
     * Each nullable string holds the new-feature tip for one image tool named in its comment.
     */
    data class ToolNewTip(
            val sticker: String?,//特效-贴纸
            val background: String?,//特效-背景
            val border: String?,//特效-边框
            val brush: String?,//高斯模糊
            val filter: String?,//调节-滤镜
            val text: String?,//调节-字体
            val halo: String?//调节-光晕
    )

    //控制好评提醒弹窗逻辑
    data class HighPraise(
            val popNum: Int,//弹窗出现次数 /次
            val goodInterval: Int,//好评间隔 /
            val badInterval: Int,//差评间隔 /天
            val closeInterval: Int//关闭间隔 /
    )


}
