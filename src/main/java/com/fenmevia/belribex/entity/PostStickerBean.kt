/*
 * Pairs a sticker file path with an icon flag; both fields are required and have no defaults.
 */
package com.fenmevia.belribex.entity

data class PostStickerBean(
    val filePath:String,
    val isAddIcon:Boolean//贴纸上方是否点亮上传图标
)
