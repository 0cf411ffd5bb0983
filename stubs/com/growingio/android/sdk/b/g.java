// Stand-in for the GrowingIO auto-track agent (VdsAgent under its obfuscated name
// com.growingio.android.sdk.b.g). Its gradle plugin injected these calls around clicks, toasts,
// fragment changes, web views and broadcasts; every call stays in the code and does nothing here.
package com.growingio.android.sdk.b;

public final class g {
    private g() {
    }

    public static void ʻ() {
    }

    public static void ʻ(Object target) {
    }

    public static void ʻ(Object target, Object arg) {
    }

    public static void ʻ(Object target, int arg) {
    }

    public static void ʻ(Object target, boolean arg) {
    }

    public static void ʼ() {
    }

    public static void ʼ(Object target) {
    }

    public static void ʼ(Object target, boolean arg) {
    }

    public static void ʽ() {
    }

    public static void ʽ(Object target) {
    }

    public static void ʾ(Object target) {
    }

    public static void ʿ() {
    }

    public static void ʿ(Object target) {
    }

    public static void ˈ(Object target) {
    }
}
