package jp.co.zallanor.npf.ui.setting;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceActivity;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.co.zallanor.npf.ui.topscreen.TopScreenActivity;
import jp.co.zallanor.photoframe.R;

/**
 * The steps a new user takes in the settings tests: launcher (splash, consent), top screen, setting
 * button; plus waiting for background work and following started activities.
 */
final class NewUser {

	private NewUser() {
	}

	/** Lets AsyncTasks and threads finish and their results reach the main thread. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
	}

	static Intent nextStarted() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the activity the program asked for last, with the intent it used. */
	static <T extends Activity> T follow() throws Exception {
		return NewUser.<T>followController().get();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> followController() throws Exception {
		Intent intent = nextStarted();
		assertNotNull("no activity was started", intent);
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		settle();
		return controller;
	}

	/** Launcher icon on a fresh install: splash, agree, top screen. */
	static TopScreenActivity startApp() throws Exception {
		Robolectric.buildActivity(InitSetting.class).setup();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return follow();
	}

	/** Top screen's setting button. */
	static PhotoFrameSetting openSettings(TopScreenActivity top) throws Exception {
		top.findViewById(R.id.topscreen_setting).performClick();
		return follow();
	}

	/** Taps the preference at the given position of a preference screen's list. */
	static void tapPreference(PreferenceActivity screen, int position) {
		screen.getPreferenceScreen().onItemClick(screen.getListView(), null, position, position);
		ShadowLooper.idleMainLooper();
	}

	/** Picks an item of the single-choice dialog that is showing. */
	static void pickInDialog(int item) {
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}
}
