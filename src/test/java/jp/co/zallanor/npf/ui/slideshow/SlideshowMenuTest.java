/*
 * Opens the slideshow's menu and follows each item, using SlideshowTestBase helpers and the ids 9,
 * 16 and 17 for view photos, setting and finish. playing adds one red photo, starts a slideshow in
 * the given mode and waits until red is shown. The menu exists only after a tap on the slideshow
 * view; the later tests click items through the shadow. The setting test checks the round trip:
 * the slideshow finishes and starts the settings with the slideshow screen id, and Back there
 * starts the SD-card slideshow again, which must show the same green photo.
 */
package jp.co.zallanor.npf.ui.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

import jp.co.zallanor.npf.controller.sdcard.SDCardController;
import jp.co.zallanor.npf.ui.management.sdcard.SDCardAlbumActivity;
import jp.co.zallanor.npf.ui.setting.PhotoFrameSetting;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.data.common.EScreenID;
import jp.co.zallanor.yubee.data.common.ESlideshowMode;
import jp.co.zallanor.yubee.data.common.EYubeeMode;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;
import jp.co.zallanor.yubee.slideshow.SlideshowActivity;
import jp.co.zallanor.yubee.utils.YubeePhotoFrame;

/** The menu a tap on the slideshow opens: view photos, setting, finish. */
public class SlideshowMenuTest extends SlideshowTestBase {

	/**
	 * Ids used with findItem and clickMenuItem; they must match the ids the slideshow gives its
	 * menu items.
	 */
	private static final int VIEW_PHOTOS = 9, SETTING = 16, FINISH = 17;

	private SlideshowSDCardActivity playing(ESlideshowMode mode) throws Exception {
		FakeMediaStore.addPhoto("trip", "a.jpg", RED, 1000);
		SlideshowSDCardActivity slideshow = start(mode);
		runUntilShown(slideshow, RED, 10000);
		return slideshow;
	}

	@Test
	public void tapOnTheSlideshowOpensItsMenu() throws Exception {
		SlideshowSDCardActivity slideshow = playing(ESlideshowMode.ALL);
		// No options menu exists until the slideshow view is tapped.
		assertNull(shadowOf(slideshow).getOptionsMenu());

		slideshow.findViewById(R.id.slideshow_main).performClick();
		settle();

		Menu menu = shadowOf(slideshow).getOptionsMenu();
		assertEquals(app.getString(R.string.view_photos_title), menu.findItem(VIEW_PHOTOS).getTitle().toString());
		assertEquals(app.getString(R.string.menu_setting), menu.findItem(SETTING).getTitle().toString());
		assertEquals(app.getString(R.string.menu_finish), menu.findItem(FINISH).getTitle().toString());
		assertTrue(menu.findItem(SETTING).isEnabled());
	}

	@Test
	public void settingIsDisabledInChildMode() throws Exception {
		// Child mode is saved before the slideshow starts, and the menu built after the tap must
		// have setting disabled.
		YubeePhotoFrame.saveYubeeMode(app, EYubeeMode.CHILD_MODE.ordinal());
		SlideshowSDCardActivity slideshow = playing(ESlideshowMode.ALL);

		slideshow.findViewById(R.id.slideshow_main).performClick();
		settle();

		assertFalse(shadowOf(slideshow).getOptionsMenu().findItem(SETTING).isEnabled());
	}

	@Test
	public void viewPhotosOpensTheCardsAlbums() throws Exception {
		SlideshowSDCardActivity slideshow = playing(ESlideshowMode.ALL);

		shadowOf(slideshow).clickMenuItem(VIEW_PHOTOS);

		assertEquals(SDCardAlbumActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// View photos starts the SD-card album screen and finishes the slideshow.
		assertTrue(slideshow.isFinishing());
	}

	@Test
	public void settingOpensTheSettingsAndBackReturnsToTheSameSlideshow() throws Exception {
		File green = FakeMediaStore.addPhoto("trip", "g.jpg", GREEN, 500);
		PhotoInfoList list = new PhotoInfoList();
		list.add(SDCardController.getPhotoSDCardInfoByPath(app, green.getAbsolutePath()));
		// A one-photo green list is backed up for TARTGET mode, so the slideshow after the round
		// trip can be told by its colour.
		SlideshowActivity.backupPhotoList(list);
		SlideshowSDCardActivity slideshow = start(ESlideshowMode.TARTGET);
		runUntilShown(slideshow, GREEN, 10000);

		shadowOf(slideshow).clickMenuItem(SETTING);
		assertTrue(slideshow.isFinishing());
		Intent settingsIntent = shadowOf(app).getNextStartedActivity();
		assertEquals("jp.co.zallanor.yubee.photoframe.action.START_SETTINGS", settingsIntent.getAction());
		// The settings intent carries the slideshow screen id, which is what makes Back return to
		// a slideshow.
		assertEquals(EScreenID.SLIDESHOW.ordinal(), settingsIntent.getIntExtra("key_screen_id", -1));
		// The slideshow is taken down fully before the settings open, as a finished activity would
		// be.
		controller.pause().stop().destroy();

		PhotoFrameSetting settings = Robolectric.buildActivity(PhotoFrameSetting.class, settingsIntent).setup().get();
		settle();
		// Back is sent as a key event through dispatchKeyEvent, as the device would deliver it.
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(settings.isFinishing());

		Intent back = shadowOf(app).getNextStartedActivity();
		assertNotNull(back);
		assertEquals(SlideshowSDCardActivity.class.getName(), back.getComponent().getClassName());
		SlideshowSDCardActivity again = start(back);
		// The restarted slideshow must show green again, from the same backed-up list.
		runUntilShown(again, GREEN, 10000);
	}

	@Test
	public void finishEndsTheSlideshow() throws Exception {
		SlideshowSDCardActivity slideshow = playing(ESlideshowMode.ALL);
		// The running flag is set while a slideshow plays, and finish must clear it as well as
		// close the screen.
		assertTrue(SlideshowActivity.checkSlideshowRunning(app));

		shadowOf(slideshow).clickMenuItem(FINISH);

		assertTrue(slideshow.isFinishing());
		assertFalse(SlideshowActivity.checkSlideshowRunning(app));
	}
}
