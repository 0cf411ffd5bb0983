/*
 * Groups four nullable strings: an identifier, an image, a jump type and jump content.
 */
package com.fenmevia.belribex.entity

data class StickerBannerBean(val stickerbId: String?, val image: String?, val jumpType: String?, val jumpContent: String?)
