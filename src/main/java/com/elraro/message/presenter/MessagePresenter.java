package com.elraro.message.presenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.elraro.message.model.AllMsgImpl;
import com.elraro.message.model.IAllMsgModel;
import com.elraro.message.util.CheckUtil;
import com.elraro.message.view.MessageItemUIData;

import java.util.ArrayList;

/**
 * Presenter of the message UI.
 */
public class MessagePresenter {
	private Context context;
	private IAllMsgModel allMsgModel;
	
	/**
	 * Constructor of MessagePresenter,Model interface initialization
	 * @param context
	 */
	public MessagePresenter(Context context){
		// Fails fast on a null context. It is kept for the model and later for getPackageManager
		// and startActivity.
		this.context = CheckUtil.checkNotNull(context, "context must be not null");
		allMsgModel = new AllMsgImpl(this.context);
	}
	
	/**
	 * Used to get the count of all messages
	 * @return message counts
	 */
	public int getMessageCount() {
		SkyLogger.i("msg_tag", "getMessageCount():start---time=="+System.currentTimeMillis());
		int counts = allMsgModel.getMsgCounts();
		SkyLogger.i("msg_tag", "getMessageCount():end---time=="+System.currentTimeMillis()+",allCount=="+counts);
		return counts;	
	}
	
	/**
	 * The message list display page to obtain messages for display according to the specified page parameters
	 * @param pageSize Specifies the number of messages per page
	 * @param pageIndex Specifies that the page number to index
	 * @return Array of result Messages
	 */
	public ArrayList<MessageItemUIData> getMessageUIData(int pageSize,int pageIndex){
		SkyLogger.i("msg_tag", "getMessageUIData:start---time=="+System.currentTimeMillis());
		// Paging is left to the model. pageSize and pageIndex are passed through unchanged.
		return allMsgModel.getMsgs(pageSize,pageIndex);
	}
	
	/**
	 * Set ID for the message has been read. 
	 * @param msgID message ID
	 * @return set result
	 */
	public boolean setRead(int msgID) {
		SkyLogger.i("msg_tag", "getMessageUIData:start---time=="+System.currentTimeMillis());
		boolean res = allMsgModel.updateMsg(msgID);
		SkyLogger.i("msg_tag", "getMessageUIData:end---time=="+System.currentTimeMillis()+",res="+res);
		return res;
	}
	
	/**
	 * delete message
	 * @param msgID Message ID
	 * @return deleted True or false indicates deleted successfully
	 */
	public boolean deleteMsg(int msgID) {
		SkyLogger.i("msg_tag", "deleteMsg:start---time=="+System.currentTimeMillis());
		boolean res = allMsgModel.deleteMsg(msgID);	
		SkyLogger.i("msg_tag", "deleteMsg:end---time=="+System.currentTimeMillis()+",res="+res);
		return res;
	}
	
	/**
	 * handle the mouse click message item on the message item
	 * @param uidata mouse click of the corresponding message display item data
	 */
	public void messageItemClick(MessageItemUIData uidata) {
		SkyLogger.i("msg_tag", "messageItemClick:start---time=="+System.currentTimeMillis());
		// Items already read skip the update. The read update runs before the delete, so a message
		// that is deleted after the click is still marked read first.
		if (!uidata.isRead()) {					//set read
			setRead(uidata.get_ID());	
		}
		SkyLogger.i("msg_tag", "messageItemClick:start---delclick=="+uidata.isDelAfterClick());
		if (uidata.isDelAfterClick()) {			//if isDelAfterClick is true,delete the message
			deleteMsg(uidata.get_ID());
		}
		// Jump target priority: a non-empty action first, then an explicit class inside the sender
		// package, else the sender's launch intent. Any exception here is caught and logged so a
		// bad target does not crash the list. The read and delete above have already happened by
		// then.
		try {									//jump to the target interface
			Intent intent = new Intent();
			String action = uidata.getIntentAction();
			if (action != null && !action.equals("")) {// if intentAction is set,use Intent's Action field
				intent.setAction(action);
			}else if (uidata.getToCls() != null && !uidata.getToCls().equals("")) {
				intent.setComponent(new ComponentName(uidata.getFromPkg(), uidata.getToCls()));//if toclass is set
			}else {													//default jump Launch
				// getLaunchIntentForPackage returns null when the package has no launchable
				// activity. The setPackage call below then throws, and the catch handles it.
				intent = context.getPackageManager().getLaunchIntentForPackage(uidata.getFromPkg());
			}
			// Pins every branch to the sender package, so a bare action resolves only inside that
			// package.
			intent.setPackage(uidata.getFromPkg());
			if (uidata.getExtraParam() != null && uidata.getExtraParam().size() > 0) {		
				for (String key : uidata.getExtraParam().keySet()) {
					intent.putExtra(key, uidata.getExtraParam().get(key));
					SkyLogger.i("msg_tag", "intent click key==="+key+",value=="+uidata.getExtraParam().get(key));
				}
			}
			
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			SkyLogger.i("msg_tag", "start activity error:");
		}
		SkyLogger.i("msg_tag", "messageItemClick:end---time=="+System.currentTimeMillis());
	}
}
