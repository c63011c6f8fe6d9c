package com.elraro.message.model;

public interface IUnreadMsgModel {

	/**
	 * 获取未读消息数
	 */
	int getUnreadMsgCount();
	/**
	 * 全部未读改成已读
	 * @return '更新成功'或'失败'
	 */
	boolean setAllRead();

	/**
	 * 获取所有消息数
	 */
	int getAllMsgCount();

}
