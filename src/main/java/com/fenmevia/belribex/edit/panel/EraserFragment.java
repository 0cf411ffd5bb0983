/*
 * Drives an editing panel for a sticker layer with three sub-panels, picked by a radio group: an
 * opacity slider, eraser tools with brush size and undo/redo, and a horizontal list of blend
 * modes. The fragment takes a StickerEditor from the hosting PhotoEditActivity and forwards each
 * control change to it, checking for a null editor before each call. restoreFromMask loads a copy
 * of the current sticker and seeds the controls from it. onConfirm commits the edit and onCancel
 * reverts it; both leave erase mode and return to the opacity sub-panel. A preview button opens,
 * or reuses, a FilterAdjustFragment fed with the mask's bitmap.
 */
package com.fenmevia.belribex.edit.panel;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.edit.PhotoEditActivity;
import com.fenmevia.belribex.edit.adapter.TypeLabelAdapter;
import com.fenmevia.belribex.edit.cache.RecyclerCenterHelper;
import com.fenmevia.belribex.edit.widget.AdjustBar;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.util.DrawableBuilder;
import com.belribex.belribex.StickerEditor;
import com.belribex.belribex.model.StickerLayer;
import com.belribex.belribex.view.BaseSticker;
import com.belribex.belribex.view.EraserView;

/**
 * The view fields are filled in initPanelViews, while stickerEditor and currentMask may stay null
 * and are checked before use.
 */
public class EraserFragment extends EditPanelFragment {
    private Group modeGroup;
    private TypeLabelAdapter blendAdapter;
    /**
     * Copy of the sticker being edited, set by restoreFromMask; while it is null, openPreview
     * applies no bitmap and the title keeps its default.
     */
    private StickerLayer currentMask;
    TextView indicatorText;
    private ImageView redoButton;
    private TextView titleText;
    private ImageView undoButton;
    private RecyclerView blendList;
    /**
     * Pixels per dp, used to turn the 72 dp scroll offset in selectBlendMode into pixels.
     */
    private float density;
    private AdjustBar opacityBar;
    /**
     * Set from PhotoEditActivity in onAttach, or again in onCreateView after recreation; under any
     * other host it stays null, and every use in this class checks for that.
     */
    StickerEditor stickerEditor;
    /**
     * Passed on to FilterAdjustFragment.newInstance when the preview panel is first created.
     */
    private String intentType;
    private AdjustBar sizeBar;

