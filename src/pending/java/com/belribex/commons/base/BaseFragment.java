package com.belribex.commons.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.belribex.commons.ResourceIds;
import com.belribex.commons.util.LeakDetector;
import com.belribex.commons.util.LocaleManager;

import java.util.Locale;

/**
 * Base for fragments that apply the app locale when created and refresh it on each ﹳ() call.
 */
public class BaseFragment extends Fragment implements LocaleManager.LocaleChangeListener {
    private static final String TAG = BaseFragment.class.getSimpleName();

    @Override
    public void ʻ(Bundle savedInstanceState) {
        super.ʻ(savedInstanceState);
        LocaleManager.applyToFragment(this);
    }

    @Override
    public void ﹳ() {
        com.growingio.android.sdk.b.g.ˈ(this);
        super.ﹳ();
        LocaleManager.updateFragmentLocale(this);
    }

    @Override
    public void ﾞ() {
        super.ﾞ();
        // Leak watching happens only when LeakDetector.refWatcher has been set; otherwise this
        // step does nothing.
        if (LeakDetector.refWatcher != null)
            LeakDetector.refWatcher.watch(this);
    }

    @Override
    public void onLocaleChanged(Locale locale) {
    }

    public final void showToast(int res, boolean shortDuration) {
        // Nothing is shown when the FragmentActivity expression is null, so calling this while
        // detached does not throw.
        if ((ᴵᴵ == null ? null : (FragmentActivity) ᴵᴵ.ʼ) != null) {
            Toast toast = Toast.makeText(ᴵᴵ == null ? null : (FragmentActivity) ᴵᴵ.ʼ, ٴ().getString(res), shortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
            toast.show();
            com.growingio.android.sdk.b.g.ʻ(toast);
        }
    }

    public final void finishActivity() {
        // Same null guard as showToast: calling this while detached does nothing.
        if ((ᴵᴵ == null ? null : (FragmentActivity) ᴵᴵ.ʼ) != null) {
            (ᴵᴵ == null ? null : (FragmentActivity) ᴵᴵ.ʼ).finish();
        }
    }

    public final Fragment findFragment(String tag) {
        return (ᴵᴵ == null ? null : (FragmentActivity) ᴵᴵ.ʼ).ʾ.ʻ.ˆ.ʻ(tag);
    }

    public final void addFragment(Fragment fragment, int containerViewId, String tag) {
        FragmentManager fragmentManager = (ᴵᴵ == null ? null : (FragmentActivity) ᴵᴵ.ʼ).ʾ.ʻ.ˆ;
        FragmentTransaction transaction = fragmentManager.ʻ().ʻ(0, 0).ʻ(containerViewId, fragment, tag);
        com.growingio.android.sdk.b.g.ʼ(fragment);
        transaction.ʼ();
        // An IllegalStateException from the follow-up fragmentManager.ʼ() call is dropped, so
        // callers never see it; transaction.ʼ() has already run by then.
        try {
            fragmentManager.ʼ();
        } catch (IllegalStateException e) {
            // ignored
        }
    }

    public final void addFragmentWithAnim(Fragment fragment, int containerViewId, int enter, int exit, String tag, boolean show) {
        FragmentManager fragmentManager = (ᴵᴵ == null ? null : (FragmentActivity) ᴵᴵ.ʼ).ʾ.ʻ.ˆ;

        // Both branches build the same add transaction. With show false, the fragment is also
        // passed to ʼ(fragment) before ʼ(), and that extra step is the only difference.
        if (show) {
            FragmentTransaction transaction = fragmentManager.ʻ().ʻ(enter, exit).ʻ(containerViewId, fragment, tag);
            com.growingio.android.sdk.b.g.ʼ(fragment);
            transaction.ʼ();
        } else {
            FragmentTransaction transaction = fragmentManager.ʻ().ʻ(enter, exit).ʻ(containerViewId, fragment, tag);
            com.growingio.android.sdk.b.g.ʼ(fragment);
            transaction.ʼ(fragment).ʼ();
        }

        try {
            fragmentManager.ʼ();
        } catch (IllegalStateException e) {
            // ignored
        }
    }

    /**
     * Show or hide a fragment with a transaction. Does nothing unless the fragment is added.
     *
     * @param fragment   the fragment to be shown or hidden
     * @param animateIn  animation to be used for transition
     * @param animateOut animation to be used for transition
     * @param show       true to show the fragment, false to hide it
     */
    public final void setFragmentVisibility(Fragment fragment, int animateIn, int animateOut, boolean show) {
        FragmentManager fragmentManager = (ᴵᴵ == null ? null : (FragmentActivity) ᴵᴵ.ʼ).ʾ.ʻ.ˆ;

        // Nothing happens unless fragment.ᴵᴵ is non-null and fragment.ᵔ is true. Showing also
        // needs fragment.ˆˆ, while hiding runs whatever ˆˆ is. With show true and ˆˆ false, no
        // transaction is built, but fragmentManager.ʼ() is still called.
        if (fragment.ᴵᴵ != null && fragment.ᵔ) {
            if (fragment.ˆˆ && show) {
                FragmentTransaction transaction = fragmentManager.ʻ().ʻ(animateIn, animateOut).ʽ(fragment);
                com.growingio.android.sdk.b.g.ʿ(fragment);
                transaction.ʽ();
            } else if (!show) {
                fragmentManager.ʻ().ʻ(animateIn, animateOut).ʼ(fragment).ʽ();
            }

            try {
                fragmentManager.ʼ();
            } catch (IllegalStateException e) {
                // ignored
            }
        }
    }

    public final void showOrHideFragment(Fragment fragment) {
        FragmentManager fragmentManager = (ᴵᴵ == null ? null : (FragmentActivity) ᴵᴵ.ʼ).ʾ.ʻ.ˆ;

        if (fragment.ᴵᴵ != null && fragment.ᵔ) {
            // Toggles on fragment.ˆˆ. True takes the push-in animations with ʽ(fragment), and
            // false takes the push-out animations with ʼ(fragment). The same guards as
            // setFragmentVisibility apply.
            if (fragment.ˆˆ) {
                FragmentTransaction transaction = fragmentManager.ʻ()
                        .ʻ(ResourceIds.AnimIds.push_in_from_bottom, ResourceIds.AnimIds.push_in_from_top)
                        .ʽ(fragment);
                com.growingio.android.sdk.b.g.ʿ(fragment);
                transaction.ʽ();
            } else {
                fragmentManager.ʻ().ʻ(ResourceIds.AnimIds.push_out_from_bottom, ResourceIds.AnimIds.push_out_from_top).ʼ(fragment).ʽ();
            }

            try {
                fragmentManager.ʼ();
            } catch (IllegalStateException e) {
                // ignored
            }
        }
    }

    /**
     * To check if the given fragment is added and not hidden.
     *
     * @param fragment the fragment to check
     * @return true if fragment is visible to users, otherwise false.
     */
    public static boolean isFragmentVisible(Fragment fragment) {
        // A null fragment returns false instead of throwing.
        return fragment != null && fragment.ᴵᴵ != null && fragment.ᵔ && !fragment.ˆˆ;
    }

    @Override
    public void ʻ(boolean hidden) {
        super.ʻ(hidden);
        com.growingio.android.sdk.b.g.ʼ(this, hidden);
    }

    @Override
    public void ʽ(boolean isVisibleToUser) {
        super.ʽ(isVisibleToUser);
        com.growingio.android.sdk.b.g.ʻ(this, isVisibleToUser);
    }

    @Override
    public void ﹶ() {
        super.ﹶ();
        com.growingio.android.sdk.b.g.ʼ();
    }
}
