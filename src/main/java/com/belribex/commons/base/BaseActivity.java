/*
 * Hands the activity to LocaleManager when it is created and again on every resume. It plays a
 * configurable exit animation when the activity finishes and offers helpers for toasts, transition
 * animations and fragments. Subclasses pick the exit animation through transitionType and
 * shouldAnimate. The fragment helpers all work on the support fragment manager and run pending
 * transactions at once, so the change has taken effect when they return.
 */
package com.belribex.commons.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.growingio.android.sdk.b.g;
import com.belribex.commons.ResourceIds.AnimIds;
import com.belribex.commons.util.LocaleManager;

import java.util.Locale;

public class BaseActivity extends android.support.v7.app.AppCompatActivity implements LocaleManager.LocaleChangeListener {

    /**
     * Selects the exit animation in finish: 1 plays the vertical push-out pair and 2 the
     * horizontal one. Any other value plays no custom animation, so the platform default is used.
     */
    protected int transitionType = 1;
    /**
     * When false, finish skips the override whatever transitionType holds.
     */
    protected boolean shouldAnimate = true;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleManager.applyToActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocaleManager.updateActivityLocale(this);
    }

    /**
     * Final and empty, so a subclass cannot react to this callback. The locale is refreshed only
     * through the onCreate and onResume calls.
     */
    @Override
    public final void onLocaleChanged(final Locale selectedLocale) {
    }

    @Override
    public void finish() {
        // The platform expects overridePendingTransition right after finish, so the override
        // follows super.finish rather than coming before it.
        super.finish();
        // Any exception from the override is swallowed. The activity is already finishing by then,
        // so at worst the default animation plays.
        try {
            if (shouldAnimate) {
                switch (transitionType) {
                    case 1:
                        overridePendingTransition(AnimIds.push_out_from_bottom, AnimIds.push_out_from_top);
                        break;
                    case 2:
                        overridePendingTransition(AnimIds.push_out_from_left, AnimIds.push_out_from_right);
                        break;
                }
            }
        } catch (Exception e) {
        }
    }

    public final void showToast(final String content, final boolean shortDuration) {
        // Passing false gives a long toast.
        final Toast toast = Toast.makeText(BaseActivity.this, content, shortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        toast.show();
        g.ʻ(toast);
    }

    /**
     * overridePendingTransition only affects the transition started just before it, so call this
     * right after startActivity (isIn true) or finish (isIn false). pushVertical and
     * fadeTransition follow the same rule.
     */
    public static void pushHorizontal(final Activity activity, final boolean isIn) {
        if (isIn) {
            activity.overridePendingTransition(AnimIds.push_in_from_left, AnimIds.push_in_from_right);
        } else {
            activity.overridePendingTransition(AnimIds.push_out_from_left, AnimIds.push_out_from_right);
        }
    }

    public static void pushVertical(final Activity activity, final boolean isIn) {
        if (isIn) {
            activity.overridePendingTransition(AnimIds.push_in_from_bottom, AnimIds.push_in_from_top);
        } else {
            activity.overridePendingTransition(AnimIds.push_out_from_bottom, AnimIds.push_out_from_top);
        }
    }

    public static void fadeTransition(final Activity activity, final boolean isIn) {
        if (isIn) {
            activity.overridePendingTransition(AnimIds.fade_out_alpha, AnimIds.fade_in_alpha);
        } else {
            activity.overridePendingTransition(AnimIds.fade_in_alpha, AnimIds.fade_out_alpha);
        }
    }

    /**
     * Returns null when no fragment carries the tag.
     */
    public final Fragment findFragmentByTag(final String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * add {@code fragment} to {@code resId} under {@code tag}, hidden unless {@code show} is true.
     */
    public final void addFragment(Fragment fragment, int resId, int enterAnim, int exitAnim, String tag, boolean show) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (show) {
            final FragmentTransaction transaction = fragmentManager.beginTransaction()
                    .setCustomAnimations(enterAnim, exitAnim)
                    .add(resId, fragment, tag);
            g.ʼ(fragment);
            transaction.commit();
        } else {
            final FragmentTransaction transaction = fragmentManager.beginTransaction()
                    .setCustomAnimations(enterAnim, exitAnim)
                    .add(resId, fragment, tag);
            g.ʼ(fragment);
            transaction.hide(fragment)
                    .commit();
        }

        // An IllegalStateException from this final manager call is caught, so addFragment does
        // not throw it.
        try {
            fragmentManager.executePendingTransactions();
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Null-safe. Example: a fragment that is added but hidden gives false, and only an added,
     * unhidden fragment gives true.
     */
    public static boolean isFragmentShown(final Fragment fragment) {
        return fragment != null && fragment.isAdded() && !fragment.isHidden();
    }

    /**
     * Does nothing for a fragment that is not yet added. commitAllowingStateLoss lets this run
     * after the activity saved its state without throwing, though the change may then be lost if
     * the activity is recreated.
     */
    public final void toggleFragment(final Fragment fragment) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragment.isAdded()) {
            if (fragment.isHidden()) {

                final FragmentTransaction transaction = fragmentManager.beginTransaction()
                        .setCustomAnimations(AnimIds.push_in_from_bottom, AnimIds.push_in_from_top)
                        .show(fragment);
                g.ʿ(fragment);
                transaction.commitAllowingStateLoss();
            } else {
                fragmentManager.beginTransaction()
                        .setCustomAnimations(AnimIds.push_out_from_bottom, AnimIds.push_out_from_top)
                        .hide(fragment)
                        .commitAllowingStateLoss();
            }
            // executePendingTransactions throws IllegalStateException if the manager is already
            // executing transactions. It is ignored here, and the committed change still runs
            // later.
            try {
                fragmentManager.executePendingTransactions();
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Show only acts on a hidden fragment, so show=true on a visible one does nothing. Hide runs
     * whenever show is false, even for an already hidden fragment. Both directions use the same
     * animation pair.
     */
    public final void showOrHideFragment(final Fragment fragment, final int showAnim, final int hideAnim, final boolean show) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragment.isAdded()) {
            if (fragment.isHidden() && show) {
                final FragmentTransaction transaction = fragmentManager.beginTransaction()
                        .setCustomAnimations(showAnim, hideAnim)
                        .show(fragment);
                g.ʿ(fragment);
                transaction.commitAllowingStateLoss();
            } else if (!show) {
                fragmentManager.beginTransaction()
                        .setCustomAnimations(showAnim, hideAnim)
                        .hide(fragment)
                        .commitAllowingStateLoss();
            }
            try {
                fragmentManager.executePendingTransactions();
            } catch (IllegalStateException e) {
            }
        }
    }
}
