package com.fenmevia.belribex.entity

/** A hot search word (search/hotword/sticker). */
data class HotWord(val name: String? = null)
