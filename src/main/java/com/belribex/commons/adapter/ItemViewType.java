/*
 * Pairs a view type number with its layout resource and turns an array of such pairs into a
 * SparseArray keyed by type, which BaseRecyclerAdapter uses to inflate rows.
 */
package com.belribex.commons.adapter;

import android.util.SparseArray;

public final class ItemViewType
{
    public final int viewType;
    public final int layoutRes;

    public ItemViewType(int viewType, int layoutRes)
    {
        this.viewType = viewType;
        this.layoutRes = layoutRes;
    }

    public static SparseArray<ItemViewType> toSparseArray(ItemViewType[] types)
    {
        if (types.length == 0)
        {
            throw new RuntimeException("View types array length can not be 0.");
        }
        SparseArray<ItemViewType> viewTypes = new SparseArray<>(types.length);
        for (int i = 0; i < types.length; i++)
        {
            ItemViewType type = types[i];
            // Each entry's type must equal its array index: {0, 1, 2} passes, while {1, 0} or {0,
            // 2} throw at the first mismatch.
            if (type.viewType != i)
            {
                throw new RuntimeException("View types starts from 0 and need to be contiguous : " + type.viewType);
            }
            if (viewTypes.get(type.viewType) != null)
            {
                throw new RuntimeException("View types can not have same type : " + type.viewType);
            }
            viewTypes.put(type.viewType, type);
        }

        return viewTypes;
    }
}
