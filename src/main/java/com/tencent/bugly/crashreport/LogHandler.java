/*
 * Callback contract with two boolean-returning hooks: one for a debug flag change, one for a
 * leveled, tagged log message.
 */
package com.tencent.bugly.crashreport;

public interface LogHandler {
    boolean onDebugChanged(boolean debug);

    boolean onLog(String level, String tag, String message);
}
