/*
 * Shows messages as a two-column grid of eight on-screen slots, four rows deep, with top and
 * bottom fade masks, and scrolls it with D-pad keys. Ten MessageItemLayout views are built once:
 * eight sit in msgItemlist in screen order, and each scroll reuses the two held-aside ones as the
 * incoming row while the outgoing row is set aside. A slot's view id is the index of the message
 * it shows; the key, focus and item listeners read ids, update the static currentTopIndex and
 * currentFocusIndex, set scrollDirect and call updateView. setFocusFrame, the listener and
 * updateView must be called before the items get focus or keys.
 */
package com.elraro.message.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.util.MyFocusFrame;
import com.obbetia.util.SkyScreenParams;
import com.elraro.message.MessageCenterViewListener;
import com.elraro.message.R;
import com.elraro.message.presenter.MessagePresenter;
import com.elraro.message.view.MessageItemUIData;

import java.util.ArrayList;
import java.util.List;

public class MessageLayout extends FrameLayout{

	/**
	 * Message index of the top visible row in the column that holds focus, so the right/left keys
	 * move it by one. When it is odd, that row starts at currentTopIndex-1. Static, so it is
	 * shared by every instance, and each constructor resets it to 0.
	 */
	private static int currentTopIndex = 0;
	/**
	 * Message index of the focused slot. The constructor sets it to 0, and the key listener
	 * overwrites it with the pressed slot's id on every key down.
	 */
	private static int currentFocusIndex = -1;
	private int itemHeight = 0;
	/**
	 * Design-unit defaults that the constructor replaces with screen-scaled values. Being static,
	 * they hold the scaling of whichever instance was built last.
	 */
	private static int MSGITEMWEITH = 837;
	private static int MSGITEMHEIGHT = 190;
	Context context;
	int itemPositionX = 0;
	int itemPositionY = 0;
	FrameLayout msgScrollFrameLayout;
	List<MessageItemUIData> msglists;
	private List<MessageItemLayout> msgItemlist;
	MessagePresenter msgPresenter;
	MyFocusFrame focusFrame;
	private int focusViewPositionX = 0;
	private int focusViewPositionY = 0;
	/**
	 * Number of on-screen slots. initMessagesView sets it to msgItemlist's size, which is 8.
	 */
	private int msgItemsCount = 8;
	/**
	 * Selects what the next updateView does. Only the constructor sets NONE, so once a key or
	 * delete changes it, updateView stops taking the first-fill branch.
	 */
	ScrollDirect scrollDirect = ScrollDirect.NONE;
	
	protected ImageView topMaskImageView;
	protected ImageView bottomMaskImageView;
	
	protected static String MSGLOG = "msglog";
	MessageCenterViewListener centerViewListener;
	
	/**
	 * Scratch references used while swapping the held-aside pair into msgItemlist.
	 */
	private MessageItemLayout tempItemleft;
	private MessageItemLayout tempItemright;
	
	/**
	 * The two slots that are outside msgItemlist: the fifth-row items at first, then the row that
	 * last scrolled out. They fade out and are hidden, waiting to be reused.
	 */
	private MessageItemLayout postItemleft;
	private MessageItemLayout postItemright;
	
	/**
	 * Times of the last two key-downs. They are static, so presses on any instance are timed
	 * together.
	 */
	private static long firstKeyTime = 0;
	private static long secondKeyTime = 0;
	/**
	 * Item slide time in ms, 120 or 60 after a quick repeat. The fade-out of the departing row
	 * lasts 1.5 times this, 180 or 90.
	 */
	private int duration = 120;

	public void setMsgPresenter(MessagePresenter msgPresenter) {
		this.msgPresenter = msgPresenter;
	}
	
	public void setOnMessageCenterViewListener(MessageCenterViewListener listener){
		centerViewListener = listener;
	}

	/**
	 * Builds the scroll frame, 740 design units tall, at the given margins, and resets the shared
	 * indexes. The masks are added after it so they draw above the items, and the slots are built
	 * last because initMessagesView reads the scaled sizes set here.
	 */
	public MessageLayout(Context context, int topMargin, int leftMargin) {
		super(context);
		this.context = context;
		msgScrollFrameLayout = new FrameLayout(context);
		FrameLayout.LayoutParams msgScrollViewParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, SkyScreenParams.getInstence(context)
						.getResolutionValue(740));
		msgScrollViewParams.topMargin = topMargin;
		msgScrollViewParams.leftMargin = leftMargin;
		itemPositionX = 0;
		itemPositionY = 0;
		currentTopIndex = 0;
		currentFocusIndex = 0;
		msgItemsCount = 8;
		duration = 120;
		scrollDirect = ScrollDirect.NONE;
		// Every size goes through getResolutionValue, so the grid geometry is kept in scaled
		// pixels.
		MSGITEMWEITH = SkyScreenParams.getInstence(context).getResolutionValue(837);
		MSGITEMHEIGHT = SkyScreenParams.getInstence(context).getResolutionValue(190);
		itemHeight = MSGITEMHEIGHT;
		// Screen position where the focus frame starts, passed to initStarPosition once slot 0 is
		// laid out.
		focusViewPositionX = SkyScreenParams.getInstence(context).getResolutionValue(110);
		focusViewPositionY = SkyScreenParams.getInstence(context).getResolutionValue(220);
		msgScrollFrameLayout.setLayoutParams(msgScrollViewParams);
		
