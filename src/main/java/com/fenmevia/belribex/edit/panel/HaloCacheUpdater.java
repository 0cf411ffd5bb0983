/*
 * Runs on the UI thread after HaloCacheLoader has finished: it shows the cached halos, appends
 * four blank items and starts a refreshing network load, which puts localHalos ahead of the server
 * items.
 */
package com.fenmevia.belribex.edit.panel;

import com.fenmevia.belribex.edit.entity.OverlayItem;

// HaloCacheLoader.run()内部类
final class HaloCacheUpdater implements Runnable {
    final HaloCacheLoader loader;

    HaloCacheUpdater(HaloCacheLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        // 使用缓存数据
        loader.fragment.adapter.setItems(loader.fragment.localHalos, false);
        // 填充4个空白项
        for (int i = 0; i < 4; i++) {
            // Each blank item is a new OverlayItem with no preview or wf URL, so onItemClick
            // ignores a tap on it.
            OverlayItem item = new OverlayItem();
            loader.fragment.adapter.addItem(item, true);
        }
        // 加载网络数据
        loader.fragment.loadHalos(true);
    }
}
