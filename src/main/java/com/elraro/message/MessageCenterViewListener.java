package com.elraro.message;

/**
 * What MessageLayout tells the screen around it.
 */
public interface MessageCenterViewListener {

	/** The last message was deleted: the screen shows its empty state. */
	void onAllMSGsDelete();

	/** A message was read or deleted: the unread count is shown anew. */
	void onUpdateUnreadTitle();

	/** Focus reached or left the grid's top row: the set-all-read button may or may not take focus. */
	void setUnReadBtnFocusable(boolean focusable);
}
