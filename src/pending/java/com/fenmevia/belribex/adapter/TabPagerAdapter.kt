package com.fenmevia.belribex.adapter

import com.fenmevia.belribex.entity.WorkBean
import com.fenmevia.belribex.fragment.UserStickerFragment
import com.fenmevia.belribex.fragment.UserWorksFragment

/**
 * Two fixed tabs: position 0 is the works list and any other position is the sticker list. Set
 * keyword and items before pages are created, because they are read only when a fragment is made.
 */
class TabPagerAdapter(fm: android.support.v4.app.n) : android.support.v4.app.r(fm) {

    var keyword: String? = null
    var items: ArrayList<WorkBean>? = null
    override fun ʽ(): Int = 2

    override fun ʻ(position: Int): android.support.v4.app.i? {
        return if (position == 0)
            UserWorksFragment.newInstance(items, keyword)
        else {
            UserStickerFragment.newInstance(keyword, 0)
        }
    }
}
