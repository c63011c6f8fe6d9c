/*
 * Builds a fixed-size notification panel with a text line framed by cloud and figure images, every
 * size and margin scaled per screen through SkyScreenParams. setNotifyMsg, run by the constructor
 * and callable again, measures the message against reference strings to choose a one-line or
 * two-line layout, cuts overlong text with an ellipsis, and then plays a delayed entrance
 * animation in which the text fades in and the decorations slide and fade into place.
 */
package com.elraro.message.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.util.SkyScreenParams;
import com.elraro.message.R;
import com.elraro.message.util.MsgDefine;

/**
 * 消息通知视图
 * 
 *
 */
public class MessageNotifyView extends FrameLayout{

    /**
     * Base panel size, scaled by getUIValueByResolution before it is given to the text panel.
     */
    public static final int FRAME_WIDTH = 860;
  
    public static final int FRAME_HEIGHT = 160;
    
    /**
     * Base text margins for the one-line and two-line layouts; the two-line text sits further
     * right.
     */
    private static final int SINGLE_LEFT_MARGIN = 133;
    
    /**
     * Reference strings whose measured width at the current text size sets how wide one line may
     * be; the two-line one is narrower, and twice its width bounds the truncated text.
     */
    private static final String SINGLE_MAX_WIDTH_TEXT = "酷开系统5.0上线啦，块来升级你的统啦！";
    
    private static final String DOUBLE_MAX_WIDTH_TEXT = "酷开系统5.0上线啦，块来升级你的系";
    
    private static final int SINGLE_TOP_MARGIN = 5;
    
    private static final int DOUBLE_LEFT_MARGIN = 160;
    
    private static final int DOUBLE_TOP_MARGIN = 5;
    
    private Boolean isSingleLine = true;
    
    private final int ANIMATION_DISTANCE = 30;
	
	private Context context = null;
	

    
    private ToastScroller toastScroller;
    
    
    private LinearLayout textContenPanel;
    
    private TextView textContentView;
    private ImageView cloudLeftImageView,cloudRightImageView,cloudTopImageView;
    private ImageView supermanImageView;
    
    private int textWidth;
    private int textHeight;
    private int textSize;
    private int textMaxWidth;
    
    /**
	 * 通知消息的内容
	 */
	private String notifyMsg;
	
	
    
