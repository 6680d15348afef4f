package com.soldarix.lib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Open helper like SQLiteOpenHelper, but the database file can live in any folder, e.g. on the SD
 * card. A null path keeps the app's own database folder.
 */
public abstract class AdvancedSQLiteOpenHelper {

	private final Context mContext;
	private final String mPath;
	private final String mName;
	private final SQLiteDatabase.CursorFactory mFactory;
	private final int mNewVersion;

	private SQLiteDatabase mDatabase = null;

	public AdvancedSQLiteOpenHelper(Context context, String path, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		mContext = context;
		mPath = path;
		mName = name;
		mFactory = factory;
		mNewVersion = version;
	}

	/**
	 * Opens or creates the database, running onCreate for a new file or onUpgrade when the stored
	 * version differs, then onOpen. The open database is kept and returned by later calls until
	 * close.
	 */
	public synchronized SQLiteDatabase getWritableDatabase() {
		if (mDatabase != null && mDatabase.isOpen()) {
			return mDatabase;
		}

		SQLiteDatabase db = null;
		try {
			if (mPath == null) {
				db = mContext.openOrCreateDatabase(mName, Context.MODE_PRIVATE, mFactory);
			} else {
				File dir = new File(mPath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				db = SQLiteDatabase.openOrCreateDatabase(new File(dir, mName).getPath(), mFactory);
			}

			int version = db.getVersion();
			if (version != mNewVersion) {
				db.beginTransaction();
				try {
					if (version == 0) {
						onCreate(db);
					} else {
						onUpgrade(db, version, mNewVersion);
					}
					db.setVersion(mNewVersion);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}

			onOpen(db);
			mDatabase = db;
			return db;
		} finally {
			// A database that failed half way is closed, so no handle leaks.
			if (db != null && db != mDatabase) {
				db.close();
			}
		}
	}

	public synchronized boolean isOpen() {
		return mDatabase != null && mDatabase.isOpen();
	}

	public synchronized void close() {
		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
		}
		mDatabase = null;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public void onOpen(SQLiteDatabase db) {
	}
}
