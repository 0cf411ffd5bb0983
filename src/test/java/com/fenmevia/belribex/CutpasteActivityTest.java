// J18: the cut-and-paste editor's tabs and its HD save ending in the save screen.
package com.fenmevia.belribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belribex.adjust.Scene;
import com.belribex.bitmap.HdService;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.fenmevia.belribex.entity.MediaItem;
import com.fenmevia.belribex.entity.Template;
import com.fenmevia.belribex.fragment.CategoryTemplateFragment;
import com.fenmevia.belribex.fragment.StickerFragment;
import com.fenmevia.belribex.fragment.TemplatePreviewFragment;
import com.fenmevia.belribex.util.StickerFileHelper;
import com.fenmevia.belribex.widget.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CutpasteActivityTest {
    private static ActivityController<CutpasteActivity> screen;

    private static boolean shown(Fragment f) {
        return f != null && f.isAdded() && !f.isHidden();
    }

    private static void idle(int ms) throws Exception {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen as the app does, on a picList of one blue photo, and waits for its renderer. */
    private static CutpasteActivity open(File photo) throws Exception {
        System.setProperty("belribex.server", server.StandInServer.start());
        Bitmap source = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ArrayList<String> picList = new ArrayList<>();
        picList.add(photo.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutpasteActivity.class)
                .putStringArrayListExtra("picList", picList);
        screen = Robolectric.buildActivity(CutpasteActivity.class, intent).setup();
        CutpasteActivity activity = screen.get();
        for (int i = 0; i < 200 && activity.effectFragment.renderer == null; i++) idle(50);
        assertNotNull(activity.effectFragment.renderer);
        return activity;
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void eachTabsPanelShowsItsContentAndControls() throws Exception {
        CutpasteActivity activity = open(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg"));
        FragmentManager fm = activity.getSupportFragmentManager();
        // filter tab: the filter centre's tile, the original and the strength bar
        RecyclerView filters = activity.findViewById(R.id.u7);
        for (int i = 0; i < 100 && filters.getChildCount() < 2; i++) idle(20);
        assertEquals("More filters", text(filters.getChildAt(0), R.id.a60));
        assertTrue(filters.getChildAt(1).getHeight() > 0 && activity.findViewById(R.id.xk).isShown());
        // adjust tab: the adjustments with their names
        activity.findViewById(R.id.z8).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView effects = activity.findViewById(R.id.u3);
        assertTrue(effects.isShown() && effects.getChildAt(0).getHeight() > 0);
        assertEquals("Brightness", text(effects.getChildAt(0), R.id.aj));
        // crop tab: the tools name their actions and ratios
        activity.findViewById(R.id.z9).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tools = activity.findViewById(R.id.u4);
        assertTrue(tools.isShown());
        assertEquals("Reset", text(tools.getChildAt(0), R.id.a62));
        assertEquals("Rotate", text(tools.getChildAt(1), R.id.a62));
        assertEquals("Free", text(tools.getChildAt(2), R.id.a62));
        // template tab: the server's categories over its templates, and a close word
        activity.findViewById(R.id.zf).performClick();
        View templates = fm.findFragmentByTag(CategoryTemplateFragment.class.getName()).getView();
        RecyclerView grid = templates.findViewById(R.id.vz);
        for (int i = 0; i < 200 && grid.getChildCount() < 2; i++) idle(20);
        RecyclerView categories = templates.findViewById(R.id.vk);
        assertEquals(2, categories.getChildCount());
        assertEquals("Popular", text(categories.getChildAt(1), R.id.a2n));
        assertEquals(2, grid.getChildCount());
        assertTrue(grid.getChildAt(0).getHeight() > 0 && grid.getHeight() > templates.getHeight() / 2);
        assertEquals("Close", ((TextView) templates.findViewById(R.id.c9)).getText().toString());
        templates.findViewById(R.id.c9).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(templates.isShown());
        activity.findViewById(R.id.z_).performClick();
        // sticker tab: the sticker picker over the screen; a sticker it sends lands on the canvas
        activity.findViewById(R.id.zd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fm.findFragmentByTag(StickerFragment.class.getName()).getView().isShown());
        activity.onBackPressed();
        StickerFileHelper.sendStickerBroadcast(activity, "1", "50001", "1", "1",
                System.getProperty("belribex.server") + "sticker/91001.png", null, 1, "91001", true);
        ViewGroup stickers = (ViewGroup) fm.findFragmentByTag(TemplatePreviewFragment.class.getName()).getView().findViewById(R.id.uv);
        for (int i = 0; i < 200 && stickers.getChildCount() == 0; i++) idle(20);
        View sticker = stickers.getChildAt(0);
        assertTrue(sticker.isShown() && sticker.getWidth() > 0);
        assertTrue(stickers.getHeight() > activity.findViewById(R.id.pd).getHeight() / 2);
        // picked, it shows its buttons (delete, confirm, zoom) around it
        long t = SystemClock.uptimeMillis();
        sticker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup controls = activity.findViewById(R.id.uw);
        int buttons = 0;
        for (int i = 0; i < controls.getChildCount(); i++) {
            View button = controls.getChildAt(i);
            if (button.hasOnClickListeners() && button.isShown() && button.getWidth() > 0) buttons++;
        }
        assertEquals(3, buttons);
    }

    @Test
    public void laterRowsOfTheTemplateGridRunToItsEdges() throws Exception {
        CutpasteActivity activity = open(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg"));
        activity.findViewById(R.id.zf).performClick();
        RecyclerView grid = activity.getSupportFragmentManager().findFragmentByTag(CategoryTemplateFragment.class.getName())
                .getView().findViewById(R.id.vz);
        for (int i = 0; i < 200 && grid.getChildCount() < 2; i++) idle(20);
        // a next page of the server's two templates, twice over: three rows of two
        @SuppressWarnings("unchecked")
        BaseRecyclerAdapter<Template> templates = (BaseRecyclerAdapter<Template>) grid.getAdapter();
        List<Template> next = new ArrayList<>(templates.getItems());
        next.addAll(templates.getItems());
        templates.addItems(next);
        grid.scrollToPosition(3);
        for (int i = 0; i < 100 && grid.findViewHolderForAdapterPosition(3) == null; i++) idle(20);
        // the second row, like the first, has no space left of its first column or right of its last
        assertEquals(0, grid.getLayoutManager().getLeftDecorationWidth(grid.findViewHolderForAdapterPosition(2).itemView));
        assertEquals(0, grid.getLayoutManager().getRightDecorationWidth(grid.findViewHolderForAdapterPosition(3).itemView));
    }

    @Test
    public void aStickerPickedAfterLeavingAndComingBackLandsOnce() throws Exception {
        CutpasteActivity activity = open(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg"));
        screen.pause().resume(); // the user leaves the editor and comes back, then picks a sticker
        StickerFileHelper.sendStickerBroadcast(activity, "1", "50001", "1", "1",
                System.getProperty("belribex.server") + "sticker/91001.png", null, 1, "91001", true);
        ViewGroup stickers = (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag(TemplatePreviewFragment.class.getName()).getView().findViewById(R.id.uv);
        for (int i = 0; i < 200 && stickers.getChildCount() == 0; i++) idle(20);
        idle(500);
        assertEquals(1, stickers.getChildCount());
    }

    @Test
    public void aTemplateShowsItsStickersWhenOneOfThemHasNoSize() throws Exception {
        CutpasteActivity activity = open(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg"));
        // a template of two stickers, the first with its bounds' size left out
        File zip = new File(activity.getCacheDir(), "tpl1/template.zip");
        zip.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("meta.json"));
            out.write(("{\"version\":\"1\",\"screen\":\"750\",\"scale\":\"1\",\"stickers\":["
                    + "{\"file\":\"a.png\",\"frame\":\"{{0.1,0.1},{200,200}}\",\"bounds\":\"{{0,0}}\",\"angle\":\"0\",\"index\":\"1\"},"
                    + "{\"file\":\"b.png\",\"frame\":\"{{0.5,0.5},{200,200}}\",\"bounds\":\"{{0,0},{200,200}}\",\"angle\":\"0\",\"index\":\"2\"}]}")
                    .getBytes("UTF-8"));
            for (String name : new String[] {"a.png", "b.png"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(png.toByteArray());
            }
        }
        TemplatePreviewFragment template = (TemplatePreviewFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(TemplatePreviewFragment.class.getName());
        template.loadZip(zip.getPath());
        ViewGroup stickers = template.getView().findViewById(R.id.uv);
        for (int i = 0; i < 200 && stickers.getChildCount() == 0; i++) idle(20);
        assertEquals(1, stickers.getChildCount()); // the second sticker
    }

    @Test
    public void aStickerDraggedSlowlyFollowsTheFinger() throws Exception {
        CutpasteActivity activity = open(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg"));
        StickerFileHelper.sendStickerBroadcast(activity, "1", "50001", "1", "1",
                System.getProperty("belribex.server") + "sticker/91001.png", null, 1, "91001", true);
        ViewGroup stickers = (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag(TemplatePreviewFragment.class.getName()).getView().findViewById(R.id.uv);
        for (int i = 0; i < 200 && stickers.getChildCount() == 0; i++) idle(20);
        StickerView sticker = (StickerView) stickers.getChildAt(0);
        int x = sticker.location.x;
        int y = sticker.location.y;
        // 40 moves of half a pixel each: the sticker goes 20 px along with the finger
        long t = SystemClock.uptimeMillis();
        sticker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 40; i++) {
            sticker.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10 + i / 2f, 10 + i / 2f, 0));
        }
        sticker.dispatchTouchEvent(MotionEvent.obtain(t, t + 41, MotionEvent.ACTION_UP, 30, 30, 0));
        assertEquals(x + 20, sticker.location.x);
        assertEquals(y + 20, sticker.location.y);
    }

    @Test
    public void tabsSwitchTheirPanelsAndSaveEndsInTheSaveScreen() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        CutpasteActivity activity = open(photo);
        Bitmap source = BitmapFactory.decodeFile(photo.getPath());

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
