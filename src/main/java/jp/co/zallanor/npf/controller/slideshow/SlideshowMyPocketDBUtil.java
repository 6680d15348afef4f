/*
 * Keeps MyPocket slideshow photos in their own SQLite database by filling in the hooks of
 * SlideshowDBUtil: the database name, version, table name and creation SQL, and the conversion
 * between a PhotoMyPocketInfo and a table row. When saving, onBuildContentValues adds the file id
 * and server folder id to the ContentValues handed to it. When loading, initPhotoInfo supplies a
 * PhotoMyPocketInfo and onBuildPhotoInfo fills those two fields from the cursor. Both conversions
 * cast to PhotoMyPocketInfo, so every PhotoInfo passed to them must be of that type.
 */
package jp.co.zallanor.npf.controller.slideshow;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import jp.co.zallanor.npf.data.photo.PhotoMyPocketInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.slideshow.SlideshowDBUtil;

public class SlideshowMyPocketDBUtil extends SlideshowDBUtil {

	// -------------------------------------------------------------
	// constant
	// -------------------------------------------------------------
	public static final String CREATE = "create table "
			+ SlideshowMyPocketDBUtil.TABLE_NAME
			+ " (_id integer primary key autoincrement, "
			+ "photo_id"
			+ " text, "
			+ "width"
			+ " text, "
			+ "height"
			+ " text, "
			+ "geo"
			+ " text, "
			+ "take_date"
			+ " text, "
			+ "file_name"
			+ " text, "
			+ "url_large"
			+ " text, "
			+ "url_original"
			+ " text, "
			+ "title"
			+ " text, "
			+ "size"
			+ " text, "
			+ "description"
			+ " text, "
			+ SlideshowMyPocketColumn.COL_FILE_ID
			+ " text, "
			+ SlideshowMyPocketColumn.COL_POSITION
			+ " text, " + SlideshowMyPocketColumn.COL_FOLDER_ID_ON_SERVER + " text" + "); ";

	private static final String TAG = SlideshowMyPocketDBUtil.class
			.getSimpleName();
	/**
	 * Database file name kept apart from the Picasa and SD card slideshow databases, so each
	 * source has its own file.
	 */
	protected static final String DATA_BASE_NAME = "slideshow_mypocket_db";

	private static final String TABLE_NAME = "slideshow_mypocket_table";

	private static final int DATABASE_VERSION = 1;

	public SlideshowMyPocketDBUtil(Context ctx) {
		super(ctx);
	}

	// -------------------------------------------------------------
	// implementation methods
	// -------------------------------------------------------------

	@Override
	protected void onBuildContentValues(PhotoInfo photoInfo, ContentValues addValues) {
		// The cast throws ClassCastException for any other PhotoInfo subtype; initPhotoInfo
		// returning PhotoMyPocketInfo keeps rows read back castable here.
		PhotoMyPocketInfo photoMyPocketInfo = (PhotoMyPocketInfo) photoInfo;
		String fileId = photoMyPocketInfo.getFileID();
		String folderIdOnServer = photoMyPocketInfo.getFolderIdOnServer();
		addValues.put(SlideshowMyPocketColumn.COL_FILE_ID, fileId);
		addValues.put(SlideshowMyPocketColumn.COL_FOLDER_ID_ON_SERVER, folderIdOnServer);
	}
	
	@Override
	protected PhotoInfo initPhotoInfo(){
		return new PhotoMyPocketInfo();
	}

	@Override
	protected void onBuildPhotoInfo(PhotoInfo photoInfo, Cursor c) {
		// Indices are looked up by name, so the column order in CREATE does not matter to this
		// method.
		int fileIDIdx = c.getColumnIndex(SlideshowMyPocketColumn.COL_FILE_ID);
		int folderIdOnServerIdx = c
				.getColumnIndex(SlideshowMyPocketColumn.COL_FOLDER_ID_ON_SERVER);
		PhotoMyPocketInfo photoMyPocketInfo = (PhotoMyPocketInfo) photoInfo;
		String fileID = c.getString(fileIDIdx);
		photoMyPocketInfo.setFileID(fileID);
		String folderIdOnServer = c.getString(folderIdOnServerIdx);
		// A row stored with a null folder id becomes an empty string, so readers of
		// getFolderIdOnServer get a non-null value.
		if (folderIdOnServer == null) {
			folderIdOnServer = "";
		}
		photoMyPocketInfo.setFolderIdOnServer(folderIdOnServer);
		// Logs every rebuilt row, so loading a large table writes one debug line per photo.
		Log.d(TAG, "photoMyPocketInfo:" + photoMyPocketInfo.toString());
	}

	@Override
	protected String getTableCreationString() {
		return CREATE;
	}

	@Override
	protected String getDatabaseName() {
		return DATA_BASE_NAME;
	}

	@Override
	protected int getDatabaseVersion() {
		return DATABASE_VERSION;
	}

	@Override
	protected String[] getTableNames() {
		return new String[] { getTableName() };
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}
}
