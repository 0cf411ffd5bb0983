package com.fenmevia.belribex.util;

import android.content.Context;

import com.fenmevia.belribex.BelribexApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bugly 崩溃上报的封装。
 */
public final class CrashReporter {

    /**
     * Buffered log entries read by the crash callback; access to them there is serialised by the
     * synchronized onCrashHandleStart.
     */
    private static final List<CrashLogEntry> pendingEntries = new ArrayList<CrashLogEntry>(5);
    /**
     * 1 * 24 * 3600 * 1000 = 86,400,000 ms, one day; the L suffix makes the product a long.
     */
    private static long reportIntervalMs = 1 * 24 * 3600 * 1000L;

    public static void initCrashReport(Context ctx, String releaseV, String channelId) {
        com.tencent.bugly.crashreport.CrashReport.UserStrategy config = new com.tencent.bugly.crashreport.CrashReport.UserStrategy(ctx);

        config.setAppChannel(channelId);
        config.getAppChannel();

        config.setCrashHandleCallback(new com.tencent.bugly.crashreport.CrashReport.CrashHandleCallback() {
            @Override
            public final synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String namespace) {
                Map<String, String> map = null;
                try {
                    // Both Exception and Error are caught, so a failure while building the extras
                    // cannot replace the crash being reported. That includes a null namespace.
                    map = buildExtraMap(namespace);
                } catch (Exception ex) {
                    //note : no need to handle this.
                } catch (Error er) {
                    //note : no need to handle this.
                }
                return map == null || map.isEmpty() ? null : map;
            }
        });

        com.tencent.bugly.crashreport.CrashReport.setContext(ctx);

        com.tencent.bugly.crashreport.CrashReport.initCrashReport(ctx, releaseV, false, config);

