/*
 * Lets the user put a border around an image by choosing a stroke style, a color and a width, and
 * hands the drawn result back through a BitmapCallback. A StrokeView is created in code and placed
 * on a tiled background, and the styles are parsed from a JSON asset into a horizontal list whose
 * first entry is null and means no border. Picking a style sets the StrokeView's mode, color and
 * width and shows or hides the color picker and adjust bar by applying one of two ConstraintSets.
 * The adjust bar's 0–100 progress is mapped onto a pixel width range derived from screen density.
 * initView uses the views that initPanelViews looks up, so those lookups must happen first.
 */
package com.fenmevia.belribex.edit.panel;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.base.BaseActivity;
import com.fenmevia.belribex.edit.BitmapCallback;
import com.fenmevia.belribex.edit.adapter.ThumbnailAdapter;
import com.fenmevia.belribex.edit.entity.StrokeStyle;
import com.fenmevia.belribex.edit.widget.AdjustBar;
import com.fenmevia.belribex.edit.widget.ColorPickerListView;
import com.fenmevia.belribex.edit.widget.StrokeView;
import com.fenmevia.belribex.widget.TiledBackgroundDrawable;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.util.AssetReader;

import java.io.IOException;
import java.util.List;

public class BorderFragment extends EditPanelFragment {

    private FrameLayout container;
    private ConstraintLayout root;
    private TextView indicatorText;
    private AdjustBar adjustBar;
    private RecyclerView strokeList;

    public StrokeView strokeView;
    private ColorPickerListView colorPicker;
    private ThumbnailAdapter adapter;
    BitmapCallback callback;

    /**
     * Fraction of strokeWidth given to the fixed second line of double-frame styles. It is 0 until
     * a type 3 style is picked, and only reset sets it back to 0.
     */
    private float fixedLinePercentage = 0f;
    /**
     * Set in initView from 3dp and 30dp; at density 3 they are 9 and 90 pixels.
     */
    private int minStrokeWidth;
    private int maxStrokeWidth;
    private int strokeWidth;
    /**
     * Both sets start as copies of root's constraints, taken in initPanelViews. Each is then
     * changed only for the views that show or hide the picker.
     */
    private android.support.constraint.ConstraintSet showConstraints = new android.support.constraint.ConstraintSet();
    private android.support.constraint.ConstraintSet hideConstraints = new android.support.constraint.ConstraintSet();

    public static BorderFragment newInstance() {
        Bundle bundle = new Bundle();
        BorderFragment fragment = new BorderFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Restores the defaults: the no-border entry is selected, the picker is hidden, the color is
     * black, the width matches progress 50 and the fixed line is 0. Within this class, only the
     * onReady callback dismisses the loading indicator shown here.
     */
    public final void reset() {
        ((BaseActivity) getActivity()).showLoading();
        strokeView.setDraw(false);
        hideColorPicker();
        colorPicker.setSelectColor(Color.BLACK);
        // The old position is redrawn first to drop its highlight, then the new one is redrawn to
        // show it.
        int previousPosition = adapter.selectedPosition;
        adapter.notifyItemChanged(previousPosition);
        adapter.selectedPosition = 0;
        adapter.notifyItemChanged(0);
        strokeList.scrollToPosition(0);
        strokeView.setStrokeMode(StrokeView.StrokeMode.NORMAL);
        adjustBar.setProgress(50);
        // Matches the width initView sets for progress 50; with min 9 and max 90, that is
        // (int)(9 + 0.5 * 81) = 49.
        strokeWidth = (int) (minStrokeWidth + 0.5f * (maxStrokeWidth - minStrokeWidth));
        strokeView.setStrokeWidth(strokeWidth);
        fixedLinePercentage = 0f;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.e7, container, false);
        onViewClick(v);
        initView();
        return v;
    }

    @Override
    protected final void initPanelViews() {
        container = rootView.findViewById(R.id.gm);
        indicatorText = rootView.findViewById(R.id.a3o);
        adjustBar = rootView.findViewById(R.id.wu);
        adjustBar.setIndicatorView(indicatorText);
        root = rootView.findViewById(R.id.q5);
        ((TextView) rootView.findViewById(R.id.a5a)).setText(R.string.l7);
        colorPicker = rootView.findViewById(R.id.ep);
        strokeList = rootView.findViewById(R.id.wl);
        // Built in code rather than inflated, and added to container to fill it.
        strokeView = new StrokeView(getContext());
        ((BaseActivity) getActivity()).showLoading();
        strokeView.setCallback(new StrokeView.OnReadyListener() {
            @Override
            public final void onReady() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        strokeView.invalidate();
                        ((BaseActivity) getActivity()).dismissLoading();
                    }
                });
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        TiledBackgroundDrawable drawable = new TiledBackgroundDrawable(getActivity());
        container.setBackground(drawable);
        container.addView(strokeView, params);

