/*
 * Builds a settings screen with one preference category per notification plugin found by
 * NotificationYubeeManager, stored in a dedicated shared-preferences file. The plugin list is
 * reordered so this app's mail entry comes first and its Picasa entry second, and default values
 * are filled in before each category is attached. A package broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, rebuilds the whole screen whenever an app is added,
 * removed or changed.
 */
package jp.co.zallanor.npf.ui.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceScreen;
import android.view.Window;

import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.app.AppInfo;
import com.soldarix.lib.util.app.AppInfoList;

import jp.co.zallanor.npf.controller.common.PicasaNotification;
import jp.co.zallanor.npf.controller.mail.NECNotification;
import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.data.common.NotificationSettingInfo;
import jp.co.zallanor.yubee.notification.NotificationYubeeManager;
import jp.co.zallanor.yubee.setting.NotificationPluginCategory;
import jp.co.zallanor.yubee.setting.PreferenceActivityCustomize;

/**
 * This activity call preference from plugin and show on screen
 * On this moment, it is plugin which has NOTIFICATION_SERVICE_INTENT field and
 * implement service notification to collect the data
 * 
 */
public class NotificationSettingPreference extends PreferenceActivityCustomize {
	/** tag logging */
	protected static final String TAG1 = "NotificationSettingPreference";

	/**
	 * A single receiver instance is kept in a field so that onDestroy unregisters the same object
	 * onCreate registered.
	 */
	private final BroadcastReceiver mApplicationsReceiver = new ApplicationsIntentReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The file name must be set before addPreferencesFromPlugins creates any preference, so
		// the categories read and write this file rather than the default one.
		getPreferenceManager().setSharedPreferencesName("jp.co.zallanor.photoframe_yubee_notification_preferences");
		addPreferencesFromPlugins();
		setTitle(R.string.notification_setting_title);
		// Registration comes after the screen is set because onReceive calls removeAll on
		// getPreferenceScreen(), which is null until setPreferenceScreen has run.
		registerIntentReceivers();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mApplicationsReceiver);
	}

	/**
	 * add notification plugin preference to preference list
	 */
	private void addPreferencesFromPlugins() {

		PreferenceScreen rootScreen = getPreferenceManager().createPreferenceScreen(this);
		AppInfoList listAppInfos = NotificationYubeeManager.searchPluginsNotificationService(this);
		// add mail first & picassa
		for (int i = 0; i < listAppInfos.size(); i++) {
			AppInfo appInfo =listAppInfos.get(i);
			AppInfo appInfoMail = new AppInfo();
			appInfoMail.setPackagename(getPackageName());
			appInfoMail.setActivityname(NECNotification.class.getName());
			// The match uses AppInfo.equals against a probe that holds only this app's package
			// name and the mail activity class name.
			if(appInfo.equals(appInfoMail))
			{
				listAppInfos.remove(appInfo);
				// Removing the entry and reinserting it at 0 shifts earlier entries up by one, so
				// no entry that has not been visited yet is skipped.
				listAppInfos.add(0, appInfo);
			}
		}
		// picasa second, once mail is first whatever the order found
		for (int i = 0; i < listAppInfos.size(); i++) {
			AppInfo appInfo =listAppInfos.get(i);
			AppInfo appInfoPicasa = new AppInfo();
			appInfoPicasa.setPackagename(getPackageName());
			appInfoPicasa.setActivityname(PicasaNotification.class.getName());
			if(appInfo.equals(appInfoPicasa))
			{
				listAppInfos.remove(appInfo);
				// Index 1 puts Picasa right after whatever is first. For example, [mail, A,
				// picasa] becomes [mail, picasa, A], and without mail [A, B, picasa] becomes [A,
				// picasa, B].
				listAppInfos.add(1, appInfo);
			}
		}
		for (AppInfo appInfo : listAppInfos) {
			NotificationPluginCategory category = new NotificationPluginCategory(this, appInfo);
			AppInfo appInfoMail = new AppInfo();
			appInfoMail.setPackagename(getPackageName());
			appInfoMail.setActivityname(NECNotification.class.getName());
			if(appInfo.equals(appInfoMail))
			{
				category.getCheckBoxPreference().setDefaultValue(true);
				// The mail entry is enabled by default, with its interval given as the string
				// "0:30".
				category.getTimePickerPreference().setDefaultValue("0:30");
			}
			if(!appInfo.getPackageName().equals(getPackageName()))
			{
				// Only plugins from other packages ask the plugin for defaults. On null, the
				// category keeps its own defaults.
				NotificationSettingInfo notificationSettingInfo= NotificationYubeeManager
						.getNotificationDefaultSetting(getApplicationContext(), appInfo);
				if(notificationSettingInfo!= null)
				{
					category.getCheckBoxPreference().setDefaultValue(notificationSettingInfo.isChecked());
					category.getTimePickerPreference().setDefaultValue(notificationSettingInfo.getIntervalTime());
				}
			}
			// Defaults are set before attaching because Android applies a preference's default
			// value when it joins the hierarchy.
			category.addToPreferenceScreen(rootScreen);
		}
		setPreferenceScreen(rootScreen);
	}

	/**
	 * listen on intent
	 */
	private void registerIntentReceivers() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		// Package broadcasts carry a package: URI, so without this scheme the filter would match
		// none of them.
		filter.addDataScheme("package");
		registerReceiver(mApplicationsReceiver, filter);

	}

	/**
	 * listen on remove/update packages to refresh preference list
	 * 
	 */
	private class ApplicationsIntentReceiver extends BroadcastReceiver {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent is only logged, and the screen is left as it is.
			if (intent == null) {
				Log.e("ActivityPreferenceCustomize", "onReceive--with null Intent");
			} else {
				// update view
				getPreferenceScreen().removeAll();
				addPreferencesFromPlugins();
			}
		}
	}
}
