/*
 * Gives the provider tests and the screen run one shared toolkit. resetSingletons clears static
 * state before a test. message and post build rows and insert them through the application's
 * ContentResolver the way a client app would, and png makes small image bytes. db and column read
 * the stored table back directly through the same SQLite helper. A test usually resets, posts,
 * exercises the code, then compares column strings.
 */
package com.elraro.message;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.obbetia.framework.skysdk.message.MessageInfo;
import com.elraro.message.model.db.MsgSqliteHelper;
import com.elraro.message.util.BitmapCache;
import com.elraro.message.util.SerializableUtil;
import com.elraro.message.util.SysTimeUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Posts messages as a client app does, and reads back what the provider stored.
 */
public class MessageTestSupport {

	/**
	 * These singletons outlive the application that Robolectric gives each test.
	 */
	public static void resetSingletons() {
		// Each field is set by its name through reflection, so renaming one in its class makes
		// this fail at run time, not at compile time.
		ReflectionHelpers.setStaticField(MsgSqliteHelper.class, "dbHelper", null);
		ReflectionHelpers.setStaticField(SysTimeUtil.class, "instance", null);
		ReflectionHelpers.setStaticField(BitmapCache.class, "cache", null);
	}

	public static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** The values a client app sends, without notice or images. */
	public static ContentValues message(String fromPkg, String msgId, String content) {
		ContentValues values = new ContentValues();
		values.put("from_pkg", fromPkg);
		values.put("msg_id", msgId);
		// push_id is derived from msgId, so msgId m2 gives push-m2; a test can then query by push
		// id without storing it anywhere.
		values.put("push_id", "push-" + msgId);
		values.put("pkg_name", fromPkg);
		values.put("title", "title " + msgId);
		values.put("content", content);
		values.put("is_read", 0);
		values.put("intent_type", 0);
		values.put("intent_action", "");
		values.put("to_cls", "");
		// extra_param holds a serialized map, and an empty map means no extras.
		values.put("extra_param", SerializableUtil.serialize(new HashMap<String, String>()));
		values.put("is_del_after_click", 0);
		values.put("valid_time", 0);
		values.put("is_notify", 0);
		values.put("notify_content", "");
		values.put("notify_time", 0);
		return values;
	}

	/** Posts at a later millisecond than the post before, so that newest-first is well defined. */
	public static Uri post(ContentValues values) {
		try {
			// An interrupt is rethrown unchecked so that callers need not declare it.
			Thread.sleep(2);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		return resolver().insert(MessageInfo.MSGINSERTURI, values);
	}

	public static byte[] png(int color) {
		// The image is 8x8. Tests recognise a decoded poster or icon by its width of 8, and they
		// compare stored file bytes with a fresh png() of the same color.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static byte[] png() {
		return png(Color.RED);
	}

	public static SQLiteDatabase db() {
		return MsgSqliteHelper.getInstance(RuntimeEnvironment.getApplication(), "message.db").getReadableDatabase();
	}

	/** One column of the stored messages, in insertion order. */
	public static String column(String column, String where) {
		StringBuilder sb = new StringBuilder();
		// where is pasted into the SQL as it stands, or left out when null; ordering by _id gives
		// insertion order.
		Cursor cursor = db().rawQuery("select " + column + " from messageinfo" + (where == null ? "" : " where " + where) + " order by _id", null);
		while (cursor.moveToNext()) {
			// Values are joined with commas and no spaces, so rows a2 and b1 give "a2,b1" and no
			// rows give the empty string. A NULL cell appears as the word null.
			sb.append(sb.length() == 0 ? "" : ",").append(cursor.getString(0));
		}
		cursor.close();
		return sb.toString();
	}
}
