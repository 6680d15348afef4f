package jp.co.zallanor.yubee.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.soldarix.lib.util.Log;

import jp.co.zallanor.yubee.controller.ControllerUtil;
import jp.co.zallanor.yubee.data.common.EScreenID;
import jp.co.zallanor.yubee.data.common.EYubeeMode;
import jp.co.zallanor.yubee.data.common.EYubeeVersion;
import jp.co.zallanor.yubee.management.PhotoDetailActivity;
import jp.co.zallanor.yubee.management.PhotoListActivity;
import jp.co.zallanor.yubee.slideshow.SlideshowActivity;

/**
 * Information sharing between the main application and 
 * PPF such as Yubee settings
 *  
 */
public class YubeePhotoFrame {

    /** Log tag */
    private static final String TAG             = "YubeePhotoFrame";
    
    /** Preference key of the Yubee mode */
    private static String KEY_YUBEE_MODE         = "key_yubee_mode";
    
    /** Preference key of the Yubee version */
    private static String KEY_YUBEE_VERSION      = "key_yubee_version";
    
    /**
     * Get a context of yubee photoframe
     * @param context: context
     * @return
     */
    public static Context getYubeePhotoFrameContext(Context context) {
         if (context == null || 
                 !context.getPackageName().equals("jp.co.zallanor.photoframe")) {
            try {
                context = context.createPackageContext("jp.co.zallanor.photoframe", Context.CONTEXT_IGNORE_SECURITY);
            } catch (Exception e) {
                e.printStackTrace();
                Log.w(TAG, "getYubeePhotoFrameContext -> ERROR, context packagename=" + context.getPackageName());
                return context;
            }
            
            Log.d(TAG, "getYubeePhotoFrameContext -> OK, context packagename=" + context.getPackageName());
        }
    	
    	return context;
    }
    
    /**
     * Start PPF top screen
     * @param context
     */
    public static void startTopScreen(Context context) {
    	Intent openTopScreen = new Intent("jp.co.zallanor.yubee.photoframe.action.START_TOPSCREEN");
    	openTopScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	context.startActivity(openTopScreen);
    	
    	// Clear data list in back
    	cleanStaticValues();
    }
    
    /**
     * Start settings screen
     * @param context
     */
    public static void startSettingsScreen(Context context) {
    	Intent openSettings = new Intent("jp.co.zallanor.yubee.photoframe.action.START_SETTINGS");
    	openSettings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	context.startActivity(openSettings);
    }

    public static void startSettingsScreenFromSlideshow(Context context, Intent backUPIntent) {
        Intent openSettings = new Intent("jp.co.zallanor.yubee.photoframe.action.START_SETTINGS");
        openSettings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        openSettings.putExtra("key_screen_id", EScreenID.SLIDESHOW.ordinal());
        openSettings.putExtra("key_backup_intent", backUPIntent);
        context.startActivity(openSettings);
    }
    
    /**
     * Get Shared Preference for Yubee Notification
     * @param context
     * @return Shared Preference
     */
    public static SharedPreferences getYubeeNotificationSharedPreference(Context context) {
        return getYubeeSharedPreference(context, "jp.co.zallanor.photoframe_yubee_notification_preferences", 
                Context.MODE_WORLD_READABLE);
    }
    
    /**
     * Get Shared Preference
     * @param context: Activity Context
     * @return Shared Preference
     */
    public static SharedPreferences getYubeePFSharedPreference(Context context) {
        return getYubeePFSharedPreference(context, Context.MODE_WORLD_READABLE);
    }
    
    /**
     * Get Shared Preference
     * @param context: Activity Context
     * @return Shared Preference
     */
    public static SharedPreferences getYubeePFSharedPreference(Context context,int mode) {
        return getYubeeSharedPreference(context, "jp.co.zallanor.photoframe_yubee_preferences",mode);
    }
    
