package com.fenmevia.belribex.edit;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.bumptech.glide.Glide;
import com.caverock.androidsvg.SVG;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.SaveActivity;
import com.fenmevia.belribex.SelectPhotoActivity;
import com.fenmevia.belribex.base.BaseActivity;
import com.fenmevia.belribex.edit.cache.TextStyleHelper;
import com.fenmevia.belribex.edit.entity.AssetsBean;
import com.fenmevia.belribex.edit.entity.BackgroundBean;
import com.fenmevia.belribex.edit.entity.BackgroundCategory;
import com.fenmevia.belribex.edit.entity.BorderGroup;
import com.fenmevia.belribex.edit.entity.BorderItem;
import com.fenmevia.belribex.edit.entity.EditCropBitmap;
import com.fenmevia.belribex.edit.entity.FilterCategory;
import com.fenmevia.belribex.edit.entity.LayerItem;
import com.fenmevia.belribex.edit.entity.StickerCategory;
import com.fenmevia.belribex.edit.entity.StickerInfo;
import com.fenmevia.belribex.edit.entity.TextStyleGroup;
import com.fenmevia.belribex.edit.entity.TextStyleItem;
import com.fenmevia.belribex.edit.panel.BackgroundFragment;
import com.fenmevia.belribex.edit.panel.EditPanelFragment;
import com.fenmevia.belribex.edit.panel.EditToolbarFragment;
import com.fenmevia.belribex.edit.panel.EraserFragment;
import com.fenmevia.belribex.edit.panel.FilterAdjustFragment;
import com.fenmevia.belribex.edit.panel.FilterAdjustFragment2;
import com.fenmevia.belribex.edit.panel.HaloListFragment;
import com.fenmevia.belribex.edit.panel.IntensityPanelFragment;
import com.fenmevia.belribex.edit.panel.LayerPanelFragment;
import com.fenmevia.belribex.edit.panel.MaskFragment;
import com.fenmevia.belribex.edit.panel.RotateCropFragment;
import com.fenmevia.belribex.edit.panel.StickerPanelFragment;
import com.fenmevia.belribex.edit.panel.TextMaterialFragment;
import com.fenmevia.belribex.edit.panel.TextStyleFragment;
import com.fenmevia.belribex.edit.widget.EditTextDialog;
import com.fenmevia.belribex.entity.MediaItem;
import com.fenmevia.belribex.util.FileUtils;
import com.fenmevia.belribex.util.StickerFileHelper;
import com.fenmevia.belribex.util.VipManager;
import com.belribex.belribex.CaptureBitmapTask;
import com.belribex.belribex.EditCallback;
import com.belribex.belribex.RecolorLayerTask;
import com.belribex.belribex.StickerEditor;
import com.belribex.belribex.data.ExportConfig;
import com.belribex.belribex.model.BackgroundResource;
import com.belribex.belribex.model.ProjectTemplate;
import com.belribex.belribex.model.StickerLayer;
import com.belribex.belribex.model.StyleTextLayer;
import com.belribex.belribex.util.ProjectBuilder;
import com.belribex.belribex.view.BaseSticker;
import com.belribex.belribex.view.DrawableTouchSticker;
import com.belribex.belribex.view.StyleTextElement;
import com.belribex.belribex.view.TextSticker;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * The layered photo editor screen: hosts the StickerEditor views, the tool strip and the edit
 * panels (in R.id.q9), and answers the editor's callbacks. Opened on a photo path, a background,
 * or a MediaItem carrying a template archive; the MediaItem's material (assetsBean) is applied.
 */
