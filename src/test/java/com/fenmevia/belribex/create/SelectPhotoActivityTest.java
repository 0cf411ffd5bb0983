// J20 (pick a photo; the crop is CropPhotoTest). Goes to src/test/java/com/fenmevia/belribex/create/ once
// SelectPhotoActivity compiles.
package com.fenmevia.belribex.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.model.Photo;
import com.fenmevia.belribex.MainActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.SelectPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SelectPhotoActivityTest {
    private RecyclerView openPicker(Activity activity, int cells) throws Exception {
        RecyclerView grid = activity.findViewById(R.id.w7);
        for (int i = 0; i < 200 && (grid.getAdapter() == null || grid.getAdapter().getItemCount() != cells); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(cells, grid.getAdapter().getItemCount());
        return grid;
    }

    @Test
    public void thePickedPhotoGoesBackToTheCaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestMediaStore.install();
        File dir = new File(app.getCacheDir(), "DCIM");
        TestMediaStore.addPhoto(app, dir, "a.jpg", "Camera", 64, 48, 1000);
        String newer = TestMediaStore.addPhoto(app, dir, "b.jpg", "Screenshots", 48, 64, 2000);

        Intent intent = new Intent(app, SelectPhotoActivity.class).putExtra("extraShouldSetResult", true);
        Activity activity = Robolectric.buildActivity(SelectPhotoActivity.class, intent).setup().get();
        // the camera cell, then the photos of all albums, newest first
        RecyclerView grid = openPicker(activity, 3);
        BaseRecyclerAdapter<?> adapter = (BaseRecyclerAdapter<?>) grid.getAdapter();
        assertNull(adapter.getItem(0));
        assertEquals(newer, ((Photo) adapter.getItem(1)).getPath());

        adapter.onItemClickListener.onItemClick(grid, 1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(newer, shadowOf(activity).getResultIntent().getStringExtra("extraPhotoPath"));
    }

    @Test
    public void fromTheCreateTabTheAlbumChooserOpensOverTheGridAndPicksAnAlbum() throws Exception {
        System.setProperty("belribex.server", server.StandInServer.start());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestMediaStore.install();
        TestMediaStore.addPhoto(app, new File(app.getCacheDir(), "DCIM"), "a.jpg", "Camera", 64, 48, 1000);
        String shot = TestMediaStore.addPhoto(app, new File(app.getCacheDir(), "Shots"), "b.jpg", "Screenshots", 48, 64, 2000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((View) CreativeFragmentTest.findText(main.getWindow().getDecorView(), "创作").getParent()).performClick();
        main.findViewById(R.id.a2d).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(SelectPhotoActivity.class, intent).setup().get();
        RecyclerView grid = openPicker(activity, 3);
        View albums = activity.findViewById(R.id.vg);
        TextView album = activity.findViewById(R.id.a02);
        // the bar's close and album name show above the grid, the album list stays closed
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.iw).getHeight() > 0);
        assertEquals("All photos ", album.getText().toString());
        assertTrue(grid.getHeight() > activity.getWindow().getDecorView().getHeight() / 2 && grid.getChildAt(1).getHeight() > 0);
        assertEquals(View.GONE, albums.getVisibility());

        album.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(grid.getTop(), albums.getTop());
        assertTrue(albums.getHeight() > 0);
        BaseRecyclerAdapter<?> albumAdapter = (BaseRecyclerAdapter<?>) ((RecyclerView) albums).getAdapter();
        assertEquals(3, albumAdapter.getItemCount());
        albumAdapter.onItemClickListener.onItemClick(albums, 1);
        assertEquals(View.GONE, albums.getVisibility());
        assertEquals("Screenshots ", album.getText().toString());
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(shot, ((Photo) ((BaseRecyclerAdapter<?>) grid.getAdapter()).getItem(1)).getPath());
    }

    @Test
    public void withoutStoragePermissionNothingIsListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestMediaStore.install();
        TestMediaStore.addPhoto(app, new File(app.getCacheDir(), "DCIM"), "a.jpg", "Camera", 64, 48, 1000);

        Activity activity = Robolectric.buildActivity(SelectPhotoActivity.class,
                new Intent(app, SelectPhotoActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.w7);
        assertEquals(0, grid.getAdapter().getItemCount());
    }
}
