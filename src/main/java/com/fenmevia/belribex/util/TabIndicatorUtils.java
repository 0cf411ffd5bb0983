/*
 * Declares an empty final class with no members.
 */
package com.fenmevia.belribex.util;

public final class TabIndicatorUtils {
}
