/*
 * Hosts the crop and rotate panel of the image editor. Two tabs switch between a list of aspect
 * ratios and a rotation ruler; both feed the RotateCropImage view, and the view in turn reports
 * crop-scale changes back so the matching ratio stays highlighted. On confirm the chosen crop
 * scale is stored in public fields and the cropped bitmap is built on a new thread and handed to
 * the OnCropBitmapListener. restoreEdit reloads a saved EditCropBitmap and moves the ruler back to
 * its angle.
 */
package com.fenmevia.belribex.edit.panel;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.anim.FadeOutAnimator;
import com.fenmevia.belribex.edit.adapter.RatioAdapter;
import com.fenmevia.belribex.edit.cache.RecyclerCenterHelper;
import com.fenmevia.belribex.edit.entity.EditCropBitmap;
import com.fenmevia.belribex.edit.widget.RotateCropImage;
import com.fenmevia.belribex.edit.widget.scaleruler.RotateAngleRuler;
import com.fenmevia.belribex.edit.widget.scaleruler.RulerCallbacks;
import com.fenmevia.belribex.util.TabLayoutLayoutListener;
import com.belribex.commons.adapter.BaseRecyclerAdapter;

import java.util.List;
import java.util.Locale;

public class RotateCropFragment extends EditPanelFragment implements BaseRecyclerAdapter.OnItemClickListener {

    /**
     * Width part of the crop scale read from the edit bitmap in onConfirm; it stays 0 until a
     * confirm happens.
     */
    public int cropScaleW = 0;

    public int cropScaleH = 0;

    private RotateCropImage cropView;
    private RecyclerView ratioList;

    private FadeOutAnimator angleAnimator;
    private TextView angleText;

    private ViewGroup rotatePanel;
    private RotateAngleRuler angleRuler;

    private RatioAdapter ratioAdapter;

    /**
     * Optional receiver of the cropped bitmap; when null, onConfirm builds no bitmap at all.
     */
    public OnCropBitmapListener callback;

