package com.fenmevia.belribex;

import android.content.Context;

import com.bumptech.glide.load.b.b.g;
import com.fenmevia.belribex.edit.fileloader.FileModel;
import com.fenmevia.belribex.edit.fileloader.FileModelLoaderFactory;

import java.io.InputStream;

public final class MyAppGlideModule extends com.bumptech.glide.d.a_2 {
    @Override
    public final void ʻ(com.bumptech.glide.f_2 builder) {
        builder.ʻ = new g(125829120);
    }

    @Override
    public final void ʻ(Context context, com.bumptech.glide.e_2 glide, com.bumptech.glide.j registry) {
        super.ʻ(context, glide, registry);
        FileModelLoaderFactory factory = new FileModelLoaderFactory();
        registry.ʻ.ʼ(FileModel.class, InputStream.class, factory);
    }
}
