package jp.co.zallanor.yubee.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.soldarix.lib.database.AdvancedSQLiteOpenHelper;
import com.soldarix.lib.util.Log;

/**
 * Controls the DB<br>
 *
 * @see YubeeDatabase(Context)
 */
public abstract class YubeeDatabase {

    private static final String TAG = "YubeeDatabase";

    protected Context mContext;
    protected SQLiteDatabase mSQLDB;
    private DatabaseHelper mDBHelper;

    /**
     * Builds the database with the name and version the subclass supplies, and sends create and
     * upgrade to the overridable hooks below.
     */
    private class DatabaseHelper extends AdvancedSQLiteOpenHelper {

        public DatabaseHelper(Context context, String path, String name) {
            // getDatabaseVersion is abstract and is called while the superclass constructor chain
            // is running, so a subclass must return a constant that does not depend on its own
            // fields.
            super(context, path, name, null, getDatabaseVersion());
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
    	Log.d(TAG, "onCreate DB, DB name=" + getDatabaseName() + ", table name=" + getTableName());
        db.execSQL(getTableCreationString());
    }

    /**
     * deleteDatabase works through mSQLDB, which is still null during the first open, because the
     * helper runs upgrade inside getWritableDatabase before open() assigns it. mSQLDB is therefore
     * pointed at the database being upgraded first, and the table is dropped before it is created.
     */
    protected void onUpgradeDB(SQLiteDatabase db) {

    	Log.d(TAG, "onUpgrade DB");

        // delete the table
        mSQLDB = db;
        deleteDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + getTableName());

        // re-create the table
        onCreateDB(db);
    }

    protected abstract String getTableCreationString();

    protected abstract String getDatabaseName();

    protected abstract int getDatabaseVersion();

    protected abstract String getTableName();

    protected abstract String[] getTableNames();

    /**
     * Constructor
     *
     * @param context
     */
    public YubeeDatabase(Context context) {

        mContext = context;

        // A null path means the helper's default location. getDatabaseName is called from the
        // constructor, so subclass fields are not yet set when it runs.
        mDBHelper = new DatabaseHelper(mContext, null, getDatabaseName());

    }

    /**
     * Open DataBase
     *
     * @return this instance
     * @throws SQLException
     */
    public YubeeDatabase open() throws SQLException {
        mSQLDB = mDBHelper.getWritableDatabase();
        return this;
    }

    /**
     * Close DataBase
     */
    public void close() {
        // Failures on close are swallowed so this can be called safely from a finally block.
        try {
            mDBHelper.close();

            if(mSQLDB != null  && mSQLDB.isOpen()) {
                mSQLDB.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Delete DB
     */
    protected void deleteDatabase() {

        String[] tableNames = getTableNames();
        // A subclass may return null to skip clearing tables. This removes rows only; the tables
        // themselves are not dropped.
        if (tableNames == null) {
            return;
        }

        for (int i = 0; i < tableNames.length; i++) {
            try {
                mSQLDB.delete(tableNames[i], null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get DB Count
     *
     * @return カウント数
     */
    protected int getCount() {
        String tableName = getTableName();
        return getCount(tableName);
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
        String tableName = getTableName();
        return insert(tableName, values);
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
            // insert returns -1 on failure, so any row id of 0 or more means success.
            if (rowInserted >= 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * データ削除
     *
     * @param whereClause
     *            where構文
     * @return true:処理成功、false:処理失敗
     * @see delete(String,String)
     */
    protected boolean delete(String whereClause) {
        String tableName = getTableName();
        return delete(tableName, whereClause);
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

            // The count is never negative, so this is true even when no row matched.
            if (deletedRowNum >= 0) {
                success = true;
            }

            // When the where clause is null, success means the table is empty afterwards.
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
            // Returns null on error; callers must check for null and close the cursor.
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
     * @return YubeeDatabase
     */
    protected YubeeDatabase getRoot() {
        return this;
    }


}
