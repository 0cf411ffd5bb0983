package com.fenmevia.belribex.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenmevia.belribex.CropPhotoActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.widget.CropPhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CropPhotoTest {
    @Test
    public void portraitCropWritesAThreeByFourPicture() throws Exception {
        Activity activity = openCrop();

        View frame = activity.findViewById(R.id.a7x);
        activity.findViewById(R.id.a1n).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String cropped = shadowOf(activity).getResultIntent().getStringExtra("picPath");
        Bitmap result = BitmapFactory.decodeFile(cropped);
        assertEquals(frame.getWidth(), result.getWidth());
        assertEquals(frame.getHeight(), result.getHeight());
        assertEquals(3f / 4f, result.getWidth() / (float) result.getHeight(), 0.01f);
    }

    @Test
    public void thePhotoFollowsTheFingerLeftAfterAPinch() throws Exception {
        CropPhotoView view = openCrop().findViewById(R.id.ni);
        float left = view.getLTRB().left;

        // two fingers down, the first lifts, the second drags 10 px to the right
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 300));
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300, 200, 300));
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 100, 300, 200, 300));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 210, 300));
        assertEquals(left + 10, view.getLTRB().left, 0.5f);
    }

    /** The crop screen at ratio 1 (3:4) on a blue 1200x1000 photo, laid out. */
    private static Activity openCrop() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(1200, 1000, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropPhotoActivity.class)
                .putExtra("picPath", photo.getAbsolutePath()).putExtra("ratio", 1);
        Activity activity = Robolectric.buildActivity(CropPhotoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    /** A touch event with one pointer per (x, y) pair. */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
