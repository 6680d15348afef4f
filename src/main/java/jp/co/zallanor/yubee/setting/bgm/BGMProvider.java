/*
 * Supplies YubeeProvider with the table name, creation SQL and content URI for the
 * background-music list. The table holds an autoincrementing _id and non-null path text.
 * BGMManager reads and writes it through CONTENT_URI, using BGM_DATA_PROJECTION and the BGMColumns
 * names.
 */
package jp.co.zallanor.yubee.setting.bgm;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.soldarix.lib.util.Log;

import jp.co.zallanor.yubee.database.YubeeProvider;

/**
 * BGMProvider
 * 
 */
public class BGMProvider extends YubeeProvider {

	private static final String TAG = "BGMProvider";
	private static final String DATABASE_TABLE_NAME = "yubee_bgm_data";
	/**
	 * IF NOT EXISTS lets this statement run again without error when the table already exists.
	 * With autoincrement, SQLite never reuses the id of a deleted row.
	 */
	private static final String BGM_INFO_CREATE = "create table IF NOT EXISTS "
			+ DATABASE_TABLE_NAME + " (" + BGMColumns.COL_ROW_ID
			+ " integer primary key autoincrement, "
			+ BGMColumns.COL_MUSIC_PATH + " text not null); ";

	public static final Uri CONTENT_URI = Uri
			.parse("content://jp.co.zallanor.yubee.photoframe.provider.bgm");

	public BGMProvider() {

	}

	/**
	 * Column order is _id first, then path. Cursors built from this projection follow that order.
	 */
	public static final String[] BGM_DATA_PROJECTION = {
			BGMColumns.COL_ROW_ID, BGMColumns.COL_MUSIC_PATH };

	@Override
	public boolean onCreate() {
		Log.d(TAG, "onCreate");
		return super.onCreate();
	}

	@Override
	protected void onCreateDataBaseTable(SQLiteDatabase db) {
		Log.d(TAG, "onCreateDB=DBname=" + DATABASE_TABLE_NAME);
		db.execSQL(BGM_INFO_CREATE);
	}

	@Override
	protected String getDataBaseTableName() {
		return DATABASE_TABLE_NAME;
	}

	@Override
	protected Uri getContentUri() {
		return CONTENT_URI;
	}

	public static class BGMColumns {
		public static final String COL_ROW_ID = "_id";
		public static final String COL_MUSIC_PATH = "path";
	}

}
