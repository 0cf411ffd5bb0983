/*
 * A PagerAdapter that reuses page views. destroyItem moves a page's view into a recycle list, and
 * instantiateItem passes the oldest recycled view to createView as convertView. Each page is
 * identified by the key from createItemKey, which is mapped to its view and used by
 * isViewFromObject and getItemPosition.
 */
package com.fenmevia.belribex.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class ViewPagerAdapter extends PagerAdapter {

    private static final String TAG = ViewPagerAdapter.class.getSimpleName();

    private List<View> recycledViews = new LinkedList<View>();
    /**
     * The map holds one view per key, so different positions need keys that differ under equals
     * and hashCode.
     */
    private Map<Object, View> instantiatedViews = new HashMap<Object, View>();

    @Override
    public final boolean isViewFromObject(View v, Object o) {
        return v == instantiatedViews.get(o);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View view;
        if (recycledViews.size() > 0) {
            // Views are taken from the front of the list, so they are reused in the order they
            // were destroyed.
            view = recycledViews.remove(0);

            // the recycled view is added even if another one is returned
            createView(position, view, container);
        } else {
            view = createView(position, null, container);
        }
        container.addView(view);
        Object key = createItemKey(position);
        instantiatedViews.put(key, view);

        return key;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object key) {
        View view = instantiatedViews.remove(key);
        container.removeView(view);
        recycledViews.add(view);
    }

    /**
     * Searches every position for a key equal to the object. A key that no position produces any
     * more returns POSITION_NONE, which lets ViewPager drop that page after notifyDataSetChanged.
     * The search costs getCount() key creations per call.
     */
    @Override
    public final int getItemPosition(Object object) {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            Object key = createItemKey(i);
            if (object == key || object.equals(key)) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public final float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    /**
     * 创建ViewPager的item
     *
     * @param position    ViewPager 索引
     * @param convertView 上次曾经创建过的View，可重复利用以提供性能
     * @param parent      parent
     * @return View对象
     */
    public abstract View createView(int position, View convertView, ViewGroup parent);

    /**
     * 创建item的id
     *
     * @param position ViewPager 索引
     * @return id
     */
    public abstract Object createItemKey(int position);
}
