/*
 * Records SD card photos chosen for the slideshow in a local SQLite table whose photo_id column
 * holds the file path, filling in SlideshowDBUtil's hooks for the schema and row conversion.
 * insertPhoto builds a PhotoSDCardInfo from a path, measures its resolution if absent, and passes
 * it to the base insert. syncDB removes rows whose paths the SD card listing no longer returns,
 * matching without regard to case. deletePhotosInAlbum and checkIncludeSlideshowPhotos both open
 * the database, query rows under a folder with an escaped LIKE pattern, and close it in finally;
 * for album types other than 222 and 111 they keep only rows whose direct parent folder equals the
 * album path.
 */
package jp.co.zallanor.npf.controller.slideshow;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soldarix.lib.util.ImageOperation;
import com.soldarix.lib.util.ImageResolution;
import com.soldarix.lib.util.Log;

import java.io.File;
import java.util.ArrayList;

import jp.co.zallanor.npf.controller.sdcard.SDCardController;
import jp.co.zallanor.npf.data.album.PhotoAlbumSDCardInfo;
import jp.co.zallanor.npf.data.photo.PhotoSDCardInfo;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.slideshow.SlideshowDBUtil;
import jp.co.zallanor.yubee.utils.Def;

public class SlideshowSDCardDBUtil extends SlideshowDBUtil {

	/**
	 * Of these columns only photo_id is written and read by this class.
	 */
	public static final String CREATE = "create table " + SlideshowSDCardDBUtil.TABLE_NAME
			+ " (_id integer primary key autoincrement, "
			+ "photo_id"
			+ " text, " + "width" + " text, "
			+ "height" + " text, "
			+ "geo" + " text, "
			+ "take_date" + " text, "
			+ "file_name" + " text" + "); ";

	private static final String TAG = "SlideshowSDCardUtil";
	protected static final String DATA_BASE_NAME = "slideshow_sdcard_db";
	private static final String TABLE_NAME = "slideshow_sdcard_table";
	private static final int DATABASE_VERSION = 1;

	public SlideshowSDCardDBUtil(Context ctx) {
		super(ctx);
	}

	// -------------------------------------------------------------
	// implementation methods
	// -------------------------------------------------------------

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

	@Override
	protected String getTableCreationString() {
		return CREATE;
	}

	@Override
	protected PhotoInfo initPhotoInfo() {
		return new PhotoSDCardInfo();
	}

	@Override
	protected void onBuildPhotoInfo(PhotoInfo photoInfo, Cursor c) {
		int photoIDIdx = c.getColumnIndex("photo_id");
		// the photo id is the file path
		String photoID = c.getString(photoIDIdx);
		photoInfo.setFilePath(photoID);
	}

	@Override
	protected void onBuildContentValues(PhotoInfo photoInfo,ContentValues addValues) {
		String photoID = photoInfo.getFilePath();
		addValues.put("photo_id", photoID);
	}

	// --------------------------------------------------
	// api methods
	// --------------------------------------------------
	
	/**
	 * insert the photo at the given path to db, parsing its resolution if it is missing.
	 */
	public boolean insertPhoto(String inputPath) {
		// Null or empty paths fail before any SD card lookup.
		if (inputPath == null || inputPath.equals("")) {
			Log.e(TAG, "insertPhoto-->photo path is null or empty.");
			return false;
		}
		Log.d(TAG, "insert path=" + inputPath + ", to slideshow db for sdcard mode");
		PhotoSDCardInfo photoInfo = SDCardController.getPhotoSDCardInfoByPath(mContext,
				inputPath);
		if (photoInfo == null) {
			Log.e(TAG, "photoInfo that parsed from path error, cancel");
			return false;
		}
		// set resolution
		ImageResolution res = photoInfo.getResolution();
		// A resolution counts as present only when both sides are positive; a stored 0 by 480 is
		// parsed again from the file.
		if (res != null && res.width > 0 && res.height > 0) {
			// do nothing
		} else {
			Log.w(TAG, "file:" + inputPath + " don't have resolution, parse now");
			long t1 = System.currentTimeMillis();
			// Reads the image file itself, which is why the time taken is logged.
			res = ImageOperation.getImageResolution(inputPath);
			long t2 = System.currentTimeMillis();
			Log.w(TAG, "parsed OK, time to parse=" + (t2 - t1));
		}
		photoInfo.setResolution(res);
		// Hands off to the base insertPhoto(PhotoInfo) overload and returns its result.
		return insertPhoto(photoInfo);
	}

