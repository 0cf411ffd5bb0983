/*
 * Turns five seek bars into calls on an AdjustListener for size, spacing, opacity, rotation and
 * offset, and switches between a basic and an advanced set of controls. onCreateView binds the
 * views through onViewClick before initView attaches listeners. Size and spacing share state with
 * applySizeAndSpacing. The listeners store the last value they sent in sizeRatio and spacingRatio,
 * and the stop-touch handlers set the adjusted flags. Those flags decide whether
 * applySizeAndSpacing resends the stored values or builds pixel maxima from screen density and
 * moves the bars to their defaults.
 */
package com.fenmevia.belribex.pins;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.base.BaseFragment;

import java.util.Locale;

/**
 * Sliders that forward their values to AdjustListener. Size and spacing remember whether the user
 * has moved them, so applySizeAndSpacing can resend them or reset them.
 */
public class PinsAdjustFragment extends BaseFragment {

    /**
     * Written and read only inside setAdvancedMode.
     */
    private boolean advancedMode = false;

    /**
     * Package-private so other code can set it. Every send is null-checked, so values produced
     * while it is null are dropped, not queued.
     */
    AdjustListener adjustListener;

    /**
     * These three are shown in basic mode and hidden in advanced mode, and the two advanced
     * controls below do the opposite.
     */
    private View basicControlOne;
    private View basicControlTwo;
    private View basicControlThree;
    private View advancedControlOne;
    private View advancedControlTwo;

    private SeekBar sizeSeekBar;
    private SeekBar thicknessSeekBar;
    private SeekBar opacitySeekBar;
    private SeekBar rotationSeekBar;
    private SeekBar offsetSeekBar;

