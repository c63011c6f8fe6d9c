/*
 * Drives MessageCenterActivity as a remote control would. Messages are posted through the provider
 * before or during a test, and the activity is started with window focus. Keys go through the
 * window's input path, with a second of looper time after each step. Checks then read what the
 * screen shows, the MessageItemLayout cells sorted by id, each cell's unread dot, the focus
 * frame's position and the rows left in the table. Cell ids are screen slots in two columns, with
 * eight showing at once; the newest message takes slot 0.
 */
package com.elraro.message.ui;

import static com.elraro.message.MessageTestSupport.column;
import static com.elraro.message.MessageTestSupport.message;
import static com.elraro.message.MessageTestSupport.png;
import static com.elraro.message.MessageTestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbetia.util.MyFocusFrame;
import com.elraro.message.MessageCenterActivity;
import com.elraro.message.MessageTestSupport;
import com.elraro.message.R;
import com.elraro.message.util.SerializableUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class MessageCenterActivityTest {

	private MessageCenterActivity activity;

	@Before
	public void setUp() {
		MessageTestSupport.resetSingletons();
	}

	private void start() {
		// windowFocusChanged(true) gives the window focus as on a device, so that key events and
		// findFocus work. The idle that follows lets the first load and layout finish.
		activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().windowFocusChanged(true).get();
		idle();
	}

	private static void idle() {
		// Each call advances the clock a full second and runs any delayed posts due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Posts messages "msg 0" .. "msg n-1", oldest first. */
	private static void postMessages(int n) {
		for (int i = 0; i < n; i++) {
			// Posted oldest first, so newest-first display puts msg n-1 in cell 0; with 16
			// messages, cell k shows msg 15-k.
			post(message("com.example.sender", "m" + i, "msg " + i));
		}
	}

	private View root() {
		return activity.getWindow().getDecorView();
	}

	private static void collect(View view, Class<?> type, List<View> found) {
		// isShown also checks ancestors, so views inside hidden parents are never collected,
		// though the walk still descends into them.
		if (type.isInstance(view) && view.isShown()) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}

	/** The cells on screen, by id. */
	private List<MessageItemLayout> cells() {
		List<View> found = new ArrayList<View>();
		collect(root(), MessageItemLayout.class, found);
		List<MessageItemLayout> cells = new ArrayList<MessageItemLayout>();
		for (View view : found) {
			cells.add((MessageItemLayout) view);
		}
		Collections.sort(cells, new Comparator<MessageItemLayout>() {
			@Override
			public int compare(MessageItemLayout a, MessageItemLayout b) {
				// Ids are small slot numbers, so the subtraction cannot overflow.
				return a.getId() - b.getId();
			}
		});
		return cells;
	}

	private boolean shows(String text) {
		List<View> found = new ArrayList<View>();
		collect(root(), TextView.class, found);
		for (View view : found) {
			// Matches the whole text exactly, not a substring.
			if (((TextView) view).getText().toString().equals(text)) {
				return true;
			}
		}
		return false;
	}

	private String unread(int count) {
		// Formats the same string resource the activity uses, so the check follows the resource's
		// wording.
		return activity.getString(R.string.unread_num_str, count);
	}

	private static boolean unreadDot(MessageItemLayout cell) {
		return cell.messageUnreadIconImgView.getVisibility() == View.VISIBLE;
	}

	private MessageItemLayout focused() {
		// Throws ClassCastException if focus rests on a view other than a cell, such as a button.
		return (MessageItemLayout) root().findFocus();
	}

	/** As the system sends it: into the window, whose own focus search runs when no view takes the key. */
	private void press(int keyCode) {
		// Down and up each get a second of looper time, so handlers and scrolling run before the
		// next key arrives.
		root().getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		idle();
		root().getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle();
	}

	private void press(int keyCode, int times) {
		for (int i = 0; i < times; i++) {
			press(keyCode);
		}
	}

	@Test
	public void openShowsCountAndCellsNewestFirst() throws Exception {
		ContentValues oldest = message("com.example.sender", "m0", "oldest");
		oldest.put("poster_img", png());
		post(oldest);
		post(message("com.example.sender", "m1", "newest"));
		start();

		assertTrue(shows(activity.getString(R.string.activity_title_str)));
		assertTrue(shows(unread(2)));
		assertFalse(shows(activity.getString(R.string.no_msg_str)));
		List<MessageItemLayout> cells = cells();
		assertEquals(2, cells.size());
		assertEquals("newest", cells.get(0).messageContentTextview.getText().toString());
		assertEquals("oldest", cells.get(1).messageContentTextview.getText().toString());
		// The message was just posted, so the newest cell's time should read as the in_minutes
		// string.
		assertEquals(activity.getString(R.string.in_minutes), cells.get(0).timeTextView.getText().toString());
		assertTrue(unreadDot(cells.get(0)) && unreadDot(cells.get(1)));
		// The posters load on a pool thread: the one with a poster shows it, the other the default icon.
		for (int i = 0; i < 200 && !(cells.get(1).messageIconImgView.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) cells.get(1).messageIconImgView.getDrawable()).getBitmap().getWidth() == 8); i++) {
			// The real sleep lets the loading thread run; polling stops after at most 200 rounds,
			// so the assert below fails only if the poster never arrives.
			Thread.sleep(10);
			idle();
		}
		assertEquals(8, ((BitmapDrawable) cells.get(1).messageIconImgView.getDrawable()).getBitmap().getWidth());
		// Cell 0's message has no poster, so it must show a bitmap of another width: the default
		// icon.
		assertEquals(118, ((BitmapDrawable) cells.get(0).messageIconImgView.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void openWithoutMessagesShowsEmptyState() {
		start();

		assertTrue(shows(activity.getString(R.string.no_msg_str)));
		assertTrue(shows(unread(0)));
		assertEquals(0, cells().size());
	}

	@Test
	public void setAllReadMarksDatabaseAndCells() {
		postMessages(2);
		start();
		List<View> buttons = new ArrayList<View>();
		collect(root(), android.widget.Button.class, buttons);
		// The first shown Button is expected to mark every message read.
		buttons.get(0).performClick();
		idle();

		assertEquals("1,1", column("is_read", null));
		assertFalse(unreadDot(cells().get(0)) || unreadDot(cells().get(1)));
		assertTrue(shows(unread(0)));
	}

	@Test
	public void okOpensTargetAndDeletesWhenAsked() {
		post(message("com.example.sender", "m0", "stays"));
		ContentValues open = message("com.example.sender", "m1", "opens");
		open.put("intent_action", "com.example.OPEN");
		open.put("is_del_after_click", 1);
		HashMap<String, String> extra = new HashMap<String, String>();
		extra.put("k", "v");
		open.put("extra_param", SerializableUtil.serialize(extra));
		post(open);
		start();
		// Focus starts on cell 0, the newest message. That message carries the intent action, the
		// delete-after-click flag and an extra k=v.
		press(KeyEvent.KEYCODE_DPAD_CENTER);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.example.OPEN", started.getAction());
		// The intent is aimed at the sending package and carries the serialized map's entries as
		// string extras.
		assertEquals("com.example.sender", started.getPackage());
		assertEquals("v", started.getStringExtra("k"));
		// The clicked row is gone from both the table and the grid, and the unread count drops to
		// 1.
		assertEquals("stays", column("content", null));
		assertEquals(1, cells().size());
		assertEquals("stays", cells().get(0).messageContentTextview.getText().toString());
		assertTrue(shows(unread(1)));
	}

	@Test
	public void okStartsClassElseLaunchIntentAndMarksRead() {
		ComponentName launcher = new ComponentName("com.example.launchable", "com.example.launchable.Main");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);
		post(message("com.example.launchable", "m0", "launch"));
		ContentValues toClass = message("com.example.sender", "m1", "class");
		toClass.put("to_cls", "com.example.sender.Detail");
		post(toClass);
		start();

		// Cell 0 is m1 with to_cls set, so OK starts that class in the sender's package.
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(new ComponentName("com.example.sender", "com.example.sender.Detail"), started.getComponent());
		assertFalse(unreadDot(cells().get(0)));
		// In _id order m0 comes first, so 0,1 means that only the clicked m1 row became read.
		assertEquals("0,1", column("is_read", null));
		assertTrue(shows(unread(1)));

		// Cell 1 is m0 with no to_cls, so OK falls back to the launcher activity registered above
		// for com.example.launchable. Neither row has the delete flag, so both cells stay.
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		started = shadowOf(activity).getNextStartedActivity();
		assertEquals(launcher, started.getComponent());
		assertEquals("1,1", column("is_read", null));
		assertEquals(2, cells().size());
	}

	@Test
	public void menuThenOkDeletesAndBackLeavesDeleteMode() {
		postMessages(2);
		start();

		// MENU puts the focused cell in delete mode, shown by its cancel button. BACK leaves that
		// mode without deleting.
		press(KeyEvent.KEYCODE_MENU);
		assertTrue(focused().isCancleBtnVisible());
		press(KeyEvent.KEYCODE_BACK);
		assertFalse(focused().isCancleBtnVisible());
		assertEquals(2, cells().size());

		press(KeyEvent.KEYCODE_MENU);
		// OK in delete mode removes the focused newest message, msg 1, and focus moves to the
		// remaining msg 0.
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("msg 0", column("content", null));
		assertEquals(1, cells().size());
		assertEquals("msg 0", focused().messageContentTextview.getText().toString());
		assertTrue(shows(unread(1)));

		press(KeyEvent.KEYCODE_MENU);
		// Deleting the last message brings back the empty-state text.
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("", column("content", null));
		assertTrue(shows(activity.getString(R.string.no_msg_str)));
		assertEquals(0, cells().size());
	}

	/** Of 16 messages: the focused cell, the focus frame around it, and the 8 cells from firstId showing the messages their ids index. */
	private void assertGrid(int focusedId, int firstId) {
		// For example, firstId 4 means cells 4 to 11 are shown, holding msg 11 down to msg 4.
		List<MessageItemLayout> cells = cells();
		assertEquals(8, cells.size());
		for (int i = 0; i < cells.size(); i++) {
			MessageItemLayout cell = cells.get(i);
			assertEquals(firstId + i, cell.getId());
			assertEquals("msg " + (15 - cell.getId()), cell.messageContentTextview.getText().toString());
		}
		assertFrameOn(focusedId);
	}

	private void assertFrameOn(int focusedId) {
		MessageItemLayout focused = focused();
		assertEquals(focusedId, focused.getId());
		MyFocusFrame frame = ((MessageLayout) focused.getParent().getParent()).getFocusFrame();
		int[] cell = new int[2];
		int[] parent = new int[2];
		// Both locations are in window coordinates. Subtracting the frame parent's location gives
		// the cell's position in the space where the frame's getX and getY apply.
		focused.getLocationInWindow(cell);
		((View) frame.getParent()).getLocationInWindow(parent);
		// Centers are compared within 1 pixel, so the frame may differ in size from the cell.
		assertEquals(cell[0] - parent[0] + focused.getWidth() / 2f, frame.getX() + frame.getWidth() / 2f, 1);
		assertEquals(cell[1] - parent[1] + focused.getHeight() / 2f, frame.getY() + frame.getHeight() / 2f, 1);
		assertEquals(View.VISIBLE, frame.getVisibility());
	}

	@Test
	public void dpadScrollsRowByRowInBothColumns() {
		postMessages(16);
		start();
		// The cell's grandparent is the grid, whose top and bottom masks the test checks as the
		// grid scrolls.
		MessageLayout grid = (MessageLayout) focused().getParent().getParent();
		assertGrid(0, 0);

		// Each DOWN moves two ids, one row, in the left column, so five presses go from 0 to 10.
		// The grid then scrolls so that row 5 is the last of four visible rows, which start at id
		// 4, and the rows hidden above show the top mask.
		press(KeyEvent.KEYCODE_DPAD_DOWN, 5);
		assertGrid(10, 4);
		assertEquals(View.VISIBLE, grid.topMaskImageView.getVisibility());
		// Two more presses reach id 14 on row 7, the last of the eight rows that 16 messages fill.
		// The window now starts at 8 and no bottom mask is shown.
		press(KeyEvent.KEYCODE_DPAD_DOWN, 2);
		assertGrid(14, 8);
		assertEquals(View.INVISIBLE, grid.bottomMaskImageView.getVisibility());
		press(KeyEvent.KEYCODE_DPAD_UP, 7);
		assertGrid(0, 0);
		assertEquals(View.INVISIBLE, grid.topMaskImageView.getVisibility());

		// RIGHT moves to id 1, and the same walk in the right column ends at 15. Going up, the
		// window scrolls once focus passes its top row. Five UP presses from row 7 reach row 2 at
		// id 5, with the window starting at 4.
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		press(KeyEvent.KEYCODE_DPAD_DOWN, 7);
		assertGrid(15, 8);
		press(KeyEvent.KEYCODE_DPAD_UP, 5);
		assertGrid(5, 4);
		press(KeyEvent.KEYCODE_DPAD_UP, 2);
		assertGrid(1, 0);
		assertEquals(View.VISIBLE, grid.bottomMaskImageView.getVisibility());
	}

	@Test
	public void deletingLastAfterScrollFocusesNewLast() {
		postMessages(11);
		start();
		// Five DOWN presses from id 1 give 3, 5, 7, 9 and then 10, since there is no id 11 among
		// 11 messages.
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		press(KeyEvent.KEYCODE_DPAD_DOWN, 5);
		assertFrameOn(10);

		press(KeyEvent.KEYCODE_MENU);
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		// Ten messages are left, so slots 4 to 9 show six cells. Focus goes to the new last slot
		// 9, which holds msg 1, the oldest remaining.
		assertEquals(6, cells().size());
		assertFrameOn(9);
		assertEquals("msg 1", focused().messageContentTextview.getText().toString());
		assertTrue(shows(unread(10)));
	}

	@Test
	public void postedMessageAppearsWhileOpen() {
		start();
		// Posted while the activity is open; the screen is expected to refresh after idling, with
		// no restart.
		post(message("com.example.sender", "m0", "first"));
		idle();
		assertFalse(shows(activity.getString(R.string.no_msg_str)));
		assertEquals("first", cells().get(0).messageContentTextview.getText().toString());
		assertTrue(shows(unread(1)));

		post(message("com.example.sender", "m1", "second"));
		idle();
		assertEquals(2, cells().size());
		assertEquals("second", cells().get(0).messageContentTextview.getText().toString());
		assertEquals("first", cells().get(1).messageContentTextview.getText().toString());
		assertTrue(shows(unread(2)));
	}
}
