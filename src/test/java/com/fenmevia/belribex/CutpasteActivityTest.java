// J18: the cut-and-paste editor's tabs and its HD save ending in the save screen.
package com.fenmevia.belribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.Fragment;

import com.belribex.adjust.Scene;
import com.belribex.bitmap.HdService;
import com.fenmevia.belribex.entity.MediaItem;
import com.fenmevia.belribex.fragment.CategoryTemplateFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CutpasteActivityTest {
    private static boolean shown(Fragment f) {
        return f != null && f.isAdded() && !f.isHidden();
    }

    private static void idle(int ms) throws Exception {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsSwitchTheirPanelsAndSaveEndsInTheSaveScreen() throws Exception {
        System.setProperty("belribex.server", server.StandInServer.start());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Bitmap source = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ArrayList<String> picList = new ArrayList<>();
        picList.add(photo.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutpasteActivity.class)
                .putStringArrayListExtra("picList", picList);
        CutpasteActivity activity = Robolectric.buildActivity(CutpasteActivity.class, intent).setup().get();
        for (int i = 0; i < 200 && activity.effectFragment.renderer == null; i++) idle(50);
        assertNotNull(activity.effectFragment.renderer);

        // the canvas, the tabs and save show
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.pd).getHeight() > activity.getWindow().getDecorView().getHeight() / 2);
        assertTrue(activity.findViewById(R.id.z9).getHeight() > 0 && activity.findViewById(R.id.j_).getHeight() > 0);
        assertTrue(activity.findViewById(R.id.hk).getHeight() < activity.getWindow().getDecorView().getHeight() / 2);
        // opens on the filter tab
        assertTrue(shown(activity.adjustFragment));
        assertFalse(shown(activity.filterFragment));
        activity.findViewById(R.id.z8).performClick();
        assertTrue(shown(activity.filterFragment));
        assertFalse(shown(activity.adjustFragment));
        activity.findViewById(R.id.z_).performClick();
        assertTrue(shown(activity.adjustFragment));
        // no template saved yet: the template tab opens the template centre, back closes it
        activity.findViewById(R.id.zf).performClick();
        Fragment templates = activity.getSupportFragmentManager().findFragmentByTag(CategoryTemplateFragment.class.getName());
        assertTrue(shown(templates));
        activity.onBackPressed();
        assertFalse(shown(templates));
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.j_).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // the screen binds the HD service first (for its disconnect), then starts it with the request
        Intent render = shadowOf(activity).getNextStartedService();
        while (render != null && render.getAction() == null) render = shadowOf(activity).getNextStartedService();
        assertEquals(HdService.class.getName(), render.getComponent().getClassName());
        Scene scene = render.getParcelableExtra("com.belribex.extra.hdcanvas");
        assertFalse(scene.layers.isEmpty());
        // the service's reply (its rendering is CutPhotoSaveTest's): the saved picture's path
        File saved = new File(photo.getParentFile(), "saved.jpg");
        try (FileOutputStream out = new FileOutputStream(saved)) {
            source.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Message reply = Message.obtain(null, 0);
        reply.getData().putString("path", saved.getPath());
        ((Messenger) render.getParcelableExtra("com.belribex.extra.messenger")).send(reply);
        // the saved notice shows for 2.5 s, then the save screen opens on the picture
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Intent save = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        MediaItem item = save.getParcelableExtra("data");
        assertEquals(saved.getPath(), item.getImagePath());
    }
}
