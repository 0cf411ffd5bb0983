package com.fenmevia.belribex.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.belribex.commons.util.CryptoUtils;
import com.fenmevia.belribex.edit.entity.BorderItem;
import com.lzy.okgo.OkGo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/** A border's file fetched from the server stand-in through the shared downloader lands in its folder. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManager2Test {
    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty(OkGo.SERVER_PROPERTY, server.StandInServer.start());
    }

    @Test
    public void aDownloadWritesItsFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BorderItem border = new BorderItem();
        border.setCategoryId("83");
        border.setWfUrl("https://cdn.app.example/border/83001.svg");
        border.setWfMd5("db42c1963831b74b707f1d0118e64d3b");
        AtomicReference<DownloadItem.DownloadStatus> last = new AtomicReference<>();
        DownloadManager2.getInstance(context).enqueue(border, new DownloadManager2.DownloadListenerAdapter() {
            @Override
            public void onDispatched() {
            }

            @Override
            public void onStatusChanged(DownloadItem item, int i, DownloadItem.DownloadStatus status) {
                last.set(status);
            }
        });
        for (int i = 0; i < 500 && last.get() != DownloadItem.DownloadStatus.FINISHED; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(DownloadItem.DownloadStatus.FINISHED, last.get());
        File file = new File(border.getDestFileDir(0), border.getDestFileName(0));
        assertTrue(file.exists());
        assertEquals(border.getWfMd5(), CryptoUtils.md5File(file));
    }
}
