/*
 * Builds one message row as a FrameLayout holding a poster icon, single-line content, a time
 * label, an unread marker and a delete button laid over the whole row. A row is built from one
 * MessageItemUIData, or built empty and then filled and refilled through updateData. updateData
 * submits a PostIconLoader to the image pool, which takes the bitmap from BitmapCache or decodes
 * it and hands it to setMessageIcon; that drops stale uris and posts the rest to refesHandler on
 * the main looper. The delete button's visibility is the row's mode: while shown, a click reports
 * onDelete; otherwise it marks the row read and reports onMsgRead.
 */
package com.elraro.message.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.util.SkyScreenParams;
import com.elraro.message.R;
import com.elraro.message.util.BitmapCache;
import com.elraro.message.util.CheckUtil;
import com.elraro.message.util.ExecutorUtil;
import com.elraro.message.view.MessageItemUIData;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * 消息列表子目录项目视图
 *
 */
public class MessageItemLayout extends FrameLayout {
	/**
	 * Row and poster sizes are base-layout pixels; every use passes them through
	 * SkyScreenParams.getResolutionValue so they scale with the screen.
	 */
	private static final int  MSGITEMWIDTH = 760;
	private static final int  MSGITEMHEIGHT = 160;
    private static final int  POSTWIDTH = 118;
    private static final int  POSTHEIGHT = 118;
    
    protected Context context;
    protected ImageView messageIconImgView;
    protected TextView messageContentTextview;
    protected TextView timeTextView;
    protected ImageView messageUnreadIconImgView;
    /**
     * Besides deleting, this button's visibility is the row's mode flag: clickListener and
     * onCancleBtnKeyDownMenu read it, and updateData resets it to hidden.
     */
    private Button cancleBtn;
    /**
     * Data currently shown; setMessageIcon compares incoming icon uris with its post url to reject
     * stale loads. It stays null with the context-only constructor until updateData gets non-null
     * data.
     */
    private MessageItemUIData messageItemUIData;
    /**
     * Must be set before the first click, since clickListener calls it without a null check.
     */
    private MessageItemListener itemUIListener;
    /**
     * 返回删除button是否可见
     * @return 删除button是否可见 true->可见  false->不可见
     */
    public Boolean isCancleBtnVisible() {
    	// Only VISIBLE counts; INVISIBLE and GONE both give false.
    	if (cancleBtn.getVisibility() == View.VISIBLE) {
    		return true;
    	}
    	return false;
    }
    /**设置删除button是否可见
     * @param flag true->可见  false->不可见
     */
    public void setCancleBtnVisible(Boolean flag) {
    	if (flag) {
    		cancleBtn.setVisibility(View.VISIBLE);
    	}else {
    		// INVISIBLE rather than GONE, so the button keeps its place in the layout.
    		cancleBtn.setVisibility(View.INVISIBLE);
    	}
    }
    /**
     * 返回当前item对应data
     * @return MessageItemUIData
     */
    public MessageItemUIData getMessageItemUIData() {
    	return messageItemUIData;
    }
    /**
     * 设置监听器，监听消息阅读，删除事件
     * @param itemUIListener 监听器
     */
    public void setMessageItemUIListener(MessageItemListener itemUIListener) {
    	this.itemUIListener = itemUIListener;
    }
    
    /**
     * 消息item点击事件监听器
     * 删除button可见时->触发onDelete
     * 否则->标记已读并触发onMsgRead
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SkyLogger.i("msglog", "onClick");
			// Delete mode wins: a click while the button shows only reports onDelete and leaves
			// the read state unchanged.
			if (cancleBtn.getVisibility() == View.VISIBLE) {
				itemUIListener.onDelete(MessageItemLayout.this);
			}else {
				// The row is shown as read before the listener hears of it, so the view changes
				// even if the listener does nothing more.
				setMSGRead(true);
				itemUIListener.onMsgRead(MessageItemLayout.this); 
			}
		}
	};
	/**
	 * Bound to the main looper so icons decoded on pool threads are applied to the ImageView on
	 * the UI thread; what 0 carries a Bitmap in obj.
	 */
	private Handler refesHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				SkyLogger.i("msg_time", "set img start time=="+System.currentTimeMillis());
				messageIconImgView.setImageBitmap((Bitmap) msg.obj);

				SkyLogger.i("msg_time", "set img end time=="+System.currentTimeMillis());
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * Load for the latest post url, kept so updateData can cancel an unfinished load before
	 * starting one for new data.
	 */
	private Future<String> decodePostImageFuture;
	
