package com.elraro.message.view;

/**
 * What a popup notice shows: the sender's icon file, its package and the text.
 */
public class NotifyData {

	private String iconPath;
	private String pkgName;
	private String content;

	public NotifyData(String iconPath, String pkgName, String content) {
		this.iconPath = iconPath;
		this.pkgName = pkgName;
		this.content = content;
	}

	public String getIconPath() {
		return iconPath;
	}

	public String getContent() {
		return content;
	}
}
