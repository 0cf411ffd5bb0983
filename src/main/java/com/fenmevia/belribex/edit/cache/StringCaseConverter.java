package com.fenmevia.belribex.edit.cache;

/**
 * Text conversions of a template's word style (TextStyleHelper): the "characters" value limits how
 * many characters are shown (0 shows all), the "cases" value sets the letter case (1 upper, 2 lower,
 * 0 as written).
 */
public final class StringCaseConverter {

    public static String convertCase(int mode, String text, boolean cases) {
        if (text == null || mode <= 0) {
            return text;
        }
        if (!cases) {
            return text.length() > mode ? text.substring(0, text.offsetByCodePoints(0, Math.min(mode, text.codePointCount(0, text.length())))) : text;
        }
        return mode == 1 ? text.toUpperCase() : mode == 2 ? text.toLowerCase() : text;
    }
}
