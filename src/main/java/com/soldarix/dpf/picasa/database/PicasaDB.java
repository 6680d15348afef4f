/*
 * Wraps one SQLite database holding Picasa account rows and per-user photo bookkeeping. open must
 * run before any other query method, since it sets the db handle they all use; close releases both
 * the helper and that handle. Account rows come in two kinds told apart by the auth column: rows
 * with an auth value are handled by the user-account methods and rows with null auth by the
 * friend-account methods, and the add, update and delete methods keep that split by scanning all
 * rows and matching on user_id plus auth. PhotoInfo records which photo IDs a user has already
 * seen, while PhotoInfoNew lists newly found photos with album and publish date.
 */
package com.soldarix.dpf.picasa.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soldarix.dpf.picasa.data.PicasaAccount;
import com.soldarix.lib.util.Log;
import com.soldarix.mail.controller.EncryptionHelper;

import java.util.Date;

public class PicasaDB
{
  private String TAG = "PicasaDB";
  // Tables in database
  private static final String DATABASE_NAME = "picasa_db";
  private static final String USER_ACCOUNT_TABLE = "picasa_user_account";
  private static final String PHOTO_INFO_TABLE = "PhotoInfo";
  private static final String PHOTO_INFO_NEW_TABLE = "PhotoInfoNew";
  // Database version
  private static final int DATABASE_VERSION = 1;
  // Fields in picasa_user_account table
  private static final String USER_ACCOUNT_CREATE = "create table " + USER_ACCOUNT_TABLE + "(_id "
      + "integer primary key autoincrement, " + "user_id text, " + "user_name text, "
      + "user_pass text, " + "auth text," + "full_name text, " + "thumbnail text, "
      + "update_date text, " + "selected_for_user_list integer, " + "selected integer, "
      + "last_date number '0');";
  // Fields in Photo table
  private static final String PHOTO_INFO_CREATE = "create table " + PHOTO_INFO_TABLE
      + "(user_name TEXT, photo_id TEXT, album_id TEXT, PRIMARY KEY (user_name,photo_id));";
  /**
   * This table, like PhotoInfo, is keyed on (user_name, photo_id), so inserting the same photo
   * twice for one user fails and insert returns -1.
   */
  private static final String PHOTO_INFO_NEW_CREATE = "create table " + PHOTO_INFO_NEW_TABLE
      + "(user_name TEXT, photo_id TEXT, album_id TEXT, album_name TEXT, publish_date TEXT, PRIMARY KEY (user_name,photo_id));";
  // Trigger
  private static final String DATABASE_CREATE_TRIGGER_DELETE_ACCOUNT = "CREATE TRIGGER [T_DELETE_ACCOUNT] BEFORE DELETE ON " + USER_ACCOUNT_TABLE
      + " FOR EACH ROW BEGIN "
      + " DELETE FROM " + PHOTO_INFO_TABLE + " WHERE " + PHOTO_INFO_TABLE + ".user_name = OLD.user_name; "
      + "END;";
  // Query Values
  private static final String[] QueriedValues = { "_id", "user_id", "user_name", "user_pass", "auth",
      "thumbnail", "update_date", "full_name", "selected", "selected_for_user_list", "last_date" };
  // member
  private final Context context;
  /**
   * Created in the constructor; SQLiteOpenHelper opens or creates the file only on the first
   * getWritableDatabase call.
   */
  private DatabaseHelper DBHelper;
  /**
   * Null until open runs; every query and update method dereferences it.
   */
  private SQLiteDatabase db;

  public PicasaDB(Context ctx)
  {
    this.context = ctx;
    DBHelper = new DatabaseHelper(context);
  }
  /**
   * Runs DatabaseHelper.onCreate when the database file is new and throws SQLException if it
   * cannot be opened. Returns this so construction and opening can be chained.
   */
  public PicasaDB open() throws SQLException
  {
    db = DBHelper.getWritableDatabase();

    return this;
  }

