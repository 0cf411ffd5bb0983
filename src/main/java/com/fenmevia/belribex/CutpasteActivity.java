/*
 * Runs a photo editor that stacks several panels over one preview fragment (CutPhotoFragment). The
 * five tab buttons choose which panel is shown: background tool, filter intensity, adjust/filter
 * list, crop/template list, or sticker overlay. Each panel reports through listener fields that
 * point back at this activity, which forwards the events into the preview. Every fragment is
 * created lazily, and an instance the FragmentManager already holds under its class-name tag is
 * reused. Saving binds HdService, builds a scene and an optional filter descriptor, and starts an
 * off-screen render; the reply arrives through a Messenger, and then SaveActivity is opened.
 */
package com.fenmevia.belribex;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.growingio.android.sdk.b.g;
import com.fenmevia.belribex.base.BaseActivity;
import com.fenmevia.belribex.entity.EffectParams;
import com.fenmevia.belribex.entity.MediaItem;
import com.fenmevia.belribex.fragment.CameraFilterFragment;
import com.fenmevia.belribex.fragment.CategoryTemplateFragment;
import com.fenmevia.belribex.fragment.CutPhotoFragment;
import com.fenmevia.belribex.fragment.ImagePickerFragment;
import com.fenmevia.belribex.fragment.IntensityFragment;
import com.fenmevia.belribex.fragment.PhotoSelectFragment;
import com.fenmevia.belribex.fragment.StickerFragment;
import com.fenmevia.belribex.fragment.ToolFragment;
import com.fenmevia.belribex.entity.PhotoArchive;
import com.fenmevia.belribex.util.FilterManager;
import com.fenmevia.belribex.util.StickerFileHelper;
import com.fenmevia.belribex.util.VipManager;
import com.fenmevia.belribex.widget.cropper.BgImageView;
import com.umeng.analytics.MobclickAgent;
import com.belribex.adjust.AdjustmentData;
import com.belribex.adjust.ExtraData;
import com.belribex.adjust.Scene;
import com.belribex.adjust.TextSpanStyle;
import com.belribex.commons.util.DrawableBuilder;
import com.belribex.belribex.util.FileCopier;
import com.belribex.commons.util.ImageValidator;
import com.belribex.commons.util.MediaUtils;
import com.belribex.filter.PhotoFilter;
import com.belribex.filter.SetIntensityTask;
import com.belribex.bitmap.HdService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/*
 * 剪切粘贴
 */
