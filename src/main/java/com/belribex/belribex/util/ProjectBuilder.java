/*
 * Turns a template JSON and a folder of sticker images into a ProjectTemplate whose image files
 * live in projectPath. buildProject parses the TemplateConfig, empties projectPath and records app
 * versions and platforms. It then fits the template's aspect ratio inside the screen, writes a
 * tiny white background PNG and places a placeholder photo layer. Finally it decodes, downsamples
 * and saves each usable sticker as a PNG with scale, angle and translation. Layer keys go in
 * drawing order: "bg", then "photo", then one tag per kept sticker.
 */
package com.belribex.belribex.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.gson.Gson;
import com.belribex.commons.util.ImageUtil;
import com.belribex.belribex.data.ExportConfig;
import com.belribex.belribex.model.BackgroundResource;
import com.belribex.belribex.model.PhotoLayer;
import com.belribex.belribex.model.ProjectTemplate;
import com.belribex.belribex.model.StickerLayer;
import com.belribex.belribex.data.template.TemplateConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class ProjectBuilder {

    private static final String TAG = ProjectBuilder.class.getSimpleName();

    /**
     * @param json 模板文件
     */
    public static ProjectTemplate parseTemplate(String json) {
        // Maps the JSON straight onto ProjectTemplate with Gson; unlike buildProject it writes no
        // files.
        return new Gson().fromJson(json, ProjectTemplate.class);
    }

    /**
     * 构造工程文件
     *
     * @param projectPath  工程文件路径
     * @param json         模板JSON内容
     * @param assetsPath   素材文件夹路径
     * @param tempScale    画布比例，如果模板中缺失
     * @param screenWidth  项目画布绘制区域尺寸宽
     * @param screenHeight 项目画布绘制区域尺寸高
     * @return 工程文件
     */
    @SuppressWarnings("deprecation")
    public static ProjectTemplate buildProject(Context context, String projectPath, String json, String assetsPath, float
            tempScale, float screenWidth, float screenHeight, ExportConfig exportConfig) {
        // 无效工程路径，返回null
        if (projectPath == null) {
            return null;
        }
        // 模板存放位置，绝对路径或者asset路径
        boolean hasFileScheme = assetsPath.startsWith("file://") || assetsPath.startsWith("/");
        // 解析模板
        Gson gson = new Gson();
        // Malformed JSON makes Gson throw out of buildProject, since nothing here catches it.
        TemplateConfig config = gson.fromJson(json, TemplateConfig.class);
        // 清理项目路径下的文件
        clearDirectory(projectPath);
        // 构造工程文件
        ProjectTemplate projectTemplate = new ProjectTemplate();
        // Only the destination app version is known here; the source and workspace versions stay
        // "undefined".
        String projectVersion = getAppVersion(context);
        projectTemplate.setSrcAppVersion("undefined");
        projectTemplate.setDstAppVersion(projectVersion);
        projectTemplate.setSrcWorkspaceVersion("undefined");
        projectTemplate.setDstWorkspaceVersion("undefined");
        // Matching ignores case, so "android" or "Ios" become "Android" and "iOS"; any other
        // value, or no platform at all, becomes "unknown".
        if (config.getPlatform() != null) {
            if (config.getPlatform().toUpperCase(Locale.ROOT).equals("ANDROID")) {
                projectTemplate.setSrcPlatform("Android");
            } else if (config.getPlatform().toUpperCase(Locale.ROOT).equals("IOS")) {
                projectTemplate.setSrcPlatform("iOS");
            } else {
                projectTemplate.setSrcPlatform("unknown");
            }
        } else {
            projectTemplate.setSrcPlatform("unknown");
        }
        projectTemplate.setDstPlatform("Android");

        // 画布比例
        float ratio;
        // String.valueOf of a float is never empty and parses back to the same value, so without a
        // configured scale, ratio ends up equal to tempScale.
        if (config.getScale() == null) {
            String tempstr = String.valueOf(tempScale);
            if (!tempstr.equals("")) {
                try {
                    ratio = Float.valueOf(tempstr);
                } catch (Exception e) {
                    ratio = 1;
                }
            } else {
                ratio = 1;
            }
        } else {
            try {
                ratio = Float.valueOf(config.getScale());
                // 如果配置的是0或者负数，则重置为1，防止后面做被除数出错
                if (ratio <= 0) {
                    ratio = 1;
                }
            } catch (Exception e) {
                ratio = 1;
            }
        }

        // unitWidth comes back to 40 up to float rounding, and unitHeight is 40 / ratio, so
        // unitHeight > unitWidth exactly when 0 < ratio < 1; for example, ratio 0.5 gives 80 and
        // 40.
        float unitHeight = 40 / ratio;
        float unitWidth = unitHeight * ratio;

        // 画布尺寸
        float backgroundX;
        float backgroundY;
        float backgroundWidth;
        float backgroundHeight;

        // Fits a ratio-shaped canvas inside the screen and centres it: a 1080×1920 screen (0.5625)
        // with ratio 0.75 is narrower, so the canvas is 1080×1440 at x 0, y 240.
        if (screenWidth / screenHeight >= ratio) {
            backgroundHeight = screenHeight;
            backgroundWidth = backgroundHeight * ratio;
            backgroundX = (screenWidth - backgroundWidth) / 2;
            backgroundY = 0;
        } else {
            backgroundWidth = screenWidth;
            backgroundHeight = backgroundWidth / ratio;
            backgroundX = 0;
            backgroundY = (screenHeight - backgroundHeight) / 2;
        }

        // 创建画布
        BackgroundResource background = new BackgroundResource("", null);
        background.setColor(Color.WHITE);
        background.setUseBgColor(true);
        background.setUseDefaultBgColor(false);

        // proportionX:proportionY reduces ratio to small integers. x / y equals ratio squared, so
        // the square roots of the reduced pair give the ratio. For ratio 4, x 4000000 and y 250000
        // share 250000, leaving 16 and 1, so the proportion is 4:1.
        int x = (int) (ratio * 1000000);
        int y = (int) ((1 / ratio) * 1000000);
        int z = GcdCalculator.gcd(x, y);
        int proportionX = (int) Math.sqrt(x / z);
        int proportionY = (int) Math.sqrt(y / z);
        // A side is 0 when ratio times a million, or its inverse times a million, truncates to 0;
        // the fallback then pairs the integer part of ratio, or of 1 / ratio, with 1.
        if (proportionX <= 0 || proportionY <= 0) {
            if (ratio > 0) {
                proportionX = (int) (ratio);
                proportionY = 1;
            } else {
                proportionX = 1;
                proportionY = (int) (1 / ratio);
            }
        }
        background.setProportionX(proportionX);
        background.setProportionY(proportionY);
        // The background image is just proportionX × proportionY white pixels, for example 4×1 for
        // ratio 4, and the layer keeps only the file name after the last "/".
        android.graphics.Bitmap backBitmap = android.graphics.Bitmap.createBitmap(proportionX, proportionY, android.graphics.Bitmap
                .Config
                .ARGB_8888);
        Canvas backcanvas = new Canvas(backBitmap);
        backcanvas.drawColor(Color.WHITE);
        String backgroundPath = saveBitmapPng(projectPath, backBitmap);
        background.setPath(backgroundPath.substring(backgroundPath.lastIndexOf("/") + 1, backgroundPath.length()));
        projectTemplate.setBackground(background);
        projectTemplate.getLayerKeyList().add("bg");

        // 创建图片
        float imageWidth;
        // For 0 < ratio < 1, imageWidth is backgroundHeight × ratio, otherwise backgroundWidth.
        // For ratio > 1, imageHeight is backgroundWidth / ratio, otherwise backgroundHeight. The
        // 1080×1440 canvas at ratio 0.75 gives a 1080×1440 photo.
        if (unitHeight > unitWidth) {
            imageWidth = backgroundHeight * unitWidth / unitHeight;
        } else {
            imageWidth = backgroundWidth;
        }

        float imageHeight;
        if (unitHeight < unitWidth) {
            imageHeight = backgroundWidth * unitHeight / unitWidth;
        } else {
            imageHeight = backgroundHeight;
        }

        if (ratio == 1) {
            imageHeight = imageWidth;
        }

        // When idDelBackground is "1", or a background.jpg, .png or .webp exists, the photo
        // becomes a square of side backgroundWidth / screen, with andscreen taking precedence. An
        // unparsable value keeps the earlier width. For example, 1080 and "2" give 540×540. The
        // file checks look on disk, so with an asset path only the flag applies.
        if ((null != config.getIdDelBackground() && config.getIdDelBackground().equals("1"))
                || new File(assetsPath + "/background.jpg").exists() || new File(assetsPath + "/background.png").exists()
                || new File(assetsPath + "/background.webp").exists()) {
            try {
                if (config.getScreen() != null && !config.getScreen().equals("")) {
                    imageWidth = backgroundWidth / Float.valueOf(config.getScreen());
                }

                try {
                    if (config.getAndscreen() != null && !config.getAndscreen().equals("")) {
                        imageWidth = backgroundWidth / Float.valueOf(config.getAndscreen());
                    }
                } catch (Exception ignored) {
                }

            } catch (Exception ignored) {
            }
            imageHeight = imageWidth;
        }

        // andscreen, when set, is used instead of screen; otherwise screen must be an integer
        // string, or this throws out of buildProject.
        int screen;
        if (config.getAndscreen() != null && !config.getAndscreen().equals("")) {
            screen = Integer.valueOf(config.getAndscreen());
        } else {
            screen = Integer.valueOf(config.getScreen());
        }

        // For ratio < 1, pX is recomputed as ratio × backgroundHeight, which matches
        // backgroundWidth up to rounding in both fit branches.
        float pX = backgroundWidth;
        if (ratio < 1) {
            pX = ratio * backgroundHeight;
        }

        float pY = backgroundHeight;

        // These centre a pX × backgroundHeight box on the screen, so they equal backgroundX and
        // backgroundY, and the photo's top-left sits there.
        float pointX = (screenWidth - pX) / 2;
        float pointY = (screenHeight - pY) / 2;
        PhotoLayer photo = new PhotoLayer();
        photo.setWidth(imageWidth);
        photo.setHeight(imageHeight);
        photo.setScaleX((float) 1);
        photo.setScaleY((float) 1);
        photo.setTranslationX((float) pointX);
        photo.setTranslationY((float) pointY);
        // The photo layer gets the fixed name "placeholder.png" rather than a file saved here.
        photo.setPath("placeholder.png");
        projectTemplate.setPhoto(photo);
        projectTemplate.getLayerKeyList().add("photo");

        if (config.getStickers() != null && !config.getStickers().isEmpty()) {
            StickerLayer stickerPack;
            String stickerTag;
            for (int i = 0; i < config.getStickers().size(); i++) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                String temp0;
                String temp1;

                // ============================== 取文件名 begin ================================
                String[] s = config.getStickers().get(i).getFile().split("/");
                // Only the last path segment is kept and looked up in assetsPath, so "img/a/b.png"
                // becomes assetsPath + "/b.png".
                String url = s[s.length - 1];
                // 素材文件路径
                String filePath = assetsPath + "/" + url;

                config.getStickers().get(i).isEnable();
                // A disk folder needs a non-empty regular file, while for asset paths this check
                // is skipped and the sticker goes straight on to decoding.
                if (!hasFileScheme || (new File(filePath).isFile() && new File(filePath).length() > 0)) {
                    // ============================== 取文件名 end ================================

                    // ================ 解析相对位置坐标 begin =======================

                    temp0 = config.getStickers().get(i).getFrame().replace(" ", "");
                    // Spaces and braces are stripped before splitting on commas, so "{{0.1, 0.2},
                    // {50, 60}}" becomes [0.1, 0.2, 50, 60]: the first two are fractions of the
                    // photo size and the last two are scaled by pX / screen.
                    temp1 = temp0.replace("{", "");
                    temp0 = temp1.replace("}", "");
                    String p1[] = temp0.split(",");

                    temp1 = config.getStickers().get(i).getBounds().replace(" ", "");
                    temp1 = temp1.replace("{", "");
                    temp1 = temp1.replace("}", "");
                    String p2[] = temp1.split(",");
                    // ============================= 解析相对位置坐标 end =========================
                    if (p2.length >= 4) {
                        float num1;
                        float num2;
                        // =================== 计算画布中绝对坐标值 begin =========================
                        float startX = Float.parseFloat(p1[0]);
                        float startY = Float.parseFloat(p1[1]);
                        Float width2 = Float.parseFloat(p1[2]);
                        Float height2 = Float.parseFloat(p1[3]);
                        // A bounds width of exactly "0" keeps the frame size, and any other bounds
                        // supply width2 and height2, so "0.0" still counts as given.
                        if (!(p2[2].equals("0"))) {
                            width2 = Float.parseFloat(p2[2]);
                            height2 = Float.parseFloat(p2[3]);
                        }
                        try {
                            Float.valueOf(config.getScale()).floatValue();
                        } catch (Exception e) {
                        }

                        startX = Float.parseFloat(p1[0]);
                        startY = Float.parseFloat(p1[1]);
                        width2 = Float.parseFloat(p1[2]);
                        height2 = Float.parseFloat(p1[3]);
                        if (!(p2[2].equals("0"))) {
                            width2 = Float.parseFloat(p2[2]);
                            height2 = Float.parseFloat(p2[3]);
                        }

                        // This is the factor that turns sticker sizes into canvas pixels; a
                        // 1080-wide canvas with screen 360 gives 3.
                        Float itemsc = pX / screen;
                        double itemsc1 = (double) pX / screen;

                        int alpha;
                        // alpha is a whole percent: "0.5" gives 50, and missing or empty gives
                        // 100. It is divided back to 0.5 for setTransparent, so "0.555" ends as
                        // 0.55.
                        if (config.getStickers().get(i).getAlpha() == null
                                || config.getStickers().get(i).getAlpha().equals("")) {
                            alpha = 100;
                        } else {
                            alpha = (int) (new Float(config.getStickers().get(i).getAlpha()) * 100);
                        }

                        // The same tag names this sticker in both the sticker list and the layer
                        // key list.
                        stickerTag = "sticker" + System.nanoTime();
                        stickerPack = new StickerLayer(stickerTag, null, null);

                        Bitmap bitmap;
                        // With width 250, tem is 2. The decode gets width2 / tem and the scale is
                        // multiplied by tem again below, so the two cancel and the sticker ends up
                        // about width2 × itemsc wide.
                        int tem = computeSampleSize(width2, height2);

                        // A set andscreen picks decodeStickerAndScreen, and otherwise
                        // decodeSticker is used; both set the sticker's scale before returning a
                        // bitmap.
                        if (null != config.getAndscreen() && !config.getAndscreen().equals("")) {
                            num1 = width2 / tem;
                            num2 = height2 / tem;
                            bitmap = decodeStickerAndScreen(filePath, num1, itemsc1, stickerPack, exportConfig);
                        } else {
                            num1 = width2 / tem;
                            num2 = height2 / tem;
                            bitmap = decodeSticker(filePath, num1, itemsc1, stickerPack, exportConfig);
                        }

                        // A sticker whose image fails to decode is dropped and gets no layer key.
                        if (bitmap != null) {
                            String stickerPath = saveBitmapPng(projectPath, bitmap);
                            stickerPath = stickerPath.substring(stickerPath.lastIndexOf("/") + 1, stickerPath.length());
                            // ！！！ stickerXY左上角相对坐标，不是定位点的相对坐标
                            int mX = (int) ((startX * imageWidth + backgroundX) + (Float.parseFloat(p1[2])) * itemsc1 / 2);
                            int mY = (int) ((startY * imageHeight + backgroundY) + (Float.parseFloat(p1[3])) * itemsc1 / 2);

                            stickerPack.setPath(stickerPath);
                            stickerPack.setBlendMode(1);
                            stickerPack.setTransparent(alpha / 100f);
                            stickerPack.setWidth((float) bitmap.getWidth());
                            stickerPack.setHeight((float) bitmap.getHeight());
                            stickerPack.setVisible(true);
                            float scaleX = tem * stickerPack.getScaleX();
                            float scaleY = tem * stickerPack.getScaleY();
                            stickerPack.setScaleX(scaleX);
                            stickerPack.setScaleY(scaleY);
                            // The template angle is in radians and the layer stores degrees, so
                            // π/2 becomes 90.
                            stickerPack.setAngle((float) (Double.valueOf(config.getStickers().get(i).getAngle()) *
                                    180 / Math.PI));
                            // This goes back to the top-left using width2, the bounds size when
                            // given. Example: startX 0.1, imageWidth 1000, backgroundX 0, frame
                            // width 50 and itemsc 3 give mX 175 and translation 100.
                            stickerPack.setTranslationX(mX - (width2 * itemsc / 2));
                            stickerPack.setTranslationY(mY - (height2 * itemsc / 2));

                            projectTemplate.getStickerList().add(stickerPack);
                            projectTemplate.getLayerKeyList().add(stickerTag);
                        }
                    }
                }
            }
        }
        return projectTemplate;
    }

    /**
     * Returns 1 when both sides are under 100. Otherwise it takes the floor of width / 100 when
     * width is at least 100, or else of height / 100. So 250×40 gives 2 and 80×350 gives 3.
     */
    private static int computeSampleSize(float width, float height) {
        int scale = 1;
        if (width < 100 && height < 100) {
            scale = 1;
        } else if (width >= 100) {
            scale = (int) (width / 100);
        } else if (height >= 100) {
            scale = (int) (height / 100);
        }
        return scale;
    }

    /**
     * Reads the bounds first, then decodes with an ImageUtil sample size aimed at
     * exportConfig.getMaxSize(). realWidth is numW × d and realHeight follows the file's aspect;
     * the scale set on stickerPack stretches the decoded bitmap to that size.
     */
    private static Bitmap decodeStickerAndScreen(String filePath, float numW, double d, StickerLayer stickerPack,
                                                 ExportConfig exportConfig) {
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        float rate = (float) width / height;
        int realWidth = (int) (numW * d);
        int realHeight = (int) (realWidth / rate);

        int expectedSize = exportConfig.getMaxSize();

        int targetWidth;
        int targetHeight;
        // With limitMinSide the shorter side is held to the max size, otherwise the longer one.
        // For a 400×200 file (rate 2) and max size 100, limitMinSide targets 200×100 and the other
        // branch 100×50.
        if (exportConfig.isLimitMinSide()) {
            targetWidth = width < height ? expectedSize : (int)(expectedSize * rate);
            targetHeight = width <= height ? (int)(expectedSize / rate) : expectedSize;
        } else {
            targetWidth = width > height ? expectedSize : (int)(expectedSize * rate);
            targetHeight = width >= height ? (int)(expectedSize / rate) : expectedSize;
        }

        options.inSampleSize = ImageUtil.calculateInSampleSize(options.outWidth, options.outHeight,
                targetWidth, targetHeight, exportConfig.isAllowLossCompression());
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(filePath, options);
        // A null decode returns before the scale is set, and buildProject then skips the sticker.
        if (bitmap == null) {
            return null;
        }
        // For example, realWidth 150 against a decoded width of 100 sets scaleX to 1.5.
        float scaleX = realWidth / (float) bitmap.getWidth();
        float scaleY = realHeight / (float) bitmap.getHeight();
        stickerPack.setScaleX(scaleX);
        stickerPack.setScaleY(scaleY);
        return bitmap;
    }

    /**
     * Takes the same steps as decodeStickerAndScreen: bounds, a target from exportConfig, a
     * sampled decode, then a scale up to numW × d wide.
     */
    private static Bitmap decodeSticker(String filePath, float numW, double d, StickerLayer stickerPack, ExportConfig exportConfig) {
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        float rate = (float) width / height;
        int realWidth = (int) (numW * d);
        int realHeight = (int) (realWidth / rate);

        int expectedSize = exportConfig.getMaxSize();

        int targetWidth;
        int targetHeight;
        if (exportConfig.isLimitMinSide()) {
            targetWidth = width < height ? expectedSize : (int)(expectedSize * rate);
            targetHeight = width <= height ? (int)(expectedSize / rate) : expectedSize;
        } else {
            targetWidth = width > height ? expectedSize : (int)(expectedSize * rate);
            targetHeight = width >= height ? (int)(expectedSize / rate) : expectedSize;
        }

        options.inSampleSize = ImageUtil.calculateInSampleSize(options.outWidth, options.outHeight,
                targetWidth, targetHeight, exportConfig.isAllowLossCompression());
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            return null;
        }
        float scaleX = realWidth / (float) bitmap.getWidth();
        float scaleY = realHeight / (float) bitmap.getHeight();
        stickerPack.setScaleX(scaleX);
        stickerPack.setScaleY(scaleY);
        return bitmap;
    }

    /**
     * 删除所有文件
     */
    private static void clearDirectory(String path) {
        // Removes only the direct entries. A subdirectory that still holds files survives, since
        // File.delete removes only empty directories, and failed deletes are ignored.
        File file = new File(path);
        if (file.exists()) {
            for (File f : file.listFiles()) {
                f.delete();
            }
        }
    }

    /**
     * 将图片保存成png文件
     *
     * @param path   路径
     * @param bitmap 图片
     * @return 文件路径，失败时为null
     */
    private static String saveBitmapPng(String path, Bitmap bitmap) {
        // Creates the folder when missing, then counts the millisecond stamp upward until
        // "<stamp>.png" is free, so an existing file is not overwritten.
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }

        long stamp = System.currentTimeMillis();
        while (new File(f, stamp + ".png").exists()) {
            stamp++;
        }
        String filePath = String.valueOf(stamp).concat(".png");
        filePath = f.getAbsolutePath().concat(File.separator).concat(filePath);

        BufferedOutputStream bufferedOutputStream = null;
        try {
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(filePath));
            // The bitmap is recycled once written, so the caller must not draw it again; the
            // returned path is absolute, which is why callers trim it to the name.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bufferedOutputStream);
            bitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return filePath;
    }

    /**
     * Reads versionName from the package manager, and returns "1.0" if the package is not found.
     */
    public static String getAppVersion(Context context) {
        PackageManager pckManager = context.getPackageManager();
        String version = "1.0";
        try {
            version = pckManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }
}