        // Set after Bugly's init, so UncaughtHandler's constructor records whatever handler is the
        // default at that moment as the one to chain to.
        java.lang.Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler());
        try {
            CrashReporter.putUserData(ctx, "defaultHandler", java.lang.Thread.getDefaultUncaughtExceptionHandler().toString());
        } catch (Exception e) {
        }
    }

    public static void initUserId(Context context) {
        UserSession.getInstance();
        String phoneNum = UserSession.getPhoneNum(context);
        // Without a stored phone number, the device id is used as the crash user id.
        if (phoneNum == null || "".equals(phoneNum)) {
            try {
                com.tencent.bugly.crashreport.CrashReport.setUserId(BelribexApplication.getThisApp().mDeviceInfo.deviceId);
            } catch (Exception e) {
                //note : no need to handle this.
            }
        } else {
            try {
                com.tencent.bugly.crashreport.CrashReport.setUserId(phoneNum);
            } catch (Exception e) {
                //note : no need to handle this.
            }
        }
    }

    /**
     * Key是大小写字母+数字
     */
    public static void putUserData(Context context, String key, String value) {
        // In Java regex the nested class is a union, so this allows one or more ASCII letters or
        // digits. "user_1" or an empty key is rejected with an exception the caller must handle,
        // and Bugly is never called.
        String patternString = "[a-zA-Z[0-9]]+";
        if (!key.matches(patternString))
            throw new IllegalArgumentException("putUserData key should match [a-zA-Z[0-9]] : " + key);

        try {
            com.tencent.bugly.crashreport.CrashReport.putUserData(context, key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Crash自定义用户日志统计
     */
    public static void logInfo(String tag, String info) {
        try {
            com.tencent.bugly.crashreport.BuglyLog.i(tag, info);
        } catch (Exception e) {
            //note : no need to handle this.
        }
    }

    /**
     * Crash自定义用户日志统计
     */
    public static void logError(String tag, String errInfo) {
        try {
            com.tencent.bugly.crashreport.BuglyLog.e(tag, errInfo);
        } catch (Exception e) {
            //note : no need to handle this.
        }
    }

    /**
     * Crash自定义异常统计
     */
    public static void reportException(Throwable ex) {
        try {
            com.tencent.bugly.crashreport.CrashReport.postCatchedException(ex, Thread.currentThread());
        } catch (Exception e) {
            //note : no need to handle this.
        } catch (Error er) {
            //note : no need to handle this.
        }
    }

    /**
     * Builds extras only when the buffer has entries and the crash namespace contains
     * "com.google.gson". The first pass keeps only entries whose message is not a complete,
     * parseable JSON object or array. If every entry passes as JSON, the second pass adds them
     * all. A null message throws inside the try, stays marked bad, and is written as "null".
     */
    private static HashMap<String, String> buildExtraMap(String namespace) {
        HashMap<String, String> extra = null;

        if (!pendingEntries.isEmpty() && namespace.contains("com.google.gson")) {
            extra = new HashMap<String, String>();

            int len = pendingEntries.size();
            for (int i = 0; i < len; i += 1) {
                CrashLogEntry entry = pendingEntries.get(i);
                if (entry == null) continue;
                boolean isBadDesc = true;
                try {
                    // Example: "{\"a\":1}" parses and is skipped, "{\"a\":" lacks the closing
                    // brace and is kept, and "plain text" is kept.
                    if (entry.message.startsWith("{")) {
                        if (entry.message.endsWith("}")) {
                            new JSONObject(entry.message);
                            isBadDesc = false;
                        }
                    } else if (entry.message.startsWith("[")) {
                        if (entry.message.endsWith("]")) {
                            new JSONArray(entry.message);
                            isBadDesc = false;
                        }
                    }
                } catch (Exception ex) {
                    //note : no need to handle this.
                }
                if (isBadDesc) {
                    // Keys use the entry's buffer index, e.g. url0 and url3, so gaps show which
                    // entries were left out.
                    putEntry(i, entry, extra);
                }
            }

            /**
             * 如果所有都是好日志，则全部发送。
             */
            if (extra.size() == 0) {
                for (int i = 0; i < len; i += 1) {
                    CrashLogEntry entry = pendingEntries.get(i);
                    if (entry == null) continue;
                    try {
                        putEntry(i, entry, extra);
                    } catch (Exception e) {
                        //note : no need to handle this.
                    } catch (Error error) {
                        //note : no need to handle this.
                    }
                }
            }
        }
        return extra;
    }

    private static void putEntry(int id, CrashLogEntry entry, HashMap<String, String> extra) {
        String content = ">>>" + entry.timestamp + "<<<" + entry.name + ">>>>>" + entry.message + "<<<<<\n";
        // Content over 29500 characters keeps its first and last 14000 plus a length marker. A
        // 40000-character entry becomes 14000 + 17 (".w.e.c.u.t(40000)") + 14000 = 28017
        // characters.
        int limit = 29500;
        int realLength = content.length();
        if (realLength > limit) {
            // 过长时只保留首尾各 14000 个字符
            content = content.substring(0, 14000)
                    + ".w.e.c.u.t(" + realLength + ")"
                    + content.substring(realLength - 14000);
        }
        extra.put("url" + id, content);
    }

    /**
     * Chains to the handler that was the default when it was constructed, so it must be created
     * before being installed.
     */
    public static final class UncaughtHandler implements java.lang.Thread.UncaughtExceptionHandler {
        private java.lang.Thread.UncaughtExceptionHandler previousHandler;

        public UncaughtHandler() {
            previousHandler = java.lang.Thread.getDefaultUncaughtExceptionHandler();
        }

        @Override
        public final void uncaughtException(Thread thread, Throwable ex) {
            //note : no need to handle this.
            if (ex instanceof TimeoutException) {
                // A TimeoutException whose message contains "finalize() timed out" is only logged,
                // and returning here means it never reaches previousHandler.
                String msg = ex.getLocalizedMessage();
                if (msg != null && msg.contains("finalize() timed out")) {
                    CrashReporter.logError("UEH", "Custom UEH handles finalize() timed out.");
                    return;
                }
            }

            // With no earlier handler, any other exception is neither logged nor passed on.
            if (previousHandler != null) {
                CrashReporter.logError("UEH", "Custom UEH pass ex to default UEH : " + ex);
                previousHandler.uncaughtException(thread, ex);
            }
        }
    }

    /**
     * One buffered log line; putEntry formats it as ">>>timestamp<<<name>>>>>message<<<<<"
     * followed by a newline.
     */
    public static final class CrashLogEntry {
        public long timestamp;
        public String name;
        public String message;
    }
}
