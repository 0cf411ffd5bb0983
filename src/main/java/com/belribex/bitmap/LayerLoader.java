package com.belribex.bitmap;

import android.content.Context;

import com.belribex.chunk.ChunkLoader;

/**
 * Reads the chunks of a layer container (masked layers, filter LUT/blend files) for ImageRenderer.
 * The container keys are absent from this project: every key is a blank placeholder, so
 * encrypted chunks are not decoded and the renderer's failure path runs.
 */
public class LayerLoader extends ChunkLoader {
    public LayerLoader(Context context) {
    }

    @Override
    public byte[] getKey128Primary() {
        return null;
    }

    @Override
    public byte[] getKey128Secondary() {
        return null;
    }

    @Override
    public byte[] getKey64Primary() {
        return null;
    }

    @Override
    public byte[] getKey64Secondary() {
        return null;
    }

    @Override
    public byte[] getKey192Primary() {
        return null;
    }

    @Override
    public byte[] getKey192Secondary() {
        return null;
    }
}
