package com.elraro.media.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import com.elraro.media.api.SkyMediaApi;
import com.elraro.media.api.SkyMediaApiParam;

/**
 * Asks the package manager about apps and starts the app that a request names.
 */
public class SkyStartApp {

	private static final String tag = "SkyStartApp";

	private Context mContext;

	private SkyStartApp(Context context) {
		mContext = context;
	}

	public static SkyStartApp getSkyAppService(Context context) {
		return new SkyStartApp(context);
	}

	public boolean getAppExist(String pkgName) {
		return getPackageInfo(pkgName) != null;
	}

	public boolean getAppExistByMain(String pkgName) {
		return mContext.getPackageManager().getLaunchIntentForPackage(pkgName) != null;
	}

	/**
	 * null when the package is not installed.
	 */
	public SkyStartAppInfo getAppInfo(String pkgName) {
		PackageInfo packageInfo = getPackageInfo(pkgName);
		if (packageInfo == null) {
			return null;
		}
		SkyStartAppInfo info = new SkyStartAppInfo();
		info.versionCode = packageInfo.versionCode;
		return info;
	}

	/**
	 * Starts the intent that SkyMediaApi.getIntentApp builds for the request; null from it means
	 * there is nothing to start (a playerBroadcast was already sent).
	 */
	public void startApp(SkyMediaApiParam apiParam) {
		Intent intent = new SkyMediaApi(null).getIntentApp(mContext, apiParam);
		Log.i(tag, "startApp intent:" + intent);
		if (intent != null) {
			mContext.startActivity(intent);
		}
	}

	private PackageInfo getPackageInfo(String pkgName) {
		try {
			return mContext.getPackageManager().getPackageInfo(pkgName, 0);
		} catch (NameNotFoundException e) {
			return null;
		}
	}
}
