/*
 * Answers day-level questions about timestamps: whether a page's VIP introduction was last
 * recorded on an earlier calendar day, and relative-day and month labels. isFirstVisitToday and
 * recordVisit share per-page times in AppPreferences2, keyed by the HOME, MAIN, NEXT and DISCOVER
 * pager strings. A caller therefore checks first and records after showing. daysSince turns an
 * elapsed time into a calendar-day count for relativeDayLabel.
 */
package com.fenmevia.belribex.util

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Date/time utility helpers.
 */
object DateHelper {

    /**
     * Returns true only for a logged-in non-VIP user whose last recorded visit
     * to the given page was not today.
     */
    @JvmStatic
    fun isFirstVisitToday(context: Context, pager: String): Boolean {
        if (VipManager.checkVip(context) || !UserSession.isLoggedIn(context)) {
            return false
        }

        // An unknown pager falls back to the current time, which always formats as today, so the
        // method returns false.
        val lastTime = when (pager) {
            "HOME" -> AppPreferences2.getInstance(context).let { AppPreferences2.getLastHomeVipIntroduceTime() }
            "MAIN" -> AppPreferences2.getInstance(context).let { AppPreferences2.getLastAutoHomeVipIntroduceTime() }
            "NEXT" -> AppPreferences2.getInstance(context).let { AppPreferences2.getLastNextVipIntroduceTime() }
            "DISCOVER" -> AppPreferences2.getInstance(context).let { AppPreferences2.getLastDiscoverVipIntroduceTime() }
            else -> System.currentTimeMillis()
        }

        // Days are compared as yyyy-MM-dd strings in the default time zone, so 23:59 and 00:01 on
        // the next day count as different days.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        val todayStr = sdf.format(Date(System.currentTimeMillis()))
        val lastStr = sdf.format(Date(lastTime))
        return todayStr != lastStr
    }

    /**
     * Record the current time as the last visit for the given pager.
     */
    @JvmStatic
    fun recordVisit(context: Context, pager: String) {
        val now = System.currentTimeMillis()
        when (pager) {
            "HOME" -> AppPreferences2.getInstance(context).let { AppPreferences2.setLastHomeVipIntroduceTime(now) }
            "MAIN" -> AppPreferences2.getInstance(context).let { AppPreferences2.setLastAutoHomeVipIntroduceTime(now) }
            "NEXT" -> AppPreferences2.getInstance(context).let { AppPreferences2.setLastNextVipIntroduceTime(now) }
            "DISCOVER" -> AppPreferences2.getInstance(context).let { AppPreferences2.setLastDiscoverVipIntroduceTime(now) }
        }
    }

    /**
     * Get relative day label: "今天" (today), "昨天" (yesterday), or null.
     */
    fun relativeDayLabel(time: Long): String? {
        val days = daysSince(time)
        return when (days) {
            0 -> "今天"
            1 -> "昨天"
            else -> null
        }
    }

    /**
     * Get month number (1-12) from a timestamp.
     */
    fun monthOf(time: Long): String {
        val cal = Calendar.getInstance()
        cal.setTimeInMillis(time)
        return (cal.get(Calendar.MONTH) + 1).toString()
    }

    /**
     * Starts from the number of whole days in the elapsed milliseconds. For gaps under nine days
     * that are not an exact multiple of a day, it replaces that count with the difference in day
     * of month.
     */
    private fun daysSince(time: Long): Int {
        val diff = System.currentTimeMillis() - time
        val days = diff / 8.64E7
        var daysOfCalendar = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)
        // Example: last time 23:00 yesterday, now 01:00. diff is two hours, days is about 0.08 and
        // the truncated count is 0. Since 0.08 > 0, the day-of-month gap 1 is used instead.
        if (days > daysOfCalendar && days < 9) {
            val sdf = SimpleDateFormat("dd", Locale.getDefault())
            val today = sdf.format(Date(System.currentTimeMillis())).toInt()
            val last = sdf.format(Date(time)).toInt()
            daysOfCalendar = (today - last).toLong()
            // Crossing into a new month makes the gap negative, and adding the earlier month's
            // length corrects it. For example, day 1 minus day 30 of a 30-day month gives -29 + 30
            // = 1.
            if (daysOfCalendar < 0) {
                val lastCal = Calendar.getInstance()
                lastCal.timeInMillis = time
                daysOfCalendar += lastCal.getActualMaximum(Calendar.DAY_OF_MONTH)
            }
        }
        return daysOfCalendar.toInt()
    }
}
