/*
 * Contract for showing an unread-message count and switching a button's focusability.
 */
package com.elraro.message.view;

/**
 * @hide
 *
 */
public interface IUnreadMsg {
	
	public boolean showUnreadMsg(int unreadMsgCount);
	
	public boolean setBtnCanFocus(boolean canFocus);

}
