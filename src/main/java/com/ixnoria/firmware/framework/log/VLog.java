/*
 * Static logging front end. Each level method compares the record against a global threshold,
 * writes it to logcat if console output is on, and then passes it to every registered LogHandler.
 * The threshold and the console switch are plain static fields shared by all callers. Handlers are
 * kept in a copy-on-write list, so dispatch can iterate safely while other threads add or remove
 * handlers.
 */
package com.ixnoria.firmware.framework.log;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VLog {

    public interface LogHandler {
        void log(int level, String tag, String message, Throwable throwable);
    }

    /**
     * CopyOnWriteArrayList lets dispatch iterate over a snapshot without locking, at the cost of
     * copying the list on every add or remove.
     */
    private static final List<LogHandler> handlers = new CopyOnWriteArrayList<>();

    /**
     * DEBUG is the default threshold, so v() calls are dropped until setLogLevel(Log.VERBOSE) is
     * called.
     */
    private static int logLevel = Log.DEBUG;
    private static boolean enableConsoleLog = true;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void enableConsoleLog(boolean enable) {
        enableConsoleLog = enable;
    }

    public static void addHandler(LogHandler handler) {
        // Duplicates are detected with equals(), so the same handler is never called twice. The
        // separate contains and add calls are not atomic with each other.
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static void removeHandler(LogHandler handler) {
        handlers.remove(handler);
    }

    private static void dispatch(int level, String tag, String msg, Throwable tr) {
        for (LogHandler handler : handlers) {
            handler.log(level, tag, msg, tr);
        }
    }

    public static void v(String tag, String msg) {
        // Android levels rise from VERBOSE up to ASSERT, and a record passes when the threshold is
        // at or below its level. For example, setLogLevel(Log.WARN) drops v, d and i but keeps w
        // and e. Turning off console output only silences logcat; handlers still receive the
        // record.
        if (logLevel <= Log.VERBOSE) {
            if (enableConsoleLog) Log.v(tag, msg);
            dispatch(Log.VERBOSE, tag, msg, null);
        }
    }

    public static void d(String tag, String msg) {
        if (logLevel <= Log.DEBUG) {
            if (enableConsoleLog) Log.d(tag, msg);
            dispatch(Log.DEBUG, tag, msg, null);
        }
    }

    public static void i(String tag, String msg) {
        if (logLevel <= Log.INFO) {
            if (enableConsoleLog) Log.i(tag, msg);
            dispatch(Log.INFO, tag, msg, null);
        }
    }

    public static void w(String tag, String msg) {
        if (logLevel <= Log.WARN) {
            if (enableConsoleLog) Log.w(tag, msg);
            dispatch(Log.WARN, tag, msg, null);
        }
    }

    public static void e(String tag, String msg) {
        if (logLevel <= Log.ERROR) {
            if (enableConsoleLog) Log.e(tag, msg);
            dispatch(Log.ERROR, tag, msg, null);
        }
    }

    /**
     * The throwable goes to both logcat and the handlers; FileLogHandler appends its stack trace.
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (logLevel <= Log.ERROR) {
            if (enableConsoleLog) Log.e(tag, msg, tr);
            dispatch(Log.ERROR, tag, msg, tr);
        }
    }
}
