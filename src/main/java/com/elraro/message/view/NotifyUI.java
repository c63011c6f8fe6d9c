/*
 * Builds a horizontal notice row with an icon on the left and one line of white text on its right.
 * Sizes, margins and text size are passed through SkyScreenParams, so the layout scales with the
 * screen. The constructor builds both children once, and the two setters only swap the image and
 * the text afterwards.
 */
package com.elraro.message.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.util.SkyScreenParams;
import com.elraro.message.R;

public class NotifyUI extends LinearLayout {
    private ImageView icon;
    private TextView content;

    public NotifyUI(Context context) {
        super(context);
        super.setOrientation(LinearLayout.HORIZONTAL);

        // The icon is 117 square and the text 1760 wide, each with a left margin of 20, all scaled
        // through SkyScreenParams.
        icon = new ImageView(context);
        LinearLayout.LayoutParams iconlp = new LayoutParams(
                SkyScreenParams.getInstence(context).getResolutionValue(117), SkyScreenParams
                        .getInstence(context).getResolutionValue(117));
        iconlp.gravity = Gravity.CENTER_VERTICAL;
        iconlp.leftMargin = SkyScreenParams.getInstence(context)
                .getResolutionValue(20);
        icon.setLayoutParams(iconlp);
        icon.setImageResource(R.drawable.ic_launcher);

        LayoutParams contentlp = new LayoutParams(SkyScreenParams.getInstence(
                context).getResolutionValue(1760), LayoutParams.WRAP_CONTENT);
        contentlp.gravity = Gravity.CENTER_VERTICAL;
        contentlp.leftMargin = SkyScreenParams.getInstence(context)
                .getResolutionValue(20);
        content = new TextView(context);
        content.setTextColor(Color.WHITE);
        content.setSingleLine(true);
        // When the text is too long for one line, the middle is cut out and replaced by an
        // ellipsis, so both its start and its end stay visible.
        content.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        // Text size is scaled with getTextDpiValue rather than getResolutionValue, which the
        // widths and margins use.
        content.setTextSize(SkyScreenParams.getInstence(context).getTextDpiValue(36));
        content.setLayoutParams(contentlp);

        this.addView(icon);
        this.addView(content);
    }

    public void setOneNotify(NotifyData notifyData) {
        // A null or empty path falls back to the launcher icon. Any other value is read as an
        // image file from disk on the calling thread.
        if (notifyData.getIconPath() == null
                || notifyData.getIconPath().equals(""))
            icon.setImageResource(R.drawable.ic_launcher);
        else
            icon.setImageBitmap((BitmapFactory.decodeFile(notifyData
                    .getIconPath())));
        content.setText(notifyData.getContent());
    }

    /**
     * Shows a caller-supplied summary string under the fixed launcher icon instead of a per-notice
     * icon.
     */
    public void setMoreNotify(String str) {
        icon.setImageResource(R.drawable.ic_launcher);
        content.setText(str);
    }

}
