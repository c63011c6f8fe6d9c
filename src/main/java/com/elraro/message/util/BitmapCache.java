/*
 * Keeps bitmaps in a process-wide in-memory LRU map keyed by string, reached through a lazily
 * created singleton; both the put and get methods reject null arguments through CheckUtil.
 */
package com.elraro.message.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.obbetia.framework.skysdk.logger.SkyLogger;

/**
 * @hide
 *
 */
public class BitmapCache {
	
	private LruCache<String, Bitmap> mMemory;
	
	private static volatile BitmapCache cache = null;
	
	private BitmapCache(){
		final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
		final int cacheSize = maxMemory / 32;
		// Capacity is 2 MiB (2,097,152) counted in bytes, because sizeOf reports each bitmap's
		// byte count, and cacheSize above only feeds the log; a put that passes this total evicts
		// the least recently used entries.
		mMemory = new LruCache<String, Bitmap>(1024 * 1024 * 2){
			@Override
			protected int sizeOf( String key, Bitmap value) {
				return value.getByteCount()  ;
			}
		};
		SkyLogger.i(MsgDefine.MSG_TAG, "size---------------===" + cacheSize);
	}
	
	public static BitmapCache getCache(){
		// The volatile field lets this unlocked check see a fully built instance, and the second
		// check inside the lock stops two threads from both constructing one.
		if(null == cache){
			synchronized (BitmapCache.class) {
				if(null == cache){
					cache = new BitmapCache();
				}
			}
		}
		return cache;
	}
	
	public void addBitmapToMemory(String key , Bitmap bitmap){
		CheckUtil.checkNotNull(key, "");
		CheckUtil.checkNotNull(bitmap, "");
		mMemory.put(key, bitmap);
		SkyLogger.i(MsgDefine.MSG_TAG, "bitmap  size---------------===" + bitmap.getByteCount());
	}
	
	public Bitmap getBitmapFromMemory( String key){
		CheckUtil.checkNotNull(key, "");
		return mMemory.get(key);
	}
	
	public int getMemorySize(){

		SkyLogger.i(MsgDefine.MSG_TAG, "size==========1,=" + mMemory.size() 
				+",2==" + mMemory.evictionCount() + ",3==" + mMemory.hitCount());
		// The cache's own count: it drops on eviction and is updated under the cache's lock.
		return mMemory.size();
	}
}
