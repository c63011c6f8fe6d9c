/*
 * Shows notices in a dialog anchored to the bottom-right corner of the screen. All dialog work
 * runs on one background HandlerThread, driven by message codes 0, 1 and 2. The constructor queues
 * code 0 first, so the dialog exists before any show or dismiss reaches the looper. showNotify
 * queues a show that carries the NotifyData, then a delayed dismiss through hide. The notifyDialog
 * and messageNotifyView fields are only written inside handleMessage, on that thread.
 */
package com.elraro.message.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.util.SkyScreenParams;
import com.elraro.message.R;
import com.elraro.message.util.CheckUtil;

public class NotifyUIUtil {
    /**
     * Marked volatile so threads other than the constructing one, which call showNotify or hide,
     * see the assigned handler.
     */
    private volatile ServiceHandler mServiceHandler;
    private Dialog notifyDialog;
    private Context ctx;
    private NotifyUI notifyUI;
    private MessageNotifyView messageNotifyView ;
    private volatile Looper mServiceLooper;

    public NotifyUIUtil(Context cxt) {
        ctx = CheckUtil.checkNotNull(cxt, "");
        HandlerThread thread = new HandlerThread("NotifyUIUtil");
        thread.start();

        // getLooper blocks until the new thread has prepared its looper, so the handler below
        // always gets a looper that is not null.
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);

        Message msg = mServiceHandler.obtainMessage();
        msg.what = 0;
        mServiceHandler.sendMessage(msg);
    }

    // what: 0 = create dialog, 1 = show notify, 2 = dismiss
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                notifyDialog = new Dialog(ctx, R.style.Lgxdialog_tran);
                // Uses a system overlay window type, so the dialog is not attached to an
                // activity's window.
                notifyDialog.getWindow().setType(
                        WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY);
                // The gravity flags use separate bits, so addition equals a bitwise OR: RIGHT 0x05
                // + BOTTOM 0x50 = 0x55.
                notifyDialog.getWindow().setGravity(Gravity.RIGHT + Gravity.BOTTOM);
                WindowManager.LayoutParams layoutParams = notifyDialog.getWindow()
                        .getAttributes();
                // With right and bottom gravity, x and y are offsets inward from the right and
                // bottom edges, 30 scaled units each.
                layoutParams.x = SkyScreenParams.getInstence(ctx)
                        .getResolutionValue(30);
                layoutParams.y = SkyScreenParams.getInstence(ctx)
                        .getResolutionValue(30);
                layoutParams.width = SkyScreenParams.getInstence(ctx)
                        .getResolutionValue(860);
                layoutParams.height = SkyScreenParams.getInstence(ctx).getResolutionValue(160);

                notifyDialog.getWindow().setAttributes(layoutParams);
            }else if(msg.what == 1){
                NotifyData  notifyData = (NotifyData) msg.obj ;
                // A new view is built for every show, and only the notice's content text is passed
                // to it.
                messageNotifyView = new MessageNotifyView(ctx, notifyData.getContent());
                // The content is 858 units wide, inside the 860-unit window set when the dialog
                // was created.
                notifyDialog.setContentView(messageNotifyView,new ViewGroup.LayoutParams(SkyScreenParams.getInstence(ctx).getResolutionValue(858), ViewGroup.LayoutParams.WRAP_CONTENT));
                notifyDialog.show();

                SkyLogger.i("msg_tag", "content widht :" +messageNotifyView.getWidth() + " content height :" + messageNotifyView.getHeight());
            }else if(msg.what == 2 ){
                notifyDialog.dismiss();
            }
        }
    }

    /**
     * showtime is in seconds. hide caps it at 8 and converts it to milliseconds.
     */
    public void showNotify(NotifyData notifyData, int showtime) {
        // An earlier notice's pending dismiss would close this one early.
        mServiceHandler.removeMessages(2);
        Message msg = mServiceHandler.obtainMessage();
        msg.what = 1;
        msg.obj = notifyData;
        mServiceHandler.sendMessage(msg);

        // The dismiss is queued after the show, so the looper shows before it hides.
        hide(showtime);
        SkyLogger.i("msg_tag","showNotify time=="+showtime);
    }

    public void hide(int hidetime) {
        int time = hidetime;
        // Any value of 9 or more becomes 8. For example, 12 gives an 8000 ms delay and 5 gives
        // 5000 ms. Handler treats a negative delay as 0, so the dismiss then runs right after
        // earlier queued messages.
        if(time >= 9){
            time = 8;
        }
    Message msg = mServiceHandler.obtainMessage();
    msg.what = 2;
    mServiceHandler.sendMessageDelayed(msg,time * 1000);
  }

}
