/*
 * Schedules notification plugin services and stores their settings. Each plugin is a service
 * identified by a package name and a class name, and it is found through a query action and
 * category. Its settings live in the shared preferences returned by YubeePhotoFrame as an on/off
 * boolean and an "h:m" interval string, keyed by package, class and a resource string. schedule
 * reads these settings, converts them to milliseconds, and then sets or cancels a repeating alarm
 * that starts the plugin service; an off status or a zero interval cancels it. The search and
 * removal methods rebuild plugin entries by parsing the status keys back apart.
 */
package jp.co.zallanor.yubee.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.app.AppInfo;
import com.soldarix.lib.util.app.AppInfoList;
import com.soldarix.lib.util.app.PackageListUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.data.common.NotificationSettingInfo;
import jp.co.zallanor.yubee.setting.TimePickerPreference;
import jp.co.zallanor.yubee.utils.YubeePhotoFrame;

public class NotificationYubeeManager {
	
	public static final String ACTION_NOTIFICATION_COME = "jp.co.zallanor.yubee.photoframe.action.notitification_come";


	public static final String CATEGORY_NOTIFICATION = "jp.co.zallanor.yubee.photoframe.category.notification";
	
	public static final String KEY_NOTIFICATION_ITEM = "key_notification_item";
	
	private static final String TAG = "NotificationYubeeManager";
	
	/**
	 * Sends the notification as a parcelable extra with this action and category.
	 * NotificationReceiver's filter lists both, because a broadcast that carries a category only
	 * matches filters that contain it.
	 */
	public static void notifyNotificationCome(Context context,
			NotificationInfo targetNotificationItem) {
		Intent intent = new Intent();
		intent.setAction(ACTION_NOTIFICATION_COME);
		intent.addCategory(CATEGORY_NOTIFICATION);
		intent.putExtra(KEY_NOTIFICATION_ITEM, targetNotificationItem);
		
		context.sendBroadcast(intent);
	}

	/**
	 * Passes the package manager together with the query action and category strings to
	 * PackageListUtils.getServiceList; schedule(Context) iterates over this result.
	 */
	public static AppInfoList searchPluginsNotificationService(Context context) {
		AppInfoList pluginsService = PackageListUtils.getServiceList(context
				.getPackageManager(),
				"jp.co.zallanor.yubee.photoframe.action.query_yubee_notification_service",
				"jp.co.zallanor.yubee.photoframe.category.query_yubee_notification");
		return pluginsService;
	}

	/**
	 * Reschedules each plugin found, using that plugin's own stored settings; if no plugin is
	 * found, nothing happens.
	 */
	public static void schedule(Context context) {
		AppInfoList plugins = NotificationYubeeManager.searchPluginsNotificationService(context);
		for (AppInfo a: plugins) {
			NotificationYubeeManager.schedule(context,a);
		}
	}

	public static void schedule(Context context,AppInfo pluginInfo) {
		if(pluginInfo == null) {
			Log.e(TAG, "schedule notification service fail cause of pluginInfo is null");
			throw new RuntimeException("schedule notification service fail cause of pluginInfo is null");
		}
		schedule(context,pluginInfo.getPackageName(),pluginInfo.getActivityName());
	}
	
	public static void schedule(Context context, String packageName, String activityName) {
		Log.d(TAG, "schedule notification service of:packageName="+packageName+",activityName="+activityName);
		if(packageName == null || packageName.equals("")) {
			Log.e(TAG, "schedule notification service fail cause of packageName is null or empty");
			throw new RuntimeException("schedule notification service fail cause of packageName is null or empty");
		}
		Intent pluginIntent = new Intent();
		// The stored class name is used as the service component, so it must be the same name the
		// settings keys were written with.
		ComponentName cn = new ComponentName(packageName, activityName);
		pluginIntent.setComponent(cn);
		// With no stored interval the default "0:0" gives 0, and an off status also gives 0; both
		// cases end in cancelling the alarm below.
		long intervalTime = NotificationYubeeManager.getNotificationIntervalTimeSetting(context, packageName, activityName, "0:0");
		schedule(context,pluginIntent,intervalTime);
	}

