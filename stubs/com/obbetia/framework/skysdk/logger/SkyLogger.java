package com.obbetia.framework.skysdk.logger;

import android.util.Log;

/**
 * Stand-in for the TV system SDK's logger: writes each line to android.util.Log under its tag.
 */
public class SkyLogger {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
