package com.elraro.media.base;

import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;

import java.io.Serializable;

/**
 * One entry of a playlist. The players read each one back from its serialized bytes.
 */
public class SkyMediaItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum SkyMediaType {
		NULL, MOVIE, LIVE, MUSIC, IMAGE, APP, APK
	}

	public SkyMediaType type = SkyMediaType.NULL;

	public byte[] getBytes() {
		return SkyObjectByteSerialzie.toBytes(this);
	}
}
