package com.fenmevia.belribex.pins;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Collage spacing slider: once its maximum is set, spacing goes out in whole pixels, whatever the size slider did. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class PinsAdjustFragmentTest {
    @Test
    public void spacingIsSentInPixelsEvenWhenTheSizeWasChosenFirst() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PinsAdjustFragment fragment = new PinsAdjustFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final List<Float> spacings = new ArrayList<>();
        fragment.adjustListener = new PinsAdjustFragment.AdjustListener() {
            @Override public void onSizeChanged(float val) { }
            @Override public void onRotationChanged(int val) { }
            @Override public void onSpacingChanged(float val) { spacings.add(val); }
            @Override public void onOffsetChanged(int val) { }
            @Override public void onOpacityChanged(float val) { }
        };

        fragment.useQuarterSize(); // the size is set by the caller, so its maximum stays unset
        fragment.applySizeAndSpacing();  // spacing default at density 2: max 32 px, bar at 18 -> 5 px

        assertEquals(Arrays.asList(5f), spacings);
    }
}
