/*
 * Checks whether the device clock looks set and turns a past timestamp into a relative label. The
 * constructor raises a fixed millisecond floor to the firmware build time when that property
 * parses, and isCorrectTime compares the current clock with that floor.
 */
package com.elraro.message.util;

import android.content.Context;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.framework.skysdk.properties.SkySystemProperties;
import com.elraro.message.R;

/**
 * @hide
 * 
 */
public class SysTimeUtil {

	private long defaultTime = 1438668245749l;

	private static SysTimeUtil instance;

	public SysTimeUtil() {
		try {
			long dataUtc = Long.parseLong(SkySystemProperties.getProperty("ro.build.date.utc"));

			SkyLogger.i(MsgDefine.MSG_TAG, "dataUtc====" + dataUtc);
			// The property is in seconds, so it is scaled by 1000 to match millisecond clock
			// values; a missing or unparsable property leaves the fixed floor.
			if(dataUtc * 1000l > defaultTime){
			    defaultTime = dataUtc * 1000l;
			}
		} catch (Exception e) {
			defaultTime = 1438668245749l;
		}
		
		SkyLogger.i(MsgDefine.MSG_TAG, "defaulttime====" + defaultTime);
	}

	public static SysTimeUtil getInstance() {
		if (null == instance) {
			instance = new SysTimeUtil();
		}
		return instance;
	}

	public boolean isCorrectTime() {
		return getSystemTime() > defaultTime;
	}

	public long getSystemTime() {
		return System.currentTimeMillis();
	}

	private final long minuteMillis = 1000 * 60;

	private final long hourMillis = 1000 * 60 * 60;

	private final long dayMillis = 1000 * 60 * 60 * 24;

	public String getShowTime(long time, Context ctx) {
		StringBuffer sb = new StringBuffer();

		long diff = getSystemTime() - time;
		SkyLogger.i(MsgDefine.MSG_TAG, "diff ===" + diff);
		// The division is on longs, so each value is already whole units rounded down before
		// Math.ceil: a diff of 150,000 ms gives minutes = 2, hours = 0, day = 0 and the label "2"
		// plus minutes_age, while 90,000 ms gives minutes = 1 and the in_minutes text.
		long minutes = (long) Math.ceil(diff / minuteMillis);
		long hours = (long) Math.ceil(diff / hourMillis);
		long day = (long) Math.ceil(diff / dayMillis);
		if (day > 0) {
			sb.append(day + " " + ctx.getString(R.string.days_ago));
		} else if (hours > 0) {
			if (hours >= 24) {
				sb.append(ctx.getString(R.string.yesterday));
			} else {
				sb.append(hours + " " + ctx.getString(R.string.hours_ago));
			}

		} else if (minutes - 1 > 0) { // 到分钟
			sb.append(minutes + " " + ctx.getString(R.string.minutes_age));
		} else if (minutes <= 1) {
			sb.append("" + ctx.getString(R.string.in_minutes));
		} else {
			sb.append("");
		}
		return sb.toString();
	}
}
