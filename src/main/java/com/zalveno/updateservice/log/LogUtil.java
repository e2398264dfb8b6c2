/*
 * Writes warning-level logs under LogConfig's tag, putting the given class name before each
 * message.
 */
package com.zalveno.updateservice.log;

import android.util.Log;

/**
 * 日志打印
 */
public final class LogUtil {

	// 打印警告日志
	public static void warn(String className, String message) {
		Log.w(LogConfig.tag, className + " " + message);
	}
}
