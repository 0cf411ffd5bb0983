/*
 * Captures the generic type List<TextSpanStyle> so Gson can deserialize stored lists.
 */
package com.fenmevia.belribex.util;

import com.google.gson.reflect.TypeToken;
import com.belribex.adjust.TextSpanStyle;

import java.util.List;

final class FilterListType extends TypeToken<List<TextSpanStyle>> {
}
