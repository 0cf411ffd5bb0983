/*
 * Drives the text-styling panel of the photo editor: it edits the font, fill color, opacity,
 * stroke, shadow and alignment of one text sticker and re-renders that sticker's texture after
 * each change. onTextSelected binds the panel to an existing sticker or creates a new one, and
 * onConfirm or onCancel commits or reverts the edit through the shared StickerEditor. The font
 * list starts as four null placeholders and is replaced by a server list only after a successful
 * fetch; downloads then run through DownloadManager2, and their callbacks hop back to the UI
 * thread. The fill, stroke and shadow color lists share one RecyclerView and one adapter, and
 * currentMode picks which list and which sticker property a tap or a size-bar drag affects. VIP
 * state locks palette colors, and confirming with a locked color selected opens the VIP
 * introduction instead of committing.
 */
package com.fenmevia.belribex.edit.panel;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.VipIntroductionActivity;
import com.fenmevia.belribex.download.DownloadItem;
import com.fenmevia.belribex.download.DownloadManager2;
import com.fenmevia.belribex.download.FetchBordersTask;
import com.fenmevia.belribex.edit.PhotoEditActivity;
import com.fenmevia.belribex.edit.adapter.ColorAdapter;
import com.fenmevia.belribex.edit.adapter.FilterAdapter2;
import com.fenmevia.belribex.edit.cache.EventDispatcher;
import com.fenmevia.belribex.edit.cache.RecyclerCenterHelper;
import com.fenmevia.belribex.edit.entity.FontResource;
import com.fenmevia.belribex.edit.widget.AdjustBar;
import com.fenmevia.belribex.edit.widget.ColorPickerDialog;
import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.entity.ColorItem;
import com.fenmevia.belribex.net.ApiCallback;
import com.fenmevia.belribex.util.ApiRequests;
import com.fenmevia.belribex.util.ColorUtils;
import com.fenmevia.belribex.util.VipManager;
import com.fenmevia.belribex.widget.ToastHelper;
import com.umeng.analytics.MobclickAgent;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.base.NetworkMonitor;
import com.belribex.commons.util.DrawableBuilder;
import com.belribex.belribex.StickerEditor;
import com.belribex.belribex.view.BaseSticker;
import com.belribex.belribex.view.TextSticker;
import com.belribex.belribex.view.TextStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registers as click listener for the three alignment buttons and as an EventDispatcher listener,
 * so onDestroy must remove it again to stop callbacks after the fragment is gone.
 */
public class TextStyleFragment extends EditPanelFragment implements View.OnClickListener, EventDispatcher.EventListener
{
    /**
     * Filter the host sets; onConfirm commits only when it accepts the current sticker, so leaving
     * it null makes confirm do nothing.
     */
    public TextStyleFragment.StickerFilter callback;
    /**
     * Type string from the fragment arguments, sent as the "tule_type" value of the font-click
     * analytics event.
     */
    private String textType;
    /**
     * Custom id of the font in use; it is matched against FontResource ids to restore the font
     * highlight and is passed to every renderElementTexture call.
     */
    private String textId;
    /**
     * Palette-filtered copies rebuilt by applyFilter from the full fill, stroke and shadow lists.
     */
    private List<ColorItem> filteredFillColors;
    private List<ColorItem> filteredStrokeColors;
    private List<ColorItem> filteredShadowColors;
    private RecyclerView fontRecycler;
    private RecyclerView colorRecycler;
    private TextView opacityIndicator;
    private TextView sizeIndicator;
    private AdjustBar opacityBar;
    private AdjustBar sizeBar;
    private TextView labelText;
    private View extraPanel;
    private HorizontalScrollView tabScroll;
    private RadioButton tabFont;
    private RadioButton tabFill;
    private RadioButton tabAlpha;
    private RadioButton tabStroke;
    private RadioButton tabShadow;
    private RadioButton tabExtra;
    private ImageView alignLeft;
    private ImageView alignCenter;
    private ImageView alignRight;
    private RadioGroup tabGroup;
    private Drawable normalBackground;
    private Drawable selectedBackground;
    private FilterAdapter2 fontAdapter;
    private ColorAdapter colorAdapter;
    private StickerEditor stickerEditor;
    /**
     * Sticker under edit; selectFont writes the chosen font's URL, MD5 and local path into it so
     * the choice is kept with the sticker.
     */
    private TextSticker stickerItem;
    /**
     * Style object of the bound sticker, which every style change writes to; onHiddenChanged
     * clears it, and each handler that uses it checks for null.
     */
    private TextStyle stickerText;
    private NetworkMonitor.NetworkChangeListener networkListener;
    /**
     * Screen density, used to turn the 72dp font cell and 51dp color cell widths into pixels for
     * centering scrolls.
     */
    private float density;
    /**
     * Becomes true only after a successful font fetch; until then the list holds placeholders,
     * font taps are ignored, and showing, resuming or regaining the network retries the fetch.
     */
    private boolean fontLoaded;
    private List<ColorItem> fillColors;
    private List<ColorItem> strokeColors;
    private List<ColorItem> shadowColors;
    /**
     * Shared with the adapter and the download tasks, so it is cleared and refilled in place
     * rather than replaced.
     */
    private List<FontResource> fontItems;
    private ColorPickerDialog colorPicker;
    /**
     * 0 for fill, 1 for stroke, 2 for shadow, -1 before any color tab was opened; only showTab
     * changes it, so the font, opacity and extra tabs keep the last color mode.
     */
    private int currentMode;
    /**
     * Indices into the color lists, where 0 is the null picker slot and means nothing from the
     * palette is selected.
     */
    private int selectedFill;
    private int selectedStroke;
    private int selectedShadow;
    /**
     * Font index last tapped or restored, -1 for none; downloadFont records it so a finished
     * download is applied only if the user has not moved on to another font.
     */
    private int selectedFont;
    /**
     * Last applied colors per mode, loaded into the color picker so it opens on the current value.
     */
    private int fillColor;
    private int strokeColor;
    private int shadowColor;
    /**
     * Colors read from the sticker by loadStickerState; -2 marks "none", as for a stroke of zero
     * width, and makes selectColors skip the search.
     */
    private int savedColor;
    private int savedStrokeColor;
    private int savedShadowColor;
    /**
     * Color values that initView wraps into ColorItem objects after a leading null slot, so list
     * position equals palette index plus one.
     */
    private int[] fillPalette = new int[]{-16777216, -1, -6381922, -552, -2633, -7828, -155045, -3474969, -2883610, -3347970, -4075011, -1977858, -1980929, -8207, -13336, -17182, -11823, -16433, -21568, -2037003, -461079, -1520183, -2239798, -4216925, -3954289, -3487017, -5196351, -4931128, -4146755, -5012368, -6913677, -3876697, -6171490, -4395556, -11046057, -12367045, -11903402, -7560292, -2048945, -79766, -1741213, -4628924, -8830936, -9693161, -14993330, -10467190, -7249689, -5340677, -9017089, -201715, -38597, -16189696, -1179646, -16186645};
    private int[] strokePalette = new int[]{-16777216, -1, -6381922, -552, -2633, -7828, -155045, -3474969, -2883610, -3347970, -4075011, -1977858, -1980929, -8207, -13336, -17182, -11823, -16433, -21568, -2037003, -461079, -1520183, -2239798, -4216925, -3954289, -3487017, -5196351, -4931128, -4146755, -5012368, -6913677, -3876697, -6171490, -4395556, -11046057, -12367045, -11903402, -7560292, -2048945, -79766, -1741213, -4628924, -8830936, -9693161, -14993330, -10467190, -7249689, -5340677, -9017089, -201715, -38597, -16189696, -1179646, -16186645};
    private int[] shadowPalette = new int[]{-16777216, -1, -6381922, -552, -2633, -7828, -155045, -3474969, -2883610, -3347970, -4075011, -1977858, -1980929, -8207, -13336, -17182, -11823, -16433, -21568, -2037003, -461079, -1520183, -2239798, -4216925, -3954289, -3487017, -5196351, -4931128, -4146755, -5012368, -6913677, -3876697, -6171490, -4395556, -11046057, -12367045, -11903402, -7560292, -2048945, -79766, -1741213, -4628924, -8830936, -9693161, -14993330, -10467190, -7249689, -5340677, -9017089, -201715, -38597, -16189696, -1179646, -16186645};

