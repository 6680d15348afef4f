package com.soldarix.mail.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soldarix.lib.util.Log;

/**
 * Account table access. Call open() before any query and close() when finished, or db is null.
 */
public class AccountDatabaseAdapter {

  /** The Constant TAG. */
  private static final String TAG = "DBAdapter";

  /** The Constant DATABASE_NAME. */
  private static final String DATABASE_NAME = "account_database.db";

  /** The Constant DATABASE_TABLE. */
  private static final String DATABASE_TABLE = "UserAccount";

  /** The Constant DATABASE_CREATE. */
  private static final String DATABASE_CREATE = "create table UserAccount("
      + "user_id text primary key, user_pass text, full_name text, update_date text, "
      + "last_date NUMERIC, port_in text, host_in text, ssl_in INTEGER, port_out text,"
      + " host_out text, status_active text '0', ssl_out INTEGER, isSystemAccount INTEGER,"
      + " isSampleAccount INTEGER, mail_filter_mode INTEGER);";

  /** The context. */
  private final Context context;

  /** The DB helper. */
  private DatabaseHelper DBHelper;

  /** The db. */
  private SQLiteDatabase db;

  /**
   * Instantiates a new account database adapter.
   * 
   * @param ctx
   *          the ctx
   */
  public AccountDatabaseAdapter(Context ctx) {
    this.context = ctx;
    DBHelper = new DatabaseHelper(context);
  }

  /**
   * The Class DatabaseHelper.
   */
  private static class DatabaseHelper extends SQLiteOpenHelper {

    /** The Constant DATABASE_VERSION. */
    private static final int DATABASE_VERSION = 5;

    /**
     * Instantiates a new database helper.
     * 
     * @param context
     *          the context
     */
    DatabaseHelper(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
      db.execSQL(DATABASE_CREATE);
    }

    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase,
     * int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      Log.w(TAG,
          "Upgrading database from version " + oldVersion + " to " + newVersion
              + ", which will destroy all old data");
      // Drop and recreate: no data is carried over between versions.
      db.execSQL("DROP TABLE IF EXISTS UserAccount");
      onCreate(db);
    }

  }

  /**
   * Opens the database.
   * 
   * @return this adapter
   * @throws SQLException
   *           the sQL exception
   */
  // ---opens the database---
  public AccountDatabaseAdapter open() throws SQLException {
    // Reuses the helper's cached connection, so it may be called again without leaking.
    db = DBHelper.getWritableDatabase();
    return this;
  }

  /**
   * Close.
   */
  // ---closes the database---
  public void close() {
    // The helper closes first; the extra check covers a db that is still open after that.
    DBHelper.close();
    if ((db != null) && db.isOpen()) {
      db.close();
      db = null;
    }
  }

  /**
   * Gets the account by name.
   * 
   * @param userName
   *          the user name
   * @return the account by name
   */
  // ---get Account by User_name---
  public Cursor getAccountByName(String userName) {
    return db.query(DATABASE_TABLE, null, "user_id=?", new String[] {userName},
        null, null, null);
  }

  /**
   * Update account by name.
   * 
   * @param values
   *          the values
   * @param userName
   *          the user name
   * @return the long
   */
  // --- Update Account by Name ---
  public long updateAccountByName(ContentValues values, String userName) {
    return db.update(DATABASE_TABLE, values, "user_id=?", new String[] {userName});
  }

  /**
   * Update account.
   * 
   * @param values
   *          the values
   * @return the long
   */
  public long updateAccount(ContentValues values) {
    // No where clause, so every account row is updated.
    return db.update(DATABASE_TABLE, values, null, null);
  }

  /**
   * Gets the account active by account name.
   * 
   * @param userName
   *          the user name
   * @return the account active by account name
   */
  // --- Get Account Active by Account Name ---
  public Cursor getAccountActiveByAccountName(String userName) {
    // Returns a row only when this user is also marked active.
    return db.query(DATABASE_TABLE, new String[] {"user_id"}, "status_active=? AND user_id=?",
        new String[] {"1", userName}, null, null, null);
  }

  /**
   * Add account.
   * 
   * @param values
   *          the values
   * @return the long
   */
  // ---insert Account into the database---
  public long addAccount(ContentValues values) {
    // Wraps a single insert. insert() returns -1 on a failure such as a duplicate user_id, and the
    // transaction is still marked successful.
    db.beginTransaction();
    long rezult = db.insert(DATABASE_TABLE, null, values);
    db.setTransactionSuccessful();
    db.endTransaction();
    return rezult;
  }

  /**
   * Delete account by name.
   * 
   * @param userName
   *          the user name
   * @return the int
   */
  // ---Delete Account by userName---
  public int deleteAccountByName(String userName) {
    return db.delete(DATABASE_TABLE, "user_id=?", new String[] {userName});
  }

  /**
   * Gets the accounts.
   * 
   * @return the accounts
   */
  // ---retrieves all Account---
  public Cursor getAccounts() {
    return db.query(DATABASE_TABLE, null, null, null, null, null, null);
  }

  /**
   * Gets the account active.
   * 
   * @return the account active
   */
  // --- Get Active Accounts ---
  public Cursor getAccountActive() {
    // More than one row can come back if several accounts are marked active.
    return db.query(DATABASE_TABLE, null, "status_active=?", new String[] {"1"}, null, null, null);
  }

  /**
   * Update last date.
   * 
   * @param values
   *          the values
   * @return the int
   */
  public int updateLastDate(ContentValues values) {
    // Changes every row, exactly like updateAccount.
    return db.update(DATABASE_TABLE, values, null, null);
  }

}
