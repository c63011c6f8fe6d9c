/*
 * Holds two shared thread pools created when the class loads: two threads for image loading and
 * one for image deletion, so deletions run one at a time in submission order.
 */
package com.elraro.message.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorUtil {

	private static ExecutorService imageLoadExecutor = Executors.newScheduledThreadPool(2);
	
	private static ExecutorService imageDelExecutor = Executors.newScheduledThreadPool(1);
	
	public static ExecutorService getImageThreadPool(){
		return imageLoadExecutor;
	}
	
	public static ExecutorService getImageDelThreadPool(){
		return imageDelExecutor;
	}
}
