package com.obbetia.framework.skysdk.android;

import android.os.Build;

/**
 * Stand-in for the TV system SDK's OS version check: "OS 5.0 and up" is Android 5.0 (API 21)
 * and up here.
 */
public class CoocaaOSTypeChecker {

	public static boolean isCoocaaOSUpper5_0() {
		return Build.VERSION.SDK_INT >= 21;
	}
}
