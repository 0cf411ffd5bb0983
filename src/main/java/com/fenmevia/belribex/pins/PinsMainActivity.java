/*
 * Hosts one PinsFragment built from launch extras, and keeps the premium flag of that fragment's
 * layout adapter in step with the VIP state. start packs the extras and opens the screen, and
 * onCreate reads them back in initData and adds the fragment. Back presses close the fragment's
 * album list before leaving. onResume and the VipManager callback share the connected flag, so the
 * adapter is refreshed once when VIP turns on.
 */
package com.fenmevia.belribex.pins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.base.BaseActivity;
import com.fenmevia.belribex.pins.adapter.CollageAdapter;
import com.fenmevia.belribex.pins.template.Challenge;
import com.fenmevia.belribex.util.VipManager;

import java.util.ArrayList;

public class PinsMainActivity extends BaseActivity implements VipManager.VipCallback {

    private PinsFragment contentFragment;

    public static void start(Activity activity, int mode, String challengeId,
                             ArrayList<String> selectedPhotos, int selectedLayoutIndex) {
        // Records the caller's class on the application before launching.
        BelribexApplication.instance.setSourceActivity(activity.getClass());
        Intent intent = new Intent(activity, PinsMainActivity.class);
        intent.putExtra("type", mode);
        // poster is put as null here, so screens opened through start pass null to setChallenge.
        intent.putExtra("poster", (Parcelable) null);
        intent.putExtra("challengeId", challengeId);
        intent.putExtra("selectedPhotos", selectedPhotos);
        intent.putExtra("selectedLayoutIndex", selectedLayoutIndex);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.x, R.anim.a0);
    }

    public static void start(Activity activity, int mode, String challengeId) {
        // Launches with no preselected photos and layout index 0.
        start(activity, mode, challengeId, null, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b2);
        initData();
    }

    @Override
    public final void initView() {

    }

    @Override
    public final void initData() {
        contentFragment = PinsFragment.newInstance(getIntent().getStringExtra("challengeId"),
                getIntent().getStringArrayListExtra("selectedPhotos"),
                getIntent().getIntExtra("selectedLayoutIndex", 0));

        int type = getIntent().getIntExtra("type", 0);
        Challenge poster = getIntent().getParcelableExtra("poster");
        // Mode and challenge are set before the fragment is added, so they are in place when its
        // lifecycle starts.
        contentFragment.mode = type;
        contentFragment.setChallenge(poster);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        PinsFragment fragment = contentFragment;
        transaction.add(R.id.pz, fragment);
        com.growingio.android.sdk.b.g.ʻ(fragment);
        // commit schedules the add instead of running it at once.
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        if (contentFragment != null) {
            // While the album list is open, back only toggles it closed, and a second press leaves
            // the screen.
            if (contentFragment.albumList.getVisibility() == View.VISIBLE) {
                contentFragment.toggleAlbumList();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Last known VIP state. onVipValidated acts only while this is false, so the adapter refresh
     * happens once per change to VIP.
     */
    private boolean connected = false;

    @Override
    public void onResume() {
        super.onResume();
        boolean checkVip = VipManager.checkVip(this);
        // onVipValidated must run before connected is updated. While connected still holds the old
        // false, its guard lets the call through, and assigning first would block it.
        if (connected != checkVip && checkVip) {
            onVipValidated();
        }
        connected = checkVip;
        // Any exception from the check is swallowed, so a failing check does not stop onResume.
        // This activity is passed as the callback.
        try {
            VipManager.validateVip(this, this);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onVipValidated() {
        if (!connected) {
            connected = true;
            if (contentFragment != null) {
                if (contentFragment.layoutAdapter != null) {
                    CollageAdapter adapter = contentFragment.layoutAdapter;
                    // Rebinds only when the adapter's premium flag differs from the current check.
                    boolean vip = VipManager.checkVip(adapter.context);
                    if (adapter.premium != vip) {
                        adapter.premium = vip;
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
