/*
 * Holds one message row for display, namely its URL, text, display time and read flag, on top of
 * the IData base, whose ID alone decides equality. The no-argument constructor fills in empty
 * strings and unread, and print and toString give log forms.
 */
package com.elraro.message.view;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.framework.skysdk.util.SkyJSONUtil;
import com.elraro.message.model.IData;
import com.elraro.message.util.MsgDefine;

public class MessageItemUIData extends IData {
	
	/** 推送的接口地址 */
	private String postUrl;
	/** 推送内容 */
	private String content;
	/** 显示时间 */
	private String showTime;
	/** 是否已读过 */
	private boolean isRead;
	
	public MessageItemUIData() {
		super();
		postUrl = "";
		content = "";
		showTime = "";
		isRead = false;
	}
	
	public MessageItemUIData(String postUrl, String content, String showTime,
			boolean isRead) {
		super();
		this.postUrl = postUrl;
		this.content = content;
		this.showTime = showTime;
		this.isRead = isRead;
	}

	public String getPostUrl() {
		return postUrl;
	}

	public void setPostUrl(String postUrl) {
		this.postUrl = postUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getShowTime() {
		return showTime;
	}

	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	
	public void print() {
		// Logs the whole object as JSON produced by SkyJSONUtil.
		SkyLogger.i(MsgDefine.MSG_TAG , "messageItemData ===" + SkyJSONUtil.getInstance().compile(MessageItemUIData.this));  
	}

	@Override
	public boolean equals(Object o) {
		SkyLogger.i(MsgDefine.MSG_TAG , "equals================");  
		boolean isEqual = this.get_ID() == ((MessageItemUIData)o).get_ID();
		SkyLogger.i(MsgDefine.MSG_TAG , "equals================"+isEqual +","
		 + "this id==" + this.get_ID() + ",object id==" + ((MessageItemUIData)o).get_ID()); 
		return isEqual;
	}

	@Override
	public String toString() {
		return "MessageItemUIData [postUrl=" + postUrl + ", content=" + content
				+ ", showTime=" + showTime + ", isRead=" + isRead +  "]";
	}

	
	
}
