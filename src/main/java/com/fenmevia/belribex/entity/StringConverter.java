/*
 * Converts between a List of strings and one comma-separated String, passing null through as null
 * in both directions.
 */
package com.fenmevia.belribex.entity;

import java.util.Arrays;
import java.util.List;

public class StringConverter {


    public static List<String> splitToList(String data) {
        if(data == null) {
            return null;
        }
        // Arrays.asList gives a fixed-size list, so calling add or remove on the result throws
        // UnsupportedOperationException.
        return Arrays.asList(data.split(","));
    }

    public static String join(List<String> list) {
        if(list == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for(String string : list) {
            // Every element, the last included, is followed by a comma, so ["a","b"] becomes
            // "a,b,". String.split drops trailing empty strings, so splitToList turns that back
            // into ["a","b"]. An element that itself holds a comma comes back as several elements.
            stringBuilder.append(string).append(",");
        }
       return stringBuilder.toString();
    }
}
