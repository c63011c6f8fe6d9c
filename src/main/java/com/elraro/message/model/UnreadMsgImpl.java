/*
 * Counts unread and total rows in the messageinfo table and can mark every row read, using the
 * same shared helper as the other message models.
 */
package com.elraro.message.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.elraro.message.model.db.MsgSqliteHelper;
import com.elraro.message.util.CheckUtil;

public class UnreadMsgImpl implements IUnreadMsgModel {
	
	private MsgSqliteHelper dbHelper = null;

	public UnreadMsgImpl(Context ctx) {
		CheckUtil.checkNotNull(ctx, "ctx must not be null");
		dbHelper = MsgSqliteHelper.getInstance(ctx, "message.db");
	}

	@Override
	public int getUnreadMsgCount() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Only the _id column is fetched; the count is the cursor's row count.
		Cursor cursor = db.query("messageinfo", new String[] { "_id" },
				"is_read = 0", null, null, null, null);
		if (null != cursor) {
			int count = cursor.getCount();
			cursor.close();
			return count;
		}
		return 0;
	}
	
	@Override
	public boolean setAllRead() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("is_read", 1);
		// An empty where clause updates every row, so the result is true whenever the table has
		// any row, even if all were already read.
		int rows = db.update("messageinfo", values, "", null);
		SkyLogger.i("msg_tag", "rows====" + rows);
		return rows > 0;
	}
	

	@Override
	public int getAllMsgCount() {
		// Same count query as AllMsgImpl.getMsgCounts; 0 when the cursor is null or empty.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "select count(*) from  messageinfo";
		Cursor cursor = db.rawQuery(sql, null);
		int count = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		return count;
	}

}
