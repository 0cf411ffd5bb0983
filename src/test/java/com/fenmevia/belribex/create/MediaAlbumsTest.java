package com.fenmevia.belribex.create;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.belribex.commons.model.Album;
import com.belribex.commons.util.MediaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaAlbumsTest {
    @Test
    public void galleryPhotosComeBackAsAlbumsNewestFirst() throws Exception {
        TestMediaStore.install();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        File dir = new File(activity.getCacheDir(), "DCIM");
        String older = TestMediaStore.addPhoto(activity, dir, "a.jpg", "Camera", 40, 30, 1000);
        String newer = TestMediaStore.addPhoto(activity, dir, "b.jpg", "Camera", 40, 30, 2000);
        String shot = TestMediaStore.addPhoto(activity, dir, "c.jpg", "Screenshots", 30, 40, 1500);

        final List<List<Album>> result = new ArrayList<>();
        MediaUtils.loadFolders(activity, result::add);
        for (int i = 0; i < 200 && result.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<Album> albums = result.get(0);
        assertEquals(3, albums.size());
        assertEquals("ALL", albums.get(0).getId());
        assertEquals(List.of(newer, shot, older), albums.get(0).getPhotoPaths());
        assertEquals("Camera", albums.get(1).getName());
        assertEquals(newer, albums.get(1).getCoverPath());
        assertEquals(List.of(newer, older), albums.get(1).getPhotoPaths());
        assertEquals(List.of(shot), albums.get(2).getPhotoPaths());
    }
}
