package com.fenmevia.belribex.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenmevia.belribex.base.BaseActivity;
import com.fenmevia.belribex.edit.panel.FilterManageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter management screen: hosts FilterManageFragment (favourite and hidden filter categories).
 * Saving tells every registered filter list to reload.
 */
public class FilterManageActivity extends BaseActivity implements FilterManageFragment.ActionListener {

    /** Filter lists that reload when the managed categories change. */
    public interface FilterManageListener {
        void onReload();
    }

    private static final List<FilterManageListener> listeners = new ArrayList<>();

    public static void addListener(FilterManageListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public static void removeListener(FilterManageListener listener) {
        listeners.remove(listener);
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, FilterManageActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    @Override
    public void initView() {
        FilterManageFragment fragment = FilterManageFragment.newInstance();
        fragment.listener = this;
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public void initData() {
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void onClear() {
        for (FilterManageListener listener : new ArrayList<>(listeners)) {
            listener.onReload();
        }
        finish();
    }
}
