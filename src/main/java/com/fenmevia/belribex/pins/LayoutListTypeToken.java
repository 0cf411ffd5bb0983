/*
 * Gives Gson the full generic List of CanvasTemplate type, which erasure would otherwise lose.
 */
package com.fenmevia.belribex.pins;

import java.util.List;

import com.google.gson.reflect.TypeToken;
import com.fenmevia.belribex.pins.template2.CanvasTemplate;

final class LayoutListTypeToken extends TypeToken<List<CanvasTemplate>> {
}
