/*
 * Looks up a child view by id and caches the result in a SparseArray stored as the parent view's
 * tag, so repeated lookups on the same row skip findViewById.
 */
package com.belribex.commons.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * Class used to cache and get children views.
 */
public final class ViewFinder
{
    @SuppressWarnings("unchecked")
    public static <T extends View> T findOrCacheView(View v, int id)
    {
        // Expects the tag to be unset or a cache made here; any other tag object causes a
        // ClassCastException.
        SparseArray<View> cache = (SparseArray<View>) v.getTag();
        if (cache == null)
        {
            cache = new SparseArray<>();
            v.setTag(cache);
        }

        View view = cache.get(id);
        if (view == null)
        {
            view = v.findViewById(id);
            // Ids that are not found are not cached, so they are searched again on each call.
            if (view != null)
            {
                cache.put(id, view);
            }
        }
        return (T) view;
    }
}
