package jp.co.zallanor.yubee.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.soldarix.lib.util.Log;

/**
 * Base of the app's content providers. Every subclass keeps its rows in its own table inside one
 * database file used by all of them; this class runs query/insert/update/delete on that table.
 */
public abstract class YubeeProvider extends ContentProvider {

	private static final String TAG = "YubeeProvider";

	private static final String DATABASE_NAME = "yubee_photoframe.db";
	private static final int DATABASE_VERSION = 1;

	private DatabaseHelper mDBHelper;

	/**
	 * Creates no table itself: each provider creates its own in onCreate().
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private synchronized DatabaseHelper getDatabaseHelper(Context context) {
		if (mDBHelper == null) {
			mDBHelper = new DatabaseHelper(context.getApplicationContext());
		}
		return mDBHelper;
	}

	/**
	 * Creates the subclass table; called on every start, so use CREATE TABLE IF NOT EXISTS.
	 */
	protected abstract void onCreateDataBaseTable(SQLiteDatabase db);

	protected abstract String getDataBaseTableName();

	protected abstract Uri getContentUri();

	@Override
	public boolean onCreate() {
		Log.d(TAG, "onCreate table=" + getDataBaseTableName());
		SQLiteDatabase db = getDatabaseHelper(getContext()).getWritableDatabase();
		onCreateDataBaseTable(db);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = getDatabaseHelper(getContext()).getReadableDatabase();
		Cursor cursor = db.query(getDataBaseTableName(), projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	/**
	 * Throws SQLException when the row is rejected (e.g. a not null column is missing).
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = getDatabaseHelper(getContext()).getWritableDatabase();
		long rowId = db.insertOrThrow(getDataBaseTableName(), null, values);
		Uri rowUri = ContentUris.withAppendedId(getContentUri(), rowId);
		getContext().getContentResolver().notifyChange(uri, null);
		return rowUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = getDatabaseHelper(getContext()).getWritableDatabase();
		int count = db.update(getDataBaseTableName(), values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * A null selection deletes every row of the table.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = getDatabaseHelper(getContext()).getWritableDatabase();
		int count = db.delete(getDataBaseTableName(), selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.jp.co.zallanor.yubee." + getDataBaseTableName();
	}
}
