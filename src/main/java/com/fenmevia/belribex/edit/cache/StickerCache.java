/*
 * Keeps the user's recent stickers as a JSON list in sticker_cache.json in the app files
 * directory, ordered oldest first. saveSticker() loads the list, drops an earlier copy of the same
 * sticker, evicts the oldest entries and their local files, then appends the new one.
 * refreshStickerStatus() sends the distinct stsIds of the cached stickers to the server. On
 * success it reloads the file, copies unlock fields onto matching stickers, deletes unmatched
 * stickers that needsRemoval() accepts, and writes the file back.
 */
package com.fenmevia.belribex.edit.cache;

import android.content.Context;
import android.text.TextUtils;

import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.entity.StickerInfo;
import com.fenmevia.belribex.entity.StickerUnlockInfo;
import com.fenmevia.belribex.net.ApiCallback;
import com.fenmevia.belribex.util.ApiRequests;
import com.fenmevia.belribex.util.FileUtils;
import com.fenmevia.belribex.util.VipManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 贴纸缓存，数据以json形式保存在 "sticker_cache.json" 中
 */

@SuppressWarnings("all")
public final class StickerCache {

    public static void saveSticker(Context context, StickerInfo stickerInfo) {
        List<StickerInfo> stickerList = loadStickers(context);
        if (stickerList != null) {
            for (int i = 0; i < stickerList.size(); i++) {
                StickerInfo sticker = stickerList.get(i);
                // A sticker with an image URL is matched by URL only; otherwise it is matched by
                // local path.
                if (!TextUtils.isEmpty(stickerInfo.getImageUrl())) { // 图片是网络的则比较图片链接
                    if (stickerInfo.getImageUrl().equals(sticker.getImageUrl())) { // 替换掉原来的
                        // Only the first match is removed, and the new entry is appended at the
                        // end, so a re-saved sticker becomes the newest.
                        stickerList.remove(i);
                        break;
                    }
                } else { // 图片是本地的则比较一下路径
                    if (stickerInfo.getLocalPath().equals(sticker.getLocalPath())) { // 移除掉原来的
                        stickerList.remove(i);
                        break;
                    }
                }

            }
            // Removing until fewer than 50 remain means the list holds at most 50 after the
            // append: 50 entries become 49, then 50. The local file is deleted even for stickers
            // that have an image URL.
            while (stickerList.size() >= 50) { // 移除超过50个的旧贴纸
                StickerInfo toRemoved = stickerList.remove(0);
                if (toRemoved != null) {
                    FileUtils.deleteRecursively(new File(toRemoved.getLocalPath()));
                }
            }
            stickerList.add(stickerInfo);
        } else {
            // When no list could be loaded, the file is rewritten with this single sticker.
            stickerList = new ArrayList<>();
            stickerList.add(stickerInfo);
        }
        // 最后把贴纸存起来
        FileUtils.WriteTextToSDCardFile("sticker_cache.json", context.getFilesDir().getAbsolutePath(), new com.google.gson.Gson().toJson(stickerList), false);
    }

