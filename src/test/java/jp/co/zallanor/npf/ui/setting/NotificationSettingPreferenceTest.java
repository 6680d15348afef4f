/*
 * Drives a fresh install from the launcher through Settings into the notification settings screen.
 * It then taps the screen's rows and, after each action, checks three things: the stored shared
 * preference, the row's checked, enabled or summary state, and the repeating alarm scheduled for
 * the matching service. The screen lists one category per notification service, each followed by
 * its checkbox and interval row, so rows are addressed by position in one flat list. setUp must
 * run the launcher steps before opening the screen, because the settings and notification
 * activities are only reached by following the intents the app starts.
 */
package jp.co.zallanor.npf.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import jp.co.zallanor.npf.controller.common.PicasaNotification;
import jp.co.zallanor.npf.controller.mail.NECNotification;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.photoframe.tools.AppTestRunner;

/**
 * Settings → "Notification setting": one category per notification service, its on/off and
 * interval stored and the service's alarm rescheduled at once.
 */
@RunWith(AppTestRunner.class)
public class NotificationSettingPreferenceTest {

	// positions in the screen's list: a category title, then its checkbox and interval
	private static final int MAIL_CHECK = 1;
	private static final int MAIL_INTERVAL = 2;
	/**
	 * The second category starts at 3, right after the mail checkbox and interval rows; a third
	 * service's category would follow at 6.
	 */
	private static final int PICASA_CATEGORY = 3;
	private static final int PICASA_CHECK = 4;
	private static final int PICASA_INTERVAL = 5;

	/**
	 * Preferences file that holds every notification key; each key is one of the service prefixes
	 * below plus a suffix such as "_notificationStatusSetting".
	 */
	private static final String PREFS = "jp.co.zallanor.photoframe_yubee_notification_preferences";
	/**
	 * The key prefix is built from the service's class name, so renaming or moving that class
	 * changes the keys this test reads.
	 */
	private static final String MAIL = "jp.co.zallanor.photoframe_" + NECNotification.class.getName();
	private static final String PICASA = "jp.co.zallanor.photoframe_" + PicasaNotification.class.getName();

	private PhotoFrameSetting mSetting;
	private NotificationSettingPreference mScreen;

	@Before
	public void setUp() throws Exception {
		FreshInstall.reset();
		mSetting = NewUser.openSettings(NewUser.startApp());
		mScreen = openScreen();
	}

	private NotificationSettingPreference openScreen() throws Exception {
		mSetting.findViewById(R.id.setting_notification_id).performClick();
		return NewUser.follow();
	}

	/**
	 * The root adapter flattens categories and their preferences into one list, so a category
	 * title takes a position just like a row; the position constants above depend on that order.
	 */
	private Preference preference(int position) {
		return (Preference) mScreen.getPreferenceScreen().getRootAdapter().getItem(position);
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Repeat interval of the alarm that starts the service, or null when none is set. */
	private static Long alarmInterval(String service) {
		// Scans every alarm in Robolectric's alarm manager shadow and matches it by the class name
		// of the component its PendingIntent would start. The first match must be an
		// ELAPSED_REALTIME_WAKEUP alarm, and its repeat interval in milliseconds is returned, e.g.
		// 1800000 for a 30-minute interval.
		ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			ComponentName target = Shadows.shadowOf(alarm.operation).getSavedIntent().getComponent();
			if (target.getClassName().equals(service)) {
				assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
				return alarm.getIntervalMs();
			}
		}
		return null;
	}

