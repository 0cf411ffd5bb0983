// Small working replacement for FlycoTabLayout (com.flyco.tablayout, FlycoTabLayout_Lib 2.x), which
// no registry serves: one tab of a CommonTabLayout.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