public class CutpasteActivity extends BaseActivity implements CameraFilterFragment.OnFilterListener,
    IntensityFragment.OnEffectChangeListener, ToolFragment.ToolCallback, CutPhotoFragment.EditCallback,
    VipManager.VipCallback {

    private final boolean DEBUG    = false;
    private final String  TAG      = CutpasteActivity.class.getSimpleName();

    /**
     * Falls back to 2 when the intent has no "type" extra; saveEditedImage copies the preview's
     * pending zip path only for this value.
     */
    private int           type     = 2;
    /**
     * Starts at -1, meaning no tab, so the first updateTabSelection(TAB_ID_3) call from initData
     * is not skipped by its "same tab" check.
     */
    private int           currentTab = -1;
    private Intent        intent;
    /**
     * Only element 0 is ever read; it seeds the preview, adjust and crop fragments.
     */
    private ArrayList<String> picPaths;
    /**
     * Stays null unless the intent carries a "data" extra. Its zip path decides the save icon,
     * whether Next can show, and whether the import dialog is skipped after rendering.
     */
    private MediaItem editData;
    
    /**
     * Holds the activity only weakly, so a pending render reply does not keep a closed editor in
     * memory. A message that arrives after the activity is gone or finishing is dropped.
     */
    static final class ResultHandler extends Handler {
        private final WeakReference<CutpasteActivity> activityRef;

        ResultHandler(CutpasteActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            CutpasteActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // The rendered file's path comes in the message bundle under "path". It is scanned
                // first, then the spinner is removed, and then the save flow continues with that
                // same path.
                String path = msg.getData().getString("path");
                MediaUtils.scanFile(activity, new File(path));

                activity.dismissLoading();
                activity.showSavingDialog(path);
            }
        }
    }

    /**
     * This messenger is passed to HdService.start, so the service's reply is handled by
     * ResultHandler on the looper that built it, the one running this activity's construction.
     */
    private final Messenger messenger = new Messenger(new ResultHandler(this));

    /**
     * All fragment fields stay null until their init method runs. The show/hide code checks for
     * null and creates a fragment on first use.
     */
    PhotoSelectFragment cropFragment;
    public IntensityFragment filterFragment;
    private ImagePickerFragment pickFragment;
    private ToolFragment bgFragment;
    private StickerFragment stickerFragment;
    private CategoryTemplateFragment templateFragment;
    public CameraFilterFragment adjustFragment;
    
    View            backButton;
    ImageView         saveButton;
    private View bottomPanel;
    private TextView nextButton;
    CutPhotoFragment effectFragment;

    /**
     * Tab ids as routed by showTabFragment: 1 background tool, 2 intensity panel, 3 filter list, 4
     * crop/template list, 5 sticker overlay.
     */
    private final int TAB_ID_1 = 1;
    private final int TAB_ID_2 = 2;
    private final int TAB_ID_3 = 3;
    private final int TAB_ID_4 = 4;
    private final int TAB_ID_5 = 5;
    
    private ImageView tab1Button;
    private ImageView tab2Button;
    private ImageView tab3Button;
    private ImageView tab4Button;
    private ImageView tab5Button;

    /**
     * Config loaded for the chosen filter. Its ratio is the intensity from 0 to 1, driven by the
     * seek bar and copied into the HD render request.
     */
    com.belribex.adjust.ExtraData currentFilter;

    /** Opens the editor on the item another screen hands over (RouterActivity, for its asset). */
    public static void start(Context context, MediaItem data) {
        // Builds a one-element picList from the item's image path and also passes the item itself
        // as "data", which makes readIntent fill editData.
        Intent intent = new Intent(context, CutpasteActivity.class);
        ArrayList<String> picList = new ArrayList<>();
        picList.add(data.getImagePath());
        intent.putStringArrayListExtra("picList", picList);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    /**
     * Opens the editor on the picked photos (pins: PinsFragment, PosterSelectActivity). type is
     * the pins mode (0 cut-out, 1 collage, 2 layout, 3 challenge). The challenge itself travels
     * on the EventBus (StyleHolder); its id and the picked position ride along as extras.
     */
    public static void start(Context context, ArrayList<String> picList, int type, int position,
                             Object challenge, String challengeId, boolean fromChallenge) {
        // The intent carries picList, type, position and challengeId; readIntent reads back only
        // picList and type.
        Intent intent = new Intent(context, CutpasteActivity.class);
        intent.putStringArrayListExtra("picList", picList);
        intent.putExtra("type", type);
        intent.putExtra("position", position);
        intent.putExtra("challengeId", challengeId);
        context.startActivity(intent);
    }
    /**
     * Set by onFilterSelected and cleared by onEditReset. Its colorHex and alignment ids name the
     * packaged filter files used in startHdRender.
     */
    TextSpanStyle selectedFilter;
    /**
     * Holds the adjustment values returned by the preview on each onEffectChanged call. It is
     * passed unchanged to both HdService and the reset path.
     */
    AdjustmentData filterData = new AdjustmentData();
    boolean firstLoad = true;
    private boolean isSaving = false;

    
    /**
     * Connecting only logs. A disconnect removes the spinner and re-enables Save on the UI thread,
     * so a render that ends that way does not leave the save button disabled.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("HdService", "HdService onServiceConnected");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            Log.e("HdService", "HdService onServiceDisconnected");
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    dismissLoading();
                    saveButton.setEnabled(true);
                }
            });
        }
    };

    /**
     * These listener fields hold this activity, or a PhotoListener for crop, and are copied into
     * each fragment's public listener field when it is initialised.
     */
    private ToolFragment.ToolCallback       bgListener;
    private CameraFilterFragment.OnFilterListener   adjustListener;
    public IntensityFragment.OnEffectChangeListener filterListener;
    private PhotoSelectFragment.OnPhotoSelectListener  cropListener;

    /**
     * Last VIP state seen. It lets adjustFragment.onOrderStart run once when the state turns to
     * VIP, whether onResume or onVipValidated notices it first.
     */
    private boolean pendingRefresh = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh launch always passes this check. A recreated activity is closed when its first
        // picture path no longer checks out as an image.
        if (!hasValidPicList(savedInstanceState)) {
            finish();
        } else {
            // The layout must be set before initView, because bindViews looks up every view.
            // initData needs those views and the intent in turn.
            setContentView(R.layout.a_);
            intent = getIntent();
            this.initView();
            this.initData();
        }
    }

    /**
     * Returns true whenever there is no saved state. After recreation it needs a non-empty picList
     * whose first entry is non-empty and passes ImageValidator.checkImage. For example, a list
     * holding only "" gives false and the activity finishes.
     */
    private boolean hasValidPicList(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return true;
        }
        final Intent intent = this.getIntent();
        final List<String> stringList = intent.getStringArrayListExtra("picList");
        if (stringList != null && !stringList.isEmpty()) {
            final String firstPath = stringList.get(0);
            return (!TextUtils.isEmpty(firstPath))
                && (ImageValidator.checkImage(this, firstPath, false));
        }

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unbindService throws when nothing was bound, which is the case if Save was never
        // pressed, so the exception is swallowed.
        try {
            unbindService(serviceConnection);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the topmost overlay first, in this order: picker, adjust edit panel, sticker
        // sub-panel, sticker panel, template panel. Only when none is open does the default back
        // run.
        if (pickFragment != null && pickFragment.isAdded() && !pickFragment.isHidden()) {
            toggleFragment(pickFragment);
            return;
        }

        if (adjustFragment != null && adjustFragment.editFragment != null
                && CameraFilterFragment.isPanelShown(adjustFragment.editFragment)) {
            adjustFragment.showEditFragment();
            return;
        }

        if (stickerFragment != null) {
            if (stickerFragment.isSubFragmentShowing()) {
                stickerFragment.toggleSubFragment();
                return;
            }

            if (stickerFragment.isAdded() && !stickerFragment.isHidden()) {
                toggleFragment(stickerFragment);
                return;
            }
        }

        if (templateFragment != null && templateFragment.isAdded() && !templateFragment.isHidden()) {
            toggleFragment(templateFragment);
            return;
        }

        super.onBackPressed();
    }

    @Override
    public final void initView() {
        this.bindViews();
    }

    @Override
    public final void initData() {
        // readIntent must run first because the fragments below read picPaths and editData. The
        // adjust fragment is added visible and the filter fragment hidden in the same container,
        // so tab 3 is marked selected to match.
        this.readIntent();
        this.setListeners();
        this.initEffectFragment();
        this.initBgFragment();
        this.initAdjustFragment();
        this.initFilterFragment();
        updateTabSelection(TAB_ID_3);
    }

    private void readIntent() {
        intent = getIntent();
        picPaths = intent.getStringArrayListExtra("picList");
        type = intent.getIntExtra("type", 2);
        if (intent.hasExtra("data")) {
            editData = intent.getParcelableExtra("data");
        }
        // A non-empty zip path means an existing item is being edited: the view ze is hidden and
        // the save icon is swapped.
        if (editData != null&&editData.getZipPath() != null && !"".equals(editData.getZipPath())) {
            findViewById(R.id.ze).setVisibility(View.GONE);
            saveButton.setImageResource(R.drawable.r4);
        }
    }
    
    private void bindViews() {
        backButton = findViewById(R.id.j4);
        saveButton = (ImageView) findViewById(R.id.j_);
        bottomPanel = findViewById(R.id.cx);

        nextButton = (TextView) findViewById(R.id.dn);

        // Rounded corners of 16dp, rounded to the nearest pixel: at density 3.0 this is 16 × 3 +
        // 0.5 = 48.5, cast to 48 px.
        DrawableBuilder nextShape = new DrawableBuilder();
        nextShape.cornerRadius = (int) (getResources().getDisplayMetrics().density * 16.0F + 0.5F);
        nextShape.solidColor = Color.parseColor("#FFFFFF");
        nextShape.gradientColors = null;
        GradientDrawable bg = nextShape.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.nextButton.setBackground(bg);
        } else {
            this.nextButton.setBackgroundDrawable(bg);
        }

        // This runs from initView, before readIntent, so editData is still null and Next is
        // hidden. updateTabSelection sets its visibility again later.
        setNextVisible(true);

        this.tab1Button = (ImageView) findViewById(R.id.z9);
        this.tab2Button = (ImageView) findViewById(R.id.z8);
        this.tab3Button = (ImageView) findViewById(R.id.z_);
        this.tab4Button = (ImageView) findViewById(R.id.zf);
        this.tab5Button = (ImageView) findViewById(R.id.zd);

        // Each tab icon is a selector: one drawable for the selected state and a default for all
        // other states. updateTabSelection toggles setSelected to switch between them.
        DrawableBuilder.StateListBuilder tab1Selector = new DrawableBuilder.StateListBuilder();
        Drawable tab1Selected = getResources().getDrawable(R.drawable.rg);
        tab1Selector.states.add(new int[]{android.R.attr.state_selected});
        tab1Selector.drawables.add(tab1Selected);
        tab1Selector.defaultDrawable = getResources().getDrawable(R.drawable.rf);
        tab1Button.setImageDrawable(tab1Selector.build());

        DrawableBuilder.StateListBuilder tab3Selector = new DrawableBuilder.StateListBuilder();
        Drawable tab3Selected = getResources().getDrawable(R.drawable.ri);
        tab3Selector.states.add(new int[]{android.R.attr.state_selected});
        tab3Selector.drawables.add(tab3Selected);
        tab3Selector.defaultDrawable = getResources().getDrawable(R.drawable.rh);
        tab3Button.setImageDrawable(tab3Selector.build());

        DrawableBuilder.StateListBuilder tab2Selector = new DrawableBuilder.StateListBuilder();
        Drawable tab2Selected = getResources().getDrawable(R.drawable.re);
        tab2Selector.states.add(new int[]{android.R.attr.state_selected});
        tab2Selector.drawables.add(tab2Selected);
        tab2Selector.defaultDrawable = getResources().getDrawable(R.drawable.rd);
        tab2Button.setImageDrawable(tab2Selector.build());

        DrawableBuilder.StateListBuilder tab4Selector = new DrawableBuilder.StateListBuilder();
        Drawable tab4Selected = getResources().getDrawable(R.drawable.rm);
        tab4Selector.states.add(new int[]{android.R.attr.state_selected});
        tab4Selector.drawables.add(tab4Selected);
        tab4Selector.defaultDrawable = getResources().getDrawable(R.drawable.rl);
        tab4Button.setImageDrawable(tab4Selector.build());

        DrawableBuilder.StateListBuilder tab5Selector = new DrawableBuilder.StateListBuilder();
        Drawable tab5Selected = getResources().getDrawable(R.drawable.rk);
        tab5Selector.states.add(new int[]{android.R.attr.state_selected});
        tab5Selector.drawables.add(tab5Selected);
        tab5Selector.defaultDrawable = getResources().getDrawable(R.drawable.rj);
        tab5Button.setImageDrawable(tab5Selector.build());

        // Every tab also gets a selected-state background, so a selected tab shows both a
        // different icon and a ring.
        this.applyPressedBackground(tab1Button);
        this.applyPressedBackground(tab2Button);
        this.applyPressedBackground(tab3Button);
        this.applyPressedBackground(tab4Button);
        this.applyPressedBackground(tab5Button);
    }

    /**
     * Next can appear only for an item that carries a zip path. Without one it is hidden even when
     * visible is true.
     */
    private void setNextVisible(boolean visible) {
        if (editData != null && editData.getZipPath() != null) {
            if (visible) {
                nextButton.setVisibility(View.VISIBLE);
            } else {
                nextButton.setVisibility(View.GONE);
            }
        } else {
            nextButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a two-state background. Selected draws a full layer in color av with a layer in color
     * aw on top; unselected is a flat shape in color at.
     */
    private void applyPressedBackground(View view) {
        Context context = view.getContext();

        DrawableBuilder.StateListBuilder selector = new DrawableBuilder.StateListBuilder();
        DrawableBuilder.LayerBuilder layers = new DrawableBuilder.LayerBuilder();
        DrawableBuilder outerShape = new DrawableBuilder();
        outerShape.solidColor = getResources().getColor(R.color.av);
        outerShape.gradientColors = null;
        // The outer layer has an inset of 0 and fills the whole view. addLayer returns the
        // builder, so the inner layer is chained on.
        DrawableBuilder.LayerBuilder withOuter = layers.addLayer(outerShape.build(), 0);
        DrawableBuilder innerShape = new DrawableBuilder();
        innerShape.solidColor = getResources().getColor(R.color.aw);
        innerShape.gradientColors = null;
        // Inner layer inset by 2dp so the outer color shows as a ring
        LayerDrawable selectedBg = withOuter.addLayer(innerShape.build(),
                (int) (context.getResources().getDisplayMetrics().density * 2.0F + 0.5F)).build();
        selector.states.add(new int[]{android.R.attr.state_selected});
        selector.drawables.add(selectedBg);
        DrawableBuilder normalShape = new DrawableBuilder();
        normalShape.solidColor = getResources().getColor(R.color.at);
        normalShape.gradientColors = null;
        selector.defaultDrawable = normalShape.build();
        StateListDrawable bg = selector.build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(bg);
        } else {
            view.setBackgroundDrawable(bg);
        }
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                g.ʻ(this, v);
                onBackPressed();
            }
        });

        // Save shows the spinner and disables itself at once. The button is enabled again only by
        // saveEditedImage or a service disconnect.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                g.ʻ(this, v);
                showLoading();
                saveButton.setEnabled(false);
                // The render starts 500 ms after the tap, on a Handler bound to the main looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (CutpasteActivity.this != null) {
                            CutpasteActivity.this.isSaving = true;
                            CutpasteActivity.this.isSaving = false;
                            saveButton.setEnabled(false);
                            startHdRender();
                        }
                    }
                }, 500);
            }
        });


        // While a finger is down on the bottom panel the preview's background toggle is on, and it
        // is turned off on release or cancel. Returning true for every event consumes ACTION_DOWN,
        // which is what makes the panel receive the later ACTION_UP.
        bottomPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (effectFragment != null) {
                            effectFragment.toggleBackground(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (effectFragment != null) {
                            effectFragment.toggleBackground(false);
                        }
                        break;
                }

                return true;
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                g.ʻ(this, v);
                // The first tap creates the picker; every later tap goes through toggleFragment with
                // the existing instance.
                if (pickFragment != null) {
                    toggleFragment(pickFragment);
                } else {
                    initPickFragment();
                }
            }
        });

        // Each tab click goes through onTabSelected, which may open the template center instead of
        // switching tabs.
        this.tab1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                g.ʻ(this, v);
                onTabSelected(TAB_ID_1);
            }
        });

        this.tab2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                g.ʻ(this, v);
                CutpasteActivity.this.onTabSelected(TAB_ID_2);
            }
        });

        this.tab3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                g.ʻ(this, v);
                CutpasteActivity.this.onTabSelected(TAB_ID_3);
            }
        });

        this.tab4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                g.ʻ(this, v);
                CutpasteActivity.this.onTabSelected(TAB_ID_4);
            }
        });

        this.tab5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                g.ʻ(this, v);
                CutpasteActivity.this.onTabSelected(TAB_ID_5);
            }
        });
    }

    private void onTabSelected(int id) {
        // Tab 4 with no zip entries from StickerFileHelper does not switch tabs: it logs an
        // analytics event and opens or toggles the template center, and the selection stays as it
        // was.
        if (id == TAB_ID_4 && StickerFileHelper.getSdZipList(this).isEmpty()) {
            try {
                MobclickAgent.onEvent(this, "tool_edit_template_center_click");
            } catch (Exception ignored) {
            }
            if (templateFragment == null) {
                initTemplateFragment();
            } else {
                toggleFragment(templateFragment);
            }
        } else {
            updateTabSelection(id);
            showTabFragment(id);
        }

    }

    private void updateTabSelection(int id) {
        // Tab 5 is an overlay and never becomes the selected tab. Picking the tab that is already
        // current changes nothing.
        if (id == TAB_ID_5 || this.currentTab == id) {
            return;
        }

        this.currentTab = id;
        this.tab1Button.setSelected(false);
        this.tab2Button.setSelected(false);
        this.tab3Button.setSelected(false);
        this.tab4Button.setSelected(false);
        this.tab5Button.setSelected(false);

        // The default state is panel shown and Next shown where allowed; tab 1 then hides both.
        bottomPanel.setVisibility(View.VISIBLE);
        setNextVisible(true);
        switch (id) {
            case TAB_ID_1:
                bottomPanel.setVisibility(View.GONE);
                setNextVisible(false);
                this.tab1Button.setSelected(true);
                break;
            case TAB_ID_2:
                this.tab2Button.setSelected(true);
                break;
            case TAB_ID_3:
                this.tab3Button.setSelected(true);
                break;
            case TAB_ID_4:
                this.tab4Button.setSelected(true);
                break;
            case TAB_ID_5:
                this.tab5Button.setSelected(true);
                break;
        }
    }

    private void showTabFragment(int tabId) {
        // Tab 5 only toggles the sticker overlay over the current panel. It first confirms any
        // alpha change in the preview and hides its selection handles.
        if (tabId == TAB_ID_5) {
            try {
                MobclickAgent.onEvent(this, "tool_edit_sticker_center_click");
            } catch (Exception ignored) {
            }
            if (effectFragment != null) {
                effectFragment.confirmAlpha();
                effectFragment.hideSelectionControls();
            }
            if (stickerFragment == null) {
                initStickerFragment();
            } else {
                toggleFragment(stickerFragment);
            }
            return;
        }

        // The other tabs start from a clean state: the background tool is hidden and the adjust,
        // filter and crop panels are hidden. Any of them not yet created is created here.
        this.currentTab = tabId;
        showOverlay(false);

        if (adjustFragment == null) {
            initAdjustFragment();
        } else {
            showOrHideFragment(adjustFragment, 0, 0, false);
        }
        if (filterFragment == null) {
            initFilterFragment();
        } else {
            showOrHideFragment(filterFragment, 0, 0, false);
        }
        if (cropFragment == null) {
            initCropFragment(false);
        } else {
            showOrHideFragment(cropFragment, 0, 0, false);
        }
        // By default the preview is editable and its crop frame is hidden. Tab 1 reverses both so
        // the background can be cropped.
        if (effectFragment != null) {
            effectFragment.setEditingEnabled(true);
            effectFragment.cropContainer.setVisibility(View.GONE);
        }

        // Only the panel for the chosen tab is shown again; the preview's pending alpha edit is
        // confirmed before filter or adjust panels appear.
        switch (tabId) {
            case TAB_ID_1:
                showOverlay(true);
                if (effectFragment != null) {
                    effectFragment.setEditingEnabled(false);
                    effectFragment.cropContainer.setVisibility(View.VISIBLE);
                }
                break;
            case TAB_ID_2:
                if (effectFragment != null) {
                    effectFragment.confirmAlpha();
                    effectFragment.hideSelectionControls();
                }
                if (filterFragment == null) {
                    initFilterFragment();
                } else {
                    showOrHideFragment(filterFragment, 0, 0, true);
                }
                break;
            case TAB_ID_3:
                if (effectFragment != null) {
                    effectFragment.confirmAlpha();
                    effectFragment.hideSelectionControls();
                }
                if (adjustFragment == null) {
                    initAdjustFragment();
                } else {
                    showOrHideFragment(adjustFragment, 0, 0, true);
                }
                break;
            case TAB_ID_4:
                if (cropFragment == null) {
                    initCropFragment(true);
                } else {
                    showOrHideFragment(cropFragment, 0, 0, true);
                }
                break;
            case TAB_ID_5:
                if (effectFragment != null) {
                    effectFragment.confirmAlpha();
                    effectFragment.hideSelectionControls();
                }
                if (stickerFragment == null) {
                    initStickerFragment();
                } else {
                    toggleFragment(stickerFragment);
                }
                break;
        }

    }

    /**
     * The tag lookup reuses a fragment the FragmentManager restored after recreation. Otherwise a
     * new preview is built from the first path and editData and added visible into pd.
     * editCallback is set on each call, since a plain field on a restored fragment starts out
     * unset.
     */
    private void initEffectFragment() {
        final String TAG = CutPhotoFragment.class.getName();
        effectFragment = (CutPhotoFragment) getSupportFragmentManager().findFragmentByTag(TAG);
        if (effectFragment == null) {
            effectFragment = CutPhotoFragment.newInstance(picPaths.get(0), editData);
            addFragment(effectFragment, R.id.pd, 0, 0, TAG, true);
        }
        effectFragment.editCallback = this;
    }

    private void initBgFragment() {
        // The background tool is added hidden. showOverlay shows it only for tab 1.
        final String TAG = ToolFragment.class.getName();
        bgFragment = (ToolFragment) getSupportFragmentManager().findFragmentByTag(TAG);
        if (bgFragment == null) {
            bgFragment = new ToolFragment();
            addFragment(bgFragment, R.id.hj, 0, 0, TAG, false);
        }
        bgListener = this;
        bgFragment.listener = bgListener;
    }

    private void showOverlay(boolean isAppearance) {
        if (bgFragment == null) {
            initBgFragment();
        } else {
            showOrHideFragment(bgFragment, 0, 0, isAppearance);
        }

        // Background editing in the preview follows the tool's visibility, so gestures move the
        // background only while tab 1 is active.
        if (effectFragment != null) {
            if (isAppearance) {
                effectFragment.setBackgroundEditable(true);
            } else {
                effectFragment.setBackgroundEditable(false);
            }
        }
    }

    private void initAdjustFragment(){
        final String TAG =  CameraFilterFragment.class.getName();
        adjustFragment = (CameraFilterFragment) getSupportFragmentManager().findFragmentByTag(TAG);
        if (adjustFragment == null) {
            adjustFragment = CameraFilterFragment.newInstance(picPaths.get(0));
            // The adjust and filter panels share container hk. The adjust panel is added visible
            // and the filter panel hidden, and tabs 2 and 3 switch between them with show/hide.
            addFragment(adjustFragment, R.id.hk, 0, 0, TAG, true);
        }
        adjustListener = this;
        adjustFragment.listener = adjustListener;
    }

    private void initFilterFragment() {
        final String TAG = IntensityFragment.class.getName();
        filterFragment = (IntensityFragment) getSupportFragmentManager().findFragmentByTag(TAG);
        if (filterFragment == null) {
            filterFragment = IntensityFragment.newInstance();
            addFragment(filterFragment, R.id.hk, 0, 0, TAG, false);
        }
        filterListener = this;
        filterFragment.effectListener = filterListener;
    }

    private void initStickerFragment() {
        final String TAG = StickerFragment.class.getName();
        stickerFragment = (StickerFragment) getSupportFragmentManager().findFragmentByTag(TAG);
        if (stickerFragment == null) {
            stickerFragment = new StickerFragment();
            // The sticker and template panels share container ho and use the same enter and exit
            // animations, so toggling either slides it over the editor.
            addFragment(stickerFragment, R.id.ho, R.anim.x, R.anim.a0, TAG, true);
        }
    }

    /**
     * show decides whether a newly added or existing crop panel is visible. A new PhotoListener is
     * attached on every call.
     */
    private void initCropFragment(boolean show) {
        final String TAG = PhotoSelectFragment.class.getName();
        cropFragment = (PhotoSelectFragment) getSupportFragmentManager().findFragmentByTag(TAG);
        if (cropFragment == null) {
            cropFragment = PhotoSelectFragment.newInstance(picPaths.get(0));
            addFragment(cropFragment, R.id.hs, 0, 0, TAG, show);
        } else {
            showOrHideFragment(cropFragment, 0, 0, show);
        }
        cropListener = new PhotoListener();
        cropFragment.listener = cropListener;
    }

    /**
     * Same analytics event and open-or-toggle rule as the tab 4 fallback in onTabSelected;
     * PhotoListener.onCameraClick calls it.
     */
    void openTemplates() {
        try {
            MobclickAgent.onEvent(this, "tool_edit_template_center_click");
        } catch (Exception ignored) {
        }
        if (templateFragment == null) {
            initTemplateFragment();
        } else {
            toggleFragment(templateFragment);
        }
    }

    private void initTemplateFragment() {
        final String TAG = CategoryTemplateFragment.class.getName();
        templateFragment = (CategoryTemplateFragment) getSupportFragmentManager().findFragmentByTag(TAG);
        if (templateFragment == null) {
            templateFragment = new CategoryTemplateFragment();
            addFragment(templateFragment, R.id.ho, R.anim.x, R.anim.a0, TAG, true);
        }
    }

    /**
     * The service is bound before the scene is built, so a disconnect during the render reaches
     * serviceConnection. A filter descriptor is sent only when both a selection and its loaded
     * config exist; otherwise data stays null.
     */
    private void startHdRender() {
        HdService.bind(this, serviceConnection);
        Scene scene = effectFragment.buildSaveRequest();

        com.belribex.adjust.ExtraData data = null;
        if (selectedFilter != null && currentFilter != null) {
            try {
                // The render gets a copy, so currentFilter, which still drives the live preview,
                // keeps its in-memory payload. If copying fails, data stays null and the render
                // runs without a filter.
                data = currentFilter.copy();
            } catch (CloneNotSupportedException ignored) {
            }
            // Point the copied data at the packaged filter files instead of the loaded ones
            String mainId = selectedFilter.colorHex;
            // Each in-memory part is swapped for a packaged file path. If colorHex is "abc", path
            // becomes "filters/" + FileCopier.hashName("abc") + ".wf" and payload is nulled. The
            // thumbnail part below follows the same rule, using alignment and tag.
            if (!TextUtils.isEmpty(mainId) && currentFilter.payload != null) {
                String partName = "filters/" + FileCopier.hashName(mainId) + ".wf";
                if (data != null) {
                    data.payload = null;
                    data.path = partName;
                }
            }
            String stickId = selectedFilter.alignment;
            if (!TextUtils.isEmpty(stickId) && currentFilter.thumbnail != null) {
                String partName = "filters/" + FileCopier.hashName(stickId) + ".wf";
                if (data != null) {
                    data.thumbnail = null;
                    data.tag = partName;
                }
            }
        }
        // The pipe-separated list gives HdService the effect keys to apply from filterData.
        HdService.start(this, messenger, scene, data, filterData,
            "filter|brightness|contrast|structure|temperature|saturation|sharpen|shadow|vignette|aberration|beauty|grain");
    }

    private void showSavingDialog(final String path) {
        // An edited item with both a zip path and a source user id goes straight to SaveActivity.
        // Any other result is first imported and shown in a non-cancelable dialog for 2.5 seconds.
        if (editData != null && editData.getZipPath() != null && !"".equals(editData.getZipPath())
                && editData.getFromUserId() != null && !"".equals(editData.getFromUserId())) {
            saveEditedImage(path);
        } else {
            MediaUtils.importFile(this, path);

            final Dialog dialog = new Dialog(this, R.style.dp);
            dialog.setContentView(R.layout.jt);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            g.ʿ();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    saveEditedImage(path);
                }
            }, 2500);
        }
    }

    private void saveEditedImage(final String path) {
        try {
            // Without an incoming item a new MediaItem is made, so SaveActivity always receives
            // one that holds the rendered path.
            if (editData == null) {
                editData = new MediaItem();
            }
            editData.setImagePath(path);
            switch (this.type) {
                case 2:
                    // For type 2 the preview's pending zip path is taken and stored on the item. A
                    // null result leaves any existing zip path in place.
                    String zipPath = effectFragment.consumePendingPath();
                    if (zipPath != null) {
                        editData.setZipPath(zipPath);
                    }
                    break;
            }
            // Save is enabled again only after SaveActivity has been launched.
            SaveActivity.start(this, editData);
            saveButton.setEnabled(true);
        } catch (Exception ignored) {
        }
    }
    
    private void initPickFragment() {
        final String TAG = ImagePickerFragment.class.getName();
        pickFragment = (ImagePickerFragment) getSupportFragmentManager().findFragmentByTag(TAG);
        if (pickFragment == null) {
            // The picker is created from editData and added visible with the slide animations.
            // Later Next taps toggle this same instance.
            pickFragment = ImagePickerFragment.newInstance(editData);
            addFragment(pickFragment, R.id.hp, R.anim.x, R.anim.a0, TAG, true);
        }

        pickFragment.imageListener = new ImagePickerFragment.ImagePickListener() {

            @Override
            public void onPhotoPicked(String path) {
            }

            @Override
            public void onPhotosPicked(List<String> paths) {
                toggleFragment(pickFragment);
                if (effectFragment != null) {
                    CutPhotoFragment fragment = effectFragment;
                    // The first picked path replaces the preview's photo, and initReceiver makes
                    // the preview load it again. The picker is closed first.
                    String path = fragment.photoPath = paths.get(0);
                    fragment.initReceiver();
                }
            }

            @Override
            public void onCancel() {
                // Cancel only closes the picker; the preview keeps its current photo.
                toggleFragment(pickFragment);
            }
        };
    }

    @Override
    public final void onRatioModeChanged(int mode) {
        if (effectFragment != null) {
            effectFragment.setRatioPreset(mode);
        }
    }

    /**
     * Clearing the matrix and then fitting to center puts the background back to its starting
     * placement.
     */
    @Override
    public final void onResetClick() {
        if (effectFragment != null) {
            BgImageView imageView = effectFragment.bgImageView;
            imageView.imageMatrix.reset();
            imageView.fitCenter();
        }
    }

    @Override
    public final void onRotateClick() {
        if (effectFragment != null) {
            effectFragment.bgImageView.rotateCounterClockwise();
        }
    }

    @Override
    public final void onFreeRatioClick() {
        if (effectFragment != null) {
            effectFragment.startFreeCrop();
        }
    }

    /**
     * The tool reports degrees first, but applyLayout takes scale first and degrees last, so the
     * order is rearranged here.
     */
    @Override
    public final void onBgAreaChanged(float degrees, float scale, float left, float top, float right, float bottom) {
        if (effectFragment != null && effectFragment.bgImageView != null) {
            effectFragment.bgImageView.applyLayout(scale, left, top, right, bottom, degrees);
        }
    }

    /**
     * Marks the matching entry in the adjust panel's list. PhotoListener.onAddClick sends "0"
     * through this path after clearing stickers.
     */
    @Override
    public final void onStickerPath(String path) {
        if (adjustFragment != null && adjustFragment.adapter != null) {
            adjustFragment.adapter.selectById(path);
        }
    }

    /**
     * Progress is read as a percentage: 75 becomes 0.75. It is stored on currentFilter and queued
     * to the renderer's GL thread as a SetIntensityTask, then a redraw is requested. Nothing
     * happens before a filter is selected.
     */
    @Override
    public final void onSeekBarProgressChanged(int value) {
        float select = value / 100f;
        if (currentFilter != null) {
            currentFilter.ratio = select;
            if (effectFragment != null) {
                CutPhotoFragment fragment = effectFragment;
                float ratio = currentFilter.ratio;
                if (fragment.renderer != null) {
                    PhotoFilter filter = fragment.renderer;
                    filter.engine.queueEvent(new SetIntensityTask(filter, ratio));
                    fragment.renderer.engine.requestRender();
                }
            }
        }
    }

    @Override
    public final void onSeekBarStopped(SeekBar seekBar) {
        g.ʻ(seekBar);
    }

    /**
     * A selection counts only once the preview has a renderer, or when there is no preview
     * fragment. The filter config is loaded by fontFamily, and the seek bar is set to its ratio ×
     * 100: a ratio of 0.8 gives 80.
     */
    @Override
    public final void onFilterSelected(TextSpanStyle change) {
        if (change != null && (effectFragment == null || effectFragment.renderer != null)) {
            if (firstLoad) {
                firstLoad = false;
            }

            this.selectedFilter = change;
            this.currentFilter = FilterManager.loadFilterConfig(this, this.selectedFilter.fontFamily);
            int progress = (int) (currentFilter.ratio * 100);
            adjustFragment.seekBar.setProgress(progress);

            if (effectFragment != null) {
                effectFragment.setFilterInfo(change);
            }
        }
    }

    /**
     * filterData is replaced with whatever the preview returns, so the latest combined adjustments
     * reach startHdRender and onEditReset.
     */
    @Override
    public final void onEffectChanged(EffectParams effect, int value) {
        if (effectFragment != null) {
            filterData = effectFragment.setFilterValue(effect, value);
        }
    }

    /**
     * Back and Save are hidden while the preview's alpha control is visible and return when it
     * closes.
     */
    @Override
    public final void onAlphaVisible(boolean visible) {
        if (visible) {
            backButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checked case by case: not VIP → VIP calls onOrderStart once; VIP → VIP does nothing; VIP →
     * not VIP only resets the flag, so a later gain triggers again. validateVip may then report
     * through onVipValidated.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean hasVip = VipManager.checkVip(this);
        if (pendingRefresh != hasVip) {
            if (hasVip && !pendingRefresh) {
                pendingRefresh = true;
                if (adjustFragment != null) {
                    adjustFragment.onOrderStart();
                }
            }
        }
        pendingRefresh = hasVip;
        try {
            VipManager.validateVip(this, this);
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts the crop panel's LoadPhotosTask for the chosen sticker path; nothing happens before
     * the crop panel exists.
     */
    @Override
    public final void onStickerSelected(String stickerPath) {
        if (cropFragment != null){
            cropFragment.new LoadPhotosTask(stickerPath).execute();
        }
    }

    @Override
    public final void onStickerRemoved(String stickerPath) {
        if (cropFragment != null && cropFragment.adapter != null) {
            cropFragment.adapter.selectByZipPath(stickerPath);
        }
    }

    @Override
    public final void onVipValidated() {
        if (!pendingRefresh) {
            pendingRefresh = true;
            if (adjustFragment != null) {
                adjustFragment.onOrderStart();
            }
        }
    }

    /**
     * Drops the chosen filter and makes the preview apply only filterData, clearing its cached
     * bitmap, parameters and filter info. The next save then sends no filter descriptor.
     */
    @Override
    public final void onEditReset() {
        currentFilter = null;
        selectedFilter = null;
        if (effectFragment != null) {
            effectFragment.applyFilter(null, filterData);
            effectFragment.bitmap = null;
            effectFragment.filterParams = null;
            effectFragment.filterInfo = null;
        }
    }

    /**
     * Routes crop panel events. A chosen archive becomes the preview's template, the camera button
     * opens the template center, and add clears the stickers, redraws and reports sticker path
     * "0".
     */
    final class PhotoListener implements PhotoSelectFragment.OnPhotoSelectListener {
       @Override
        public final void onPhotoSelected(PhotoArchive selected) {
            if (effectFragment != null) {
                effectFragment.onTemplateSelected(selected);
            }
        }

        @Override
        public final void onCameraClick() {
            openTemplates();
        }

        @Override
        public final void onAddClick() {
            if (effectFragment != null) {
                CutPhotoFragment photoFragment = effectFragment;
                photoFragment.clearStickers();
                photoFragment.refreshPreview();
                if (photoFragment.editCallback != null) {
                    photoFragment.editCallback.onStickerPath("0");
                }
            }
        }

    }
    
}
