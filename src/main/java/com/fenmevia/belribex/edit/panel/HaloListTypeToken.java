/*
 * Captures the generic List<HaloGroup> type so that HaloCacheLoader's Gson call yields a typed
 * list.
 */
package com.fenmevia.belribex.edit.panel;

import com.fenmevia.belribex.edit.entity.HaloGroup;

import java.util.List;

// HaloListFragment.HaloCacheLoader.run()内部类
final class HaloListTypeToken extends com.google.gson.reflect.TypeToken<List<HaloGroup>> {
    /**
     * Stored only; no code shown reads it.
     */
    final HaloCacheLoader loader;

    HaloListTypeToken(HaloCacheLoader loader) {
        super();
        this.loader = loader;
    }
}
