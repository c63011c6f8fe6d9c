package com.obbetia.framework.skysdk.ipc;

import android.content.Context;

/**
 * Stand-in for the TV system SDK's process context. The system sets it when a process starts;
 * here the program, its example or a test sets it.
 */
public class SkyContext {

	public static Context context;

	public static Context getContext() {
		return context;
	}
}
