/*
 * Checks the idle slideshow path using SlideshowTestBase's app, controller and helpers. idleEvent
 * builds NoOperationActivity from an explicit component intent, expects it to finish at once, and
 * returns the intent it started, or null. userWhoOpenedTheApp marks the first open as done, runs
 * the top screen once and clears what it started, so the next started intent read is the idle
 * event's. The tests then start that slideshow intent and check when it plays and what ends it.
 */
package jp.co.zallanor.npf.ui.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;

import jp.co.zallanor.npf.ui.setting.InitSetting;
import jp.co.zallanor.npf.ui.setting.NoOperationActivity;
import jp.co.zallanor.npf.ui.topscreen.TopScreenActivity;
import jp.co.zallanor.yubee.data.common.ESlideshowMode;
import jp.co.zallanor.yubee.slideshow.SlideshowActivity;

/** The idle slideshow: an outside trigger starts NoOperationActivity, which plays until a key is pressed. */
public class NoOperationSlideshowTest extends SlideshowTestBase {

	/** Starts NoOperationActivity as the outside trigger does and returns the intent it starts, or null. */
	private Intent idleEvent() {
		// An explicit component, as an outside trigger would send; the first test checks the
		// activity is exported so such a trigger may start it.
		Intent trigger = new Intent().setComponent(new ComponentName(app, NoOperationActivity.class));
		NoOperationActivity activity = Robolectric.buildActivity(NoOperationActivity.class, trigger).create().get();
		settle();
		// The activity finishes in every case; whether it started anything shows only in the next
		// started intent.
		assertTrue(activity.isFinishing());
		return shadowOf(app).getNextStartedActivity();
	}

	/** A user who agreed to the terms and saw the top screen, which stores the sources. */
	private void userWhoOpenedTheApp() {
		// Saving false for the first-open flag is what lets idle events start a slideshow; the
		// consent test runs without it.
		InitSetting.saveTheFirstTimeOpenApp(app, false);
		Robolectric.buildActivity(TopScreenActivity.class).setup();
		settle();
		// Drops the intents the top screen started, so getNextStartedActivity returns only the
		// idle event's.
		shadowOf(app).clearNextStartedActivities();
	}

	@Test
	public void idleEventPlaysTheSelectedSourceUntilAKeyIsPressed() throws Exception {
		assertTrue(app.getPackageManager().getActivityInfo(new ComponentName(app, NoOperationActivity.class), 0).exported);
		FakeMediaStore.addPhoto("trip", "a.jpg", RED, 1000);
		userWhoOpenedTheApp();

		Intent slideshowIntent = idleEvent();

		// The idle event must start the SD-card slideshow flagged as no-operation, in
		// OBJECT_SETTING mode.
		assertEquals(SlideshowSDCardActivity.class.getName(), slideshowIntent.getComponent().getClassName());
		assertTrue(slideshowIntent.getBooleanExtra(SlideshowActivity.KEY_SLIDESHOW_NO_OPERATION, false));
		assertEquals(ESlideshowMode.OBJECT_SETTING.ordinal(), slideshowIntent.getIntExtra(SlideshowActivity.KEY_SLIDESHOW_MODE, -1));
		SlideshowSDCardActivity slideshow = start(slideshowIntent);
		runUntilShown(slideshow, RED, 10000);

		// A volume key leaves the idle slideshow running; only the DPAD_CENTER key ends it.
		slideshow.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(slideshow.isFinishing());
		slideshow.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertTrue(slideshow.isFinishing());
	}

	@Test
	public void idleSlideshowEndsWhenItsScreenIsLeft() throws Exception {
		FakeMediaStore.addPhoto("trip", "a.jpg", RED, 1000);
		userWhoOpenedTheApp();
		SlideshowSDCardActivity slideshow = start(idleEvent());
		runUntilShown(slideshow, RED, 10000);

		// Leaving the screen, pause then stop, is enough to finish the idle slideshow.
		controller.pause().stop();

		assertTrue(slideshow.isFinishing());
	}

	@Test
	public void idleEventDoesNothingWhileASlideshowRunsOrBeforeTheTermsAreAgreed() {
		// No first-open flag saved yet, so the event starts nothing.
		assertNull("before consent", idleEvent());

		userWhoOpenedTheApp();
		// The saved running flag alone, with no slideshow activity open, makes the event start
		// nothing.
		SlideshowActivity.saveSlideshowState(app, true);
		assertNull("slideshow running", idleEvent());
	}
}
