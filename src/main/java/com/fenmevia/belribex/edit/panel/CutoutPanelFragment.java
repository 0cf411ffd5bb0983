/*
 * Hosts the cutout editor: the user paints or erases a mask on a CutoutView, or picks a shape
 * mode, and confirm passes the cutout bitmap to editCallback. The CutoutView reports undo and redo
 * availability, its transform and its bitmap through a listener. The fragment mirrors these onto
 * the undo and redo buttons and onto a PlaybackView that shares the same Picture and previews the
 * current viewport. Views must be bound through onViewClick before initView runs, because initView
 * reads the stroke bar and the cutout view. Brush and eraser each keep their own 0–100 slider
 * position, which maps onto a stroke width between minStrokeWidth and maxStrokeWidth.
 */
package com.fenmevia.belribex.edit.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.edit.BitmapCallback;
import com.fenmevia.belribex.edit.adapter.CutoutIconAdapter;
import com.fenmevia.belribex.edit.widget.AdjustBar;
import com.fenmevia.belribex.edit.widget.CutoutView;
import com.fenmevia.belribex.edit.widget.zoom.CutoutViewportController;
import com.fenmevia.belribex.edit.widget.zoom.PlaybackView;
import com.fenmevia.belribex.edit.widget.zoom.ZoomAnimator;
import com.fenmevia.belribex.edit.widget.zoom.ZoomTouchListener;
import com.belribex.commons.adapter.BaseRecyclerAdapter;

import java.util.List;

public class CutoutPanelFragment extends EditPanelFragment implements View.OnClickListener {
    /**
     * Null until initPanelViews binds it from the inflated layout.
     */
    public CutoutView cutoutView;
    private AdjustBar adjustBar;
    private TextView indicatorText;
    private CutoutIconAdapter toolAdapter;
    private FrameLayout container;
    private TextView modeLabel;
    private TextView hintText;
    private ImageView undoButton;
    private ImageView redoButton;
    private RecyclerView toolList;
    private PlaybackView playbackView;
    private Picture picture;
    private CutoutView.CutoutMode currentMode;
    /**
     * Becomes true on the first undo or redo state report from the cutout view. Until then the
     * eraser tool is refused and the hint stays visible. Only resetCutout sets it back to false.
     */
    private boolean userDrew = false;
    /**
     * Slider positions from 0 to 100, kept separately for brush and eraser, so switching tools
     * restores each tool's own width.
     */
    private int daubProgress = 50;
    private int eraserProgress = 50;
    private CutoutViewportController zoomHelper;
    /**
     * Stroke width bounds in pixels, set in initView from 20dp and 60dp; both are zero before
     * initView runs.
     */
    private int maxStrokeWidth;
    private int minStrokeWidth;
    /**
     * Set by the owner of the panel; while it is null, confirm and cancel do nothing.
     */
    BitmapCallback editCallback;

    public static CutoutPanelFragment newInstance() {
        Bundle args = new Bundle();
        CutoutPanelFragment fragment = new CutoutPanelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the panel to its first state: it clears the drawing, shows the hint again, hides
     * undo and redo and puts both tools at the middle width. The stroke width is set here directly
     * because setMode does nothing when the mode is already DAUB.
     */
    public final void resetCutout() {
        cutoutView.reset();
        userDrew = false;
        hintText.setVisibility(View.VISIBLE);
        undoButton.setVisibility(View.INVISIBLE);
        redoButton.setVisibility(View.INVISIBLE);
        daubProgress = 50;
        eraserProgress = 50;
        adjustBar.setProgress(50);
        // Middle of the range, matching progress 50; at density 2 this is (40 + 120) / 2 = 80 px.
        int width = (minStrokeWidth + maxStrokeWidth) / 2;
        cutoutView.setStrokeWidth(width);
        setMode(CutoutView.CutoutMode.DAUB, 1);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.fenmevia.belribex.R.layout.dx, container, false);
        // Order matters: onViewClick binds the views through initPanelViews, and initView needs
        // adjustBar and cutoutView.
        onViewClick(rootView);
        initView();
        return rootView;
    }

