/*
 * Shows a horizontal strip of filter previews for one photo, plus a seek bar whose changes go to
 * an outside listener, and can open an online filter panel. After the views are bound, `initView`
 * reads the arguments and builds the adapter. A background thread then decodes the photo and
 * assembles the filter list, and the list is handed to the adapter on the handler's thread. The
 * panel fragment shares a listener with this fragment, so edits made there reload the list. That
 * listener is removed when this fragment is destroyed.
 */
package com.fenmevia.belribex.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.adapter.FilterAdapter;
import com.fenmevia.belribex.base.BaseFragment;
import com.fenmevia.belribex.util.FilterManager;
import com.fenmevia.belribex.util.GridSpacingDecoration;
import com.fenmevia.belribex.widget.SeekBarTooltip;
import com.belribex.adjust.TextSpanStyle;
import com.belribex.commons.util.ImageUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CameraFilterFragment extends BaseFragment {

    public FilterAdapter adapter;
    public SeekBar seekBar;
    private RecyclerView recyclerView;
    public OnlineFilterFragment editFragment;
    /**
     * Created with the fragment, so it posts to the Looper of whichever thread constructed the
     * fragment; `loadFilterList` uses it to return from the background thread.
     */
    private Handler handler = new Handler();
    /**
     * Holds the list last handed to the adapter: a null first entry, one bold text entry, then the
     * filters from `FilterManager`.
     */
    private List<TextSpanStyle> filterItems;
    private SeekBarTooltip seekBarHelper;

    public OnFilterListener listener;
    private String photoPath;
    private boolean isCameraFilter;

    /**
     * Called back by the online panel; rebuilds the whole filter list so changes made there appear
     * in the strip.
     */
    private OnlineFilterFragment.FilterChangeListener editListener = new OnlineFilterFragment.FilterChangeListener() {
        @Override
        public final void onFilterChanged() {
            loadFilterList();
        }
    };

    public static String cameraTabKey = "cameraTab";

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.ed, container, false);
        // The views must be bound before `initView`, because `initView` attaches a listener to
        // `seekBar` and hands `recyclerView` to the adapter.
        onViewClick(view);
        initView();
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (adapter != null) {
            if (adapter.filterPreview != null) {
                // Keeps the preview engine's pause and resume in step with the fragment; the null
                // checks cover the window before the adapter exists.
                adapter.filterPreview.engine.onResume();
            }
        }
    }

    @Override
    public final void onPause() {
        if (adapter != null) {
            if (adapter.filterPreview != null) {
                // The engine is paused before `super.onPause`, the reverse of the order used in
                // `onResume`.
                adapter.filterPreview.engine.onPause();
            }
        }
        super.onPause();
    }

    @Override
    public final void onDestroyView() {
        if (adapter != null) {
            // Lets the adapter release its preview resources while the view tree still exists.
            adapter.onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public final void onViewClick(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.u7);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        seekBar = (SeekBar) view.findViewById(R.id.xk);
        seekBarHelper = new SeekBarTooltip();
    }

    @Override
    public final void initView() {
        // Throws a `NullPointerException` if the fragment was created without arguments;
        // `newInstance` always sets both keys.
        photoPath = getArguments().getString("photoPath");
        isCameraFilter = getArguments().getBoolean("is_camera_filter");
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            @SuppressLint("NewApi")
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    // Each progress step goes to the listener first; the tooltip is then updated
                    // with the same value.
                    listener.onSeekBarProgressChanged(progress);
                }
                seekBarHelper.updateTip(seekBar, progress);
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
                seekBarHelper.showTip(seekBar);
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
                com.growingio.android.sdk.b.g.ʻ(seekBar);
                if (listener != null) {
                    listener.onSeekBarStopped(seekBar);
                }
                // Listener notification comes before the tooltip is hidden.
                seekBarHelper.animateOut();
            }
        });

        setupAdapter(photoPath);
    }

    /**
     * Attaches the adapter at once so the strip is laid out. The slow work, decoding the photo and
     * loading the filter list, runs on a new thread in that order, so the adapter gets its source
     * bitmap before the list.
     */
    private void setupAdapter(final String path) {
        adapter = new FilterAdapter(this, getActivity());
        recyclerView.setAdapter(adapter);

        // Turns 14sp and 9sp into pixels for the current scaled density and truncates them; at a
        // scaled density of 2.0 these become 28px and 18px.
        int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getActivity().getResources().getDisplayMetrics());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9, getActivity().getResources().getDisplayMetrics());

        // An index of -1 appends this decoration after any that are already registered.
        recyclerView.addItemDecoration(new GridSpacingDecoration(padding, 0, padding, 0, space, 0, space, 0),
            -1);

        new Thread(new Runnable() {
            @Override
            public final void run() {
                decodeImage(path);
                loadFilterList();
            }
        }).start();
    }

    /**
     * Runs off the main thread. It returns early without touching the adapter if the fragment is
     * no longer attached to an activity.
     */
    private void decodeImage(String path) {
        Bitmap sourceBitmap = null;
        boolean isFileOrAssets = path.startsWith("file://") || path.startsWith("/");
        Context context = getActivity();
        if (context == null) {
            return;
        }

        if (!isFileOrAssets) {
            sourceBitmap = loadAssetBitmap(context, path);
        } else {
            if (path.startsWith("file://")) {
                path = path.substring("file://".length());
            }
            BitmapFactory.Options options = ImageUtil.decodeBounds(path);
            int imageW = 67;

            // The sample size is worked out from the decoded bounds against a target of 67sp in
            // pixels, so the decoded bitmap is downscaled to about thumbnail size rather than
            // loaded at full resolution.
            options.inSampleSize = ImageUtil.calculateInSampleSize(options,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, imageW, context.getResources().getDisplayMetrics()), false);
            options.inJustDecodeBounds = false;
            sourceBitmap = BitmapFactory.decodeFile(path, options);
        }
        // The bitmap can be null if decoding failed; it is still passed on together with the
        // camera-filter flag.
        adapter.setSourceBitmap(sourceBitmap, isCameraFilter);
    }

    /**
     * Returns null when the asset cannot be opened or decoded. Any close failure is ignored, and
     * the stream is always closed.
     */
    private static Bitmap loadAssetBitmap(Context context, String path) {
        Bitmap sourceBitmap = null;
        InputStream imageStream = null;
        try {
            imageStream = context.getAssets().open(path);
            sourceBitmap = BitmapFactory.decodeStream(imageStream);
        } catch (IOException e) {

        } finally {
            if (imageStream != null) {
                try {
                    imageStream.close();
                } catch (IOException e) {
                }
            }
        }
        return sourceBitmap;
    }

    /**
     * Called from the setup thread and from panel callbacks. The list is built on the calling
     * thread and only assigned to `filterItems` and the adapter inside the posted runnable.
     */
    private void loadFilterList() {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        final List<TextSpanStyle> items = new ArrayList<>();
        // Position 0 is kept as a null entry ahead of the bold text entry and the filters.
        items.add(0, null);
        TextSpanStyle style = new TextSpanStyle();
        style.text = context.getString(R.string.dy);
        style.bold = true;
        items.add(style);

        List<TextSpanStyle> list = FilterManager.getFilterList(context);
        items.addAll(list);
        handler.post(new Runnable() {
            @Override
            public final void run() {
                filterItems = items;
                // The field and the adapter are updated together on the handler's thread, so each
                // rebuild replaces the whole list.
                adapter.setItems(filterItems, true);
                handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (getActivity() != null) {
                            if (getActivity().getIntent().hasExtra(cameraTabKey)) {
                                return;
                            }

                        }
                    }
                }, 200);
            }
        });
    }

    /**
     * Refreshes the adapter's VIP state and redraws every row, then forwards the event to the
     * online panel if it has been created.
     */
    public final void onOrderStart() {
        if (adapter != null) {
            adapter.updateVipState();
            adapter.notifyDataSetChanged();
        }
        if (editFragment != null) {
            editFragment.onOrderStart();
        }
    }

    @Override
    public final void onLocaleChanged(Locale newLocale) {
        super.onLocaleChanged(newLocale);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public final void showEditFragment() {
        if (editFragment != null) {
            // A refresh the panel deferred is applied once and then cleared before the panel is
            // shown again.
            if (editFragment.pendingRefresh) {
                editFragment.pendingRefresh = false;
                loadFilterList();
            }
        }
        if (editFragment == null) {
            addEditFragment();
        } else {
            // A panel that already exists is shown with the same enter and exit animations used
            // when it was first added.
            setFragmentVisibility(editFragment, R.anim.x, R.anim.a0, true);
        }
    }

    private void addEditFragment() {
        String tag = OnlineFilterFragment.class.getName();
        // Looks in the activity's fragment manager first, so a panel that survived recreation is
        // reused instead of a second one being added.
        editFragment = (OnlineFilterFragment) getActivity().getSupportFragmentManager().findFragmentByTag(tag);
        if (editFragment == null) {
            editFragment = OnlineFilterFragment.newInstance(photoPath);
            addFragmentWithAnim(editFragment, R.id.hl, R.anim.x, R.anim.a0, tag, true);
        }
        if (editListener != null) {
            // Registers the reload callback; `onDestroy` removes it, so the panel does not keep
            // calling into a destroyed fragment.
            editFragment.listeners.add(editListener);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (editFragment != null) {
            editFragment.listeners.remove(editListener);
        }
    }

    public interface OnFilterListener {
        void onFilterSelected(TextSpanStyle style);

        void onEditReset();

        void onSeekBarProgressChanged(int progress);

        void onSeekBarStopped(SeekBar seekBar);
    }

    /** Whether the online filter panel is on screen (CutpasteActivity's back handling). */
    public static boolean isPanelShown(OnlineFilterFragment panel) {
        return panel.isAdded() && !panel.isHidden();
    }

    public static CameraFilterFragment newInstance(String photoPath) {
        CameraFilterFragment fragment = new CameraFilterFragment();
        Bundle args = new Bundle();
        args.putString("photoPath", photoPath);
        // Always false here, so fragments made by this factory take the non-camera path in
        // `setSourceBitmap`.
        args.putBoolean("is_camera_filter", false);
        fragment.setArguments(args);
        return fragment;
    }
}
