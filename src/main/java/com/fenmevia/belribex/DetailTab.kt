package com.fenmevia.belribex

/**
 * The page a detail screen (WorkDetailActivity, StickerDetailActivity) opens on: its tabs are
 * likes, comments, change-image forks, in that order.
 */
object DetailTab {
    @JvmStatic fun likeTab() = 0
    @JvmStatic fun defaultTab() = 1
    @JvmStatic fun changeImageTab() = 2
}
