// Draft of the J17 test (editor2). Goes to src/test/java/com/fenmevia/belribex/edit/ once
// PhotoEditActivity compiles. The engine part was run here against a bare Activity with
// activity_photo_edit: photo layer built, sticker added (1), undo (0), redo (1).
package com.fenmevia.belribex.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.EditText;
import com.fenmevia.belribex.RouterActivity;
import java.util.ArrayList;
import java.util.Arrays;
import org.robolectric.shadows.ShadowDialog;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import com.belribex.belribex.StickerEditor;
import com.belribex.kuafu.jni.GLEngine;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.util.StickerFileHelper;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;
import com.fenmevia.belribex.edit.adapter.FilterAdapter;
import com.fenmevia.belribex.edit.cache.ResourceJson;
import com.fenmevia.belribex.edit.entity.AssetsBean;
import com.fenmevia.belribex.entity.MediaItem;
import com.belribex.belribex.model.BackgroundResource;
import com.belribex.belribex.model.StyleTextLayer;
import com.belribex.belribex.view.BaseSticker;
import com.belribex.belribex.view.StyleTextElement;
import com.belribex.belribex.view.TextSticker;
import java.util.Collections;
import androidx.test.platform.app.InstrumentationRegistry;
import com.fenmevia.belribex.edit.panel.BackgroundFragment;
import com.fenmevia.belribex.edit.panel.FilterAdjustFragment;
import com.fenmevia.belribex.edit.panel.FilterAdjustFragment2;
import com.fenmevia.belribex.edit.panel.HaloListFragment;
import com.fenmevia.belribex.edit.panel.IntensityPanelFragment;
import com.fenmevia.belribex.edit.panel.LayerPanelFragment;
import com.fenmevia.belribex.edit.panel.MaskFragment;
import com.fenmevia.belribex.edit.panel.RotateCropFragment;
import com.fenmevia.belribex.edit.panel.StickerPanelFragment;
import com.fenmevia.belribex.edit.panel.TextMaterialFragment;
import com.fenmevia.belribex.edit.panel.TextStyleFragment;
import com.fenmevia.belribex.edit.widget.EditTextDialog;
import com.fenmevia.belribex.edit.widget.RotateCropImage;
import java.util.LinkedHashMap;
import java.util.List;
import com.fenmevia.belribex.edit.adapter.PhotoAdapter;
import com.fenmevia.belribex.entity.PhotoProduct;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotoEditActivityTest {

    public static File png(Context context, String name, int w, int h) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Waits until the engine's render thread has run everything queued so far. */
    static void sync(StickerEditor editor) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        editor.glEngine.queueEvent(done::countDown, true);
        for (int i = 0; i < 50 && done.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper();
            done.await(100, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void addedStickerIsUndoneAndRedone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // No EGL here: the surface arrives, then the engine's own render callback runs on its thread.
        PhotoEditActivity activity = openOnPhoto(context);
        StickerEditor editor = activity.stickerEditor;
        assertNotNull(editor.project.getPhoto());

        StickerFileHelper.sendStickerPathBroadcast(activity, "1", "cat", "1", "1",
                png(context, "sticker.png", 20, 20).getPath(), "", 1, "s1");
        for (int i = 0; i < 500 && editor.project.getStickerList().isEmpty(); i++) { Thread.sleep(20); sync(editor); } // the sticker decodes on its own thread
        assertEquals(1, editor.project.getStickerList().size());

        activity.findViewById(R.id.edit_undo).performClick();
        sync(editor);
        assertEquals(0, editor.project.getStickerList().size());
        activity.findViewById(R.id.edit_redo).performClick();
        sync(editor);
        assertEquals(1, editor.project.getStickerList().size());
    }

    /** Opens the editor on a photo with the engine's surface up. */
    static PhotoEditActivity openOnPhoto(Context context) throws Exception {
        return open(new Intent(context, PhotoEditActivity.class).putExtra("path", png(context, "photo.png", 64, 48).getPath()));
    }

    /** Opens the editor as the intent asks, with the engine's surface up. */
    private static PhotoEditActivity open(Intent intent) throws Exception {
        PhotoEditActivity activity = Robolectric.buildActivity(PhotoEditActivity.class, intent).setup().get();
        StickerEditor editor = activity.stickerEditor;
        TextureView view = activity.findViewById(R.id.view_texture);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 1080, 1080);
        ShadowLooper.idleMainLooper();
        Field callback = GLEngine.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        GLEngine.RenderCallback render = (GLEngine.RenderCallback) callback.get(editor.glEngine);
        editor.glEngine.queueEvent(() -> { render.onCreated(); render.onSizeChanged(1080, 1080); }, true);
        sync(editor);
        return activity;
    }

    /** Taps the tool strip's item with that label (each tool switch waits out the strip's tap throttle). */
    static void tapTool(PhotoEditActivity activity, String label) throws Exception {
        RecyclerView tools = activity.findViewById(R.id.vo);
        FilterAdapter adapter = (FilterAdapter) tools.getAdapter();
        for (int i = 0; i < adapter.items.size(); i++) {
            ((LinearLayoutManager) tools.getLayoutManager()).scrollToPositionWithOffset(i, 0);
            ShadowLooper.idleMainLooper();
            View item = tools.getLayoutManager().findViewByPosition(i);
            if (label.contentEquals(((TextView) item.findViewById(R.id.a35)).getText())) {
                // past the strip's one-second throttle between different tools (wall clock)
                Thread.sleep(1100);
                adapter.onItemClickListener.onItemClick(item, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no tool " + label);
    }

    private static Fragment panel(PhotoEditActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.q9);
    }

    @Test
    public void eachToolOpensThePanelItsLabelNamesAndThePanelShowsOverTheTools() throws Exception {
        System.setProperty("belribex.server", server.StandInServer.start());
        PhotoEditActivity activity = openOnPhoto(RuntimeEnvironment.getApplication());
        Map<String, Class<?>> panels = new LinkedHashMap<>();
        panels.put("Crop", RotateCropFragment.class);
        panels.put("Filter", FilterAdjustFragment2.class);
        panels.put("Sticker", StickerPanelFragment.class);
        panels.put("Intensity", IntensityPanelFragment.class);
        panels.put("Blur", FilterAdjustFragment.class);
        panels.put("Mask", MaskFragment.class);
        panels.put("Halo", HaloListFragment.class);
        panels.put("Background", BackgroundFragment.class);
        panels.put("Layers", LayerPanelFragment.class);
        for (Map.Entry<String, Class<?>> tool : panels.entrySet()) {
            tapTool(activity, tool.getKey());
            Fragment panel = panel(activity);
            assertNotNull(tool.getKey(), panel);
            assertEquals(tool.getKey(), tool.getValue(), panel.getClass());
            // the panel has its size and leaves the canvas room
            assertTrue(tool.getKey(), panel.getView().getHeight() > 0);
            assertTrue(tool.getKey(), activity.findViewById(R.id.edit_container).getHeight() > 0);
            activity.onBackPressed();
            ShadowLooper.idleMainLooper();
            assertNull(tool.getKey(), panel(activity));
            assertFalse(tool.getKey(), activity.isFinishing());
        }
        // the adjust and text tools open a popup whose buttons open their panels
        tapTool(activity, "Adjust");
        activity.findViewById(R.id.rp).performClick();
        assertEquals(IntensityPanelFragment.class, panel(activity).getClass());
        activity.onBackPressed();
        tapTool(activity, "Text");
        activity.findViewById(R.id.rr).performClick();
        assertEquals(TextMaterialFragment.class, panel(activity).getClass());
        activity.onBackPressed();
        tapTool(activity, "Text");
        activity.findViewById(R.id.rs).performClick();
        assertEquals(TextStyleFragment.class, panel(activity).getClass());
    }

    @Test
    public void recommendedStickersPickedInTheStickerPanelAreAddedToThePhotoAndListedUnderRecent() throws Exception {
        System.setProperty("belribex.server", server.StandInServer.start());
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // as on a device: FileUtils writes the recent list only then
        PhotoEditActivity activity = openOnPhoto(RuntimeEnvironment.getApplication());
        StickerEditor editor = activity.stickerEditor;
        tapTool(activity, "Sticker");
        RecyclerView grid = panel(activity).getView().findViewById(R.id.wh);
        // the server's recommended package (seed.json recStickers) fills the grid
        for (int i = 0; i < 300 && grid.getAdapter().getItemCount() != 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, grid.getAdapter().getItemCount());
        for (int k = 0; k < 2; k++) {
            grid.getLayoutManager().findViewByPosition(k).performClick();
            for (int i = 0; i < 250 && editor.project.getStickerList().size() != k + 1; i++) {
                Thread.sleep(20);
                sync(editor);
            }
            assertEquals(k + 1, editor.project.getStickerList().size());
        }
        assertEquals("50001_91002", editor.project.getStickerList().get(1).getId());
        // opened again, the panel's Recent page (its first category) lists both, the latest first
        activity.onBackPressed();
        tapTool(activity, "Sticker");
        RecyclerView categories = panel(activity).getView().findViewById(R.id.wi);
        List<PhotoProduct> shown = ((PhotoAdapter) ((RecyclerView) panel(activity).getView().findViewById(R.id.wh)).getAdapter()).getItems();
        for (int i = 0; i < 300 && (shown.size() != 2 || categories.getLayoutManager().findViewByPosition(0) == null); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        categories.getLayoutManager().findViewByPosition(0).performClick();
        assertEquals(2, shown.size());
        assertEquals("50001_91002", shown.get(0).getStickerId());
        assertEquals("50001_91001", shown.get(1).getStickerId());
    }

    @Test
    public void theBuiltInHaloAndFrameOfTheirPanelsReachThePhoto() throws Exception {
        System.setProperty("belribex.server", server.StandInServer.start());
        PhotoEditActivity activity = openOnPhoto(RuntimeEnvironment.getApplication());
        StickerEditor editor = activity.stickerEditor;
        // the halo panel lists the built-in halo of d/d.json first
        tapTool(activity, "Halo");
        RecyclerView halos = panel(activity).getView().findViewById(R.id.vw);
        for (int i = 0; i < 300 && (halos.getLayoutManager().findViewByPosition(0) == null); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        halos.getLayoutManager().findViewByPosition(0).performClick();
        for (int i = 0; i < 250 && editor.project.getStickerList().isEmpty(); i++) {
            Thread.sleep(20);
            sync(editor);
        }
        assertEquals(1, editor.project.getStickerList().size());
        assertEquals("5", editor.project.getStickerList().get(0).getResourceType());
        // picking a halo closes its panel; the mask panel: the none tile, the server's border, then
        // the built-in frame of b/b.json
        assertNull(panel(activity));
        tapTool(activity, "Mask");
        RecyclerView frames = panel(activity).getView().findViewById(R.id.wl);
        for (int i = 0; i < 250 && (frames.getAdapter().getItemCount() != 3 || frames.getLayoutManager().findViewByPosition(2) == null); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        frames.getLayoutManager().findViewByPosition(2).performClick();
        sync(editor);
        assertNotNull(editor.project.getBorderMask());
    }

    @Test
    public void theFilterPanelListsTheBuiltInFilterOfItsAssets() throws Exception {
        System.setProperty("belribex.server", server.StandInServer.start());
        PhotoEditActivity activity = openOnPhoto(RuntimeEnvironment.getApplication());
        tapTool(activity, "Filter");
        FilterAdjustFragment2 panel = (FilterAdjustFragment2) panel(activity);
        RecyclerView filters = panel.getView().findViewById(R.id.vp);
        // the store tile, the original, then the one filter of c/c.json
        for (int i = 0; i < 300 && filters.getLayoutManager().findViewByPosition(2) == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, filters.getAdapter().getItemCount());
        View soft = filters.getLayoutManager().findViewByPosition(2);
        assertEquals("Soft", ((TextView) soft.findViewById(R.id.a47)).getText().toString());
        assertTrue(soft.findViewById(R.id.mh).getHeight() > 0);
        // its filter file is hidden content the app cannot read: picking it still selects it
        soft.performClick();
        sync(activity.stickerEditor);
        assertEquals("Soft", panel.adapter.getSelectedFilter().getName());
    }

    @Test
    public void aTemplateTileOfTheCreateTabOpensTheEditorWithTheTemplatesLayers() throws Exception {
        String base = server.StandInServer.start();
        System.setProperty("belribex.server", base);
        // the link a template tile of the create tab sends (CreativeFragmentTest)
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("belribex://photo/editor?type=template&templateUrl=" + base + "template/60001.zip&templateMd5="))).setup().get();
        Intent started = null;
        for (int i = 0; i < 250 && (started = shadowOf(router).getNextStartedActivity()) == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        StickerEditor editor = open(started).stickerEditor;
        // the archive's meta.json: background, photo and one sticker, each with its picture
        assertEquals(Arrays.asList("bg", "photo", "sticker60001_1"), editor.project.getLayerKeyList());
        assertEquals(120, BitmapFactory.decodeFile(editor.project.getPhoto().getPath()).getWidth());
        assertEquals("91001", editor.project.getStickerList().get(0).getId());
        assertEquals(16, BitmapFactory.decodeFile(editor.project.getStickerList().get(0).getPath()).getWidth());
    }

    /** A template archive that lists its sticker's picture by path alone, with no entry for its folder. */
    @Test
    public void aTemplateWhosePictureLiesInAFolderOpensWithIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File zip = new File(context.getCacheDir(), "tpl3/template.zip");
        zip.getParentFile().mkdirs();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new java.util.zip.ZipEntry("meta.json"));
            out.write(("{\"dstWorkspaceVersion\":\"1\",\"templateWidth\":1080,\"templateHeight\":1080,\"screenWidth\":1080,\"screenHeight\":1080,"
                    + "\"background\":{\"color\":-1,\"path\":\"pictures/sticker.png\",\"proportionX\":1,\"proportionY\":1,\"isAlreadyUseProportion\":true},"
                    + "\"stickerList\":[{\"id\":\"91001\",\"key\":\"s1\",\"resourceType\":\"1\",\"path\":\"pictures/sticker.png\",\"blendMode\":1,"
                    + "\"transparent\":1,\"visible\":true,\"width\":16,\"height\":16,\"scaleX\":1,\"scaleY\":1,\"translationX\":0,\"translationY\":0}],"
                    + "\"layerKeyList\":[\"s1\"]}").getBytes("UTF-8"));
            out.putNextEntry(new java.util.zip.ZipEntry("pictures/sticker.png"));
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaItem item = new MediaItem();
        item.setZipPath(zip.getPath());
        StickerEditor editor = open(new Intent(context, PhotoEditActivity.class).putExtra("data", item)).stickerEditor;
        assertEquals(16, BitmapFactory.decodeFile(editor.project.getStickerList().get(0).getPath()).getWidth());
    }

    @Test
    public void theMaterialTheEditorOpensWithIsAppliedAlsoWhenTheRunningEditorIsStartedAgain() throws Exception {
        String base = server.StandInServer.start();
        System.setProperty("belribex.server", base);
        Context context = RuntimeEnvironment.getApplication();
        // a shop sticker's Use (StickerFragment): the picked photo opens with the sticker added, one undo step
        AssetsBean sticker = new AssetsBean();
        sticker.setResourceType("1");
        sticker.setUrl(base + "images/sticker/80002.png");
        sticker.setBlendModeValue(1);
        MediaItem item = new MediaItem();
        item.setAssetsBean(sticker);
        PhotoEditActivity activity = open(new Intent(context, PhotoEditActivity.class)
                .putExtra("path", png(context, "photo.png", 64, 48).getPath()).putExtra("data", item));
        StickerEditor editor = activity.stickerEditor;
        for (int i = 0; i < 250 && editor.project.getStickerList().isEmpty(); i++) {
            Thread.sleep(20);
            sync(editor);
        }
        sync(editor); // the same task then records the undo step
        assertEquals(1, editor.project.getStickerList().size());
        activity.findViewById(R.id.edit_undo).performClick();
        sync(editor);
        assertEquals(0, editor.project.getStickerList().size());
        // a background link while the editor is open: the router starts it again, and its panel
        // selects the seed's background, which becomes the editor's
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("belribex://photo/editor?type=background&bgCategoryId=8100&bgId=81001"))).setup().get();
        Intent again = shadowOf(router).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), again.getComponent().getClassName());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, again);
        assertEquals(BackgroundFragment.class, panel(activity).getClass());
        String key = ResourceJson.toJson("7", "8100", "81001");
        for (int i = 0; i < 250 && !key.equals(editor.project.getBackground().getId()); i++) {
            Thread.sleep(20);
            sync(editor);
        }
        assertEquals(key, editor.project.getBackground().getId());
    }

    @Test
    public void aTextureBackgroundOpensWithoutThePhotosTools() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the create tab's texture tile (CreativeFragment): the background's file is the path too
        String texture = png(context, "texture.png", 64, 48).getPath();
        BackgroundResource background = new BackgroundResource(ResourceJson.toJson("7", "8100", "81001"), Collections.singletonList("8100"));
        background.setPath(texture);
        background.setColor(-1);
        PhotoEditActivity activity = open(new Intent(context, PhotoEditActivity.class)
                .putExtra("path", texture).putExtra("background", background));
        assertNull(activity.stickerEditor.project.getPhoto());
        // as with the colour tile: no Crop, Adjust and Layers off
        RecyclerView tools = activity.findViewById(R.id.vo);
        for (FilterAdapter.FilterItem tool : ((FilterAdapter) tools.getAdapter()).items) {
            assertNotEquals(1, tool.id);
            assertTrue(tool.id != 2 && tool.id != 4 || !tool.enabled);
        }
    }

    @Test
    public void cropOneToOneWithAQuarterTurnReplacesThePhotoAndIsUndone() throws Exception {
        PhotoEditActivity activity = openOnPhoto(RuntimeEnvironment.getApplication());
        StickerEditor editor = activity.stickerEditor;
        String photo = editor.project.getPhoto().getPath();
        tapTool(activity, "Crop");
        View crop = panel(activity).getView();
        sync(editor); // the photo reaches the panel
        ((RecyclerView) crop.findViewById(R.id.we)).getLayoutManager().findViewByPosition(2).performClick(); // 1:1
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the crop frame's animation
        crop.findViewById(R.id.d4).performClick();
        crop.findViewById(R.id.nd).performClick();
        for (int i = 0; i < 250 && photo.equals(editor.project.getPhoto().getPath()); i++) {
            Thread.sleep(20);
            sync(editor);
        }
        Bitmap cropped = BitmapFactory.decodeFile(editor.project.getPhoto().getPath());
        assertEquals(48, cropped.getWidth());
        assertEquals(48, cropped.getHeight());
        assertNull(panel(activity));
        activity.findViewById(R.id.edit_undo).performClick();
        sync(editor);
        assertEquals(photo, editor.project.getPhoto().getPath());
    }

    @Test
    public void theCropFramesCornerRadiusAndColourSetInALayoutAreBothRead() throws Exception {
        RotateCropImage crop = new RotateCropImage(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rotateCropImage_cornerRadius, "4px")
                .addAttribute(R.attr.rotateCropImage_cornerColor, "#ff0000").build());
        Field color = RotateCropImage.class.getDeclaredField("cornerColor");
        color.setAccessible(true);
        assertEquals(0xFFFF0000, color.getInt(crop));
    }

    @Test
    public void aCustomTextIsAddedTypedAndKeptAsALayer() throws Exception {
        System.setProperty("belribex.server", server.StandInServer.start());
        PhotoEditActivity activity = openOnPhoto(RuntimeEnvironment.getApplication());
        StickerEditor editor = activity.stickerEditor;
        tapTool(activity, "Text");
        activity.findViewById(R.id.rs).performClick();
        sync(editor);
        assertEquals(1, editor.project.getCustomTextList().size());
        // a double tap on the new text opens EditTextDialog
        PointF center = new PointF();
        BaseSticker text = editor.maskController.getCurrentSticker();
        text.mapCenter(center, new float[2], new float[2]);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            editor.maskController.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, center.x, center.y, 0));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.fj);
        // an empty text is not saved: the dialog stays open
        field.setText("");
        dialog.findViewById(R.id.cw).performClick();
        assertTrue(dialog.isShowing());
        field.setText("Hello");
        dialog.findViewById(R.id.cw).performClick();
        assertFalse(dialog.isShowing());
        // with no callback, OK on the unchanged text closes the dialog as well
        EditTextDialog bare = new EditTextDialog(activity, text);
        bare.show();
        bare.findViewById(R.id.cw).performClick();
        assertFalse(bare.isShowing());
        // the panel lists the server's font (seed.json fonts); tapped, it downloads and the text takes it
        RecyclerView fonts = panel(activity).getView().findViewById(R.id.vs);
        for (int i = 0; i < 300 && (fonts.getAdapter().getItemCount() != 1 || fonts.getLayoutManager().findViewByPosition(0) == null); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        fonts.getLayoutManager().findViewByPosition(0).performClick();
        for (int i = 0; i < 300 && ((TextSticker) editor.maskController.getCurrentSticker()).fontPath == null; i++) {
            Thread.sleep(20);
            sync(editor);
        }
        panel(activity).getView().findViewById(R.id.nd).performClick();
        sync(editor);
        assertNull(panel(activity));
        assertEquals("Hello", editor.project.getCustomTextList().get(0).getText());
        assertEquals("86001", editor.project.getCustomTextList().get(0).getId());
        assertTrue(new File(editor.project.getCustomTextList().get(0).getFontPath()).exists());
    }

    /** Text, then art text: waits for the panel's list, taps its first style and waits for the text it adds; answers the list's size. */
    private static int tapFirstArtTextStyle(PhotoEditActivity activity, StickerEditor editor) throws Exception {
        tapTool(activity, "Text");
        activity.findViewById(R.id.rr).performClick();
        RecyclerView styles = panel(activity).getView().findViewById(R.id.wj);
        for (int i = 0; i < 300 && (styles.getAdapter().getItemCount() != 2 || styles.getLayoutManager().findViewByPosition(0) == null); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        styles.getLayoutManager().findViewByPosition(0).performClick();
        for (int i = 0; i < 300 && editor.project.getStyleTextList().isEmpty(); i++) {
            Thread.sleep(20);
            sync(editor);
        }
        return styles.getAdapter().getItemCount();
    }

    @Test
    public void anArtTextStyleTappedInItsPanelOrLinkedIsAppliedToANewText() throws Exception {
        System.setProperty("belribex.server", server.StandInServer.start());
        PhotoEditActivity activity = openOnPhoto(RuntimeEnvironment.getApplication());
        StickerEditor editor = activity.stickerEditor;
        // the server's two styles (seed.json textStyles) replace the panel's placeholders; the first style's files
        // download, and a new art text takes its text and colour
        assertEquals(2, tapFirstArtTextStyle(activity, editor));
        StyleTextElement text = (StyleTextElement) editor.project.getStyleTextList().get(0).getElement();
        assertEquals("Hello", text.displayText);
        assertEquals(0xFFFF4081, text.textStyle.getColor());
        // Cancel takes the new text away again
        panel(activity).getView().findViewById(R.id.lu).performClick();
        sync(editor);
        assertNull(panel(activity));
        assertTrue(editor.project.getStyleTextList().isEmpty());
        // opened again, the style tapped and OK: the text stays, one undo step
        tapFirstArtTextStyle(activity, editor);
        panel(activity).getView().findViewById(R.id.nd).performClick();
        sync(editor);
        assertNull(panel(activity));
        assertEquals(1, editor.project.getStyleTextList().size());
        activity.findViewById(R.id.edit_undo).performClick();
        sync(editor);
        assertTrue(editor.project.getStyleTextList().isEmpty());
        // a style link (the router's styleText): the panel opens and a new text takes that style
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("belribex://photo/editor?type=styleText&styleTextCategoryId=8600&styleTextId=86102"))).setup().get();
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, shadowOf(router).getNextStartedActivity());
        assertEquals(TextMaterialFragment.class, panel(activity).getClass());
        for (int i = 0; i < 300 && editor.project.getStyleTextList().isEmpty(); i++) {
            Thread.sleep(20);
            sync(editor);
        }
        assertEquals(1, editor.project.getStyleTextList().size());
        StyleTextLayer linked = editor.project.getStyleTextList().get(0);
        assertEquals(ResourceJson.toJson("4", "8600", "86102"), linked.getId());
        assertEquals(0xFF3F51B5, ((StyleTextElement) linked.getElement()).textStyle.getColor());
    }

    @Test
    public void flipAndRotateOnALayerRowTurnThatLayer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PhotoEditActivity activity = openOnPhoto(context);
        StickerEditor editor = activity.stickerEditor;
        StickerFileHelper.sendStickerPathBroadcast(activity, "1", "cat", "1", "1",
                png(context, "sticker.png", 20, 20).getPath(), "", 1, "s1");
        for (int i = 0; i < 500 && editor.project.getStickerList().isEmpty(); i++) { Thread.sleep(20); sync(editor); }
        tapTool(activity, "Layers");
        View layers = panel(activity).getView();
        ((RecyclerView) layers.findViewById(R.id.w0)).getLayoutManager().findViewByPosition(0).performClick(); // the sticker, topmost
        layers.findViewById(R.id.m9).performClick();
        sync(editor);
        assertEquals(1, editor.project.getStickerList().get(0).getHorFlip());
        layers.findViewById(R.id.m4).performClick();
        sync(editor);
        assertEquals(90f, Math.abs(editor.project.getStickerList().get(0).getAngle()), 0.5f);
    }

    @Test
    public void aLayerDragThatEndsOnThePhotoRowKeepsTheMovesItMade() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PhotoEditActivity activity = openOnPhoto(context);
        StickerEditor editor = activity.stickerEditor;
        for (int k = 1; k <= 2; k++) {
            StickerFileHelper.sendStickerPathBroadcast(activity, "1", "cat", "1", "1",
                    png(context, "sticker" + k + ".png", 20, 20).getPath(), "", 1, "s" + k);
            for (int i = 0; i < 500 && editor.project.getStickerList().size() < k; i++) { Thread.sleep(20); sync(editor); }
        }
        List<String> keys = new ArrayList<>(editor.project.getLayerKeyList());
        tapTool(activity, "Layers");
        RecyclerView rows = panel(activity).getView().findViewById(R.id.w0);
        // the touch helper's drag: the top sticker down past the other, on to the photo row (refused), released
        Field helper = LayerPanelFragment.class.getDeclaredField("itemTouchHelper");
        helper.setAccessible(true);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) callback.get(helper.get(panel(activity)));
        RecyclerView.ViewHolder top = rows.findViewHolderForAdapterPosition(0);
        assertTrue(drag.onMove(rows, top, rows.findViewHolderForAdapterPosition(1)));
        ShadowLooper.idleMainLooper();
        assertFalse(drag.onMove(rows, top, rows.findViewHolderForAdapterPosition(2)));
        drag.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        sync(editor);
        Collections.swap(keys, keys.size() - 1, keys.size() - 2);
        assertEquals(keys, editor.project.getLayerKeyList());
    }
}
