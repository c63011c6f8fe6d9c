/*
 * Reads, marks, counts and deletes rows in the messageinfo table through the shared helper opened
 * on "message.db", turning each row into a MessageItemUIData for display. Deleting a message first
 * looks up its stored image paths and hands them to a background pool for file removal, then
 * removes the row without waiting for that work. Paging, read state and counts all act on the same
 * table, so a row deleted here also drops out of later page and count results.
 */
package com.elraro.message.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.elraro.message.model.db.MsgSqliteHelper;
import com.elraro.message.util.CheckUtil;
import com.elraro.message.util.ExecutorUtil;
import com.elraro.message.util.FileHelper;
import com.elraro.message.util.SysTimeUtil;
import com.elraro.message.view.MessageItemUIData;

import java.util.ArrayList;

public class AllMsgImpl implements IAllMsgModel {
	/**
	 * Obtained via getInstance, so this class shares the one helper instance with the other
	 * callers that use it.
	 */
	private MsgSqliteHelper dbHelper = null;
	private Context mContext = null;
	private FileHelper fileHelper = null;

	public AllMsgImpl(Context ctx) {
		this.mContext = CheckUtil.checkNotNull(ctx, "ctx must not be null");
		dbHelper = MsgSqliteHelper.getInstance(ctx, "message.db");
		fileHelper = new FileHelper(ctx);
	}

	@Override
	public boolean deleteMsg(int msgDbID) {
		// Stays true when no row has this id; only a SQLException from the delete makes it false.
		boolean result = true;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// 获取文件地址，删除图片文件
		String querySql = "select icon_img,poster_img from messageinfo where _id =" + msgDbID;
		Cursor cr = db.rawQuery(querySql, null);
		// The cursor is closed before handing the paths off, so the pool task holds only the two
		// strings.
		if (cr != null && cr.moveToFirst()) {
			String iconUri = cr.getString(0);
			String postUri = cr.getString(1);
			cr.close();
			DelRunnable delRunnable = new DelRunnable(iconUri, postUri);
			ExecutorUtil.getImageDelThreadPool().execute(delRunnable);
		} else if (cr != null) {
			cr.close();
		}
		// 删除数据
		String execSQL = "delete from messageinfo where _id ='" + msgDbID + "'";
		try {
			db.execSQL(execSQL);
		} catch (SQLException e) {
			SkyLogger.i("msg_tag", "SQL exception==" + e);
			result = false;
		}
		return result;
	}

	/**
	 * Runs on the image deletion pool; both paths are passed to deletePng as read from the row,
	 * even when one is empty or null.
	 */
	class DelRunnable implements Runnable {
		String icon = "";
		String post = "";

		public DelRunnable(String iconUri, String postUri) {
			icon = iconUri;
			post = postUri;
		}

		@Override
		public void run() {

			fileHelper.deletePng(icon);
			fileHelper.deletePng(post);
		}
	}

	@Override
	public boolean updateMsg(int msgDbID) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("is_read", 1);

		// The id is passed as a bound string argument; the result is true only when at least one
		// row matched.
		int res = db.update("messageinfo", values, "_id =?",
				new String[] { msgDbID + "" });
		SkyLogger.i("msg_tag", "update ===res===" + res);
		return res > 0;
	}

	@Override
	public ArrayList<MessageItemUIData> getMsgs(int pageSize, int pageIndex) {
		ArrayList<MessageItemUIData> msgs = new ArrayList<MessageItemUIData>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "select  _id,from_pkg,pkg_name,is_read,title,content,icon_img,poster_img,intent_type,intent_action,extra_param,is_del_after_click,valid_time,system_time,to_cls from messageinfo order by system_time DESC";
		// Example: pageSize 20 and pageIndex 2 give "limit 20 offset 40", the third page; a
		// pageSize of 0 or a negative pageIndex returns every row, newest first.
		if (pageSize > 0 && pageIndex >= 0) {
			sql = sql + " limit " + pageSize + " offset " + pageIndex * pageSize;
		}
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor != null && cursor.moveToNext()) {
			MessageItemUIData uiData = new MessageItemUIData();
			// Starts at -1 because each read pre-increments, so the getters must stay in the same
			// order as the columns in the select list above.
			int columnIndex = -1;
			uiData.set_ID(cursor.getInt(++columnIndex));
			uiData.setFromPkg(cursor.getString(++columnIndex));
			uiData.setPkgName(cursor.getString(++columnIndex));
			uiData.setRead(cursor.getInt(++columnIndex) > 0);
			uiData.setTitle(cursor.getString(++columnIndex));
			uiData.setContent(cursor.getString(++columnIndex));
			uiData.setIconUri(cursor.getString(++columnIndex));
			uiData.setPostUrl(cursor.getString(++columnIndex));
			uiData.setIntentType(cursor.getInt(++columnIndex));
			uiData.setIntentAction(cursor.getString(++columnIndex));
			uiData.setExtraParamByByte(cursor.getBlob(++columnIndex));
			uiData.setDelAfterClick(cursor.getInt(++columnIndex) > 0);
			uiData.setValidTime(cursor.getLong(++columnIndex));
			uiData.setSysTime(cursor.getLong(++columnIndex));
			// Must follow setSysTime, since the display text is built from the time just read.
			uiData.setShowTime(getShowTime(uiData.getSysTime()));
			uiData.setToCls(cursor.getString(++columnIndex));
			uiData.print();

			msgs.add(uiData);
		}
		if (cursor != null) {
			cursor.close();
		}

		SkyLogger.i("msg_tag", "getMessageUIData:end---time==" + System.currentTimeMillis());

		return msgs;

	}

	@Override
	public int getMsgCounts() {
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

	/**
	 * Wraps SysTimeUtil's formatting with start and end log lines around the call.
	 */
	private String getShowTime(long time) {
		SkyLogger.i("msg_tag", "getShowTime:--start time==" + System.currentTimeMillis());
		String res = SysTimeUtil.getInstance().getShowTime(time, mContext);
		SkyLogger.i("msg_tag", "getShowTime:--end time==" + System.currentTimeMillis());
		return res;
	}
}