	/**
	 * synchronize record: delete db entries whose files are no longer on the sdcard.
	 */
	public void syncDB() {
		Log.d(TAG, "start sync slideshow sdcard db with current sdcard....");
		SDCardController mSdCardController = new SDCardController(mContext);
		ArrayList<String> filePathPhotoListFromSdcard = mSdCardController
				.getFilePathPhotoListFromSdcard(222, Def.PATH_ROOT);
		ArrayList<String> photoIDListDB = getPhotoIDs();
		// Every database path is compared with every SD card path, so 100 rows and 1000 files cost
		// up to 100000 comparisons.
		for (int i = 0; i < photoIDListDB.size(); i++) {
			String photoPath = photoIDListDB.get(i);
			boolean isExist = false;
			String photoPathServer = null;
			for (int j = 0; j < filePathPhotoListFromSdcard.size(); j++) {
				photoPathServer = filePathPhotoListFromSdcard.get(j);
				// Case is ignored, so a row for /mnt/sdcard/A.jpg is kept when the card lists
				// /mnt/sdcard/a.jpg.
				if (photoPathServer.equalsIgnoreCase(photoPath)) {
					isExist = true;
					break;
				}
			}
			if (!isExist) {
				Log.d(TAG, "sync...path=" + photoPath
						+ ", not existed in sdcard, start deleting in db");
				boolean result = deletePhoto(photoPath);
				Log.d(TAG, "sync...delete result=" + result);
			}
		}
	}
	
	public boolean deletePhotosInAlbum(PhotoAlbumSDCardInfo photoAlbumInfo){
		// photoAlbumInfo must be non-null; a null album path turns into the text "null" in the
		// pattern below.
		String folderPath = photoAlbumInfo.getAlbumPath();
		int folderType = photoAlbumInfo.getAlbumType();
		try {
			// An exception from open is ignored and the method goes on to the query or delete.
			super.open();
		} catch (Exception e1) {}
		boolean result = false;
		Cursor c = null;
		try {
			// Single quotes are doubled so the path can go inside the SQL literal, and \, % and _
			// are escaped so they match literally in LIKE.
			String escapedPath = folderPath == null ? null : folderPath.replace("'", "''")
					.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
			// For the folder /mnt/sdcard/my_pics the escaped pattern is '/mnt/sdcard/my\_pics/%',
			// which matches every file below the folder, including ones in subfolders, and not
			// /mnt/sdcard/myXpics.
			String selectionString = "photo_id"
					+ " like '" + escapedPath + "/%' escape '\\'";
			// For types 222 and 111 every row under the folder, at any depth, is removed in one
			// statement.
			if(folderType==222||folderType==111){
				result = super.delete(selectionString);
			}else{
				//other type for root dir, need check if /mnt/sdcard1/abc@/xxx.jpg record exist.
				c = super.query(selectionString);
				if (c == null) {
					result = false;
				} else if (c.getCount() <= 0){
					result = false;
				} else {
					c.moveToFirst();
					do{
						String photoID = c.getString(c.getColumnIndex("photo_id"));
						// The parent folder is the text before the last separator:
						// /mnt/sdcard/abc/x.jpg gives /mnt/sdcard/abc, so rows in deeper
						// subfolders do not match.
						String tmpFolderPath = photoID.substring(0, photoID.lastIndexOf(File.separatorChar));
						if(tmpFolderPath.equalsIgnoreCase(folderPath)){
							// In this branch result becomes true once any per-row delete succeeds.
							result = super.delete(getWhereClauseByPhotoID(photoID)) || result;
						}
					}while(c.moveToNext());
				}
			}
		} catch (Exception e) {
			// Any exception, even after some rows were deleted, makes the method return false.
			e.printStackTrace();
			result = false;
		} finally {
			 if(c!=null){
				 c.close();
			 }
			 // The cursor is closed before the database, on success and on failure alike.
			 super.close();
		}
		Log.d(TAG, "checkIncludeSlideshowPhotos:"+folderPath+",result="+result);
		return result;
	}

	/**
	 * check if include slideshow photos in the folder 
	 */
	public boolean checkIncludeSlideshowPhotos(PhotoAlbumSDCardInfo photoAlbumInfo){
		String folderPath = photoAlbumInfo.getAlbumPath();
		int folderType = photoAlbumInfo.getAlbumType();
		try {
			super.open();
		} catch (Exception e1) {
		}
		boolean result = false;
		Cursor c = null;
		try {
			String escapedPath = folderPath == null ? null : folderPath.replace("'", "''")
					.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
			// Uses the same escaped LIKE pattern as deletePhotosInAlbum, so both methods consider
			// the same rows.
			c = super.query("photo_id" + " like '" + escapedPath + "/%' escape '\\'");
			if (c == null) {
				result = false;
			}else if(c.getCount() <= 0){
				result = false;
			}else if(folderType==222||folderType==111){
				result = true;
			}else{
				//other type for root dir, need check if /mnt/sdcard1/abc@/xxx.jpg record exist.
				c.moveToFirst();
				do{
					String photoID = c.getString(c.getColumnIndex("photo_id"));
					String tmpFolderPath = photoID.substring(0, photoID.lastIndexOf(File.separatorChar));
					// Stops at the first row whose direct parent folder equals the album path,
					// compared without regard to case.
					if(tmpFolderPath.equalsIgnoreCase(folderPath)){
						result = true;
						break;
					}
				}while(c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while reading the cursor reports the folder as having no slideshow
			// photos.
			result = false;
		} finally {
			 if(c!=null){
				 c.close();
			 }
			 super.close();
		}
		Log.d(TAG, "checkIncludeSlideshowPhotos:"+folderPath+",result="+result);
		return result;
	}
}
