/*
 * Runs an IntentService named "notify" that logs each lifecycle step, with the start id in
 * onStart, and does nothing else with the intents it receives.
 */
package com.elraro.message.service;

import android.app.IntentService;
import android.content.Intent;

import com.obbetia.framework.skysdk.logger.SkyLogger;

/**
 * 通知用 IntentService，目前仅输出生命周期日志
 */
public class NotifyIntentService extends IntentService {

	public NotifyIntentService() {
		super("notify");
		// Logged from the constructor, so this appears each time the system instantiates the
		// service, before onCreate.
		SkyLogger.i("msg_tag","NotifyIntentService");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		SkyLogger.i("msg_tag","onCreate");
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		SkyLogger.i("msg_tag","onStart："+("id"+startId));
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SkyLogger.i("msg_tag","onHandleIntent");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		SkyLogger.i("msg_tag","onDestroy");
	}
}
