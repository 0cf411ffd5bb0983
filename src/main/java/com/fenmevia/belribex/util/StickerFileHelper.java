/*
 * Prepares sticker pictures, handles local template files and keeps a sticker search history.
 * buildStickerImages crops a picture to its content bounds plus a 10-pixel margin, downscales it
 * when a side exceeds 1080 pixels, and returns the final path with a display bitmap, falling back
 * to decodeSampledBitmap. Three broadcast methods send one action to this app's own package.
 * Templates are listed, unpacked and given covers in folders named by a URL's MD5 or by a folder
 * name. Search terms are stored as a JSON array in default shared preferences held in sp.
 */
package com.fenmevia.belribex.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import com.lzy.okgo.OkGo;
import com.google.android.sdk.WFParser;
import com.google.gson.Gson;
import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.entity.PhotoArchive;
import com.belribex.commons.util.CryptoUtils;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class StickerFileHelper {
    /**
     * Preference key that holds the search history as a JSON array of strings.
     */
    private static final String HISTORY_STICKER_LIST = "historySearchStickerList";

    /**
     * Returns null when no crop bounds are found. Otherwise it returns a two-entry list: the final
     * image path, followed by a Bitmap that may be null if decoding fails.
     */
    public static List<Object> buildStickerImages(final Context context, final String filePath,
                                                  final String stickerPath, final int size) {
        boolean isNeedCrop = false;
        boolean isNeedZip = false;
        String newPath = filePath;
        List<Object> list = new ArrayList<>();
        Object stickerImg = "";
        //生成贴图地址
        String targetUrl = stickerPath + "/" + randomLetters() + ".png";
        //获取原图尺寸
        final List<Integer> listSize = BitmapUtils.getImageSize(context, filePath);
        //获取裁剪边界
        List<Integer> listTLRB = BitmapUtils.computeCropBounds(context, filePath);
        //裁剪失败直接返回null
        if (listTLRB == null) {
            return null;
        }
        int min_x = 0;
        int max_x = listTLRB.get(4);
        int min_y = 0;
        int max_y = listTLRB.get(5);
        // The bounds list is read by index: 0 as min y, 1 as min x, 4 as the content width and 5 as
        // its height, so max_x and max_y hold sizes, not edges.
        min_y = listTLRB.get(0);
        min_x = listTLRB.get(1);
        // A crop happens only when the content is more than 5 pixels narrower or shorter than the
        // whole picture.
        Bitmap bitmap = null;//裁剪用的原图

        //变化超出5时，进行图片裁剪操作
        if (listSize.get(0) - max_x > 5 || listSize.get(1) - max_y > 5) {
            // 有裁剪
            int x = min_x - 10;
            int y = min_y - 10;
            int width = max_x + 20;
            int height = max_y + 20;
            isNeedCrop = true;
            // The crop box grows by 10 pixels on each side and is clamped to the picture. Example:
            // a 1000x800 picture whose content starts at x 100, y 50 with size 600x400 is cropped
            // at 90,40 to 620x420; content starting at x 5 would clamp x to 0.
            if (x < 0) {
                x = 0;
            }
            if (y < 0) {
                y = 0;
            }
            if (height + y > listSize.get(1)) {
                height = listSize.get(1) - y;
            }
            if ((width + x) > listSize.get(0)) {
                width = listSize.get(0) - x;
            }
            // The source is decoded at full size for the crop; if that fails, the picture stays
            // uncropped and newPath still points at filePath.
            bitmap = BitmapUtils.decodeBitmap(context, newPath, null);
            if (bitmap != null) {
                Bitmap newBitmap = Bitmap.createBitmap(bitmap, x, y, width, height);
                BitmapUtils.saveBitmap(newBitmap, targetUrl, Bitmap.CompressFormat.PNG);
                // Later steps read and write newPath, so from here on they work on the cropped
                // copy in stickerPath.
                newPath = targetUrl;
            } else {
                isNeedCrop = false;
            }
        }
        //对图片进行缩放
        List<Integer> integerList = BitmapUtils.getImageSize(context, newPath);
        Bitmap zipBitmap = null;
        if (integerList.get(0) > 1080
                || integerList.get(1) > 1080) {
            isNeedZip = true;//需要压缩图片
            //开始压缩图片
            int inSampleSize = 1;
            // The sample size is the larger side divided by 1080, rounded down, then raised by one
            // when odd. Example: a 1500-pixel side gives 1, raised to 2; 3300 gives 3, raised to
            // 4; 2500 gives 2 and stays 2.
            if (integerList.get(0) > integerList.get(1)) {
                inSampleSize = integerList.get(0) / 1080;
            } else {
                inSampleSize = integerList.get(1) / 1080;
            }
            if (inSampleSize % 2 != 0) {
                inSampleSize += 1;
            }
            zipBitmap = BitmapUtils.decodeBitmap(context, newPath, inSampleSize);
            // The cropped copy is deleted before the scaled bitmap is saved to the same path. When
            // no crop happened, newPath is filePath, so the scaled bitmap is written over the
            // source file.
            if (isNeedCrop) {//如果进行过裁剪,需要删除之前图片
                File file = new File(newPath);
                file.delete();
            }
            BitmapUtils.saveBitmap(zipBitmap, newPath, Bitmap.CompressFormat.PNG);
            stickerImg = newPath;
        } else {//不需要压缩图片
            stickerImg = newPath;
        }
        list.add(stickerImg);
        //优先使用压缩后的bitmap
        if (isNeedZip && zipBitmap != null) {
            list.add(zipBitmap);
        } else if (zipBitmap != null) {
            list.add(zipBitmap);
        } else {//直接加载图片显示
            //getImageSize 成功执行到此处,不需要判空
            list.add(decodeSampledBitmap(context, newPath, size));
        }
        return list;
    }

    /**
     * Decodes the file at url with a sample size picked from its file size and from simpleSize.
     * Returns null if the options cannot be made or the size probe throws, and also null if every
     * decode runs out of memory.
     */
    private static Bitmap decodeSampledBitmap(Context context, String url, int simpleSize) {
        Bitmap bitmap = null;
        File file = new File(url);
        int picSize = (int) (file.length() / 1024 / 1024);//文件大小 图片大小(M)
        BitmapFactory.Options options;
        //创建options
        try {
            options = new BitmapFactory.Options();
        } catch (OutOfMemoryError E) {
            return null;
        } catch (Exception e) {
            return null;
        }
        if (options == null) {
            return null;
        }
        // The first decode reads only the dimensions into options.
        options.inJustDecodeBounds = true;
        //只读取图片尺寸
        try {
            BitmapUtils.decodeBitmap(context, url, options);
        } catch (OutOfMemoryError E) {
            return null;
        } catch (Exception e) {
            return null;
        }
        final int width = options.outWidth;
        final int height = options.outHeight;
        //设置采样率
        options.inJustDecodeBounds = false;
        int inSampleSize = 1;
        //采用压缩
        int picMSize = 0;
        // Files of one whole megabyte or more sample at twice their size in megabytes, so 3 MB
        // gives 6; smaller files over 500 KB sample at 2, and the rest at 1.
        if (picSize > 0) {
            picMSize = picSize << 1;
            inSampleSize = picMSize;
        } else {
            int picKSize = (int) (file.length() / 1024);
            if (picKSize > 500) {
                inSampleSize = 2;
            } else if (picKSize > 700) {
                inSampleSize = 2;
            }
        }
        // Either side above simpleSize forces a sample size of at least 2.
        if (width > simpleSize) {
            inSampleSize = Math.max(inSampleSize, 2);
        }
        if (height > simpleSize) {
            inSampleSize = Math.max(inSampleSize, 2);
        }
        options.inSampleSize = inSampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;
        try {
            bitmap = BitmapUtils.decodeBitmap(context, url, options);
        } catch (OutOfMemoryError e) {//如果内存溢出,加大采样率重试
            // Each out-of-memory failure retries with the sample size raised by 2 more, up to the
            // base plus 8; if that also fails, bitmap stays null.
            try {
                options.inSampleSize = inSampleSize + 2;
                bitmap = BitmapUtils.decodeBitmap(context, url, options);
            } catch (OutOfMemoryError e1) {//如果内存溢出,继续加大采样率
                try {
                    options.inSampleSize = inSampleSize + 4;
                    bitmap = BitmapUtils.decodeBitmap(context, url, options);
                } catch (OutOfMemoryError e2) {//如果内存溢出,继续加大采样率
                    try {
                        options.inSampleSize = inSampleSize + 6;
                        bitmap = BitmapUtils.decodeBitmap(context, url, options);
                    } catch (OutOfMemoryError e3) {
                        try {
                            options.inSampleSize = inSampleSize + 8;
                            bitmap = BitmapUtils.decodeBitmap(context, url, options);
                        } catch (OutOfMemoryError e4) {
                        }
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * 产生随机字母组合
     */
    private static String randomLetters() {
        // Ten letters, each picked by an index of Math.random() times 26, truncated, so 0 to 25.
        String data = "";
        for (int i = 0; i < 10; i++) {
            data += "abcdefghijklmnopqrstuvwxyz".charAt((int) (Math.random() * 26));
        }
        return data;
    }

    /**
     * 发送消息
     */
    public static void sendStickerBroadcast(Context context, String resourceType, String categoryId,
                                            String type, String isUnlock, String url, String h5Url,
                                            int blendMode, String stickerId, boolean isRecordHistory) {
        // setPackage keeps the broadcast inside this app's package; receivers tell the requests
        // apart by which extras are present.
        Intent intent = new Intent("cutpaststicker.android.USER_ACTION");
        intent.putExtra("stickerResourceType", resourceType);
        intent.putExtra("stickerCategoryId", categoryId);
        intent.putExtra("stype", type);
        intent.putExtra("isUnlock", isUnlock);
        intent.putExtra("h5Url", h5Url);
        intent.putExtra("stickerUrl", url);
        intent.putExtra("stickerBlendMode", blendMode);
        intent.putExtra("stickerId", stickerId);
        intent.putExtra("stickerRecordHistory", isRecordHistory);
        intent.setPackage(BelribexApplication.getThisApp().getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * 发送消息
     */
    public static void sendStickerPathBroadcast(Context context, String resourceType, String type,
                                                String isUnlock, String categoryId, String path, String h5Url,
                                                int blendMode, String stickerId) {
        Intent intent = new Intent("cutpaststicker.android.USER_ACTION");
        intent.putExtra("stickerResourceType", resourceType);
        intent.putExtra("stickerCategoryId", categoryId);
        intent.putExtra("stype", type);
        intent.putExtra("isUnlock", isUnlock);
        intent.putExtra("h5Url", h5Url);
        // Unlike sendStickerBroadcast, this passes a local path under stickerPath and always asks
        // for the history to be recorded.
        intent.putExtra("stickerPath", path);
        intent.putExtra("stickerBlendMode", blendMode);
        intent.putExtra("stickerId", stickerId);
        intent.putExtra("stickerRecordHistory", true);
        intent.setPackage(BelribexApplication.getThisApp().getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * 发送消息
     */
    public static void sendTemplateBroadcast(Context context, String url, String templateId,
                                             String coverUrl, float templateScale) {
        Intent intent = new Intent("cutpaststicker.android.USER_ACTION");
        intent.putExtra("templateUrl", url);
        // A zero scale or a null cover URL leaves that extra out, so the receiver sees it as
        // absent.
        if (templateScale != 0)
            intent.putExtra("templateScale", templateScale);
        if (coverUrl != null)
            intent.putExtra("templateCoverUrl", coverUrl);
        intent.putExtra("templateId", templateId);
        intent.setPackage(BelribexApplication.getThisApp().getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * 本地模板列表
     */
    public static List<PhotoArchive> getSdZipList(Context context) {
        List<PhotoArchive> zips = new ArrayList<>();
        List<File> files = CacheDirs.listTemplates(context);
        for (File file : files) {
            File[] files1 = file.listFiles();
            // Folders that are empty, or that cannot be listed, are skipped.
            if (files1 == null || files1.length == 0) continue;
            String name = file.getName();
            String path = file.getPath();
            // Each template folder is expected to hold a picture and a zip named after the folder;
            // only the picture's presence decides inclusion.
            String photPath = path + "/" + name + ".jpg";
            String zipPath = path + "/" + name + ".zip";
            PhotoArchive templateWork = new PhotoArchive();
            templateWork.setPhotoPath(photPath);
            templateWork.setZipPath(zipPath);
            if (new File(photPath).exists()) {
                zips.add(templateWork);
            }
        }
        return zips;
    }

    /**
     * 解压对应zip到默认位置
     */
    public static String unzipToCache(Context context, String zipPath) {
        String name = "";
        try {
            //取上级目录名中第一个 . 之前的部分
            int length = zipPath.split("/").length;
            // The name comes from the parent folder's name, cut at its first dot. Example: a path
            // ending in abc.1/x.zip gives abc. On any failure the name stays empty.
            String zipName = zipPath.split("/")[length - 2];
            String s = zipName.replace(".", "/");
            name = s.split("/")[0];
        } catch (Exception e) {

        }
        // The target is a folder named by the name plus zip with no dot, such as abczip, inside
        // the template folder for that name.
        String newZipPath = CacheDirs.templateDir(context, name).getPath() + "/" + name + "zip";
        try {
            //解压
            new File(newZipPath).mkdirs();
            // Files ending in .wf are unpacked chunk by chunk; each chunk's path is joined to the
            // target and written only when it resolves inside it. Other archives go to
            // ZipUtils.unzip.
            if (zipPath.endsWith(".wf")) {
                WFParser reader = new WFParser();
                reader.setDataSourcePath(zipPath);
                for (WFParser.Chunk wFileChunk : reader.listChunks("")) {
                    String path = wFileChunk.getPath();
                    if (!isInsideDir(newZipPath, newZipPath.concat(File.separator).concat(path))) {
                        continue;
                    }
                    byte[] readBytes = reader.loadData(path);
                    FileUtils.writeBytesToFile(readBytes, newZipPath.concat(File.separator).concat(path));
                }
            } else {
                ZipUtils.unzip(zipPath, newZipPath);//Zip解压
            }
        } catch (Exception e) {

        }
        // Errors while unpacking are swallowed, so the path is returned whether or not any files
        // were written.
        return newZipPath;
    }

    /**
     * Canonical paths resolve .. segments and links, and the separator added to the prefix rejects
     * the folder itself and any sibling whose name starts the same. Example: base c/abczip with
     * chunk ../x resolves to c/x and fails.
     */
    private static boolean isInsideDir(String dirPath, String filePath) throws IOException {
        String base = new File(dirPath).getCanonicalPath();
        String target = new File(filePath).getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    /**
     * 贴图名称 dir/hash.png
     */
    public static String buildStickerPath(String dirPath, String url) {
        String stickerName = null;
        try {
            // The name is an MD5 of the URL's bytes in the platform default charset; if hashing
            // throws, stickerName stays null and the path ends in null.png.
            stickerName = CryptoUtils.md5(url.getBytes());
        } catch (Exception e) {
        }
        return dirPath + "/" + stickerName + ".png";
    }

    /**
     * 贴图名称 hash.png
     */
    public static String md5FileName(String url) {
        String stickerName = null;
        try {
            stickerName = CryptoUtils.md5(url.getBytes());
        } catch (Exception e) {
        }
        return stickerName + ".png";
    }

    /**
     * 缓存文件路径
     */
    public static String getCachedFilePath(Context context, String url) {
        // The cache folder is keyed by the URL's hash, or by the current time in milliseconds when
        // hashing fails.
        String fileName = md5Hash(url);
        //创建缓存文件夹
        String dirPath = CacheDirs.templateDir(context, fileName != null ? fileName : "" + System.currentTimeMillis())
                .getPath();
        // The file keeps the URL's last path segment, so a/b/c.png gives c.png; with no slash,
        // lastIndexOf gives -1 and the whole URL is used.
        int index = url.lastIndexOf("/");
        String imgName = url.substring(index + 1, url.length());
        return dirPath + "/" + imgName;
    }

    /**
     * Default shared preferences, fetched lazily by the history methods and kept for later calls.
     */
    public static SharedPreferences sp;

    /**
     * 添加搜索记录
     */
    public static void addSearchHistory(Context context, String text) {
        // Null or empty text is ignored.
        if (text == null || text.length() == 0) {
            return;
        }
        List<String> list = getSearchHistory(context);
        // A matching entry is moved to the front, so the newest search comes first and appears
        // once.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(text)) {
                list.remove(i);
                break;
            }
        }
        list.add(0, text);
        // Gson writes the list as a JSON array, which getSearchHistory reads back with org.json;
        // apply saves it in the background.
        String json = new Gson().toJson(list);
        if (sp == null)
            sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(HISTORY_STICKER_LIST, json);
        editor.apply();
    }

    /**
     * 获取搜索标签记录
     */
    public static List<String> getSearchHistory(Context context) {
        List<String> list = new ArrayList<>();
        if (sp == null)
            sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as an empty string, which gives an empty list.
        String s = sp.getString(HISTORY_STICKER_LIST, "");
        if (!s.equals("")) {
            // Parse errors are swallowed, leaving whatever entries were read before the failure.
            try {
                JSONArray jsonArray = new JSONArray(s);
                if (jsonArray.length() != 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(jsonArray.getString(i));
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return list;
    }

    /**
     * 删除搜索记录
     */
    public static void removeSearchHistory(Context context, String text) {
        List<String> list = getSearchHistory(context);
        // Only the first equal entry is removed, and the history is rewritten even when nothing
        // matched.
        if (list.contains(text)) list.remove(text);
        String json = new Gson().toJson(list);
        if (sp == null)
            sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(HISTORY_STICKER_LIST, json);
        editor.apply();
    }


    /**
     * 下载模板封面预览图
     */
    public static void downloadCover(final Context context, String templateUrl, String coverUrl) {
        // The cover is saved as the hash plus .jpg in the template folder named by the template
        // URL's hash; nothing is downloaded if hashing fails.
        String s = md5Hash(templateUrl);
        if (s != null) {
            final String name = s + ".jpg";
            final String dir = CacheDirs.templateDir(context, s).getPath();
            startCoverDownload(coverUrl, dir, name);
        }
    }

    /**
     * 返回Hash名称
     */
    private static String md5Hash(String url) {
        // Returns null when hashing throws; both callers check for it.
        String s = null;
        try {
            s = CryptoUtils.md5(url.getBytes());
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * 开始下载
     *
     * @param dir          所在文件夹路径
     * @param downloadUrl  下载路径
     * @param downloadFile 保存文件名
     */
    private static void startCoverDownload(String downloadUrl, String dir, final String downloadFile) {
        File file = new File(dir, downloadFile);
        // An existing file skips the download; otherwise OkGo fetches the URL asynchronously and
        // FileCallback saves it under dir with the given file name.
        if (!file.exists()) {
            FileCallback coverCallback = new FileCallback(dir, downloadFile) {

                @Override
                public void onSuccess(Response<File> response) {
                    // 无需额外处理
                }
            };
            OkGo.<File>get(downloadUrl).execute(coverCallback);
        }
    }
}