	public static void schedule(Context context,Intent serviceIntent, long intervalTime) {
		if(serviceIntent == null){
			Log.e(TAG, "schedule notification service fail cause of service intent is null");
			throw new RuntimeException("schedule notification service fail cause of service intent is null");
		}
		Log.d(TAG, "schedule notification service of: "+serviceIntent.toString()+", IntervalTime="+intervalTime);

		// Request code 0 and flags 0 give a matching PendingIntent for the same component on every
		// call, which lets cancel remove an alarm that was set earlier.
		PendingIntent pending = PendingIntent.getService(context, 0, serviceIntent, 0);
		Calendar cal = new GregorianCalendar();
		cal.add(6, 1);
		cal.set(11, 0);
		cal.set(12, 0);
		cal.set(13, 0);
		cal.set(14, 0);
		AlarmManager mAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if(intervalTime > 0){
			// Any earlier alarm for this component is cancelled before the new one is set. The
			// first start comes one interval from now on the elapsed clock and wakes the device;
			// for example, 1,800,000 ms fires in 30 minutes and then every 30 minutes.
			mAlarm.cancel(pending);
			Log.d(TAG, "intervalTime > 0, set repeat alarm manager...");
			mAlarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + intervalTime,
					intervalTime, pending);
		}
		else {
			Log.d(TAG, "intervalTime <= 0, Stop Alarm now...");
			mAlarm.cancel(pending);
		}
	}

	public static void removeNotificationSetting(Context context,AppInfo pluginInfo) {
		if(pluginInfo != null){
			String pack = pluginInfo.getPackageName();
			String ac = pluginInfo.getActivityName();
			removeNotificationSetting(context, pack, ac);
		}
	}
	

	
	/**
	 * Removes both the status entry and the interval entry in one commit; keys that do not exist
	 * are ignored.
	 */
	public static void removeNotificationSetting(Context context,String packageName,String activityName) {
		SharedPreferences share = YubeePhotoFrame.getYubeeNotificationSharedPreference(context);
		String key = getKeyOfNotificationStatusSetting(context,packageName,activityName);
		SharedPreferences.Editor edit = share.edit();
		edit.remove(key);
		String intervalKey = getKeyOfNotificationIntervalTimeSetting(context,packageName,activityName);
		edit.remove(intervalKey);
		edit.commit();
	}



	/**
	 *  remove all notification setting in this package name
	 *  
	 */
	public static void removeNotificationSetting(Context context, String packageName) {
		// Plugins are found through their status keys, so an interval entry left without a status
		// entry is not removed.
		if(packageName != null) {
			AppInfoList pluginsInfo = searchNotificationFromSetting(context,packageName);
			for(AppInfo pi : pluginsInfo) {
				String activityName = pi.getActivityName();
				String packName = pi.getPackageName();
				removeNotificationSetting(context, packName, activityName);
			}
		}
	}
	
	/**
	 * Works like the package-wide settings removal, but each plugin found also has its alarm
	 * cancelled by scheduling it with interval 0.
	 */
	public static void removeNotification(Context context, String packageName) {
		if(packageName != null) {
			AppInfoList pluginsInfo = searchNotificationFromSetting(context,packageName);
			for(AppInfo pi : pluginsInfo) {
				String activityName = pi.getActivityName();
				String packName = pi.getPackageName();
				// The settings are removed first, so the schedule call below no longer sees them;
				// passing 0 directly cancels the alarm either way.
				removeNotificationSetting(context, packName, activityName);
				Intent pluginIntent = new Intent();
				ComponentName cn = new ComponentName(pi.getPackageName(), pi.getActivityName());
				pluginIntent.setComponent(cn);
				NotificationYubeeManager.schedule(context,pluginIntent,0);
			}
		}
	}
	
	/**
	 * 
	 * @param context
	 * @param packageName
	 * @return package and activity names found in the status settings
	 */
	public static AppInfoList searchNotificationFromSetting(Context context,String packageName){
		Log.d(TAG, "start serach notification of package name from setting,pack="+packageName);
		SharedPreferences share = YubeePhotoFrame.getYubeeNotificationSharedPreference(context);
		Map<String,?> map = share.getAll();
		Set<String> keys = map.keySet();
		Iterator<String> iter = keys.iterator();
		AppInfoList appInfo = new AppInfoList();
		// Status keys have the form package_class_statusKey, where statusKey is this resource
		// string; the class name is whatever lies between the prefix and the suffix.
		String vessel = context.getString(R.string.key_notification_status_setting);
		String prefix = packageName + "_";
		String suffix = "_" + vessel;
		while (iter.hasNext()) {
			String key = iter.next();
			if(key != null && key.startsWith(prefix) && key.endsWith(suffix)){
				// At least one character must lie between the prefix and the suffix; for example,
				// with prefix "p_" and suffix "_S", "p_Svc_S" (length 7 > 4) gives class "Svc",
				// while "p__S" (length 4) is skipped.
				if(key.length() > prefix.length() + suffix.length()){
					String activityName = key.substring(prefix.length(), key.length() - suffix.length());
					AppInfo ai = new AppInfo();
					ai.setPackagename(packageName);
					ai.setActivityname(activityName);
					appInfo.add(ai);
					Log.d(TAG, "search found activityName="+activityName);
				}
			}
		}
		Log.d(TAG, "search pack="+packageName+" finish, size="+appInfo.size());
		return appInfo;
	}
	
	public static boolean getNotificationStatusSetting(Context context,AppInfo pluginInfo) {
		SharedPreferences share = YubeePhotoFrame.getYubeeNotificationSharedPreference(context);
		String key = getKeyOfNotificationStatusSetting(context,pluginInfo);
		// A missing entry reads as off.
		return share.getBoolean(key, false);
	}
	
	public static boolean getNotificationStatusSetting(Context context,String packageName,String activityName) {
		SharedPreferences share = YubeePhotoFrame.getYubeeNotificationSharedPreference(context);
		String key = getKeyOfNotificationStatusSetting(context,packageName,activityName);
		return share.getBoolean(key, false);
	}
	
	/**
	 * get the interval time setting of target plugin
	 * 
	 * @param context
	 * @param pluginInfo
	 * @return pulgins intervalTime
	 */
	public static long getNotificationIntervalTimeSetting(Context context,AppInfo pluginInfo){
		// A null plugin gives 0, the same value that schedule treats as off.
		if(pluginInfo == null){
			return 0;
		}
		return getNotificationIntervalTimeSetting(context, pluginInfo.getPackageName(), pluginInfo.getActivityName(), "0:0");
	}
	
	public static long getNotificationIntervalTimeSetting(Context context,String packageName,String activityName,String defaultValue){
		/*
		 * 1)check whether status is on if not: return 0
		 */
		boolean isOn = getNotificationStatusSetting(context, packageName, activityName);
		// An off status returns 0 whatever interval is stored, which makes schedule cancel the
		// alarm instead of setting it.
		if(!isOn){
			Log.w(TAG, "getNotificationIntervalTimeSetting = 0, because checked=FALSE of package="+packageName+",activity="+activityName);
			return 0;
		}
		/*
		 * 2)get update interval time setting from preference
		 */
		String key = getKeyOfNotificationIntervalTimeSetting(context, packageName, activityName);
		return getNotificationIntervalTimeSetting(context, key, defaultValue);
	}
	
	public static long getNotificationIntervalTimeSetting(Context context,String key,String defaultValue){
		if(key == null) {
			Log.e(TAG, "getNotificationIntervalTimeSetting->key is null, return 0");
			return 0;
		}

		String time = getNotificationIntervalTimeString(context, key, defaultValue);
		// Index 0 is taken as hours and index 1 as minutes; for example, [1, 30] gives 90 minutes,
		// returned as 90 * 60 * 1000 = 5,400,000 ms.
		int[] hourAndMinute = TimePickerPreference.convertStringToTime(time);
		int minute = hourAndMinute[0] * 60 + hourAndMinute[1];
		return minute * 60 * 1000;
	}
	
	public static String getNotificationIntervalTimeString(Context context,String key,String defaultValue){
		if(key == null) {
			Log.e(TAG, "getNotificationIntervalTimeString->key is null, return 0:0");
			return "0:0";
		}

		SharedPreferences share = YubeePhotoFrame.getYubeeNotificationSharedPreference(context);
		// A missing entry yields the caller's default; the callers in this class pass "0:0".
		String time = share.getString(key, defaultValue);
		return time;
	}
	

	
	public static String getKeyOfNotificationStatusSetting(Context context,AppInfo pluginInfo){
		if(pluginInfo == null) {
			// A null plugin still yields a key, built from an empty package name and an empty
			// class name.
			return getKeyOfNotificationStatusSetting(context, "", "");
		}
		return getKeyOfNotificationStatusSetting(context, pluginInfo.getPackageName(), pluginInfo.getActivityName());
	}
	
	public static String getKeyOfNotificationStatusSetting(Context context,String packageName,String activityName){
		String key = context.getString(R.string.key_notification_status_setting);
		// Joins package, class and the resource string with underscores;
		// searchNotificationFromSetting parses this shape back apart.
		return packageName + "_" + activityName + "_" + key;
	}
	
	public static String getKeyOfNotificationIntervalTimeSetting(Context context,AppInfo pluginInfo){
		if(pluginInfo ==  null) {
			return getKeyOfNotificationIntervalTimeSetting(context, "", "");
		}
		return getKeyOfNotificationIntervalTimeSetting(context, pluginInfo.getPackageName(), pluginInfo.getActivityName());
	}
	
	public static String getKeyOfNotificationIntervalTimeSetting(Context context,String packageName,String activityName){
		String key = context.getString(R.string.key_notification_interval_time_setting);
		// Has the same shape as the status key, but uses the interval resource string as its
		// suffix.
		return packageName + "_" + activityName + "_" + key;
	}
	
	public static boolean updateNotificationSettingValues(Context context,AppInfo pluginInfo,NotificationSettingInfo values){
		SharedPreferences share = YubeePhotoFrame.getYubeeNotificationSharedPreference(context);
		SharedPreferences.Editor edit = share.edit();
		String keyIntervalTime = getKeyOfNotificationIntervalTimeSetting(context, pluginInfo);
		String keyStatus = getKeyOfNotificationStatusSetting(context,pluginInfo);

		// Status and interval are written together in one commit, and the method returns whether
		// that commit succeeded.
		edit.putBoolean(keyStatus, values.isChecked());
		edit.putString(keyIntervalTime, values.getIntervalTime());
		boolean result = edit.commit();
		Log.d(TAG, "updateNotificationSettingValues->checked="+values.isChecked()+",time="+values.getIntervalTime()+",result="+result);
		return result;
	}

	/**
	 * only check the status and interval time setting of the plugin info
	 * 
	 * @param context
	 * @param pluginInfo
	 * @return if status and interval setting exist ,return true. otherwise,return false.
	 */
	public static boolean checkNotificationSettingExisted(Context context,AppInfo pluginInfo){
		SharedPreferences share = YubeePhotoFrame.getYubeeNotificationSharedPreference(context);
		String keyIntervalTime = getKeyOfNotificationIntervalTimeSetting(context, pluginInfo);
		String keyStatus = getKeyOfNotificationStatusSetting(context,pluginInfo);
		boolean result = false;
		// The pair counts only when both keys exist; a lone entry is deleted, so the plugin
		// afterwards looks completely unset and can be given fresh defaults.
		if(share.contains(keyStatus) && share.contains(keyIntervalTime)) {
			result = true;
		}else{
			/*
			 * remove in case it was corrupted partially
			 */
			SharedPreferences.Editor editor = share.edit();
			editor.remove(keyStatus);
			editor.remove(keyIntervalTime);
			editor.commit();
		}
		Log.d(TAG, "checkNotificationSettingExisted of "+pluginInfo.getActivityName()+", result="+result);
		return result;
	}
	
	public static NotificationSettingInfo getNotificationDefaultSetting(Context context,AppInfo pluginInfo){
		if(pluginInfo == null){
			Log.e(TAG, "getNotificationDefaultSetting-> fail, plugin info is null");
			return null;
		}
		String packageName = pluginInfo.getPackageName();
		if(packageName == null || packageName.equals("")){
			Log.e(TAG, "getNotificationDefaultSetting-> fail, package name of plugin is null or empty");
			return null;
		}
		
		Log.d(TAG, "getNotificationDefaultSetting-> ... of packagename="+packageName);
		Context pluginContext;
		try {
			// If the plugin package cannot be loaded, the whole result is null.
			pluginContext = context.createPackageContext(packageName, 0);
		} catch (Exception e) {
			
			e.printStackTrace();
			return null;
		}

		
		boolean isChecked;
		String intervalTime;
		NotificationSettingInfo settingInfo;
		try{
			settingInfo = new NotificationSettingInfo();
			/*
			 * get the checked status from the plugin resources
			 */
			isChecked = false;
			// Looks up the plugin's own string resource by name. Only the exact text "1" turns the
			// setting on; any other value, or a missing resource, leaves it off.
			int id = pluginContext.getResources().getIdentifier(
					"notification_setting_on_off", "string",packageName);
			if (id == 0) {
				Log.e(TAG,
						"can not find notification on/off setting, default will be false");
			} else {
				String defaultStatus = pluginContext.getString(id);
				if(defaultStatus.equals("1")) {
					isChecked = true;
				}
			}
			
			Log.d(TAG, "getNotificationDefaultSetting->on/off=" + isChecked);
			settingInfo.setChecked(isChecked);

			id = pluginContext.getResources().getIdentifier(
							"notification_setting_default_interval_time",
							"string", packageName);
			// The host's default interval is taken first and is replaced only when the plugin
			// defines its own interval string.
			intervalTime = context.getString(R.string.new_notification_interval_setting_default);
			if (id == 0) {
				Log.e(TAG,
						"can not find notification interval time setting, default will be 0:5");
			} else {
				intervalTime = pluginContext.getString(id);
			}
			Log.d(TAG, "getNotificationDefaultSetting->interval time default="
					+ intervalTime);
			settingInfo.setIntervalTime(intervalTime);
			
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		return settingInfo;
	}
	
}
