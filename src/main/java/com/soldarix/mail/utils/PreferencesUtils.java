/*
 * Keeps three boolean flags about mail checking in the private SharedPreferences file
 * Def.PREFER_NAME. Each getter returns false when the key was never saved. Each setter writes with
 * commit, which writes synchronously on the calling thread. The flags persist across process
 * restarts, so a flag left true stays true until it is saved as false.
 */
package com.soldarix.mail.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * provide information and status checking mail
 * 
 */
public class PreferencesUtils {
	/**
	 * Changing these key strings would make earlier saved values read as the default false.
	 */
	private static final String KEY_FLAG_IS_CHEKING_MAIL = "key_flag_is_checking_mail";
	private static final String KEY_NOTIFICATION_FLAG_IS_CHEKING_MAIL = "key_notification_flag_is_checking_mail";
	private static final String KEY_FLAG_IS_CANCEL_CHEKING_MAIL = "key_flag_is_cancel_checking_mail";

	public static boolean getStatusCheckingMail(Context mContext) {
		SharedPreferences settings = mContext.getSharedPreferences(
				Def.PREFER_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(KEY_FLAG_IS_CHEKING_MAIL, false);
	}

	public static void saveStatusCheckingMail(Context mContext, boolean isCheking) {
		SharedPreferences settings = mContext.getSharedPreferences(
				Def.PREFER_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(KEY_FLAG_IS_CHEKING_MAIL, isCheking);
		// The boolean result of commit is not checked, so a failed write goes unnoticed.
		editor.commit();
	}
	
	public static boolean getStatusNotificationCheckingMail(Context mContext) {
		SharedPreferences settings = mContext.getSharedPreferences(
				Def.PREFER_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(KEY_NOTIFICATION_FLAG_IS_CHEKING_MAIL, false);
	}

	public static void saveStatusNotificationCheckingMail(Context mContext, boolean isCheking) {
		SharedPreferences settings = mContext.getSharedPreferences(
				Def.PREFER_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(KEY_NOTIFICATION_FLAG_IS_CHEKING_MAIL, isCheking);
		editor.commit();
	}

	public static boolean getStatusCancelCheckingMail(Context mContext) {
		SharedPreferences settings = mContext.getSharedPreferences(
				Def.PREFER_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(KEY_FLAG_IS_CANCEL_CHEKING_MAIL, false);
	}

	public static void saveStatusCancelCheckingMail(Context mContext, boolean isCancel) {
		SharedPreferences settings = mContext.getSharedPreferences(
				Def.PREFER_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(KEY_FLAG_IS_CANCEL_CHEKING_MAIL, isCancel);
		editor.commit();
	}
}
