package com.fenmevia.belribex.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's storage folders (also called from edit.cache). Each getter creates its folder.
 * Kept material lives under the external files dir ("primary", "built-in"), throw-away data
 * under the external cache dir ("secondary"); both fall back to internal storage. Saved images go
 * to the public pictures folder, where galleries list them.
 */
public final class CacheDirs {
    private CacheDirs() {
    }

    private static File files(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    private static File cache(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    private static File dir(File parent, String name) {
        File dir = new File(parent, name);
        dir.mkdirs();
        return dir;
    }

    public static File getCacheDir(Context context) {
        return dir(cache(context), "photo");
    }

    public static File userImgDir(Context context) {
        return dir(cache(context), "userImg");
    }

    public static File updateDir(Context context) {
        return dir(cache(context), "update");
    }

    public static File apkDir(Context context) {
        return dir(files(context), "apk");
    }

    public static File getDownloadImageDir(Context context) {
        return dir(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
    }

    public static File newTuleDir(Context context) {
        return dir(files(context), "session/tule");
    }

    public static File newVideoDir(Context context) {
        return dir(files(context), "session/video");
    }

    public static File editEntranceDir(Context context) {
        return dir(files(context), "editEntrance");
    }

    public static File posterDir(Context context) {
        return dir(files(context), "poster");
    }

    public static File filterDir(Context context) {
        return dir(files(context), "filter");
    }

    public static File cachedFilterDir(Context context) {
        return dir(cache(context), "filter");
    }

    public static File templateDir(Context context, String name) {
        return dir(dir(files(context), "template"), name);
    }

    /** The template folders, one per template. */
    public static List<File> listTemplates(Context context) {
        List<File> list = new ArrayList<>();
        File[] children = dir(files(context), "template").listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) list.add(child);
            }
        }
        return list;
    }

    public static File getPrimaryBrushPath(Context context) {
        return dir(files(context), "material/brush");
    }

    public static File getPrimaryStickerPath(Context context) {
        return dir(files(context), "material/sticker");
    }

    public static File getPrimaryHaloPath(Context context) {
        return dir(files(context), "material/halo");
    }

    public static File getPrimaryFontDir(Context context) {
        return dir(files(context), "material/font");
    }

    public static File getPrimaryBorderMaskDir(Context context) {
        return dir(files(context), "material/border");
    }

    public static File getPrimaryBackgroundDir(Context context) {
        return dir(files(context), "material/background");
    }

    public static File getPrimaryFilterCategoriesDir(Context context) {
        return dir(files(context), "material/filter");
    }

    public static File getPrimaryStyleTextDir(Context context) {
        return dir(files(context), "material/styleText");
    }

    public static File getSecondaryBrushDir(Context context) {
        return dir(cache(context), "material/brush");
    }

    public static File getSecondaryStickerDir(Context context) {
        return dir(cache(context), "material/sticker");
    }

    public static File getSecondaryHaloDir(Context context) {
        return dir(cache(context), "material/halo");
    }

    public static File getBuiltInBrushDir(Context context) {
        return dir(files(context), "builtin/brush");
    }

    public static File getBuiltInBorderMaskDir(Context context) {
        return dir(files(context), "builtin/border");
    }

    public static File getBuiltInBackgroundDir(Context context) {
        return dir(files(context), "builtin/background");
    }

    public static File getBuiltInHaloDir(Context context) {
        return dir(files(context), "builtin/halo");
    }

    /** Deletes everything inside dir, keeping dir itself. */
    public static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) deleteContents(child);
            child.delete();
        }
    }
}