    public static RotateCropFragment newInstance() {
        Bundle args = new Bundle();
        RotateCropFragment fragment = new RotateCropFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.dv, container, false);
        this.onViewClick(root);
        return root;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    protected final void initPanelViews() {
        this.cropView = (RotateCropImage) this.rootView.findViewById(R.id.tt);
        this.ratioList = (RecyclerView) this.rootView.findViewById(R.id.we);
        this.rotatePanel = (ViewGroup) this.rootView.findViewById(R.id.qk);
        this.angleRuler = (RotateAngleRuler) this.rootView.findViewById(R.id.v6);
        this.angleText = (TextView) this.rootView.findViewById(R.id.a4v);
        this.angleAnimator = new FadeOutAnimator(this.angleText);
        // The listener removes itself first, so the label is placed once, after the ruler has a
        // real width. It centres the label over the ruler: a ruler at x 0 with width 1080 and a
        // label 100 wide gives x = 0 + 540 - 50 = 490.
        this.angleRuler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RotateCropFragment.this.angleRuler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                RotateCropFragment.this.angleText.setX(RotateCropFragment.this.angleRuler.getX() + RotateCropFragment.this.angleRuler.getWidth() / 2.0f - RotateCropFragment.this.angleText.getWidth() / 2.0f);
            }
        });

        this.cropView.setOnCropScaleChangeListener(new RotateCropImage.CropScaleListener() {
            @Override
            public void onCropScaleChanged(final int w, final int h) {
                // The loop does not break, so if several ratio items share the same width and
                // height the last one is selected. If none match, the current selection is left as
                // it is.
                final List<RatioAdapter.RatioItem> items = RotateCropFragment.this.ratioAdapter.items;
                for (int i = 0, size = items.size(); i < size; ++i) {
                    final RatioAdapter.RatioItem ri = items.get(i);
                    if (ri.width == w && ri.height == h) {
                        RotateCropFragment.this.ratioAdapter.setSelectedPosition(i);
                    }
                }
            }
        });

        final TabLayout tabLayout = (TabLayout) this.rootView.findViewById(R.id.zg);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.j6));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.kv));
        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new TabLayoutLayoutListener(tabLayout));
        // The listener is attached after both tabs are added, so the first tab's automatic
        // selection never reaches showTab; the explicit showTab(0) at the end covers that case.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                RotateCropFragment.this.showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {
            }
        });

        this.angleRuler.setCurrentScale(0.0f);
        this.angleRuler.setCallback(new RulerCallbacks.Listener() {
            @Override
            public void onAngleChanged(final float angle) {
                RotateCropFragment.this.cropView.setRotateAngle(angle);
                // Math.round gives a whole number of degrees for the label, so -12.6 is shown as
                // "-13°".
                RotateCropFragment.this.angleText.setText(String.format(Locale.getDefault(), "%d°", Math.round(angle)));
                final FadeOutAnimator animator = RotateCropFragment.this.angleAnimator;
                // A running fade is cancelled so that each new angle restarts the animation from 0
                // instead of overlapping the old run.
                if (animator.isStarted()) {
                    animator.cancel();
                }
                animator.setFloatValues(0.0f, 1.0f);
                animator.start();
            }

            @Override
            public void onAngleMoved(final float angle) {
                // While the ruler is being dragged the image and the label follow the angle, but
                // the fade animation is not restarted; that happens only in onAngleChanged.
                RotateCropFragment.this.cropView.setRotateAngle(angle);
                RotateCropFragment.this.angleText.setText(String.format(Locale.getDefault(), "%d°", Math.round(angle)));
            }

            @Override
            public void onAngleReset() {
                RotateCropFragment.this.angleAnimator.fadeOut();
            }
        });
        this.rootView.findViewById(R.id.d4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                com.growingio.android.sdk.b.g.ʻ(this, v);
                final RotateCropImage cv = RotateCropFragment.this.cropView;
                // Each tap turns the image a quarter turn and wraps at a full turn, so 270 becomes
                // (270 + 90) % 360 = 0.
                cv.setOrientation((cv.orientationAngle + 90) % 360);
            }
        });

        this.ratioAdapter = new RatioAdapter(this.getContext());
        this.ratioAdapter.setItems(RatioAdapter.RatioItem.createAllRatios(), true);
        this.ratioAdapter.setupRecyclerView(this.ratioList);
        // This fragment handles ratio clicks itself through onItemClick.
        this.ratioAdapter.onItemClickListener = this;

        showTab(0);
    }

    private void showTab(final int index) {
        // INVISIBLE rather than GONE keeps both panels in the layout, so switching tabs does not
        // change the panel height. Index 0 shows the ratio list and index 1 shows the rotate
        // panel.
        this.ratioList.setVisibility(index == 0 ? View.VISIBLE : View.INVISIBLE);
        this.rotatePanel.setVisibility(index == 1 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public final void initView() {
    }

    @Override
    protected final void onConfirm() {
        super.onConfirm();
        // The edit bitmap is captured before the view's bitmap is cleared. The worker thread below
        // crops from this captured object, not from the view.
        final EditCropBitmap editBitmap = this.cropView.getEditBitmap();
        this.cropScaleW = editBitmap.getCropScaleW();
        this.cropScaleH = editBitmap.getCropScaleH();
        this.cropView.setBitmap(null);
        if (this.callback != null) {
            // createCropBitmap runs on a new thread, and onBitmapReady is called on that thread,
            // not on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    RotateCropFragment.this.callback.onBitmapReady(editBitmap.createCropBitmap());
                }
            }).start();
        }
    }

    @Override
    protected final void onCancel() {
        super.onCancel();
        // Cancelling only clears the view's bitmap; the cropScaleW and cropScaleH values stay as
        // they were.
        this.cropView.setBitmap(null);
    }

    @Override
    public final void onItemClick(final View view, final int position) {
        final RatioAdapter.RatioItem item = this.ratioAdapter.items.get(position);
        // An item of -1 by -1 resets the crop view and puts the ruler back at 0 degrees. An item
        // with one dimension of 0 passes 0 by 0 as the scale. Any other item passes its own width
        // and height.
        if (item.width == -1 && item.height == -1) {
            this.cropView.reset();
            this.angleRuler.setCurrentScale(0.0f);
        } else if (item.width == 0 || item.height == 0) {
            this.cropView.setCropScale(0.0f, 0.0f);
        } else {
            this.cropView.setCropScale(item.width, item.height);
        }
        final float density = this.getActivity().getResources().getDisplayMetrics().density;
        // The 76 dp offset is converted to pixels with rounding, for example density 2 gives
        // (int)(152 + 0.5) = 152 px.
        RecyclerCenterHelper.scrollToCenter(this.ratioList, position, (int)(density * 76f + 0.5f), 0.0f);
    }

    public final void restoreEdit(final EditCropBitmap editBitmap) {
        // If the view has not been created yet, the saved edit is dropped. Posting to the root
        // view delays the load until the queued layout work has run.
        if (this.rootView != null) {
            this.rootView.post(new Runnable() {
                @Override
                public void run() {
                    RotateCropFragment.this.cropView.loadEditBitmap(editBitmap);
                    final float angle = editBitmap.getRotateAngle();
                    RotateCropFragment.this.angleRuler.setCurrentScale(angle);
                }
            });
        }
    }

    /**
     * Implementations are called from the worker thread started in onConfirm.
     */
    public interface OnCropBitmapListener {

        void onBitmapReady(Bitmap bitmap);
    }
}
