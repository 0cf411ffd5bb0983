/*
 * Runs on a background thread to mirror the halo items bundled in assets into a local cache
 * directory and hand them to the fragment. It parses a JSON list of groups from assets, deletes
 * cache entries that no item names as its preview or wf file, and copies any preview or wf asset
 * that is missing. It then turns each item's paths into absolute cache paths and copies its
 * group's unlock data onto it. The items go into the fragment's shared localHalos list, and a
 * HaloCacheUpdater is posted to the UI thread to show them.
 */
package com.fenmevia.belribex.edit.panel;

import android.app.Activity;

import com.fenmevia.belribex.util.CacheDirs;
import com.fenmevia.belribex.edit.entity.HaloGroup;
import com.fenmevia.belribex.edit.entity.OverlayItem;
import com.fenmevia.belribex.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class HaloCacheLoader implements Runnable {
    /**
     * The fragment supplies the activity for file and asset access and receives the result in its
     * localHalos field.
     */
    final HaloListFragment fragment;

    HaloCacheLoader(HaloListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        Activity activity = fragment.getActivity();
        // Stops if the fragment is detached or its activity is closing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // 缓存目录
        String localPath = CacheDirs.getBuiltInHaloDir(activity).getAbsolutePath();
        File localDir = new File(localPath);
        // Creates the cache directory on first run; mkdirs also creates any missing parent
        // directories.
        if (!localDir.exists()) {
            localDir.mkdirs();
        }
        // 解析assets对象
        String json = FileUtils.readTextFile(activity, "d/d.json");
        HaloListTypeToken token = new HaloListTypeToken(this);
        // The TypeToken subclass carries the generic List<HaloGroup> type that Gson needs. Gson
        // returns null for empty text, and then, as with an empty list, the run ends without
        // touching the cache or the fragment.
        List<HaloGroup> groupList = new com.google.gson.Gson().fromJson(json, token.getType());
        if (groupList == null || groupList.isEmpty()) {
            return;
        }
        // 比对assets对象，删除冗余数据
        fragment.localHalos = new ArrayList<>();
        // Snapshot of cache entry names taken before any deletion. The copy loop below reuses it,
        // but also checks that each file still exists.
        List<String> localList = Arrays.asList(localDir.list());
        for (String path : localList) {
            boolean isMatch = false;
            for (HaloGroup group : groupList) {
                if (group == null || group.getHaloList() == null) {
                    continue;
                }
                for (OverlayItem item : group.getHaloList()) {
                    if (item == null) {
                        continue;
                    }
                    // An entry is kept if any item in any group names it as a preview or wf file.
                    // The break only ends the current group's item loop, but isMatch stays true.
                    if (path.equals(item.getPreview())) {
                        isMatch = true;
                        break;
                    }
                    if (path.equals(item.getWfUrl())) {
                        isMatch = true;
                        break;
                    }
                }
            }
            if (isMatch) {
                continue;
            }
            // An unmatched entry, for example an old file that no item lists any more, is removed
            // from the cache directory.
            String absolutePath = localDir.getAbsolutePath().concat(File.separator).concat(path);
            FileUtils.deleteRecursively(new File(absolutePath));
        }
        // 比对assets对象，创建缓存文件
        for (HaloGroup group : groupList) {
            if (group == null || group.getHaloList() == null) {
                continue;
            }
            for (OverlayItem item : group.getHaloList()) {
                if (item == null) {
                    continue;
                }
                String assetsPath;
                String localPath2;
                String localPath3;
                // 缓存preview图
                String preview = item.getPreview();
                assetsPath = "d".concat(File.separator).concat(preview);
                localPath2 = localDir.getAbsolutePath().concat(File.separator).concat(preview);
                // Copies when the name was missing from the snapshot or its file has since gone.
                // For example, "x.png" listed earlier but deleted meanwhile is copied again.
                if (!localList.contains(preview) || !new File(localPath2).exists()) {
                    // 拷贝assets缓存
                    FileUtils.copyAssetsDir(activity, assetsPath, localPath2);
                }
                // 缓存wf图片
                String wfUrl = item.getWfUrl();
                assetsPath = "d".concat(File.separator).concat(wfUrl);
                localPath3 = localDir.getAbsolutePath().concat(File.separator).concat(wfUrl);
                if (!localList.contains(wfUrl) || !new File(localPath3).exists()) {
                    // 拷贝assets缓存
                    FileUtils.copyAssetsDir(activity, assetsPath, localPath3);
                }
            }
        }
        // 解析缓存对象
        for (HaloGroup group : groupList) {
            if (group == null || group.getHaloList() == null) {
                continue;
            }
            for (OverlayItem item : group.getHaloList()) {
                if (item == null) {
                    continue;
                }
                // localItem修饰
                item.setLocalResource(true);
                item.setUnlockType(group.getUnlockType());
                item.setIsUnlock(group.getIsUnlock());
                // Paths become absolute only here, after the copy loops have used the relative
                // names. applyHalo later treats a leading "/" as a local file.
                item.setPreview(localDir.getAbsolutePath().concat(File.separator).concat(item.getPreview()));
                item.setWfUrl(localDir.getAbsolutePath().concat(File.separator).concat(item.getWfUrl()));
            }
            // Appends each group's items in asset order. localHalos is written on this background
            // thread and read by HaloCacheUpdater after the post below.
            fragment.localHalos.addAll(group.getHaloList());
        }
        // 更新缓存数据
        activity.runOnUiThread(new HaloCacheUpdater(this));
    }
}