		msgItemlist = new ArrayList<MessageItemLayout>();
		addView(msgScrollFrameLayout);
		initMask();
		initMessagesView();
	}
	
	/**
	 * Both masks span the width, 160 scaled units in from the left. The top one is hidden until a
	 * scroll pushes rows off the top, and the bottom one shows while rows remain below.
	 */
	private void initMask() {
		topMaskImageView = new ImageView(context);
		topMaskImageView.setBackgroundResource(R.drawable.setting_bg_top_mask);
		FrameLayout.LayoutParams topMaskParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, SkyScreenParams.getInstence(context).getResolutionValue(104));
		topMaskParams.topMargin = SkyScreenParams.getInstence(context).getResolutionValue(230);
		topMaskParams.leftMargin = SkyScreenParams.getInstence(context).getResolutionValue(160);
		topMaskImageView.setLayoutParams(topMaskParams);
		topMaskImageView.setVisibility(View.INVISIBLE);
		addView(topMaskImageView);
		
		bottomMaskImageView = new ImageView(context);
		bottomMaskImageView.setBackgroundResource(R.drawable.setting_bg_bottom_mask);
		FrameLayout.LayoutParams bottomMaskParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, SkyScreenParams.getInstence(context).getResolutionValue(160));
		bottomMaskParams.topMargin = SkyScreenParams.getInstence(context).getResolutionValue(920);
		bottomMaskParams.leftMargin = SkyScreenParams.getInstence(context).getResolutionValue(160);
		bottomMaskImageView.setLayoutParams(bottomMaskParams);
		addView(bottomMaskImageView);
	}
	
	/**
	 * UP moves the content up, after a DOWN key; DOWN moves it down, after an UP key. DELETE and
	 * ADD rebind every slot where it stands.
	 */
	public enum ScrollDirect{
		UP,DOWN,NONE,DELETE,ADD
	};
	
	/**
	 * Fills slots 0..7 with messages 0..7 in order and gives each slot its message index as id.
	 * Slots past the end of the list keep the visibility initMessagesView gave them.
	 */
	private void firstUpdateView(){
		if(focusFrame != null){
			focusFrame.setVisibility(View.VISIBLE);
		}
		SkyLogger.d(MSGLOG, "firstUpdateView,currentFocusIndex = "+currentFocusIndex+"msgItemlist.size:"+msgItemsCount);
		for(int i=0;i<msgItemlist.size() && i<msglists.size();i++){
			MessageItemUIData messageItemUIData = msglists.get(i);
			MessageItemLayout messageboxItem = msgItemlist.get(i);
			messageboxItem.setId(i);
			messageboxItem.setFocusable(true);
			messageboxItem.setFocusableInTouchMode(true);
			messageboxItem.setVisibility(View.VISIBLE);
			messageboxItem.updateData(messageItemUIData);
			// Focus goes to slot 0 only while the focus index is still at its reset value.
			if(i==0&&currentFocusIndex ==0){
				messageboxItem.requestFocus();
			}
		}
		
	}
	
	/**
	 * Marks the next updateView to rebind all slots in place through updateLayoutAdd, keeping
	 * their ids.
	 */
	public void setUpdate(int newMsgCount){
		scrollDirect = ScrollDirect.ADD;
	}
	
	/**
	 * Slides the outgoing pair by height pixels, negative to go up, and fades it out. The pair is
	 * hidden at the end, so the alpha fill-after does not leave a faded copy on screen.
	 */
	private void postItemDismissAnimation(final int height){
		AnimationSet animset = new AnimationSet(true);
		TranslateAnimation transAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, 
				 Animation.ABSOLUTE, 0.0f,  Animation.ABSOLUTE, 0.0f,  Animation.ABSOLUTE, height);
		transAnimation.setDuration((int)(duration*1.5));
		transAnimation.setInterpolator(new AccelerateInterpolator());     
		animset.addAnimation(transAnimation);
		AlphaAnimation alphOutAnimation = new AlphaAnimation(1,0);
		alphOutAnimation.setFillAfter(true);
		alphOutAnimation.setDuration((int)(duration*1.5));
	    animset.addAnimation(alphOutAnimation);
	    
	    // One AnimationSet drives both views, so the left and right items move in step.
	    postItemleft.startAnimation(animset);
	    postItemright.startAnimation(animset);
	    
	    animset.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(android.view.animation.Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(android.view.animation.Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(android.view.animation.Animation animation) {
				postItemleft.setVisibility(View.INVISIBLE);
				postItemright.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	/**
	 * Moves each slot's topMargin by height for good, then plays a translate from -height back to
	 * 0, so the item is first drawn where it was and glides to its new place. For example, height
	 * -190 takes a margin of 380 to 190, and the item starts drawn at 380.
	 */
	private void itemsMoveAnimation(final int height){
		for(int j=0;j<msgItemsCount;j++){
				final MessageItemLayout itemLayout = msgItemlist.get(j);
				FrameLayout.LayoutParams item_p = (LayoutParams) itemLayout.getLayoutParams();
				item_p.topMargin += height;
				itemLayout.setLayoutParams(item_p);
				AnimationSet animset = new AnimationSet(false);
				
				TranslateAnimation transAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, 
						 Animation.ABSOLUTE, 0.0f,  Animation.ABSOLUTE, -height,  Animation.ABSOLUTE, 0.0f);
				transAnimation.setDuration(duration);
				transAnimation.setInterpolator(new AccelerateInterpolator());     
				animset.addAnimation(transAnimation);
				itemLayout.setAnimation(animset);
				
				transAnimation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(android.view.animation.Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(android.view.animation.Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(android.view.animation.Animation animation) {
					}
				});
				SkyLogger.d(MSGLOG, ",ScrollDirect.UP ,j="+j+" transAnimation ");
			}
			SkyLogger.d(MSGLOG, "currentTopIndex= :"+currentTopIndex+",currentFocusIndex = "+currentFocusIndex);
		 
	}
	
	/**
	 * Stores the list and dispatches on scrollDirect. UP and DOWN expect the key listener to have
	 * already moved currentTopIndex and currentFocusIndex by one row, so currentFocusIndex names a
	 * message in the incoming row.
	 */
	public void updateView(List<MessageItemUIData> msglists){
		this.msglists = msglists;
		// With a null or empty list the slots are left as they are.
		if(msglists == null || msglists.size() == 0){
			return;
		}
		if(scrollDirect == ScrollDirect.NONE && currentFocusIndex ==0){
			 
		    firstUpdateView();
			SkyLogger.d(MSGLOG, ",currentFocusIndex = "+currentFocusIndex);
			for(int i=0;i<msglists.size();i++){
				SkyLogger.d(MSGLOG, "msglists.get("+i+") = "+msglists.get(i).toString());
			}

		}else{
			SkyLogger.d(MSGLOG, "currentTopIndex"+currentTopIndex+",currentFocusIndex = "+currentFocusIndex+",scrollDirect:"+scrollDirect);
			if(scrollDirect == ScrollDirect.UP){
				SkyLogger.d(MSGLOG, ",ScrollDirect.UP  ,currentFocusIndex = "+currentFocusIndex);
				// Reuse the two hidden items as the new bottom row
				tempItemleft = postItemleft;
				// Even focus means the incoming row starts at the focused message; odd means the
				// focused message is the right item. A lone last message fills the left item, and
				// the right item gets a copy of it and is hidden.
				tempItemright = postItemright;
			
				if(currentFocusIndex%2 == 0 ){
					tempItemleft.updateData(msglists.get(currentFocusIndex));
					SkyLogger.d(MSGLOG, ",ScrollDirect.UP msglists.get(currentFocusIndex) "+(msglists.get(currentFocusIndex).toString()));
					if(currentFocusIndex == msglists.size()-1){
						tempItemright.updateData(msglists.get(currentFocusIndex));
						tempItemright.setVisibility(View.INVISIBLE);
					}else{
						tempItemright.updateData(msglists.get(currentFocusIndex+1));
						SkyLogger.d(MSGLOG, ",ScrollDirect.UP msglists.get(currentFocusIndex+1) "+(msglists.get(currentFocusIndex+1)).toString());
					}
				}else{
					tempItemleft.updateData(msglists.get(currentFocusIndex-1));
					SkyLogger.d(MSGLOG, ",ScrollDirect.UP msglists.get(currentFocusIndex-1) "+(msglists.get(currentFocusIndex-1).toString()));
					tempItemright.updateData(msglists.get(currentFocusIndex));
					
				}
				
				// Both reads happen before the removals, so index msgItemsCount-2 is the old
				// bottom-left slot. The new row is placed one row below it, and itemsMoveAnimation
				// then lifts all eight slots by one row. With rows at 0, 190, 380 and 570, the new
				// row goes to 760 and ends at 570.
				tempItemleft.updatePosition(0, (int)msgItemlist.get(msgItemsCount-2).getY()+itemHeight);
				tempItemright.updatePosition(MSGITEMWEITH, (int)msgItemlist.get(msgItemsCount-2).getY()+itemHeight);
				
				// The old top row becomes the next held-aside pair.
				postItemleft = msgItemlist.get(0);
				postItemright = msgItemlist.get(1);
				
				
				// Removing index 0 twice drops the first two slots, since the list shifts left
				// after each removal.
				msgItemlist.remove(0);
				msgItemlist.remove(0);
				
			
					msgItemlist.add(tempItemleft);
					msgItemlist.add(tempItemright);
				
				
				SkyLogger.d(MSGLOG, ",ScrollDirect.UP  msgItemlist add msgItemsCount-2 msgItemsCount-1 ");
				
				// Renumbers ids to the message indexes now shown. With 11 messages, top 4 and
				// focus 10, the ids are 4..11 and slot 7, id 11, is hidden because no message 11
				// exists.
				for(int j=0;j<msgItemsCount;j++){
					if(currentFocusIndex%2 == 0 ){
						if(currentFocusIndex == msglists.size()-1 &&j==msgItemsCount-1){
							msgItemlist.get(j).setId(currentTopIndex+j);
							msgItemlist.get(j).setVisibility(View.INVISIBLE);
						}else{
							msgItemlist.get(j).setId(currentTopIndex+j);
							msgItemlist.get(j).setVisibility(View.VISIBLE);
						}
						
					}else{
						msgItemlist.get(j).setId(currentTopIndex+j-1);
						msgItemlist.get(j).setVisibility(View.VISIBLE);
					}
				}
				
				// The outgoing pair fades upward while the remaining slots and the new row slide
				// up by one row.
				postItemDismissAnimation(-itemHeight);
				SkyLogger.d(MSGLOG, ",ScrollDirect.UP  postItemleft postItemright onAnimationEnd ");
				itemsMoveAnimation(-itemHeight);
				
			}else if(scrollDirect == ScrollDirect.DOWN){
				
				// Reuse the two hidden items as the new top row
				tempItemleft = postItemleft;
				// Both items get data here: moving down, the row above is always a full pair.
				tempItemright = postItemright;
				
				// The row starts at the left column's index, whichever column holds the focus.
				tempItemleft.updateData(msglists.get(currentFocusIndex - currentFocusIndex%2));
				tempItemright.updateData(msglists.get(currentFocusIndex - currentFocusIndex%2 + 1));
				
				// The new row is placed one row above the current top row; the later shift by
				// +itemHeight brings it into the top place.
				tempItemleft.updatePosition(0, (int)msgItemlist.get(0).getY()-MSGITEMHEIGHT);
				tempItemright.updatePosition(MSGITEMWEITH, (int)msgItemlist.get(0).getY()-MSGITEMHEIGHT);
				

				// The old bottom row becomes the held-aside pair. The higher index is removed
				// first, so msgItemsCount-2 still points at the right slot.
				postItemleft = msgItemlist.get(msgItemsCount-2);
				postItemright = msgItemlist.get(msgItemsCount-1);
				msgItemlist.remove(msgItemsCount-1);
				msgItemlist.remove(msgItemsCount-2);
				
				// Inserting the right item first and then the left at index 0 leaves the order
				// left, right at the front of the list.
				msgItemlist.add(0, tempItemright);
				msgItemlist.add(0, tempItemleft);
				
				
				// With an odd currentTopIndex the focus is in the right column and the top row
				// starts one index lower, hence the -1.
				for(int j=0;j<msgItemsCount;j++){
					if(currentFocusIndex%2 == 0 ){
						msgItemlist.get(j).setId(currentTopIndex + j);
					}else{
						msgItemlist.get(j).setId(currentTopIndex + j -1);
					}
					msgItemlist.get(j).setVisibility(View.VISIBLE);
					
				}
				postItemDismissAnimation(itemHeight);
				SkyLogger.d(MSGLOG, ",ScrollDirect.UP  postItemleft postItemright onAnimationEnd ");
				itemsMoveAnimation(itemHeight);
			}else if(scrollDirect == ScrollDirect.DELETE){
				updateLayoutDel();
			}else if(scrollDirect == ScrollDirect.ADD){
				updateLayoutAdd();
			}
		}
	}
	
	/**
	 * Rebinds the eight slots from the top row's left index after a delete: currentTopIndex when
	 * even, currentTopIndex-1 when odd. Slots past the end of the list are hidden and keep their
	 * old ids, and the slot showing currentFocusIndex takes focus.
	 */
	private void updateLayoutDel(){
		if(msglists == null ||msglists.size() == 0){
			return;
		}
		for(int i=0;i<msgItemsCount;i++){
			MessageItemLayout itemLayout = msgItemlist.get(i);
			if(currentTopIndex%2 == 0 ){
					if (currentTopIndex+i < msglists.size()) {
						itemLayout.updateData(msglists.get(currentTopIndex + i));
						itemLayout.setVisibility(View.VISIBLE);
						if (currentTopIndex + i == currentFocusIndex) {
							itemLayout.requestFocus();
						}
						itemLayout.setId(currentTopIndex + i);
					} else {
						itemLayout.setVisibility(View.INVISIBLE);
					}
			}else{
					if (currentTopIndex + i - 1 < msglists.size()) {
						itemLayout.updateData(msglists.get(currentTopIndex + i -1));
						itemLayout.setVisibility(View.VISIBLE);
						if (currentTopIndex + i-1 == currentFocusIndex) {
							itemLayout.requestFocus();
						}
						itemLayout.setId(currentTopIndex + i-1);
					} else {
						itemLayout.setVisibility(View.INVISIBLE);
					}
			}
		}
	}
	
	/**
	 * Rebinds like updateLayoutDel, but leaves ids and focus alone, so each slot keeps the id it
	 * had before the rebind.
	 */
	private void updateLayoutAdd(){
		if(msglists == null ||msglists.size() == 0){
			return;
		}
		for(int i=0;i<msgItemsCount;i++){
			MessageItemLayout itemLayout = msgItemlist.get(i);
			if(currentTopIndex%2 == 0 ){
				if (currentTopIndex+i < msglists.size()) {
					itemLayout.updateData(msglists.get(currentTopIndex + i));
					SkyLogger.d(MSGLOG, "currentFocusIndex = " + (msglists.get(currentTopIndex + i).toString()) + "itemLayout id:" + itemLayout.getId());
					if(itemLayout.getVisibility() == View.INVISIBLE){
						itemLayout.setVisibility(View.VISIBLE);
					}
					
				} else {
					itemLayout.setVisibility(View.INVISIBLE);
				}
			}else{
				if (currentTopIndex + i - 1 < msglists.size()) {
					itemLayout.updateData(msglists.get(currentTopIndex + i -1));
					SkyLogger.d(MSGLOG, "currentFocusIndex = " + (msglists.get(currentTopIndex + i -1).toString()) + "itemLayout id:" + itemLayout.getId());
					if(itemLayout.getVisibility() == View.INVISIBLE){
						itemLayout.setVisibility(View.VISIBLE);
					}
				} else {
					itemLayout.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	/**
	 * Builds ten items laid out row by row. Even i goes to x 0 and odd i to x MSGITEMWEITH, and
	 * the y position advances after each odd i, so i=8 and i=9 make a fifth row just below the
	 * four visible ones. Only slot 0 starts visible.
	 */
	public void initMessagesView() {
		itemPositionX = 0;
		itemPositionY = 0;
		itemHeight = SkyScreenParams.getInstence(context).getResolutionValue(190);
		for (int i =0; i<10; i++) {
			MessageItemLayout messageboxItem = new MessageItemLayout(context);
			messageboxItem.setId(i);
			messageboxItem.setFocusable(true);
			messageboxItem.setFocusableInTouchMode(true);
			if(i == 0){
				messageboxItem.setVisibility(View.VISIBLE);
			}else{
				messageboxItem.setVisibility(View.INVISIBLE);
			}
			LayoutParams framlayItemLP = (LayoutParams) messageboxItem.getLayoutParams();
	        framlayItemLP.leftMargin = itemPositionX;
	        framlayItemLP.topMargin = itemPositionY;
	        
	        messageboxItem.setLayoutParams(framlayItemLP);
	        messageboxItem.setOnFocusChangeListener(focusChangeListener);
	        messageboxItem.setOnKeyListener(onKeyListener);
	        messageboxItem.setMessageItemUIListener(itemUIListener);
	        msgScrollFrameLayout.addView(messageboxItem);
	        // Items 8 and 9 are kept off-screen for recycling while scrolling
	        if(i == 8){
	        	postItemleft = messageboxItem;
	        	SkyLogger.d(MSGLOG, "i = :"+i+",postItemleft id= "+postItemleft.getId());
	        }
	        if(i== 9){
	        	postItemright = messageboxItem;
	        	SkyLogger.d(MSGLOG, "i = :"+i+",postItemright id= "+postItemright.getId());
	        }
	        // Only the first eight items are on-screen slots; items 8 and 9 start as the
	        // held-aside pair.
	        if(i<8){
	        	msgItemlist.add(messageboxItem);
	        }
			
			if (i%2 == 0) {
				itemPositionX += MSGITEMWEITH;
			} else {
				itemPositionY += MSGITEMHEIGHT;
				itemPositionX -= MSGITEMWEITH;
			}
			
			
			// Posted so that it runs after slot 0's first layout. It places the focus frame and
			// keeps it hidden until firstUpdateView shows it, and it needs setFocusFrame to have
			// been called by then.
			if(i == 0&&currentFocusIndex ==0){
				messageboxItem.setVisibility(View.VISIBLE);
				messageboxItem.post(new Runnable() {
					
					@Override
					public void run() {
						focusFrame.initStarPosition(focusViewPositionX, focusViewPositionY, SkyScreenParams.getInstence(context).getResolutionValue(860), 
								SkyScreenParams.getInstence(context).getResolutionValue(260));
						focusFrame.setVisibility(View.INVISIBLE);
					}
				});
			}
			
			SkyLogger.d(MSGLOG, "i = :"+i+",itemPositionX = "+itemPositionX+"itemPositionY"+itemPositionY);
		}
		// Slot count comes from the list itself, 8 here, for the scroll and rebind loops.
		msgItemsCount = msgItemlist.size();
	}
	
	/**
	 * Reacts to clicks and deletes on a slot, using the slot's id as the message's index in
	 * msglists.
	 */
	MessageItemListener itemUIListener = new MessageItemListener() {
		
		@Override
		public void onMsgRead(MessageItemLayout itemBaseLayout) {
			int id = itemBaseLayout.getId();
			currentFocusIndex = id;
			MessageItemUIData itemUIData = itemBaseLayout.getMessageItemUIData();
			// Messages flagged to delete after a click leave the list and the grid rebinds through
			// the same index rules as onDelete; the others are only flagged read.
			if(itemUIData.isDelAfterClick()){
				msglists.remove(id);
				scrollDirect = ScrollDirect.DELETE;
				if(msglists == null || msglists.size() == 0){
					centerViewListener.onAllMSGsDelete();
					currentFocusIndex = 0;
				}else{
					// Here the deleted message was the last one, alone in the left column of the
					// top row. At 8 or more, top moves back 7 to an odd value: with 10 left and
					// the deleted one at 10, top becomes 3, the slots show messages 2..9, and
					// focus goes to 9. Below 8, top becomes 1 so the slots show messages 0..7.
					if ((currentFocusIndex%2==0)
							&& (currentFocusIndex == currentTopIndex && currentFocusIndex == msglists
									.size())) {
						if (currentFocusIndex >= 8) {
							currentTopIndex = currentTopIndex - 7;
							currentFocusIndex = msglists.size() - 1;
						} else {
							currentTopIndex = 1;
							currentFocusIndex = msglists.size() - 1;
							topMaskImageView.setVisibility(View.INVISIBLE);
						}
	
						updateView(msglists);
	
					} else {
						// Deleting the last message moves focus to the new last one, and top moves
						// to the other column with it. With top 2 and id 8 deleted from 9
						// messages, focus becomes 7 and top becomes 3.
						if (currentFocusIndex == msglists.size()) {
							if(currentFocusIndex%2 == 0){
								currentTopIndex ++;
							}else{
								currentTopIndex --;
							}
							currentFocusIndex = msglists.size()-1;
						}
						
						updateView(msglists);
					}
				}
			}else{
				msglists.get(id).setRead(true);
			}
		
			// Runs for both kinds of click, after the local list has been updated.
			msgPresenter.setRead(itemUIData.get_ID());
			centerViewListener.onUpdateUnreadTitle();
			msgPresenter.messageItemClick(itemUIData);
		}
		
		@Override
		public void onDelete(MessageItemLayout itemBaseLayout) {
			// The presenter deletes by the message's own id before the local list entry at slot
			// index id is removed. The index rules that follow are the same as in onMsgRead.
			int id = itemBaseLayout.getId();
			msgPresenter.deleteMsg(itemBaseLayout.getMessageItemUIData().get_ID());
			msglists.remove(id);
			scrollDirect = ScrollDirect.DELETE;
			currentFocusIndex = id;
			centerViewListener.onUpdateUnreadTitle();
			if(msglists == null || msglists.size() == 0){
				centerViewListener.onAllMSGsDelete();
				currentFocusIndex = 0;
			}else{
				if ((currentFocusIndex%2==0)
						&& (currentFocusIndex == currentTopIndex && currentFocusIndex == msglists
								.size())) {
					if (currentFocusIndex >= 8) {
						currentTopIndex = currentTopIndex - 7;
						currentFocusIndex = msglists.size() - 1;
					} else {
						currentTopIndex = 1;
						currentFocusIndex = msglists.size() - 1;
						topMaskImageView.setVisibility(View.INVISIBLE);
					}

					updateView(msglists);

				} else {
					if (currentFocusIndex == msglists.size()) {
						if(currentFocusIndex%2 == 0){
							currentTopIndex ++;
						}else{
							currentTopIndex --;
						}
						currentFocusIndex = msglists.size()-1;
					}
					
					updateView(msglists);
				}
			}
		}
	};
	
	/**
	 * A scroll moves the slots only at the next layout, so the system's focus search from the
	 * focused slot would miss the one showing currentFocusIndex: it takes the focus here, and the
	 * key is consumed.
	 */
	private boolean focusCurrentItem(){
		for(MessageItemLayout itemLayout : msgItemlist){
			if(itemLayout.getId() == currentFocusIndex){
				itemLayout.requestFocus();
			}
		}
		// The key is consumed even when no slot carries that id.
		return true;
	}
	
	 /**
	  * Intercepts key-downs on each slot. A return of false lets the system move focus within the
	  * grid; scrolls and column edges are consumed.
	  */
	 OnKeyListener onKeyListener = new OnKeyListener() {

		public boolean onKey(View view, int keyCode, KeyEvent event) {
			int id = view.getId();
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				// Shorten animations when keys are pressed in quick succession
				firstKeyTime = secondKeyTime;
				// The first press ever finds firstKeyTime at 0 and sets it to now, so it counts as
				// quick. Presses 100 ms apart get 60 ms moves; 300 ms apart gets 120 ms.
				secondKeyTime = System.currentTimeMillis();
				
				if(firstKeyTime == 0){
					firstKeyTime = System.currentTimeMillis();
				}
				if (secondKeyTime - firstKeyTime < 150) {
					duration = 60;
				} else {
					duration = 120;
				}
				SkyLogger.d(MSGLOG, "MessageBaseLayout,kecode:"+keyCode+",itemcounts:"+msglists.size()+",id:"+id+",view.x:"+view.getX()+",view.y:"+view.getY()+",currentTopIndex:"+currentTopIndex+"time:"+System.currentTimeMillis());
				// Set before the switch, so the scroll branches start their shift from the pressed
				// slot.
				currentFocusIndex = id;
				switch (keyCode) {
				// Back closes a visible cancel button and is consumed; otherwise it passes on.
				case KeyEvent.KEYCODE_BACK:
					if (view instanceof MessageItemLayout) {
						if (((MessageItemLayout) view).isCancleBtnVisible()){
							((MessageItemLayout) view).setCancleBtnVisible(false);
							return true;
						}
					}
					break;
				// These keys close the cancel button but still pass on, so the system handles them
				// too.
				case KeyEvent.KEYCODE_TV_INPUT:
				case KeyEvent.KEYCODE_HOME:
					if (view instanceof MessageItemLayout) {
						if (((MessageItemLayout) view).isCancleBtnVisible()){
							((MessageItemLayout) view).setCancleBtnVisible(false);
						}
					}
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
					// From the first row the focus may leave the grid, so the unread button is
					// made focusable again.
					if(id==0||id==1){
						topMaskImageView.setVisibility(View.INVISIBLE);
						centerViewListener.setUnReadBtnFocusable(true);
					}
					
					// Pressing up on the top visible row, beyond the first row, scrolls one row
					// down. The unread button is made unfocusable so focus stays in the grid.
					if(id == currentTopIndex &&id !=0&&id !=1){
						centerViewListener.setUnReadBtnFocusable(false);
						scrollDirect = ScrollDirect.DOWN;
						currentTopIndex = currentTopIndex -2;
						currentFocusIndex = currentFocusIndex -2;
						
						updateView(msglists);
						bottomMaskImageView.setVisibility(View.VISIBLE);
					
						if(currentTopIndex == 0||currentTopIndex == 1){
							topMaskImageView.setVisibility(View.INVISIBLE);
						}
						return focusCurrentItem();
					}
					
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					// On the last message no rows remain below, so the bottom fade goes away.
					if(id == msglists.size()-1){
						bottomMaskImageView.setVisibility(View.INVISIBLE);
					}
					// An id more than 5 past the top is in the bottom visible row. The last
					// message, and the left item of a full last row, have nothing below, so no
					// scroll happens.
					if(id - currentTopIndex>5&& id != msglists.size()-1){
						if(msglists.size()%2 != 0 || id != msglists.size()-2){
							scrollDirect = ScrollDirect.UP;
							currentTopIndex = currentTopIndex + 2;
							currentFocusIndex = currentFocusIndex +2;
							topMaskImageView.setVisibility(View.VISIBLE);
						
							// With an odd count the last row holds one message. From the right
							// column, focus moves to it and top is pulled back one index: with 11
							// messages, id 9 and top 3 give top 4 and focus 10.
							if(msglists.size()%2 != 0){
								if(id>msglists.size()-3){
									currentTopIndex = currentTopIndex - 1;
									currentFocusIndex = currentFocusIndex -1;
									bottomMaskImageView.setVisibility(View.INVISIBLE);
								}
							}
							updateView(msglists);
							return focusCurrentItem();
						}
					}
					
					break;
				// Moving from the right column to the left moves top with it; the key passes on so
				// the system moves focus.
				case KeyEvent.KEYCODE_DPAD_LEFT:
					if (id % 2 != 0) {
						currentTopIndex = currentTopIndex - 1;
					}
					break;
				// The right column is the grid's edge, so the key is consumed there; from the
				// left, top follows focus into the right column.
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if (id % 2 != 0) {
						return true;
					} else {
						currentTopIndex = currentTopIndex + 1;
					}
					break;
				// Menu goes to the focused item and is always consumed for it.
				case KeyEvent.KEYCODE_MENU:
				
					if (view instanceof MessageItemLayout) {
						((MessageItemLayout) view).onCancleBtnKeyDownMenu();
						return true;
					}
					break;
				default:
					break;
				}
			
			}
			
			return false;		
		}
	};
	 
    /**
     * Moves the focus frame onto the newly focused slot and keeps the top index and masks in line
     * with it.
     */
    OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(final View v, boolean hasFocus) {
				if (hasFocus) {
					// Posted so the frame reads the view's position after any pending layout.
					v.post(new Runnable() {
						
						@Override
						public void run() {
							focusFrame.changeFocusPos(v);
						}
					});
					 // When in the first row, top is snapped to the focused column: 0 for the
					 // left, 1 for the right.
					 if(v.getId()==1&&currentTopIndex<=1){  
						currentTopIndex = 1;
					 }
					 
					 if(v.getId()==0&&currentTopIndex<=1){
						 currentTopIndex = 0;
					 }
					 
					if(v.getId() == 1||v.getId() == 0){
						centerViewListener.setUnReadBtnFocusable(true);
					}
				
					// The last row is either the last message or, with an even count, the left
					// item beside it.
					if(v.getId() == msglists.size()-1){
						bottomMaskImageView.setVisibility(View.INVISIBLE);
					}
					else if(v.getId() == msglists.size()-2 && msglists.size() % 2 == 0){
						bottomMaskImageView.setVisibility(View.INVISIBLE);
					}
					
					SkyLogger.d(MSGLOG, ",onFocusChange id："+ v.getId() + " time: "+System.currentTimeMillis());
				}else{
					// A slot that loses focus closes its cancel button.
					if(v instanceof MessageItemLayout)
						((MessageItemLayout) v).setCancleBtnVisible(false);
				}
			}
		};
	
		
	/**
	 * Marks every message read in msglists, but only the visible slots update their look and go to
	 * the presenter. The slot with id 0, if visible, takes focus and both indexes go back to 0.
	 * updateView must have set msglists before this runs.
	 */
	public void setAllMSGRead(){
		SkyLogger.d(MSGLOG, "setAllMSGRead");
		if(msgItemlist != null){
			if(msgItemlist.size() > 0){
				for(MessageItemLayout msgItem : msgItemlist){
					if(msgItem.getVisibility() == View.VISIBLE){
						msgItem.setMSGRead(true);
						msgPresenter.setRead(msgItem.getMessageItemUIData().get_ID());
						if(msgItem.getId() == 0){
							msgItem.requestFocus();
							currentTopIndex = 0;
							currentFocusIndex = 0 ;
						}
					}
				}
				for(int i=0;i<msglists.size();i++){
					msglists.get(i).setRead(true);
				}
			}
		}
	}
	
	/**
	 * Stored for the posted start-position runnable and for every focus change, both of which use
	 * it directly.
	 */
	public void setFocusFrame(MyFocusFrame myFocusFrame) {
		focusFrame = myFocusFrame;
	
	}
	
	public MyFocusFrame getFocusFrame(){
		return this.focusFrame;
	}
	
	
}
