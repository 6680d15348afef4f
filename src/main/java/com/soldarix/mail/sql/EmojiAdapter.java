package com.soldarix.mail.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soldarix.lib.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class EmojiAdapter {

	private static final String TAG = "EmojiAdapter";

	private static final String DATABASE_NAME = "Emoji.db";

	private static final String DATABASE_TABLE = "Emoji";

	private static final String DATABASE_FILE_NAME = "Emoji";

	private static final int DATABASE_VERSION = 1;

	/**
	 * The _id column lets the cursors feed CursorAdapter-style lists.
	 */
	private static final String DATABASE_CREATE = "create table Emoji("
			+ "[_id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT," + "[type] texT  NULL ,"
			+ "[sjis] texT  NULL," + "[unicode] text  NULL);";

	private DatabaseHelper DBHelper;

	private SQLiteDatabase db;

	private Context context = null;

	/**
	 * Not static, because onCreate reads the outer context to open the asset.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);

			// fill the table with the SQL statements stored in the assets file
			Log.i(TAG, "Copy database from assert to data/data");
			InputStream is = null;
			BufferedReader buf = null;
			try {
				is = context.getAssets().open(DATABASE_FILE_NAME);
				buf = new BufferedReader(new InputStreamReader(is));

				String line = null;
				while (true) {
					line = buf.readLine();
					if (line == null) {
						break;
					}
					// A bad line ends the load. The error is passed on, so creation rolls back,
					// the version is not stamped, and the table is loaded again on the next open.
					db.execSQL(line);
				}
				// copy database success
				Log.i(TAG, "Copy database success!!!");
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			} finally {
				// The reader wraps the stream; closing both is harmless.
				if (is != null)
					try {
						is.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}

				if (buf != null)
					try {
						buf.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
					+ ", which will destroy all old data");
			// Every emoji row is rebuilt from the asset.
			db.execSQL("DROP TABLE IF EXISTS Emoji");
			onCreate(db);
		}
	}

	public EmojiAdapter(Context ctx) {
		context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	// ---opens the database---
	public EmojiAdapter open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;
	}

	// ---closes the database---
	public void close() {
		DBHelper.close();
		if (db != null && db.isOpen()) {
			db.close();
			db = null;
		}
	}
	
	// --- Insert New Emoji ---
	public long addEmoji(ContentValues values){
		return db.insert(DATABASE_TABLE, null, values);
	}
	
	// --- Delete All Emoji ---
	public int deleteEmoji(){
		// A null where clause deletes every row.
		return db.delete(DATABASE_TABLE, null, null);
	}

	// --- get unicode emoji by type ---
	public Cursor getUnicodeEmoji(String category){
		
		// Returns one column; an unknown category gives an empty cursor.
		return db.query(DATABASE_TABLE, new String[] {"unicode"}, "type = ?", new String[] {category}, null, null, null);
	}
	
	// --- get sjis emoji by type ---
	public Cursor getSjisEmoji(String category){
		return db.query(DATABASE_TABLE, new String[] {"sjis"}, "type = ?", new String[] {category}, null, null, null);
	}

}
