/*
 * Builds, but does not show, a short centered toast whose custom text view has a rounded, nearly
 * opaque off-white background; callers show it through the public toast field.
 */
package com.fenmevia.belribex.edit.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevia.belribex.R;
import com.belribex.commons.util.DrawableBuilder;

public final class ToastHelper {
    public Toast toast;

    public ToastHelper(Context context, CharSequence text) {
        View toastContent = LayoutInflater.from(context).inflate(R.layout.ja, null);
        TextView textView = (TextView) toastContent.findViewById(R.id.a5d);
        DrawableBuilder builder = new DrawableBuilder();
        builder.solidColor = 0xFAFEFEFE;
        builder.gradientColors = null;
        // Converts 8 dp with rounding: at density 3.0, 8*3.0+0.5 = 24.5, cast to 24 px.
        builder.cornerRadius = (int) (8 * textView.getContext().getResources().getDisplayMetrics().density + 0.5f);
        GradientDrawable backgroundDrawable = builder.build();
        // setBackground needs API 16; older releases use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            textView.setBackground(backgroundDrawable);
        } else {
            textView.setBackgroundDrawable(backgroundDrawable);
        }
        textView.setText(text);
        toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastContent);
        // Centered on screen with no offset.
        toast.setGravity(Gravity.CENTER, 0, 0);
    }
}
