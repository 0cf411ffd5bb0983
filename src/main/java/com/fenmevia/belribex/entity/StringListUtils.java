package com.fenmevia.belribex.entity;

import java.util.List;

public final class StringListUtils {
    /**
     * Appends each element followed by a comma, so ["a","b"] gives "a,b," with a trailing comma.
     * An empty list gives "" and a null list gives null.
     */
    public static String join(List<String> list) {
        if (null == list) return null;
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            sb.append(s);
            sb.append(",");
        }
        return sb.toString();
    }
}
