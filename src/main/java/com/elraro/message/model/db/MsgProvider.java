/*
 * Exposes the message table to other apps through a content provider keyed by five URI codes, of
 * which query handles 3 and 4, insert handles 1 and delete handles 2. An insert stamps the current
 * time, writes the icon and poster bytes to files and stores their paths instead, may show a
 * notification, removes any row with the same from_pkg and msg_id, then inserts. Inserts and
 * deletes that change rows send a data-change broadcast limited to this app's package.
 */
package com.elraro.message.model.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.framework.skysdk.message.MessageInfo;
import com.elraro.message.util.FileHelper;
import com.elraro.message.util.MsgDefine;
import com.elraro.message.util.SysTimeUtil;
import com.elraro.message.view.NotifyData;
import com.elraro.message.view.NotifyUIUtil;

public class MsgProvider extends ContentProvider {
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private MsgSqliteHelper msgSqliteHelper = null;
	private NotifyUIUtil uiUtil = null;
	private FileHelper fileHelper = null;
	static {
		// Codes 2 and 4 take two path segments, but the handlers ignore them and use selectionArgs
		// instead.
		uriMatcher.addURI("com.elraro.messag.ProviderAuth", "insertmessage", 1);
		uriMatcher.addURI("com.elraro.messag.ProviderAuth", "deletemessage/*/*", 2);
		uriMatcher.addURI("com.elraro.messag.ProviderAuth", "countmessage", 3);
		uriMatcher.addURI("com.elraro.messag.ProviderAuth", "querymessage/*/*", 4);
		uriMatcher.addURI("com.elraro.messag.ProviderAuth", "updatemessage", 5);
	}

