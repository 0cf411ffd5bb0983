/*
 * Feeds a fixed list of fragments to a pager; a null list counts as empty, and a position past the
 * end yields no fragment.
 */
package com.fenmevia.belribex.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class FragmentListAdapter(fm: FragmentManager, private val fragments: List<Fragment>?) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment? {
        return if (fragments != null && fragments.size > position) fragments[position] else null
    }

    override fun getCount(): Int {
        return fragments?.size ?: 0
    }
}
