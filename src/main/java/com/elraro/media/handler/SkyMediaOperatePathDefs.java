package com.elraro.media.handler;

/**
 * Where a play request comes from.
 */
public class SkyMediaOperatePathDefs {

	public enum SkyMediaOperatePathEnum {
		LOCAL, ONLINE, HOME_HISTORY
	}
}
