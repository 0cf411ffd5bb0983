package com.fenmevia.belribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;

import com.belribex.commons.util.CryptoUtils;
import com.fenmevia.belribex.entity.UpdateResult;
import com.fenmevia.belribex.fragment.UpdateDialogFragment;
import com.fenmevia.belribex.util.CacheDirs;
import com.lzy.okgo.OkGo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The update prompt downloads the served APK through the download service, which then asks to install it. */
@RunWith(RobolectricTestRunner.class)
public class DownLoadServiceTest {
    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty(OkGo.SERVER_PROPERTY, server.StandInServer.start());
    }

    @Test
    public void theUpdatePromptDownloadsAndOffersTheServedApk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        String md5 = "40d20ae9402f660b791343efcfe3cc5e";
        Parcel parcel = Parcel.obtain();
        for (String s : new String[]{"1", "0", "1.0.1", "Fixes", md5, "https://cdn.app.example/app/belribex-1.0.1.apk"}) parcel.writeString(s);
        parcel.setDataPosition(0);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UpdateDialogFragment.Companion.newInstance(new UpdateResult(parcel)).show(activity.getSupportFragmentManager(), "update");
        shadowOf(Looper.getMainLooper()).idle();
        UpdateDialogFragment dialog = (UpdateDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("update");
        android.widget.Button update = dialog.getView().findViewById(ResourceIds.ViewIds.btnUpdate);
        assertEquals(app.getString(R.string.materials_update_now), update.getText().toString());
        update.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent download = shadowOf(app).getNextStartedService();
        assertEquals("https://cdn.app.example/app/belribex-1.0.1.apk", download.getStringExtra("downloadUrl"));
        Robolectric.buildService(DownLoadService.class, download).create().startCommand(0, 1);
        File apk = new File(CacheDirs.updateDir(app), md5 + ".apk");
        Intent install = null;
        for (int i = 0; i < 500 && install == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(md5, CryptoUtils.md5File(apk));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().startsWith("content://com.fenmevia.belribex.fileprovider/"));
    }
}
