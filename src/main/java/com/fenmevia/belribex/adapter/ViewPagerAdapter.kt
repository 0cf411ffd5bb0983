/*
 * Pages a fixed list of prebuilt views, each view serving as its own page key: it is added to the
 * container on instantiate, removed on destroy, and matched by identity. Because getItemPosition
 * returns POSITION_NONE, notifyDataSetChanged rebuilds every page, so edits to viewList show up.
 */
package com.fenmevia.belribex.adapter

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

class ViewPagerAdapter(var viewList:MutableList<out View>) : PagerAdapter() {
    // 页面超出缓存范围时调用该方法，将页面从container中移除
    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        container.removeView(any as View)
    }

    //当前的view是否可以用当前的object对象表示
    override fun isViewFromObject(view: View, any: Any): Boolean {

        return view == any
    }

    // 要显示的页面的个数
    override fun getCount(): Int {
        return viewList.size
    }

    // 当加载到第i个页面时，调用该方法，将第i个页面加载进container中
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(viewList[position])
        return viewList[position]
    }

    override fun getItemPosition(any: Any): Int {
        // Marks every page as changed, trading extra re-adds for always matching viewList.
        return POSITION_NONE
    }

}
