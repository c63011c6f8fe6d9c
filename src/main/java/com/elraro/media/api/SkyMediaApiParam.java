package com.elraro.media.api;

import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;
import com.elraro.media.base.SkyMediaItem;
import com.elraro.media.base.SkyMediaItem.SkyMediaType;
import com.elraro.media.handler.SkyMediaOperatePathDefs.SkyMediaOperatePathEnum;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A request to SkyMediaApi: a playlist to play, or an app to start. Callers fill the fields.
 */
public class SkyMediaApiParam implements Serializable {

	private static final long serialVersionUID = 1L;

	public String pkgName;
	public String clsName;
	public String intentAction;
	/** A data URI for the started intent. */
	public String data;
	/** Flags added to FLAG_ACTIVITY_NEW_TASK. */
	public int intentFlag;
	public SkyMediaItem[] playList;
	public int playat;
	/** The skyAction JSON, read as a ClientAction. */
	public String skyAction;
	public SkyMediaType type = SkyMediaType.NULL;
	public String callerPkgName;
	public boolean alreadyStartedByCaller;
	/** Where the request goes when pkgName is missing or older than versionCode. */
	public String detailTargetPkg;
	public String detailTargetcls;
	public String versionCode;
	public HashMap<String, String> detailExtra;
	public HashMap<String, String> intentExtra;
	public SkyMediaOperatePathEnum operatePath;

	/**
	 * The request's type is the first item's.
	 */
	public void setPlayList(SkyMediaItem[] playList, int playat) {
		this.playList = playList;
		this.playat = playat;
		type = playList[0].type;
	}

	public void setOperatePath(SkyMediaOperatePathEnum operatePath) {
		this.operatePath = operatePath;
	}

	/**
	 * Redirects the request to another app.
	 */
	public void setStartAppPackageName(String pkgName, String clsName) {
		this.pkgName = pkgName;
		this.clsName = clsName;
	}

	public void setStartAppExtra(HashMap<String, String> extra, int flag) {
		intentExtra = extra;
		intentFlag = flag;
	}

	public byte[] getBytes() {
		return SkyObjectByteSerialzie.toBytes(this);
	}

	public String getPkgName() {
		return pkgName;
	}

	public String getClsName() {
		return clsName;
	}

	public String getIntentAction() {
		return intentAction;
	}

	public String getData() {
		return data;
	}

	public int getIntentFlag() {
		return intentFlag;
	}

	public SkyMediaItem[] getPlaylist() {
		return playList;
	}

	public int getPlayat() {
		return playat;
	}

	public String getSkyAction() {
		return skyAction;
	}

	public SkyMediaType getType() {
		return type;
	}

	public String getCallerPkgName() {
		return callerPkgName;
	}

	public boolean isAlreadyStartedByCaller() {
		return alreadyStartedByCaller;
	}

	public String getDetailTargetPkg() {
		return detailTargetPkg;
	}

	public String getDetailTargetcls() {
		return detailTargetcls;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public HashMap<String, String> getDetailExtra() {
		return detailExtra;
	}

	public HashMap<String, String> getIntentExtra() {
		return intentExtra;
	}
}
