/*
 * Configures the app-wide Glide instance: it bounds the in-memory resource cache to 125829120,
 * which LruResourceCache counts in bytes. It also registers a loader so that FileModel values can
 * be loaded as images.
 */
package com.fenmevia.belribex;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;
import com.fenmevia.belribex.edit.fileloader.FileModel;
import com.fenmevia.belribex.edit.fileloader.FileModelLoaderFactory;

import java.io.InputStream;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        builder.setMemoryCache(new LruResourceCache(125829120));
    }

    @Override
    public final void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);
        FileModelLoaderFactory factory = new FileModelLoaderFactory();
        // prepend puts this factory ahead of the built-in loaders, so it is tried first for
        // FileModel to InputStream loads.
        registry.prepend(FileModel.class, InputStream.class, factory);
    }
}
