/*
 * Shrinks each tab of a support TabLayout to the width of its text, keeping it centred in its old
 * slot less a 3dp margin on each side. It runs once: on the first global layout it unregisters
 * itself and then adjusts every tab present at that moment. It reaches each tab's private
 * mTextView by reflection, so a tab class without that field stops the loop, and the error is only
 * printed.
 */
package com.fenmevia.belribex.util;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

public final class TabLayoutLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Margins are in dp and are converted to pixels with the display density when they are used.
     */
    final int marginRightDp;
    final TabLayout tabLayout;
    final int marginLeftDp;

    public TabLayoutLayoutListener(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
        marginLeftDp = 3;
        marginRightDp = (int) 3;
    }

    @Override
    public final void onGlobalLayout() {
        // Removing the listener first stops the layout changes below from triggering it again.
        tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        try {
            // The first child of the TabLayout is taken as the strip that holds the tab views.
            LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                View tabView = mTabStrip.getChildAt(i);
                Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                mTextViewField.setAccessible(true);

                TextView mTextView = (TextView) mTextViewField.get(tabView);

                tabView.setPadding(0, 0, 0, 0);

                int width = mTextView.getWidth();

                if (width == 0) {
                    // measure(0, 0) passes UNSPECIFIED specs, which gives the text's natural width
                    // when it has not been laid out yet.
                    mTextView.measure(0, 0);
                    width = mTextView.getMeasuredWidth();
                }

                // For example, a tab 200px wide with text 120px wide gives a margin of 40. At
                // density 2, 3dp rounds to (int)(6 + 0.5) = 6, so each side gets 34 and the tab
                // takes 188px in total.
                int margin = (tabView.getWidth() - width) / 2;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                params.width = width;
                params.leftMargin = margin - (int) (marginLeftDp * tabLayout.getContext().getResources().getDisplayMetrics().density + 0.5f);
                params.rightMargin = margin - (int) (marginRightDp * tabLayout.getContext().getResources().getDisplayMetrics().density + 0.5f);
                tabView.setLayoutParams(params);

                tabView.requestLayout();
                tabView.invalidate();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

}
