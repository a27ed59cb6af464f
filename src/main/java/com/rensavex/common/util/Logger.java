/*
 * Wraps android.util.Log and also appends each message as a "level/tag: message" line to a shared
 * in-memory buffer that getLogs returns as text. The buffer keeps at most 200 lines. Writers and
 * the reader lock the same list, so lines from different threads stay in the order they were
 * added.
 */
package com.rensavex.common.util;

import android.util.Log;

import java.util.LinkedList;
import java.util.Locale;

/**
 * 日志工具, 同时保留最近的日志行, 供日志上传使用
 */
public class Logger {
    private static final String PREFIX = "MY-";
    private static final int MAX_LINES = 200;
    private static final LinkedList<String> lines = new LinkedList<>();

    public static String tag(String name) {
        // For example, tag("Downloader") gives "MY-Downloader".
        return PREFIX + name;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        keep("D", tag, msg);
    }

    public static void i(String tag, String format, Object... args) {
        // Locale.US keeps number formatting, such as the decimal point, the same whatever the
        // device's locale.
        String msg = String.format(Locale.US, format, args);
        Log.i(tag, msg);
        keep("I", tag, msg);
    }

    public static void logf(String tag, String format, Object... args) {
        d(tag, String.format(Locale.US, format, args));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        keep("E", tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
        // Only the throwable's toString is kept, appended to the message; the stack trace goes
        // only to logcat.
        keep("E", tag, msg + t);
    }

    /** 最近的日志 */
    public static String getLogs() {
        synchronized (lines) {
            // Each line ends with a newline, and an empty buffer gives an empty string.
            StringBuilder sb = new StringBuilder();
            for (String line : lines) {
                sb.append(line).append('\n');
            }
            return sb.toString();
        }
    }

    private static void keep(String level, String tag, String msg) {
        synchronized (lines) {
            lines.add(level + "/" + tag + ": " + msg);
            if (lines.size() > MAX_LINES) {
                // Drops the oldest line when the 201st arrives, so the buffer always holds the
                // latest 200.
                lines.removeFirst();
            }
        }
    }
}
