/*
 * Keeps login state and settings in the app's default SharedPreferences. Typed trackValue and
 * getValue pairs write with commit, which saves synchronously and returns whether the write
 * succeeded, and read with a default given by the caller. Named save and get helpers map the user
 * name, password, auth key, login flag and default folder ID onto fixed keys, defaulting to an
 * empty string or false. logout resets everything except the user name.
 */
package jp.co.zallanor.npf.ui.management.mypocket;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MyPocketPreferHelper {
    

    private static final String KEY_KEEP_USER_NAME = "KEY_KEEP_USER_NAME";
    private static final String KEY_KEEP_PASSWORD = "KEY_KEEP_PASSWORD";
    private static final String KEY_AUTH_KEY = "KEY_AUTH_KEY";
    private static final String KEY_IS_LOGGED_IN = "KEY_IS_LOGGED_IN";
    private static final String KEY_SAVE_DEFAULT_FOLDER_ID = "KEY_SAVE_DEFAULT_FOLDER_ID";
    
    private SharedPreferences mSharedPrefer;
    private Context mContext;
    /**
     * Shared instance, created on first use by getInstance.
     */
    private static MyPocketPreferHelper mInstance;
    
    /**
     * Being public, the constructor allows extra instances, but they all read and write the same
     * default preferences file as the shared one.
     */
    public MyPocketPreferHelper(Context context) {
        mContext = context;
        mSharedPrefer = PreferenceManager.getDefaultSharedPreferences(mContext);

    }
    
    /**
     * Return Instance of this class
     * @param ctx Context of UI
     * @return instance of this class
     */
    public static MyPocketPreferHelper getInstance(Context ctx) {
        // The first caller's Context is kept for the life of the instance; later calls ignore ctx.
        if (mInstance == null) {
            mInstance = new MyPocketPreferHelper(ctx);
        }
        return mInstance;
    }
    
    /**
     * Return SharedPreferences of this application
     * @return SharedPreferences of this application
     */
    public SharedPreferences getPreference() {
        return mSharedPrefer;
    }

    /*-------------------------------------------------------*/
    /**For String value
     * */
    public boolean trackValue(String key, String value) {
        // Returns the result of commit, which is false when the value could not be written to
        // storage; the other trackValue overloads behave the same way.
        return mSharedPrefer.edit().putString(key, value).commit();
    }
    
    public String getValue(String key, String defValue) {
        // getString throws ClassCastException if the key holds a value of another type, and the
        // other typed getters behave the same way.
        return mSharedPrefer.getString(key, defValue);
    }

    /*-------------------------------------------------------*/
    /**For int value
     * */
    public boolean trackValue(String key, int value) {
        return mSharedPrefer.edit().putInt(key, value).commit();
    }
    
    public int getValue(String key, int defValue) {
        return mSharedPrefer.getInt(key, defValue);
    }

    /*-------------------------------------------------------*/
    /**For boolean value
     * */
    public boolean trackValue(String key, boolean value) {
        return mSharedPrefer.edit().putBoolean(key, value).commit();
    }
    
    public boolean getValue(String key, boolean defValue) {
        return mSharedPrefer.getBoolean(key, defValue);
    }

    /*-------------------------------------------------------*/
    /**For long value
     * */
    public boolean trackValue(String key, long value) {
        return mSharedPrefer.edit().putLong(key, value).commit();
    }
    
    public long getValue(String key, long defValue) {
        return mSharedPrefer.getLong(key, defValue);
    }

    /*-------------------------------------------------------*/
    /**For float value
     * */
    public boolean trackValue(String key, float value) {
        return mSharedPrefer.edit().putFloat(key, value).commit();
    }
    
    public float getValue(String key, float defValue) {
        return mSharedPrefer.getFloat(key, defValue);
    }
    
    
    /**
     * This and the other save helpers ignore the boolean from trackValue, so their callers cannot
     * tell whether the write succeeded.
     */
    public void saveUsername(String username) {
        trackValue(KEY_KEEP_USER_NAME, username);
    }
    
    public String getUsername() {
        // Returns an empty string when nothing was saved; getPassword, getUserAuthKey and
        // getDefaultFolderId share this default.
        return getValue(KEY_KEEP_USER_NAME, "");
    }
    
    public void savePassword(String password) {
        trackValue(KEY_KEEP_PASSWORD, password);
    }
    
    public String getPassword() {
        return getValue(KEY_KEEP_PASSWORD, "");
    }
    
    public void saveUserAuthKey(String userAuthKey) {
        trackValue(KEY_AUTH_KEY, userAuthKey);
    }
    
    public String getUserAuthKey() {
        return getValue(KEY_AUTH_KEY, "");
    }
    
    public void saveIsLoggedIn(boolean isLoggedIn) {
        trackValue(KEY_IS_LOGGED_IN, isLoggedIn);
    }
    
    public boolean getIsLoggedIn() {
        // False until a login has been recorded, and false again after logout.
        return getValue(KEY_IS_LOGGED_IN, false);
    }

    public void saveDefaultFolderId(String userAuthKey) {
        trackValue(KEY_SAVE_DEFAULT_FOLDER_ID, userAuthKey);
    }
    
    public String getDefaultFolderId() {
        return getValue(KEY_SAVE_DEFAULT_FOLDER_ID, "");
    }
    
    /**
     * Clear the stored login data (the user name is kept)
     */
    public void logout() {
        // Runs four separate commits. Afterwards the folder ID, auth key and password are empty
        // strings and the login flag is false, so those getters return the same values as before
        // any login.
        saveDefaultFolderId("");
        saveUserAuthKey("");
        savePassword("");
        saveIsLoggedIn(false);
        
    }
}
