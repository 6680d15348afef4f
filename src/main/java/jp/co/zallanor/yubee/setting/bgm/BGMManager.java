/*
 * Keeps a list of background-music file paths in the table behind BGMProvider's content URI,
 * through the ContentResolver taken from the context in the constructor. Each method calls the
 * resolver directly and caches nothing. Failures are reported by a false result or a printed stack
 * trace rather than a thrown exception. Reads either return a live cursor that the caller must
 * close, or copy every stored path into a list.
 */
package jp.co.zallanor.yubee.setting.bgm;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.soldarix.lib.util.Log;

import java.util.ArrayList;

import jp.co.zallanor.yubee.setting.bgm.BGMProvider.BGMColumns;

/**
 * 
 * <code>BGMManager</code> is a class to manage database.
 */
public class BGMManager {

	private static final String TAG = "BGMManager";
	private Context mContext = null;
	private ContentResolver mContentResolver = null;

	/**
	 * Constructor.
	 * 
	 * @param context
	 */
	public BGMManager(Context context) {
		mContext = context;
		mContentResolver = mContext.getContentResolver();
	}

	/**
	 * function to delete all of playing-list of BGM.
	 */
	public void deleteMusics() {
		try {
			// A null selection and null arguments match every row, so this empties the whole list.
			// Any exception is printed and swallowed.
			mContentResolver.delete(BGMProvider.CONTENT_URI, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param rowId
	 */
	public boolean deleteMusicPath(long rowId) {
		boolean result = false;

		try {
			StringBuilder selection = new StringBuilder();
			// The id is appended as a number, giving a selection such as "_id=7". The result
			// becomes true only if at least one row matched.
			selection.append("_id=").append(rowId);
			int rowDeleted = mContentResolver.delete(BGMProvider.CONTENT_URI,
					selection.toString(), null);
			if (rowDeleted > 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 
	 * @param musicPath
	 * @return result;
	 */
	public boolean insertMusicPath(String musicPath) {
		// Only an SQLiteException turns the result false. Other exception types are not caught
		// here.
		boolean result = true;
		try {
			Log.d(TAG, "insertMusicPath = " + musicPath);
			ContentValues initialValues = new ContentValues();
			initialValues.put(BGMColumns.COL_MUSIC_PATH, musicPath);
			mContentResolver
					.insert(BGMProvider.CONTENT_URI, initialValues);
			
		} catch (SQLiteException sq) {
			sq.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * 
	 * @return music data cursor, this cursor must close after using.
	 */
	public Cursor getMusicsPathCursor() {
		// The projection asks for _id and path. The caller owns the returned cursor and must close
		// it.
		return mContentResolver
				.query(BGMProvider.CONTENT_URI, BGMProvider.BGM_DATA_PROJECTION, null,
						null, null);
	}

	/**
	 * Get list of music path.
	 * 
	 * @return list of music path.
	 */
	public ArrayList<String> getMusicsPath() {
		ArrayList<String> musicPathArray = new ArrayList<String>();
		Cursor cur = null;

		try {
			cur = getMusicsPathCursor();
			// The count check stops an empty table or a null cursor from reaching moveToFirst, so
			// either case yields an empty list.
			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();

				String musicPath = null;
				do {
					musicPath = buildMusicPathFromCursor(cur);
					musicPathArray.add(musicPath);
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This runs even when reading throws, so the cursor is always released. Paths read
			// before the failure stay in the returned list.
			try {
				if (cur != null) {
					cur.close();
					cur = null;
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		Log.d(TAG, "Finish getting music path, size=" + musicPathArray.size());
		return musicPathArray;
	}

	/**
	 * function to build music path from BGM db cursor.
	 * 
	 * @param c
	 * @return
	 */
	private String buildMusicPathFromCursor(Cursor c) {
		// The index is looked up on every row. The path column is declared not null in the
		// provider's table.
		int columnIndexPath = c.getColumnIndex(BGMColumns.COL_MUSIC_PATH);
		String musicPath = c.getString(columnIndexPath);
		return musicPath;
	}

}
