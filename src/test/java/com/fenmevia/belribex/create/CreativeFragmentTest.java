// J16: the create tab (MainActivity's "创作") with the gallery strip and the server's templates.
package com.fenmevia.belribex.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.fenmevia.belribex.CameraActivity;
import com.fenmevia.belribex.MainActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.edit.CreativeFragment;
import com.fenmevia.belribex.edit.PhotoEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CreativeFragmentTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        System.setProperty("belribex.server", server.StandInServer.start());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestMediaStore.install();
    }

    /** Opens MainActivity's create tab and waits until its photo strip holds the camera tile and count photos. */
    private RecyclerView openPhotoStrip(MainActivity main, int count) throws Exception {
        View tab = findText(main.getWindow().getDecorView(), "创作");
        assertNotNull(tab);
        ((View) tab.getParent()).performClick();
        CreativeFragment creative = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CreativeFragment) creative = (CreativeFragment) f;
        }
        assertNotNull(creative);
        RecyclerView photos = creative.getView().findViewById(R.id.w7);
        for (int i = 0; i < 500 && photos.getAdapter().getItemCount() != count + 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count + 1, photos.getAdapter().getItemCount());
        return photos;
    }

    @Test
    public void createTabListsTheGalleryNewestFirstAndOpensTheEditorOrTheCamera() throws Exception {
        File dir = new File(app.getCacheDir(), "DCIM");
        String older = TestMediaStore.addPhoto(app, dir, "a.jpg", "Camera", 64, 48, 1000);
        String newer = TestMediaStore.addPhoto(app, dir, "b.jpg", "Camera", 48, 64, 2000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        RecyclerView photos = openPhotoStrip(main, 2);
        BaseRecyclerAdapter<?> adapter = (BaseRecyclerAdapter<?>) photos.getAdapter();
        // the strip shows its tiles and leaves the tab room for the other strips
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(photos.getChildAt(0).getHeight() > 0);
        assertTrue(photos.getHeight() < main.getWindow().getDecorView().getHeight() / 4);
        assertEquals(newer, adapter.getItem(1));
        assertEquals(older, adapter.getItem(2));

        adapter.onItemClickListener.onItemClick(photos, 1);
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(newer, editor.getStringExtra("path"));

        adapter.onItemClickListener.onItemClick(photos, 0);
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(0, camera.getIntExtra("mode", -1));
    }

    @Test
    public void aPhotoWiderThanFourToOneIsLeftOutOfTheStrip() throws Exception {
        File dir = new File(app.getCacheDir(), "DCIM");
        String photo = TestMediaStore.addPhoto(app, dir, "a.jpg", "Camera", 64, 48, 1000);
        TestMediaStore.addPhoto(app, dir, "pano.jpg", "Camera", 500, 100, 2000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        RecyclerView photos = openPhotoStrip(main, 1);
        assertEquals(photo, ((BaseRecyclerAdapter<?>) photos.getAdapter()).getItem(1));
    }

    @Test
    public void templatesOfTheServerOpenTheEditorThroughTheRouter() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openPhotoStrip(main, 0);
        // the strips load from the server each time the tab comes back into sight
        ((View) findText(main.getWindow().getDecorView(), "首页").getParent()).performClick();
        ((View) findText(main.getWindow().getDecorView(), "创作").getParent()).performClick();
        CreativeFragment creative = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CreativeFragment) creative = (CreativeFragment) f;
        }
        RecyclerView templates = creative.getView().findViewById(R.id.belribex_whitelist_rv_tmp);
        BaseRecyclerAdapter<?> adapter = (BaseRecyclerAdapter<?>) templates.getAdapter();
        // five placeholders until the server's two templates (seed.json) replace them
        for (int i = 0; i < 500 && adapter.getItemCount() != 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, adapter.getItemCount());
        shadowOf(main).clearNextStartedActivities();
        adapter.onItemClickListener.onItemClick(templates, 0);
        Intent router = shadowOf(main).getNextStartedActivity();
        assertEquals("belribex://photo/editor?type=template&templateUrl=" + System.getProperty("belribex.server") + "template/60001.zip&templateMd5=",
                router.getDataString());
    }

    static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theServersRecommendationsFillTheirStripAndOpenTheirLink() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openPhotoStrip(main, 0);
        CreativeFragment creative = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CreativeFragment) creative = (CreativeFragment) f;
        }
        RecyclerView recommend = creative.getView().findViewById(R.id.belribex_whitelist_rv_recommend);
        // hidden until the server's one recommendation (seed.json imageToolAds) arrives
        for (int i = 0; i < 500 && recommend.getAdapter().getItemCount() != 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, recommend.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, recommend.getVisibility());
        assertNotNull(findText(recommend, "Camera"));
        shadowOf(main).clearNextStartedActivities();
        ((BaseRecyclerAdapter<?>) recommend.getAdapter()).onItemClickListener.onItemClick(recommend, 0);
        assertEquals("belribex://photo/camera", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
