package com.fenmevia.belribex.entity

/**
 * blendModeValue is the only field here that is never null.
 */
data class HotSticker(
        val stlId: String?, //应用列表id
        val uid: String?, //用户id
        val nickName: String?, //用户昵称
        val image: String?, //预览图
        val thumb: String?, //图标
        val blendMode: String?, //图层混合模式
        val blendModeValue: Int, //颜色矩阵取值
        val stickerId: String? //贴纸包id
)