	public MessageNotifyView(Context context, String content) {
		super(context);
		this.context = context;
		notifyMsg =  content;
		
		SkyLogger.i(MsgDefine.MSG_TAG, "content text:" + content);
		
		// Each decoration below is added fully transparent and stays hidden until the delayed
		// animation in setNotifyMsg fades it in.
		setBackground(context.getResources().getDrawable(R.drawable.week_indication_no_item_bagound));
		
		textContenPanel = new LinearLayout(context);
		LayoutParams panelLayoutParams = new LayoutParams(getUIValueByResolution(FRAME_WIDTH), getUIValueByResolution(FRAME_HEIGHT));
		panelLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		panelLayoutParams.leftMargin = 0;
		panelLayoutParams.topMargin = 0;
		
		textContenPanel.setLayoutParams(panelLayoutParams);
		addView(textContenPanel);
		
		
		cloudLeftImageView = new ImageView(context);
		LayoutParams imageLayoutParamsg = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		imageLayoutParamsg.gravity = Gravity.LEFT | Gravity.BOTTOM;
		
		cloudLeftImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.cloud_left_bottom));
		imageLayoutParamsg.leftMargin = getUIValueByResolution(40);
		imageLayoutParamsg.bottomMargin = getUIValueByResolution(12);
		addView(cloudLeftImageView,imageLayoutParamsg);
		cloudLeftImageView.setAlpha(0f);
		
		supermanImageView = new ImageView(context);
	    supermanImageView.setScaleType(ScaleType.CENTER);
        LayoutParams imageLayoutParamsg1 = new LayoutParams(getUIValueByResolution(97), getUIValueByResolution(76));
        imageLayoutParamsg1.gravity = Gravity.LEFT | Gravity.TOP;
        supermanImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.superman));
        // The animation later moves this view 120 px left and 30 px up from this base spot.
        imageLayoutParamsg1.leftMargin =  getUIValueByResolution(132);
        imageLayoutParamsg1.topMargin = getUIValueByResolution(70);
        addView(supermanImageView,imageLayoutParamsg1);
        supermanImageView.setAlpha(0f);
		
		cloudRightImageView = new ImageView(context);
		LayoutParams imageLayoutParamsg2 = new LayoutParams(getUIValueByResolution(73), getUIValueByResolution(30));
		cloudRightImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.cloud_right));
		imageLayoutParamsg2.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		imageLayoutParamsg2.rightMargin = getUIValueByResolution(12);
		imageLayoutParamsg2.bottomMargin = getUIValueByResolution(12);
		addView(cloudRightImageView,imageLayoutParamsg2);
		cloudRightImageView.setAlpha(0f);
		
		cloudTopImageView = new ImageView(context);
		LayoutParams imageLayoutParamsg3 = new LayoutParams(getUIValueByResolution(57), getUIValueByResolution(25));
		cloudTopImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.cloud_top_right));
		imageLayoutParamsg3.gravity = Gravity.RIGHT | Gravity.TOP;
		imageLayoutParamsg3.topMargin = getUIValueByResolution(38);
		imageLayoutParamsg3.rightMargin = getUIValueByResolution(168);
		addView(cloudTopImageView,imageLayoutParamsg3);
		
		// Runs only after every view exists, because it resets and animates all four decorations
		// and fills the text panel.
		setNotifyMsg(content);
		SkyLogger.i(MsgDefine.MSG_TAG, "textSize="+ textSize + " \r\ntextWidth = " + textWidth +" \r\nMaxwidth = "+textMaxWidth + " \r\ntextHeight = " + textHeight
				+ " \r\nthis width"+ getWidth());
		cloudTopImageView.setAlpha(0f);

	
	}
	
	
	/**
	 * Replaces the text and replays the entrance animation from the decorations' start positions.
	 */
	public void setNotifyMsg(String notifyString){
        // Clears the previous text view, so each call leaves exactly one in the panel.
        textContenPanel.removeAllViews();
		// translationYBy and translationXBy below add to the current offset, so a repeated call
		// starts the decorations again from where the constructor put them.
		for (View decoration : new View[] { cloudLeftImageView, cloudRightImageView, cloudTopImageView, supermanImageView }) {
			decoration.setTranslationX(0);
			decoration.setTranslationY(0);
			decoration.setAlpha(0f);
		}

		LinearLayout.LayoutParams textParams = null;
		
		this.notifyMsg =  notifyString;
		textSize = getTextValueByResolution(36);
		textContentView = new TextView(context);
		textContentView.setTextSize(textSize);
		Paint textPanter = textContentView.getPaint();
		// Both widths come from the new TextView's own paint at textSize, so the comparison below
		// is made at the size the text will be drawn.
		textWidth = (int)textPanter.measureText(notifyMsg);
		textMaxWidth = (int) textPanter.measureText(SINGLE_MAX_WIDTH_TEXT);
		
		int leftMargin = SINGLE_LEFT_MARGIN;
		int topMargin = SINGLE_TOP_MARGIN;
		
		//超过单行宽度时按两行截断
		if(textWidth > textMaxWidth){ 
			// In two-line mode the view is capped at the narrower reference width so the text
			// wraps, and handleStartListTextView cuts it to about two such lines.
			textMaxWidth = (int) textPanter.measureText(DOUBLE_MAX_WIDTH_TEXT);
			leftMargin = DOUBLE_LEFT_MARGIN;
			topMargin = DOUBLE_TOP_MARGIN;
			notifyString = handleStartListTextView(notifyString);
			
		}
		FontMetrics fontMetrics = textPanter.getFontMetrics();
		textHeight =(int) (fontMetrics.bottom - fontMetrics.top);
		
		textContentView.setMaxWidth(textMaxWidth);

		
		textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		// Margins come from the one-line or two-line choice above and are scaled by the same
		// resolution helper.
		textParams.leftMargin = SkyScreenParams.getInstence(context).getResolutionValue(leftMargin);
		textParams.topMargin = SkyScreenParams.getInstence(context).getResolutionValue(topMargin);
		textContentView.setLayoutParams(textParams);
		textContentView.setText(notifyString);
		
		textContentView.setAlpha(0f);
		textContenPanel.addView(textContentView);
		
		
		
		// A Handler made here posts to the calling thread's Looper, so this method must run on a
		// thread that has one, normally the UI thread.
		Handler animationHandler = new Handler();

		Runnable animationRunnable = new Runnable() {
			
			@Override
			public void run() {
				
			
				cloudTopImageView.getLeft();
				cloudTopImageView.getTop();
				
				// Text fades in over 700 ms; the top and right clouds rise 30 px and the left
				// cloud moves 30 px left, each over 600 ms; the figure moves 120 px left and 30 px
				// up over 900 ms; all end fully opaque.
				textContentView.animate().alpha(1.0f).setDuration(700)
				.start();
				cloudTopImageView.animate().translationYBy(-ANIMATION_DISTANCE).alpha(1.0f)
				.setDuration(600)
				.start();
				cloudRightImageView.animate().translationYBy(-ANIMATION_DISTANCE).alpha(1.0f)
				.setDuration(600)
				.start();
				cloudLeftImageView.animate().translationXBy(-ANIMATION_DISTANCE).alpha(1.0f)
				.setDuration(600)
				.start();
				
				
				supermanImageView.animate().translationXBy(-ANIMATION_DISTANCE-90).translationYBy(-ANIMATION_DISTANCE).alpha(1.0f)
				.setDuration(900)
				.start();
				
	
			}
		};
		
		animationHandler.postDelayed(animationRunnable, 200);
		
	}
	
	
	 /**
     * 对view开启平移动画
     * @param target
     * @param sX
     * @param sY
     * @param eX
     * @param eY
     */
    void startShowAnimation(View target, int sX, int sY, int eX, int eY ){
        SkyLogger.i(MsgDefine.MSG_TAG, "start animation:"+sX+" "+sY+" "+eX+" "+eY );
        // Moves the view from (sX, sY) to (eX, eY) over one second as a view animation, which
        // changes where it is drawn but not its layout position.
        Animation moveAnimation = new TranslateAnimation(sX, eX, sY, eY);
        moveAnimation.setDuration(1000);
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(800);
        target.startAnimation(moveAnimation);
    }
    
    /**
     * Converts a base pixel value for this screen through SkyScreenParams, truncating the result
     * to an int.
     */
    int getUIValueByResolution(int iValue){
    	float oValue;
    	oValue = SkyScreenParams.getInstence(context).getResolutionValue(iValue);
    	SkyLogger.v(MsgDefine.MSG_TAG, "value by resolution" + oValue);
    	return (int)oValue;
    }
    
    int getTextValueByResolution(int iValue){
    	float oValue;
    	oValue = SkyScreenParams.getInstence(context).getTextDpiValue(iValue);
    	SkyLogger.v(MsgDefine.MSG_TAG, "value by resolution" + oValue);
    	return (int)oValue;
    }
    
    
    
    /**判断文字长度，超出两行宽度时截断并加省略号
     * 
     * @param content
     * @return
     */
    private String handleStartListTextView(String content){
    	
    	Paint paint = new Paint();
    	paint.setTextSize(textSize);
    	float pointWidth = paint.measureText("...");
    	String orginStr = "";
    	if(null != content){
    		 char textCharArray[] = content.toCharArray();
        	 float drawedWidth = 0;
        	 // The budget is two lines of the double-line reference width; the loop adds up
        	 // character widths and stops once the next character no longer fits beside the
        	 // ellipsis.
        	 float limitWidth = 2F * paint.measureText(DOUBLE_MAX_WIDTH_TEXT);

        	 
         	int i = 0;
             for(i=0; i<textCharArray.length; i++)
             {
                 float charWidth = paint.measureText(textCharArray, i, 1);
                 if((limitWidth - drawedWidth - pointWidth)  < charWidth)
                 {
                      // Three more characters are dropped before "..." is added; with a budget of
                      // 720, an ellipsis of 30 and every character 36, at i = 19 the drawn width
                      // is 684, and 720 - 684 - 30 = 6 < 36, so the result is the first 16
                      // characters plus "...".
                      orginStr = content.subSequence(0, i- 3) + "...";
                      break;
                 }
                 drawedWidth += charWidth;
             }
             
             // When the loop ends without a cut, the whole text fits and is returned unchanged;
             // null content gives "".
             if(i >= textCharArray.length){
            	 orginStr = content;
             }
    	}
    	
         
    	return orginStr;
        
    }
}
