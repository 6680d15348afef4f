/*
 * Keeps two lists of folder paths, excluded and hidden, in two tables of one SQLite database, each
 * table holding a text path column beside an autoincrement id. A caller constructs the object,
 * calls open() to get a writable database into mSQLDB, then uses the save, check, list and update
 * methods, and calls close() when done; every data method goes through mSQLDB, so open() must come
 * first. Each update method replaces a whole table with the given list. For the hidden list it
 * also calls FileUtils to delete .nomedia files for the old rows and create them for the new ones,
 * first mapping album paths onto real folders.
 */
package jp.co.zallanor.yubee.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.soldarix.lib.database.AdvancedSQLiteOpenHelper;
import com.soldarix.lib.util.FileUtils;
import com.soldarix.lib.util.Log;

import java.io.File;
import java.util.ArrayList;

import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.utils.Def;

public class ExcludedHiddenFoldersDB {
    protected Context mContext;
    /**
     * Null until open() assigns the helper's writable database.
     */
    protected SQLiteDatabase mSQLDB;
    private DatabaseHelper mDBHelper;
    private static final String TAG = "ExcludedHiddenFoldersDB";
    /**
     * Read only in the constructor and passed to the helper as its path, so it must be set before
     * an instance is built; a later assignment does not affect existing instances.
     */
    public static String SDCARD_DB_CASH_PATH = null;
    protected static final String DATA_BASE_NAME = "Excluded_Hidden_Folders_DB";
    /**
     * Given to the helper; raising it triggers onUpgrade, which empties both tables.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String EXCLUDED_TABLE_NAME = "excluded_folders_table";
    private static final String HIDDEN_TABLE_NAME = "hidden_folders_table";
    private static final String COL_FILE_PATH = "file_path";
    /**
     * Single column, so getString(0) in the list methods reads file_path; INDEX_PATH is that
     * position.
     */
    public static final String[] PROJECTION = new String[] {
        COL_FILE_PATH
    };

    /**
     * file_path has no unique constraint, so saving the same path twice stores two rows; the check
     * methods use distinct queries.
     */
    public static final String CREATE_EXCLUDED_TABLE = "create table " + EXCLUDED_TABLE_NAME + " (_id integer primary key autoincrement, "
    + COL_FILE_PATH + " text" + ");";

    public static final String CREATE_HIDDEN_TABLE = "create table " + HIDDEN_TABLE_NAME + " (_id integer primary key autoincrement, "
    + COL_FILE_PATH + " text" + ");";

    public static final byte INDEX_PATH = 0;

    /**
     * Runs from the helper's onCreate and from onUpgradeDB, leaving both tables present in the
     * given database.
     */
    protected void onCreateDB(SQLiteDatabase db) {
        db.execSQL(CREATE_EXCLUDED_TABLE);
        db.execSQL(CREATE_HIDDEN_TABLE);
    }

