/*
 * Renders the message center as a TV would show it, using Robolectric's native graphics so that
 * drawing produces real pixels. The qualifiers give 960x540 dp at xhdpi, and at two pixels per dp
 * that is the 1920x1080 screen. After three posts, the activity is built and run through setup and
 * its looper is advanced. The decor view is then walked for text and drawn into a bitmap of its
 * laid-out size.
 */
package com.elraro.message;

import static com.elraro.message.MessageTestSupport.message;
import static com.elraro.message.MessageTestSupport.png;
import static com.elraro.message.MessageTestSupport.post;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elraro.message.ui.MessageItemLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part: a 1920x1080 TV screen, a client app that posts a few messages, and the
 * launcher that starts the message center. Prints what the screen shows and writes
 * target/message-center.png. Run with: mvn -B test -Dtest=StartMessageCenter
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMessageCenter {

	@Test
	public void start() throws Exception {
		MessageTestSupport.resetSingletons();
		ContentValues update = message("com.example.store", "m1", "A new version of the store is ready");
		update.put("poster_img", png(Color.rgb(0x8E, 0x24, 0xAA)));
		post(update);
		post(message("com.example.weather", "m2", "Rain expected tomorrow afternoon"));
		post(message("com.example.video", "m3", "Your series has a new episode"));

		MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
		// Each round sleeps in real time so that work on other threads can finish and post back,
		// then advances the main looper by 500 ms. Twenty rounds come to ten seconds of looper
		// time.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		View root = activity.getWindow().getDecorView();
		print(root);

		// The decor view's size after layout sets the bitmap size, so the image matches the
		// configured screen.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// The path is relative to the process's working directory, and try-with-resources closes
		// the file even if compress throws.
		try (FileOutputStream out = new FileOutputStream("target/message-center.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to target/message-center.png");
	}

	/** The title and count, then each cell's text and time. */
	private static void print(View view) {
		// Hidden subtrees are skipped. A cell is checked before the general ViewGroup case, so it
		// prints as one line and its children are not walked.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof MessageItemLayout) {
			MessageItemLayout cell = (MessageItemLayout) view;
			System.out.println("cell " + cell.getId() + ": " + ((TextView) cell.getChildAt(1)).getText() + " | "
					+ ((TextView) cell.getChildAt(2)).getText());
		} else if (view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
