/*
 * Starts the SD card slideshow from the screens that launch it and in each slideshow mode, then
 * reads the order of photos from the colour in the middle of the photo switcher. threePhotos puts
 * three solid-colour photos in one folder with names and dates in different orders, so name order
 * and date order can be told apart. sequence turns the shown colours into the list of photos seen.
 * The remaining tests cover the order setting, the interval, an empty card and a removed card.
 */
package jp.co.zallanor.npf.ui.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import jp.co.zallanor.npf.controller.sdcard.SDCardController;
import jp.co.zallanor.npf.controller.slideshow.SlideshowSDCardDBUtil;
import jp.co.zallanor.npf.ui.management.sdcard.SDCardAlbumActivity;
import jp.co.zallanor.npf.ui.topscreen.TopScreenActivity;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.data.common.ESlideshowMode;
import jp.co.zallanor.yubee.data.photo.PhotoInfoList;
import jp.co.zallanor.yubee.slideshow.SlideshowActivity;

/** The SD card slideshow: where its photos come from in each mode, their order and the interval. */
public class SlideshowSDCardActivityTest extends SlideshowTestBase {

	/**
	 * The three photo files, set by threePhotos and used to choose photos by path.
	 */
	private File red;
	private File green;
	private File blue;

	/** Red is the newest photo, then blue, then green; by name green (a) comes first, blue (c) last. */
	private void threePhotos() throws Exception {
		// The date values 3000, 2000 and 1000 rank red, blue, green from newest down, which is the
		// default order the tests expect.
		red = FakeMediaStore.addPhoto("trip", "b.jpg", RED, 3000);
		green = FakeMediaStore.addPhoto("trip", "a.jpg", GREEN, 1000);
		blue = FakeMediaStore.addPhoto("trip", "c.jpg", BLUE, 2000);
	}

	/** The colours shown, in order, until count photos were seen. */
	private List<Integer> sequence(SlideshowSDCardActivity activity, int count) {
		List<Integer> seen = new ArrayList<Integer>();
		// The limit is 20 seconds for each photo: at the 5 second interval the base class sets,
		// this leaves room for loading and transitions.
		runUntil(count + " photos", 20000L * count, () -> {
			int c = shown(activity);
			for (int colour : new int[] { RED, GREEN, BLUE }) {
				// A colour is added only when it differs from the last one seen, so a photo held
				// for many frames counts once, yet it can come back when the list wraps, as in
				// red, blue, green, red. The 0 returned before the first frame has alpha 0 and
				// matches none of the three.
				if (near(c, colour) && (seen.isEmpty() || seen.get(seen.size() - 1) != colour)) {
					seen.add(colour);
				}
			}
			return seen.size() == count;
		});
		return seen;
	}

	@Test
	public void playButtonOfTopScreenShowsThePhotosOneAfterAnother() throws Exception {
		threePhotos();
		TopScreenActivity top = Robolectric.buildActivity(TopScreenActivity.class).setup().get();
		settle();
		top.findViewById(R.id.topscreen_start_slideshow).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(SlideshowSDCardActivity.class.getName(), next.getComponent().getClassName());
		// No photos have been chosen in the settings here, yet in this mode all three play newest
		// first and wrap back to red.
		assertEquals(ESlideshowMode.OBJECT_SETTING.ordinal(), next.getIntExtra(SlideshowActivity.KEY_SLIDESHOW_MODE, -1));

		SlideshowSDCardActivity slideshow = start(next);

		assertEquals(List.of(RED, BLUE, GREEN, RED), sequence(slideshow, 4));
	}

	@Test
	public void slideshowButtonOfTheAlbumScreenPlaysTheWholeCard() throws Exception {
		threePhotos();
		new SlideshowSDCardDBUtil(app).insertPhoto(green.getAbsolutePath());
		// Green is chosen and the chosen-objects setting is on, but the album screen's button must
		// still play every photo of the card.
		TopScreenActivity.saveSelectedObjectSettingForSlideshow(app, true);
		SDCardAlbumActivity albums = Robolectric.buildActivity(SDCardAlbumActivity.class).setup().get();
		settle();
		((View) albums.findViewById(R.layout.bottom_bar).getParent()).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(SlideshowSDCardActivity.class.getName(), next.getComponent().getClassName());

		assertEquals(List.of(RED, BLUE, GREEN), sequence(start(next), 3));
	}

