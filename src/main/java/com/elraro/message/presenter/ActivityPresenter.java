package com.elraro.message.presenter;

import android.content.Context;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.elraro.message.model.IUnreadMsgModel;
import com.elraro.message.model.UnreadMsgImpl;
import com.elraro.message.util.CheckUtil;
import com.elraro.message.view.IUnreadMsg;

/**
 * Presenter of the Activity.
 */
public class ActivityPresenter {
	private Context ctx;
	private IUnreadMsgModel model;
	private IUnreadMsg unreadMsgListener;
	
	/**
	 * Constructor of ActivityPresent, Create model instance and stored context instance
	 * @param ctx Applications context
	 */
	public ActivityPresenter(Context ctx) {
		// Fails fast on a null context, so the model below is never built without one.
		this.ctx = CheckUtil.checkNotNull(ctx, "ctx must be not null");
		model = new UnreadMsgImpl(this.ctx);
	}
	/**
	 * Use to get the Message unread counts
	 * @return unread message counts
	 */
	public int getUnreadMsgCounts(){
		// The start and end timestamps around each model call let its duration be read from the
		// log.
		SkyLogger.i("msg_tag", "getUnreadMsgCounts:start:time=="+System.currentTimeMillis());
		int count=model.getUnreadMsgCount();
		SkyLogger.i("msg_tag", "getUnreadMsgCounts:end:time=="+System.currentTimeMillis());
		return count;
	}
	/**
	 *  Used to get All message counts
	 * @return All message counts
	 */
	public int getAllMsgCount(){
		SkyLogger.i("msg_tag", "getAllMsgCount:start:time=="+System.currentTimeMillis());
		int count=model.getAllMsgCount();
		SkyLogger.i("msg_tag", "getAllMsgCount:end:time=="+System.currentTimeMillis());
		return count;
	}
	/**
	 * Set all message has been read.
	 */
	public void setAllRead(){
		SkyLogger.i("msg_tag", "setAllRead:start:time=="+System.currentTimeMillis());
		model.setAllRead();
		SkyLogger.i("msg_tag", "setAllRead:end:time=="+System.currentTimeMillis());
	}
	/**
	 * Message unread UI listener setting function. 
	 *  Must be called before onShowActivityUI.
	 * @param unreadMsgListener Message unread UI listener instance.
	 */
	public void setUnreadMsgListener(IUnreadMsg unreadMsgListener) {
		// A null listener here makes onShowActivityUI throw, because that method dereferences it
		// without checking.
		this.unreadMsgListener = unreadMsgListener;
	}
	/**
	 * Show unread messages on UI.
	 */
	public void onShowActivityUI() {
		// The button loses focus before the count is shown. The count is read fresh from the
		// model, not from an earlier getUnreadMsgCounts call.
		unreadMsgListener.setBtnCanFocus(false);
		unreadMsgListener.showUnreadMsg(model.getUnreadMsgCount());
	}
	
}
