/*
 * Checks what the slideshow broadcasts when it starts and ends, and how notifications that arrive
 * while it plays appear on its screen. playing adds one red photo, starts in ALL mode and waits
 * until red is shown, so each test begins with a running slideshow. notificationComes posts a
 * notification through the notification manager and settles the loopers. Tests then click the
 * notification icon and inspect the dialog or popup that follows.
 */
package jp.co.zallanor.npf.ui.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.soldarix.lib.views.popup.ActionItem;

import jp.co.zallanor.npf.ui.management.sdcard.SDCardAlbumActivity;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.data.common.ESlideshowMode;
import jp.co.zallanor.yubee.notification.NotificationInfo;
import jp.co.zallanor.yubee.notification.NotificationYubeeManager;

/** What the slideshow tells others (started / ended) and how it shows notifications that arrive. */
public class SlideshowNotificationTest extends SlideshowTestBase {

	private SlideshowSDCardActivity playing() throws Exception {
		FakeMediaStore.addPhoto("trip", "a.jpg", RED, 1000);
		SlideshowSDCardActivity slideshow = start(ESlideshowMode.ALL);
		runUntilShown(slideshow, RED, 10000);
		return slideshow;
	}

	/**
	 * The details intent names the SD card album screen, which the dialog's positive button is
	 * expected to start.
	 */
	private void notificationComes(int id, String title, String content) {
		Intent details = new Intent(app, SDCardAlbumActivity.class);
		NotificationYubeeManager.notifyNotificationCome(app,
				new NotificationInfo(app, id, title, content, R.drawable.ic_sdcard, details));
		// Settling lets the main looper deliver the notification before the test looks at the
		// icon.
		settle();
	}

	/**
	 * The action of each broadcast sent so far, in order, repeats included.
	 */
	private List<String> broadcasts() {
		List<String> actions = new ArrayList<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			actions.add(intent.getAction());
		}
		return actions;
	}

	@Test
	public void slideshowAnnouncesItsStartAndItsEnd() throws Exception {
		playing();
		assertTrue(broadcasts().contains("com.soldarix.yubee.event.started_slideshow"));
		assertFalse(broadcasts().contains("com.soldarix.yubee.event.ended_slideshow"));

		// Ending the activity through the shared controller means closeSlideshow, after the test,
		// finds it destroyed and skips it.
		controller.pause().stop().destroy();

		assertTrue(broadcasts().contains("com.soldarix.yubee.event.ended_slideshow"));
	}

	@Test
	public void notificationShowsItsIconAndItsDetailsOnTap() throws Exception {
		SlideshowSDCardActivity slideshow = playing();
		View icon = slideshow.findViewById(R.id.slideshow_notification);
		// The icon is hidden until the first notification arrives.
		assertFalse(icon.isShown());

		notificationComes(7, "New photo mail", "2 photos from Anna");

		assertTrue(icon.isShown());
		icon.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New photo mail", shadowOf(dialog).getTitle().toString());
		assertEquals("2 photos from Anna", shadowOf(dialog).getMessage().toString());

		// The positive button must both start the details intent and finish the slideshow.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(SDCardAlbumActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(slideshow.isFinishing());
	}

	@Test
	public void severalNotificationsAreListedInAPopup() throws Exception {
		SlideshowSDCardActivity slideshow = playing();
		notificationComes(7, "New photo mail", "2 photos from Anna");
		notificationComes(8, "New Picasa photos", "Album Kyoto");

		slideshow.findViewById(R.id.slideshow_notification).performClick();

		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// Each held notification becomes one child of the tracks group, in arrival order, so index
		// 1 is the second notification.
		ViewGroup tracks = popup.getContentView().findViewById(R.id.tracks);
		assertEquals(2, tracks.getChildCount());
		ActionItem second = (ActionItem) tracks.getChildAt(1);
		assertEquals("New Picasa photos", second.getTitle());
		// Picking an item closes the popup and opens that notification's own dialog.
		second.performClick();
		assertFalse(popup.isShowing());
		assertEquals("New Picasa photos", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void sameNotificationTwiceIsHeldOnce() throws Exception {
		SlideshowSDCardActivity slideshow = playing();
		notificationComes(7, "New photo mail", "2 photos from Anna");
		// Same id and same text both times; only one may be kept.
		notificationComes(7, "New photo mail", "2 photos from Anna");

		slideshow.findViewById(R.id.slideshow_notification).performClick();

		// one notification held: its dialog opens at once, no list
		assertEquals("New photo mail", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
