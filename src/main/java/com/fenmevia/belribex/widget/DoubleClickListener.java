/*
 * Splits clicks into single and double clicks. A first click schedules onSingleClick on the main
 * thread after the system double-tap timeout. A second click inside that window cancels it and
 * calls onDoubleClick instead, so single clicks always arrive late by that timeout.
 */
package com.fenmevia.belribex.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;

public abstract class DoubleClickListener implements View.OnClickListener {
    private final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    private long lastClickTime = 0L; // 上次点击的时间

    /**
     * 处理双击的Handler
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onClick(final View view) {
        com.growingio.android.sdk.b.g.ʻ(this, view);

        long currentClickTime = System.currentTimeMillis(); // 当前点击的时间
        // With a 300 ms timeout, clicks at 1000 and 1200 ms differ by 200 < 300 and count as a
        // double click. Resetting to 0 makes a third click start a new pair.
        if ((currentClickTime - lastClickTime) < doubleTapTimeout) { // 双击事件
            handler.removeCallbacksAndMessages(null); // 删除上一次的单击事件
            lastClickTime = 0;
            onDoubleClick(view);
        } else { // 单击事件要延时执行
            lastClickTime = currentClickTime;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onSingleClick(view);
                    lastClickTime = 0;
                }
            }, doubleTapTimeout);
        }
    }

    /**
     * 单击事件
     *
     * @param view
     */
    public abstract void onSingleClick(View view);

    /**
     * 双击事件
     *
     * @param view
     */
    public abstract void onDoubleClick(View view);
}
