// Small working replacement for FlycoTabLayout (com.flyco.tablayout, FlycoTabLayout_Lib 2.x), which
// no registry serves:
// a row of equal title tabs, not bound to a pager. A tap selects the tab and tells the listener.
package com.flyco.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class CommonTabLayout extends LinearLayout {
    private static final int SELECTED_COLOR = 0xffffffff;
    private static final int UNSELECTED_COLOR = 0xaaffffff;
    private int currentTab;
    private OnTabSelectListener listener;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        removeAllViews();
        for (int i = 0; i < tabEntities.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabEntities.get(i).getTabTitle());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position != currentTab) {
                        currentTab = position;
                        updateSelection();
                        if (listener != null) listener.onTabSelect(position);
                    } else if (listener != null) {
                        listener.onTabReselect(position);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        updateSelection();
    }

    private void updateSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == currentTab);
            tab.setTextColor(i == currentTab ? SELECTED_COLOR : UNSELECTED_COLOR);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }
}
