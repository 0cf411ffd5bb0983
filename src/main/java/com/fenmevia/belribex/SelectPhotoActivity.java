/*
 * Lets the user pick a photo through ImagePickerFragment, then either returns its path to the
 * caller or opens PhotoEditActivity with it. start records the calling activity class on the
 * application and passes an optional MediaItem as "data", plus a flag saying whether a result is
 * wanted. showPhotoPicker creates or reuses the fragment and attaches the pick listener, and back
 * presses let the fragment close its preview first.
 */
package com.fenmevia.belribex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenmevia.belribex.base.BaseActivity;
import com.fenmevia.belribex.edit.PhotoEditActivity;
import com.fenmevia.belribex.entity.MediaItem;
import com.fenmevia.belribex.fragment.ImagePickerFragment;
import com.fenmevia.belribex.util.StatusBarHelper;

import java.util.List;

public class SelectPhotoActivity extends BaseActivity {
    private ImagePickerFragment photoFragment;
    private MediaItem photoInfo;

    public static void start(Activity activity) {
        start(activity, null, false);
    }

    public static void start(Activity activity, MediaItem photoInfo) {
        start(activity, photoInfo, false);
    }

    public static void start(Activity activity, MediaItem photoInfo, boolean showResult) {
        BelribexApplication.instance.setSourceActivity(activity.getClass());
        Intent intent = new Intent(activity, SelectPhotoActivity.class);
        if (photoInfo != null) {
            intent.putExtra("data", photoInfo);
        }
        intent.putExtra("extraShouldSetResult", showResult);
        // Code 500 is used only when a result is wanted; a negative request code makes
        // startActivityForResult deliver no result, like startActivity.
        activity.startActivityForResult(intent, showResult ? 500 : -1);
        activity.overridePendingTransition(R.anim.x, R.anim.a0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bf);

        StatusBarHelper.setStatusBarColor(this, android.support.v4.content.ContextCompat.getColor(this, R.color.e6));
        StatusBarHelper.setDarkStatusBarMode(this);

        shouldAnimate = true;
        transitionType = 1;

        Intent intent = getIntent();
        if (intent.hasExtra("data")) {
            photoInfo = intent.getParcelableExtra("data");
        }

        showPhotoPicker();
    }

    @Override
    public final void initView() {
        shouldAnimate = true;
        transitionType = 1;
    }

    @Override
    public final void initData() {
        Intent intent = getIntent();
        if (intent.hasExtra("data")) {
            photoInfo = intent.getParcelableExtra("data");
        }
        showPhotoPicker();
    }

    private void showPhotoPicker() {
        String tag = ImagePickerFragment.class.getName();
        photoFragment = (ImagePickerFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (photoFragment == null) {
            photoFragment = ImagePickerFragment.newInstance(photoInfo);
            addFragment(photoFragment, R.id.hg, 0, 0, tag, true);
        }
        // Assigned on every call, including to a fragment found by tag, so picks from a restored
        // fragment still reach this activity.
        photoFragment.imageListener = new ImagePickerFragment.ImagePickListener() {
            @Override
            public void onPhotoPicked(String path) {
            }

            @Override
            public void onPhotosPicked(List<String> paths) {
                if (getIntent() != null && getIntent().getBooleanExtra("extraShouldSetResult", false)) {
                    Intent intent = new Intent();
                    // Only the first path is read, so paths must hold at least one entry; e.g.
                    // picking [a, b] returns or edits a alone.
                    intent.putExtra("extraPhotoPath", paths.get(0));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // In edit mode the picker finishes, and PhotoEditActivity receives the path
                    // and the MediaItem from start, which may be null.
                    finish();
                    PhotoEditActivity.start(SelectPhotoActivity.this, paths.get(0), null, photoInfo);
                }
            }

            @Override
            public void onCancel() {
                // Cancel goes through onBackPressed, so an open preview is closed before the
                // screen is left.
                onBackPressed();
            }
        };
    }

    @Override
    public void onBackPressed() {
        if (photoFragment != null) {
            boolean handled;
            // Close the open preview first instead of leaving the screen.
            handled = photoFragment.popPreviewFragment();
            if (handled) {
                return;
            }
        }
        super.onBackPressed();
    }
}
