package jp.co.zallanor.yubee.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.soldarix.lib.database.AdvancedSQLiteOpenHelper;
import com.soldarix.lib.util.Log;

import java.io.File;
import java.util.ArrayList;

import jp.co.zallanor.yubee.utils.Def;

/**
 * Thumbnail cache stored in a database on the SD card.
 */
public class ThumbnailCacheDB {

    private static final String TAG = "ThumbnailCacheDB";

    private static final int    DATABASE_VERSION = 4;
    protected static final String   DATA_BASE_NAME   = "Thumbnail_Cache_DB";
    private static final String TABLE_NAME 			 = "thumbnail_cache_table";
    private static final String COL_FILE_PATH 		 = "file_path";
    private static final String COL_THUMBNAIL_DATA   = "thumbnail_data";
    private static final String COL_DETAIL_THUMBNAIL_DATA   = "detail_thumbnail_data";
    
    public static String SDCARD_DB_CASH_PATH               = Def.YUBEE_PATH_ROOT_SDCARD + File.separator + "databases";

    protected Context mContext;
    protected SQLiteDatabase mSQLDB;
    private DatabaseHelper mDBHelper;

    /**
     * Rows are keyed only by file_path, and nothing in the schema makes it unique, so repeated
     * saves for one path add extra rows; the getters read only the first matching row.
     */
    public static final String CREATE = "create table " + TABLE_NAME
    										  						+ " (_id integer primary key autoincrement, "
    										  						+ "file_path text, " 
    										  						+ "thumbnail_data BLOB, "
    										  						+ "detail_thumbnail_data BLOB); ";
    
    /**
     * Opens the database file under SDCARD_DB_CASH_PATH instead of the app's private database
     * directory, and sends create and upgrade to the outer class.
     */
    private class DatabaseHelper extends AdvancedSQLiteOpenHelper {

        public DatabaseHelper(Context context, String path, String name) {
            super(context, path, name, null, DATABASE_VERSION);
            Log.d("DatabaseHelper", "DatabaseHelper->name=" + name);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d("DatabaseHelper", "onCreate");
            onCreateDB(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            onUpgradeDB(db);
        }
    }

    protected void onCreateDB(SQLiteDatabase db) {
        db.execSQL(CREATE);
    }

    /**
     * This runs inside the helper's upgrade on the already open database, so the old table is
     * dropped on that connection before create runs.
     */
    protected void onUpgradeDB(SQLiteDatabase db) {

        Log.d(TAG, "onUpgrade DB");

        // drop the old table if it still exists, so a version change wipes the whole
        // thumbnail cache rather than migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        onCreateDB(db);

    }

    /**
     * Create the folder that holds the cache DB
     */
    private void createFolderStore(){

        File dirFolder = new File(SDCARD_DB_CASH_PATH);
        if(!dirFolder.exists()){
            // create folder Yubee store on SDCard
            try {
                // mkdirs reports failure by returning false, which is ignored here, so an
                // unmounted or read-only card shows up only later, when the database is opened.
                dirFolder.mkdirs();
            } catch (Exception e) {
                Log.e(TAG, "Can not create folder:");
                e.printStackTrace();
            }
        }
    }

    /**
     * Constructor
     *
     * @param context
     */
    public ThumbnailCacheDB(Context context) {

        mContext = context;

        // Create the DB folder if the DB file does not exist yet
        File DBFolder = new File(SDCARD_DB_CASH_PATH + File.separator + DATA_BASE_NAME);
        // The folder is created only when the database file is missing; once the file exists, its
        // folder must already exist.
        if(!DBFolder.exists()){
            // create folder Yubee store on SDCard
            createFolderStore();
        }


        // Only builds the helper; nothing is opened until open() is called.
        mDBHelper = new DatabaseHelper(mContext, SDCARD_DB_CASH_PATH, DATA_BASE_NAME);

    }

    /**
     * Open DataBase
     *
     * @return this instance
     * @throws SQLException
     */
    public ThumbnailCacheDB open() throws SQLException {
        // open() must run before any read or write method, since they all use mSQLDB directly and
        // would otherwise throw NullPointerException, which each method catches and reports as a
        // failure or null.
        mSQLDB = mDBHelper.getWritableDatabase();
        return this;
        
    }

    public boolean isOpen(){
        return mDBHelper.isOpen();
    }

