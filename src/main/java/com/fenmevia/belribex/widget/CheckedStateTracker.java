package com.fenmevia.belribex.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

/**
 * Keeps one view of a group checked, like a RadioGroup over views anywhere below the group:
 * setCheckedId checks that view and unchecks the one checked before.
 */
public class CheckedStateTracker {
    private final ViewGroup group;
    public int checkedId = -1;
    public Object checkedTag;

    public CheckedStateTracker(ViewGroup group) {
        this.group = group;
    }

    public void setCheckedId(int id) {
        if (checkedId != -1 && checkedId != id) setChecked(group.findViewById(checkedId), false);
        View view = group.findViewById(id);
        setChecked(view, true);
        checkedId = id;
        checkedTag = view != null ? view.getTag() : null;
    }

    private static void setChecked(View view, boolean checked) {
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(checked);
        } else if (view != null) {
            view.setSelected(checked);
        }
    }
}
