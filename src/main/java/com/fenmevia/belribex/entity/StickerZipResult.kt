/*
 * Holds one sticker pack record with every field nullable: prices and flags are strings, and
 * previews, images, blend modes and sticker ids are arrays. Because these are arrays, the
 * generated equals and hashCode compare them by reference, not by content.
 */
package com.fenmevia.belribex.entity

data class StickerZipResult(val stsId:String?,
                            val productId:String?,
                            val price:String?,
                            val originPrice:String?,
                            val banner:String?,
                            val name:String?,
                            val zipurl:String?,
                            val icon:String?,
                            val stype:String?,
                            val transparent:String?,
                            @JvmField var isUnlock:String?,
                            val preview:Array<String>?,
                            val image:Array<String>?,
                            val blendMode:Array<String>?,
                            val blendModeValue:Array<Int?>?,
                            val h5Url:String?,
                            val stickerId:Array<String>?)
