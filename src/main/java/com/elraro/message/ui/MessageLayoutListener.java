package com.elraro.message.ui;

import com.elraro.message.view.MessageItemUIData;

/**
 * message 信息接口，外部类调用此接口设置
 * @hide
 *
 */
public interface MessageLayoutListener {
	
	/**
	 * 点击进入应用
	 * @param messageData
	 */
	public void toApp(MessageItemUIData messageData);
	
	/**
	 * 设置为已读状态
	 * @param messageData
	 */
	public void setRead(MessageItemUIData messageData);
	
	/**
	 * 删除此条数据
	 * @param messageData
	 */
	public void delData(MessageItemUIData messageData);
}
