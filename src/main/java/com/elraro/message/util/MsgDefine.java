/*
 * Shared constants: the log tag and a data-change action string.
 */
package com.elraro.message.util;

/**
 * @hide
 * 
 */
public class MsgDefine {

	public static final String MSG_TAG = "msg_tag";

	/** 数据修改的action */
	public static final String DATA_CHANGE_ACTION = "data_change_action";
}
