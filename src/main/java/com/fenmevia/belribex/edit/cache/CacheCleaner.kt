/*
 * Clears cached brush, sticker and halo material on a background thread: cleanAsync hands a
 * CleanTask to one single-thread executor, so repeated calls queue up and run one after another
 * instead of in parallel, and each task empties six cache directories in a fixed order.
 */
package com.fenmevia.belribex.edit.cache

import android.content.Context
import com.fenmevia.belribex.util.CacheDirs
import java.util.concurrent.Executors

/**
 * 清理缓存
 */
class CacheCleaner {

    private val executor = Executors.newSingleThreadExecutor()

    /**
     * 异步删除资源
     *
     * @param context 上下文
     */
    fun cleanAsync(context: Context) {
        try {
            // Any exception raised while submitting is printed and swallowed, so the caller never
            // sees a failure.
            executor.execute(CleanTask(context))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 删除缓存目录下的素材
     *
     */
    private class CleanTask(private val context: Context) : Runnable {
        override fun run() {
            CacheDirs.deleteContents(CacheDirs.getPrimaryBrushPath(context))
            CacheDirs.deleteContents(CacheDirs.getPrimaryStickerPath(context))
            CacheDirs.deleteContents(CacheDirs.getPrimaryHaloPath(context))
            CacheDirs.deleteContents(CacheDirs.getSecondaryBrushDir(context))
            CacheDirs.deleteContents(CacheDirs.getSecondaryStickerDir(context))
            CacheDirs.deleteContents(CacheDirs.getSecondaryHaloDir(context))
        }
    }
}
