// Small working replacement for FlycoTabLayout (com.flyco.tablayout, FlycoTabLayout_Lib 2.x), which
// no registry serves: the listener of tab selection.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
