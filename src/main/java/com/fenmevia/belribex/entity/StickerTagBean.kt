package com.fenmevia.belribex.entity

/**
 *@describe 创建贴纸时tag列表
 */
data class StickerTagBean (
    val stId:String? = null,
    val name:String? = null
)