    /**
     * The fragment must be built here, because onCreateView and initView read this arguments key
     * without checking that arguments exist.
     */
    public static EraserFragment newInstance(String type) {
        Bundle args = new Bundle();
        EraserFragment fragment = new EraserFragment();
        args.putString("intent_extra_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.e5, container, false);
        // On recreation the editor is fetched again from the host activity.
        if (savedInstanceState != null && (getActivity() instanceof PhotoEditActivity)) {
            this.stickerEditor = ((PhotoEditActivity) getActivity()).stickerEditor;
        }
        onViewClick(view);
        density = getResources().getDisplayMetrics().density;
        intentType = getArguments().getString("intent_extra_type");
        return view;
    }

    @Override
    protected final void initPanelViews() {
        this.titleText = (TextView) this.rootView.findViewById(R.id.a5a);
        this.titleText.setText(R.string.kx);
        this.indicatorText = (TextView) this.rootView.findViewById(R.id.a3o);
        this.opacityBar = (AdjustBar) this.rootView.findViewById(R.id.wx);
        this.opacityBar.setIndicatorView(this.indicatorText);
        this.modeGroup = (Group) this.rootView.findViewById(R.id.i3);
        this.undoButton = (ImageView) this.rootView.findViewById(R.id.belribex_whitelist_iv_eraser_undo);
        this.redoButton = (ImageView) this.rootView.findViewById(R.id.belribex_whitelist_iv_eraser_redo);
        this.sizeBar = (AdjustBar) this.rootView.findViewById(R.id.belribex_whitelist_sb_eraser_size);
        this.sizeBar.setIndicatorView(this.indicatorText);
        // The size bar works on a 0..100 scale and starts at its minimum, so its listener in
        // setupClickListeners receives progress in that range.
        this.sizeBar.setMin(0.0F);
        this.sizeBar.setMax(100.0F);
        this.sizeBar.setCenterProgress(this.sizeBar.getMin());
        this.blendList = (RecyclerView) this.rootView.findViewById(R.id.vj);
        DrawableBuilder.StateListBuilder undoDrawableBuilder = new DrawableBuilder.StateListBuilder();
        // Each list pairs a negated state_enabled entry for disabled views with a plain one for
        // enabled views.
        undoDrawableBuilder.states.add(new int[]{-android.R.attr.state_enabled});
        undoDrawableBuilder.drawables.add(getActivity().getResources().getDrawable(R.drawable.ig));
        undoDrawableBuilder.states.add(new int[]{android.R.attr.state_enabled});
        undoDrawableBuilder.drawables.add(getActivity().getResources().getDrawable(R.drawable.ih));
        StateListDrawable undoBg = undoDrawableBuilder.build();
        DrawableBuilder.StateListBuilder redoDrawableBuilder = new DrawableBuilder.StateListBuilder();
        redoDrawableBuilder.states.add(new int[]{-android.R.attr.state_enabled});
        redoDrawableBuilder.drawables.add(getActivity().getResources().getDrawable(R.drawable.ie));
        redoDrawableBuilder.states.add(new int[]{android.R.attr.state_enabled});
        redoDrawableBuilder.drawables.add(getActivity().getResources().getDrawable(2131165464));
        this.redoButton.setImageDrawable(redoDrawableBuilder.build());
        // Both start disabled; setButtonsEnabled is the only method in this class that changes
        // them afterwards.
        this.redoButton.setEnabled(false);
        this.undoButton.setImageDrawable(undoBg);
        this.undoButton.setEnabled(false);
        this.opacityBar.setOnChangeListener(new AdjustBar.OnChangeListener() {
            @Override
            public final void onProgressChanged(AdjustBar adjustBar, float percent, boolean fromUser) {
                // Only drags by the user reach the editor, so a change reported with fromUser
                // false, such as one made by code, is not sent back as a new transparency.
                if (fromUser) {
                    // The bar's 0..1 range maps to a transparency of 0.03..1.
                    float progress = ((percent * 97.0f) + 3.0f) / 100.0f;
                    // The indicator shows the raw bar position as 0..100, so 0.5 shows 50.
                    EraserFragment.this.indicatorText.setText(String.valueOf((int) (100.0f * percent)));
                    if (EraserFragment.this.stickerEditor != null) {
                        // Example: percent 0.5 gives (48.5 + 3) / 100 = 0.515.
                        EraserFragment.this.stickerEditor.setStickerTransparency(progress);
                    }
                }
            }

            @Override
            public final void onStartTrackingTouch(AdjustBar adjustBar) {
                // When a drag starts, the indicator shows the position on the 3..100 scale, so
                // progress 0.5 shows 51.
                EraserFragment.this.indicatorText.setText(String.valueOf((int) ((adjustBar.getProgress() * 97.0f) + 3.0f)));
            }

            @Override
            public final void onStopTrackingTouch() {
            }
        });
        // setupClickListeners uses undoButton, redoButton and sizeBar, so it must run after those
        // lookups above.
        setupClickListeners();
        setupBlendList();
        ((RadioGroup) this.rootView.findViewById(R.id.u9)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup group, int checkedId) {
                com.growingio.android.sdk.b.g.ʻ(group);
                // Each radio button maps to one sub-panel index; any other id leaves the panels
                // unchanged.
                switch (checkedId) {
                    case R.id.tk:
                        EraserFragment.this.showPanel(2);
                        return;
                    case R.id.tn:
                        EraserFragment.this.showPanel(1);
                        return;
                    case R.id.tr:
                        EraserFragment.this.showPanel(0);
                        return;
                    default:
                        return;
                }
            }
        });
        this.rootView.findViewById(R.id.tp).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                com.growingio.android.sdk.b.g.ʻ(this, v);
                EraserFragment.this.openPreview();
            }
        });
        // Start on the opacity sub-panel with its radio button checked and both history buttons
        // off; restoreFromMask, onCancel and onConfirm repeat this same reset.
        showPanel(0);
        ((RadioButton) this.rootView.findViewById(R.id.tr)).setChecked(true);
        setButtonsEnabled(false, false);
    }

    @Override
    public final void initView() {
        // Repeats the density and type reads that onCreateView does.
        this.density = getResources().getDisplayMetrics().density;
        this.intentType = getArguments().getString("intent_extra_type");
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Any other context leaves stickerEditor unchanged.
        if (context instanceof PhotoEditActivity) {
            this.stickerEditor = ((PhotoEditActivity) context).stickerEditor;
        }
    }

    @Override
    protected final boolean usesFullHeight() {
        return true;
    }

    /**
     * Copies the editor's current sticker, seeds the opacity, size and blend controls from the
     * copy, then resets the sub-panel, buttons and title.
     */
    public final void restoreFromMask() {
        int title;
        if (this.stickerEditor != null) {
            this.currentMask = this.stickerEditor.duplicateCurrentSticker();
            // With no sticker to copy there is nothing to edit, so the panel cancels itself and
            // returns before the title is set.
            if (this.currentMask == null) {
                onCancel();
                return;
            }
            StickerLayer sticker = this.currentMask;
            float opacity = sticker.getTransparent();
            int blendMode = sticker.getBlendMode();
            // This reverses the opacity listener's mapping: transparency 0.515 gives (51.5 - 3) /
            // 97 = 0.5.
            this.opacityBar.setProgress(((opacity * 100.0f) - 3.0f) / 97.0f);
            this.sizeBar.resetProgress();
            if (this.blendAdapter != null) {
                // indexOf boxes blendMode and compares by value; a mode not among the twelve
                // offered gives -1 and leaves the previous highlight in place.
                int idx = this.blendAdapter.items.indexOf(blendMode);
                if (idx >= 0) {
                    selectBlendMode(idx);
                }
            }
        }
        showPanel(0);
        ((RadioButton) this.rootView.findViewById(R.id.tr)).setChecked(true);
        setButtonsEnabled(false, false);
        TextView textView = this.titleText;
        // Keys ending in "_5" get the other title; a missing mask or key falls back to the default
        // title set in initPanelViews.
        if (this.currentMask == null || this.currentMask.getKey() == null || !this.currentMask.getKey().endsWith("_5")) {
            title = R.string.kx;
        } else {
            title = R.string.kr;
        }
        textView.setText(title);
    }

    @Override
    protected final void onCancel() {
        // Eraser flags are cleared and sticker switching is re-enabled before revertEdit, so the
        // editor leaves erase mode before its changes are rolled back.
        super.onCancel();
        if (this.stickerEditor != null) {
            StickerEditor editor = this.stickerEditor;
            editor.erasingSticker = false;
            editor.updateEraserVisibility(false, false);
            editor.maskController.setCanChangeSticker(true);
            this.stickerEditor.revertEdit();
        }
        showPanel(0);
        ((RadioButton) this.rootView.findViewById(R.id.tr)).setChecked(true);
        setButtonsEnabled(false, false);
    }

    @Override
    protected final void onConfirm() {
        super.onConfirm();
        // Same teardown as onCancel, except that commitEdit(true) keeps the edits.
        if (this.stickerEditor != null) {
            StickerEditor editor = this.stickerEditor;
            editor.erasingSticker = false;
            editor.updateEraserVisibility(false, false);
            editor.maskController.setCanChangeSticker(true);
            this.stickerEditor.commitEdit(true);
        }
        showPanel(0);
        ((RadioButton) this.rootView.findViewById(R.id.tr)).setChecked(true);
        setButtonsEnabled(false, false);
    }

    /**
     * The enabled state also picks the icon from the state lists built in initPanelViews.
     */
    public final void setButtonsEnabled(boolean canUndo, boolean canRedo) {
        if (canUndo) {
            this.undoButton.setEnabled(true);
        } else {
            this.undoButton.setEnabled(false);
        }
        if (canRedo) {
            this.redoButton.setEnabled(true);
        } else {
            this.redoButton.setEnabled(false);
        }
    }

    private void setupClickListeners() {
        this.undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                com.growingio.android.sdk.b.g.ʻ(this, v);
                // History is an index into the stroke list: the first undoIndex strokes are
                // applied, so stepping back one and reapplying hides the newest stroke. The main
                // eraser view serves erase mode and sticker editing; in every other case the
                // sticker eraser view is used.
                if (EraserFragment.this.undoButton.isEnabled() && EraserFragment.this.stickerEditor != null) {
                    StickerEditor stickerEditor = EraserFragment.this.stickerEditor;
                    if (stickerEditor.eraserMode || stickerEditor.editingSticker) {
                        EraserView eraserView = stickerEditor.eraserView;
                        // At index 0 nothing is left to undo, and the click does nothing.
                        if (eraserView.undoIndex > 0) {
                            eraserView.undoIndex = eraserView.undoIndex - 1;
                            eraserView.applyStrokes();
                            return;
                        }
                        return;
                    }
                    EraserView eraserView = stickerEditor.stickerEraserView;
                    if (eraserView.undoIndex > 0) {
                        eraserView.undoIndex = eraserView.undoIndex - 1;
                        eraserView.applyStrokes();
                    }
                }
            }
        });
        this.redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                com.growingio.android.sdk.b.g.ʻ(this, v);
                if (EraserFragment.this.redoButton.isEnabled() && EraserFragment.this.stickerEditor != null) {
                    StickerEditor stickerEditor = EraserFragment.this.stickerEditor;
                    if (stickerEditor.eraserMode || stickerEditor.editingSticker) {
                        EraserView eraserView = stickerEditor.eraserView;
                        // Redo stops at strokes.size(), where every recorded stroke is applied
                        // again; for example, with 3 strokes and index 1, two redos restore all
                        // three.
                        if (eraserView.undoIndex < eraserView.strokes.size()) {
                            eraserView.undoIndex++;
                            eraserView.applyStrokes();
                            return;
                        }
                        return;
                    }
                    EraserView eraserView = stickerEditor.stickerEraserView;
                    if (eraserView.undoIndex < eraserView.strokes.size()) {
                        eraserView.undoIndex++;
                        eraserView.applyStrokes();
                    }
                }
            }
        });
        this.sizeBar.setOnChangeListener(new AdjustBar.OnChangeListener() {
            @Override
            public final void onProgressChanged(AdjustBar adjustBar, float percent, boolean fromUser) {
                // The indicator shows the incoming value truncated to an int.
                EraserFragment.this.indicatorText.setText(String.valueOf((int) percent));
                // Progress 0..100 is scaled by 0.5 x 1.3 x 1.2 = 0.78 and truncated, so 100 gives
                // 78, 10 gives 7 and 1 gives 0.
                int strokeSize = (int) ((((adjustBar.getProgress() / 2.0f) * 1.3f) * 1.2f) + 0.0f);
                // The stroke is never narrower than one pixel.
                if (strokeSize <= 0) {
                    strokeSize = 1;
                }
                if (EraserFragment.this.stickerEditor != null) {
                    EraserFragment.this.stickerEditor.setStrokeWidth(strokeSize);
                }
            }

            @Override
            public final void onStartTrackingTouch(AdjustBar adjustBar) {
                EraserFragment.this.indicatorText.setText(String.valueOf((int) adjustBar.getProgress()));
            }

            @Override
            public final void onStopTrackingTouch() {
            }
        });
    }

    private void setupBlendList() {
        // The list's own size does not depend on its items, so adapter changes need no relayout of
        // the RecyclerView itself.
        this.blendList.setHasFixedSize(true);
        this.blendList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        this.blendAdapter = new TypeLabelAdapter(getActivity());
        this.blendAdapter.onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(View v, int position) {
                // The row is highlighted first, then the mode goes to the controller's current
                // sticker; with no current sticker, only the highlight changes.
                EraserFragment.this.selectBlendMode(position);
                if (EraserFragment.this.stickerEditor != null) {
                    StickerEditor stickerEditor = EraserFragment.this.stickerEditor;
                    // Adapter positions follow the order in which the ids are added below, so
                    // reordering those calls changes which mode each row applies.
                    int blendMode = ((Integer) EraserFragment.this.blendAdapter.items.get(position)).intValue();
                    BaseSticker currentSticker = stickerEditor.maskController.getCurrentSticker();
                    if (currentSticker != null) {
                        stickerEditor.setStickerBlendMode(currentSticker, blendMode);
                    }
                }
            }
        };
        // Blend mode ids offered in the list.
        this.blendAdapter.addItem(Integer.valueOf(1), false);
        this.blendAdapter.addItem(Integer.valueOf(4), false);
        this.blendAdapter.addItem(Integer.valueOf(5), false);
        this.blendAdapter.addItem(Integer.valueOf(8), false);
        this.blendAdapter.addItem(Integer.valueOf(9), false);
        this.blendAdapter.addItem(Integer.valueOf(12), false);
        this.blendAdapter.addItem(Integer.valueOf(13), false);
        this.blendAdapter.addItem(Integer.valueOf(14), false);
        this.blendAdapter.addItem(Integer.valueOf(15), false);
        this.blendAdapter.addItem(Integer.valueOf(17), false);
        this.blendAdapter.addItem(Integer.valueOf(18), false);
        this.blendAdapter.addItem(Integer.valueOf(27), false);
        // The adapter is attached only after all twelve ids are in place.
        this.blendList.setAdapter(this.blendAdapter);
    }

    // 0: opacity bar, 1: eraser tools, 2: blend mode list.
    private void showPanel(int panel) {
        // All three views are hidden first, so a valid index leaves exactly one visible and any
        // other index leaves none; INVISIBLE keeps the bar and list in the layout, while the group
        // is removed with GONE.
        this.opacityBar.setVisibility(View.INVISIBLE);
        this.modeGroup.setVisibility(View.GONE);
        this.blendList.setVisibility(View.INVISIBLE);
        switch (panel) {
            case 0:
                this.opacityBar.setVisibility(View.VISIBLE);
                // The opacity and blend sub-panels both leave erase mode and unlock the mask
                // controller.
                if (this.stickerEditor != null) {
                    StickerEditor editor = this.stickerEditor;
                    editor.erasingSticker = false;
                    editor.updateEraserVisibility(false, false);
                    editor.maskController.setLocked(false);
                    return;
                }
                return;
            case 1:
                this.modeGroup.setVisibility(View.VISIBLE);
                if (this.stickerEditor != null) {
                    // Only the eraser sub-panel starts an edit session, which commitEdit in
                    // onConfirm or revertEdit in onCancel later ends.
                    this.stickerEditor.beginEdit();
                    return;
                }
                return;
            case 2:
                this.blendList.setVisibility(View.VISIBLE);
                if (this.stickerEditor != null) {
                    StickerEditor editor = this.stickerEditor;
                    editor.erasingSticker = false;
                    editor.updateEraserVisibility(false, false);
                    editor.maskController.setLocked(false);
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void selectBlendMode(int position) {
        // The 72 dp offset is converted to pixels with density before the item is centred.
        RecyclerCenterHelper.scrollToCenter(this.blendList, position, 72.0f * this.density, 0.0f);
        // The old position is notified before the new one is stored, so both rows redraw: the
        // previous highlight clears and the new one appears.
        this.blendAdapter.notifyItemRangeChanged(this.blendAdapter.selectedPosition, 1);
        this.blendAdapter.selectedPosition = position;
        this.blendAdapter.notifyItemRangeChanged(this.blendAdapter.selectedPosition, 1);
    }

    public final void openPreview() {
        String tag = FilterAdjustFragment.class.getName();
        // Looking the panel up by its class-name tag lets repeated taps reuse one instance instead
        // of adding new fragments.
        FilterAdjustFragment panel = (FilterAdjustFragment) getActivity().getSupportFragmentManager().findFragmentByTag(tag);
        if (panel == null) {
            panel = FilterAdjustFragment.newInstance(this.intentType);
            addFragmentWithAnim(panel, R.id.q9, 0, 0, tag, false);
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof PhotoEditActivity) {
            // The listener is set again on every open, including for a panel that was reused.
            panel.listener = ((PhotoEditActivity) activity).editListener;
        } else {
            panel.listener = null;
        }
        if (this.currentMask != null) {
            // The mask image is decoded from its file path on the calling thread; without a loaded
            // mask no bitmap is applied.
            panel.applyBitmap(BitmapFactory.decodeFile(this.currentMask.getPath()));
        }
        panel.title = "2";
        if (this.listener != null) {
            // The owning listener is told about the panel before reset runs.
            this.listener.onPanelOpened(panel);
        }
        // reset runs last, after the bitmap, title and listener are in place.
        panel.reset();
    }
}
