package com.elraro.media.app;

/**
 * What is known of an installed app.
 */
public class SkyStartAppInfo {

	public int versionCode;
}
