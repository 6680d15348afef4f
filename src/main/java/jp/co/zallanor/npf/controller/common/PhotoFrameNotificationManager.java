/*
 * Supplies default notification settings for the two built-in plugins, mail and Picasa, and fills
 * in missing settings for every plugin found. updateDefaultNotificationSettingValues asks
 * NotificationYubeeManager for the plugins that offer a notification service and matches each by
 * package and activity name against the two built-in descriptors. A setting is written only where
 * none exists yet: the fixed mail or Picasa defaults for those two, and the default that
 * NotificationYubeeManager reports for any other plugin. Existing settings are never overwritten,
 * so the method can be called again without resetting user choices.
 */
package jp.co.zallanor.npf.controller.common;

import android.content.Context;

import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.app.AppInfo;
import com.soldarix.lib.util.app.AppInfoList;

import jp.co.zallanor.npf.controller.mail.NECNotification;
import jp.co.zallanor.yubee.data.common.NotificationSettingInfo;
import jp.co.zallanor.yubee.notification.NotificationYubeeManager;

/**
 * Wraps the default notification setting handling of the photo frame
 * plugins in one class.
 */
public class PhotoFrameNotificationManager {

	private static final String TAG = "PhotoFrameNotificationManager";

	/**
	 * Mail checking is enabled by default, with interval text "0:30" passed unchanged to
	 * NotificationSettingInfo.
	 */
	public static final boolean STATUS_CHECK_MAIL = true;
	public static final String INTERVAL_TIME_MAIL = "0:30";

	/**
	 * Picasa checking is disabled by default, but its interval text is still stored with the
	 * setting.
	 */
	public static final boolean STATUS_CHECK_PICASA = false;
	public static final String INTERVAL_TIME_PICASA = "0:5";

	public static NotificationSettingInfo getDefaultMailNotificationInfo() {
		return new NotificationSettingInfo(STATUS_CHECK_MAIL,
				INTERVAL_TIME_MAIL);
	}

	public static NotificationSettingInfo getDefaultPicasaNotificationInfo() {
		return new NotificationSettingInfo(STATUS_CHECK_PICASA,
				INTERVAL_TIME_PICASA);
	}

	/**
	 * Builds a fresh descriptor on each call, with a fixed package name and the NECNotification
	 * class name as the activity; both fields are what the update loop compares against.
	 */
	public static AppInfo getMailNotificationPlugin() {
		AppInfo appInfo = new AppInfo();
		appInfo.setPackagename("jp.co.zallanor.photoframe");
		appInfo.setActivityname(NECNotification.class.getName());
		return appInfo;
	}

	public static AppInfo getPicasaNotificationPlugin() {
		AppInfo appInfo = new AppInfo();
		appInfo.setPackagename("jp.co.zallanor.photoframe");
		appInfo.setActivityname(PicasaNotification.class.getName());
		return appInfo;
	}

	public static void updateDefaultNotificationSettingValues(Context context) {
		AppInfoList listPlugins = NotificationYubeeManager
				.searchPluginsNotificationService(context);

		for (AppInfo appInfo : listPlugins) {
			String _packageNameCheck = appInfo.getPackageName();
			String _activityNameCheck = appInfo.getActivityName();

			// Both descriptors are rebuilt on every iteration; they serve only for the name
			// comparison and as the key for the setting check and write.
			AppInfo _mailPlugin = getMailNotificationPlugin();
			AppInfo _picasaPlugin = getPicasaNotificationPlugin();

			// An entry matches only when both package and activity names equal the mail
			// descriptor's; an entry from the same package with another activity falls through to
			// the Picasa or generic branch.
			if (_packageNameCheck.equals(_mailPlugin.getPackageName())
					&& _activityNameCheck.equals(_mailPlugin.getActivityName())) {

				boolean isMailExisted = NotificationYubeeManager
						.checkNotificationSettingExisted(context, _mailPlugin);
				if (!isMailExisted) {
					Log.d(TAG,
							"updateDefaultNotificationSettingValues->"
									+ "Mail is not existed in XML, update default values");
					NotificationYubeeManager.updateNotificationSettingValues(
							context, _mailPlugin,
							getDefaultMailNotificationInfo());
				}
			} else if (_packageNameCheck.equals(_picasaPlugin.getPackageName())
					&& _activityNameCheck.equals(_picasaPlugin
							.getActivityName())) {
				boolean isPicasaExisted = NotificationYubeeManager
						.checkNotificationSettingExisted(context, _picasaPlugin);
				if (!isPicasaExisted) {
					Log.d(TAG,
							"updateDefaultNotificationSettingValues->"
									+ "Picasa is not existed in XML, update default values");
					NotificationYubeeManager.updateNotificationSettingValues(
							context, _picasaPlugin,
							getDefaultPicasaNotificationInfo());
				}

			} else {
				boolean isOtherPluginExisted = NotificationYubeeManager
						.checkNotificationSettingExisted(context, appInfo);
				// if other AppInfo not existed, update default values
				if (!isOtherPluginExisted) {
					Log.d(TAG,
							"updateDefaultNotificationSettingValues->" + "appInfo "
									+ appInfo.getActivityName()
									+ " is not existed in XML, update default values");
					// For plugins other than mail and Picasa, the default comes from
					// NotificationYubeeManager rather than from a constant in this class.
					NotificationSettingInfo appNotiInfo = NotificationYubeeManager
							.getNotificationDefaultSetting(context, appInfo);
					NotificationYubeeManager.updateNotificationSettingValues(
							context, appInfo, appNotiInfo);
				}
			}
		}
	}
}