        // Cloned after all views are in place, so both sets describe the inflated layout.
        showConstraints.clone(root);
        hideConstraints.clone(root);
    }

    @Override
    public final void initView() {
        // Adding 0.5 before the int cast rounds to the nearest pixel. At density 2.75, 3dp gives
        // (int)(8.25 + 0.5) = 8 and 30dp gives (int)(82.5 + 0.5) = 83.
        minStrokeWidth = (int) (3f * getContext().getResources().getDisplayMetrics().density + 0.5f);
        maxStrokeWidth = (int) (30f * getContext().getResources().getDisplayMetrics().density + 0.5f);
        adjustBar.setProgress(50);

        strokeWidth = (int) (minStrokeWidth + 0.5f * (maxStrokeWidth - minStrokeWidth));
        adjustBar.setOnChangeListener(new AdjustBar.OnChangeListener() {
            @Override
            public void onProgressChanged(AdjustBar bar, float progress, boolean fromUser) {
                indicatorText.setText(String.valueOf((int) progress));
                // Progress is a float, so the division keeps its fraction; with min 9 and max 90,
                // progress 50 gives (int)(9 + 0.5 * 81) = 49. The range is min to max.
                strokeWidth = (int) (minStrokeWidth + progress / 100 * (maxStrokeWidth - minStrokeWidth));
                strokeView.setStrokeWidth(strokeWidth);
                // The fixed line keeps the same share of the width as the width changes. With a
                // percentage of 0 it is 0.
                strokeView.setFixedStrokeWidth((int) (strokeWidth * fixedLinePercentage));
            }

            @Override
            public void onStartTrackingTouch(AdjustBar bar) {
                indicatorText.setText(String.valueOf((int) bar.getProgress()));
            }

            @Override
            public void onStopTrackingTouch() {

            }
        });
        // If the asset could not be read, the adapter gets null and the click handler below does
        // nothing beyond moving the highlight.
        final List<StrokeStyle> strokeItems = loadStrokeItems(getActivity());
        if (strokeItems != null) {
            // the first entry stands for "no border"
            strokeItems.add(0, null);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        adapter = new ThumbnailAdapter(getActivity());
        adapter.setItems(strokeItems, false);
        adapter.onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Moves the highlight in the same way reset does.
                int previousPosition = adapter.selectedPosition;
                adapter.notifyItemChanged(previousPosition);
                adapter.selectedPosition = position;
                adapter.notifyItemChanged(position);
                if (strokeItems != null) {
                    // The list holds the inserted null at index 0, so adapter positions and list
                    // indexes match.
                    StrokeStyle style = (StrokeStyle) strokeItems.get(position);
                    if(style == null){
                        hideColorPicker();
                        strokeView.setStrokeMode(StrokeView.StrokeMode.NORMAL);
                    }
                    else {
                        // Types 0 to 3 select frame, spacing frame, dotted line and double frame.
                        // Any other type leaves the mode and the picker as they were.
                        if (style.getType() == 0) {
                            showColorPicker();
                            strokeView.setStrokeMode(StrokeView.StrokeMode.FRAME);
                            strokeView.setStrokeColor(colorPicker.getColor());
                            strokeView.setStrokeWidth(strokeWidth);
                        } else if (style.getType() == 1) {
                            showColorPicker();
                            strokeView.setStrokeMode(StrokeView.StrokeMode.SPACING_FRAME);
                            strokeView.setStrokeColor(colorPicker.getColor());
                            strokeView.setStrokeWidth(strokeWidth);
                        } else if (style.getType() == 2) {
                            showColorPicker();
                            strokeView.setStrokeMode(StrokeView.StrokeMode.DOTTED_LINE);
                            strokeView.setStrokeColor(colorPicker.getColor());
                            strokeView.setStrokeWidth(strokeWidth);
                        } else if (style.getType() == 3) {
                            showColorPicker();
                            // Position 0 puts the fixed line inside and uses the percentage as
                            // given; any other position puts it outside and uses the complement.
                            // With width 49 and a percentage of 0.3, the inside case gives
                            // (int)(49 * 0.3) = 14 and the outside case gives (int)(49 * 0.7) =
                            // 34.
                            if (style.getFixedLinePosition() == 0) {
                                strokeView.setStrokeMode(StrokeView.StrokeMode.INSIDE_DOUBLE_FRAME);
                                fixedLinePercentage = style.getFixedLinePercentage();
                            } else {
                                strokeView.setStrokeMode(StrokeView.StrokeMode.OUTSIDE_DOUBLE_FRAME);
                                fixedLinePercentage = 1f - style.getFixedLinePercentage();
                            }
                            strokeView.setStrokeColor(colorPicker.getColor());
                            strokeView.setStrokeWidth(strokeWidth);
                            // The asset's color string must be in a form Color.parseColor accepts,
                            // or it throws IllegalArgumentException.
                            strokeView.setFixedColor(Color.parseColor(style.getFixedColor()));
                            strokeView.setFixedStrokeWidth((int) (strokeWidth * fixedLinePercentage));
                        }
                        // On the first real style picked, the picker is forced to black and that
                        // color is applied to the stroke, replacing whatever color the picker
                        // held.
                        if (firstSelection) {
                            colorPicker.setSelectColor(Color.BLACK);
                            strokeView.setStrokeColor(colorPicker.getColor());
                            firstSelection = false;
                        }
                    }
                }
            }
        };
        strokeList.setAdapter(adapter);
        strokeList.setLayoutManager(layoutManager);

        // Color changes go straight to the StrokeView whatever style is selected.
        colorPicker.setCallback(new ColorPickerListView.Callback() {
            @Override
            public void onColorSelected(int color) {
                strokeView.setStrokeColor(color);
            }
        });
    }

    // Reads the stroke styles from the bundled asset; null if the asset cannot be read.
    private static List<StrokeStyle> loadStrokeItems(Context context) {
        String s = null;
        try {
            // A null byte array becomes an empty string. An IOException leaves s null, so the
            // method returns null.
            byte[] bytes = AssetReader.readStreamBytes(context.getAssets().open("f/f.json"));
            s = null == bytes ? "" : new String(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (s != null) {
            // The anonymous TypeToken subclass keeps the List<StrokeStyle> element type for Gson.
            return new Gson().fromJson(s, new TypeToken<List<StrokeStyle>>() {
            }.getType());
        }
        return null;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Clears the inherited listener after the base class attaches.
        listener = null;
    }

    @Override
    protected final void onCancel() {
        // Cancel only reports completion and passes no bitmap.
        if (callback != null) {
            callback.onComplete();
        }
    }

    @Override
    protected final void onConfirm() {
        // Confirm passes the StrokeView's current bitmap; without a callback nothing happens.
        if (callback != null) {
            callback.onBitmap(strokeView.getStrokeBitmap());
        }
    }

    @Override
    public final void setContentHeight(final int height) {
        super.setContentHeight(height);
        // While no view exists, the base class posts the retry.
        // Only a new height asks for a layout, as in the base class, so the layout can settle.
        if (container != null) {
            // Comparing first avoids a layout pass when the height has not changed.
            if (container.getLayoutParams().height != height) {
                container.getLayoutParams().height = height;
                container.requestLayout();
            }
        }
    }

    public final void showColorPicker() {
        colorPicker.setVisibility(View.VISIBLE);
        // Shows the adjust bar (wu) and o9, and ties the top of the stroke list (wl) to the bottom
        // of o9. In ConstraintSet, 3 is TOP and 4 is BOTTOM.
        showConstraints.setVisibility(R.id.o9, View.VISIBLE);
        showConstraints.setVisibility(R.id.wu, View.VISIBLE);
        showConstraints.connect(R.id.wl, 3, R.id.o9, 4, 0);
        showConstraints.applyTo(root);
    }

    public final void hideColorPicker() {
        // INVISIBLE keeps the hidden views' space. The list is instead re-anchored to the top of
        // root (q5) below, so it moves up.
        colorPicker.setVisibility(View.INVISIBLE);
        hideConstraints.setVisibility(R.id.o9, View.INVISIBLE);
        hideConstraints.setVisibility(R.id.wu, View.INVISIBLE);
        hideConstraints.connect(R.id.wl, 3, R.id.q5, 3, 0);
        hideConstraints.applyTo(root);
    }

    /**
     * Read and cleared by the style click handler in initView.
     */
    boolean firstSelection = true;
}
