/*
 * Forwards tagged messages to android.util.Log at five levels, each call first checking one shared
 * static switch; the stack-trace and memory helpers go through the same check.
 */
package com.soldarix.lib.util;

/**
 * Logging facade over {@link android.util.Log}: messages reach logcat only while logging is enabled
 * ({@link #enabledLogcat(boolean)}).
 */
public final class Log {

	/**
	 * Starts true, so logging is on until enabledLogcat(false) is called.
	 */
	private static boolean sEnabled = true;

	private Log() {
	}

	public static void enabledLogcat(boolean enabled) {
		sEnabled = enabled;
	}

	public static void v(String tag, String msg) {
		// String.valueOf turns a null msg into the text "null" before it is passed on.
		if (sEnabled) android.util.Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (sEnabled) android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (sEnabled) android.util.Log.d(tag, String.valueOf(msg), tr);
	}

	public static void i(String tag, String msg) {
		if (sEnabled) android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (sEnabled) android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (sEnabled) android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (sEnabled) android.util.Log.e(tag, String.valueOf(msg), tr);
	}

	public static void printStackTrace(Exception e) {
		printStackTrace("Exception", e);
	}

	public static void printStackTrace(String tag, Exception e) {
		// Logged at error level, with the exception's toString as the message and its stack trace
		// attached.
		if (sEnabled) android.util.Log.e(tag, String.valueOf(e), e);
	}

	public static void debugRuntimeMemory() {
		Runtime rt = Runtime.getRuntime();
		// Goes through d, so it is silent while logging is off; all three figures are in bytes.
		d("Memory", "max=" + rt.maxMemory() + " total=" + rt.totalMemory() + " free=" + rt.freeMemory());
	}
}