    /**
     * Sets the defaults that the rest of the class relies on: color indices on the picker slot, no
     * font and no color mode selected, and the -2 "none" sentinel for every saved color.
     */
    public TextStyleFragment()
    {
        filteredFillColors=new ArrayList<>();
        filteredStrokeColors=new ArrayList<>();
        filteredShadowColors=new ArrayList<>();
        fontLoaded = false;
        selectedFill = 0;
        selectedStroke = 0;
        selectedShadow = 0;
        selectedFont = -1;
        fillColor = -1;
        strokeColor = -1;
        shadowColor = -1;
        currentMode = -1;
        fillColors = new ArrayList<>();
        strokeColors = new ArrayList<>();
        shadowColors = new ArrayList<>();
        fontItems = new ArrayList<>();
        savedColor = -2;
        savedStrokeColor = -2;
        savedShadowColor = -2;
    }

    /**
     * The string is stored under "intent_extra_type" and read back in initView; a fragment built
     * without this factory has no arguments, and initView would fail on getArguments().
     */
    public static TextStyleFragment newInstance(String textType)
    {
        Bundle bundle = new Bundle();
        TextStyleFragment fragment = new TextStyleFragment();
        bundle.putString("intent_extra_type", textType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only event "0" matters: it re-evaluates VIP locks on all color items; data and flag are not
     * used.
     */
    @Override
    public final void onEvent(String event, String data, int flag)
    {
        if (event.equals("0"))
        {
            refreshLockState();
        }
    }

    /**
     * When state is being restored, the editor reference is taken again from the host activity
     * before the views are set up.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.dw, container, false);
        if (savedInstanceState != null)
        {
            FragmentActivity activity = getActivity();
            if (activity instanceof PhotoEditActivity)
            {
                stickerEditor = ((PhotoEditActivity)activity).stickerEditor;
            }
        }
        onViewClick(v);
        initView();
        return v;
    }

    /**
     * Looks up and wires the panel views under rootView; the tab IDs map to indices 0 to 5 in the
     * same order as the TEXT_ constants used by showTab.
     */
    @Override
    public final void initPanelViews()
    {
        android.content.res.Resources resources = getResources();
        density = resources.getDisplayMetrics().density;

        TextView text = rootView.findViewById(R.id.a5a);
        text.setText(R.string.l_);

        colorRecycler = rootView.findViewById(R.id.vm);
        fontRecycler = rootView.findViewById(R.id.vs);
        opacityIndicator = rootView.findViewById(R.id.a3o);
        opacityBar = rootView.findViewById(R.id.ww);
        opacityBar.setIndicatorView(opacityIndicator);
        sizeBar = rootView.findViewById(R.id.wu);
        sizeIndicator = rootView.findViewById(R.id.a4x);
        sizeBar.setIndicatorView(sizeIndicator);

        extraPanel = rootView.findViewById(R.id.a83);
        tabScroll = rootView.findViewById(R.id.ir);
        labelText = rootView.findViewById(R.id.a5_);

        alignLeft = rootView.findViewById(R.id.ck);
        alignCenter = rootView.findViewById(R.id.cj);
        alignRight = rootView.findViewById(R.id.cl);
        alignLeft.setOnClickListener(this);
        alignCenter.setOnClickListener(this);
        alignRight.setOnClickListener(this);

        tabFont = rootView.findViewById(R.id.to);
        tabFill = rootView.findViewById(R.id.tm);
        tabAlpha = rootView.findViewById(R.id.tj);
        tabStroke = rootView.findViewById(R.id.tl);
        tabShadow = rootView.findViewById(R.id.ts);
        tabExtra = rootView.findViewById(R.id.tq);
        tabGroup = rootView.findViewById(R.id.u9);
        tabGroup.setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public final void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Passes the group to an external SDK hook before the tab is switched.
                com.growingio.android.sdk.b.g.ʻ(group);
                switch (checkedId)
                {
                    case R.id.to:
                        showTab(0);
                        return;

                    case R.id.tm:
                        showTab(1);
                        return;

                    case R.id.tj:
                        showTab(2);
                        return;

                    case R.id.tl:
                        showTab(3);
                        return;

                    case R.id.ts:
                        showTab(4);
                        return;

                    case R.id.tq:
                        showTab(5);
                        return;
                }
            }

        });
        // One listener serves both bars; the sizeBar result depends on currentMode, which works
        // because sizeBar is visible only on the stroke tab (mode 1) and the shadow tab (mode 2).
        AdjustBar.OnChangeListener seekBarListener = new AdjustBar.OnChangeListener()
        {

            @Override
            public final void onProgressChanged(AdjustBar seekBar, float progress, boolean fromUser)
            {
                // Programmatic setProgress calls from loadStickerState, showTab and applyColor
                // arrive with fromUser false, so syncing the bar never writes back to the sticker.
                if (!fromUser || stickerText == null || stickerEditor == null)
                {
                    return;
                }
                if (seekBar == opacityBar)
                {
                    opacityIndicator.setText(String.valueOf((int)seekBar.getProgress()));
                    // Maps 0..100 to an alpha of about 3%..100% of 255, so text never becomes
                    // fully invisible: progress 100 gives 100 × 2.55 = 255, and progress 0 gives 3
                    // × 2.55 = 7.65, cast to 7.
                    int alpha = (int)((3F + 97F * (progress / 100F)) * 2.55F);
                    stickerText.setAlpha(alpha);
                } else
                {
                    sizeIndicator.setText(String.valueOf((int)progress));
                    // In stroke mode the progress is scaled to a width of 0 to 14, for example 50
                    // gives 7; in shadow mode it is used directly as the shadow alpha; any other
                    // mode changes only the indicator.
                    if (currentMode != 1)
                    {
                        if (currentMode == 2)
                        {
                            stickerText.setShadowAlpha((int)progress);
                        }
                    } else
                    {
                        FragmentActivity activity = getActivity();
                        stickerText.setTextStokeWidth(activity, progress / 100F * 14F);
                    }
                }
                // Re-renders without the font flag, unlike applyFont, which passes true.
                stickerEditor.renderElementTexture(textId, false);
            }

            // Shows the current value as soon as a drag starts, before any progress change
            // arrives.
            @Override
            public final void onStartTrackingTouch(AdjustBar seekBar)
            {
                if (seekBar == opacityBar)
                {
                    opacityIndicator.setText(String.valueOf((int)seekBar.getProgress()));
                } else
                {
                    sizeIndicator.setText(String.valueOf((int)seekBar.getProgress()));
                }
            }

            @Override
            public final void onStopTrackingTouch()
            {
            }
        };
        opacityBar.setOnChangeListener(seekBarListener);
        sizeBar.setOnChangeListener(seekBarListener);
        // The picker result goes to position 0, the picker slot, so no palette item stays
        // highlighted after a custom color is chosen.
        colorPicker = new ColorPickerDialog(getActivity());
        colorPicker.colorListener = new ColorPickerDialog.OnColorSelectedListener()
        {
            @Override
            public void onColorSelected(int color)
            {
                if (currentMode <= 2)
                {
                    applyColor(0, color);
                }
            }

        };
    }

    /**
     * Builds state that depends on the views: alignment backgrounds, the adapters, the three color
     * lists, the click handlers and the network and event listeners.
     */
    @Override
    public final void initView()
    {
        textType = getArguments().getString("intent_extra_type");
        DrawableBuilder builder = new DrawableBuilder();
        builder.solidColor = 0xfff2f4f7;
        builder.gradientColors = null;
        // Converts 8dp to pixels and rounds to nearest; at density 3 this is 24 + 0.5 = 24.5, cast
        // to 24.
        builder.cornerRadius = (int)(getContext().getResources().getDisplayMetrics().density * 8F + 0.5F);
        normalBackground = builder.build();
        builder = new DrawableBuilder();
        builder.orientation = android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM;
        builder.gradientColors = (new int[] {
            0xffff7da4, 0xffff7593
        });
        builder.cornerRadius = (int)(getContext().getResources().getDisplayMetrics().density * 8F + 0.5F);
        selectedBackground = builder.build();
        alignLeft.setBackground(selectedBackground);
        // Highlights left alignment as the default; the sticker is changed only if a style and
        // editor are already attached.
        onClick(alignLeft);
        colorAdapter = new ColorAdapter(getActivity());
        colorRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        colorRecycler.setAdapter(colorAdapter);
        fontAdapter = new FilterAdapter2(getActivity());
        fontRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        fontRecycler.setAdapter(fontAdapter);
        ((SimpleItemAnimator)colorRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        ((SimpleItemAnimator)fontRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        // Index 0 of each list stays null as the custom-color slot, which the click handler and
        // the selection helpers treat specially.
        fillColors.add(null);
        shadowColors.add(null);
        strokeColors.add(null);
        for (int i : fillPalette)
        {
            fillColors.add(new ColorItem(i));
        }

        int palette[] = shadowPalette;
        int k = palette.length;
        for (int i = 0; i < k; i++)
        {
            int color = palette[i];
            shadowColors.add(new ColorItem(color));
        }

        palette = strokePalette;
        k = palette.length;
        for (int i = 0; i < k; i++)
        {
            int color = palette[i];
            strokeColors.add(new ColorItem(color));
        }

        // Position 0 opens the color picker; other positions apply the color from the list that
        // matches currentMode, and while currentMode is -1 a tap on a color does nothing.
        colorAdapter.onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                if (position == 0)
                {
                    showColorPicker();
                } else
                {
                    switch (currentMode)
                    {
                        case 0:
                            applyColor(position, fillColors.get(position).getColor());
                            break;
                        case 1:
                            applyColor(position, strokeColors.get(position).getColor());
                            break;
                        case 2:
                            applyColor(position, shadowColors.get(position).getColor());
                            break;
                        default:
                            break;
                    }
                }
            }

        };
        fontAdapter.onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // Ignores taps while only placeholders are shown.
                if (!fontLoaded)
                {
                    return;
                }
                FontResource fontItem = fontAdapter.items.get(position);
                if (fontItem == null)
                {
                    return;
                }
                Context context = getContext();
                String textType = TextStyleFragment.this.textType;
                String textCustomId = fontItem.getTextCustomId();
                HashMap<String, String> map = new HashMap<>();
                map.put("text_id", textCustomId);
                map.put("tule_type", textType);
                // Analytics failures are caught so the tap still goes on to select or download the
                // font.
                try
                {
                    MobclickAgent.onEvent(context, "text_material_click", map);
                } catch (Exception e)
                {
                }
                DownloadManager2.getInstance(getActivity());
                DownloadManager2.DownloadListenerAdapter downloadlisteneradapter = new DownloadManager2.DownloadListenerAdapter()
                {
                    @Override
                    public final void onDispatched()
                    {
                    }

                    @Override
                    public final void onStatusChanged(DownloadItem downloadItem, int index, DownloadItem.DownloadStatus downloadStatus) {
                        ((FontResource)downloadItem).setStatus(downloadStatus);
                    }
                };
                // Refreshes the item's download status before it is inspected below.
                DownloadManager2.notifyStatuses(fontItem, downloadlisteneradapter);
                DownloadItem.DownloadStatus downloadItemDownloadStatus = fontItem.getStatus();
                // A finished font is applied at once; a font that is downloading or prepared is
                // left alone so it is not queued twice; any other status starts a download.
                if (downloadItemDownloadStatus == DownloadItem.DownloadStatus.FINISHED)
                {
                    selectFont(position);
                } else
                {
                    boolean flag;
                    if (downloadItemDownloadStatus != DownloadItem.DownloadStatus.DOWNLOADING && downloadItemDownloadStatus != DownloadItem.DownloadStatus.PREPARED)
                    {
                        flag = true;
                    } else
                    {
                        flag = false;
                    }
                    if (flag)
                    {
                        downloadFont(position);
                        return;
                    }
                }
            }

        };
        // Four null entries give the font row placeholder cells until fetchFonts replaces them.
        loadFontPlaceholders();
        // Retries the fetch when connectivity changes, but only while the panel is resumed,
        // visible, online and still without a font list.
        networkListener = new NetworkMonitor.NetworkChangeListener()
        {
            @Override
            public final void onNetworkChanged(boolean isWifi, boolean isMobile)
            {
                if (isResumed() && NetworkMonitor.isNetworkAvailable() && !isHidden() && !fontLoaded)
                {
                    fetchFonts();
                }
            }
        };
        NetworkMonitor.addListener(networkListener);
        EventDispatcher.addListener(this);
    }

    /**
     * Rebuilds the filtered color lists only for a non-empty swatch list, but always re-marks the
     * saved colors, so an empty list just restores the selection.
     */
    public final void applyFilter(final List<android.support.v7.graphics.Palette.Swatch> swatchList, final boolean checked)
    {
        if (swatchList.size() > 0)
        {
            filteredFillColors = ColorUtils.buildColorList(swatchList, fillColors, filteredFillColors, checked);
            filteredStrokeColors= ColorUtils.buildColorList(swatchList, strokeColors, filteredStrokeColors, checked);
            filteredShadowColors = ColorUtils.buildColorList(swatchList, shadowColors, filteredShadowColors, checked);
        }
        selectColors(savedColor, savedStrokeColor, savedShadowColor);
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // Statuses are refreshed before the fetch check; syncFontStatus does nothing until fonts
        // have loaded.
        syncFontStatus();
        // The editor shows the panel as it adds it (no hidden step): the fonts load then, as on showing.
        if (!fontLoaded)
        {
            fetchFonts();
        }
    }

    /**
     * Removes the listeners added in initView; without this, the static NetworkMonitor and
     * EventDispatcher would keep calling a destroyed fragment.
     */
    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        NetworkMonitor.removeListener(networkListener);
        EventDispatcher.removeListener(this);
    }

    /**
     * Fills the list with placeholders and hands it to the adapter; call it only while fontItems
     * is empty, since it appends.
     */
    private void loadFontPlaceholders()
    {
        for (int i = 0; i < 4; i++)
        {
            fontItems.add(null);
        }

        fontAdapter.setItems(fontItems, true);
    }

    /**
     * Moves the highlight in the list for currentMode, records the index and color, writes the
     * color to the sticker if one is bound, and re-renders; for example, tapping position 5 in
     * fill mode clears the old fill highlight, selects item 5 and sets the text color.
     */
    private void applyColor(int position, int color)
    {
        switch (currentMode)
        {
            case 0:
                selectColorItem(fillColors, position, selectedFill, false);
                selectedFill = position;
                fillColor = color;
                if (stickerText != null)
                {
                    stickerText.setColor(fillColor);
                }
                break;
            case 1:
                selectColorItem(strokeColors, position, selectedStroke, false);
                selectedStroke = position;
                strokeColor = color;
                if (stickerText != null)
                {
                    stickerText.setStokeColor(strokeColor);
                }
                break;
            case 2:
                selectColorItem(shadowColors, position, selectedShadow, false);
                selectedShadow = position;
                shadowColor = color;
                if (stickerText != null)
                {
                    stickerText.setShadowColor(shadowColor);
                    // Choosing a shadow color also syncs sizeBar to the sticker's current shadow
                    // alpha, because in shadow mode that bar controls the alpha.
                    int alpha = stickerText.getShadowAlpha();
                    sizeBar.setProgress(alpha);
                }
                break;
        }
        if (stickerEditor != null)
        {
            stickerEditor.renderElementTexture(textId, false);
        }
    }

    /**
     * When hidden, the panel drops its sticker binding, runs FetchBordersTask over the font list
     * on the download executor, and cancels requests tagged with this class name, which are the
     * font fetches; when shown again, it refreshes statuses and fetches fonts if none have loaded.
     */
    @Override
    public final void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if (hidden)
        {
            stickerText = null;
            textId = null;
            FragmentActivity activity = getActivity();
            DownloadManager2 downloadManager2 = DownloadManager2.getInstance(activity);
            List<FontResource> downloadItems = fontItems;
            FetchBordersTask task = new FetchBordersTask(downloadManager2, downloadItems);
            downloadManager2.taskExecutor.execute(task);
            com.lzy.okgo.OkGo.getInstance().cancelTag((Object) TextStyleFragment.class.getName());
        } else
        {
            syncFontStatus();
            if (!fontLoaded)
            {
                fetchFonts();
            }
        }
    }

    /**
     * Each alignment button updates the highlight even with no sticker bound, but changes the
     * sticker and re-renders only when both a style and the editor are present.
     */
    @Override
    public void onClick(View view)
    {
        // Reports the click to an external SDK hook before handling it.
        com.growingio.android.sdk.b.g.ʻ(this, view);
        if (view == alignLeft)
        {
            updateAlignment(view);
            if (stickerText != null && stickerEditor != null)
            {
                stickerText.setAlignment(android.text.Layout.Alignment.ALIGN_NORMAL);
                stickerEditor.renderElementTexture(textId, false);
            }
        } else
        if (view == alignCenter)
        {
            updateAlignment(view);
            if (stickerText != null && stickerEditor != null)
            {
                stickerText.setAlignment(android.text.Layout.Alignment.ALIGN_CENTER);
                stickerEditor.renderElementTexture(textId, false);
            }
        } else
        if (view == alignRight)
        {
            updateAlignment(view);
            if (stickerText != null && stickerEditor != null)
            {
                stickerText.setAlignment(android.text.Layout.Alignment.ALIGN_OPPOSITE);
                stickerEditor.renderElementTexture(textId, false);
            }
        }
    }

    /**
     * Requests up to 100 text fonts with the common headers; the tag lets onHiddenChanged cancel
     * the request.
     */
    private void fetchFonts()
    {
        com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
        params.put("count", 100, new boolean[0]);
        FragmentActivity activity = getActivity();
        String apiUrl = "https://api.service.example/v1/".concat(String.valueOf("text/custom"));
        com.lzy.okgo.request.GetRequest request = com.lzy.okgo.OkGo.get(apiUrl);
        ApiRequests.addCommonHeaders(activity, request.getHeaders(), null);
        request.tag(TextStyleFragment.class.getName()).params(params).execute(new ApiCallback<ApiResult<List<FontResource>>>(ApiResult.class) {


            @Override
            public final void onSuccess(ApiResult<List<FontResource>> obj)
            {
                handleResult(obj);
            }

            private void handleResult(ApiResult<List<FontResource>> apiResult)
            {
                FragmentActivity activity;
                // Results are used only for code "1" with non-null data and a live activity and
                // fragment; the list is then replaced in place and statuses are synced, and the
                // adapter refreshes from syncFontStatus's dispatch callback.
                if ("1".equals(apiResult.getCode()))
                {
                    List<FontResource> data = apiResult.getData();
                    activity = getActivity();
                    if (data != null && activity != null && !activity.isFinishing() && isFragmentAlive(TextStyleFragment.this))
                    {
                        fontLoaded = true;
                        fontItems.clear();
                        fontItems.addAll(data);
                        syncFontStatus();
                    }
                }
            }

            // Failures show a status toast if the fragment still has an activity; fontLoaded stays
            // false, so the next show, resume or network change retries.
            @Override
            public final void onError(com.lzy.okgo.model.Response response)
            {
                super.onError(response);
                FragmentActivity activity = getActivity();
                if (activity != null)
                {
                    ToastHelper.showStatusToast(activity);
                }
            }

        });
    }

    /**
     * Resets every loaded font to NONE and lets LoadTask on the IO executor report real statuses;
     * runs only after a successful fetch, so the null placeholders are never passed to the
     * download manager.
     */
    private void syncFontStatus()
    {
        if (!fontItems.isEmpty() && fontLoaded)
        {
            for (FontResource fontItem : fontItems)
            {
                if (fontItem != null)
                {
                    fontItem.setStatus(DownloadItem.DownloadStatus.NONE);
                }
            }
            DownloadManager2 downloadManager2 = DownloadManager2.getInstance(getActivity());
            List<FontResource> downloadItems = fontItems;
            DownloadManager2.DownloadListenerAdapter listener = new DownloadManager2.DownloadListenerAdapter()
            {
                // Called after the statuses are resolved; the adapter refresh and the restoring of
                // the font highlight for textId are posted to the UI thread because the callback
                // runs from the IO task.
                @Override
                public final void onDispatched()
                {
                    FragmentActivity activity = getActivity();
                    if (activity != null && isFragmentAlive(TextStyleFragment.this))
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public final void run()
                            {
                                fontAdapter.setItems(fontItems, true);
                                if (!TextUtils.isEmpty(textId))
                                {
                                    for (int i = 0; i < fontItems.size(); i++)
                                    {
                                        FontResource fontResource = fontItems.get(i);
                                        if (fontResource != null && textId.equals(fontResource.getTextCustomId()))
                                        {
                                            // move the highlight from the previous font to this one
                                            int previous = fontAdapter.selectedPosition;
                                            fontAdapter.notifyItemChanged(previous);
                                            fontAdapter.selectedPosition = i;
                                            fontAdapter.notifyItemChanged(i);
                                            selectedFont = i;
                                            RecyclerCenterHelper.scrollToCenter(fontRecycler, selectedFont, 72F * density, 0.0F);
                                            return;
                                        }
                                    }
                                }
                            }

                        });
                    }
                }

                // Writes each reported status back to the shared item; the adapter sees it on the
                // refresh in onDispatched.
                @Override
                public final void onStatusChanged(DownloadItem downloadItem, int index, DownloadItem.DownloadStatus downloadStatus) {
                    FontResource fontResource = (FontResource)downloadItem;
                    fontResource.setStatus(downloadStatus);
                }
            };
            downloadManager2.ioExecutor.execute(new com.fenmevia.belribex.download.LoadTask(downloadManager2, downloadItems, listener));
        }
    }

    /**
     * Highlights and centers the font, makes its id the current textId, points the sticker at the
     * local font file and loads it; only a font whose download has finished should be passed in,
     * since the file path is used directly.
     */
    private void selectFont(int index)
    {
        FontResource fontItem = fontItems.get(index);
        selectedFont = index;
        RecyclerCenterHelper.scrollToCenter(fontRecycler, index, 72F * density, 0.0F);
        int previous = fontAdapter.selectedPosition;
        fontAdapter.notifyItemChanged(previous);
        fontAdapter.selectedPosition = index;
        fontAdapter.notifyItemChanged(index);
        textId = fontItem.getTextCustomId();
        // The file path is the item's first destination directory plus "/" plus its first file
        // name.
        String fontFilePath = fontItem.getDestFileDir(0).concat("/").concat(fontItem.getDestFileName(0));
        if (stickerItem != null)
        {
            stickerItem.fontUrl = fontItem.getFontUrl();
            stickerItem.fontMd5 = fontItem.getFontMd5();
            stickerItem.fontPath = fontFilePath;
        }
        applyFont(fontFilePath);
    }

    /**
     * Records the tapped index first, so onFinished can tell whether the user has since picked
     * another font, then marks the row as downloading before the download is queued.
     */
    private void downloadFont(final int index)
    {
        selectedFont = index;
        FontResource fontItem = fontItems.get(index);
        RecyclerCenterHelper.scrollToCenter(fontRecycler, index, 72F * density, 0.0F);
        fontItem.setStatus(DownloadItem.DownloadStatus.DOWNLOADING);
        fontAdapter.notifyItemChanged(index);
        FragmentActivity activity = getActivity();
        DownloadManager2 downloadManager2 = DownloadManager2.getInstance(activity);
        downloadManager2.enqueue(fontItem, new DownloadManager2.DownloadListener() {
            @Override
            public final void onStatusChanged(DownloadItem downloadItem, int index, DownloadItem.DownloadStatus downloadStatus)
            {
                FontResource fontResource = (FontResource)downloadItem;
                fontResource.setStatus(downloadStatus);
                // Only a failure gets user feedback, a toast posted to the UI thread; other
                // statuses are just stored.
                if (downloadStatus == DownloadItem.DownloadStatus.FAILED)
                {
                    final FragmentActivity activity = getActivity();
                    if (activity != null)
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public final void run()
                            {
                                Context context = activity;
                                Toast toast = Toast.makeText(context, R.string.ks, Toast.LENGTH_SHORT);
                                toast.show();
                                com.growingio.android.sdk.b.g.ʻ(toast);
                            }
                        });
                    }
                }
            }

            @Override
            public final void onProgressChanged()
            {
            }

            // Applies the font only if the download finished and this index is still the selected
            // font; otherwise it only redraws the row to show the final status.
            @Override
            public final void onFinished(DownloadItem downloadItem)
            {
                FontResource fontResource = (FontResource)downloadItem;
                final DownloadItem.DownloadStatus status = fontResource.getStatus();
                FragmentActivity activity = getActivity();
                if (activity != null && !activity.isFinishing() && isFragmentAlive(TextStyleFragment.this))
                {
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public final void run()
                        {
                            if (status == DownloadItem.DownloadStatus.FINISHED && selectedFont == index)
                            {
                                selectFont(index);
                            } else
                            {
                                fontAdapter.notifyItemChanged(index);
                            }
                        }

                    });
                }
            }

            // Returns the flags it is given unchanged.
            @Override
            public final boolean[] selectSaveIndexes(boolean aflag[])
            {
                return aflag;
            }
        });
    }

    /**
     * Hides every tab's content, then shows the chosen one; only the fill, stroke and shadow tabs
     * set currentMode, so the color adapter, the picker and the size bar follow the last color tab
     * opened.
     */
    private void showTab(int position)
    {
        if (position >= 6)
        {
            return;
        }

        fontRecycler.setVisibility(View.INVISIBLE);
        colorRecycler.setVisibility(View.INVISIBLE);
        opacityBar.setVisibility(View.INVISIBLE);
        extraPanel.setVisibility(View.INVISIBLE);
        sizeBar.setVisibility(View.INVISIBLE);
        labelText.setVisibility(View.INVISIBLE);
        RadioButton tab = null;
        switch (position)
        {
            case TEXT_FONT:
                fontRecycler.setVisibility(View.VISIBLE);
                tab = tabFont;
                break;
            case TEXT_FILL:
                colorRecycler.setVisibility(View.VISIBLE);
                colorAdapter.setItems(fillColors, true);
                tab = tabFill;
                currentMode = 0;
                selectColorItem(fillColors, selectedFill, 0, true);
                break;
            case TEXT_ALPHA:
                opacityBar.setVisibility(View.VISIBLE);
                tab = tabAlpha;
                break;
            case TEXT_STROKE:
                colorRecycler.setVisibility(View.VISIBLE);
                colorAdapter.setItems(strokeColors, true);
                tab = tabStroke;
                currentMode = 1;
                if (stickerText != null)
                {
                    FragmentActivity activity = getActivity();
                    float width = stickerText.getTextStokeWidth2Px(activity);
                    // Converts the stroke width back to a 0..100 position by dividing by the
                    // maximum of 14; a width of 7 gives 50.
                    sizeBar.setProgress((int)(width / 14F * 100F));
                }

                sizeBar.setVisibility(View.VISIBLE);
                labelText.setVisibility(View.VISIBLE);
                labelText.setText(R.string.ja);
                selectColorItem(strokeColors, selectedStroke, 0, true);
                break;
            case TEXT_SHADOW:
                colorRecycler.setVisibility(View.VISIBLE);
                colorAdapter.setItems(shadowColors, true);
                tab = tabShadow;
                currentMode = 2;
                if (stickerText != null)
                {
                    sizeBar.setProgress(stickerText.getShadowAlpha());
                }
                sizeBar.setVisibility(View.VISIBLE);
                labelText.setVisibility(View.VISIBLE);
                labelText.setText(R.string.jg);
                selectColorItem(shadowColors, selectedShadow, 0, true);
                break;

            case TEXT_EXTRA:
                extraPanel.setVisibility(View.VISIBLE);
                tab = tabExtra;
                break;
        }

        // Centers the tab in the scroll strip: with the tab at left 300, the strip 400 wide and
        // the tab 100 wide, the scroll goes to 300 − (400 − 100) / 2 = 150.
        if (tab != null)
        {
            int leftMargin = tab.getLeft();
            int width = (tabScroll.getWidth() - tab.getWidth()) / 2;
            int scrollX = leftMargin - width;
            tabScroll.smoothScrollTo(scrollX, 0);
        }
    }

    /**
     * Syncs the panel to the bound style, or to defaults when none is bound (no saved colors, left
     * alignment, full opacity); a stroke of zero width counts as no stroke color.
     */
    private void loadStickerState()
    {
        if (stickerText == null)
        {
            savedColor = -2;
            savedStrokeColor = -2;
            savedShadowColor = -2;
            selectColors(-2, -2, -2);
            updateAlignment(alignLeft);
            opacityBar.setProgress(100F);
        } else
        {
            int shadowColor = stickerText.getShadowColor();
            int strokeColor;
            if (stickerText.getTextStokeWidth() > 0.0F)
            {
                strokeColor = stickerText.getStokeColor();
            } else
            {
                strokeColor = -2;
            }

            savedColor = stickerText.getColor();
            savedStrokeColor = strokeColor;
            savedShadowColor = shadowColor;
            boolean hasAlignLeft = stickerText.getAlignment() == android.text.Layout.Alignment.ALIGN_NORMAL;
            boolean hasAlignCenter = stickerText.getAlignment() == android.text.Layout.Alignment.ALIGN_CENTER;
            View alignment;
            if (hasAlignLeft)
            {
                alignment = alignLeft;
            } else
            if (hasAlignCenter)
            {
                alignment = alignCenter;
            } else
            {
                alignment = alignRight;
            }
            updateAlignment(alignment);
            // Inverts the slider's alpha mapping, and /100 × 100 cancels out; alpha 255 gives (100
            // − 3) / 97 × 100 = 100.
            float progress = (stickerText.getAlpha() / 2.55F / 100F * 100F - 3F) / 97F * 100F;
            opacityBar.setProgress((int)progress);
        }
    }

    /**
     * Resets all three buttons to the plain icon and background, then highlights the one passed; a
     * view that is none of the three leaves all unhighlighted.
     */
    private void updateAlignment(View view)
    {
        alignLeft.setBackground(normalBackground);
        alignCenter.setBackground(normalBackground);
        alignRight.setBackground(normalBackground);
        alignLeft.setImageResource(R.drawable.kg);
        alignCenter.setImageResource(R.drawable.ki);
        alignRight.setImageResource(R.drawable.kk);
        if (view == alignLeft)
        {
            alignLeft.setImageResource(R.drawable.kh);
            alignLeft.setBackground(selectedBackground);
        } else
        if (view == alignCenter)
        {
            alignCenter.setImageResource(R.drawable.kj);
            alignCenter.setBackground(selectedBackground);
        } else
        if (view == alignRight)
        {
            alignRight.setImageResource(R.drawable.kl);
            alignRight.setBackground(selectedBackground);
        }
    }

    /**
     * Each index falls back to 0, the picker slot, unless the color is found; a match must be a
     * non-null, non-smart item, and only the first match is marked; for -2 the search and the
     * color field are skipped.
     */
    private void selectColors(int fillColor, int strokeColor, int shadowColor)
    {
        selectedFill = 0;
        if (fillColor != -2)
        {
            for (int i = 0; i < fillColors.size(); i++)
            {
                if (fillColors.get(i) != null && fillColors.get(i).getColor() == fillColor && !fillColors.get(i).isSmartColor())
                {
                    selectedFill = i;
                    fillColors.get(selectedFill).setSelect(true);
                    break;
                }
            }
            this.fillColor = fillColor;
        }

        selectedStroke = 0;
        if (strokeColor != -2)
        {
            for (int i = 0; i < strokeColors.size(); i++)
            {
                if (strokeColors.get(i) != null && strokeColors.get(i).getColor() == strokeColor && !strokeColors.get(i).isSmartColor())
                {
                    selectedStroke = i;
                    strokeColors.get(i).setSelect(true);
                    break;
                }
            }

            this.strokeColor = strokeColor;
        }

        selectedShadow = 0;
        if (shadowColor != -2)
        {
            for (int i = 0; i < shadowColors.size(); i++)
            {
                if (shadowColors.get(i) != null && shadowColors.get(i).getColor() == shadowColor && !shadowColors.get(i).isSmartColor())
                {
                    selectedShadow = i;
                    shadowColors.get(i).setSelect(true);
                    break;
                }
            }

            this.shadowColor = shadowColor;
        }
    }

    /**
     * Clears every selection flag, marks newPosition unless it is the null slot 0, and then either
     * resets the whole list and centers the stored index for currentMode, or redraws the old and
     * new rows and centers the new one.
     */
    private void selectColorItem(List<ColorItem> colorItems, int newPosition, int oldPosition, boolean updateItems)
    {
        for (ColorItem colorItem : colorItems)
        {
            if (colorItem != null)
            {
                colorItem.setSelect(false);
            }
        }

        if (newPosition != 0)
        {
            colorItems.get(newPosition).setSelect(true);
        }
        if (updateItems)
        {
            colorAdapter.setItems(colorItems, true);
        } else
        {
            colorAdapter.notifyItemChanged(newPosition);
            colorAdapter.notifyItemChanged(oldPosition);
        }
        if (updateItems)
        {
            switch (currentMode)
            {
                case 0:
                    RecyclerCenterHelper.scrollToCenter(colorRecycler, selectedFill, density * 51F, 0.0F);
                    break;
                case 1:
                    RecyclerCenterHelper.scrollToCenter(colorRecycler, selectedStroke, density * 51F, 0.0F);
                    break;
                case 2:
                    RecyclerCenterHelper.scrollToCenter(colorRecycler, selectedShadow, density * 51F, 0.0F);
                    break;
            }
        } else
        {
            RecyclerCenterHelper.scrollToCenter(colorRecycler, newPosition, density * 51F, 0.0F);
        }
    }

    /**
     * Locks every palette color when the user is not VIP and unlocks them when they are, then
     * redraws the color row if the adapter exists; the null slot is skipped.
     */
    private void refreshLockState()
    {
        Context context = getContext();
        boolean flag = VipManager.checkVip(context);
        if (shadowColors != null)
        {
            for (ColorItem colorItem : shadowColors)
            {
                if (colorItem != null)
                {
                    colorItem.isLock = !flag;
                }
            }
        }

        if (fillColors != null)
        {
            for (ColorItem colorItem1 : fillColors)
            {
                if (colorItem1 != null)
                {
                    colorItem1.isLock = !flag;
                }
            }
        }

        if (strokeColors != null)
        {
            for (ColorItem colorItem2 : strokeColors)
            {
                if (colorItem2 != null)
                {
                    colorItem2.isLock = !flag;
                }
            }
        }

        if (colorAdapter != null)
        {
            colorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Seeds the picker with the color of the active mode before showing it; with no color mode
     * yet, it opens on its own current value.
     */
    private void showColorPicker()
    {
        switch (currentMode)
        {
            case 0:
                colorPicker.setCurrentColor(fillColor);
                break;
            case 1:
                colorPicker.setCurrentColor(strokeColor);
                break;
            case 2:
                colorPicker.setCurrentColor(shadowColor);
                break;
        }
        colorPicker.show();
    }

    /**
     * The host must be a PhotoEditActivity; any other context fails the cast here.
     */
    @Override
    public final void onAttach(Context context)
    {
        super.onAttach(context);
        PhotoEditActivity photoEditActivity = (PhotoEditActivity)context;
        stickerEditor = photoEditActivity.stickerEditor;
    }

    /**
     * The lock check runs first and may open the VIP screen; the edit is committed only when no
     * locked color is selected, a sticker is bound and the filter accepts it, after which the
     * editor frees bitmaps, allows sticker changes again and turns its callbacks off.
     */
    @Override
    protected final void onConfirm()
    {
        if (!hasLockedSelection() && stickerItem != null && callback != null && callback.accept(stickerItem))
        {
            super.onConfirm();
            if (stickerEditor != null)
            {
                stickerEditor.releaseBitmaps();
                stickerEditor.maskController.setCanChangeSticker(true);
                stickerEditor.callbackEnabled = false;
                stickerEditor.commitEdit(true);
            }
        }
    }

    /**
     * Checks shadow, then fill, then stroke, and stops at the first locked selection; skipping
     * index 0 keeps the null picker slot from being read.
     */
    private boolean hasLockedSelection()
    {
        if (selectedShadow != -2 && selectedShadow != 0 && handleLockedItem(shadowColors.get(selectedShadow), "文字-自定义-阴影颜色选择"))
        {
            return true;
        } else if (selectedFill != -2 && selectedFill != 0 && handleLockedItem(fillColors.get(selectedFill), "文字-自定义-颜色选择"))
        {
            return true;
        } else if (selectedStroke != -2 && selectedStroke != 0)
        {
            return handleLockedItem(strokeColors.get(selectedStroke), "文字-自定义-描边颜色选择");
        } else
        {
            return false;
        }
    }

    /**
     * Returns true only for a locked item while the user is not VIP, after opening the VIP
     * introduction with the given feature label; an unlocked item or a VIP user returns false.
     */
    private boolean handleLockedItem(ColorItem colorItem, String feature)
    {
        boolean hasLock = colorItem.isLock;
        if (hasLock)
        {
            boolean flag = VipManager.checkVip(getContext());
            if (!flag)
            {
                FragmentActivity activity = getActivity();
                VipIntroductionActivity.Companion.start(activity, feature);
                return true;
            }
        }
        return false;
    }

    /**
     * Frees the editor bitmaps and re-enables sticker changes as in onConfirm, but reverts the
     * edit instead of committing it.
     */
    @Override
    protected final void onCancel()
    {
        super.onCancel();
        if (stickerEditor != null)
        {
            stickerEditor.releaseBitmaps();
            stickerEditor.maskController.setCanChangeSticker(true);
            stickerEditor.callbackEnabled = false;
            stickerEditor.revertEdit();
        }
    }

    /**
     * Resets to the font tab, since checking it runs showTab(0), and starts an edit; with the flag
     * set it binds the given sticker and restores its font highlight, otherwise it clears the font
     * selection and adds a new default sticker; both paths then queue a snapshot and a render on
     * the GL engine.
     */
    public final void onTextSelected(String textId, TextSticker textSticker, boolean loadStickerState)
    {
        tabFont.setChecked(true);
        if (stickerEditor != null)
        {
            stickerEditor.beginEdit(loadStickerState);
            if (loadStickerState)
            {
                this.textId = textId;
                stickerText = textSticker.style;
                stickerItem = textSticker;
                loadStickerState();
                if (!fontItems.isEmpty())
                {
                    // If no font id matches, the row scrolls to the start and the previous
                    // highlight remains.
                    int position = 0;
                    if (!TextUtils.isEmpty(textId))
                    {
                        for (int i = 0; i < fontItems.size(); i++)
                        {
                            FontResource fontResource = fontItems.get(i);
                            if (fontResource != null && textId.equals(fontResource.getTextCustomId()))
                            {
                                int previous = fontAdapter.selectedPosition;
                                fontAdapter.notifyItemChanged(previous);
                                fontAdapter.selectedPosition = i;
                                fontAdapter.notifyItemChanged(i);
                                selectedFont = i;
                                position = i;
                                break;
                            }
                        }

                    } else
                    {
                        int previous = fontAdapter.selectedPosition;
                        fontAdapter.notifyItemChanged(previous);
                        fontAdapter.selectedPosition = -1;
                        fontAdapter.notifyItemChanged(-1);
                        selectedFont = -1;
                    }
                    RecyclerCenterHelper.scrollToCenter(fontRecycler, position, density * 72F, 0.0F);
                }
            } else
            {
                loadStickerState();
                selectedFont = -1;
                int previous = fontAdapter.selectedPosition;
                fontAdapter.notifyItemChanged(previous);
                fontAdapter.selectedPosition = selectedFont;
                fontAdapter.notifyItemChanged(selectedFont);
                fontRecycler.getLayoutManager().scrollToPosition(0);
                this.textId = null;
                // createNewSticker also binds the new sticker's style, so the panel's later edits
                // go to it.
                stickerEditor.addElementSticker(null, null, createNewSticker());
            }
            if (stickerEditor != null)
            {
                // Stores the snapshot key in the editor, then queues the snapshot event and a
                // render event.
                stickerEditor.snapshotKey = "snapshot_key_temp";
                stickerEditor.glEngine.queueEvent(stickerEditor.new SnapshotEvent(false, "snapshot_key_temp"), true);
                stickerEditor.glEngine.queueEvent(stickerEditor.new RenderEvent(), false);
            }
        }
    }

    /**
     * Builds a new sticker with opaque black left-aligned text, a maximum text size of 24, a
     * shadow offset and radius of 2dp each, and default text from resources, and makes it the
     * bound sticker and style.
     */
    private TextSticker createNewSticker()
    {
        TextSticker textSticker = new TextSticker(getContext());
        TextStyle textStyle = textSticker.style;
        textStyle.setColor(0xff000000);
        textStyle.setAlignment(android.text.Layout.Alignment.ALIGN_NORMAL);
        textStyle.setMaxTextSizePixels(24F);
        textStyle.setShadowY2Px(2.0F * density);
        textStyle.setShadowX2Px(2.0F * density);
        textStyle.setShadowRadius(2.0F * density);
        textSticker.setText(getResources().getString(R.string.jc));
        stickerText = textStyle;
        stickerItem = textSticker;
        return textSticker;
    }

    /**
     * Does nothing without a path, a bound style or an editor; if loading the file throws, the
     * exception is swallowed and the old typeface stays, but the texture is still re-rendered with
     * the font flag set.
     */
    private void applyFont(String fontFilePath)
    {
        if (TextUtils.isEmpty(fontFilePath) || stickerText == null || stickerEditor == null)
        {
            return;
        }

        try
        {
            android.graphics.Typeface typeface = Typeface.createFromFile(fontFilePath);
            stickerText.setTypeface(typeface);
        } catch (Exception e)
        {
        }
        stickerEditor.renderElementTexture(textId, true);
    }

    /**
     * Tab indices used by showTab, in the same order as the radio buttons are mapped in
     * initPanelViews.
     */
    private static final int TEXT_FONT = 0;
    private static final int TEXT_FILL = 1;
    private static final int TEXT_ALPHA = 2;
    private static final int TEXT_STROKE = 3;
    private static final int TEXT_SHADOW = 4;
    private static final int TEXT_EXTRA = 5;

    /**
     * Lets the host decide whether the edited sticker may be committed.
     */
    public interface StickerFilter
    {
        boolean accept(BaseSticker sticker);
    }
}
