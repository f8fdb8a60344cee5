package com.dordavo.games.threecards;

/**
 * Logging over android.util.Log: d and v only in debug builds, always in every build.
 */
public class Log {

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) android.util.Log.d(tag, msg);
	}

	public static void v(String tag, String msg) {
		if (BuildConfig.DEBUG) android.util.Log.v(tag, msg);
	}

	/**
	 * Logs at info level in every build, unlike d and v.
	 */
	public static void always(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
