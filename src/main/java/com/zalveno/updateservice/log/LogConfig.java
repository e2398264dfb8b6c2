/*
 * Holds the shared log tag and a debug flag as mutable static fields.
 */
package com.zalveno.updateservice.log;

public final class LogConfig {

	// 调试开关，默认为false
	public static boolean debug = false;

	// 日志tag
	public static String tag = "UpdateManager";
}
