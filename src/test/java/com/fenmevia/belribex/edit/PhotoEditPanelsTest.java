// J17: the sticker panel's own sticker (album, cut-out, border), the sticker's opacity, the photo's adjustments,
// Cancel and OK of the mask and background panels.
package com.fenmevia.belribex.edit;

import static com.fenmevia.belribex.edit.PhotoEditActivityTest.openOnPhoto;
import static com.fenmevia.belribex.edit.PhotoEditActivityTest.png;
import static com.fenmevia.belribex.edit.PhotoEditActivityTest.sync;
import static com.fenmevia.belribex.edit.PhotoEditActivityTest.tapTool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import com.belribex.belribex.StickerEditor;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.create.TestMediaStore;
import com.fenmevia.belribex.edit.cache.ResourceJson;
import com.fenmevia.belribex.edit.panel.BackgroundFragment;
import com.fenmevia.belribex.edit.panel.BorderFragment;
import com.fenmevia.belribex.edit.panel.CutoutPanelFragment;
import com.fenmevia.belribex.edit.panel.EraserFragment;
import com.fenmevia.belribex.edit.panel.MaskFragment;
import com.fenmevia.belribex.edit.widget.CutoutView;
import com.fenmevia.belribex.util.StickerFileHelper;
import java.io.File;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotoEditPanelsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("belribex.server", server.StandInServer.start());
    }

    /** Drags a bar's thumb from its middle to a fraction of its width. */
    private static void drag(View bar, float to) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() * to, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static <T extends Fragment> T shown(PhotoEditActivity activity, Class<T> type) {
        return type.cast(activity.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    @Test
    public void aPhotoPickedInTheStickerPanelIsCutOutBorderedAndAddedAsASticker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestMediaStore.install();
        TestMediaStore.addPhoto(app, new File(app.getCacheDir(), "DCIM"), "a.jpg", "Camera", 64, 48, 1000);
        PhotoEditActivity activity = openOnPhoto(app);
        StickerEditor editor = activity.stickerEditor;
        tapTool(activity, "Sticker");
        // "Make your own" opens the album in the sheet's place: the camera cell, then the photo
        activity.findViewById(R.id.e3).performClick();
        RecyclerView grid = activity.findViewById(R.id.w7);
        for (int i = 0; i < 200 && grid.getAdapter().getItemCount() != 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ((BaseRecyclerAdapter<?>) grid.getAdapter()).onItemClickListener.onItemClick(grid, 1);
        ShadowLooper.idleMainLooper();
        // the cut-out shows the photo; back from it returns to the album, and the photo opens again
        View cutout = shown(activity, CutoutPanelFragment.class).getView();
        assertTrue(cutout.isShown() && cutout.findViewById(R.id.eu).getHeight() > 0);
        activity.onBackPressed();
        assertFalse(cutout.isShown());
        assertTrue(grid.isShown());
        Thread.sleep(1500); // the album's tap throttle
        ((BaseRecyclerAdapter<?>) grid.getAdapter()).onItemClickListener.onItemClick(grid, 1);
        ShadowLooper.idleMainLooper();
        cutout.findViewById(R.id.nd).performClick();
        ShadowLooper.idleMainLooper();
        // the border panel: its first style (a frame) once the outline is traced
        View border = shown(activity, BorderFragment.class).getView();
        assertTrue(border.isShown());
        for (int i = 0; i < 200 && activity.getLoadingDialog().isShowing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        RecyclerView styles = border.findViewById(R.id.wl);
        styles.getLayoutManager().findViewByPosition(1).performClick();
        border.findViewById(R.id.nd).performClick();
        for (int i = 0; i < 250 && editor.project.getStickerList().isEmpty(); i++) {
            Thread.sleep(20);
            sync(editor);
        }
        sync(editor); // the task that added the sticker then records its undo step
        // the framed cut-out is a sticker layer, an undo step, and the sticker sheet is back
        assertEquals(1, editor.project.getStickerList().size());
        assertTrue(activity.findViewById(R.id.edit_undo).isEnabled());
        assertTrue(activity.findViewById(R.id.dt).isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDaubStrokeDrawnOverSeveralFramesOnTheCutOutIsAnUndoStep() {
        // the cut-out view on its own: the editor's engine is loaded by the other tests' graphics mode
        CutoutView cutout = new CutoutView(RuntimeEnvironment.getApplication());
        cutout.setBitmap(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        cutout.setMode(CutoutView.CutoutMode.DAUB);
        cutout.setStrokeWidth(20);
        final boolean[] canUndo = {false};
        cutout.setCallback(new CutoutView.CutoutListener() {
            @Override public void onBitmapChanged(Bitmap bitmap) { }
            @Override public void onTransformChanged(float x, float y, float w, float h) { }
            @Override public void onUndoStateChanged(boolean undoEnable) { canUndo[0] = undoEnable; }
            @Override public void onRedoStateChanged(boolean redoEnable) { }
            @Override public void onCutoutRectChanged(float l, float t, float r, float b) { }
        });
        cutout.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        cutout.layout(0, 0, 320, 240);
        // a finger dragged across the photo while the view redraws after each move
        Canvas screen = new Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        long t = SystemClock.uptimeMillis();
        cutout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 120, 0));
        for (int i = 1; i <= 3; i++) {
            cutout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 160 + 10 * i, 120, 0));
            cutout.draw(screen);
        }
        cutout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 190, 120, 0));
        assertTrue(canUndo[0]);
    }

    @Test
    public void aStickersOpacityDragStaysWithinItsRange() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PhotoEditActivity activity = openOnPhoto(context);
        StickerEditor editor = activity.stickerEditor;
        StickerFileHelper.sendStickerPathBroadcast(activity, "1", "cat", "1", "1", png(context, "sticker.png", 64, 48).getPath(), "", 1, "s1");
        for (int i = 0; i < 250 && editor.project.getStickerList().isEmpty(); i++) {
            Thread.sleep(20);
            sync(editor);
        }
        // a tap on the sticker (the canvas' middle) selects it, and its panel opens on the opacity bar
        View canvas = activity.findViewById(R.id.view_mask);
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, canvas.getWidth() / 2f, canvas.getHeight() / 2f, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, canvas.getWidth() / 2f, canvas.getHeight() / 2f, 0));
        sync(editor);
        EraserFragment panel = shown(activity, EraserFragment.class);
        drag(panel.getView().findViewById(R.id.wx), 0.3f);
        sync(editor);
        float opacity = editor.project.getStickerList().get(0).getTransparent();
        assertTrue(String.valueOf(opacity), opacity >= 0.03f && opacity < 0.5f);
    }

    @Test
    public void anIntensityDragAdjustsThePhotoAndIsUndone() throws Exception {
        PhotoEditActivity activity = openOnPhoto(RuntimeEnvironment.getApplication());
        StickerEditor editor = activity.stickerEditor;
        String photo = editor.project.getPhoto().getPath();
        tapTool(activity, "Intensity");
        View panel = activity.getSupportFragmentManager().findFragmentById(R.id.q9).getView();
        // exposure, dragged up
        ((RecyclerView) panel.findViewById(R.id.vf)).getLayoutManager().findViewByPosition(0).performClick();
        drag(panel.findViewById(R.id.ae), 0.8f);
        sync(editor);
        assertTrue(editor.filters.get("edit_adjust_exposure").getIntensity() > 0.3f);
        // OK bakes the adjustment into the photo as an undo step; undo gives the photo back
        panel.findViewById(R.id.nd).performClick();
        sync(editor);
        sync(editor);
        assertNotEquals(photo, editor.project.getPhoto().getPath());
        activity.findViewById(R.id.edit_undo).performClick();
        sync(editor);
        assertEquals(photo, editor.project.getPhoto().getPath());
    }

    @Test
    public void aMaskOrBackgroundPickedIsUndoneByCancelAndABackgroundKeptByOkIsOneUndoStep() throws Exception {
        PhotoEditActivity activity = openOnPhoto(RuntimeEnvironment.getApplication());
        StickerEditor editor = activity.stickerEditor;
        // the mask panel lists the server's border (seed.json borders) after the none tile, before the
        // built-in frame; picked, it downloads and is applied; then Cancel: no mask
        tapTool(activity, "Mask");
        View mask = shown(activity, MaskFragment.class).getView();
        RecyclerView frames = mask.findViewById(R.id.wl);
        for (int i = 0; i < 250 && (frames.getAdapter().getItemCount() != 3 || frames.getLayoutManager().findViewByPosition(1) == null); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        frames.getLayoutManager().findViewByPosition(1).performClick();
        for (int i = 0; i < 250 && editor.project.getBorderMask() == null; i++) {
            Thread.sleep(20);
            sync(editor);
        }
        assertEquals(ResourceJson.toJson("6", "83", "83001"), editor.project.getBorderMask().getId());
        mask.findViewById(R.id.lu).performClick();
        sync(editor);
        assertNull(editor.project.getBorderMask());
        // a background picked on the panel's third tab, then Cancel: the old one stays; then OK
        String old = editor.project.getBackground().getId();
        for (int k = 0; k < 2; k++) {
            tapTool(activity, "Background");
            BackgroundFragment panel = shown(activity, BackgroundFragment.class);
            panel.tabLayout.getTabAt(2).select();
            // the server's category (seed.json) first, then the bundled one of a/a.json: opened, its first background
            for (int i = 0; i < 250 && !"8100".equals(panel.backgroundAdapter.categories.get(0).getCategoryId()); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            RecyclerView plates = panel.getView().findViewById(R.id.wm);
            plates.getLayoutManager().findViewByPosition(1).performClick();
            ShadowLooper.idleMainLooper();
            plates.getLayoutManager().findViewByPosition(2).performClick();
            sync(editor);
            assertNotEquals(old, editor.project.getBackground().getId());
            panel.getView().findViewById(k == 0 ? R.id.lu : R.id.nd).performClick();
            sync(editor);
            assertEquals(k == 0, old.equals(editor.project.getBackground().getId()));
        }
        // OK made one undo step: undo gives the old background back
        activity.findViewById(R.id.edit_undo).performClick();
        sync(editor);
        assertEquals(old, editor.project.getBackground().getId());
        assertFalse(activity.findViewById(R.id.edit_undo).isEnabled());
    }
}
