package com.fenmevia.belribex.image;

import java.io.File;

/** Keeps a copy of an image in a folder of the app. */
public final class ImageStore {
    /** Copies source into dir under a new name; returns the copy's path, or null if it failed. */
    public static String save(String source, String dir) {
        new File(dir).mkdirs();
        String target = dir + "/" + System.currentTimeMillis() + ".jpg";
        return ImageCopier.copy(source, target) ? target : null;
    }
}