    /**
     * Close DataBase
     */
    public void close() {
        // Any failure on close is swallowed so callers can call close() in a finally block without
        // extra handling.
        try {
            mDBHelper.close();

            if(mSQLDB != null  && mSQLDB.isOpen()) {
                mSQLDB.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * DB削除<br>
     */
    protected void deleteDatabase() {
        try {
            mSQLDB.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get DB Count
     *
     * @param tableName
     *            テーブル名
     * @return カウント数
     */
    protected int getCount(String tableName) {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = query(tableName, null); // count
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 対象テーブル名に新しいデータ追加
     *
     * @param values
     *            ContentValues
     * @return true:処理成功、false:処理失敗
     */
    protected boolean insert(ContentValues values) {
        return insert(getTableName(), values);
    }

    private String getTableName() {
        return TABLE_NAME;
    }

    /**
     * 対象テーブル名に新しいデータ追加
     *
     * @param tableName
     *            テーブル名
     * @param values
     *            ContentValues
     * @return true:処理成功、false:処理失敗
     */
    protected boolean insert(String tableName, ContentValues values) {
        try {
            long rowInserted = mSQLDB.insert(tableName, null, values);
            // SQLiteDatabase.insert returns -1 on failure, so any row id of 0 or more counts as
            // success.
            if (rowInserted >= 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * データ更新
     *
     * @param whereClause
     *            where構文
     * @return true:処理成功、false:処理失敗
     * @see update(String,ContentValues,String)
     */
    protected boolean update(ContentValues values, String whereClause) {
        return update(getTableName(), values, whereClause);
    }

    /**
     * データ更新
     *
     * @param tableName
     *            テーブル名
     * @param values
     *            ContentValues
     * @param whereClause
     *            where構文
     * @return true:処理成功、false:処理失敗
     */
    protected boolean update(String tableName, ContentValues values,
            String whereClause) {
        try {
            // The table name is fixed to TABLE_NAME whatever tableName is passed. The count is
            // never negative, so this returns true even when no row matched; a false result means
            // only that an exception was thrown.
            if (mSQLDB.update(TABLE_NAME, values, whereClause, null) >= 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * データr削除
     *
     * @param whereClause
     *            where構文
     * @return true:処理成功、false:処理失敗
     * @see delete(String,String)
     */
    protected boolean delete(String whereClause) {
        return delete(getTableName(), whereClause);
    }

    /**
     * データ削除
     *
     * @param tableName
     *            テーブル名
     * @param whereClause
     *            where構文
     * @return true:処理成功、false:処理失敗
     */
    protected boolean delete(String tableName, String whereClause) {
        boolean success = false;
        try {
            int deletedRowNum = mSQLDB.delete(tableName, whereClause, null);
            Log.d(TAG, "Numner of row is deleted :" + deletedRowNum);
            // Like update, this is true even when zero rows matched.
            if (deletedRowNum >= 0) {
                success = true;
            }

            // A null where clause means "delete all", so success is judged by whether the table is
            // really empty afterwards.
            if (whereClause == null) {
                int count = getCount(tableName);
                success = (count == 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * データを取得
     *
     * @param whereClause
     *            where構文
     * @return Cursor
     * @see query(String,String,String)
     */
    protected Cursor query(String whereClause) {
        String tableName = getTableName();
        return query(tableName, whereClause);
    }

    /**
     * データを取得
     *
     * @param tableName
     *            テーブル名
     * @param whereClause
     *            where構文
     * @return Cursor
     * @see query(String,String,String)
     */
    protected Cursor query(String tableName, String whereClause) {
        return query(tableName, whereClause, null);
    }

    /**
     * データを取得
     *
     * @param tableName
     *            テーブル名
     * @param whereClause
     *            where構文
     * @param orderBy
     *            sort条件
     * @return Cursor
     */
    protected Cursor query(String tableName, String whereClause, String orderBy) {
        Cursor cursor = null;
        try {
            String[] projection = null;  // select all columns
            // Returns null on error, so callers must check for null and must close the cursor they
            // get.
            cursor = mSQLDB.query(tableName, projection, whereClause,
                                  null, null, null, orderBy);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Returns this instance
     *
     * @return ThumbnailCacheDB
     */
    protected ThumbnailCacheDB getRoot() {
        return this;
    }

    /**
     * Quotes a value as an SQL string literal, escaping single quotes
     */
    private static String quoteSql(String value) {
        // Every WHERE clause in this class is built as a string literal, so this doubling of
        // quotes is what lets a path such as O'Brien.jpg match. A null value becomes the literal
        // 'null' and does not match an SQL NULL.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

	/**
	 * Get the small thumbnail data cached for a file
	 *
	 * @param file_path
	 * @return thumbnail data, or null if not cached
	 */
	public byte[] getByteData(String file_path){
		byte[] bytedata = null;
		Cursor cursor = null;
		try {
			String where = COL_FILE_PATH + "=" + quoteSql(file_path);
			String columns[] = {COL_THUMBNAIL_DATA};

			cursor = mSQLDB.query(TABLE_NAME, columns, where, null, null, null, null);

			// With duplicate rows for one path, only the first row's blob is returned; it may be
			// null if that row was saved with only the other size.
			if (cursor != null && cursor.getCount()> 0){

				cursor.moveToFirst();
				// getColumnIndex returns -1 if the column is missing, and getBlob would then
				// throw, so this method returns null in that case.
				bytedata = cursor.getBlob(cursor.getColumnIndex(COL_THUMBNAIL_DATA));

			}

		 }catch(Exception e){
			 e.printStackTrace();

		 }finally{
             if (cursor != null) {
                 cursor.close();
             }
		 }

		 // return
		 return bytedata;
	}

	/**
	 * Check whether a thumbnail is cached for a file
	 *
	 * @param file_path
	 * @return true if cached
	 */
	public boolean checkExistedThumb(String file_path){
		boolean exists = false;
		Cursor cursor = null;
		try {
			String where = COL_FILE_PATH + "=" + quoteSql(file_path);
			String columns[] = {COL_FILE_PATH};

			cursor = mSQLDB.query(TABLE_NAME, columns, where, null, null, null, null);

			if (cursor != null && cursor.getCount()> 0){
                exists = true;
            }

		 }catch(Exception e){
			 e.printStackTrace();

		 }finally{
             if (cursor != null) {
                 cursor.close();
             }
		 }

		 // return
		 return exists;
	}
	
	/**
	 * Get the detail thumbnail data cached for a file
	 *
	 * @param file_path
	 * @return detail thumbnail data, or null if not cached
	 */
	public byte[] getDetailByteData(String file_path){
		byte[] bytedata = null;
		Cursor cursor = null;
		try {
			String where = COL_FILE_PATH + "=" + quoteSql(file_path);
			String columns[] = {COL_DETAIL_THUMBNAIL_DATA};

			cursor = mSQLDB.query(TABLE_NAME, columns, where, null, null, null, null);

			if (cursor != null && cursor.getCount()> 0){

				cursor.moveToFirst();
				bytedata = cursor.getBlob(cursor.getColumnIndex(COL_DETAIL_THUMBNAIL_DATA));

			}

		 }catch(Exception e){
			 e.printStackTrace();

		 }finally{
             if (cursor != null) {
                 cursor.close();
             }
		 }

		 // return
		 return bytedata;
	}

	/**
	 * Save thumbnail into cache DB
	 * 
	 * @return true if inserted
	 */
	public boolean saveSmallThumbnailData(String filePath, byte[] thumbnailData) {
	    // Always inserts a new row and never replaces one, so calling any save twice for one path
	    // leaves duplicates; use the update methods once a row exists.
	    boolean success = false;
	    try {
	        ContentValues values = new ContentValues();
	        values.put(COL_FILE_PATH, filePath);
	        values.put(COL_THUMBNAIL_DATA, thumbnailData);
	        success = insert(TABLE_NAME, values);
	    } catch (Exception e) {
	        e.printStackTrace();
	        success = false;
	    }
	    return success;
	}
	
	/**
	 * Save detail thumbnail into cache DB
	 * 
	 * @return true if inserted
	 */
	public boolean saveDetailThumbnailData(String filePath, byte[] detailThumbnailData) {
        boolean success = false;
        try {
            ContentValues values = new ContentValues();
            values.put(COL_FILE_PATH, filePath);
            values.put(COL_DETAIL_THUMBNAIL_DATA, detailThumbnailData);
            success = insert(TABLE_NAME, values);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
	}
	
    /**
     * Save small and detail thumbnails into cache DB
     * 
     * @return true if inserted
     */
    public boolean saveThumbnailData(String filePath, byte[] smailThumbnailData, byte[] detailThumbnailData) {
        boolean success = false;
        try {
            ContentValues values = new ContentValues();
            values.put(COL_FILE_PATH, filePath);
            values.put(COL_THUMBNAIL_DATA, smailThumbnailData);
            values.put(COL_DETAIL_THUMBNAIL_DATA, detailThumbnailData);
            success = insert(TABLE_NAME, values);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }
	
	/**
	 * Update thumbnail data into cache DB
	 * 
	 * @return true if updated
	 */
	public boolean updateSmallThumbnailData(String filePath, byte[] smallThumbnailData) {
	    boolean success = false;
	    try {
	        String where = COL_FILE_PATH + "=" + quoteSql(filePath);
	        ContentValues values = new ContentValues();
	        values.put(COL_THUMBNAIL_DATA, smallThumbnailData);
	        // The update methods never create a row, and they return true even when no row exists
	        // for the path, so callers should check checkExistedThumb first.
	        success = update(TABLE_NAME, values, where);
	    } catch (Exception e) {
	        e.printStackTrace();
	        success = false;
	    }
	    return success;
	}
	
    /**
     * When move folder, update new folder path for thumbnail cache
     *
     * @param currentFilePath
     * @param newFilePath
     * @return true if updated
     */
    public boolean updateThumbnailsCachedByFilePath(String currentFilePath, String newFilePath){

        boolean success = false;

        try {

            // Matches the exact path only, so entries for files inside a moved folder keep their
            // old paths unless each file is updated.
            String where = COL_FILE_PATH + "=" + quoteSql(currentFilePath);

            ContentValues values = new ContentValues();
            values.put(COL_FILE_PATH, newFilePath);
            success = update(TABLE_NAME, values, where);

        }catch(Exception e){
            e.printStackTrace();

        }

        return success;
    }
    
	/**
	 * Update detail thumbnail data into cache DB
	 * 
	 * @return true if updated
	 */
	public boolean updateDetailThumbnailData(String filePath, byte[] detailThumbnailData) {
        boolean success = false;
        try {
            String where = COL_FILE_PATH + "=" + quoteSql(filePath);
            ContentValues values = new ContentValues();
            values.put(COL_DETAIL_THUMBNAIL_DATA, detailThumbnailData);
            success = update(TABLE_NAME, values, where);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
	}
	
    /**
     * Update small and detail thumbnail data into cache DB
     *
     * @return true if updated
     */
    public boolean updateThumbnailData(String filePath, byte[] smailThumbnailData, byte[] detailThumbnailData) {
        boolean success = false;
        try {
            String where = COL_FILE_PATH + "=" + quoteSql(filePath);
            ContentValues values = new ContentValues();
            values.put(COL_THUMBNAIL_DATA, smailThumbnailData);
            values.put(COL_DETAIL_THUMBNAIL_DATA, detailThumbnailData);
            success = update(TABLE_NAME, values, where);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Remove cache entries whose files no longer exist
     */
    public void sycCacheData() {
        
        boolean success = false;
        Cursor cursor = null;
        
        try {
            
            // Opens and closes the database on its own, so it must not be called while this
            // instance is already open for other work; the close in finally would close the
            // caller's connection too.
            open();
            
            // get all cached thumbnails
            cursor = query(TABLE_NAME, null, null);

            if (cursor != null && cursor.getCount() > 0) {

                // The cursor was fully read into its window when getCount ran, so deleting rows
                // during the loop does not change what is iterated here.
                while (cursor.moveToNext()) {

                   String filePath = cursor.getString(cursor.getColumnIndex(COL_FILE_PATH));
                   
                   // CHECK IF FILE EXIST IN SDCARD
                   File tumb = new File(filePath);
                   // A file on a card that is not currently mounted also counts as missing, so its
                   // cache entry is dropped as well.
                   if (!tumb.exists()) {
                      
                       // DELETE INFO IN DB IF MEDIA FILE DO NOT EXIST IN SDCARD
                       String whereClause = COL_FILE_PATH + "=" + quoteSql(filePath);
                       Log.w(TAG, "filePath:" + filePath);
                       Log.w(TAG, "This file is NOT EXIST, so delete it from DB cache");
           
                       success = delete(TABLE_NAME, whereClause);
                       Log.d(TAG, "Delete file from DB cache is:" + success);
                   }

                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
        	if (cursor != null)
        		cursor.close();
        	
            close();
        }
    }
    
    /**
     * Delete thumbnail cache by filePath
     */
    public void deleteThumbnailCacheByFilePath(String filePath) {
        Log.d(TAG, "deleteThumbnailCache");
        
        boolean success = false;
        
        try {

            String whereClause = COL_FILE_PATH + "=" + quoteSql(filePath);
            success = delete(TABLE_NAME, whereClause);
            
            Log.d(TAG, "Delete thumbnail cache of " + filePath + "is:" + success);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Delete thumbnail cache for a list of file paths
	 */
	public void deleteThumbnailCachePathList(ArrayList<String> pathDeletes) {
		Log.d(TAG, "deleteThumbnailCachePathList");

		boolean success = false;

		try {

		String pathList= "";

		// Builds a list like 'a','b','c'. An empty list yields IN (), which SQLite rejects, and
		// the exception is caught and only logged.
		for (int i = 0; i < pathDeletes.size(); i++){
			String pathDelele = pathDeletes.get(i);

			if (i==0){
				pathList += quoteSql(pathDelele);
			}else{
				pathList += "," + quoteSql(pathDelele);
			}


		}
			// Very long lists can go past SQLite's statement length limits; the failure is then
			// only logged.
			String whereClause = COL_FILE_PATH + " IN (" + pathList + ")";

            success = delete(TABLE_NAME, whereClause);

            Log.d(TAG, "Delete thumbnail when detele folder is:" + success);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