    /**
     * Get Shared Preference
     * @param context: Activity Context
     * @param filename: Shared preferences file name 
     * @return Shared Preference
     */
    public static SharedPreferences getYubeeSharedPreference(Context context, 
            String fileName, int mode) {
        Context tmpContext =  context;
        SharedPreferences result = null;
        try {
            if (context != null) {
                Log.d(TAG, "BEGIN: getYubeeSharedPreference->filename=" + fileName +",context package name=" + context.getPackageName());
            }
            if(context!=null && context.getPackageName().equals("jp.co.zallanor.photoframe"))
            {
                 result = context.getSharedPreferences(fileName, mode);
                
            }else{
                 tmpContext = getYubeePhotoFrameContext(context);
                 Log.d(TAG, "END: getYubeeSharedPreference->filename=" + fileName +",yubee photoframe package name=" + tmpContext.getPackageName());
                 result = tmpContext.getSharedPreferences(fileName, mode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = context.getSharedPreferences(fileName, mode);
            
        }
        return result;
    }
    
    /**
     * Save Yubee Mode 
     * @param context: context
     * @param yubeeMode
     * @return
     */
    public static boolean saveYubeeMode(Context context, int yubeeMode) {
        boolean result = false;
        SharedPreferences sharePreference = getYubeePFSharedPreference(context, Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor edit = sharePreference.edit();
        edit.putInt(KEY_YUBEE_MODE, yubeeMode);
        result = edit.commit();

        Log.d(TAG, "saveYubeeMode -> yubeeMode=" + yubeeMode + ", result=" + result);
        return result;
    }
    
    /**
     * Get Yubee mode id
     * @param context
     * @return
     */
    public static int getYubeeModeId(Context context) {
        int result = EYubeeMode.FATHER_MODE.ordinal();
        SharedPreferences sharePreference = getYubeePFSharedPreference(context);
        result = sharePreference.getInt(KEY_YUBEE_MODE, EYubeeMode.FATHER_MODE.ordinal());
        
        return result;
    }
    
    /**
     * Get Yubee mode from YUBEE_PHOTO_FRAME
     * @param context: context
     * @return Yubee mode
     */
    public static EYubeeMode getYubeeMode(Context context) {
        // Get mode id
        int yubeeModeId = YubeePhotoFrame.getYubeeModeId(context);
        EYubeeMode result = EYubeeMode.FATHER_MODE;
        
        if (yubeeModeId == EYubeeMode.FATHER_MODE.ordinal()) {
            result = EYubeeMode.FATHER_MODE;
        } else if (yubeeModeId == EYubeeMode.CHILD_MODE.ordinal()){
            result = EYubeeMode.CHILD_MODE;
        }
        
        Log.d(TAG, "getYubeeMode -> result mode=" + result);
        return result;
    }

    /**
     * Get Yubee version id
     * @param context
     * @return
     */
    public static int getYubeeVersionId(Context context) {
        int result = EYubeeVersion.FREE_VERSION.ordinal();
        
        try {
            context = getYubeePhotoFrameContext(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences sharePreference = context. getSharedPreferences(
                "jp.co.zallanor.yubee.photoframe_preference_version", Context.MODE_WORLD_READABLE );
        result = sharePreference.getInt(KEY_YUBEE_VERSION, EYubeeVersion.FREE_VERSION.ordinal());

        Log.d(TAG, "getYubeeVersionId -> result version id =" + result);
        return result;
    }

    /**
     * Get Yubee version
     * @param context: context
     * @return Yubee version
     */
    public static EYubeeVersion getYubeeVersion(Context context) {
        int yubeeVersionId = YubeePhotoFrame.getYubeeVersionId(context);
        EYubeeVersion result = EYubeeVersion.FREE_VERSION;
        if (yubeeVersionId == EYubeeVersion.FREE_VERSION.ordinal()) {
            result = EYubeeVersion.FREE_VERSION;
        } else if (yubeeVersionId == EYubeeVersion.PRO_VERSION.ordinal()){
            result = EYubeeVersion.PRO_VERSION;
        }

        Log.d(TAG, "getYubeeVersion -> result version=" + result);
        return result;
    }
    
    /**
     * Save Yubee version
     * @param context
     * @param version
     */
    public static boolean saveYubeeVersion(Context context, EYubeeVersion version) {
        try {
            context = getYubeePhotoFrameContext(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean result = false;
        SharedPreferences sharePreference = context. getSharedPreferences(
                "jp.co.zallanor.yubee.photoframe_preference_version", Context.MODE_WORLD_READABLE );
        SharedPreferences.Editor prefsEditor = sharePreference.edit();
        prefsEditor.putInt(KEY_YUBEE_VERSION, version.ordinal());
        result = prefsEditor.commit();

        Log.d(TAG, "saveYubeeVersion -> version=" + version + ", result=" + result);
        return result;
    }
    
    
    
    /**
     * The static value needs to be destroyed when the application finished
     */
    public static void cleanStaticValues() {
        PhotoDetailActivity.clearPhotoListBackUp();
        PhotoListActivity.clearPhotoListBackUp();
        SlideshowActivity.clearPhotoListBackUp();
        // Clear android static data
        ControllerUtil.cleanResource();
    }
    
    /**
     * Start Share to Twitter activty
     * 
     * @param context
     * @param sharePath  file path of photo for share
     */
    public static void startShareTwitter(Context context, String sharePath) {
        Intent shareTwitterLink = new Intent("jp.co.zallanor.yubee.photoframe.action.SHARE_TWITTER");
        shareTwitterLink.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shareTwitterLink.putExtra("linkSharePath", sharePath);
        context.startActivity(shareTwitterLink);
    }
}
