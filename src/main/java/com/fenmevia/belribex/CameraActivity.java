package com.fenmevia.belribex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belribex.commons.base.BaseActivity;
import com.fenmevia.belribex.edit.PhotoEditActivity;
import com.fenmevia.belribex.entity.MediaItem;
import com.fenmevia.belribex.fragment.RecordFragment;

/**
 * Hosts RecordFragment full screen: mode 0 takes a photo (then opens it in the editor), mode 1
 * records a video. The optional MediaItem carries a challenge, topic or template.
 * (New file, missing from the first commit; waits in src/pending until RecordFragment compiles.)
 */
public class CameraActivity extends BaseActivity {
    private MediaItem mediaItem;

    public static void start(Activity activity, int mode, MediaItem item) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("data", item);
        activity.startActivity(intent);
    }

    /** Hands a new item to the running camera (photo mode). */
    public static void start(Activity activity, MediaItem item) {
        start(activity, 0, item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaItem = getIntent().getParcelableExtra("data");
        RecordFragment.PathCallback photoCallback = new RecordFragment.PathCallback() {
            @Override
            public void onPath(String path) {
                PhotoEditActivity.start(CameraActivity.this, path, null, mediaItem);
                finish();
            }
        };
        if (savedInstanceState == null) {
            RecordFragment fragment = RecordFragment.newInstance(getIntent().getIntExtra("mode", 0), mediaItem);
            fragment.photoCallback = photoCallback;
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, RecordFragment.class.getName()).commit();
        } else {
            RecordFragment fragment = (RecordFragment) getSupportFragmentManager().findFragmentByTag(RecordFragment.class.getName());
            if (fragment != null) fragment.photoCallback = photoCallback;
        }
    }

    /** An open adjust or control panel of the camera takes the back press first (RecordFragment.handleBackPressed). */
    @Override
    public void onBackPressed() {
        RecordFragment fragment = (RecordFragment) getSupportFragmentManager().findFragmentByTag(RecordFragment.class.getName());
        if (fragment == null || !fragment.handleBackPressed()) super.onBackPressed();
    }
}
