/*
 * Shows a two-button confirmation dialog with a bold title. The constructor inflates the layout
 * and finds the title and button views, so callers can set texts and listeners through the
 * chaining setters before show. The rounded and gradient backgrounds are built only in onCreate,
 * when the dialog is first created. A button given no listener dismisses the dialog when tapped.
 */
package com.fenmevia.belribex.edit.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.b.g;
import com.fenmevia.belribex.R;
import com.belribex.commons.util.DrawableBuilder;

public final class ActionDialog extends Dialog {
    public TextView titleView;
    private TextView leftButton;
    private TextView rightButton;

    /**
     * Content is set here rather than in onCreate, so titleView and both buttons are non-null as
     * soon as the object exists.
     */
    public ActionDialog(Context context) {
        super(context, R.style.dp);
        setContentView(LayoutInflater.from(context).inflate(R.layout.ct, null));
        titleView = (TextView) findViewById(R.id.a46);
        leftButton = (TextView) findViewById(R.id.a4f);
        rightButton = (TextView) findViewById(R.id.a2m);
        titleView.getPaint().setFakeBoldText(true);
        leftButton.getPaint().setFakeBoldText(true);
        rightButton.getPaint().setFakeBoldText(true);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DrawableBuilder builder = new DrawableBuilder();
        builder.solidColor = Color.WHITE;
        builder.gradientColors = null;
        // Converts 12 dp to pixels, rounding to the nearest: at density 2.0, 12*2.0+0.5 = 24.5,
        // cast to 24 px; at 1.5, 18.5 becomes 18.
        builder.cornerRadius = (int) (12 * getContext().getResources().getDisplayMetrics().density + 0.5f);
        View viewGroup = findViewById(R.id.pn);
        GradientDrawable backgroundDrawable = builder.build();
        // setBackground exists from API 16; older releases need setBackgroundDrawable, and the
        // same check recurs for each button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            viewGroup.setBackground(backgroundDrawable);
        } else {
            viewGroup.setBackgroundDrawable(backgroundDrawable);
        }
        builder = new DrawableBuilder();
        // The right button is outlined: a transparent fill with a 1 dp gray stroke, so only its
        // border and text are drawn.
        builder.solidColor = 0x00000000;
        builder.gradientColors = null;
        builder.cornerRadius = (int) (7 * getContext().getResources().getDisplayMetrics().density + 0.5f);
        builder.strokeWidth = (int) (1 * getContext().getResources().getDisplayMetrics().density + 0.5f);
        builder.strokeColor = 0xFFDADCE0;
        backgroundDrawable = builder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rightButton.setBackground(backgroundDrawable);
        } else {
            rightButton.setBackgroundDrawable(backgroundDrawable);
        }
        builder = new DrawableBuilder();
        builder.orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        // The left button gets a top-to-bottom gradient between two pink tones instead of a solid
        // fill.
        builder.gradientColors = new int[]{0xFFFF5A94, 0xFFFF5D78};
        builder.cornerRadius = (int) (7 * getContext().getResources().getDisplayMetrics().density + 0.5f);
        backgroundDrawable = builder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            leftButton.setBackground(backgroundDrawable);
        } else {
            leftButton.setBackgroundDrawable(backgroundDrawable);
        }
    }

    /**
     * Sets the label and click action. With a null listener a default one only dismisses; a given
     * listener replaces it and must dismiss itself if needed. Returns this so calls can be
     * chained.
     */
    public ActionDialog setLeftButton(String text, final View.OnClickListener listener) {
        leftButton.setText(text);
        if (listener == null) {
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    g.ʻ(this, v);
                    dismiss();
                }
            });
        } else {
            leftButton.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * Same contract as setLeftButton, applied to the outlined right button.
     */
    public ActionDialog setRightButton(String text, final View.OnClickListener listener) {
        rightButton.setText(text);
        if (listener == null) {
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    g.ʻ(this, v);
                    dismiss();
                }
            });
        } else {
            rightButton.setOnClickListener(listener);
        }
        return this;
    }
}
