/*
 * Logs warnings and errors under a one-letter level; both methods replace a null tag or message,
 * echo to Android Log only when BuglyConfig.debug is set, and always forward to
 * BuglyLogWriter.log.
 */
package com.tencent.bugly.crashreport;

import android.util.Log;

import com.tencent.bugly.BuglyConfig;
import com.tencent.bugly.jce.BuglyLogWriter;

public final class CrashLogger {
    public static void warn(String tag, String msg) {
        // A null tag becomes an empty string and a null message the text "null", so neither Log
        // nor the writer receives null.
        if (tag == null) {
            tag = "";
        }
        if (msg == null) {
            msg = "null";
        }
        boolean debugEnabled = BuglyConfig.debug;
        if (debugEnabled) {
            Log.w(tag, msg);
        }
        // The writer gets every message whether or not debug output is on.
        BuglyLogWriter.log("W", tag, msg);
    }

    public static void error(String tag, String msg) {
        if (tag == null) {
            tag = "";
        }
        if (msg == null) {
            msg = "null";
        }
        if (BuglyConfig.debug) {
            Log.e(tag, msg);
        }
        BuglyLogWriter.log("E", tag, msg);
    }
}
