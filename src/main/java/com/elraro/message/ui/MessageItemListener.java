package com.elraro.message.ui;

/**
 *消息的删除与阅读确定监听器
 *
 */
public interface MessageItemListener {
	/**
	 * 设置已读消息会回调该函数
	 * @param item 当前消息对应的item
	 */
	void onMsgRead(MessageItemLayout item);
	/**
	 * 设置删除消息会回调该函数
	 * @param item 当前消息对应的item
	 */
	void onDelete(MessageItemLayout item);
	
}
