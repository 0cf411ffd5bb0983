/*
 * Shows a rounded white panel whose spinner image is turned by a Handler loop of 30 degrees every
 * 60 ms, which makes one full turn every 720 ms. The loop is posted when the dialog attaches to
 * its window and removed when it detaches. show() makes the window background transparent and
 * turns off the dim behind the dialog.
 */
package com.fenmevia.belribex.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenmevia.belribex.R;
import com.belribex.commons.util.DrawableBuilder;

public final class LoadingDialog extends Dialog {
    private ImageView spinnerView;
    private float rotationStep = 0;
    private long frameDelay = 0;
    private float currentRotation = 0;
    private Context context;

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jg);
        
        spinnerView = (ImageView) findViewById(R.id.n5);
        
        // white background with 8dp rounded corners
        DrawableBuilder builder = new DrawableBuilder();
        builder.solidColor = Color.WHITE;
        builder.gradientColors = null;
        // Converts eight dp to pixels, rounded to the nearest pixel: density 2.0 gives 16.5,
        // stored as 16.
        builder.cornerRadius = (int) (context.getResources().getDisplayMetrics().density * 8.0F + 0.5F);
        View background = findViewById(R.id.v2);
        GradientDrawable drawable = builder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            background.setBackground(drawable);
        } else {
            background.setBackgroundDrawable(drawable);
        }
    }

    @Override public final void show() {
        super.show();
        com.growingio.android.sdk.b.g.ʿ();
        final Window window = getWindow();
        // Alpha 0 makes the window background fully transparent, so only the rounded panel is
        // seen.
        window.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private Handler handler;
    private Runnable rotateTask;

    private void initRotation() {
        handler = new Handler();
        rotateTask = new Runnable() {
            @Override public void run() {
                spinnerView.setRotation(currentRotation);

                currentRotation += rotationStep;
                // Wraps the angle so it stays within 0 to 330 in steps of 30.
                if (currentRotation >= 360) {
                    currentRotation = 0;
                }

                // The task reposts itself, so the loop runs until onDetachedFromWindow removes the
                // callback.
                handler.postDelayed(rotateTask, frameDelay);
            }
        };
        rotationStep = 30;
        frameDelay = 60;
    }

    @Override public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (handler == null) {
            initRotation();
        }

        // Removing the callback first keeps a repeated attach from running two loops at once.
        handler.removeCallbacks(rotateTask);
        handler.postDelayed(rotateTask, frameDelay);
    }

    @Override public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        handler.removeCallbacks(rotateTask);
        // Cleared so the next attach builds a new Handler and Runnable. currentRotation is kept,
        // so the spinner resumes from its last angle.
        handler = null;
        rotateTask = null;
    }
}
