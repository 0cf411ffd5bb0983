/*
 * Lets the user pick a color from a picker view, a plate and recently used colors, and reports the
 * confirmed choice to OnColorSelectedListener. setCurrentColor may be called before the dialog is
 * shown: it stores the color and alpha, and onCreate later pushes them into the tab, picker, plate
 * and alpha bar. Changes from the picker or the plate update the tab preview and selectedColor.
 * Confirm saves the color's RGB to AppDataStore and passes selectedColor to the listener, while
 * cancel only dismisses. Compact mode shows the alpha bar and shortens a spacer.
 */
package com.fenmevia.belribex.edit.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.Space;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.growingio.android.sdk.b.g;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.adapter.ColorRecordAdapter;
import com.fenmevia.belribex.entity.ColorItem2;
import com.fenmevia.belribex.util.AppDataStore;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.util.DrawableBuilder;

import java.util.List;

public final class ColorPickerDialog extends Dialog implements View.OnClickListener, ColorPickerView.OnColorChangeListener {
    /**
     * Starts false; confirm sets it true and cancel sets it false.
     */
    public boolean confirmed;
    public OnColorSelectedListener colorListener;
    /**
     * Latest color from the picker, the plate or setCurrentColor; confirm saves and reports this
     * value.
     */
    public int selectedColor;
    private ColorRecordAdapter recentAdapter;
    private RecyclerView recentList;
    private ColorPickerView colorPicker;
    private ColorPlateView colorPlate;
    private ColorTabView colorTab;
    private View confirmButton;
    private View cancelButton;

    public AdjustBar alphaBar;
    private View alphaContainer;
    private TextView alphaLabel;
    private TextView recentLabel;
    private int initialColor = Color.WHITE;
    /**
     * Alpha as a 0-100 percentage, kept in a field so setCurrentColor can run before alphaBar
     * exists.
     */
    private int alphaProgress;
    private boolean compact;
    private float density;

    public ColorPickerDialog(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        compact = false;
    }

