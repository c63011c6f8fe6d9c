/*
 * Runs an IntentService whose callbacks only write a line to the msg_tag log; intents are queued
 * to its worker thread as usual, but handling one has no other effect.
 */
package com.elraro.message.service;

import android.app.IntentService;
import android.content.Intent;

import com.obbetia.framework.skysdk.logger.SkyLogger;

/**
 * 检查用 IntentService，目前仅输出生命周期日志
 */
public class CheckIntentService extends IntentService {

	public CheckIntentService() {
		// The name passed here labels the worker thread that IntentService creates.
		super("check");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SkyLogger.i("msg_tag","check Intent Service :onHandleIntent");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		SkyLogger.i("msg_tag","check Intent Service :onCreate");
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		SkyLogger.i("msg_tag","check Intent Service :onStart");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		SkyLogger.i("msg_tag","check Intent Service :onDestroy");
	}
}