    protected void onUpgradeDB(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        Log.d(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // Both folder tables are dropped, then onCreateDB creates them
        // again.
        db.execSQL("DROP TABLE IF EXISTS " + EXCLUDED_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + HIDDEN_TABLE_NAME);
        onCreateDB(db);
    }

    /**
     * Non-static inner class so its callbacks can reach the outer onCreateDB and onUpgradeDB; it
     * passes a null cursor factory and DATABASE_VERSION.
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
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");
            onUpgradeDB(db, oldVersion, newVersion);
        }
    }

    public ExcludedHiddenFoldersDB(Context context) {
        mContext = context;
        // Only builds the helper; no database is opened until open().
        mDBHelper = new DatabaseHelper(mContext, SDCARD_DB_CASH_PATH, DATA_BASE_NAME);
    }

    public ExcludedHiddenFoldersDB open() throws SQLException {
        // Returns this so construction and opening chain, as in new
        // ExcludedHiddenFoldersDB(context).open().
        mSQLDB = mDBHelper.getWritableDatabase();
        return this;
    }

    public boolean isOpen() {
       return mDBHelper.isOpen();
    }

    public void close() {
        // The helper is closed first, then the held database if still open; any exception is
        // swallowed, so close() never throws.
        try {
            mDBHelper.close();
            if (mSQLDB != null && mSQLDB.isOpen()) {
                mSQLDB.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Counts by fetching every row of the table; a null cursor or an exception yields 0.
     */
    protected int getCount(String tableName) {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = query(tableName, null);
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

    protected boolean insert(String tableName, ContentValues values) {
        try {
            // SQLiteDatabase.insert returns -1 on error and the new row id otherwise, so >= 0
            // means a row was added.
            if (mSQLDB.insert(tableName, null, values) >= 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    protected boolean update(String tableName, ContentValues values,
            String whereClause) {
        try {
            // update returns the number of rows changed, so an update matching zero rows still
            // returns true; only an exception gives false. The whereClause takes no bound
            // arguments, so values must be written into it.
            if (mSQLDB.update(tableName, values, whereClause, null) >= 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * A null whereClause deletes every row; success is then recomputed by counting, e.g. a 3-row
     * table gives affectedRow 3 and getCount 0, so true.
     */
    protected boolean delete(String tableName, String whereClause) {
        // delete all records if the whereClause passed in is null
        Log.d(TAG, "delete-tableName:" + tableName + " whereClause: " + whereClause);
        boolean success = false;
        try {
            int affectedRow = mSQLDB.delete(tableName, whereClause, null);
            Log.d(TAG, "Numner of row is deleted :" + affectedRow);

            if (affectedRow >= 0) {
                success = true;
            }
            // if we are trying to delte all then it must be zero record in the table
            if (whereClause == null) {
                success = (getCount(tableName) == 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Unlike delete(), exceptions propagate; both update methods catch them.
     */
    private void deleteAllRows(String tableName) {
        mSQLDB.delete(tableName, null, null);
    }

    protected Cursor query(String tableName, String whereClause) {
        return query(tableName, whereClause, null);
    }

    /**
     * Returns all columns, or null if the query throws, so callers must null-check and close the
     * cursor.
     */
    protected Cursor query(String tableName, String whereClause, String sort) {
        Cursor cursor = null;
        try {
            cursor = mSQLDB.query(tableName, null,
                    whereClause, null, null, null, sort);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * return root node i.e. the ExcludedHiddenFoldersDB
     *
     * @return root node
     */
    protected ExcludedHiddenFoldersDB getRoot() {
        return this;
    }

    /**
     * save folder path exclude to database
     *
     * @param filePath
     */
    public boolean savePathToExcludedTable(String filePath) {
        boolean result = false;
        try {
            ContentValues values = new ContentValues();
            //Save path exclude
            values.put(COL_FILE_PATH, filePath);
            // insert() reports failure as false, so an exception is rarely what produces false
            // here.
            result = insert(EXCLUDED_TABLE_NAME, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Return all folder path exclude
     * @return cursor
     */
    public Cursor getAllFromExcludedTable() {
        // Exceptions are not caught here; the caller owns the returned cursor and must close it.
        return mSQLDB.query(EXCLUDED_TABLE_NAME, PROJECTION, null, null, null, null, null);
    }

    /**
     * Get list all folder exclude from excluded folder table.
     */
    public ArrayList<String> getAllExcludedFolder() {
        ArrayList<String> pathList = new ArrayList<String>();
        Cursor c = null;
        try {
            c = getAllFromExcludedTable();
            if (c == null) {
                Log.d(TAG, "cursor is null");
                return pathList;
            }
            // An empty table returns an empty list, never null.
            if (c.getCount() == 0) {
                Log.d(TAG, "count is 0");
                return pathList;
            }

            // The count check above guarantees a first row, so the do-while reads at least one
            // value.
            c.moveToFirst();
            do {
                String path = c.getString(0);
                Log.d(TAG, "path: " + path);
                pathList.add(path);
            } while (c.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        Log.d(TAG, "path list: " + pathList.toString());
        return pathList;
    }

    /**
     * Check folder path to be existed in excluded folder table.
     * @param path
     * */
    public boolean checkPathExistedInExcludedTable(String path) {
        boolean checked = false;
        Cursor c = null;
        try {
            // The path is bound as a parameter, so apostrophes in it need no quoting; SQLite's
            // default text comparison makes the match exact and case-sensitive. Errors return
            // false.
            c = mSQLDB.query(true, EXCLUDED_TABLE_NAME, PROJECTION, COL_FILE_PATH
                    + "=?", new String[] { path }, null, null, null, null);
            if (c != null && c.getCount() > 0) {
                checked = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return checked;
    }

    /**
     * update list excluded folder to database.
     * @param pathList
     */
    public void updateExcludedTable(ArrayList<String> pathList) {
        // A null list leaves the table untouched; an empty list clears it.
        if (pathList != null) {
            try {
                deleteAllRows(EXCLUDED_TABLE_NAME);
                for (int index = 0; index < pathList.size(); index++ ) {
                    String pathTmp = pathList.get(index);
                    // Only null entries are skipped here; empty strings are stored, unlike in
                    // updateHiddenTable.
                    if (pathTmp != null ) {
                        savePathToExcludedTable(pathTmp);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Check folder path to be existed in hidden folder table.
     * @param path
     */
    public boolean checkPathExistedInHiddenTable(String path) {
        boolean checked = false;
        Cursor c = null;
        try {
            c = mSQLDB.query(true, HIDDEN_TABLE_NAME, PROJECTION, COL_FILE_PATH
                    + "=?", new String[] { path }, null, null, null, null);
            if (c != null && c.getCount() > 0) {
                checked = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return checked;
    }

    /**
     * Save folder path hidden
     *
     * @param filePath
     */
    public boolean savePathToHiddenTable(String filePath) {
        boolean result = false;
        try {
            ContentValues values = new ContentValues();
            //Save path hidden
            values.put(COL_FILE_PATH, filePath);
            result = insert(HIDDEN_TABLE_NAME, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Return all folder path hidden
     * @return cursor
     */
    public Cursor getAllFromHiddenTable() {
        return mSQLDB.query(HIDDEN_TABLE_NAME, PROJECTION, null, null, null, null, null);
    }

    /**
     * Get list all folder hidden from hidden folder table.
     */
    public ArrayList<String> getAllHiddenFolder() {
        ArrayList<String> pathList = new ArrayList<String>();
        Cursor c = null;
        try {
            c = getAllFromHiddenTable();
            if (c == null) {
                Log.d(TAG, "cursor is null");
                return pathList;
            }
            if (c.getCount() == 0) {
                Log.d(TAG, "count is 0");
                return pathList;
            }

            c.moveToFirst();
            do {
                String path = c.getString(0);
                Log.d(TAG, "path: " + path);
                pathList.add(path);
            } while (c.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        Log.d(TAG, "path list: " + pathList.toString());
        return pathList;
    }

    /**
     * update list hidden folder to database.
     * @param pathList
     */
    public void updateHiddenTable(ArrayList<String> pathList) {
        if (pathList != null) {
            try {
                // Must run before deleteAllRows: it reads the old hidden rows to find their
                // .nomedia files, so after clearing the table those files would never be removed.
                deleteAllNomediaFile();
                deleteAllRows(HIDDEN_TABLE_NAME);
                for (int index = 0; index < pathList.size(); index++ ) {
                    String pathTmp = pathList.get(index);
                    if (pathTmp != null && !pathTmp.equalsIgnoreCase("")) {
                        // The original path is stored before remapping, so the row keeps the album
                        // path while the .nomedia file goes into the mapped folder.
                        savePathToHiddenTable(pathTmp);
                        // virtual album paths map to the real folder that gets the .nomedia file
                        if (pathTmp.equalsIgnoreCase(Def.PATH_ROOT + File.separator + mContext.getResources().getString(R.string.label_allphotos)) 
                                || pathTmp.contains(Def.PATH_ROOT + File.separator + mContext.getResources().getString(R.string.label_others))) {
                            // Example: PATH_ROOT + "/" + the allphotos label, or any path
                            // containing PATH_ROOT + "/" + the others label, becomes PATH_ROOT;
                            // PATH_DCIM + "/" + the camerashot label becomes PATH_DCIM; other
                            // paths are unchanged. Labels come from string resources, so matching
                            // follows the current resource configuration.
                            pathTmp = Def.PATH_ROOT; 
                        } else if (pathTmp.equalsIgnoreCase(Def.PATH_DCIM + File.separator + mContext.getResources().getString(R.string.label_camerashot))) {
                            pathTmp = Def.PATH_DCIM;
                        }
                        // Several album paths can map to the same folder, so this may be called
                        // more than once for one folder.
                        FileUtils.createFileNomediaInPath(pathTmp);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * delete all nomedia file
     */
    private void deleteAllNomediaFile() {
        // Reads the current hidden table, so it needs the open database; a read error yields an
        // empty list and nothing is deleted.
        ArrayList<String> hiddenFolderList = getAllHiddenFolder();
        if (hiddenFolderList != null && hiddenFolderList.size() > 0) {
            for (int index = 0; index < hiddenFolderList.size(); index++ ) {
                String pathTmp = hiddenFolderList.get(index);
                if (pathTmp != null && !pathTmp.equalsIgnoreCase("")) {
                    // Same mapping as updateHiddenTable, so the file removed is the one created
                    // for that row.
                    if (pathTmp.equalsIgnoreCase(Def.PATH_ROOT + File.separator + mContext.getResources().getString(R.string.label_allphotos)) 
                            || pathTmp.contains(Def.PATH_ROOT + File.separator + mContext.getResources().getString(R.string.label_others))) {
                        pathTmp = Def.PATH_ROOT; 
                    } else if (pathTmp.equalsIgnoreCase(Def.PATH_DCIM + File.separator + mContext.getResources().getString(R.string.label_camerashot))) {
                        pathTmp = Def.PATH_DCIM;
                    }
                    FileUtils.deleteFileNomediaInPath(pathTmp);
                }
            }
        }
    }
}
