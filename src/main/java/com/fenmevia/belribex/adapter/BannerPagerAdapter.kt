/*
 * Feeds banner images to a ViewPager so it can be swiped round and round: the page count is the
 * URL count times 500, and each page position maps back to a URL by modulo. Views removed in
 * destroyItem go into a cache, and instantiateItem reuses them before building a new ImageView.
 */
package com.fenmevia.belribex.adapter

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.fenmevia.belribex.loadBannerUrl

class BannerPagerAdapter(private var bannerUrl: List<String>) : PagerAdapter() {

    /**
     * ImageViews given back by destroyItem; instantiateItem takes the oldest first and only builds
     * a new one when this is empty.
     */
    private val viewCache = ArrayList<ImageView>()

    override fun isViewFromObject(view: View?, obj: Any?): Boolean {
        return view == obj
    }

    // Large multiple of the real count so the banner can be swiped in a loop
    override fun getCount(): Int {
        return bannerUrl!!.size * 500
    }

    override fun instantiateItem(group: ViewGroup?, position: Int): Any {
        // With no URLs getCount is 0, so the pager should not ask for pages; this branch returns 0
        // rather than a view.
        if (group == null || bannerUrl.isEmpty()) {
            return 0
        }
        val imageView: ImageView
        if (viewCache.isEmpty()) {
            imageView = ImageView(group!!.context)
            imageView.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP)
        } else {
            imageView = viewCache.removeAt(0)
        }
        // Position wraps by modulo: with 3 URLs, page 7 shows URL index 1.
        imageView.loadBannerUrl(bannerUrl!![position % bannerUrl!!.size])
        group.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val view = obj as ImageView
        container.removeView(view)
        viewCache.add(view)
    }


    companion object BannerPagerFactory

}
