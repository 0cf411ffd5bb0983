/*
 * Passes a root path and an output path to the native WFUtil library and returns its boolean
 * result.
 */
package com.belribex.wfutil;

public class WFGenUtil {
    static {
        System.loadLibrary("WFUtil");
    }

    public static boolean generateWFFile(String root, String outputPath) {
        return native_genWFFile(root, outputPath);
    }

    private native static boolean native_genWFFile(String root, String outputPath);

}