  /**
   * Any exception while closing is printed and swallowed. The db field stays set after closing, so
   * open must be called again before the object is reused.
   */
  public void close()
  {
    try
    {
      DBHelper.close();
      if(db != null && db.isOpen()) {
        db.close();
      }

    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Replaces rather than duplicates: looks up rows by user ID and auth (or by user ID alone when
   * auth is null), deletes the first match, then inserts acc as a new row with a fresh _id. If
   * several rows match, only the first is deleted. A null user ID skips the lookup and still
   * inserts. Returns false for a null acc, otherwise the insert's success.
   */
  public boolean addUserAccount(PicasaAccount acc)
  {
    Log.d(TAG, "try to add new owner acc, check existing or not");
    if (acc != null)
    {
      Cursor cusor = getAccount(acc.getUserID(), acc.getAuth());
      if (cusor != null && cusor.getCount() > 0 && cusor.moveToFirst())
      {
        // delete existing account
        Log.d(TAG, "this acc is existed, delete it frist and add later");
        String key = cusor.getString(cusor.getColumnIndex("_id"));
        deleteAccount(key);
      }
      if (cusor != null)
      {
        cusor.close();
      }
      Log.d(TAG, "start add db");
      return insertAccount(acc);
    }
    return false;
  }

  /**
   * Adds or refreshes a friend entry by scanning all rows for acc's user ID; a matching row with
   * null auth leads to updateAccount, which rewrites every matching friend row. A match whose auth
   * is set does not count, so a friend sharing an ID with a user row is still inserted, as it is
   * when the table is empty. acc's user ID must be non-null, since equals is called on it.
   */
  public void addFriendAccount(PicasaAccount acc)
  {
    Cursor cur = getAllAccounts();
    boolean isUpdated = false;
    if (acc != null)
    {
      if (cur != null && cur.moveToFirst())
      {
        do
        {
          cur.getString(cur.getColumnIndex("_id"));
          String user_id = cur.getString(cur.getColumnIndex("user_id"));
          String getUser_id = acc.getUserID();
          if (getUser_id.equals(user_id))
          {
            String auth = cur.getString(cur.getColumnIndex("auth"));
            if (auth == null)
            {
              // Once set, the flag stays true, so every later row with the same user ID also
              // triggers updateAccount, including one with an auth value.
              isUpdated = true;
            }
            if (isUpdated)
            {
              updateAccount(acc);
            }
            Log.d(TAG, "User exists");
          }
        }
        while (cur.moveToNext());
        if (!isUpdated)
        {
          insertAccount(acc);
        }
      }
      else
      {
        insertAccount(acc);
      }

    }
    if (cur != null)
    {
      cur.close();
    }
  }

  /**
   * Inserts acc as a new row; the password column holds EncryptionHelper's Base64 encryption of
   * it. selected_for_user_list becomes 1 when acc is either marked for the user list or selected,
   * and in the selected case acc itself is also marked, so the caller's object changes. Returns
   * false when SQLite reports -1.
   */
  public boolean insertAccount(PicasaAccount acc)
  {
    ContentValues initialValues = new ContentValues();
    initialValues.put("user_id", acc.getUserID());
    initialValues.put("user_name", acc.getUserName());
    initialValues.put("user_pass", EncryptionHelper.getInstance().encryptBase64ToString(acc.getPassWord()));
    initialValues.put("auth", acc.getAuth());
    initialValues.put("full_name", acc.getDisplayName());
    initialValues.put("thumbnail", acc.getThumbnail());
    initialValues.put("update_date", acc.getUpdateDate());
    initialValues.put("selected", acc.getSelectedInt());
    int isSelectedForUserListValue = 0;
    if (acc.isSelectedForUserList())
    {
      isSelectedForUserListValue = 1;
    }
    if (acc.isSelected())
    {
      isSelectedForUserListValue = 1;
      acc.setSelectedForUserList(true);
    }
    initialValues.put("selected_for_user_list", isSelectedForUserListValue);
    // last_date is written as epoch milliseconds only when a date exists; otherwise the column is
    // left out of the insert.
    Date lastDatePhoto = acc.getLastDatePhoto();
    if (lastDatePhoto != null)
    {
      initialValues.put("last_date", lastDatePhoto.getTime());
    }
    return db.insert(USER_ACCOUNT_TABLE, null, initialValues) < 0 ? false : true;
  }

  /**
   * Returns every account row with the QueriedValues columns, which callers read by name through
   * getColumnIndex; callers must close the cursor.
   */
  public Cursor getAllAccounts()
  {
    return db.query(USER_ACCOUNT_TABLE, QueriedValues, null, null, null, null, null);
  }

  public Cursor getAccountsInUserList()
  {
    String where = "selected_for_user_list" + " = 1";
    return db.query(USER_ACCOUNT_TABLE, QueriedValues, where, null, null, null, null);
  }

  /**
   * Matches on user_id and auth when both are given, on user_id alone when auth is null, and
   * returns null without querying when user_id is null, so callers must null-check the result.
   * Example: arguments ("u1", null) build "user_id=?" with the single argument "u1".
   */
  public Cursor getAccount(String user_id, String auth)
  {
    Cursor cur = null;
    String where = "";
    String[] whereArgs;
    if (user_id != null && auth != null)
    {
      where = "user_id" + "=? and " + "auth" + "=?";
      whereArgs = new String[] { user_id, auth };
    }
    else if (user_id == null)
    {
      return cur;
    }
    else
    {
      where = "user_id" + "=?";
      whereArgs = new String[] { user_id };
    }
    cur = db.query(USER_ACCOUNT_TABLE, QueriedValues, where, whereArgs, null, null, null);

    return cur;
  }

  /**
   * Deletes every account row, firing the delete trigger for each, and reports whether any row was
   * removed.
   */
  public boolean deleteAllRecord()
  {
    int res = db.delete(USER_ACCOUNT_TABLE, null, null);
    return res > 0;
  }

  /**
   * Takes the _id as text; the int overload below does the same after String.valueOf.
   */
  public boolean deleteAccount(String key)
  {
    return db.delete(USER_ACCOUNT_TABLE, "_id" + " = ?", new String[] { key }) > 0;
  }

  /**
   * Deletes every row whose user_id matches the account's and whose auth is non-null, leaving
   * friend rows with the same ID. The result reflects only the last deletion attempted, and is
   * false when nothing matched.
   */
  public boolean deleteUserAccount(PicasaAccount account)
  {
    Cursor cur = getAllAccounts();
    boolean res = false;
    if (cur != null && cur.moveToFirst())
    {
      do
      {
        String userID = cur.getString(cur.getColumnIndex("user_id"));
        if (userID != null && userID.equals(account.getUserID()))
        {
          String auth = cur.getString(cur.getColumnIndex("auth"));
          if (auth != null)
          {
            String key = cur.getString(cur.getColumnIndex("_id"));
            res = deleteAccount(key);
          }
        }
      }
      while (cur.moveToNext());
    }
    cur.close();
    return res;
  }

  /**
   * Mirror of deleteUserAccount for friend rows: deletes matches whose auth is null and keeps user
   * rows with the same ID.
   */
  public boolean deleteFriendAccount(PicasaAccount account)
  {
    Cursor cur = getAllAccounts();
    boolean res = false;
    if (cur != null && cur.moveToFirst())
    {
      do
      {
        String userID = cur.getString(cur.getColumnIndex("user_id"));
        if (userID != null && userID.equals(account.getUserID()))
        {
          String auth = cur.getString(cur.getColumnIndex("auth"));
          if (auth == null)
          {
            String key = cur.getString(cur.getColumnIndex("_id"));
            res = deleteAccount(key);
          }
        }
      }
      while (cur.moveToNext());
    }
    cur.close();
    return res;
  }

  public boolean deleteAccount(int key)
  {
    return db.delete(USER_ACCOUNT_TABLE, "_id" + " = ?", new String[] { String.valueOf(key) }) > 0;
  }



  /**
   * Rewrites, through updateValueAccount, every row with a non-null auth whose user_id equals the
   * given account's. Returns false for a null account or when nothing matched, otherwise the
   * result of the last update.
   */
  public boolean updateUserAccount(PicasaAccount userAccount)
  {
    Cursor cur = getAllAccounts();
    boolean res = false;
    if (cur == null)
    {
      Log.e(TAG, "updateUserAccount fail, cursor is null");
      return res;
    }
    if (userAccount != null && cur != null && cur.moveToFirst())
    {
      do
      {
        String auth = cur.getString(cur.getColumnIndex("auth"));
        String userID = cur.getString(cur.getColumnIndex("user_id"));
        if (auth != null && userID != null && userID.equals(userAccount.getUserID()))
        {
          String key = cur.getString(cur.getColumnIndex("_id"));
          res = updateValueAccount(userAccount, key);
        }
      }
      while (cur.moveToNext());
    }
    cur.close();
    return res;
  }

  /**
   * Friend counterpart of updateUserAccount: a null user ID returns false before any query, and
   * only rows with null auth are rewritten.
   */
  public boolean updateFriendAccount(PicasaAccount friendAccount)
  {
    if (friendAccount.getUserID() == null)
    {
      return false;
    }
    Cursor cur = getAllAccounts();
    boolean res = false;
    if (cur == null)
    {
      Log.e(TAG, "updateFriendAccount fail, cursor is null");
      return res;
    }
    if (cur != null && cur.moveToFirst())
    {
      do
      {
        String auth = cur.getString(cur.getColumnIndex("auth"));
        String user_id = cur.getString(cur.getColumnIndex("user_id"));

        if (user_id != null && user_id.equals(friendAccount.getUserID()))
        {
          if (auth == null)
          {
            String key = cur.getString(cur.getColumnIndex("_id"));
            res = updateValueAccount(friendAccount, key);
          }
        }
      }
      while (cur.moveToNext());
    }
    cur.close();
    return res;
  }

  /**
   * Chooses matching rows case by case: when both the row and acc have an auth, a row matches if
   * the auth values are equal or, failing that, if the user IDs are equal; when either auth is
   * missing, only rows with null auth and the same user ID match. Example: row (u1, auth null)
   * with acc (u1, auth X) goes to the second branch and matches because the row's auth is null.
   * Each match is rewritten; the result comes from the last one.
   */
  public boolean updateAccount(PicasaAccount acc)
  {
    Cursor cur = getAllAccounts();
    boolean res = false;
    if (cur != null && cur.moveToFirst())
    {
      do
      {
        String auth = cur.getString(cur.getColumnIndex("auth"));
        if (auth != null && acc.getAuth() != null)
        {
          if (auth.equals(acc.getAuth()))
          {
            String key = cur.getString(cur.getColumnIndex("_id"));
            res = updateValueAccount(acc, key);
          }
          else
          {
            String user_id = cur.getString(cur.getColumnIndex("user_id"));
            if (user_id.equals(acc.getUserID()))
            {
              String key = cur.getString(cur.getColumnIndex("_id"));
              res = updateValueAccount(acc, key);
            }
          }
        }
        else
        {
          String user_id = cur.getString(cur.getColumnIndex("user_id"));
          if (auth == null && user_id.equals(acc.getUserID()))
          {
            String key = cur.getString(cur.getColumnIndex("_id"));
            res = updateValueAccount(acc, key);
          }
        }
      }
      while (cur.moveToNext());
    }
    if (cur != null)
    {
      cur.close();
    }
    return res;
  }

  /**
   * Overwrites identity, password, display name, thumbnail and selection columns of the row with
   * this _id; update_date and last_date are not written, so they keep their stored values. The
   * selection rule is the same as in insertAccount, including marking acc for the user list when
   * it is selected. Returns true when a row changed.
   */
  public boolean updateValueAccount(PicasaAccount acc, String id)
  {
    ContentValues args = new ContentValues();

    args.put("user_id", acc.getUserID());
    args.put("user_name", acc.getUserName());
    args.put("user_pass", EncryptionHelper.getInstance().encryptBase64ToString(acc.getPassWord()));
    args.put("auth", acc.getAuth());
    args.put("full_name", acc.getDisplayName());
    args.put("thumbnail", acc.getThumbnail());
    args.put("selected", acc.getSelectedInt());
    int isSelectedForUserListValue = 0;
    if (acc.isSelectedForUserList())
    {
      isSelectedForUserListValue = 1;
    }
    if (acc.isSelected())
    {
      isSelectedForUserListValue = 1;
      acc.setSelectedForUserList(true);
    }
    args.put("selected_for_user_list", isSelectedForUserListValue);

    int value = db.update(USER_ACCOUNT_TABLE, args, "_id" + " = ?", new String[] { id });

    return value > 0;
  }


  /**
   * publish_date is TEXT, so the DESC order is string order and comes out newest-first only when
   * the stored dates compare correctly as strings. Callers must close the returned cursor.
   */
  public Cursor getPhotosNewCursor(String userName)
  {
    String[] projection = { "photo_id", "album_id", "album_name" };
    String sortOrder = "publish_date" + " DESC ";
    return db.query(PHOTO_INFO_NEW_TABLE, projection, "user_name" + " = ?", new String[] { userName }, null, null,
        sortOrder);
  }

  /**
   * Same filter and order as getPhotosNewCursor, projecting only photo_id.
   */
  public Cursor getPhotoIdsNewCursor(String userName)
  {
    String sortOrder = "publish_date" + " DESC ";
    return db.query(PHOTO_INFO_NEW_TABLE, new String[] { "photo_id" },
        "user_name" + " = ?", new String[] { userName }, null, null, sortOrder);
  }

  /**
   * Records a newly found photo; a second insert for the same user and photo ID violates the
   * primary key and returns false.
   */
  public boolean insertPhotoNew(String userName, String photoID, String pubDate, String albumID,
  		String albumName)
  {
    ContentValues initialValues = new ContentValues();
    initialValues.put("photo_id", photoID);
    initialValues.put("user_name", userName);
    initialValues.put("album_id", albumID);
    initialValues.put("album_name", albumName);
    initialValues.put("publish_date", pubDate);
    long res = db.insert(PHOTO_INFO_NEW_TABLE, null, initialValues);
    return res < 0 ? false : true;
  }

  public boolean deletePhotoNew(String userName, String photoID)
  {
    String where = "photo_id" + "=? and " + "user_name" + "=?";
    int value = db.delete(PHOTO_INFO_NEW_TABLE, where, new String[] { photoID, userName });
    return value > 0;
  }

  /**
   * Removes all new-photo rows for one user and reports whether any existed.
   */
  public boolean deletePhotosNew(String userName)
  {
    ContentValues args = new ContentValues();
    args.put("user_name", userName);
    String whereClause = "user_name" + " = ?";
    String[] tmp = { userName };
    int value = db.delete(PHOTO_INFO_NEW_TABLE, whereClause, tmp);
    return value > 0;
  }

  /**
   * Lists photo IDs already recorded as seen for the account's user name within one album;
   * matching uses the user name, not the user ID.
   */
  public Cursor getListPhotoIdHasSeenInAlbum(PicasaAccount account, String album_id)
  {
    String[] projection = { "photo_id" };
    String selection = "user_name" + " = ? AND " + "album_id" + " = ?";
    String[] selectionArgs = { account.getUserName(), album_id };
    String sortOrder = null;

    return db.query(PHOTO_INFO_TABLE, projection, selection, selectionArgs, null, null, sortOrder);
  }

  public Cursor getListPhotoIdHasSeen(PicasaAccount account)
  {
    String[] projection = { "photo_id" };
    String selection = "user_name" + " = ?";
    String[] selectionArgs = { account.getUserName() };
    String sortOrder = null;

    return db.query(PHOTO_INFO_TABLE, projection, selection, selectionArgs, null, null, sortOrder);
  }

  /**
   * Inserts caller-built values as given and returns the new row ID, or -1 when the (user_name,
   * photo_id) key already exists or the insert fails.
   */
  public long insertPhotoInfo(ContentValues values)
  {
    return db.insert(PHOTO_INFO_TABLE, null, values);
  }

  /**
   * Returns at most one row, since user name and photo ID form the primary key; a non-empty cursor
   * means the photo was recorded as seen.
   */
  public Cursor getPhotoHasBeenSeen(PicasaAccount account, String photoID)
  {
    String[] projection = { "photo_id" };
    String selection = "user_name" + " = ? AND " + "photo_id" + " = ?";
    String[] selectionArgs = { account.getUserName(), photoID };
    String sortOrder = null;

    return db.query(PHOTO_INFO_TABLE, projection, selection, selectionArgs, null, null, sortOrder);
  }

  /**
   * Applies the caller's values to every account row with this user name and returns the count;
   * updateDateForFirstTimeLogin below runs the identical update.
   */
  public int updatePublishedDate(ContentValues values, String userName)
  {
    return db.update(USER_ACCOUNT_TABLE, values, "user_name" + " = ?",
        new String[] { userName });
  }

  public int updateDateForFirstTimeLogin(ContentValues values, String userName)
  {
    return db.update(USER_ACCOUNT_TABLE, values, "user_name" + " = ?",
        new String[] { userName });
  }

  /**
   * class to control a database
   */
  private static class DatabaseHelper extends SQLiteOpenHelper
  {
    /**
     * Opens or creates the picasa_db file at DATABASE_VERSION; raising that constant makes
     * onUpgrade run on existing databases.
     */
    DatabaseHelper(Context context)
    {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates the account table and PhotoInfo before the trigger, since the trigger is attached to
     * the first and deletes from the second.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
      db.execSQL(USER_ACCOUNT_CREATE);
      db.execSQL(PHOTO_INFO_CREATE);
      db.execSQL(PHOTO_INFO_NEW_CREATE);
      db.execSQL(DATABASE_CREATE_TRIGGER_DELETE_ACCOUNT);
    }

    /**
     * Drops all three tables and rebuilds them, so any version change discards stored accounts and
     * photo history; dropping the account table also removes its trigger, which onCreate
     * recreates.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
      db.execSQL("DROP TABLE IF EXISTS " + USER_ACCOUNT_TABLE);
      db.execSQL("DROP TABLE IF EXISTS " + PHOTO_INFO_TABLE);
      db.execSQL("DROP TABLE IF EXISTS " + PHOTO_INFO_NEW_TABLE);
      onCreate(db);
    }
  }
}