	/**
	 * Runs on the image pool; it returns null and delivers its result through setMessageIcon
	 * rather than through the Future.
	 */
	private class PostIconLoader implements Callable<String> {

		private MessageItemLayout view;
		private String postUri;

		public PostIconLoader(MessageItemLayout post, String uri) {
			view = post;
			postUri = uri;
		}

		@Override
		public String call() throws Exception {
			SkyLogger.i("msg_time", "load img start time=="+System.currentTimeMillis());
			// Memory cache lookup first, keyed by the uri string, so rows sharing a poster skip
			// decoding.
			Bitmap bitmap = BitmapCache.getCache()
					.getBitmapFromMemory(postUri);
			if (null == bitmap) {
				// An empty uri decodes the bundled default icon, which is then cached under that
				// key like any other uri.
				if (postUri.equals("")) {
					bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.msg_default_icon);
				} else {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// First pass reads only the image size into options without allocating pixels,
					// so the sample factor can be chosen before the real decode.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(postUri, options);
					options.inJustDecodeBounds = false;
					// Example: a 472x354 file gives (4+3)/2 = 3; the decoder may round that down
					// to a power of two, and results of 0 or 1 decode at full size.
					options.inSampleSize = calculateScale(options.outWidth, options.outHeight);
					options.inDither = false;
					// A null config lets the decoder pick the pixel format.
					options.inPreferredConfig = null;
					bitmap = BitmapFactory.decodeFile(postUri, options);
				}
				// Both default and decoded bitmaps are cached, so a later row with the same uri
				// takes the fast path above.
				BitmapCache.getCache().addBitmapToMemory(postUri, bitmap);
			}
			SkyLogger.i("msg_time", "load img end time=="+System.currentTimeMillis());
			// Delivered through the view, which checks the uri is still current before posting to
			// the main thread.
			view.setMessageIcon(postUri, bitmap);
			return null;
		}

