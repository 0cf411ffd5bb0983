/*
 * Turns a creation time in epoch seconds into relative text built from string resources, chosen by
 * the elapsed seconds, minutes, hours and days. After seven days it falls back to a month-day
 * date, and the result is also written to the TextView when one is given. diffSeconds gives the
 * absolute whole-second gap between two millisecond times.
 */
package com.fenmevia.belribex.util;

import android.content.Context;
import android.widget.TextView;

import com.fenmevia.belribex.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class RelativeTimeFormatter {
    private static SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private static SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM-dd", Locale.CHINA);

    /**
     * Scratch holders overwritten on every call; no result depends on their earlier values.
     */
    private static Date postDate = null;
    private static Date now = null;

    public static String setRelativeTime(Context context, TextView tvTime, final String createAt) {
        String timeStr = "";

        try {
            final SimpleDateFormat localDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Formatting and reparsing drops the milliseconds of the current time, so the gap is
            // measured in whole seconds.
            now = fullDateFormat.parse(localDateFormat.format(Calendar.getInstance().getTime()));
            postDate = fullDateFormat.parse(fullDateFormat.format(new Date(Long.valueOf(String.valueOf(createAt)) * 1000)));

            // Each branch tests one unit in order. Example: a 90-second gap is neither below nor
            // equal to 60 seconds, so it falls through to minutes and gives 1 with the minute
            // suffix; 3,660 seconds gives 1 hour. A negative gap, from a future time, lands in
            // this first branch.
            if ((int) ((now.getTime() - postDate.getTime()) / 1000) <= 1) {
                timeStr += context.getResources().getString(R.string.fk);
            } else if ((int) ((now.getTime() - postDate.getTime()) / 1000) < 60) {
                timeStr += (int) ((now.getTime() - postDate.getTime()) / 1000) + context.getResources().getString(R.string.fn);
            } else if ((int) ((now.getTime() - postDate.getTime()) / 1000) == 60) {
                timeStr += context.getResources().getString(R.string.fp);
            } else if ((int) ((now.getTime() - postDate.getTime()) / 1000 / 60) < 60) {
                timeStr += (int) ((now.getTime() - postDate.getTime()) / 1000 / 60) + context.getResources().getString(R.string.fo);
            } else if ((int) ((now.getTime() - postDate.getTime()) / 1000 / 60) == 60) {
                timeStr += context.getResources().getString(R.string.fj);
            } else if ((int) ((now.getTime() - postDate.getTime()) / 1000 / 60 / 60) < 24) {
                timeStr += (int) ((now.getTime() - postDate.getTime()) / 1000 / 60 / 60) + context.getResources().getString(R.string.fm);
            } else if ((int) ((now.getTime() - postDate.getTime()) / 1000 / 60 / 60 / 24) == 1) {
                timeStr += context.getResources().getString(R.string.fq);
            } else if ((int) ((now.getTime() - postDate.getTime()) / 1000 / 60 / 60 / 24) < 7) {
                timeStr += (int) ((now.getTime() - postDate.getTime()) / 1000 / 60 / 60 / 24) + context.getResources().getString(R.string.fl);
            } else if ((int) ((now.getTime() - postDate.getTime()) / 1000 / 60 / 60 / 24) == 7) {
                timeStr += context.getResources().getString(R.string.fr);
            } else {
                timeStr += shortDateFormat.format(new Date(Long.valueOf(String.valueOf(createAt)) * 1000));
            }

        } catch (Exception e) {
            // A non-numeric createAt or a parse failure leaves timeStr empty, and that empty text
            // is still set on the view.
            e.printStackTrace();
        }
        if (tvTime != null) {
            tvTime.setText(timeStr);
        }
        return timeStr;
    }

    /**
     * ms为单位的差值转为以s为单位的差值
     */
    public static int diffSeconds(long endMs, long startMs) {
        //ms差值转为s差值
        endMs = (endMs - startMs) / 1000;
        //差值应该大于0
        return endMs > 0 ? (int) endMs : (int) Math.abs(endMs);
    }
}
