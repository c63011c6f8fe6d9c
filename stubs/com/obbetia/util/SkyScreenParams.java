package com.obbetia.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Stand-in for the TV UI library's screen scale helper. Sizes in the sources are for a 1920x1080
 * screen, so a value scales by the display's width in pixels / 1920; text sizes go to
 * TextView.setTextSize, which takes sp, so they are divided by the scaled density too.
 */
public class SkyScreenParams {

	private final DisplayMetrics metrics;

	private SkyScreenParams(Context context) {
		metrics = context.getResources().getDisplayMetrics();
	}

	/**
	 * Read anew on each call, so a change of screen is followed.
	 */
	public static SkyScreenParams getInstence(Context context) {
		return new SkyScreenParams(context);
	}

	public int getResolutionValue(int value) {
		return Math.round(value * metrics.widthPixels / 1920f);
	}

	public float getTextDpiValue(int value) {
		return value * metrics.widthPixels / 1920f / metrics.scaledDensity;
	}
}
