package com.fenmevia.belribex.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

/** A bubble above a SeekBar's thumb showing its progress while the user drags. */
public class SeekBarTooltip {
    private PopupWindow popup;
    private TextView label;

    public void showTip(SeekBar seekBar) {
        if (popup == null) {
            label = new TextView(seekBar.getContext());
            label.setTextColor(Color.WHITE);
            label.setGravity(Gravity.CENTER);
            label.setBackgroundColor(0xCC000000);
            int pad = (int) (6 * seekBar.getResources().getDisplayMetrics().density);
            label.setPadding(pad, pad / 2, pad, pad / 2);
            popup = new PopupWindow(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.setAnimationStyle(android.R.style.Animation_Toast);
        }
        label.setText(String.valueOf(seekBar.getProgress()));
        if (!popup.isShowing() && seekBar.getWindowToken() != null) {
            popup.showAsDropDown(seekBar, thumbX(seekBar), -2 * seekBar.getHeight());
        }
    }

    public void updateTip(SeekBar seekBar, int progress) {
        if (popup == null || !popup.isShowing()) return;
        label.setText(String.valueOf(progress));
        popup.update(seekBar, thumbX(seekBar), -2 * seekBar.getHeight(), -1, -1);
    }

    /** Hides the bubble (the window fades out). */
    public void animateOut() {
        if (popup != null && popup.isShowing()) popup.dismiss();
    }

    private static int thumbX(SeekBar seekBar) {
        int track = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
        int max = Math.max(1, seekBar.getMax());
        return seekBar.getPaddingLeft() + track * seekBar.getProgress() / max;
    }
}
