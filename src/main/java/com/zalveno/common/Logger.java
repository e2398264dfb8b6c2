package com.zalveno.common;

import android.util.Log;

/**
 * Log lines that name their caller: the tag is the calling class, and each line starts with the
 * calling method and its line, so that Logger.d("") at a method's entry marks that it ran.
 */
public final class Logger {

    private Logger() {
    }

    public static void d(String message) {
        log(Log.DEBUG, message);
    }

    public static void w(String message) {
        log(Log.WARN, message);
    }

    public static void e(Exception e) {
        log(Log.ERROR, Log.getStackTraceString(e));
    }

    private static void log(int priority, String message) {
        // [0] is this method, [1] the public one above, [2] its caller.
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String className = caller.getClassName();
        String tag = className.substring(className.lastIndexOf('.') + 1);
        Log.println(priority, tag, caller.getMethodName() + "(" + caller.getLineNumber() + ") "
                + message);
    }
}