public class PhotoEditActivity extends BaseActivity implements EditCallback,
        EditToolbarFragment.ToolbarListener, EditPanelFragment.PanelListener, LayerPanelFragment.Callback {

    public StickerEditor stickerEditor;
    public EditorListener editListener;
    public View container;
    public View toolbarView;
    public boolean isEditing;
    private View undoView;
    private View redoView;
    private File workDir;
    /** The material the editor was opened with (MediaItem.assetsBean), applied once the editor is set up. */
    private Serializable material;

    public static void start(Activity activity, String path, BackgroundResource background, MediaItem info) {
        Intent intent = new Intent(activity, PhotoEditActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("background", background);
        intent.putExtra("data", info);
        activity.startActivity(intent);
    }

    public static void start(Activity activity, MediaItem info) {
        start(activity, null, null, info);
    }

    /** Sticker and halo panels send their pick as this broadcast (StickerFileHelper). */
    private final BroadcastReceiver stickerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            final String path = intent.getStringExtra("stickerPath");
            final String url = intent.getStringExtra("stickerUrl");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    try {
                        bitmap = path != null ? BitmapFactory.decodeFile(path)
                                : Glide.with(PhotoEditActivity.this).asBitmap().load(url).submit().get();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (bitmap == null || stickerEditor == null) return;
                    // The sticker panel's Recent page lists what the editor adds (StickerCache), when its sender asks for it.
                    com.fenmevia.belribex.entity.StickerInfo info = new com.fenmevia.belribex.entity.StickerInfo();
                    info.setImageUrl(url);
                    info.setLocalPath(path);
                    info.setStsId(intent.getStringExtra("stickerCategoryId"));
                    info.setStype(intent.getStringExtra("stype"));
                    info.setIsUnlock(intent.getStringExtra("isUnlock"));
                    info.setH5Url(intent.getStringExtra("h5Url"));
                    info.setBlendModeValue(intent.getIntExtra("stickerBlendMode", 1));
                    info.setStickerId(intent.getStringExtra("stickerId"));
                    if (intent.getBooleanExtra("stickerRecordHistory", false)) com.fenmevia.belribex.edit.cache.StickerCache.saveSticker(PhotoEditActivity.this, info);
                    StickerLayer layer = new StickerLayer("", intent.getStringExtra("stickerResourceType"),
                            Collections.singletonList(intent.getStringExtra("stickerCategoryId")));
                    layer.setId(intent.getStringExtra("stickerId"));
                    layer.setBlendMode(intent.getIntExtra("stickerBlendMode", 1));
                    // The added sticker becomes an undo step once the editor has applied it.
                    stickerEditor.commitSticker(layer, bitmap, new Runnable() {
                        @Override
                        public void run() {
                            stickerEditor.pushHistory(new ProjectTemplate(stickerEditor.project,
                                    ProjectBuilder.getAppVersion(PhotoEditActivity.this)), -1);
                        }
                    });
                }
            }).start();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_edit);
        initView();
        initData();
    }

    @Override
    public void initView() {
        container = findViewById(R.id.edit_container);
        toolbarView = findViewById(R.id.edit_toolbar);
        undoView = findViewById(R.id.edit_undo);
        redoView = findViewById(R.id.edit_redo);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.edit_undo) stickerEditor.undo();
                else if (v.getId() == R.id.edit_redo) stickerEditor.redo();
                else if (v.getId() == R.id.edit_save) {
                    showLoading();
                    stickerEditor.exportProject();
                } else onBackPressed();
            }
        };
        for (int id : new int[]{R.id.edit_undo, R.id.edit_redo, R.id.edit_save, R.id.edit_back}) {
            findViewById(id).setOnClickListener(click);
        }
        updateHistoryState(0, 0);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.edit_toolbar, EditToolbarFragment.newInstance()).commitNow();
        // Only senders holding this app's signature permission (the manifest's) reach the receiver.
        registerReceiver(stickerReceiver, new IntentFilter("cutpaststicker.android.USER_ACTION"),
                getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
    }

    @Override
    public void initData() {
        workDir = new File(getFilesDir(), "edit/" + System.currentTimeMillis());
        Intent intent = getIntent();
        String path = intent.getStringExtra("path");
        BackgroundResource background = (BackgroundResource) intent.getSerializableExtra("background");
        MediaItem info = intent.getParcelableExtra("data");
        ExportConfig config = new ExportConfig((byte) 0);
        String folder = null;
        ProjectTemplate template = null;
        if (info != null && info.getZipPath() != null) {
            // A template archive: unpacked, its meta.json read as the project to restore.
            folder = StickerFileHelper.unzipToCache(this, info.getZipPath());
            template = ProjectBuilder.parseTemplate(FileUtils.readTextFile(this, folder + "/meta.json"));
        }
        if (template != null) {
            stickerEditor = new StickerEditor(this, template, folder, config, this);
        } else {
            Bitmap bitmap = path == null || path.isEmpty() ? null : BitmapFactory.decodeFile(path);
            stickerEditor = new StickerEditor(this, bitmap, background, config, this);
        }
        editListener = new EditorListener(stickerEditor);
        isEditing = true;
        // A texture background comes with its file as path: it is no photo.
        setHasPhoto(template != null ? template.getPhoto() != null : path != null && !path.isEmpty() && background == null);
        material = info != null ? info.getAssetsBean() : null;
    }

    /** The running editor started again (singleTask, as RouterActivity does): the new material is applied here. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MediaItem info = intent.getParcelableExtra("data");
        if (info != null) applyMaterial(info.getAssetsBean());
    }

    /**
     * A sticker or halo is added as its layer, as the sticker panel's pick is; a pack, border,
     * background or text style opens its panel there.
     */
    private void applyMaterial(Serializable material) {
        if (material instanceof StickerInfo) {
            StickerInfo sticker = (StickerInfo) material;
            StickerFileHelper.sendStickerBroadcast(this, sticker.getResourceType(), sticker.getCategoryId(), sticker.getStype(),
                    sticker.getIsUnlock(), sticker.getUrl(), null, sticker.getBlendModeValue(), sticker.getStickerId(), true);
        } else if (material instanceof AssetsBean) {
            AssetsBean sticker = (AssetsBean) material;
            StickerFileHelper.sendStickerBroadcast(this, sticker.getResourceType(), sticker.getCategoryId(), null,
                    null, sticker.getUrl(), null, sticker.getBlendModeValue(), null, true);
        } else if (material instanceof StickerCategory && "5".equals(((StickerCategory) material).getResourceType())) {
            HaloListFragment panel = HaloListFragment.newInstance("");
            showPanel(panel);
            panel.selectCategory(((StickerCategory) material).getStsId());
        } else if (material instanceof StickerCategory) {
            StickerPanelFragment panel = StickerPanelFragment.newInstance("");
            showPanel(panel);
            // A stickerList link opens the package list at the pack, a stickerCategory link the pack in the panel.
            panel.openCategory(((StickerCategory) material).getStsId(), !"stickerList".equals(((StickerCategory) material).getJumpType()));
        } else if (material instanceof BorderItem) {
            MaskFragment panel = MaskFragment.newInstance("");
            showPanel(panel);
            // The link's colour is written 0xAARRGGBB (TestRouterActivity); the panel takes it as RGBA.
            String colors = ((BorderItem) material).getColors();
            int color = TextUtils.isEmpty(colors) ? 0 : Long.decode(colors).intValue();
            panel.selectBorderWithColor((BorderItem) material, TextUtils.isEmpty(colors) ? null : new float[]{
                    ((color >> 16) & 255) / 255f, ((color >> 8) & 255) / 255f, (color & 255) / 255f, (color >>> 24) / 255f});
        } else if (material instanceof BorderGroup) {
            MaskFragment panel = MaskFragment.newInstance("");
            showPanel(panel);
            panel.setPendingCategory(((BorderGroup) material).getCategoryId());
        } else if (material instanceof BackgroundBean) {
            BackgroundFragment panel = BackgroundFragment.newInstance("");
            showPanel(panel);
            panel.selectBackgroundById(BackgroundFragment.getBackgroundKey((BackgroundBean) material), true);
        } else if (material instanceof BackgroundCategory) {
            BackgroundFragment panel = BackgroundFragment.newInstance("");
            showPanel(panel);
            panel.selectCategory(((BackgroundCategory) material).getCategoryId());
        } else if (material instanceof FilterCategory) {
            FilterAdjustFragment2 panel = FilterAdjustFragment2.newInstance("");
            showPanel(panel);
            panel.adapter.scrollToCategory(((FilterCategory) material).getCategoryId());
        } else if (material instanceof TextStyleGroup || material instanceof TextStyleItem) {
            TextMaterialFragment panel = TextMaterialFragment.newInstance("");
            showPanel(panel);
            panel.selectCategory(material instanceof TextStyleGroup ? ((TextStyleGroup) material).getCategoryId()
                    : ((TextStyleItem) material).getCategoryId());
            // A style link: a new text takes its style once the panel's list has it (the pending selection).
            if (material instanceof TextStyleItem) panel.applyFromEditor(((TextStyleItem) material).getTextStyleId(), null, false, true, true, true);
        }
    }

    /** The tool strip offers the photo's tools (crop, adjust, layers) once there is a photo. */
    private void setHasPhoto(boolean hasPhoto) {
        EditToolbarFragment toolbar = (EditToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.edit_toolbar);
        toolbar.setHasPhoto(hasPhoto);
        toolbar.setFeatureEnabled(!hasPhoto);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(stickerReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Fragment panel = getSupportFragmentManager().findFragmentById(R.id.q9);
        if (panel instanceof EditPanelFragment) {
            ((EditPanelFragment) panel).dismissPanel();
        } else if (panel != null) {
            // The sticker panel first closes its own top layer (package list, album, cut-out, border).
            if (!(panel instanceof StickerPanelFragment) || ((StickerPanelFragment) panel).closeTopLayer()) closePanel(panel);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 500 && resultCode == RESULT_OK && data != null) {
            stickerEditor.applyPhoto(BitmapFactory.decodeFile(data.getStringExtra("extraPhotoPath")));
            setHasPhoto(true);
        }
    }

    /** Shows a panel in R.id.q9, tagged with its class name, wiring EditorListener where it listens. */
    private void showPanel(Fragment panel) {
        if (panel instanceof IntensityPanelFragment) ((IntensityPanelFragment) panel).intensityListener = editListener;
        if (panel instanceof BackgroundFragment) ((BackgroundFragment) panel).panelListener = editListener;
        if (panel instanceof RotateCropFragment) ((RotateCropFragment) panel).callback = editListener;
        if (panel instanceof FilterAdjustFragment) ((FilterAdjustFragment) panel).listener = editListener;
        if (panel instanceof FilterAdjustFragment2) ((FilterAdjustFragment2) panel).filterListener = editListener;
        if (panel instanceof LayerPanelFragment) ((LayerPanelFragment) panel).callback = this;
        if (panel instanceof TextStyleFragment) ((TextStyleFragment) panel).callback = this::hasText;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.q9, panel, panel.getClass().getName()).commitNow();
        if (panel instanceof LayerPanelFragment) {
            ((LayerPanelFragment) panel).setLayers(stickerEditor.project, null, null);
        }
        // The filter panel loads its list and selects the photo's current filter.
        if (panel instanceof FilterAdjustFragment2) ((FilterAdjustFragment2) panel).resetFilters();
        // The mask and background panels begin their edit: Cancel restores what is kept here, OK commits it as an undo step.
        if (panel instanceof MaskFragment) ((MaskFragment) panel).saveSnapshot(true, true);
        if (panel instanceof BackgroundFragment) ((BackgroundFragment) panel).setTabFlags(true, true);
        // The sticker sheet shows whole: nothing of it lies scrolled under the canvas.
        if (panel instanceof StickerPanelFragment) ((StickerPanelFragment) panel).scrollCategoryTo(0);
    }

    private void closePanel(Fragment panel) {
        getSupportFragmentManager().beginTransaction().remove(panel).commitAllowingStateLoss();
    }

    // ToolbarListener: tool ids of FilterAdapter.FilterItem.createItems
    @Override public void onAddPhotoClick() { SelectPhotoActivity.start(this, null, true); }
    @Override public void onCropToolClick() {
        final RotateCropFragment crop = RotateCropFragment.newInstance();
        showPanel(crop);
        // The crop panel works on the photo as adjusted, read back on the GL thread.
        stickerEditor.glEngine.queueEvent(new CaptureBitmapTask(stickerEditor, bitmap -> runOnUiThread(() ->
                crop.restoreEdit(EditCropBitmap.createDefaultEditEditBitmap(bitmap)))), true);
    }
    // Tools 2 and 8 open their popups in the strip itself; the popups' buttons call the *PopupClick methods.
    @Override public void onAdjustToolClick() { }
    @Override public void onAdjustPopupClick() { showPanel(IntensityPanelFragment.newInstance()); }
    @Override public void onBlurPopupClick() { showPanel(FilterAdjustFragment.newInstance("")); }
    @Override public void onFilterToolClick() { showPanel(FilterAdjustFragment2.newInstance("")); }
    @Override public void onLayersToolClick() { showPanel(LayerPanelFragment.newInstance()); }
    @Override public void onStickerToolClick() { showPanel(StickerPanelFragment.newInstance("")); }
    // The strip has no tool 6 (FilterItem.createItems).
    @Override public void onToolAction6() { }
    @Override public void onBlurToolClick() { showPanel(FilterAdjustFragment.newInstance("")); }
    @Override public void onTextToolClick() { }
    @Override public void onArtTextPopupClick() {
        TextMaterialFragment panel = TextMaterialFragment.newInstance("");
        showPanel(panel);
        // A new text for the panel's tapped style: Cancel takes it away, OK keeps it as an undo step.
        panel.applyFromEditor(null, null, false, true, true, true);
    }
    @Override public void onCustomTextPopupClick() {
        TextStyleFragment panel = TextStyleFragment.newInstance("");
        showPanel(panel);
        // A new text for the panel to style; a double tap on it types it (selectLayer).
        panel.onTextSelected(null, null, false);
    }
    @Override public void onMaskToolClick() { showPanel(MaskFragment.newInstance("")); }
    @Override public void onHaloToolClick() { showPanel(HaloListFragment.newInstance("")); }
    @Override public void onBackgroundToolClick() { showPanel(BackgroundFragment.newInstance("")); }
    @Override public void onIntensityToolClick() { showPanel(IntensityPanelFragment.newInstance()); }

    // EditPanelFragment.PanelListener
    // A panel a panel opens (EraserFragment's preview) lies on top in q9 already: back and its own close reach it.
    @Override public void onPanelOpened(EditPanelFragment panel) { }
    @Override public void onPanelClosed(EditPanelFragment panel) { closePanel(panel); }
    // Panels show here without the slide animation, over the tool strip: nothing follows a slide.
    @Override public void onPanelSlide(float offset, boolean isBigHeight) { }

    // LayerPanelFragment.Callback
    @Override public void onConfirm() { onBackPressed(); }
    @Override public void onLayerSelected(String key) { stickerEditor.selectElementByKey(key); }
    @Override public void onLayerDeleted(String key) { stickerEditor.deselectAndRefresh(key); }
    @Override public void onLayerFlipped(String key) {
        stickerEditor.selectElementByKey(key);
        stickerEditor.maskController.flipSticker(stickerEditor.maskController.getCurrentSticker());
    }
    @Override public void onLayerRotated(String key) {
        stickerEditor.selectElementByKey(key);
        stickerEditor.maskController.rotateSticker(stickerEditor.maskController.getCurrentSticker());
    }
    @Override public void onColorChanged(String key, int color) {
        stickerEditor.glEngine.queueEvent(new RecolorLayerTask(stickerEditor, key, new float[]{
                ((color >> 16) & 255) / 255f, ((color >> 8) & 255) / 255f, (color & 255) / 255f, (color >>> 24) / 255f}), true);
    }
    @Override public void onLayerEdited(LayerItem item) { stickerEditor.setElementVisible(item.getKey(), item.isVisible()); }
    @Override public void onOrderChanged(List<String> keyList) { stickerEditor.setLayerOrder(keyList); }

    // EditCallback
    /** The canvas as a colour panel opens (its RenderEvent): its colours become the panel's smart colours. */
    @Override
    public void showBitmap(Bitmap bitmap) {
        List<Palette.Swatch> swatches = Palette.from(bitmap).generate().getSwatches();
        Fragment panel = getSupportFragmentManager().findFragmentById(R.id.q9);
        if (panel instanceof BackgroundFragment) ((BackgroundFragment) panel).setPalette(swatches, VipManager.checkVip(this));
        if (panel instanceof TextStyleFragment) ((TextStyleFragment) panel).applyFilter(swatches, VipManager.checkVip(this));
    }
    // Nothing here shows a still picture: the canvas itself shows what was opened.
    @Override public void setPreviewBitmap(Bitmap bitmap) { }
    /** Editing the selected text: a custom text (true) opens the text style panel on it, an art text the art text panel. */
    @Override
    public void applyLayerChange(String key, boolean restoreSelection, BaseSticker selected) {
        if (restoreSelection) {
            TextStyleFragment panel = TextStyleFragment.newInstance("");
            showPanel(panel);
            panel.onTextSelected(key, (TextSticker) selected, true);
        } else {
            TextMaterialFragment panel = TextMaterialFragment.newInstance("");
            showPanel(panel);
            panel.applyFromEditor(key, (StyleTextElement) selected, true, true, true, true);
        }
    }
    // takeSnapshot's hand-over to a paint overlay (with replaceBitmap): this screen has none.
    @Override public void applyTransform(Pair<String, Matrix> transform) { }
    @Override public void requestRender() { stickerEditor.glEngine.requestRender(); }

    /** Border masks are SVG files, rasterised at their document size. */
    @Override
    public Bitmap loadBitmap(String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            SVG svg = SVG.getFromInputStream(in);
            Bitmap bitmap = Bitmap.createBitmap((int) svg.getDocumentWidth(), (int) svg.getDocumentHeight(), Bitmap.Config.ARGB_8888);
            svg.renderToCanvas(new Canvas(bitmap));
            return bitmap;
        } catch (Exception e) {
            return BitmapFactory.decodeFile(path);
        }
    }

    @Override public boolean isInsideCanvas(float width, float height) { return true; }
    /** An art text read from its files (a template's, a new model) or given a new font takes their style. */
    @Override
    public void updateStyleText(StyleTextElement element, StyleTextLayer layer, boolean replaceBitmap) {
        if (replaceBitmap && !TextUtils.isEmpty(layer.getBgPath())) {
            TextStyleHelper.applyWordStyle(this, stickerEditor.maskController, element, BitmapFactory.decodeFile(layer.getBgPath()),
                    layer.getBgPath(), layer.getBgUrl(), layer.getBgMd5(), layer.getConfigJsonPath(), layer.getJsonMd5(),
                    layer.getFontPath(), layer.getFontUrl(), layer.getFontMd5(), false, true, true);
        }
    }

    /** New content replaces the elements (a new surface): the selected sticker's panel closes. */
    @Override
    public void clearSelection() {
        runOnUiThread(() -> {
            Fragment panel = getSupportFragmentManager().findFragmentById(R.id.q9);
            if (panel instanceof EraserFragment) closePanel(panel);
        });
    }

    /** A double tap on the text being styled: it is typed in EditTextDialog. */
    @Override
    public void selectLayer(BaseSticker sticker) {
        EditTextDialog dialog = new EditTextDialog(this, sticker);
        dialog.callback = new EditTextDialog.EditCallback() {
            @Override public boolean canSave(BaseSticker target) { return hasText(target); }
            @Override public void onTargetSaved(BaseSticker target) { stickerEditor.refreshElementModel(target); }
        };
        dialog.show();
    }

    /** A text layer keeps some text: EditTextDialog stays open on an empty one, and the text panel's OK waits for one. */
    private boolean hasText(BaseSticker sticker) {
        return !TextUtils.isEmpty(sticker instanceof TextSticker ? ((TextSticker) sticker).text : ((StyleTextElement) sticker).text);
    }

    /** Eraser history of the photo (false) or of a sticker (true) reaches the eraser panel's buttons. */
    @Override
    public void refreshEditor(boolean sticker, boolean canUndo, boolean canRedo) {
        Fragment panel = getSupportFragmentManager().findFragmentById(R.id.q9);
        if (sticker && panel instanceof EraserFragment) ((EraserFragment) panel).setButtonsEnabled(canUndo, canRedo);
    }

    // Panels and EditTextDialog commit their edits on OK: this screen holds none pending.
    @Override public void commitEdit() { }
    @Override public List<List<DrawableTouchSticker>> getLayerGroups() { return null; }
    @Override public void replaceBitmap(Bitmap bitmap) { }
    // The editor scissors the canvas and sizes the mask controller to the picture itself.
    @Override public void setViewport(int[] values) { }

    /**
     * Export finished: the project is written next to its copied files as meta.json, and the picture
     * goes to the finish page with what the editor was opened for (challenge, topic, fork).
     */
    @Override
    public void updateLayerPath(ProjectTemplate project, String targetKey, String imagePath) {
        dismissLoading();
        try {
            FileUtils.writeBytesToFile(new Gson().toJson(project).getBytes("UTF-8"), targetKey + "/meta.json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        MediaItem item = getIntent().getParcelableExtra("data");
        if (item == null) item = new MediaItem();
        item.setImagePath(imagePath);
        SaveActivity.start(this, item);
    }

    @Override public boolean hasLayer(String path) { return path != null && new File(path).exists(); }

    /** History state: last valid index and the cursor. */
    @Override
    public void updateHistoryState(int lastIndex, int currentIndex) {
        undoView.setEnabled(currentIndex > 0);
        redoView.setEnabled(currentIndex < lastIndex);
    }

    @Override public void notifyChanged() { dismissLoading(); }
    @Override public String getCurrentPath() { return workDir.getPath(); }
    @Override public String getCurrentKey() { return new File(workDir, "export").getPath(); }
    /** An element was selected: a sticker opens its panel (opacity, eraser, blend mode). */
    @Override
    public void onElementSelected(String key) {
        if (key.startsWith("sticker") && getSupportFragmentManager().findFragmentById(R.id.q9) == null) {
            showPanel(EraserFragment.newInstance(""));
        }
    }

    /** The canvas clear colour, RGBA. */
    @Override public float[] getClearColor() { return new float[]{1f, 1f, 1f, 1f}; }

    /** After each applied project: the layer panel, when shown, lists the new layers. */
    @Override
    public void saveLayerBitmap(ProjectTemplate project, String key, Bitmap bitmap) {
        Fragment panel = getSupportFragmentManager().findFragmentById(R.id.q9);
        if (panel instanceof LayerPanelFragment) ((LayerPanelFragment) panel).setLayers(project, key, bitmap);
    }
    // GL tasks call these on their thread; the busy dialog shows on the UI thread.
    @Override public void onTaskStart() { runOnUiThread(this::showLoading); }
    @Override public void onTaskEnd() { runOnUiThread(this::dismissLoading); }
    /** The first project applied: the editor is set up, and the material it was opened with is applied. */
    @Override
    public void onRenderFinished() {
        dismissLoading();
        Serializable opened = material;
        material = null;
        applyMaterial(opened);
    }
    /** ResetEvent bakes an edit into the photo: the screen is busy meanwhile. */
    @Override public void beginSnapshot() { onTaskStart(); }
    @Override public void endSnapshot() { onTaskEnd(); }
}