    @Override
    protected final void initPanelViews() {
        container = (FrameLayout) rootView.findViewById(com.fenmevia.belribex.R.id.gm);
        adjustBar = (AdjustBar) rootView.findViewById(com.fenmevia.belribex.R.id.wu);
        indicatorText = (TextView) rootView.findViewById(com.fenmevia.belribex.R.id.a3o);
        adjustBar.setIndicatorView(indicatorText);
        modeLabel = (TextView) rootView.findViewById(com.fenmevia.belribex.R.id.a5_);
        hintText = (TextView) rootView.findViewById(com.fenmevia.belribex.R.id.a5a);
        hintText.setText(com.fenmevia.belribex.R.string.jh);
        undoButton = (ImageView) rootView.findViewById(com.fenmevia.belribex.R.id.og);
        redoButton = (ImageView) rootView.findViewById(com.fenmevia.belribex.R.id.nv);
        toolList = (RecyclerView) rootView.findViewById(com.fenmevia.belribex.R.id.vy);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        playbackView = (PlaybackView) rootView.findViewById(com.fenmevia.belribex.R.id.t6);
        cutoutView = (CutoutView) rootView.findViewById(com.fenmevia.belribex.R.id.eu);
        // Reports from the cutout view drive the undo and redo toolbar and the PlaybackView
        // preview.
        cutoutView.setCallback(new CutoutView.CutoutListener() {
            @Override
            public final void onUndoStateChanged(boolean canUndo) {
                // The first report of either kind shows the undo and redo buttons and hides the
                // hint; later reports only update the enabled state.
                if (!userDrew) {
                    hintText.setVisibility(View.INVISIBLE);
                    undoButton.setVisibility(View.VISIBLE);
                    redoButton.setVisibility(View.VISIBLE);
                    userDrew = true;
                }
                setUndoEnabled(canUndo);
            }

            @Override
            public final void onRedoStateChanged(boolean canRedo) {
                if (!userDrew) {
                    hintText.setVisibility(View.INVISIBLE);
                    undoButton.setVisibility(View.VISIBLE);
                    redoButton.setVisibility(View.VISIBLE);
                    userDrew = true;
                }
                setRedoEnabled(canRedo);
            }

            @Override
            public final void onTransformChanged(float left, float top, float width, float height) {
                // The view reports a width and height, but offsetRect stores right and bottom, so
                // each is added to left or top.
                playbackView.offsetRect.set(left, top, left + width, top + height);
            }

            @Override
            public final void onCutoutRectChanged(float left, float top, float right, float bottom) {
                ZoomTouchListener touchListener = cutoutView.getTouchListener();
                ZoomAnimator.TransformState fitParams = cutoutView.getFitCenterParams();
                // The preview offset is the fit-centre translation minus the current translation,
                // and its scale is the current scale relative to the fit scale. For example, fit
                // translateX 40 with current 100 gives dx = -60, and fit scale 0.5 with current
                // scale 2 gives 4.
                float dx = -(touchListener.translation.x - fitParams.translateX);
                float dy = -(touchListener.translation.y - fitParams.translateY);
                float scale = touchListener.scaleX / fitParams.scaleX;
                PlaybackView view = playbackView;
                view.frameRect.set(left, top, right, bottom);
                view.translateX = dx;
                view.translateY = dy;
                view.scale = scale;
                playbackView.invalidate();
            }

            @Override
            public final void onBitmapChanged(Bitmap bitmap) {
                playbackView.setBitmap(bitmap);
            }
        });
        cutoutView.setDrawingCacheEnabled(true);
        cutoutView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Zoom control works on the cutout view together with the preview's parent view.
        zoomHelper = new CutoutViewportController(cutoutView, (View) playbackView.getParent());
        // The cutout view and the preview receive one Picture object, so both draw from the same
        // recording.
        picture = new Picture();
        cutoutView.setPicture(picture);
        playbackView.setPicture(picture);
        // Posted so the size is read on a later message, after layout, rather than during
        // onCreateView, where getWidth and getHeight still return 0.
        cutoutView.post(new Runnable() {
            @Override
            public final void run() {
                PlaybackView view = playbackView;
                int width = cutoutView.getWidth();
                int height = cutoutView.getHeight();
                view.baseWidth = width;
                view.baseHeight = height;
            }
        });
    }

    @Override
    public final void initView() {
        float minDp = 20;
        float maxDp = 60;
        float density;
        Context context = getContext();
        density = context.getResources().getDisplayMetrics().density;
        // Converts dp to px with rounding: at density 2, 20dp gives (int)(40 + 0.5) = 40 px and
        // 60dp gives 120 px.
        minStrokeWidth = (int) ((minDp * density) + 0.5F);
        context = getContext();
        density = context.getResources().getDisplayMetrics().density;
        maxStrokeWidth = (int) ((maxDp * density) + 0.5F);

        adjustBar.setProgress(daubProgress);
        int width = (maxStrokeWidth + minStrokeWidth) / 2;
        cutoutView.setStrokeWidth(width);

        adjustBar.setOnChangeListener(new AdjustBar.OnChangeListener() {
            @Override
            public final void onStartTrackingTouch(AdjustBar seekBar) {
                indicatorText.setText(String.valueOf((int) seekBar.getProgress()));
            }

            @Override
            public final void onProgressChanged(AdjustBar seekBar, float progress, boolean fromUser) {
                indicatorText.setText(String.valueOf((int) progress));
                // Linear map from 0–100 onto the width range: at density 2, progress 25 gives 0.25
                // * 80 + 40 = 60 px. The position is stored only for the brush or eraser mode;
                // shape modes store nothing.
                cutoutView.setStrokeWidth((int) (((progress / 100.0F) * (maxStrokeWidth - minStrokeWidth)) + minStrokeWidth));
                if (currentMode == CutoutView.CutoutMode.DAUB) {
                    daubProgress = (int) progress;
                } else if (currentMode == CutoutView.CutoutMode.ERASER) {
                    eraserProgress = (int) progress;
                }
            }

            @Override
            public final void onStopTrackingTouch() {
            }
        });

        toolAdapter = new CutoutIconAdapter(getContext());
        List<CutoutIconAdapter.IconBean> iconList = CutoutIconAdapter.Companion.createIconList();
        toolAdapter.setItems(iconList, false);
        toolAdapter.onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(View view, int position) {
                // The mode comes from the tapped icon's bean. The eraser is refused with a short
                // toast until userDrew is set; every other mode switches right away.
                CutoutView.CutoutMode mode = ((CutoutIconAdapter.IconBean) toolAdapter.items.get(position)).getType();
                if (mode == CutoutView.CutoutMode.ERASER && !userDrew) {
                    Toast toast = Toast.makeText(getActivity(),
                            getResources().getString(R.string.bi), Toast.LENGTH_SHORT);
                    toast.show();
                    com.growingio.android.sdk.b.g.ʻ(toast);
                } else {
                    setMode(mode, position);
                }
            }
        };
        toolList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        toolList.addItemDecoration((RecyclerView.ItemDecoration) toolAdapter.getMItemDecoration(), -1);
        toolList.setAdapter(toolAdapter);
        toolList.setItemAnimator(null);

