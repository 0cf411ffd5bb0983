/*
 * Wraps a native parser from the WFUtil library, whose handle the native side keeps in
 * nativeContext. Building an instance runs the one-time native class setup for the first instance
 * only, then per-object setup. native_setDataSource takes a file path, and native_loadDataByPath
 * and native_list return bytes or Chunk records for paths inside it.
 */
package com.belribex.wfutil;

import android.support.annotation.Keep;

import java.io.IOException;

public class WFParser {

    /**
     * Set before native_init runs, so later constructors skip the one-time native initialization.
     */
    private static boolean libraryInitialized = false;

    // Pointer to the native parser instance, managed by the native side
    @Keep
    private long nativeContext;

    static {
        System.loadLibrary("WFUtil");
    }

    public WFParser() {
        if (!libraryInitialized) {
            libraryInitialized = true;
            native_init();
        }
        // Runs for every instance, after the one-time init, to set up this object's native state.
        native_setup();
    }

    @Override
    protected void finalize() throws Throwable {
        // Frees this object's native state at finalization before chaining to the inherited
        // finalizer.
        native_finalize();
        super.finalize();
    }

    private native static void native_init();

    private native void native_setup();

    private native void native_release();

    private native void native_finalize();

    public native void native_setDataSource(String path) throws IOException;

    public native byte[] native_loadDataByPath(String path);

    private native String[] native_getAllChunkPaths();

    public native Chunk[] native_list(String path);

    private native static boolean native_unzipWFFile(String root, String outputPath);

    /**
     * Kept so native code can build Chunk records and fill their private fields, which Java never
     * assigns.
     */
    @Keep
    public static class Chunk {
        private boolean isDir;
        private String path;
        private String name;
        private String parent;

        public boolean isDir() {
            return isDir;
        }

        public String getPath() {
            return path;
        }

        public String getName() {
            return name;
        }

        public String getParent() {
            return parent;
        }

        @Override
        public String toString() {
            return "Chunk{" +
                    "isDir=" + isDir +
                    ", path='" + path + '\'' +
                    ", name='" + name + '\'' +
                    ", parent='" + parent + '\'' +
                    '}';
        }
    }
}
