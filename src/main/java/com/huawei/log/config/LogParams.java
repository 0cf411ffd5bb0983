/*
 * Holds three public, mutable strings, filled by the three-argument constructor or left null by
 * the no-argument one.
 */
package com.huawei.log.config;

public final class LogParams {
    public String primary;
    public String secondary;
    public String tertiary;

    public LogParams(String primary, String secondary, String tertiary) {
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    public LogParams() {
    }
}
