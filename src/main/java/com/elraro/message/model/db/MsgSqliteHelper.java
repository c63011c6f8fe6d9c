/*
 * Opens the message database at schema version 107 and creates its single messageinfo table. One
 * instance is shared through getInstance, and any version change, up or down, drops the table and
 * clears the image files before rebuilding, so stored messages do not survive a version change.
 */
package com.elraro.message.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.elraro.message.util.FileHelper;

public class MsgSqliteHelper extends SQLiteOpenHelper {
	
	/**
	 * Changing this number triggers onUpgrade or onDowngrade on the next open, which wipes all
	 * messages.
	 */
	private static final int DBVSERSION = 107;
	
	private static MsgSqliteHelper dbHelper = null;
	
	/**
	 * The first call fixes the context and file name; later calls get the same instance whatever
	 * name they pass.
	 */
	public static MsgSqliteHelper getInstance(Context context, String name) {
		if (dbHelper == null) 
		{
			synchronized (MsgSqliteHelper.class) 
			{
				if (dbHelper == null) 
				{	
					dbHelper = new MsgSqliteHelper(context, name);
				}
			}
		}
		return dbHelper;
	}
	
	/**
	 * Kept so onUpgrade and onDowngrade can build a FileHelper to clear the saved images.
	 */
	private Context context;

	public MsgSqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
	}
	
	public MsgSqliteHelper(Context context, String name, int verson) {
		this(context, name, null, verson);
	}

	public MsgSqliteHelper(Context context, String name) {
		this(context, name, DBVSERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		SkyLogger.i("msg_tag", "db on create");
		// The times are varchar columns holding millisecond strings; icon_img and poster_img hold
		// file paths written by MsgProvider, not image bytes.
		db.execSQL(
		    	"create table messageinfo(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
		    		    +"push_id varchar(128), msg_id nvarchar(128), "
		    			+"from_pkg varchar(1024), "
		    		    +"pkg_name ntext, is_read int(1), "
		    			+"layout_type INTEGER, title ntext, "
		    		    +"content ntext,poster_img ntext ,"
		    			+"icon_img ntext ,intent_type int(4), "
		    			+"intent_action varchar(128),extra_param blob, "
		    			+"is_del_after_click int(1), valid_time varchar(32), "
		    			+"save_time varchar(32), system_time varchar(32), "
		    			+"is_notify int(1) , notify_content ntext,"
		    			+"to_cls ntext"+" )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	db.execSQL("drop table if exists messageinfo");
    	new FileHelper(context).deleteAll();// 数据库没有后，将原来的文件夹清空.
	    onCreate(db);
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Same steps as onUpgrade, so a downgrade also loses every message and saved file.
		db.execSQL("drop table if exists messageinfo");
		new FileHelper(context).deleteAll();// 数据库没有后，将原来的文件夹清空.
	    onCreate(db);
	}

}
