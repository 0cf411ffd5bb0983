/*
 * Shows a confirmation dialog as this activity's only content. When the user confirms, it posts a
 * DownloadModels.Status event on the default EventBus and closes. The dialog fragment is found by
 * tag or created, and its listener is assigned on every call.
 */
package com.fenmevia.belribex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import com.growingio.android.sdk.b.g;
import com.fenmevia.belribex.base.BaseActivity;
import com.fenmevia.belribex.event.DownloadModels;
import com.fenmevia.belribex.fragment.ConfirmDialogFragment;

import org.greenrobot.eventbus.EventBus;

public class LogoutDialogActivity extends BaseActivity {
    private ConfirmDialogFragment logoutFragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, LogoutDialogActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        showLogoutDialog();
    }

    @Override
    public final void initView() {
    }

    @Override
    public final void initData() {
        showLogoutDialog();
    }

    private void showLogoutDialog() {
        String tag = ConfirmDialogFragment.class.getName();
        logoutFragment = (ConfirmDialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (logoutFragment == null) {
            logoutFragment = new ConfirmDialogFragment();
        }
        // Assigned on every call, including to a fragment found by tag, so a restored dialog still
        // posts the event and finishes on confirm.
        logoutFragment.confirmListener = new ConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onConfirm() {
                EventBus.getDefault().post(new DownloadModels.Status());
                finish();
            }
        };
        // Skips show when the fragment is already added, so the same fragment is never added
        // twice.
        if (!logoutFragment.isAdded()) {
            logoutFragment.show(getSupportFragmentManager(), tag);
        }
        g.ʽ();
    }
}
