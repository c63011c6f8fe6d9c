/*
 * Exercises the message provider end to end through the ContentResolver. Each test resets the
 * shared singletons and posts rows with MessageTestSupport. It then checks the table through
 * column, the data_change_action broadcasts sent to this package, and what insert, delete, query
 * and getType return. Notice tests reach the provider's uiUtil object by reflection and step its
 * own looper to show the dialog and let it time out. The last tests cover NotifyUI on its own and
 * the two IntentServices, through their msg_tag log lines.
 */
package com.elraro.message;

import static com.elraro.message.MessageTestSupport.column;
import static com.elraro.message.MessageTestSupport.message;
import static com.elraro.message.MessageTestSupport.png;
import static com.elraro.message.MessageTestSupport.post;
import static com.elraro.message.MessageTestSupport.resolver;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.framework.skysdk.message.MessageInfo;
import com.elraro.message.service.CheckIntentService;
import com.elraro.message.service.NotifyIntentService;
import com.elraro.message.view.MessageNotifyView;
import com.elraro.message.view.NotifyData;
import com.elraro.message.view.NotifyUI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MsgProviderTest {

	/**
	 * Base for the provider's path URIs. Tests append the path and, where the path takes them, a
	 * package and a message id, as in deletemessage/com.example.a/m1.
	 */
	private static final String AUTH = "content://com.elraro.messag.ProviderAuth/";

	private Application app;

	@Before
	public void setUp() {
		MessageTestSupport.resetSingletons();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Robolectric records every broadcast sent during the test, so the count is cumulative: three
	 * posts give 3. Only intents aimed at this app's own package are counted.
	 */
	private int dataChangeBroadcasts() {
		int count = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("data_change_action".equals(intent.getAction()) && app.getPackageName().equals(intent.getPackage())) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void insertStoresRowAndImagesThenReplacesSameMessage() throws Exception {
		ContentValues values = message("com.example.sender", "m1", "first");
		values.put("icon_img", png());
		values.put("poster_img", png());
		Uri uri = post(values);

		// With a single row in the table, _id is that row's id, and the returned Uri must end with
		// it.
		String id = column("_id", null);
		assertEquals(MessageInfo.MSGINSERTURI + "/" + id, uri.toString());
		assertEquals(1, dataChangeBroadcasts());
		String icon = column("icon_img", null);
		File imageDir = new File(app.getFilesDir(), "image");
		// Images arrive as bytes but are stored as files under files/image, and the column holds
		// the file path.
		assertEquals(imageDir.getPath(), new File(icon).getParent());
		assertArrayEquals(png(), Files.readAllBytes(new File(icon).toPath()));
		assertTrue(new File(column("poster_img", null)).exists());
		assertTrue(Long.parseLong(column("system_time", null)) > 0);

		ContentValues again = message("com.example.sender", "m1", "second");
		// This has the same sender and msg_id as the first post, so the test expects the row to be
		// replaced. The next post shares only the msg_id and is kept as a new row. That gives
		// second,other in _id order and one broadcast per insert.
		post(again);
		post(message("com.example.other", "m1", "other"));
		assertEquals("second,other", column("content", null));
		assertEquals(3, dataChangeBroadcasts());
	}

	@Test
	public void insertBeforeBuildDateIsRefused() {
		// A build date in 2100: the clock is taken as not yet set.
		ShadowSystemProperties.override("ro.build.date.utc", "4102444800");
		Uri uri = post(message("com.example.sender", "m1", "early"));

		// The refused insert still returns a Uri; the test expects its id part to be -4, with no
		// row written and nothing broadcast.
		assertEquals(MessageInfo.MSGINSERTURI + "/-4", uri.toString());
		assertEquals("", column("_id", null));
		assertEquals(0, dataChangeBroadcasts());
	}

	@Test
	public void insertAtUnknownUriIsRefused() {
		try {
			// countmessage is a known path but is not accepted for insert; fail is reached only if
			// insert returns normally.
			resolver().insert(Uri.parse(AUTH + "countmessage"), message("p", "m", "c"));
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	private Looper notifyLooper() {
		// The client is needed only to get the provider object in this process, and it is closed
		// before the fields are read.
		ContentProviderClient client = resolver().acquireContentProviderClient(MessageInfo.MSGINSERTURI);
		Object provider = client.getLocalContentProvider();
		client.close();
		Object uiUtil = ReflectionHelpers.getField(provider, "uiUtil");
		// Notice work runs on this looper, not the main one, so the tests idle it directly to show
		// and dismiss the dialog.
		return ReflectionHelpers.getField(uiUtil, "mServiceLooper");
	}

	/** The text of the dialog's MessageNotifyView: its panel's one TextView. */
	private static String noticeText(Dialog dialog) {
		ViewGroup content = dialog.findViewById(android.R.id.content);
		MessageNotifyView notice = (MessageNotifyView) content.getChildAt(0);
		// The casts follow the view nesting, so any layout change in MessageNotifyView throws a
		// ClassCastException here.
		return ((TextView) ((ViewGroup) notice.getChildAt(0)).getChildAt(0)).getText().toString();
	}

	/** Posts a message with a notice and runs NotifyUIUtil's looper until the dialog shows. */
	private Dialog postNotice(String text, int seconds) {
		ContentValues values = message("com.example.sender", "m1", "content");
		values.put("is_notify", 1);
		values.put("notify_content", text);
		values.put("notify_time", seconds);
		post(values);
		// idle runs what is queued now without moving the clock, so the dismiss timer stays
		// pending.
		shadowOf(notifyLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private void assertDismissedAfter(Dialog dialog, long millis) {
		Looper looper = notifyLooper();
		// Stops 100 ms before the deadline, then steps 200 ms past it. For 3000, the dialog must
		// still show at 2900 and be gone by 3100.
		shadowOf(looper).idleFor(Duration.ofMillis(millis - 100));
		assertTrue(dialog.isShowing());
		shadowOf(looper).idleFor(Duration.ofMillis(200));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void notifyShowsPopupThenDismissesIt() {
		Dialog dialog = postNotice("New version", 3);

		assertTrue(dialog.isShowing());
		assertEquals("New version", noticeText(dialog));
		// A second notice while the first still shows gets its own full time.
		shadowOf(notifyLooper()).idleFor(Duration.ofMillis(2000));
		// This is posted 2000 ms into the first notice, and the same dialog is reused. The dialog
		// must stay up a full 3000 ms from here, so a timer kept from the first notice would have
		// closed it 1000 ms early.
		postNotice("Second", 3);
		assertEquals("Second", noticeText(dialog));
		assertDismissedAfter(dialog, 3000);
	}

	@Test
	public void notifyCutsLongTextAndShowsAtMostEightSeconds() {
		String longText = "";
		// Twelve copies of a 13-character phrase make 156 characters, long enough to be cut.
		for (int i = 0; i < 12; i++) {
			longText += "message text ";
		}
		Dialog dialog = postNotice(longText, 20);

		String shown = noticeText(dialog);
		// Besides being shorter, the cut text must be a true prefix of the original once the dots
		// are removed.
		assertTrue(shown, shown.endsWith("...") && shown.length() < longText.length());
		assertTrue(longText.startsWith(shown.substring(0, shown.length() - 3)));
		// 20 seconds were asked for, but the dialog is expected to close after 8000 ms.
		assertDismissedAfter(dialog, 8000);
	}

	@Test
	public void deleteRemovesTheNamedMessage() {
		post(message("com.example.a", "m1", "a1"));
		post(message("com.example.a", "m2", "a2"));
		post(message("com.example.b", "m1", "b1"));

		// The selection and its args pick the single com.example.a/m1 row, so delete returns 1.
		// The fourth broadcast follows the three inserts.
		assertEquals(1, resolver().delete(Uri.parse(AUTH + "deletemessage/com.example.a/m1"),
				"from_pkg = ? AND msg_id = ?", new String[] { "com.example.a", "m1" }));
		assertEquals("a2,b1", column("content", null));
		assertEquals(4, dataChangeBroadcasts());

		// Without a selection every message of the sender goes.
		resolver().delete(Uri.parse(AUTH + "deletemessage/com.example.b/m1"), null, new String[] { "com.example.b" });
		assertEquals("a2", column("content", null));
	}

	@Test
	public void countQueriesTheUnreadMessages() {
		post(message("com.example.a", "m1", "a1"));
		ContentValues read = message("com.example.a", "m2", "a2");
		read.put("is_read", 1);
		post(read);
		post(message("com.example.b", "m1", "b1"));

		// Three rows are posted and one is already read, so the count query is expected to return
		// one cursor row per unread message: 2.
		Cursor cursor = resolver().query(Uri.parse(AUTH + "countmessage"), null, null, null, null);
		assertEquals(2, cursor.getCount());
		cursor.close();
	}

	@Test
	public void queryByPushIdGivesMsgIdAndReadState() {
		post(message("com.example.a", "m1", "a1"));
		ContentValues read = message("com.example.a", "m2", "a2");
		read.put("is_read", 1);
		post(read);

		// The selection arg is the push id that message derived from m2. The cursor must hold just
		// that row, with its msg_id and is_read.
		Cursor cursor = resolver().query(Uri.parse(AUTH + "querymessage/com.example.a/m2"), null, null,
				new String[] { "push-m2" }, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("m2", cursor.getString(cursor.getColumnIndex("msg_id")));
		assertEquals(1, cursor.getInt(cursor.getColumnIndex("is_read")));
		assertEquals(1, cursor.getCount());
		cursor.close();
	}

	@Test
	public void getTypeKnowsTheFiveUris() {
		// Paths that take a package and an id get two extra segments, and all five must map to the
		// same item MIME type.
		String[] paths = { "insertmessage", "deletemessage/p/m", "countmessage", "querymessage/p/m", "updatemessage" };
		for (String path : paths) {
			assertEquals("vnd.android.cursor.item/vnd.provider.msg", resolver().getType(Uri.parse(AUTH + path)));
		}
		try {
			// deletemessage with only one segment matches none of the five, so getType throws.
			resolver().getType(Uri.parse(AUTH + "deletemessage/p"));
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void notifyUiShowsIconAndText() throws Exception {
		File iconFile = new File(app.getFilesDir(), "icon.png");
		// A real PNG file for NotifyUI to load by path. Its width of 8 shows that the file was
		// decoded and not replaced by a default.
		Files.write(iconFile.toPath(), png());
		NotifyUI notifyUI = new NotifyUI(app);
		ImageView icon = (ImageView) notifyUI.getChildAt(0);
		TextView text = (TextView) notifyUI.getChildAt(1);

		notifyUI.setOneNotify(new NotifyData(iconFile.getPath(), "com.example.a", "one notice"));
		assertTrue(icon.getDrawable() instanceof BitmapDrawable);
		assertEquals(8, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		assertEquals("one notice", text.getText().toString());

		// An empty icon path falls back to the launcher icon, which the shadow tracks by resource
		// id.
		notifyUI.setOneNotify(new NotifyData("", "com.example.a", "no icon"));
		assertEquals(R.drawable.ic_launcher, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// The summary form for several notices shows the launcher icon along with the given text.
		notifyUI.setMoreNotify("3 new messages");
		assertEquals(R.drawable.ic_launcher, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("3 new messages", text.getText().toString());
	}

	private static <T extends IntentService> List<String> runService(Class<T> serviceClass) {
		ShadowLog.clear();
		ServiceController<T> controller = Robolectric.buildService(serviceClass, new Intent(RuntimeEnvironment.getApplication(), serviceClass));
		// Start id 1 matches the id1 in NotifyIntentService's expected onStart line.
		T service = controller.create().startCommand(0, 1).get();
		Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
		// IntentService hands the intent to its own worker looper. Idling that looper runs
		// onHandleIntent, after which the service must have stopped itself.
		shadowOf(worker).idle();
		assertTrue(shadowOf(service).isStoppedBySelf());
		controller.destroy();
		List<String> lines = new ArrayList<String>();
		// Only msg_tag lines are kept, in the order they were logged.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("msg_tag")) {
			lines.add(item.msg);
		}
		return lines;
	}

	/** onHandleIntent runs on the service's worker thread, so its line may come before onStart's. */
	private static void assertLifecycle(List<String> lines, String create, String start, String handle, String destroy) {
		// Only the last four lines are checked. onCreate is fourth from the end and onDestroy is
		// last. onStart and onHandleIntent may come in either order in the two lines between,
		// which subList(size-3, size-1) covers.
		assertEquals(create, lines.get(lines.size() - 4));
		assertTrue(lines.toString(), lines.subList(lines.size() - 3, lines.size() - 1).containsAll(Arrays.asList(start, handle)));
		assertEquals(destroy, lines.get(lines.size() - 1));
	}

	@Test
	public void servicesStartLogAndStop() {
		assertLifecycle(runService(CheckIntentService.class), "check Intent Service :onCreate",
				"check Intent Service :onStart", "check Intent Service :onHandleIntent", "check Intent Service :onDestroy");
		assertLifecycle(runService(NotifyIntentService.class), "onCreate", "onStart：id1", "onHandleIntent", "onDestroy");
	}
}
