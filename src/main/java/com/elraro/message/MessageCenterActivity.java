/*
 * Builds the message center screen in code on one FrameLayout, placing each view by screen-scaled
 * margins, and ties it to two presenters: MessagePresenter feeds the message grid and
 * ActivityPresenter reports the unread count. The grid calls back through
 * MessageCenterViewListener when messages are read or deleted or focus moves, and the presenter
 * calls back through IUnreadMsg. A receiver registered in onCreate and unregistered in onDestroy
 * reloads the grid on each data change. The empty text, the grid and the focus frame switch
 * visibility together through showEmptyState.
 */
package com.elraro.message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.util.MyFocusFrame;
import com.obbetia.util.SkyScreenParams;
import com.elraro.message.presenter.ActivityPresenter;
import com.elraro.message.presenter.MessagePresenter;
import com.elraro.message.ui.MessageLayout;
import com.elraro.message.util.MsgDefine;
import com.elraro.message.view.IUnreadMsg;
import com.elraro.message.view.MessageItemUIData;

import java.util.List;

/**
 * 消息中心：标题、未读数、全部已读按钮和消息列表
 */
public class MessageCenterActivity extends Activity implements MessageCenterViewListener, IUnreadMsg {

	private ActivityPresenter activityPresenter;
	private MessagePresenter messagePresenter;
	private MessageLayout messageLayout;
	/**
	 * Shared between the grid, which moves it over the focused cell, and showEmptyState, which
	 * hides it with the grid.
	 */
	private MyFocusFrame focusFrame;
	private TextView unreadTextView;
	private Button setAllReadBtn;
	private TextView noMsgTextView;

	/**
	 * MsgProvider broadcasts each change; the grid and the count follow it while the screen lives.
	 */
	private BroadcastReceiver dataChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			List<MessageItemUIData> msgs = messagePresenter.getMessageUIData(0, 0);
			SkyLogger.i(MsgDefine.MSG_TAG, "data change, messages==" + msgs.size());
			// A hidden grid means the empty state was showing; when messages arrive after that,
			// focus is handed back to the grid so it does not stay on an invisible view.
			boolean wasEmpty = messageLayout.getVisibility() != View.VISIBLE;
			showEmptyState(msgs.isEmpty());
			// The grid gets the new count before the list itself.
			messageLayout.setUpdate(msgs.size());
			messageLayout.updateView(msgs);
			if (wasEmpty && !msgs.isEmpty()) {
				messageLayout.requestFocus();
			}
			// The count is refreshed after the grid so it matches what was just shown.
			onUpdateUnreadTitle();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);

		TextView titleTextView = new TextView(this);
		titleTextView.setText(R.string.activity_title_str);
		titleTextView.setTextSize(getTextSize(48));
		root.addView(titleTextView, getParams(FrameLayout.LayoutParams.WRAP_CONTENT, 160, 120));

		unreadTextView = new TextView(this);
		unreadTextView.setTextSize(getTextSize(32));
		root.addView(unreadTextView, getParams(FrameLayout.LayoutParams.WRAP_CONTENT, 520, 135));

		setAllReadBtn = new Button(this);
		setAllReadBtn.setText(R.string.set_all_read);
		setAllReadBtn.setTextSize(getTextSize(32));
		setAllReadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The presenter marks all messages read first, so the count that
				// onUpdateUnreadTitle reads afterwards already reflects it.
				activityPresenter.setAllRead();
				// An empty grid holds no data to mark.
				if (messageLayout.getVisibility() == View.VISIBLE) {
					messageLayout.setAllMSGRead();
				}
				onUpdateUnreadTitle();
			}
		});
		// Unlike the other views, the button gets a fixed width, scaled here because getParams
		// leaves width unscaled.
		root.addView(setAllReadBtn, getParams(SkyScreenParams.getInstence(this).getResolutionValue(360), 1400, 110));

		noMsgTextView = new TextView(this);
		noMsgTextView.setText(R.string.no_msg_str);
		noMsgTextView.setTextSize(getTextSize(40));
		root.addView(noMsgTextView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		// The first cell sits at left 160, top 270.
		messageLayout = new MessageLayout(this, SkyScreenParams.getInstence(this).getResolutionValue(270),
				SkyScreenParams.getInstence(this).getResolutionValue(160));
		messagePresenter = new MessagePresenter(this);
		messageLayout.setMsgPresenter(messagePresenter);
		messageLayout.setOnMessageCenterViewListener(this);
		// Set before the first layout, when MessageLayout's posted initStarPosition runs.
		focusFrame = new MyFocusFrame(this);
		messageLayout.setFocusFrame(focusFrame);
		root.addView(messageLayout);
		// Added after the grid so FrameLayout draws the frame above the cells.
		root.addView(focusFrame, new FrameLayout.LayoutParams(0, 0));
		setContentView(root);

		activityPresenter = new ActivityPresenter(this);
		// The listener is set before onShowActivityUI so any count the presenter reports during it
		// reaches showUnreadMsg.
		activityPresenter.setUnreadMsgListener(this);
		activityPresenter.onShowActivityUI();

		// The first load uses the same arguments as the receiver, but skips setUpdate and the
		// unread refresh.
		List<MessageItemUIData> msgs = messagePresenter.getMessageUIData(0, 0);
		showEmptyState(msgs.isEmpty());
		messageLayout.updateView(msgs);

		// Registered last, once the presenters and views that onReceive uses exist.
		registerReceiver(dataChangeReceiver, new IntentFilter(MsgDefine.DATA_CHANGE_ACTION));
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; a receiver left registered would leak this
		// Activity.
		unregisterReceiver(dataChangeReceiver);
		super.onDestroy();
	}

	/**
	 * Converts a size through SkyScreenParams' text dpi scaling.
	 */
	private float getTextSize(int size) {
		return SkyScreenParams.getInstence(this).getTextDpiValue(size);
	}

	/**
	 * Height always wraps content and width passes through unscaled, while left and top are scaled
	 * here; for example the title's left 160 becomes the scaled value for the current resolution.
	 */
	private FrameLayout.LayoutParams getParams(int width, int left, int top) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = SkyScreenParams.getInstence(this).getResolutionValue(left);
		params.topMargin = SkyScreenParams.getInstence(this).getResolutionValue(top);
		return params;
	}

	private void showEmptyState(boolean empty) {
		// INVISIBLE keeps each view's place in the layout while hiding it.
		noMsgTextView.setVisibility(empty ? View.VISIBLE : View.INVISIBLE);
		messageLayout.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
		focusFrame.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public boolean showUnreadMsg(int unreadMsgCount) {
		unreadTextView.setText(getString(R.string.unread_num_str, unreadMsgCount));
		// Always reports the count as shown.
		return true;
	}

	@Override
	public boolean setBtnCanFocus(boolean canFocus) {
		setAllReadBtn.setFocusable(canFocus);
		return true;
	}

	@Override
	public void onAllMSGsDelete() {
		showEmptyState(true);
	}

	@Override
	public void onUpdateUnreadTitle() {
		showUnreadMsg(activityPresenter.getUnreadMsgCounts());
	}

	@Override
	public void setUnReadBtnFocusable(boolean focusable) {
		// Forwards the grid's top-row focus change to the button.
		setBtnCanFocus(focusable);
	}
}
