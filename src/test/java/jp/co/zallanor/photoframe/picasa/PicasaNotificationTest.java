/*
 * Checks the Picasa new-photo check that runs from a repeating alarm. notificationOn turns the
 * check on before each test. alarmFires then runs the alarm's service against the server started
 * in the base class, and the tests read the notifications Robolectric recorded. A photo newer than
 * anything seen before should raise exactly one notification, whose tap opens that photo's album;
 * opening the album should clear it. A photo already opened in the app should raise none. The
 * order of steps matters: add the photos first, then fire the alarm, then assert.
 */
package jp.co.zallanor.photoframe.picasa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.soldarix.lib.util.app.AppInfo;

import java.util.Date;
import java.util.List;

import jp.co.zallanor.npf.controller.common.PhotoFrameNotificationManager;
import jp.co.zallanor.npf.controller.common.PicasaNotification;
import jp.co.zallanor.npf.ui.management.picasa.PicasaAlbumActivity;
import jp.co.zallanor.npf.ui.management.picasa.PicasaPhotoDetailActivity;
import jp.co.zallanor.npf.ui.management.picasa.PicasaPhotoListActivity;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.data.common.NotificationSettingInfo;
import jp.co.zallanor.yubee.notification.NotificationYubeeManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.picasa.PicasaStandIn;

/** The Picasa new-photo check, switched on in the notification settings, for bob's account shown. */
public class PicasaNotificationTest extends PicasaTestBase {

	/** What the notification setting does when the Picasa check is switched on: stores it and sets the alarm. */
	@Before
	public void notificationOn() {
		// The plugin entry is fetched once, so the same AppInfo both stores the setting and
		// schedules the alarm.
		AppInfo picasa = PhotoFrameNotificationManager.getPicasaNotificationPlugin();
		NotificationYubeeManager.updateNotificationSettingValues(RuntimeEnvironment.getApplication(), picasa,
				new NotificationSettingInfo(true, "0:5"));
		// schedule must come after the update, because the alarm that alarmFires reads is the one
		// set here, with its interval taken from the stored setting.
		NotificationYubeeManager.schedule(RuntimeEnvironment.getApplication(), picasa);
	}

	/**
	 * Returns the notifications the shadow NotificationManager holds at this moment. A cancelled
	 * notification drops out of this list, which is how the tests see the album screen clear it.
	 */
	private static List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	/** The repeating alarm starts the service it holds, which checks in the background. */
	private static void alarmFires() throws Exception {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// peekNextScheduledAlarm leaves the alarm in place, so a later call fires the same alarm
		// again.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		// 5 * 60 * 1000 = 300000 ms, the repeat interval expected from the setting stored in
		// notificationOn.
		assertEquals(5 * 60 * 1000, alarm.getIntervalMs());
		// The alarm's PendingIntent keeps the Intent it was built with; its component must be the
		// PicasaNotification service.
		Intent service = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(PicasaNotification.class.getName(), service.getComponent().getClassName());
		// Only create() is driven, with no start command, so the check has to begin there. settle
		// then gives the background work time and delivers its results to the main thread.
		Robolectric.buildService(PicasaNotification.class, service).create();
		settle();
	}

	@Test
	public void newPhotoNotifiedAndOpensItsAlbum() throws Exception {
		// The album and its first photo are dated May 2012, so the first firing below is expected
		// to post nothing.
		PicasaStandIn.Album album = server.addAlbum("bob", "Party", "", "public", MAY_2012);
		server.addPhoto("bob", album.id, "old.jpg", "", PicasaStandIn.drawPhoto(32, 24, 0x123456), MAY_2012, null);
		addSelectedFriend("bob");
		alarmFires();
		assertEquals(0, notifications().size());

		// Dated now, this photo is newer than anything the first check saw, so the second firing
		// should post exactly one notification.
		server.addPhoto("bob", album.id, "new.jpg", "", PicasaStandIn.drawPhoto(32, 24, 0x654321),
				new Date(), null);
		alarmFires();
		assertEquals(1, notifications().size());
		// The notification's tap intent must name the album screen and carry this album's id under
		// picasa.album.id.
		Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals(PicasaAlbumActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(album.id, open.getStringExtra("picasa.album.id"));

		// Starting the album screen with that intent must clear the notification and open this
		// album's photo list directly. The list holds both old.jpg and new.jpg.
		PicasaAlbumActivity albums = start(PicasaAlbumActivity.class, open);
		assertEquals(0, notifications().size());
		assertEquals(PicasaPhotoListActivity.class, current(albums).getClass());
		GridView photos = current(albums).findViewById(R.id.photo_list_gridview);
		assertEquals(2, photos.getAdapter().getCount());
	}

	@Test
	public void photoAlreadyViewedInTheAppIsNotNotified() throws Exception {
		PicasaStandIn.Album album = server.addAlbum("bob", "Seen", "", "public", MAY_2012);
		addSelectedFriend("bob");
		// The photo is dated now and is opened in the app before any alarm fires.
		server.addPhoto("bob", album.id, "viewed.jpg", "", PicasaStandIn.drawPhoto(32, 24, 0x335577), new Date(), null);
		PicasaAlbumActivity albums = start(PicasaAlbumActivity.class, null);
		GridView albumGrid = albums.findViewById(R.id.photo_album_grid_view);
		// The last grid position is clicked, where this test expects its newly added album Seen to
		// be.
		shadowOf(albumGrid).performItemClick(albumGrid.getAdapter().getCount() - 1);
		settle();
		GridView photos = current(albums).findViewById(R.id.photo_list_gridview);
		// The only photo is opened in detail; the detail screen is built from the intent the click
		// queued.
		shadowOf(photos).performItemClick(0);
		start(PicasaPhotoDetailActivity.class, nextStarted());

		// With the photo already viewed, this check must post nothing.
		alarmFires();
		assertEquals(0, notifications().size());
	}
}
