/*
 * Drives the launcher activity InitSetting through its splash and consent dialog and checks where
 * each path leads. launch() builds InitSetting from the package's launcher intent and then
 * advances the main looper's clock past the splash. nextStarted() and waitUntil() poll the looper
 * with short sleeps, because the next screen and the top grid's items arrive from posted or
 * background work. Consent, disagreement and a stored "not first run" flag each end in a different
 * next screen, dialog and alarm state.
 */
package jp.co.zallanor.npf.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.co.zallanor.npf.controller.mail.NECNotification;
import jp.co.zallanor.npf.ui.management.mail.NECPhotoListActivity;
import jp.co.zallanor.npf.ui.management.mypocket.MyPocketHomeActivity;
import jp.co.zallanor.npf.ui.management.picasa.PicasaAccountIconListActivity;
import jp.co.zallanor.npf.ui.management.sdcard.SDCardAlbumActivity;
import jp.co.zallanor.npf.ui.topscreen.TopScreenActivity;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.photoframe.tools.AppTestRunner;

/** The launcher: cover splash, first-run consent with the default notification schedule, later runs. */
@RunWith(AppTestRunner.class)
public class InitSettingTest {
	/**
	 * The test's application; its shadow records the activities started from it, and InitSetting's
	 * first-run flag is read and written against it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts the launcher as its icon does and lets the splash time run out. */
	private InitSetting launch() {
		// The same intent the home screen sends for the app icon.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		InitSetting activity = Robolectric.buildActivity(InitSetting.class, intent).setup().get();
		// The main looper is paused under Robolectric: advancing it two seconds runs every task
		// posted with a delay up to then, which ends the splash.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return activity;
	}

	private Intent nextStarted() throws InterruptedException {
		Intent next = null;
		// Up to 100 tries, 20 ms apart (about two seconds), for a screen started off the main
		// thread; it returns null if none started, and the caller then fails on getComponent().
		for (int i = 0; next == null && i < 100; i++) {
			ShadowLooper.idleMainLooper();
			next = shadowOf(app).getNextStartedActivity();
			if (next == null) {
				Thread.sleep(20);
			}
		}
		return next;
	}

	private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Up to 200 polls, 20 ms apart (about four seconds); the final assert reports a timeout as
		// a test failure.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void launcherThroughConsentToTopScreenWhereEachSourceOpens() throws Exception {
		launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The positive button is the consent.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent top = nextStarted();
		assertEquals(TopScreenActivity.class.getName(), top.getComponent().getClassName());
		// Consenting clears the first-run flag.
		assertFalse(InitSetting.isTheFirstTimeOpenApp(app));

		TopScreenActivity topScreen = Robolectric.buildActivity(TopScreenActivity.class, top).setup().get();
		GridView grid = (GridView) topScreen.findViewById(R.id.topscreen_grid_view);
		// The top grid fills its four items after setup, so the loop waits for them before reading
		// labels.
		waitUntil(() -> grid.getChildCount() == 4);
		String[] labels = { "Photo Mail", "SD Card", "Picasa", "MyPocket" };
		Class<?>[] screens = { NECPhotoListActivity.class, SDCardAlbumActivity.class,
				PicasaAccountIconListActivity.class, MyPocketHomeActivity.class };
		for (int i = 0; i < 4; i++) {
			TextView label = (TextView) grid.getChildAt(i).findViewById(R.id.thumbnail_item_text);
			assertEquals(labels[i], label.getText().toString());
			grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
			// the source opens only once its 3-D turn has ended
			assertNull(shadowOf(app).getNextStartedActivity());
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void firstRunSchedulesDefaultMailCheck() throws Exception {
		launch();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		// photo mail checking is on every 30 minutes; Picasa checking is off, so it gets no alarm
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		// Only one alarm, since only mail checking is on by default.
		assertEquals(1, scheduled.size());
		// 30 × 60 × 1000 = 1,800,000 ms.
		assertEquals(30 * 60 * 1000L, scheduled.get(0).getIntervalMs());
		assertEquals(NECNotification.class.getName(),
				shadowOf(scheduled.get(0).operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void disagreeEndsTheProgramAndAsksAgainNextTime() throws Exception {
		InitSetting activity = launch();
		// The neutral button is the disagreement.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		// The flag stays set, so the next launch shows the consent dialog again.
		assertTrue(InitSetting.isTheFirstTimeOpenApp(app));
	}

	@Test
	public void laterRunGoesStraightToTopScreen() throws Exception {
		// Stores the flag as a finished consent would.
		InitSetting.saveTheFirstTimeOpenApp(app, false);
		launch();
		Intent top = nextStarted();
		assertEquals(TopScreenActivity.class.getName(), top.getComponent().getClassName());
		// No dialog was shown at all during this launch.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The default schedule is made only at consent, so a later run sets no alarm.
		assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
	}
}