	/** Opens the interval dialog, types hour and minute and presses OK. */
	private void setInterval(int position, String hour, String minute) {
		NewUser.tapPreference(mScreen, position);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's custom view holds an hour picker and a minute picker, each wrapping an
		// EditText with the same id, so each input is looked up inside its own picker.
		View picker = dialog.findViewById(android.R.id.custom);
		((EditText) picker.findViewById(R.id.hour).findViewById(R.id.timepicker_input)).setText(hour);
		((EditText) picker.findViewById(R.id.minute).findViewById(R.id.timepicker_input)).setText(minute);
		// Only OK stores the typed values and reschedules; idling the main looper afterwards runs
		// any posted work before the assertions.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void turningPicasaOnStartsItsAlarm() throws Exception {
		// Fresh-install state: mail notification on with a 30-minute alarm (30 × 60 × 1000 =
		// 1800000 ms), the second service off, its interval row disabled and no alarm for it.
		assertEquals("Photo Mail", preference(0).getTitle());
		assertTrue(((CheckBoxPreference) preference(MAIL_CHECK)).isChecked());
		assertEquals(" 30 min", preference(MAIL_INTERVAL).getSummary().toString());
		assertEquals("Picasa", preference(PICASA_CATEGORY).getTitle());
		assertFalse(((CheckBoxPreference) preference(PICASA_CHECK)).isChecked());
		assertFalse(preference(PICASA_INTERVAL).isEnabled());
		assertEquals(Long.valueOf(30 * 60 * 1000L), alarmInterval(NECNotification.class.getName()));
		assertNull(alarmInterval(PicasaNotification.class.getName()));

		// Tapping the checkbox row toggles it; the flag is read with default false, so the
		// assertion passes only if true was written.
		NewUser.tapPreference(mScreen, PICASA_CHECK);

		assertTrue(prefs().getBoolean(PICASA + "_notificationStatusSetting", false));
		assertTrue(preference(PICASA_INTERVAL).isEnabled());
		// A newly enabled service gets a 5-minute repeat (300000 ms).
		assertEquals(Long.valueOf(5 * 60 * 1000L), alarmInterval(PicasaNotification.class.getName()));
	}

	@Test
	public void intervalChosenInTheTimePickerIsStoredAndRescheduled() throws Exception {
		// 1 hour 45 minutes is stored as "1:45", summarised as "1 h  45 min" and scheduled as 105
		// × 60 × 1000 = 6300000 ms.
		setInterval(MAIL_INTERVAL, "1", "45");

		assertEquals("1:45", prefs().getString(MAIL + "_notificationIntervalTimeSetting", null));
		assertEquals("1 h  45 min", preference(MAIL_INTERVAL).getSummary().toString());
		assertEquals(Long.valueOf(105 * 60 * 1000L), alarmInterval(NECNotification.class.getName()));

		// A new screen instance reads the interval back from the preferences file, so the summary
		// does not depend on the dialog that set it.
		mScreen = openScreen();
		assertEquals("1 h  45 min", preference(MAIL_INTERVAL).getSummary().toString());
	}

	@Test
	public void intervalBelowFiveMinutesIsRaisedToFive() throws Exception {
		// Two minutes is below the floor: the stored value becomes "0:5" and the alarm repeats
		// every 300000 ms.
		setInterval(MAIL_INTERVAL, "0", "2");

		assertEquals("0:5", prefs().getString(MAIL + "_notificationIntervalTimeSetting", null));
		assertEquals(Long.valueOf(5 * 60 * 1000L), alarmInterval(NECNotification.class.getName()));
	}

	@Test
	public void turningMailOffCancelsItsAlarm() throws Exception {
		NewUser.tapPreference(mScreen, MAIL_CHECK);

		// Reading with default true means the assertion needs false actually written; turning the
		// service off also disables its interval row and removes its alarm.
		assertFalse(prefs().getBoolean(MAIL + "_notificationStatusSetting", true));
		assertFalse(preference(MAIL_INTERVAL).isEnabled());
		assertNull(alarmInterval(NECNotification.class.getName()));
	}

	@Test
	public void pluginServiceGetsItsOwnCategoryAfterMailAndPicasa() throws Exception {
		// Registers a service that answers the notification query action and category, so the
		// screen lists it as a third service; the screen opened in setUp was built before this,
		// hence the reopen below.
		ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName service = new ComponentName("com.example.frameplugin", "com.example.frameplugin.NewPhotos");
		pm.addServiceIfNotPresent(service);
		IntentFilter filter = new IntentFilter("jp.co.zallanor.yubee.photoframe.action.query_yubee_notification_service");
		filter.addCategory("jp.co.zallanor.yubee.photoframe.category.query_yubee_notification");
		pm.addIntentFilterForService(service, filter);

		mScreen = openScreen();
		assertEquals("Photo Mail", preference(0).getTitle());
		assertEquals("Picasa", preference(PICASA_CATEGORY).getTitle());
		// Three categories of three rows each give 9; the plugin category sits at 6 and its
		// checkbox at 7, which is tapped to switch it on with the same 5-minute default.
		assertEquals(9, mScreen.getPreferenceScreen().getRootAdapter().getCount());

		NewUser.tapPreference(mScreen, 7);
		assertEquals(Long.valueOf(5 * 60 * 1000L), alarmInterval(service.getClassName()));
	}
}