        // This first call always applies, since currentMode starts null; it highlights the brush
        // and sets its width.
        setMode(CutoutView.CutoutMode.DAUB, 1);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Drops any listener the base onAttach took from the host activity, so this panel sends no
        // close or slide events; its results go only through editCallback.
        listener = null;
    }

    /**
     * Cancel and confirm replace the base behaviour without calling it. Cancel reports completion
     * without a bitmap, and confirm passes the cutout bitmap.
     */
    @Override
    protected final void onCancel() {
        if (editCallback != null) {
            editCallback.onComplete();
        }
    }

    @Override
    protected final void onConfirm() {
        if (editCallback != null) {
            editCallback.onBitmapPair(cutoutView.getCutoutBitmap());
        }
    }

    @Override
    public final void setContentHeight(final int height) {
        super.setContentHeight(height);
        // Also resizes the container. While no view exists, the base class posts the retry.
        // Only a new height asks for a layout, as in the base class, so the layout can settle.
        if (container != null) {
            if (container.getLayoutParams().height != height) {
                container.getLayoutParams().height = height;
                container.requestLayout();
            }
        }
    }

    @Override
    public void onClick(View v) {
        com.growingio.android.sdk.b.g.ʻ(this, v);
        // Only the undo and redo buttons use this fragment as their click listener; these ids are
        // the ones used to find those buttons.
        switch (v.getId()) {
            case R.id.og:
                cutoutView.undo();
                break;
            case R.id.nv:
                cutoutView.redo();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when mode is already current, so repeated taps on the selected tool keep its
     * width. position is the adapter row to highlight. Brush and eraser show the slider and
     * restore their own width. Shape modes hide the slider and label and keep the previous width.
     */
    public final void setMode(CutoutView.CutoutMode mode, int position) {
        if (currentMode != mode) {
            currentMode = mode;
            cutoutView.setMode(mode);
            // toolAdapter is null if this runs before initView creates it.
            if (toolAdapter != null) {
                toolAdapter.selectItem(position);
            }
            switch (mode) {
                case DAUB:
                    adjustBar.setVisibility(View.VISIBLE);
                    adjustBar.setProgress(daubProgress);
                    cutoutView.setStrokeWidth((int) (((daubProgress / 100.0F) * (maxStrokeWidth - minStrokeWidth)) + minStrokeWidth));
                    modeLabel.setVisibility(View.VISIBLE);
                    break;
                case ERASER:
                    adjustBar.setVisibility(View.VISIBLE);
                    adjustBar.setProgress(eraserProgress);
                    cutoutView.setStrokeWidth((int) (((eraserProgress / 100.0F) * (maxStrokeWidth - minStrokeWidth)) + minStrokeWidth));
                    modeLabel.setVisibility(View.VISIBLE);
                    break;
                case CIRCULAR:
                case CLOUD:
                case FLOWER:
                case LOVE:
                case RECTANGULAR:
                case STARS:
                    adjustBar.setVisibility(View.INVISIBLE);
                    modeLabel.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets the enabled flag and the matching icon together; it runs on every undo availability
     * report from the cutout view.
     */
    public final void setUndoEnabled(boolean enabled) {
        if (enabled) {
            undoButton.setEnabled(true);
            undoButton.setImageResource(com.fenmevia.belribex.R.drawable.jl);
        } else {
            undoButton.setEnabled(false);
            undoButton.setImageResource(com.fenmevia.belribex.R.drawable.jk);
        }
    }

    public final void setRedoEnabled(boolean enabled) {
        if (enabled) {
            redoButton.setEnabled(true);
            redoButton.setImageResource(com.fenmevia.belribex.R.drawable.jj);
        } else {
            redoButton.setEnabled(false);
            redoButton.setImageResource(com.fenmevia.belribex.R.drawable.ji);
        }
    }
}
