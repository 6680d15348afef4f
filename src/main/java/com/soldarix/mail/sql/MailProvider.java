/*
 * Serves a SQLite database of mails and their photos through a ContentProvider. Query, insert,
 * update and delete each first check for the storage card, which throws when it is missing, and
 * then take a handle from getDatabase. getDatabase creates the folders and opens or builds the
 * database through DatabaseHelper, and keeps the handle in mDB. Each URI is mapped to an integer
 * code by the static matcher, and every operation switches on that code to pick a table, join or
 * view; a code it does not handle does nothing. Writes that change rows notify the resolver, and
 * each query cursor is registered on its URI so observers see those changes.
 */
package com.soldarix.mail.sql;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.soldarix.lib.database.AdvancedSQLiteOpenHelper;
import com.soldarix.lib.util.Log;
import com.soldarix.mail.exception.DatabaseDeletedException;
import com.soldarix.mail.exception.NotFoundCardException;
import com.soldarix.mail.utils.Def;
import com.soldarix.mail.utils.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MailProvider extends ContentProvider {
    /**
     * Directory handed to DatabaseHelper; it starts as the same card path that getDatabase uses
     * when it checks whether the database file exists.
     */
    private static String DATABASE_PATH = Def.PATH_DATABASE_FOR_SDCARD;
    /**
     * Each group of URI codes starts on its own multiple of 4096 so codes from different groups
     * cannot collide; for example PHOTO_INFO_ID is 8192 + 1 = 8193 and DELETE_MAIL is 12288 + 3 =
     * 12291.
     */
    private static final int ACCOUNT_BASE = 0;
    private static final int MAIL_NEC_BASE = 4096;
    private static final int PHOTO_INFO_BASE = 8192;
    private static final int DELETE_BASE = 12288;
    private static final int PHOTO_INFO = PHOTO_INFO_BASE + 0;
    private static final int PHOTO_INFO_ID = PHOTO_INFO_BASE + 1;
    private static final int PHOTO_MAIL = PHOTO_INFO_BASE + 2;
    private static final int PHOTO_INFO_BY_SENDER = PHOTO_INFO_BASE + 3;
    private static final int PHOTO_MAIL_DETAIL = PHOTO_INFO_BASE + 4;
    private static final int DELETE_ACCOUNT = DELETE_BASE + 1;
    private static final int DELETE_ACCOUNT_ID = DELETE_BASE + 2;
    private static final int DELETE_MAIL = DELETE_BASE + 3;
    private static final int DELETE_MAIL_ID = DELETE_BASE + 4;
    private static final int DELETE_PHOTO_INFO = DELETE_BASE + 5;
    private static final int DELETE_PHOTO_INFO_ID = DELETE_BASE + 6;
    private static final int ACCOUNT = ACCOUNT_BASE + 0;
    private static final int ACCOUNT_USER_NAME = ACCOUNT_BASE + 1;
    private static final int MAIL_NEC = MAIL_NEC_BASE + 0;
    private static final int MAIL_NEC_ID = MAIL_NEC_BASE + 1;
    private static final int MAIL_NEC_MESSAGE_ID = MAIL_NEC_BASE + 2;
    private static final String TAG = "NECProvider";
    /**
     * Photo rows point at their mail through mail_id, which must not be null; the triggers below
     * use that column to keep photos and mails in step.
     */
    private static final String DATABASE_CREATE_PHOTO_INFO = "create table PhotoInfo(photo_id INTEGER " +
            "primary key autoincrement, photo_size text, photo_time NUMERIC, photo_path text, file_name text, selected INTEGER, geo_pos text, mail_id text not null, resolution text, account_id text, photo_unread INTEGER);";
    /**
     * mail_id is a text primary key, so inserting a second row with an existing mail_id fails,
     * db.insert returns -1, and insert hands back null.
     */
    private static final String DATABASE_CREATE_MAIL_NEC = "create table MailNEC (" +
            "mail_id text primary key, " +
            "mail_title text, " +
            "mail_content text, " +
            "receive_date text, " +
            "sender_name text, " +
            "sender_mail_addr text not null, " +
            "size text, " +
            "message_id text, " +
            "user_id text, " +
            "unread INTEGER);";

    // Query when delete record in table MailNEC
    private static final String DATABASE_CREATE_TRIGGER_MAIL_NEC =
            "CREATE TRIGGER MailNec_PhotoInfo_mail_id BEFORE DELETE " +
                    "ON MailNEC " +
                    "FOR EACH ROW BEGIN DELETE FROM PhotoInfo " +
                    "WHERE mail_id = OLD.mail_id; END;";

    /**
     * LEFT JOIN plus GROUP BY gives one row per mail: a mail with photos carries one of their
     * paths, a mail with none carries a null photo_path.
     */
    private static final String DATABASE_CREATE_VIEW_MAIL_PHOTO =
            "CREATE VIEW v_mail_photo AS " +
                    "SELECT MailNEC.*, PhotoInfo.photo_path as photo_path " +
                    "FROM MailNEC " +
                    "LEFT JOIN PhotoInfo ON MailNEC.mail_id = PhotoInfo.mail_id " +
                    "GROUP BY MAILNEC.mail_id;";
    // Deletes a mail once its last photo is deleted
    private static final String DATABASE_CREATE_TRIGGER_DELETE_MAIL =
            "CREATE TRIGGER [T_Delete_PhotoInfo] " +
                    "AFTER DELETE ON [PhotoInfo]  " +
                    "FOR EACH ROW " +
                    "BEGIN DELETE FROM MailNEC  " +
                    "WHERE ((SELECT COUNT(*) FROM PhotoInfo " +
                    "WHERE mail_id = OLD.mail_id) = 0)" +
                    "AND MailNEC.mail_id = OLD.mail_id; END";
    /**
     * The broadcast from notifyNotFoundSDCard carries both this action and the category below, so
     * a receiver's filter must match both.
     */
    public static final String ACT_NOT_FOUND_SDCARD = "com.soldarix.dpf.nec.mail.action.NotFoundSDCard";
    public static final String CATEGORY_NOT_FOUND_SDCARD = "com.soldarix.dpf.nec.mail.category.NotFoundSDCard";
    private static final UriMatcher sURIMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    /**
     * Public alias of the same matcher instance, so outside code that matches a URI gets the same
     * codes the provider switches on.
     */
    public static final UriMatcher uriMatcher = sURIMatcher;

    static {
        // A "#" segment matches only digits, so "userAccount/7" gives ACCOUNT_USER_NAME, while
        // "userAccount/abc" or any unregistered path gives NO_MATCH (-1), which no switch below
        // handles.
        sURIMatcher.addURI("com.soldarix.mail.provider", "userAccount",
                ACCOUNT);
        sURIMatcher.addURI("com.soldarix.mail.provider", "userAccount/#",
                ACCOUNT_USER_NAME);
        sURIMatcher.addURI("com.soldarix.mail.provider", "mailNec",
                MAIL_NEC);
        sURIMatcher.addURI("com.soldarix.mail.provider", "mailNec/#",
                MAIL_NEC_ID);
        sURIMatcher.addURI("com.soldarix.mail.provider", "messageId",
                MAIL_NEC_MESSAGE_ID);
        sURIMatcher.addURI("com.soldarix.mail.provider", "photoInfo",
                PHOTO_INFO);
        sURIMatcher.addURI("com.soldarix.mail.provider", "photoInfo/#",
                PHOTO_INFO_ID);
        sURIMatcher.addURI("com.soldarix.mail.provider", "photomail",
                PHOTO_MAIL);
        sURIMatcher.addURI("com.soldarix.mail.provider", "photomailbysender",
                PHOTO_INFO_BY_SENDER);
        sURIMatcher.addURI("com.soldarix.mail.provider", "photomaildetail",
                PHOTO_MAIL_DETAIL);
        sURIMatcher.addURI("com.soldarix.mail.provider", "deleteAccount/#",
                DELETE_ACCOUNT);
        sURIMatcher.addURI("com.soldarix.mail.provider", "deleteAccount/#/id",
                DELETE_ACCOUNT_ID);
        sURIMatcher.addURI("com.soldarix.mail.provider", "deleteMail/#",
                DELETE_MAIL);
        sURIMatcher.addURI("com.soldarix.mail.provider", "deleteMail/#/id",
                DELETE_MAIL_ID);
        sURIMatcher.addURI("com.soldarix.mail.provider", "deletePhoto/#",
                DELETE_PHOTO_INFO);
        sURIMatcher.addURI("com.soldarix.mail.provider", "deletePhoto/#/id",
                DELETE_PHOTO_INFO_ID);
    }

    /**
     * One cached handle shared by every call; it is read and replaced only inside the synchronized
     * getDatabase.
     */
    private SQLiteDatabase mDB;

    /**
     * Runs the asset as SQL, one statement at a time. Lines are gathered until one ends with ");",
     * then the gathered text runs as a single statement; "INSERT INTO t VALUES(1," followed by
     * "2);" runs once. Text after the last such line never runs. The catch sits outside the loop,
     * so the first failing statement stops all the statements after it, and the failure is only
     * printed.
     */
    private static void loadDataSample(SQLiteDatabase db, Context context) {
        Log.i(TAG, "Copy database from assert to Database_PhotoFrame");
        InputStream is = null;
        BufferedReader buf = null;
        try {
            is = context.getAssets().open("data_sample");
            buf = new BufferedReader(new InputStreamReader(is));
            String str;
            StringBuffer sql = new StringBuffer();
            while ((str = buf.readLine()) != null) {
                sql.append(str);
                sql.append(System.getProperty("line.separator"));
                if (str.endsWith(");")) {
                    db.execSQL(sql.toString());
                    sql = new StringBuffer();
                }
            }
            Log.i(TAG, "Copy database success!!!");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (buf != null) {
                try {
                    buf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Before the card and database checks pass, no table is touched. Only the three plain
     * collection URIs delete anything, using the caller's selection; every other code returns 0.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        if (Utility.NotFoundCard()) {
            throw new NotFoundCardException();
        }

        if (Utility.NotFoundDatabase()){
        	throw new DatabaseDeletedException();
        }
        
        int count = 0;
        int direction = uriMatcher.match(uri);
        final Context context = getContext();
        SQLiteDatabase db = getDatabase(context);
        switch (direction) {
            case ACCOUNT: {
                count = db.delete("UserAccount", selection, selectionArgs);
                break;
            }
            case MAIL_NEC: {
                count = db.delete("MailNEC", selection, selectionArgs);
                break;
            }
            case PHOTO_INFO: {
                count = db.delete("PhotoInfo", selection, selectionArgs);
                break;
            }

            default:
        }
        // A change is announced only when rows were removed, so observers of the URI are not woken
        // by a delete that did nothing.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * No MIME type is reported for any URI.
     */
    public String getType(Uri uri) {
        return null;
    }

    /**
     * db.insert returns the new rowid, or -1 on failure, so the rowId > 0 test guards the result
     * URI. For the mail table, whose key is a text mail_id, the number appended is SQLite's rowid,
     * not mail_id.
     */
    public Uri insert(Uri uri, ContentValues values) {

        if (Utility.NotFoundCard())
            throw new NotFoundCardException();

        // An unmatched URI or a failed insert returns null and sends no change notification.
        Uri insertedUri = null;

        int direction = sURIMatcher.match(uri);

        final Context context = getContext();
        SQLiteDatabase db = getDatabase(context);
        long rowId;
        switch (direction) {
            // Unlike delete and update, the notification goes to the new row's URI built from the
            // Def base URI, not to the URI that was passed in.
            case ACCOUNT:
                rowId = db.insert("UserAccount", "", values);
                if (rowId > 0) {
                    insertedUri = ContentUris.withAppendedId(
                            Def.ACCOUNT_CONTENT_URI, rowId);

                }
                break;
            case MAIL_NEC:
                rowId = db.insert("MailNEC", "", values);
                if (rowId > 0) {
                    insertedUri = ContentUris.withAppendedId(
                            Def.MAIL_CONTENT_URI, rowId);

                }
                break;
            case PHOTO_INFO:
                rowId = db.insert("PhotoInfo", "", values);
                if (rowId > 0) {
                    insertedUri = ContentUris.withAppendedId(
                            Def.PHOTO_CONTENT_URI, rowId);

                }

        }
        if (insertedUri != null) {
            getContext().getContentResolver().notifyChange(insertedUri, null);
        }
        return insertedUri;
    }

    /**
     * Does no setup at start; the database is opened later, on first use, by getDatabase.
     */
    public boolean onCreate() {
        return false;
    }

    /**
     * Returns null for any code not listed below. For the join cases the caller's projection and
     * selection must qualify mail_id with its table, since both tables have that column.
     */
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        if (Utility.NotFoundCard())
            throw new NotFoundCardException();

        Cursor c = null;
        int direction = sURIMatcher.match(uri);

        Context context = getContext();
        SQLiteDatabase db = getDatabase(context);

        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();

        switch (direction) {

            case ACCOUNT:
                // just get all account
                try {
                    sqlBuilder.setTables("UserAccount");

                    c = sqlBuilder.query(db, projection, selection,
                            selectionArgs, null, null, sortOrder);
                    // Registering the cursor on the request URI lets it learn of later
                    // notifyChange calls on that URI.
                    c.setNotificationUri(getContext().getContentResolver(), uri);
                } catch (SQLException e) {
                    Log.e(TAG, "Can not get account");
                    e.printStackTrace();
                }

                break;
            case MAIL_NEC:
                try {
                    // Mails are read from the view so each row carries a photo path
                    sqlBuilder.setTables("v_mail_photo");
                    c = sqlBuilder.query(db, projection, selection,
                            selectionArgs, null, null, sortOrder);
                    c.setNotificationUri(getContext().getContentResolver(), uri);
                } catch (SQLException e) {
                    Log.e(TAG, "Can not get mail");
                    e.printStackTrace();
                }
                break;
            case MAIL_NEC_MESSAGE_ID:
                try {
                    sqlBuilder.setTables("MailNEC");
                    c = sqlBuilder.query(db, projection, selection, selectionArgs, null,
                            null, sortOrder);
                    c.setNotificationUri(getContext().getContentResolver(), uri);
                } catch (SQLException e) {
                    Log.e(TAG, "Can not get mail");
                    e.printStackTrace();
                }
                break;
            // Selections here run straight on the photo table with no join, so only photo columns
            // are available.
            case PHOTO_INFO:
                try {
                    sqlBuilder.setTables("PhotoInfo");
                    c = sqlBuilder.query(db, projection, selection,
                            selectionArgs, null, null, sortOrder);
                    c.setNotificationUri(getContext().getContentResolver(), uri);
                } catch (SQLException e) {
                    Log.e(TAG, "Can not get photo info");
                    e.printStackTrace();
                }

                break;
            // Only photos that have a mail row appear; each row holds both the photo's and the
            // mail's columns.
            case PHOTO_MAIL:
                try {

                    sqlBuilder
                            .setTables("PhotoInfo INNER JOIN MailNEC ON PhotoInfo.mail_id=MailNEC.mail_id");
                    c = sqlBuilder.query(db, projection, selection,
                            selectionArgs, null, null, sortOrder);
                    c.setNotificationUri(getContext().getContentResolver(), uri);
                } catch (SQLException e) {
                    Log.e(TAG, "Can not get photo info");
                    e.printStackTrace();
                }
                break;
            // Mails with no photos still appear, with null photo columns, and a mail with several
            // photos appears once per photo.
            case PHOTO_MAIL_DETAIL:
                try {

                    sqlBuilder
                            .setTables("MailNEC LEFT JOIN PhotoInfo ON PhotoInfo.mail_id=MailNEC.mail_id");
                    c = sqlBuilder.query(db, projection, selection,
                            selectionArgs, null, null, sortOrder);
                    c.setNotificationUri(getContext().getContentResolver(), uri);
                } catch (SQLException e) {
                    Log.e(TAG, "Can not get photo info");
                    e.printStackTrace();
                }
                break;
            // Same join as PHOTO_MAIL; any filtering or ordering by sender comes from the caller's
            // selection and sortOrder.
            case PHOTO_INFO_BY_SENDER:
                try {

                    sqlBuilder
                            .setTables("PhotoInfo INNER JOIN MailNEC ON PhotoInfo.mail_id=MailNEC.mail_id");
                    c = sqlBuilder.query(db, projection, selection,
                            selectionArgs, null, null, sortOrder);
                    c.setNotificationUri(getContext().getContentResolver(), uri);
                } catch (SQLException e) {
                    Log.e(TAG, "Can not get photo info");
                    e.printStackTrace();
                }
                break;
            // Unlike the other cases this one has no try, so an SQLException reaches the caller;
            // the id in the URI is applied together with the caller's selection.
            case PHOTO_INFO_ID:
                sqlBuilder.setTables("PhotoInfo");
                // For "photoInfo/12" the clause is photo_id=12; parseId reads the last path
                // segment as a number.
                sqlBuilder.appendWhere("photo_id=" + ContentUris.parseId(uri));
                c = sqlBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);
                c.setNotificationUri(getContext().getContentResolver(), uri);
                break;

        }
        return c;

    }

    /**
     * Mirrors delete: only the three collection URIs are updated, any other code returns 0, and
     * observers of the given URI are notified only when some row changed.
     */
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        if (Utility.NotFoundCard()){
            throw new NotFoundCardException();
        }

        int direction = sURIMatcher.match(uri);
        final Context context = getContext();
        SQLiteDatabase db = getDatabase(context);

        int count = 0;

        switch (direction) {
            case ACCOUNT: {
                count = db.update("UserAccount", values, selection,
                        selectionArgs);
                break;
            }
            case MAIL_NEC: {
                count = db.update("MailNEC", values, selection, selectionArgs);
                break;
            }
            case PHOTO_INFO: {
                count = db.update("PhotoInfo", values, selection,
                        selectionArgs);
                break;
            }
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Static, so code with any Context can signal that the card is missing without going through
     * the provider.
     */
    public static void notifyNotFoundSDCard(Context context) {

        Intent broadCast = new Intent();
        broadCast.setAction(ACT_NOT_FOUND_SDCARD);
        broadCast.addCategory(CATEGORY_NOT_FOUND_SDCARD);
        context.sendBroadcast(broadCast);
    }

    /**
     * Synchronized so two threads cannot both find mDB missing and open two helpers at once.
     */
    public synchronized SQLiteDatabase getDatabase(Context context) {
        SQLiteDatabase db = null;
        if (Utility.NotFoundCard()) {

            Log.e(TAG, "SD Card is not mounted!");
            throw new NotFoundCardException();
        }

        // The file path is built from the Def constant, which matches DATABASE_PATH unless that
        // field has been changed.
        File nec_database = new File(Def.PATH_DATABASE_FOR_SDCARD + File.separator
                + "Database_PhotoFrame");

        // The cached handle is reused only while the database file still exists; if the file was
        // removed, a new helper opens and rebuilds it at the same path and replaces mDB, and the
        // old handle is closed once the new one is open.
        if (nec_database.exists() && mDB != null) {
            db = mDB;

        } else {
            // create folders contain attachments, database file and build
            // database.
            createFolderStore();

            try {

                // If getWritableDatabase throws, mDB is not reassigned, so the method returns the
                // previous handle, or null if none was ever opened. Callers then get a null
                // database.
                DatabaseHelper dbHelper = new DatabaseHelper(context, DATABASE_PATH,
                        "Database_PhotoFrame");
                SQLiteDatabase oldDB = mDB;
                mDB = dbHelper.getWritableDatabase();
                // The old handle is closed only after the new one is open and only when it is a
                // different object, so a reopen that gives back the same instance is not closed
                // under its callers.
                if (oldDB != null && oldDB != mDB) {
                    oldDB.close();
                }
                if (mDB != null) {
                    mDB.setLockingEnabled(true);
                }

            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage(), ex);
            }
            db = mDB;
        }
        return db;
    }

    /**
     * Creates the attachment folder and the database folder, with any missing parents, before the
     * helper opens a file inside them; folders that already exist are left alone.
     */
    private void createFolderStore() {
        File st_filePath = new File(Def.PATH_ATTACH_STORE);
        if (!st_filePath.exists()) {
            try {
                st_filePath.mkdirs();
            } catch (Exception e) {

                Log.e(TAG, "Can not create folder:");
                e.printStackTrace();
            }

        }
        File folder_database = new File(Def.PATH_DATABASE_FOR_SDCARD);
        if (!folder_database.exists()) {
            try {
                folder_database.mkdirs();
            } catch (Exception e) {

                Log.e(TAG, "Can not create folder:");
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the schema the first time the database file is created and rebuilds it on upgrade.
     */
    private static class DatabaseHelper extends AdvancedSQLiteOpenHelper {

        /**
         * Kept so onCreate can reach the app assets when it loads the sample data.
         */
        Context mContext;

        public DatabaseHelper(Context context, String databasePath,
                              String datbaseName) {
            // The null and 5 go to the base helper unchanged; onUpgrade receives the old and new
            // version numbers.
            super(context, databasePath, datbaseName, null, 5);
            mContext = context;

        }

        /**
         * Order matters here: both tables must exist before the trigger and the view that name
         * them. Sample rows load last, after the schema is complete. An SQLException is logged and
         * swallowed, so a half-built schema does not stop the database from opening.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            try {

                if (Utility.NotFoundCard()) {

                    throw new NotFoundCardException();
                }
                db.execSQL(DATABASE_CREATE_PHOTO_INFO);
                db.execSQL(DATABASE_CREATE_MAIL_NEC);

                db.execSQL(DATABASE_CREATE_TRIGGER_MAIL_NEC);
                db.execSQL(DATABASE_CREATE_VIEW_MAIL_PHOTO);
                db.execSQL(DATABASE_CREATE_TRIGGER_DELETE_MAIL);

                loadDataSample(db, mContext);
            } catch (SQLException e) {
                Log.e(TAG, e.getMessage());
                e.printStackTrace();
            }
        }

        /**
         * Drops every table, view and trigger and then runs onCreate again, so all stored mails,
         * photos and accounts are lost and the sample data is loaded again; IF EXISTS keeps a
         * missing object from stopping the drops.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading DB");
            db.execSQL("DROP TABLE IF EXISTS PhotoInfo;");
            db.execSQL("DROP TABLE IF EXISTS MailNEC;");
            db.execSQL("DROP TABLE IF EXISTS UserAccount;");

            db.execSQL("DROP VIEW IF EXISTS v_mail_photo;");
            db.execSQL("DROP TRIGGER IF EXISTS MailNec_PhotoInfo_mail_id;");
            db.execSQL("DROP TRIGGER IF EXISTS T_Delete_PhotoInfo;");


            onCreate(db);
        }

        /**
         * Overrides the base hook with nothing, so opening an existing database runs no extra
         * statements.
         */
        @Override
        public void onOpen(SQLiteDatabase db) {
        }

    }

}
