/*
 * Groups a one-method interface that yields a String on demand.
 */
package com.growingio.android.sdk.util;

public final class SupplierHolder {
    public interface StringSupplier {
        String get();
    }
}