	@Test
	public void photosChosenInTheSettingsAreTheOnlyOnesShown() throws Exception {
		threePhotos();
		new SlideshowSDCardDBUtil(app).insertPhoto(green.getAbsolutePath());
		new SlideshowSDCardDBUtil(app).insertPhoto(blue.getAbsolutePath());
		TopScreenActivity.saveSelectedObjectSettingForSlideshow(app, true);

		SlideshowSDCardActivity slideshow = start(ESlideshowMode.OBJECT_SETTING);

		List<Integer> seen = sequence(slideshow, 3);
		assertFalse(seen.contains(RED));
		assertTrue(seen.contains(GREEN) && seen.contains(BLUE));
	}

	@Test
	public void currentListModeShowsTheListTheScreenHandedOver() throws Exception {
		threePhotos();
		PhotoInfoList list = new PhotoInfoList();
		list.add(SDCardController.getPhotoSDCardInfoByPath(app, green.getAbsolutePath()));
		list.add(SDCardController.getPhotoSDCardInfoByPath(app, red.getAbsolutePath()));
		// TARTGET mode shows this handed-over list in the order given, green then red, and then
		// wraps; closeSlideshow clears the backup after each test.
		SlideshowActivity.backupPhotoList(list);

		SlideshowSDCardActivity slideshow = start(ESlideshowMode.TARTGET);

		assertEquals(List.of(GREEN, RED, GREEN), sequence(slideshow, 3));
	}

	@Test
	public void orderSettingSortsByNameOrByDateTaken() throws Exception {
		threePhotos();
		settings("slideshow_order_setting_key", "name_asc");
		assertEquals(List.of(GREEN, RED, BLUE), sequence(start(ESlideshowMode.ALL), 3));
		// The next start replaces controller, so the current slideshow is destroyed here, or the
		// after-test hook would never reach it.
		closeSlideshow();

		settings("slideshow_order_setting_key", "name_desc");
		assertEquals(List.of(BLUE, RED, GREEN), sequence(start(ESlideshowMode.ALL), 3));
		closeSlideshow();

		settings("slideshow_order_setting_key", "default");
		assertEquals(List.of(RED, BLUE, GREEN), sequence(start(ESlideshowMode.ALL), 3));
	}

	@Test
	public void randomOrderKeepsChangingPhotosPastTheEndOfTheList() throws Exception {
		threePhotos();
		settings("slideshow_order_setting_key", "random");

		// five changes of photo take the slideshow past the end of its three photos, where random
		// order reloads the list
		assertEquals(5, sequence(start(ESlideshowMode.ALL), 5).size());
	}

	@Test
	public void eachPhotoStaysForTheChosenInterval() throws Exception {
		threePhotos();
		// With a 15 second interval, the time from red shown to blue shown must fall between 15
		// and 17 seconds, which leaves two seconds for the load and the switch.
		settings("slideshow_interval_setting", "15");
		SlideshowSDCardActivity slideshow = start(ESlideshowMode.ALL);
		runUntilShown(slideshow, RED, 10000);

		long shownFor = runUntilShown(slideshow, BLUE, 30000);

		assertTrue("next photo after " + shownFor + " ms", shownFor >= 15000 && shownFor < 17000);
	}

	@Test
	public void emptyCardShowsNoImageMessage() {
		// No photo is added, so the card is mounted but empty.
		SlideshowSDCardActivity slideshow = start(ESlideshowMode.ALL);
		settle();

		TextView message = slideshow.findViewById(R.id.slideshow_text_no_data_divider);
		assertTrue(message.isShown());
		assertEquals(app.getString(R.string.msg_no_image), message.getText().toString());
	}

	@Test
	public void missingCardOffersTheWayBackToTheTopScreen() throws Exception {
		threePhotos();
		// The photos are in the media store but the card is reported removed, so the dialog
		// depends on the storage state alone.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SlideshowSDCardActivity slideshow = start(ESlideshowMode.ALL);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.msg_no_sdcard), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();

		assertEquals(TopScreenActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(slideshow.isFinishing());
	}
}
