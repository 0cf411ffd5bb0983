/*
 * Records at class load which optional view and fragment classes, from the support libraries,
 * androidx and Tencent's WebView, are present, and answers instanceof questions guarded by those
 * flags. Each check tests its flag first, so the instanceof against an absent class is never
 * evaluated. For RecyclerView-like classes from neither library, hookRecyclerView looks up a
 * child-position method by reflection, after which isRecyclerView and callChildPosition use the
 * stored class and method.
 */
package com.growingio.android.sdk.util;

import android.annotation.TargetApi;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.menu.ListMenuItemView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.growingio.android.sdk.tracker.Logger;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ViewTypeChecker {
    // While set, the class-presence probes below are skipped and the defaults stay.
    private static boolean libraryCheckDisabled = false;

    /**
     * Support-library flags default to true and androidx and Tencent ones to false; these
     * initializers run before the static block below, which overwrites all fifteen when probing
     * runs.
     */
    public static boolean hasV7ListMenuItemView = true;
    public static boolean hasAndroidxViewPager = false;
    private static boolean hasV7AlertDialog = true;
    private static boolean hasAndroidxFragmentActivity = false;

    private static boolean hasV4Fragment = true;
    private static boolean hasAndroidxFragment = false;
    public static boolean hasV4ViewPager = true;
    private static boolean hasV7RecyclerView = true;
    private static boolean hasV4FragmentActivity = true;
    private static boolean hasTencentWebView = false;
    private static boolean hasAndroidxRecyclerView = false;
    public static boolean hasAndroidxListMenuItemView = false;
    private static boolean hasAndroidxSwipeRefreshLayout = false;
    private static boolean hasAndroidxAlertDialog = false;
    private static boolean hasV4SwipeRefreshLayout = true;

    /**
     * Filled in by hookRecyclerView and findPositionMethodOwner; recyclerViewHooked becomes true
     * only once a method was found and the class stored.
     */
    private static Class recyclerViewClass;
    private static Method childPositionMethod;
    public static boolean recyclerViewHooked = false;

    static {
        if (!libraryCheckDisabled) {
            hasTencentWebView = isClassPresent("com.tencent.smtt.sdk.WebView");
            hasV7RecyclerView = isClassPresent("android.support.v7.widget.RecyclerView");
            hasV4ViewPager = isClassPresent("android.support.v4.view.ViewPager");
            hasV4SwipeRefreshLayout = isClassPresent("android.support.v4.widget.SwipeRefreshLayout");
            hasV4Fragment = isClassPresent("android.support.v4.app.Fragment");
            hasV4FragmentActivity = isClassPresent("android.support.v4.app.FragmentActivity");
            hasV7AlertDialog = isClassPresent("android.support.v7.app.AlertDialog");
            hasV7ListMenuItemView = isClassPresent("android.support.v7.view.menu.ListMenuItemView");
            hasAndroidxRecyclerView = isClassPresent("androidx.recyclerview.widget.RecyclerView");
            hasAndroidxViewPager = isClassPresent("androidx.viewpager.widget.ViewPager");
            hasAndroidxSwipeRefreshLayout = isClassPresent("androidx.swiperefreshlayout.widget.SwipeRefreshLayout");
            hasAndroidxFragment = isClassPresent("androidx.fragment.app.Fragment");
            hasAndroidxFragmentActivity = isClassPresent("androidx.fragment.app.FragmentActivity");
            hasAndroidxAlertDialog = isClassPresent("androidx.appcompat.app.AlertDialog");
            hasAndroidxListMenuItemView = isClassPresent("androidx.appcompat.view.menu.ListMenuItemView");
        }
    }

    private static boolean isClassPresent(String className) {
        try {
            // Class.forName also initializes the class; catching Throwable treats missing classes
            // and linkage or initializer errors alike as absent.
            Class.forName(className);
        } catch (Throwable ignored) {
            return false;
        }
        return true;
    }

    public static int callChildPosition(View parentView, View view) {
        try {
            // Only the exact hooked class matches, not subclasses; any other parent, or no hook at
            // all, falls through to -1, as do reflection failures, which are printed in debug
            // mode.
            if (parentView.getClass() == recyclerViewClass) {
                return (Integer) childPositionMethod.invoke(parentView, view);
            }
        } catch (IllegalAccessException exception) {
            if (Logger.debugEnabled) exception.printStackTrace();
        } catch (InvocationTargetException exception) {
            if (Logger.debugEnabled) exception.printStackTrace();
        }
        return -1;
    }

    @TargetApi(9)
    public static void hookRecyclerView(Class<?> viewClass, String className) {
        // Hooking is skipped when either known RecyclerView library is present, after one success,
        // or when the name lacks "RecyclerView"; e.g. with androidx present it returns at once.
        if (hasAndroidxRecyclerView
                || hasV7RecyclerView
                || recyclerViewHooked
                || className == null
                || !className.contains("RecyclerView")) {
            return;
        }

        try {
            Class<?> methodOwner = findPositionMethodOwner(viewClass);
            // Both are non-null only when the search found a method, so a failed search leaves the
            // hook unset and a later call can try again.
            if (methodOwner != null && childPositionMethod != null) {
                recyclerViewClass = viewClass;
                recyclerViewHooked = true;
            }
        } catch (Exception exception) {
            if (Logger.debugEnabled) exception.printStackTrace();
        }
    }

    /**
     * getDeclaredMethod sees only methods declared on that exact class, so the search climbs
     * superclasses up to, but not including, ViewGroup, preferring getChildAdapterPosition over
     * getChildPosition at each level and storing the match in childPositionMethod as a side
     * effect.
     */
    private static Class<?> findPositionMethodOwner(Class<?> viewClass) {
        Class<?> searchClass = viewClass;
        while (searchClass != null && !searchClass.equals(ViewGroup.class)) {
            try {
                childPositionMethod = searchClass.getDeclaredMethod("getChildAdapterPosition", View.class);
            } catch (NoSuchMethodException ignored) {
            }

            if (childPositionMethod == null) {
                try {
                    childPositionMethod = searchClass.getDeclaredMethod("getChildPosition", View.class);
                } catch (NoSuchMethodException ignored) {
                }
            }

            if (childPositionMethod != null) {
                return searchClass;
            }
            searchClass = searchClass.getSuperclass();
        }
        return null;
    }

    public static boolean isRecyclerView(Object view) {
        // The hooked branch accepts subclasses through isAssignableFrom and checks view for null
        // before calling getClass.
        return (hasAndroidxRecyclerView && view instanceof RecyclerView)
                || (hasV7RecyclerView && view instanceof android.support.v7.widget.RecyclerView)
                || (recyclerViewHooked && view != null && recyclerViewClass.isAssignableFrom(view.getClass()));
    }

    /**
     * The checks below come in support-library and androidx pairs for one type each, except
     * isWebView, and each side is guarded by its own presence flag.
     */
    public static boolean isV7RecyclerView(Object view) {
        return hasV7RecyclerView && view instanceof android.support.v7.widget.RecyclerView;
    }
    public static boolean isAndroidxRecyclerView(Object view) {
        return hasAndroidxRecyclerView && view instanceof RecyclerView;
    }

    public static boolean isV4ViewPager(Object view) {
        return hasV4ViewPager && view instanceof ViewPager;
    }

    public static boolean isAndroidxViewPager(Object view) {
        return hasAndroidxViewPager && view instanceof androidx.viewpager.widget.ViewPager;
    }

    public static boolean isV4SwipeRefreshLayout(Object view) {
        return hasV4SwipeRefreshLayout && view instanceof SwipeRefreshLayout;
    }

    public static boolean isAndroidxSwipeRefreshLayout(Object view) {
        return hasAndroidxSwipeRefreshLayout && view instanceof androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
    }

    /**
     * Only Tencent's WebView class is matched here, not the platform WebView.
     */
    public static boolean isWebView(Object view) {
        return hasTencentWebView && view instanceof WebView;
    }

    public static boolean isV4Fragment(Object fragment) {
        return hasV4Fragment && fragment instanceof android.support.v4.app.Fragment;
    }

    public static boolean isAndroidxFragment(Object fragment) {
        return hasAndroidxFragment && fragment instanceof Fragment;
    }

    public static boolean isListMenuItemView(Object view) {
        return hasV7ListMenuItemView && view instanceof ListMenuItemView;
    }

    public static boolean isAndroidxListMenuItemView(Object view) {
        return hasAndroidxListMenuItemView && view instanceof androidx.appcompat.view.menu.ListMenuItemView;
    }
}
