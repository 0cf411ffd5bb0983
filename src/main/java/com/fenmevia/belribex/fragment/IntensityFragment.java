/*
 * Hosts a horizontal tab list of image adjustments and two intensity controls for the selected
 * one. Creating the view finds the widgets, builds nine EffectParams tabs and attaches listeners.
 * Tapping a tab stores it in selectedEffect and shows either a plain SeekBar or a
 * StartPointSeekBar, depending on whether the effect is double-ended. Moving either bar writes the
 * value into selectedEffect, reports it to effectListener and shows a percentage bubble above the
 * track. A message posted to BubbleHideHandler hides the bubble 1.5 s after the last change.
 */
package com.fenmevia.belribex.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.growingio.android.sdk.b.g;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.adapter.ToolTabAdapter;
import com.fenmevia.belribex.base.BaseFragment;
import com.fenmevia.belribex.entity.EffectParams;
import com.fenmevia.belribex.util.GridSpacingDecoration;
import com.fenmevia.belribex.widget.StartPointSeekBar;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.base.SafeHandler;
import com.belribex.commons.util.DrawableBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IntensityFragment extends BaseFragment {
    /**
     * Set from outside; while it is null, changes are stored but not reported.
     */
    public OnEffectChangeListener effectListener;
    private ToolTabAdapter effectAdapter;
    /**
     * The nine effects built by setupEffects, in tab order; the adapter receives this list.
     */
    private List<EffectParams> effects;
    /**
     * Created with the fragment, so it exists before showBubble posts any message.
     */
    private Handler handler = new BubbleHideHandler(this);
    private RelativeLayout bubbleLayout;
    private RelativeLayout swatchLayout;
    /**
     * Null until a tab is tapped; the bar listeners write intensities into this object.
     */
    EffectParams selectedEffect;
    private TextView percentText;
    private SeekBar intensitySeekBar;
    private RecyclerView recyclerView;
    private StartPointSeekBar startPointSeekBar;

    /**
     * Handles the hide message posted by showBubble; handleTargetMessage casts its target to
     * IntensityFragment, the type given to the constructor.
     */
    static final class BubbleHideHandler extends SafeHandler {
        public BubbleHideHandler(IntensityFragment target) {
            super(target);
        }

        private static void hideBubble(IntensityFragment ref, Message msg) {
            switch (msg.what) {
                // Message 1 is the only code handled: it hides the bubble, and any other code is
                // ignored.
                case 1:
                    ref.bubbleLayout.setVisibility(View.GONE);
                    return;
                default:
                    return;
            }
        }

        @Override
        public final void handleTargetMessage(Object ref, Message msg) {
            hideBubble((IntensityFragment) ref, msg);
        }
    }

    public interface OnEffectChangeListener {
        /**
         * intensity is the plain bar's progress, or the double-ended percent truncated to an int.
         */
        void onEffectChanged(EffectParams effectParams, int intensity);
    }

    public static IntensityFragment newInstance() {
        return new IntensityFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it; the container only supplies layout params.
        View contentView = inflater.inflate(R.layout.d9, container, false);
        // Must run before the listeners are set, because it assigns intensitySeekBar and
        // startPointSeekBar.
        onViewClick(contentView);
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so a setProgress call that changes the value also updates
                // the effect, notifies the listener and shows the bubble.
                if (IntensityFragment.this.selectedEffect != null) {
                    IntensityFragment.this.selectedEffect.setIntensity(progress);
                }
                // The listener is called only when an effect is selected.
                if (!(IntensityFragment.this.effectListener == null || IntensityFragment.this.selectedEffect == null)) {
                    IntensityFragment.this.effectListener.onEffectChanged(IntensityFragment.this.selectedEffect, progress);
                }
                showBubble(progress, false);
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
                g.ʻ(seekBar);
            }
        });
        this.startPointSeekBar.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(float percent) {
                if (IntensityFragment.this.selectedEffect != null) {
                    IntensityFragment.this.selectedEffect.setIntensity(percent);
                }
                if (IntensityFragment.this.effectListener != null) {
                    IntensityFragment.this.effectListener.onEffectChanged(IntensityFragment.this.selectedEffect, (int) percent);
                }
                // The float percent is truncated toward zero, so -12.7 becomes -12, and the bubble
                // uses the double-ended mapping in showBubble.
                showBubble((int) percent, true);
            }
        });
        return contentView;
    }

    @Override
    public final void onViewClick(View view) {
        // recyclerView must be assigned before setupEffects, which attaches the adapter to it.
        this.recyclerView = (RecyclerView) view.findViewById(R.id.u3);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        setupEffects();
        this.intensitySeekBar = (SeekBar) view.findViewById(R.id.xk);
        // The bubble views must exist before any progress change calls showBubble.
        initPreviewViews(view);
        this.startPointSeekBar = (StartPointSeekBar) view.findViewById(R.id.yr);
    }

    private void initPreviewViews(View parent) {
        this.bubbleLayout = (RelativeLayout) parent.findViewById(R.id.ut);
        this.swatchLayout = (RelativeLayout) parent.findViewById(R.id.us);
        DrawableBuilder builder = new DrawableBuilder();
        builder.solidColor = Color.parseColor("#000000");
        builder.gradientColors = null;
        // Converts 6 dp to whole pixels with rounding; at density 3 this gives 18 + 0.5 = 18.5,
        // truncated to 18.
        builder.cornerRadius = (int) ((getActivity().getResources().getDisplayMetrics().density * 6.0f) + 0.5f);
        GradientDrawable drawable = builder.build();
        // setBackground exists from API 16; older releases only have setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.swatchLayout.setBackground(drawable);
        } else {
            this.swatchLayout.setBackgroundDrawable(drawable);
        }
        this.percentText = (TextView) parent.findViewById(R.id.a69);
    }

    private void showBubble(int progress, boolean doubleEnded) {
        // Each call shows the bubble again and restarts its hide timer.
        bubbleLayout.setVisibility(View.VISIBLE);
        // Track width in pixels is the screen width less 36 sp; half of targetViewSize (48 sp) is
        // subtracted later so the bubble is centred on the value.
        int viewWidth = screenWidth - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 36.0f,
                getActivity().getResources().getDisplayMetrics());
        int targetViewSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 48.0f,
                getActivity().getResources().getDisplayMetrics());
        String percent = progress + "%";
        percentText.setText(percent);
        // Double-ended values are shifted into 0 to 100: progress -40 becomes (-40 + 100) / 2 =
        // 30, and 100 stays 100.
        int position = doubleEnded ? (progress + 100) / 2 : progress;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bubbleLayout.getLayoutParams();
        float fraction = position / 100.0f;
        // Keep the bubble between 8% and 92% of the track width
        if (fraction < 0.08) {
            fraction = 0.08f;
        }
        // With a 1000 px track and a 144 px targetViewSize, 30% gives 0.30 × 1000 − 72 = 228; 0%
        // is clamped to 8% and gives 8; 100% is clamped to 92% and gives 848.
        params.leftMargin = (int) ((fraction > 0.92f ? 0.92f : fraction) * viewWidth - targetViewSize / 2);
        bubbleLayout.setLayoutParams(params);
        // Removing the pending message first means only the latest change's 1500 ms timer hides
        // the bubble.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 1500L);
    }

    @Override
    public final void initView() {
        // Installs the same two listeners as onCreateView, replacing any already set; both bars
        // must already be found.
        this.intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (IntensityFragment.this.selectedEffect != null) {
                    IntensityFragment.this.selectedEffect.setIntensity(progress);
                }
                if (!(IntensityFragment.this.effectListener == null || IntensityFragment.this.selectedEffect == null)) {
                    IntensityFragment.this.effectListener.onEffectChanged(IntensityFragment.this.selectedEffect, progress);
                }
                showBubble(progress, false);
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
                g.ʻ(seekBar);
            }
        });
        this.startPointSeekBar.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(float percent) {
                if (IntensityFragment.this.selectedEffect != null) {
                    IntensityFragment.this.selectedEffect.setIntensity(percent);
                }
                if (IntensityFragment.this.effectListener != null) {
                    IntensityFragment.this.effectListener.onEffectChanged(IntensityFragment.this.selectedEffect, (int) percent);
                }
                showBubble((int) percent, true);
            }
        });
    }

    private void setupEffects() {
        // Builds the tabs in a fixed order; each gets a mode number, a label string, selected and
        // normal icons, and a flag for double-ended intensity.
        this.effects = new ArrayList<>();
        EffectParams brightness = new EffectParams();
        brightness.setMode(10);
        brightness.setResId(R.string.ah);
        brightness.setSelectedDrawableId(R.drawable.qb);
        brightness.setNormalDrawableId(R.drawable.qa);
        // Double-ended effects (brightness, contrast, contour, shade and edgeParams) use the
        // StartPointSeekBar; the other four use the plain SeekBar.
        brightness.setDoubleEndIntensity(true);
        this.effects.add(brightness);
        EffectParams exposure = new EffectParams();
        exposure.setMode(11);
        exposure.setResId(R.string.ai);
        exposure.setSelectedDrawableId(R.drawable.q6);
        exposure.setNormalDrawableId(R.drawable.q5);
        exposure.setDoubleEndIntensity(false);
        this.effects.add(exposure);
        EffectParams temperature = new EffectParams();
        temperature.setMode(9);
        temperature.setResId(R.string.aq);
        temperature.setSelectedDrawableId(R.drawable.ql);
        temperature.setNormalDrawableId(R.drawable.qk);
        temperature.setDoubleEndIntensity(false);
        this.effects.add(temperature);
        EffectParams contrast = new EffectParams();
        contrast.setMode(2);
        contrast.setResId(R.string.aj);
        contrast.setSelectedDrawableId(R.drawable.q8);
        contrast.setNormalDrawableId(R.drawable.q7);
        contrast.setDoubleEndIntensity(true);
        this.effects.add(contrast);
        EffectParams contour = new EffectParams();
        contour.setMode(3);
        contour.setResId(R.string.ak);
        contour.setSelectedDrawableId(R.drawable.q_);
        contour.setNormalDrawableId(R.drawable.q9);
        contour.setDoubleEndIntensity(true);
        this.effects.add(contour);
        EffectParams shade = new EffectParams();
        shade.setMode(6);
        shade.setResId(R.string.am);
        shade.setSelectedDrawableId(R.drawable.qf);
        shade.setNormalDrawableId(R.drawable.qe);
        shade.setDoubleEndIntensity(true);
        this.effects.add(shade);
        EffectParams saturability = new EffectParams();
        saturability.setMode(8);
        saturability.setResId(R.string.an);
        saturability.setSelectedDrawableId(R.drawable.qh);
        saturability.setNormalDrawableId(R.drawable.qg);
        saturability.setDoubleEndIntensity(false);
        this.effects.add(saturability);
        EffectParams sharpness = new EffectParams();
        sharpness.setMode(7);
        sharpness.setResId(R.string.ao);
        sharpness.setSelectedDrawableId(R.drawable.qj);
        sharpness.setNormalDrawableId(R.drawable.qi);
        sharpness.setDoubleEndIntensity(false);
        this.effects.add(sharpness);
        EffectParams edgeParams = new EffectParams();
        edgeParams.setMode(5);
        edgeParams.setResId(R.string.ap);
        edgeParams.setSelectedDrawableId(R.drawable.qn);
        edgeParams.setNormalDrawableId(R.drawable.qm);
        edgeParams.setDoubleEndIntensity(true);
        this.effects.add(edgeParams);
        // The adapter's item list is filled by setItems below.
        this.effectAdapter = new ToolTabAdapter(this, getActivity());
        this.effectAdapter.onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(View v, int position) {
                IntensityFragment.this.effectAdapter.setSelectedPosition(position);
                // The selected effect is read from the adapter's own item list at the tapped
                // position.
                IntensityFragment.this.selectedEffect = (EffectParams) IntensityFragment.this.effectAdapter.items.get(position);
                if (IntensityFragment.this.effectListener != null) {
                    OnEffectChangeListener listener = IntensityFragment.this.effectListener;
                    EffectParams effectParams = IntensityFragment.this.selectedEffect;
                }
                if (IntensityFragment.this.selectedEffect.isDoubleEndIntensity()) {
                    // INVISIBLE keeps the hidden bar's space in the layout, so switching bars does
                    // not shift the views around it.
                    IntensityFragment.this.intensitySeekBar.setVisibility(View.INVISIBLE);
                    IntensityFragment.this.startPointSeekBar.setProgress(IntensityFragment.this.selectedEffect.getIntensity());
                    IntensityFragment.this.startPointSeekBar.setVisibility(View.VISIBLE);
                    return;
                }
                IntensityFragment.this.startPointSeekBar.setVisibility(View.INVISIBLE);
                // The float intensity is truncated to an int; if this changes the progress,
                // onProgressChanged runs, reports the value and shows the bubble.
                IntensityFragment.this.intensitySeekBar.setProgress((int) IntensityFragment.this.selectedEffect.getIntensity());
                IntensityFragment.this.intensitySeekBar.setVisibility(View.VISIBLE);
            }
        };
        this.recyclerView.setAdapter(this.effectAdapter);
        this.effectAdapter.setItems(this.effects, true);
        // 6 sp and 9 sp are converted to pixels for the item decoration's spacing.
        int edge = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6.0f, getActivity().getResources().getDisplayMetrics());
        int sideMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9.0f, getActivity().getResources().getDisplayMetrics());
        this.recyclerView.addItemDecoration(new GridSpacingDecoration(sideMargin, 0, sideMargin, 0, edge, 0, edge, 0));
    }

    @Override
    public final void onLocaleChanged(Locale locale) {
        super.onLocaleChanged(locale);
        // The adapter exists only after setupEffects has run; notifying it rebinds every tab so
        // the labels are drawn again after the locale change.
        if (this.effectAdapter != null) {
            this.effectAdapter.notifyDataSetChanged();
        }
    }
}
