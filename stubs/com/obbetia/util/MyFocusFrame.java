package com.obbetia.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the TV UI library's focus frame: a plain stroked rectangle that the screen adds
 * above the grid and moves around the focused view.
 */
public class MyFocusFrame extends View {

	private final Paint paint = new Paint();

	public MyFocusFrame(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(SkyScreenParams.getInstence(context).getResolutionValue(6));
		paint.setColor(Color.rgb(0xFF, 0xC1, 0x07));
	}

	public void initStarPosition(int x, int y, int width, int height) {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(width, height);
		}
		params.width = width;
		params.height = height;
		setLayoutParams(params);
		setX(x);
		setY(y);
	}

	/**
	 * Centres the frame, at its own size, on v's place on the screen, and shows it there.
	 */
	public void changeFocusPos(View v) {
		int[] target = new int[2];
		int[] parent = new int[2];
		v.getLocationInWindow(target);
		((View) getParent()).getLocationInWindow(parent);
		int width = getLayoutParams().width;
		int height = getLayoutParams().height;
		setX(target[0] - parent[0] + (v.getWidth() - width) / 2f);
		setY(target[1] - parent[1] + (v.getHeight() - height) / 2f);
		setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = paint.getStrokeWidth() / 2;
		canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, paint);
	}
}
