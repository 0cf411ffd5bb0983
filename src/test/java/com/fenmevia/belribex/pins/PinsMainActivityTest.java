package com.fenmevia.belribex.pins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenmevia.belribex.CutpasteActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.create.TestMediaStore;
import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** J21 collage: photos picked in PinsFragment go on, in pick order, to the editor. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PinsMainActivityTest {
    private String older;
    private String newer;

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty(OkGo.SERVER_PROPERTY, server.StandInServer.start());
    }

    @Before
    public void galleryWithTwoPhotos() throws Exception {
        TestMediaStore.install();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File dir = new File(app.getCacheDir(), "DCIM");
        older = TestMediaStore.addPhoto(app, dir, "a.jpg", "Camera", 400, 300, 1000);
        newer = TestMediaStore.addPhoto(app, dir, "b.jpg", "Camera", 300, 400, 2000);
    }

    @Test
    public void confirmOpensTheEditorWithThePickedPhotos() throws Exception {
        // mode 4: pick photos for a layout (RouterActivity's "layout" link)
        PinsMainActivity activity = open(4);
        RecyclerView grid = activity.findViewById(R.id.w8);
        waitFor(() -> grid.getAdapter().getItemCount() == 3); // camera cell, then newest first
        tap(grid, 2); // a.jpg
        tap(grid, 1); // b.jpg
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cc).getVisibility());

        activity.findViewById(R.id.cc).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CutpasteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("type", -1));
        assertEquals(Arrays.asList(older, newer), next.getStringArrayListExtra("picList"));
    }

    @Test
    public void unpickingTheLastPhotoHidesConfirm() throws Exception {
        PinsMainActivity activity = open(4);
        RecyclerView grid = activity.findViewById(R.id.w8);
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        tap(grid, 1);
        tap(grid, 1);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cc).getVisibility());
    }


    @Test
    public void aTenthPhotoIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 8; i++) {
            TestMediaStore.addPhoto(app, new File(app.getCacheDir(), "DCIM"), "c" + i + ".jpg", "Camera", 400, 300, 3000 + i);
        }
        PinsMainActivity activity = open(4);
        RecyclerView grid = activity.findViewById(R.id.w8);
        waitFor(() -> grid.getAdapter().getItemCount() == 11);
        for (int position = 1; position <= 10; position++) {
            tap(grid, position);
        }
        assertEquals(app.getString(R.string.fw), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.cc).performClick();
        assertEquals(9, shadowOf(activity).getNextStartedActivity().getStringArrayListExtra("picList").size());
    }

    @Test
    public void collageModeKeepsGoingWithoutTheHiddenLayouts() throws Exception {

        // mode 0: free collage; its layout templates (layout/layout_N) are hidden content, not shipped
        PinsMainActivity activity = open(0);
        RecyclerView grid = activity.findViewById(R.id.w8);
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        tap(grid, 1);
        tap(grid, 2);
        for (int i = 0; i < 50; i++) { // the layout loader runs in the background
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.w9)).getAdapter().getItemCount());
    }

    @Test
    public void collageLayoutLoadForAPhotoCountWithoutTemplatesDoesNotCrash() throws Exception {
        // layout/layout_1 is empty here, as for a count with no templates: the loader must not throw
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crashes.add(error));
        try {
            PinsMainActivity activity = open(0);
            RecyclerView grid = activity.findViewById(R.id.w8);
            waitFor(() -> grid.getAdapter().getItemCount() == 3);
            tap(grid, 1);
            for (int i = 0; i < 50; i++) { // the layout loader runs in the background
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertEquals(Collections.emptyList(), crashes);
    }

    private static PinsMainActivity open(int mode) {

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PinsMainActivity.class).putExtra("type", mode);
        return Robolectric.buildActivity(PinsMainActivity.class, intent).setup().visible().get();
    }

    private static void tap(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);

        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {

            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
