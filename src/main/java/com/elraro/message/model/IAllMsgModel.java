package com.elraro.message.model;

import com.elraro.message.view.MessageItemUIData;

import java.util.ArrayList;

public interface IAllMsgModel {
	/**
	 * 删除某条消息
	 * @param msgDbID 消息数据库中的id值
	 * @return 删除成功或失败
	 */
	boolean deleteMsg(int msgDbID);
	/**
	 * 更新消息，设置消息已读
	 * @param msgDbID 消息数据库中的id值
	 * @return 更新成功或失败
	 */
	boolean updateMsg(int msgDbID);
	/**
	 * 获取消息
	 * @param pageSize 页大小
	 * @param pageIndex 页号
	 */
	ArrayList<MessageItemUIData> getMsgs(int pageSize, int pageIndex);
	/**
	 * 从数据库中获取全部的消息条目数
	 * @return 消息条目数（<=0时，说明没有消息）
	 */
	public int getMsgCounts();

}