		private int calculateScale(int w, int h) {

			// Averages the width and height ratios to the 118x118 poster; integer division means
			// images under 236 pixels on both sides yield 0 or 1.
			return ((w / POSTWIDTH) + (h / POSTHEIGHT)) / 2;
		}

	}
	/**
	 * 消息item点击样式创建
	 * 创建指定消息Data:messageItemUIData的视图并生成对应的响应监听器
	 * @param context 上下文数据
	 * @param messageItemUIData 
	 */
	public MessageItemLayout(Context context,MessageItemUIData messageItemUIData) {
		super(context);
		// Null is rejected here because the init below reads the data straight away.
		this.messageItemUIData = CheckUtil.checkNotNull(messageItemUIData, "data must be not null");
		this.context = context;
		// Row size is fixed at the scaled 760x160; updatePosition later relies on these being
		// FrameLayout.LayoutParams.
		this.setLayoutParams(new FrameLayout.LayoutParams(SkyScreenParams.getInstence(context).getResolutionValue(MSGITEMWIDTH),SkyScreenParams.getInstence(context).getResolutionValue(MSGITEMHEIGHT)));
		
		setBackgroundResource(R.drawable.round_corner_msgitem_shape);
		
		// The row itself takes key focus; the delete button is made unfocusable in init so focus
		// never moves onto it.
		this.setFocusable(true);
		setOnClickListener(clickListener);
		
		// This path fills text, colours and the unread marker from the data but starts no icon
		// load.
		this.initMessageItemUI(messageItemUIData);

	}
	
	/**
	 * 消息item点击样式创建
	 * 创建默认显示视图，之后通过updateData填充数据
	 * @param context 上下文数据
	 */
	public MessageItemLayout(Context context) {
		super(context);
		this.context = context;
		this.setLayoutParams(new FrameLayout.LayoutParams(SkyScreenParams.getInstence(context).getResolutionValue(MSGITEMWIDTH),SkyScreenParams.getInstence(context).getResolutionValue(MSGITEMHEIGHT)));
		
		setBackgroundResource(R.drawable.round_corner_msgitem_shape);
		
		this.setFocusable(true);
		setOnClickListener(clickListener);
		// Builds placeholder children only; until updateData runs, messageItemUIData is null and
		// the icon stays hidden.
		this.initMessageItemUI();

	}
	
	/**
	 * 使用data更新显示视图
	 * 当data==null 时不做处理
	 * @param ItemUIData 用于刷新视图的数据
	 */
	public void updateData(MessageItemUIData ItemUIData){
		// Null is ignored and leaves the previous content, including delete mode, in place.
		if (null != ItemUIData) {
			
			messageItemUIData = CheckUtil.checkNotNull(ItemUIData, "data must be not null");
			
			if (null != messageItemUIData.getPostUrl()) {
				// A still-running load for the old uri is interrupted; if it finishes anyway,
				// setMessageIcon drops it unless the new data has the same url.
				if (null != decodePostImageFuture) {
					if (!decodePostImageFuture.isDone()) {
						decodePostImageFuture.cancel(true);
					}
				}
				
				decodePostImageFuture = ExecutorUtil.getImageThreadPool().submit(
						new PostIconLoader(MessageItemLayout.this, messageItemUIData
								.getPostUrl()));
			} else {
				// An icon already posted for earlier data would replace the default.
				refesHandler.removeMessages(0);
				messageIconImgView.setImageResource(R.drawable.msg_default_icon);
			}
			// Shown here because the context-only constructor starts the icon hidden.
			messageIconImgView.setVisibility(View.VISIBLE);
			if (messageItemUIData.getContent()!=null&&!messageItemUIData.getContent().equals("")) {
				messageContentTextview.setText(messageItemUIData.getContent());
			}else {
				messageContentTextview.setText("");
			}
			if (messageItemUIData.getShowTime()!=null&&!messageItemUIData.getShowTime().equals("")) {
				timeTextView.setText(messageItemUIData.getShowTime());
			}else {
				timeTextView.setText("");
			}
			// Read state drives three things together, content colour, time colour and the unread
			// marker, as setMSGRead(true) does.
			if (messageItemUIData.isRead()) {
				messageContentTextview.setTextColor(getResources().getColor(R.color.text_read_color));
				timeTextView.setTextColor(getResources().getColor(R.color.text_read_color));
				messageUnreadIconImgView.setVisibility(View.INVISIBLE);
			}else {
				messageContentTextview.setTextColor(getResources().getColor(R.color.text_unread_color));
				timeTextView.setTextColor(getResources().getColor(R.color.text_unread_color));
				messageUnreadIconImgView.setVisibility(View.VISIBLE);
			}
			// A refilled row always leaves delete mode, so a recycled view does not keep the
			// previous message's delete prompt.
			cancleBtn.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 更新布局
	 * @param x 横坐标位置
	 * @param y 纵坐标位置
	 */
	public void updatePosition(int x,int y){
		 // The cast holds because both constructors set FrameLayout.LayoutParams; reassigning them
		 // requests a layout so the new margins take effect.
		 FrameLayout.LayoutParams framlayItemLP=(FrameLayout.LayoutParams)getLayoutParams();
		 framlayItemLP.leftMargin = x;
		 framlayItemLP.topMargin = y;
		 setLayoutParams(framlayItemLP);
	}
	/**
	 * 初始化视图
	 *	包含消息缩略图一张，默认为msg_default_icon，初始不显示
	 *	包含未读图标一张，默认不显示
	 *	包含消息文本显示控件
	 *	包含消息时间显示控件
	 *	包含删除button控件
	 */
	private void initMessageItemUI() {
		
		messageIconImgView = new ImageView(context);
		FrameLayout.LayoutParams messageIconLp = new FrameLayout.LayoutParams(SkyScreenParams.getInstence(context).getResolutionValue(POSTWIDTH),SkyScreenParams.getInstence(context).getResolutionValue(POSTHEIGHT));
		// Icon sits at 22,22 in the 160-high row, leaving 160-22-118 = 20 below it.
		messageIconLp.setMargins(SkyScreenParams.getInstence(context).getResolutionValue(22), SkyScreenParams.getInstence(context).getResolutionValue(22), 0, 0);
		messageIconImgView.setLayoutParams(messageIconLp);
		messageIconImgView.setImageResource(R.drawable.msg_default_icon);
		// Hidden until updateData sets an image and shows it.
		messageIconImgView.setVisibility(View.INVISIBLE);
		
		messageContentTextview = new TextView(context);
		messageContentTextview.setSingleLine();
		messageContentTextview.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		// The right margin of 65 ends the text at 760-65 = 695, just left of the unread icon at 700.
		FrameLayout.LayoutParams messageContentTextviewlp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		messageContentTextviewlp.setMargins(SkyScreenParams.getInstence(context).getResolutionValue(180), SkyScreenParams.getInstence(context).getResolutionValue(48),SkyScreenParams.getInstence(context).getResolutionValue(65), 0);
		messageContentTextview.setLayoutParams(messageContentTextviewlp);
		messageContentTextview.setText("");
		messageContentTextview.setTextSize(SkyScreenParams.getInstence(context).getTextDpiValue(40));
		
		timeTextView = new TextView(context);
		FrameLayout.LayoutParams messageOutTimeTextviewlp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Time sits under the content at y=110, sharing the 180 left offset that clears the icon,
		// which ends at 22+118 = 140.
		messageOutTimeTextviewlp.setMargins(SkyScreenParams.getInstence(context).getResolutionValue(180), SkyScreenParams.getInstence(context).getResolutionValue(110), 0, 0);
		timeTextView.setLayoutParams(messageOutTimeTextviewlp);
		timeTextView.setText("");
		timeTextView.setTextSize(SkyScreenParams.getInstence(context).getTextDpiValue(20));
		
		messageUnreadIconImgView = new ImageView(context);
		messageUnreadIconImgView.setImageResource(R.drawable.msg_unread_icon);
		FrameLayout.LayoutParams msgUnreadIconLp = new FrameLayout.LayoutParams(SkyScreenParams.getInstence(context).getResolutionValue(22),SkyScreenParams.getInstence(context).getResolutionValue(22));
		// Unread marker is 22x22 at x=700, y=70, so it ends at 722, inside the 760 row.
		msgUnreadIconLp.setMargins(SkyScreenParams.getInstence(context).getResolutionValue(700),SkyScreenParams.getInstence(context).getResolutionValue(70), 0, 0);
		messageUnreadIconImgView.setLayoutParams(msgUnreadIconLp);
		messageUnreadIconImgView.setVisibility(View.INVISIBLE);
		
		cancleBtn = new Button(context);
		cancleBtn.setText(R.string.delete_msg_btn);
		cancleBtn.setBackgroundResource(R.drawable.round_corner_msgitem_delbtn_shape);
		cancleBtn.setTextSize(SkyScreenParams.getInstence(context).getTextDpiValue(40));
		cancleBtn.setFocusable(false);
		cancleBtn.setTextColor(Color.parseColor("#FEFEFE"));		
		FrameLayout.LayoutParams cancleBtnLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Alpha 200 of 255 keeps the overlay slightly see-through.
		cancleBtn.getBackground().setAlpha(200);	
		// Starts hidden, so rows begin outside delete mode.
		cancleBtn.setVisibility(View.INVISIBLE);
		cancleBtn.setLayoutParams(cancleBtnLp);
		
		// Children are added icon, content, time, marker, button, so the full-size button is drawn
		// over all the others.
		addView(messageIconImgView);
		addView(messageContentTextview);
		addView(timeTextView);
		addView(messageUnreadIconImgView);
		addView(cancleBtn);
	}
	
	/**
	 * 功能是初始化消息item样式
	 * @param messageItemUIData 当前item对应的data
	 */
	private void initMessageItemUI(MessageItemUIData messageItemUIData) {
		
		// Builds the same children as the no-data init but fills them from the given data; content
		// uses top margin 52 and size 32 instead of 48 and 40, and the icon view gets no image.
		messageIconImgView = new ImageView(context);
		FrameLayout.LayoutParams messageIconLp = new FrameLayout.LayoutParams(SkyScreenParams.getInstence(context).getResolutionValue(POSTWIDTH),SkyScreenParams.getInstence(context).getResolutionValue(POSTHEIGHT));
		messageIconLp.setMargins(SkyScreenParams.getInstence(context).getResolutionValue(22), SkyScreenParams.getInstence(context).getResolutionValue(22), 0, 0);
		messageIconImgView.setLayoutParams(messageIconLp);

		messageContentTextview = new TextView(context);
		FrameLayout.LayoutParams messageContentTextviewlp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		messageContentTextviewlp.setMargins(SkyScreenParams.getInstence(context).getResolutionValue(180), SkyScreenParams.getInstence(context).getResolutionValue(52), 0, 0);
		messageContentTextview.setLayoutParams(messageContentTextviewlp);
		if (messageItemUIData.getContent()!=null&&!messageItemUIData.getContent().equals("")) {
			messageContentTextview.setText(messageItemUIData.getContent());
		}else {
			messageContentTextview.setText("");
		}
		messageContentTextview.setTextSize(SkyScreenParams.getInstence(context).getTextDpiValue(32));
		if (messageItemUIData.isRead()) {
			messageContentTextview.setTextColor(getResources().getColor(R.color.text_read_color));
		}else {
			messageContentTextview.setTextColor(getResources().getColor(R.color.text_unread_color));
		}

		timeTextView = new TextView(context);
		FrameLayout.LayoutParams messageOutTimeTextviewlp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		messageOutTimeTextviewlp.setMargins(SkyScreenParams.getInstence(context).getResolutionValue(180), SkyScreenParams.getInstence(context).getResolutionValue(110), 0, 0);
		timeTextView.setLayoutParams(messageOutTimeTextviewlp);
		if (messageItemUIData.getShowTime()!=null&&!messageItemUIData.getShowTime().equals("")) {
			timeTextView.setText(messageItemUIData.getShowTime());
		}else {
			timeTextView.setText("");
		}
		timeTextView.setTextSize(SkyScreenParams.getInstence(context).getTextDpiValue(20));
		if (messageItemUIData.isRead()) {
			timeTextView.setTextColor(getResources().getColor(R.color.text_read_color));
		}else {
			timeTextView.setTextColor(getResources().getColor(R.color.text_unread_color));
		}
		
		messageUnreadIconImgView = new ImageView(context);
		messageUnreadIconImgView.setImageResource(R.drawable.msg_unread_icon);
		FrameLayout.LayoutParams msgUnreadIconLp = new FrameLayout.LayoutParams(SkyScreenParams.getInstence(context).getResolutionValue(22),SkyScreenParams.getInstence(context).getResolutionValue(22));
		msgUnreadIconLp.setMargins(SkyScreenParams.getInstence(context).getResolutionValue(700),SkyScreenParams.getInstence(context).getResolutionValue(70), 0, 0);
		messageUnreadIconImgView.setLayoutParams(msgUnreadIconLp);
		if (!messageItemUIData.isRead()) {
			messageUnreadIconImgView.setVisibility(View.VISIBLE);
		}else {
			messageUnreadIconImgView.setVisibility(View.INVISIBLE);
		}
		
		cancleBtn = new Button(context);
		cancleBtn.setText(R.string.delete_msg_btn);
		cancleBtn.setBackgroundResource(R.drawable.round_corner_msgitem_delbtn_shape);
		cancleBtn.setTextSize(SkyScreenParams.getInstence(context).getTextDpiValue(40));
		cancleBtn.setFocusable(false);
		cancleBtn.setTextColor(Color.parseColor("#FEFEFE"));		
		FrameLayout.LayoutParams cancleBtnLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		cancleBtn.getBackground().setAlpha(200);	
		cancleBtn.setVisibility(View.INVISIBLE);
		cancleBtn.setLayoutParams(cancleBtnLp);
		
		addView(messageIconImgView);
		addView(messageContentTextview);
		addView(timeTextView);
		addView(messageUnreadIconImgView);
		addView(cancleBtn);
	}
	
	/**
	 * 处理键盘menu键，使用当前删除按钮进行切换显示或隐藏
	 */
	public void onCancleBtnKeyDownMenu(){
		// Menu key flips delete mode; the next click then reports onDelete instead of onMsgRead.
		if (cancleBtn.getVisibility() == View.VISIBLE) {
			cancleBtn.setVisibility(View.INVISIBLE);
			SkyLogger.d("msglog", "onCancleBtnKeyDownMenu:INVISIBLE");
		}else {
			cancleBtn.setVisibility(View.VISIBLE);
			SkyLogger.d("msglog", "onCancleBtnKeyDownMenu:VISIBLE");
			
		}
	}
	/**
	 * 设置当前消息item是否已读标示
	 * @param flag true->已读  false->未读
	 */
	public void setMSGRead(boolean flag){
		// true greys both texts and hides the marker; false only shows the marker and leaves the
		// text colours as they are.
		if (flag&&messageUnreadIconImgView!=null) {
			messageUnreadIconImgView.setVisibility(View.INVISIBLE);
			messageContentTextview.setTextColor(getResources().getColor(R.color.text_read_color));
			timeTextView.setTextColor(getResources().getColor(R.color.text_read_color));
		}else {
			if (messageUnreadIconImgView!=null) {
				messageUnreadIconImgView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 根据消息缩略图加载完毕通知，进行缩略图更新
	 * @param uri 缩略图uri地址
	 * @param icon 缩略图bitmap
	 */
	public void setMessageIcon(String uri, Bitmap icon) {
		// Only an icon for the uri the row currently shows is posted; loads finishing after
		// updateData switched data are logged and dropped. Called from a pool thread, so views are
		// not touched here.
		if (uri.equals(messageItemUIData.getPostUrl())) {
			// obtainMessage takes a pooled Message already targeted at this handler.
			Message msg = refesHandler.obtainMessage();
			msg.what = 0;
			msg.obj = icon;
			refesHandler.sendMessage(msg);
		}
		else {
			SkyLogger.i("msg_tag", "postUri =" + uri + " is not using");
		}		
	}
}
