package com.obbetia.framework.skysdk.properties;

import android.os.SystemProperties;

/**
 * Stand-in for the TV system SDK's property reader: hands on to android.os.SystemProperties.
 */
public class SkySystemProperties {

	public static String getProperty(String key) {
		return SystemProperties.get(key);
	}
}
