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
 * Base for fragments that apply the app locale when created and refresh it on each onResume() call.
 */
public class BaseFragment extends Fragment implements LocaleManager.LocaleChangeListener {
    private static final String TAG = BaseFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleManager.applyToFragment(this);
    }

    @Override
    public void onResume() {
        com.growingio.android.sdk.b.g.ˈ(this);
        super.onResume();
        LocaleManager.updateFragmentLocale(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
        if (getActivity() != null) {
            Toast toast = Toast.makeText(getActivity(), getResources().getString(res), shortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
            toast.show();
            com.growingio.android.sdk.b.g.ʻ(toast);
        }
    }

    /** The fragment's view; throws while there is none (Fragment of support 28 has no requireView). */
    public final android.view.View requireView() {
        android.view.View view = getView();
        if (view == null) throw new IllegalStateException("Fragment " + this + " has no view");
        return view;
    }

    public final void finishActivity() {
        // Same null guard as showToast: calling this while detached does nothing.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public final Fragment findFragment(String tag) {
        return getActivity().getSupportFragmentManager().findFragmentByTag(tag);
    }

    public final void addFragment(Fragment fragment, int containerViewId, String tag) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction().setCustomAnimations(0, 0).add(containerViewId, fragment, tag);
        com.growingio.android.sdk.b.g.ʼ(fragment);
        transaction.commit();
        // An IllegalStateException from the follow-up fragmentManager.executePendingTransactions()
        // call is dropped, so callers never see it; transaction.commit() has already run by then.
        try {
            fragmentManager.executePendingTransactions();
        } catch (IllegalStateException e) {
            // ignored
        }
    }

    public final void addFragmentWithAnim(Fragment fragment, int containerViewId, int enter, int exit, String tag, boolean show) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        // Both branches build the same add transaction. With show false, the fragment is also
        // passed to hide(fragment) before commit(), and that extra step is the only difference.
        if (show) {
            FragmentTransaction transaction = fragmentManager.beginTransaction().setCustomAnimations(enter, exit).add(containerViewId, fragment, tag);
            com.growingio.android.sdk.b.g.ʼ(fragment);
            transaction.commit();
        } else {
            FragmentTransaction transaction = fragmentManager.beginTransaction().setCustomAnimations(enter, exit).add(containerViewId, fragment, tag);
            com.growingio.android.sdk.b.g.ʼ(fragment);
            transaction.hide(fragment).commit();
        }

        try {
            fragmentManager.executePendingTransactions();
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
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        // Nothing happens unless fragment.isAdded() is true. Showing also needs fragment.isHidden(),
        // while hiding runs whatever isHidden() is. With show true and isHidden() false, no
        // transaction is built, but fragmentManager.executePendingTransactions() is still called.
        if (fragment.isAdded()) {
            if (fragment.isHidden() && show) {
                FragmentTransaction transaction = fragmentManager.beginTransaction().setCustomAnimations(animateIn, animateOut).show(fragment);
                com.growingio.android.sdk.b.g.ʿ(fragment);
                transaction.commitAllowingStateLoss();
            } else if (!show) {
                fragmentManager.beginTransaction().setCustomAnimations(animateIn, animateOut).hide(fragment).commitAllowingStateLoss();
            }

            try {
                fragmentManager.executePendingTransactions();
            } catch (IllegalStateException e) {
                // ignored
            }
        }
    }

    public final void showOrHideFragment(Fragment fragment) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        if (fragment.isAdded()) {
            // Toggles on fragment.isHidden(). True takes the push-in animations with show(fragment), and
            // false takes the push-out animations with hide(fragment). The same guards as
            // setFragmentVisibility apply.
            if (fragment.isHidden()) {
                FragmentTransaction transaction = fragmentManager.beginTransaction()
                        .setCustomAnimations(ResourceIds.AnimIds.push_in_from_bottom, ResourceIds.AnimIds.push_in_from_top)
                        .show(fragment);
                com.growingio.android.sdk.b.g.ʿ(fragment);
                transaction.commitAllowingStateLoss();
            } else {
                fragmentManager.beginTransaction().setCustomAnimations(ResourceIds.AnimIds.push_out_from_bottom, ResourceIds.AnimIds.push_out_from_top).hide(fragment).commitAllowingStateLoss();
            }

            try {
                fragmentManager.executePendingTransactions();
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
        return fragment != null && fragment.isAdded() && !fragment.isHidden();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        com.growingio.android.sdk.b.g.ʼ(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        com.growingio.android.sdk.b.g.ʻ(this, isVisibleToUser);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.growingio.android.sdk.b.g.ʼ();
    }
}