    /**
     * Turns compact mode on whatever byte is passed.
     */
    public ColorPickerDialog(Context context, byte compact) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        this.compact = true;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so this call
        // comes before setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cr);
        alphaContainer = findViewById(R.id.gt);
        alphaLabel = (TextView) findViewById(R.id.a3o);
        alphaBar = (AdjustBar) findViewById(R.id.wx);
        recentList = (RecyclerView) findViewById(R.id.w2);
        recentLabel = (TextView) findViewById(R.id.zr);
        alphaBar.setIndicatorView(alphaLabel);
        // Applies an alpha stored by an earlier setCurrentColor, or 0 if none was set.
        alphaBar.setProgress(alphaProgress);
        alphaBar.setOnChangeListener(new AdjustBar.OnChangeListener() {
            @Override
            public void onStartTrackingTouch(AdjustBar bar) {
                // The label shows the progress truncated to an int, e.g. 49.8 as 49.
                alphaLabel.setText(String.valueOf((int) bar.getProgress()));
            }

            @Override
            public void onStopTrackingTouch() {

            }

            @Override
            public void onProgressChanged(AdjustBar bar, float progress, boolean fromUser) {
                alphaLabel.setText(String.valueOf((int) progress));
            }
        });
        // The alpha of 0 in this ARGB value makes the window background fully transparent, leaving
        // the rounded white panel below as the visible background.
        getWindow().setBackgroundDrawable(new ColorDrawable(0xffffff));
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        display.getWidth();
        display.getHeight();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (compact) {
            alphaContainer.setVisibility(View.VISIBLE);
        } else {
            alphaContainer.setVisibility(View.GONE);
        }
        getWindow().setAttributes(params);
        View viewGroup = findViewById(R.id.sq);
        DrawableBuilder builder = new DrawableBuilder();
        // Unlike the other dialogs, this truncates without rounding: 12 dp at density 1.5 gives 18
        // px, and at 2.75 gives 33.
        builder.cornerRadius = (int) (12 * density);
        builder.solidColor = Color.WHITE;
        builder.gradientColors = null;
        viewGroup.setBackgroundDrawable(builder.build());
        colorPicker = (ColorPickerView) findViewById(R.id.ec);
        colorPlate = (ColorPlateView) findViewById(R.id.ed);
        colorTab = (ColorTabView) findViewById(R.id.eb);
        Space space1 = (Space) findViewById(R.id.y9);
        ViewGroup.LayoutParams params1 = space1.getLayoutParams();
        if (compact) {
            params1.height = (int) (25 * density);
        } else {
            params1.height = (int) (32 * density);
        }
        space1.setLayoutParams(params1);
        // Both the current and the selected swatch start at initialColor, which is white unless
        // setCurrentColor was called first.
        colorTab.setAtPresentColor(initialColor);
        colorTab.setSelectColor(initialColor);
        colorPicker.setColor(initialColor);
        // Posted so the plate is updated after it has been laid out and has a size.
        colorPlate.post(new Runnable() {
            @Override
            public void run() {
                colorPlate.updatePlate(initialColor, colorPicker.getPaintColor());
            }
        });
        colorPicker.setOnColorChangedListener(this);
        // A pick on the plate changes only the preview and selectedColor, not the picker.
        colorPlate.setOnColorChangedListener(new ColorPickerView.OnColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                colorTab.setSelectColor(color);
                selectedColor = color;
            }
        });
        cancelButton = findViewById(R.id.c9);
        cancelButton.setOnClickListener(this);
        confirmButton = findViewById(R.id.cw);
        confirmButton.setOnClickListener(this);
        recentAdapter = new ColorRecordAdapter(getContext());
        // Recent colors are laid out six per row.
        recentList.setLayoutManager(new GridLayoutManager(getContext(), 6));
        recentList.setAdapter(recentAdapter);
        // Tapping a recent color selects it and confirms at once, which records it again, notifies
        // the listener and dismisses.
        recentAdapter.onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ColorItem2 item = (ColorItem2) recentAdapter.items.get(position);
                int color = item.getColor();
                setCurrentColor(color);
                confirmButton.performClick();
            }
        };
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first show, so recentLabel, recentList and
        // recentAdapter exist before they are used below.
        super.show();
        g.ʿ();
        AppDataStore.Companion companion = AppDataStore.Companion;
        List<ColorItem2> savedColors = AppDataStore.Companion.getColorRecords(getContext());
        // With no saved records, the recent section keeps the visibility its layout gives it.
        if (!savedColors.isEmpty()) {
            recentLabel.setVisibility(View.VISIBLE);
            recentList.setVisibility(View.VISIBLE);
            recentAdapter.setItems(savedColors, true);
        }
    }

    @Override
    public void onColorChanged(final int color) {
        colorTab.setSelectColor(color);
        // A width of 0 means the plate has not been laid out yet, so the update is deferred until
        // after layout; otherwise it runs right away.
        if (colorPlate.getWidth() == 0) {
            colorPlate.post(new Runnable() {
                @Override
                public void run() {
                    colorPlate.updatePlate(color, colorPicker.getPaintColor());
                }
            });
        } else {
            colorPlate.updatePlate(color, colorPicker.getPaintColor());
        }
        selectedColor = color;
    }

    /**
     * Before onCreate the views are null, so only the fields are stored and onCreate applies them;
     * after onCreate the views are updated directly.
     */
    public void setCurrentColor(int color) {
        initialColor = color;
        selectedColor = color;
        if (colorTab != null) {
            colorTab.setAtPresentColor(initialColor);
            colorTab.setSelectColor(initialColor);
            colorPicker.setColor(initialColor);
            colorPlate.updatePlate(initialColor, colorPicker.getPaintColor());
        }
        // A color of 0 gives 80% alpha. Otherwise alpha is scaled to 0-100 and truncated: alpha
        // 128 gives 128/255*100 = 50.19, so 50, and alpha 255 gives 100.
        if (color == 0) {
            alphaProgress = 80;
        } else {
            alphaProgress = (int) ((float) Color.alpha(color) / 255 * 100);
        }
        if (alphaBar != null) {
            alphaBar.setProgress(alphaProgress);
        }
    }

    @Override
    public void onClick(View v) {
        g.ʻ(this, v);
        if (v == cancelButton) {
            confirmed = false;
            dismiss();
        } else if (v == confirmButton) {
            confirmed = true;
            int color = confirmed ? selectedColor : Color.TRANSPARENT;
            // A selected color of 0 is not recorded.
            if (color != Color.TRANSPARENT) {
                // Recent colors are stored without their alpha
                AppDataStore.Companion companion = AppDataStore.Companion;
                AppDataStore.Companion.saveColorRecord(getContext(), Color.rgb(Color.red(color), Color.green(color), Color.blue(color)));
            }
            // Dismisses before notifying, so the listener runs while the dialog is already
            // closing.
            dismiss();
            if (colorListener != null) {
                colorListener.onColorSelected(confirmed ? selectedColor : Color.TRANSPARENT);
            }
        }
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }
}