	@Override
	public boolean onCreate() {
		msgSqliteHelper = MsgSqliteHelper.getInstance(getContext(), "message.db");
		fileHelper = new FileHelper(getContext());
		uiUtil = new NotifyUIUtil(getContext());
		SkyLogger.i("msg_tag", "onCreate");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		SkyLogger.i("msg_tag", "query query");
		switch(uriMatcher.match(uri))
		{
		// Code 3 returns the _id of each unread row.
		case 3:
		{
			SQLiteDatabase db = msgSqliteHelper.getReadableDatabase();
			cursor = db.query("messageinfo", new String[] { "_id" },
					"is_read = '0'", null, null, null, null);
		}
		break;
		case 4:
		{
			SQLiteDatabase db = msgSqliteHelper.getReadableDatabase();
			// selectionArgs must hold one value, the push_id to match.
			cursor = db.query("messageinfo", new String[] { "msg_id", "is_read" },
					"push_id = ? ", selectionArgs, null, null, null);
		}
		break;
		// Unknown codes log and return a null cursor.
		default:
		{
			SkyLogger.i("msg_tag", "query exception");
		}
		
	}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		SkyLogger.i("msg_tag", "getType");
		switch(uriMatcher.match(uri))
		{
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			{
				// All five codes share one item MIME type; anything else throws.
				return "vnd.android.cursor.item/vnd.provider.msg";
			}
			default:
			{
				throw new IllegalArgumentException("Unknown URI" + uri);
			}
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowID = 0;
		SkyLogger.i("msg_tag", "insert");
		switch (uriMatcher.match(uri)) {
		case 1: {
			SQLiteDatabase db = msgSqliteHelper.getWritableDatabase();
			// When the time check fails nothing is saved or deleted, and the returned Uri carries
			// -4.
			if(!SysTimeUtil.getInstance().isCorrectTime()){
				rowID = -4;
			}else{
			// 保存其他
			values.put("system_time", System.currentTimeMillis() + "");

			// 保存图片
			byte[] icon = values.getAsByteArray("icon_img");
			// File names join the sanitized from_pkg, ".icon" or ".post", and the system time, for
			// example "com.a.b.icon" followed by the time digits.
			String iconUri = fileHelper.saveFile(icon, toFileNamePart(values.getAsString("from_pkg")) + ".icon"
					+ SysTimeUtil.getInstance().getSystemTime());
			if (null == iconUri || iconUri.equals("")) {
				SkyLogger.i("ms_tag","save icon null !!!!!!!");
			}
			// The byte array is swapped for the saved path, so the column holds a path, possibly
			// empty or null when saving failed.
			values.remove("icon_img");
			values.put("icon_img", iconUri);

			byte[] post = values.getAsByteArray("poster_img");
			String postUri = fileHelper.saveFile(post, toFileNamePart(values.getAsString("from_pkg")) + ".post"
					+ SysTimeUtil.getInstance().getSystemTime());
			if (null == postUri || postUri.equals("")) {
				SkyLogger.i("ms_tag","save post null !!!!!!!");
			}
			values.remove("poster_img");
			values.put("poster_img", postUri);

			// 是否显示Notify
			if (values.getAsBoolean("is_notify")) {
				// Precondition: values must contain is_notify, since the returned Boolean is
				// unboxed in the check above; notify_time is read only when it is true.
				NotifyData data = new NotifyData(iconUri, values.getAsString("pkg_name"),
						values.getAsString("notify_content"));
				uiUtil.showNotify(data, values.getAsInteger("notify_time"));
			}
			// The table has no notify_time column, so it is removed before the insert; is_notify
			// and notify_content are columns and stay.
			values.remove("notify_time");

			// 如果有相同的消息先删除原有消息
			deleteMsgById(values.getAsString("from_pkg"), values.getAsString("msg_id"));
			
			// Deleting first makes a repeated from_pkg and msg_id pair replace the old row rather
			// than add a second; SQLiteDatabase.insert returns -1 on failure, which skips the
			// broadcast below.
			rowID = db.insert("messageinfo", null, values);
			}
			SkyLogger.i("msg_tag", "rowid==" + rowID);
			if(rowID>0){
				getContext().sendBroadcast(new Intent(MsgDefine.DATA_CHANGE_ACTION).setPackage(getContext().getPackageName()));
			}
			
			// The Uri is returned even for -4 or -1, so callers must check the id.
			return ContentUris.withAppendedId(MessageInfo.MSGINSERTURI, rowID);
		}
		default: {
			throw new IllegalArgumentException("Unknown URI" + uri);
		}

		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SkyLogger.i("msg_tag", "delete" + selection+",uri=="+uri.getPath());
		int rowID = 0;
		switch (uriMatcher.match(uri)) {
		case 2:
		{
			SQLiteDatabase db = msgSqliteHelper.getWritableDatabase();		
			// 删除消息
			rowID = db.delete("messageinfo", selection == null ? "from_pkg = ?" : "from_pkg = ? AND msg_id = ?", selectionArgs);
			
			// 通知，数据已经发生改变
			if (rowID > 0) {
				getContext().sendBroadcast(new Intent(MsgDefine.DATA_CHANGE_ACTION).setPackage(getContext().getPackageName()));
			}
		}
		break;
		default:
		{
		}
		break;
		}
		SkyLogger.i("msg_tag", "delete11111111111");
		return rowID;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SkyLogger.i("msg_tag", "update");
		// Updates are not applied; every call returns 0.
		return 0;
	}
	
	/**
	 * Replaces both slash kinds so the package name cannot add directory levels, for example
	 * "a/b\\c" becomes "a_b_c"; null stays null.
	 */
	private static String toFileNamePart(String name) {
		if (name == null) {
			return null;
		}
		return name.replace('/', '_').replace('\\', '_');
	}

	private void deleteMsgById(String pkg,String msgId){
		SQLiteDatabase db = msgSqliteHelper.getWritableDatabase();		

		String execSQL = "delete from messageinfo where from_pkg =? AND msg_id=?";
		try {
			// String.valueOf turns a null into the text "null", so a null pkg or msgId only
			// matches rows holding that text; errors are logged and the insert goes on.
			db.execSQL(execSQL, new Object[] { String.valueOf(pkg), String.valueOf(msgId) });
		} catch (SQLException e) {
			SkyLogger.i("msg_tag", "SQL exception==" + e);
		}
	}
}