    /**
     * Both maxima stay 0 until applySizeAndSpacing sets the defaults. While maxSize is 0, the bars send
     * the raw 0..1 ratio instead of pixels.
     */
    private int maxSize = 0, maxSpacing = 0;
    /**
     * Default pixel values, kept only to work out each bar's starting progress in
     * applySizeAndSpacing.
     */
    private int sizeValue = 0, spacingValue = 0;
    /**
     * Last value sent for size and spacing: whole pixels once the matching maximum is set,
     * otherwise a 0..1 ratio. applySizeAndSpacing resends these when the matching flag is set.
     */
    private float sizeRatio = 0, spacingRatio = 0;
    /**
     * Set when the user lets go of the matching bar, and by useQuarterSize for size. Nothing in
     * this class clears them.
     */
    private boolean sizeAdjusted = false, spacingAdjusted = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dj, container, false);
        // Here onViewClick only binds views. It must run before initView, which uses the bars it
        // finds.
        onViewClick(v);
        initView();
        return v;
    }

    @Override
    public void onViewClick(View v) {
        basicControlOne = v.findViewById(R.id.r9);
        basicControlTwo = v.findViewById(R.id.ra);
        basicControlThree = v.findViewById(R.id.r2);
        advancedControlOne = v.findViewById(R.id.r0);
        advancedControlTwo = v.findViewById(R.id.rd);
        sizeSeekBar = v.findViewById(R.id.xl);
        thicknessSeekBar = v.findViewById(R.id.xm);
        opacitySeekBar = v.findViewById(R.id.xj);
        rotationSeekBar = v.findViewById(R.id.xi);
        offsetSeekBar = v.findViewById(R.id.xn);
    }

    @Override
    public void initView() {
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With maxSize 72 and progress 26, ratio is 0.26 and size truncates 18.72 to 18,
                // so 18 is sent. While maxSize is still 0, 0.26 is sent instead.
                float ratio = progress / 100.0f;
                float size = (int) (maxSize * ratio);
                sizeRatio = maxSize != 0 ? size : ratio;
                if (adjustListener != null) {
                    adjustListener.onSizeChanged(sizeRatio);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                com.growingio.android.sdk.b.g.ʻ(seekBar);
                // Marks the size as user-chosen, so applySizeAndSpacing resends sizeRatio instead of
                // resetting the bar.
                sizeAdjusted = true;
            }
        });
        thicknessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float ratio = progress / 100.0f;
                float spacing = (int) (maxSpacing * ratio);
                // While maxSpacing is 0, the raw ratio is sent. Otherwise spacing is sent in whole
                // pixels, so maxSpacing 32 at progress 20 gives 6.
                spacingRatio = maxSpacing != 0 ? spacing : ratio;
                if (adjustListener != null) {
                    adjustListener.onSpacingChanged(spacingRatio);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                com.growingio.android.sdk.b.g.ʻ(seekBar);
                spacingAdjusted = true;
            }
        });
        // Opacity, rotation and offset pass the raw progress through unscaled, so their range is
        // the bar's own maximum. None of them touch the adjusted flags.
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (adjustListener != null) {
                    adjustListener.onOpacityChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                com.growingio.android.sdk.b.g.ʻ(seekBar);
            }
        });
        rotationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (adjustListener != null) {
                    adjustListener.onRotationChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                com.growingio.android.sdk.b.g.ʻ(seekBar);
            }
        });
        offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (adjustListener != null) {
                    adjustListener.onOffsetChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                com.growingio.android.sdk.b.g.ʻ(seekBar);
            }
        });
    }

    /**
     * Requires an attached fragment with its view created, since it reads getActivity() and moves
     * the bars. Each call while a flag is clear recomputes that maximum and resets that bar.
     */
    public final void applySizeAndSpacing() {
        if (sizeAdjusted) {
            if (adjustListener != null) {
                adjustListener.onSizeChanged(sizeRatio);
            }
        } else {
            // Set to default
            maxSize = (int) (getActivity().getResources().getDisplayMetrics().density * 36.0f + 0.5f);
            // maxSize is 36 dp rounded to pixels. At density 2 that is 72, sizeValue is (int)
            // 18.72 = 18, and progress is (int) (1800 / 72) = 25.
            sizeValue = (int) (maxSize * 0.26);
            int progress = (int) (sizeValue * 100.0f / maxSize);
            // setProgress reaches the listener above when the value changes, which sends (int) (72
            // * 0.25) = 18. sizeAdjusted stays false because no touch ended.
            sizeSeekBar.setProgress(progress);
        }

        if (spacingAdjusted) {
            if (adjustListener != null) {
                adjustListener.onSpacingChanged(spacingRatio);
            }
        } else {
            // Set to default
            maxSpacing = (int) (getActivity().getResources().getDisplayMetrics().density * 16.0f + 0.5f);
            // maxSpacing is 16 dp in pixels. At density 2 it is 32, spacingValue is (int) 6.4 = 6,
            // and progress is (int) 18.75 = 18.
            spacingValue = (int) (maxSpacing * 0.2);
            int progress = (int) (spacingValue * 100.0f / maxSpacing);
            // Through the listener, that progress sends (int) (32 * 0.18) = 5, because the
            // progress was truncated before the pixels were worked out again.
            thicknessSeekBar.setProgress(progress);
        }
    }

    /**
     * Call only after onCreateView has bound the controls. The two groups get opposite
     * visibilities, so only one group shows at a time.
     */
    public final void setAdvancedMode(boolean b) {
        advancedMode = b;
        if (advancedMode) {
            basicControlOne.setVisibility(View.GONE);
            basicControlTwo.setVisibility(View.GONE);
            basicControlThree.setVisibility(View.GONE);
            advancedControlOne.setVisibility(View.VISIBLE);
            advancedControlTwo.setVisibility(View.VISIBLE);
        } else {
            basicControlOne.setVisibility(View.VISIBLE);
            basicControlTwo.setVisibility(View.VISIBLE);
            basicControlThree.setVisibility(View.VISIBLE);
            advancedControlOne.setVisibility(View.GONE);
            advancedControlTwo.setVisibility(View.GONE);
        }
    }

    public final void useQuarterSize() {
        // Sends a quarter of maxSize in whole pixels, or 0.25 while maxSize is 0. The bar does not
        // move, and since the size is marked adjusted, later applySizeAndSpacing calls resend this value.
        sizeRatio = maxSize != 0 ? (int) (maxSize * 0.25f) : 0.25f;
        if (adjustListener != null) {
            adjustListener.onSizeChanged(sizeRatio);
        }
        sizeAdjusted = true;
    }

    @Override
    public void onLocaleChanged(Locale locale) {
        super.onLocaleChanged(locale);
    }

    /**
     * Size and spacing arrive either as pixels or as 0..1 ratios, depending on whether the maxima
     * are set. Opacity receives the bar's int progress widened to float.
     */
    public interface AdjustListener {
        void onSizeChanged(float val);

        void onRotationChanged(int val);

        void onSpacingChanged(float val);

        void onOffsetChanged(int val);

        void onOpacityChanged(float val);
    }
}
