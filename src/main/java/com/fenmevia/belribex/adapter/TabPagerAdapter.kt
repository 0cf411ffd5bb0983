/*
 * Pager with exactly two pages: position 0 builds a works fragment from items and keyword, any
 * other position builds a sticker fragment from keyword. Set keyword and items before the pager
 * asks for a page, because they are read only when getItem creates it.
 */
package com.fenmevia.belribex.adapter

import com.fenmevia.belribex.entity.WorkBean
import com.fenmevia.belribex.fragment.UserStickerFragment
import com.fenmevia.belribex.fragment.UserWorksFragment

class TabPagerAdapter(fm: android.support.v4.app.FragmentManager) : android.support.v4.app.FragmentPagerAdapter(fm) {

    var keyword: String? = null
    var items: ArrayList<WorkBean>? = null
    override fun getCount(): Int = 2

    override fun getItem(position: Int): android.support.v4.app.Fragment {
        return if (position == 0)
            UserWorksFragment.newInstance(items, keyword)
        else {
            UserStickerFragment.newInstance(keyword, 0)
        }
    }
}
