package com.fenmevia.belribex.entity

/**
 * 图片工具广告位
 */
data class ImageToolAd(val imageToolAdId: String?,//图片工具广告id
                       val name: String?,//图片工具广告名称
                       val image: String?,//图片
                       val jumpType: String?,//跳转类型
                       val jumpContent: String?,
                       @JvmField var isAdStat: Int)//广告视图是否已经统计
