/*
 * Plain holder for the fields one stored message carries, with -1, empty strings or null as
 * defaults until a setter runs. Its extra parameters can be set as a map or from the serialized
 * bytes kept in the database's blob column.
 */
package com.elraro.message.model;

import com.elraro.message.util.SerializableUtil;

import java.util.HashMap;

public class IData {

	/**
	 * -1 until a database id is set.
	 */
	private int _ID = -1;
	private String fromPkg = "";
	private String pkgName = "";
	private String toCls = "";
	private int intentType = -1;
	private String intentAction = "";
	/**
	 * Null until set; no empty map is created.
	 */
	private HashMap<String, String> extraParam = null;
	/**
	 * Both times stay -1 until set.
	 */
	private long sysTime = -1;
	private long validTime = -1;
	private String title = "";
	private String iconUri = "";
	private boolean isDelAfterClick = false;

	public int get_ID() {
		return _ID;
	}

	public void set_ID(int _ID) {
		this._ID = _ID;
	}

	public int getIntentType() {
		return intentType;
	}

	public void setIntentType(int intentType) {
		this.intentType = intentType;
	}

	public String getIntentAction() {
		return intentAction;
	}

	public void setIntentAction(String intentAction) {
		this.intentAction = intentAction;
	}

	public HashMap<String, String> getExtraParam() {
		return extraParam;
	}

	public void setExtraParam(HashMap<String, String> extraParam) {
		this.extraParam = extraParam;
	}

	/**
	 * Null bytes leave the current map unchanged rather than clearing it; otherwise the map is
	 * whatever SerializableUtil.deseralize returns for them.
	 */
	public void setExtraParamByByte(byte[] extraParam) {
		if (extraParam != null) {
			this.extraParam = SerializableUtil.deseralize(extraParam);
		}
	}

	public String getFromPkg() {
		return fromPkg;
	}

	public void setFromPkg(String fromPkg) {
		this.fromPkg = fromPkg;
	}

	public String getToCls() {
		return toCls;
	}

	public void setToCls(String toCls) {
		this.toCls = toCls;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public long getSysTime() {
		return sysTime;
	}

	public void setSysTime(long sysTime) {
		this.sysTime = sysTime;
	}

	public long getValidTime() {
		return validTime;
	}

	public void setValidTime(long validTime) {
		this.validTime = validTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIconUri() {
		return iconUri;
	}

	public void setIconUri(String iconUri) {
		this.iconUri = iconUri;
	}

	public boolean isDelAfterClick() {
		return isDelAfterClick;
	}

	public void setDelAfterClick(boolean isDelAfterClick) {
		this.isDelAfterClick = isDelAfterClick;
	}

}
