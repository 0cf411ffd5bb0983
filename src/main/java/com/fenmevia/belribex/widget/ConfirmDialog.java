/*
 * Shows a confirmation dialog with a title, a message and two buttons, styled in code. The
 * constructor inflates the layout and finds the four views, so the chained setters can fill them
 * before the dialog is shown. onCreate then gives the container a rounded white background, the
 * positive button a gradient fill and the negative button an outline, and applies the message
 * margin. The margin is read only in onCreate, so it must be set before the dialog is first shown.
 * A button given no listener just closes the dialog.
 */
package com.fenmevia.belribex.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.belribex.commons.util.DrawableBuilder;

public final class ConfirmDialog extends Dialog {

    /**
     * Left and right margin of the message in pixels, applied when non-zero.
     */
    public int margin;
    /**
     * All four views are assigned in the constructor. The title and message are public so callers
     * can also restyle them directly.
     */
    public TextView title;
    public TextView message;
    private TextView positiveButton;
    private TextView negativeButton;

    /**
     * Only stores the value. It has an effect only if called before onCreate runs, because that is
     * where the margin is applied.
     */
    public final void setMargin(int margin) {
        this.margin = margin;
    }

    public ConfirmDialog(Context context) {
        super(context, R.style.dp);
        // The content is set here rather than in onCreate so that findViewById below can resolve
        // the views and the setters work before show().
        setContentView(LayoutInflater.from(context).inflate(R.layout.cs, null));
        this.title = (TextView) findViewById(R.id.a5a);
        this.message = (TextView) findViewById(R.id.a2x);
        this.positiveButton = (TextView) findViewById(R.id.a4f);
        this.negativeButton = (TextView) findViewById(R.id.a2m);
    }

    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DrawableBuilder containerBuilder = new DrawableBuilder();
        containerBuilder.solidColor = 0xFFFFFFFF;
        containerBuilder.gradientColors = null;
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        // Converts 12 dp to pixels, rounding to nearest. At density 2.0 this is 12 × 2.0 + 0.5 =
        // 24.5, truncated to 24 px; at 1.5 it is 18.5, truncated to 18 px.
        containerBuilder.cornerRadius = (int) ((density * 12.0f) + 0.5f);
        View container = findViewById(R.id.pn);
        GradientDrawable containerDrawable = containerBuilder.build();
        // setBackground exists only from API 16. Older versions get the same drawable through
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            container.setBackground(containerDrawable);
        } else {
            container.setBackgroundDrawable(containerDrawable);
        }

        DrawableBuilder buttonBuilder = new DrawableBuilder();
        // A left-to-right two-colour gradient with a 7 dp corner radius, rounded the same way as
        // the container.
        buttonBuilder.orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        buttonBuilder.gradientColors = new int[]{-41608, -42348};
        buttonBuilder.cornerRadius = (int) ((density * (float) 7) + 0.5F);
        View buttonView = this.positiveButton;
        GradientDrawable buttonDrawable = buttonBuilder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            buttonView.setBackground(buttonDrawable);
        } else {
            buttonView.setBackgroundDrawable(buttonDrawable);
        }

        DrawableBuilder outlineButtonBuilder = new DrawableBuilder();
        outlineButtonBuilder.solidColor = Color.TRANSPARENT;
        outlineButtonBuilder.gradientColors = null;
        outlineButtonBuilder.cornerRadius = (int) ((density * (float) 7) + 0.5F);
        // The stroke is about 1 dp. At density 3.0, 3.0 + 0.5 truncates to 3 px, and any density
        // of 0.5 or more gives at least 1 px.
        outlineButtonBuilder.strokeWidth = (int) (density + 0.5F);
        outlineButtonBuilder.strokeColor = -2433824;
        buttonView = this.negativeButton;
        buttonDrawable = outlineButtonBuilder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            buttonView.setBackground(buttonDrawable);
        } else {
            buttonView.setBackgroundDrawable(buttonDrawable);
        }

        // Zero leaves the layout's own margins. Otherwise the cast requires the message to sit
        // directly in a ConstraintLayout, and setLayoutParams is called again so the new start and
        // end margins take effect.
        if(margin != 0) {
            ConstraintLayout.LayoutParams messageLpt = (ConstraintLayout.LayoutParams) this.message.getLayoutParams();
            messageLpt.setMarginStart(margin);
            messageLpt.setMarginEnd(margin);
            this.message.setLayoutParams(messageLpt);
        }
    }

    /**
     * Each setter returns this so calls can be chained.
     */
    public final ConfirmDialog setTitleText(int stringResId) {
        this.title.setText(stringResId);
        return this;
    }

    public final ConfirmDialog setMessage(int stringResId) {
        this.message.setText(stringResId);
        return this;
    }

    public final ConfirmDialog setSpannableMessage(SpannableString text) {
        this.message.setText(text);
        // Without LinkMovementMethod, ClickableSpans in the text would be drawn but would not
        // react to taps.
        this.message.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }

    /**
     * Resolves the string, then delegates to the String overload, so both share the same
     * null-listener handling.
     */
    public final ConfirmDialog setPositiveButton(int stringResId, View.OnClickListener listener) {
        String text = getContext().getResources().getString(stringResId);
        return setPositiveButton(text, listener);
    }

    public final ConfirmDialog setPositiveButton(String text, View.OnClickListener listener) {
        this.positiveButton.setText(text);
        // A null listener installs a default that only dismisses. A supplied listener replaces it,
        // and the dialog then stays open unless that listener calls dismiss().
        if (listener == null) {
            this.positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    com.growingio.android.sdk.b.g.ʻ(this, v);
                    ConfirmDialog.this.dismiss();
                }
            });
        } else {
            this.positiveButton.setOnClickListener(listener);
        }

        return this;
    }

    /**
     * Mirrors setPositiveButton for the outlined button.
     */
    public final ConfirmDialog setNegativeButton(int stringResId, View.OnClickListener listener) {
        String text = getContext().getResources().getString(stringResId);
        return this.setNegativeButton(text, listener);
    }

    public final ConfirmDialog setNegativeButton(String text, View.OnClickListener listener) {
        this.negativeButton.setText(text);
        // Same rule as the positive button: null means dismiss only, otherwise the caller's
        // listener owns dismissal.
        if (listener == null) {
            this.negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    com.growingio.android.sdk.b.g.ʻ(this, v);
                    ConfirmDialog.this.dismiss();
                }
            });
        } else {
            this.negativeButton.setOnClickListener(listener);
        }

        return this;
    }
}