    public static List<StickerInfo> loadStickers(final Context context) {
        String json = FileUtils.readTextFile(context, context.getFilesDir().getAbsolutePath().concat("/").concat("sticker_cache.json"));
        if (json != null) {
            try {
                // The TypeToken keeps the element type, so Gson builds StickerInfo objects rather
                // than maps.
                return new com.google.gson.Gson().fromJson(json, new com.google.gson.reflect.TypeToken<List<StickerInfo>>() {}.getType());
            } catch (com.google.gson.JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 刷新贴纸是否解锁
     *
     * @param context 上下文
     */
    public static void refreshStickerStatus(final Context context) {
        final List<StickerInfo> stickers = loadStickers(context);
        if (stickers != null) {
            final boolean isVip = VipManager.checkVip(context);
            // Uses a List with a contains() check, which drops duplicates but keeps first-seen
            // order.
            List<String> stsIds = new ArrayList<>();
            for (StickerInfo sticker : stickers) {
                String stsId = sticker.getStsId();
                if (!TextUtils.isEmpty(stsId) && !stsIds.contains(stsId)) {
                    stsIds.add(stsId);
                }
            }
            if (stsIds.size() > 0) {
                // Ids are joined unquoted, so ids 12 and 34 become "[12,34]".
                StringBuilder builder = new StringBuilder();
                builder.append("[");
                for (int i = 0; i < stsIds.size(); i++) {
                    builder.append(stsIds.get(i));
                    if (i < stsIds.size() - 1) {
                        builder.append(",");
                    }
                }
                builder.append("]");
                final String packageJson = builder.toString();
                HashMap<String, String> params = new HashMap<>();
                params.put("packageJson", packageJson);
                com.lzy.okgo.request.GetRequest httpRequest = com.lzy.okgo.OkGo.get("https://api.photo-app.example/v1/" + "sticker/packageInfo");
                ApiRequests.addCommonHeaders(context, httpRequest.getHeaders(), null);
                httpRequest.tag(context).params(params).execute(new ApiCallback<ApiResult<List<StickerUnlockInfo>>>(ApiResult.class) {
                    @Override
                    public void onSuccess(ApiResult<List<StickerUnlockInfo>> listApiResult) {
                        this.updateStickers(listApiResult);
                    }

                    // Errors are ignored and the cache stays as it was.
                    @Override
                    public void onError(com.lzy.okgo.model.Response response) {

                    }

                    @Override
                    public void onAfter() {

                    }

                    // Reloads the current list when the response arrives, updates it and writes
                    // that list back.
                    private void updateStickers(ApiResult<List<StickerUnlockInfo>> result) {
                        // The file is reloaded so that stickers saved while the request was
                        // pending are kept when the list is written back.
                        List<StickerInfo> stickers = loadStickers(context);
                        if (result != null && stickers != null) {
                            List<StickerUnlockInfo> infos = result.getData();
                            if (infos != null) {
                                boolean modified = false;
                                for (int i = 0; i < stickers.size(); i++) {
                                    StickerInfo sticker = stickers.get(i);
                                    if (!TextUtils.isEmpty(sticker.getStsId())) {
                                        boolean found = false;
                                        for (StickerUnlockInfo info : infos) {
                                            // Only the first server entry with the same id is
                                            // applied.
                                            if (sticker.getStsId().equals(info.getSid())) {
                                                modified = true;
                                                // 赋予新的属性值
                                                sticker.setStype(info.getUnlockType());
                                                sticker.setIsUnlock(info.getIsUnlock());
                                                sticker.setH5Url(info.getH5Url());
                                                found = true;
                                                break;
                                            }
                                        }
                                        // Only stickers without a matching server entry can be
                                        // removed; matched stickers stay even when locked.
                                        if (!found && needsRemoval(sticker)) {
                                            // 移除不能用的贴纸
                                            modified = true;
                                            FileUtils.deleteRecursively(new File(sticker.getLocalPath()));
                                            stickers.remove(i);
                                            // Stepping back stops the loop from skipping the
                                            // element that shifted into index i.
                                            i--;
                                        }
                                    }
                                }
                                // The file is rewritten only when a sticker was updated or
                                // removed.
                                if (modified) {
                                    FileUtils.WriteTextToSDCardFile("sticker_cache.json", context.getFilesDir().getAbsolutePath(), new com.google.gson.Gson().toJson(stickers), false);
                                }
                            }
                        }
                    }

                    private boolean needsRemoval(StickerInfo info) {
                        // All of these must hold: stype equals the literal "2", isUnlock equals
                        // "0", and the VIP flag read when the request was sent is false.
                        return info != null && info.getStype() != null && info.getStype().equals("2") && !isVip && info.getIsUnlock() != null && info.getIsUnlock().equals("0");
                    }
                });
            }
        }
    }

    /**
     * 是否是有效的贴纸：
     * 1. 贴纸的图片链接有设置
     * 2. 或者贴纸的本地路径有设置且文件存在
     *
     * @param sticker 贴纸对象
     * @return 是否是有效
     */
    public static boolean isValid(StickerInfo sticker) {
        // && binds tighter than ||. A non-empty image URL is enough on its own; otherwise the
        // local path must be non-empty and point to an existing file.
        return !TextUtils.isEmpty(sticker.getImageUrl()) || !TextUtils.isEmpty(sticker.getLocalPath()) && new File(sticker.getLocalPath()).exists();
    }
}
