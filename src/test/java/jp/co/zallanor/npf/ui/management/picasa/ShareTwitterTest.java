package jp.co.zallanor.npf.ui.management.picasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import jp.co.zallanor.npf.ui.setting.TwitterAccountSettingActivity;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.utils.BitlyAndroidApi;
import standin.bitly.BitlyStandIn;
import standin.twitter.TwitterRestStandIn;
import standin.twitter.TwitterStandIn;
import jp.co.zallanor.photoframe.picasa.PicasaTestBase;

/**
 * Sharing a Picasa photo's link on Twitter from the Picasa list and detail screens (Picasa stand-in of PicasaTestBase):
 * the link shortened by the bit.ly stand-in, then ShareTwitter; sign-in through the browser when needed, the status
 * at the Twitter stand-in.
 */
public class ShareTwitterTest extends PicasaTestBase {
	private final Application app = RuntimeEnvironment.getApplication();
	/** the Picasa link of beach.jpg, the first photo of alice's Trip album */
	private String beachLink;

	@BeforeClass
	public static void startStandIns() throws Exception {
		TwitterStandIn.serve("photo_sharer", "Photo Sharer");
		BitlyStandIn.start();
	}

	@AfterClass
	public static void stopStandIns() {
		TwitterStandIn.stop();
		BitlyStandIn.stop();
	}

	/** The intent ShareTwitter is started with: the link to share. */
	private Intent shareIntent(String link) {
		return new Intent(app, ShareTwitter.class).putExtra("linkSharePath", link);
	}

	/** alice's Trip album opened from her albums, the account shown. */
	private PicasaAlbumActivity openTrip() throws Exception {
		beachLink = "http://picasaweb.google.com/" + addSelectedFriend("alice").getUserID() + "/Trip#"
				+ server.photos("alice", trip.id).get(0).id;
		PicasaAlbumActivity albums = start(PicasaAlbumActivity.class, null);
		shadowOf((GridView) albums.findViewById(R.id.photo_album_grid_view)).performItemClick(0);
		settle();
		return albums;
	}

	/** What the browser does with the authorize page: it follows the page's redirect, here to the app's callback. */
	private static Intent browse(Intent browser) throws Exception {
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		HttpURLConnection c = (HttpURLConnection) new URL(browser.getData().toString()).openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(c.getHeaderField("Location")));
		c.disconnect();
		return back;
	}

	/** Types the text and presses the share button; returns the toast once the status went out. */
	private static String share(ShareTwitter activity, String text) throws InterruptedException {
		((EditText) activity.findViewById(R.id.twitter_edit)).setText(text);
		activity.findViewById(R.id.upload_btn).performClick();
		for (int i = 0; i < 400 && !activity.isFinishing(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertTrue(activity.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	/** The photo list's context menu "upload to Twitter" on beach.jpg, signed in through the browser, sends the status. */
	@Test
	public void sharesShortLinkFromPicasaListAfterSigningInThroughTheBrowser() throws Exception {
		PicasaAlbumActivity albums = openTrip();
		GridView photos = current(albums).findViewById(R.id.photo_list_gridview);
		photos.getOnItemLongClickListener().onItemLongClick(photos, photos.getChildAt(1), 1, 1);
		current(albums).onContextItemSelected(new RoboMenuItem(35));
		Intent intent = nextStarted();
		assertEquals(ShareTwitter.class.getName(), intent.getComponent().getClassName());
		String link = intent.getStringExtra("linkSharePath");
		assertTrue(link, link.startsWith("http://bit.ly/"));

		ActivityController<ShareTwitter> controller = Robolectric.buildActivity(ShareTwitter.class, intent).setup();
		assertTrue(!controller.get().findViewById(R.id.upload_btn).isEnabled());
		controller.newIntent(browse(shadowOf(app).getNextStartedActivity()));
		ShadowLooper.idleMainLooper();
		assertTrue(controller.get().findViewById(R.id.upload_btn).isEnabled());

		assertEquals(app.getString(jp.co.zallanor.yubee.R.string.twitter_notify_success), share(controller.get(), "Our holiday"));
		List<TwitterRestStandIn.Status> statuses = TwitterRestStandIn.statuses();
		TwitterRestStandIn.Status status = statuses.get(statuses.size() - 1);
		assertEquals("photo_sharer", status.screenName);
		assertEquals(link + " Our holiday", status.text);

		HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(beachLink, c.getHeaderField("Location"));
	}

	/** Signed in from the settings, the text may only fill what the link and a space leave of 140 characters. */
	@Test
	public void messageWithLinkIsAtMost140Characters() throws Exception {
		ActivityController<TwitterAccountSettingActivity> account = Robolectric.buildActivity(
				TwitterAccountSettingActivity.class, new Intent(app, TwitterAccountSettingActivity.class)).setup();
		account.get().findViewById(R.id.twitter_icon).performClick();
		account.newIntent(browse(shadowOf(app).getNextStartedActivity()));

		String link = "http://bit.ly/xY12ab";
		ShareTwitter activity = Robolectric.buildActivity(ShareTwitter.class, shareIntent(link)).setup().get();
		assertNull(shadowOf(app).getNextStartedActivity());
		StringBuilder text = new StringBuilder();
		while (text.length() < 150) {
			text.append("flowers ");
		}
		EditText edit = (EditText) activity.findViewById(R.id.twitter_edit);
		edit.setText(text);
		assertEquals(140 - link.length() - 1, edit.getText().length());
		assertEquals("0", ((TextView) activity.findViewById(R.id.twitter_edit_count)).getText().toString());

		assertEquals(app.getString(jp.co.zallanor.yubee.R.string.twitter_notify_success), share(activity, edit.getText().toString()));
		List<TwitterRestStandIn.Status> statuses = TwitterRestStandIn.statuses();
		String sent = statuses.get(statuses.size() - 1).text;
		assertEquals(140, sent.length());
		assertTrue(sent.startsWith(link + " flowers"));
	}

	/**
	 * When the shortener refuses the link or can't be reached, the detail screen's "upload to Twitter" shares the long
	 * Picasa link, and the room left shrinks.
	 */
	@Test
	public void longLinkIsSharedWhenShorteningFails() throws Exception {
		BitlyAndroidApi bitly = new BitlyAndroidApi();
		bitly.setUp();
		assertThrows(IOException.class, () -> bitly.GetShortUrlAsShouldBeUsed("http://picasaweb.google.com/alice/Summer trip#1"));

		PicasaAlbumActivity albums = openTrip();
		shadowOf((GridView) current(albums).findViewById(R.id.photo_list_gridview)).performItemClick(1);
		PicasaPhotoDetailActivity detail = start(PicasaPhotoDetailActivity.class, nextStarted());
		BitlyStandIn.stop();
		try {
			detail.onOptionsItemSelected(new RoboMenuItem(35));
		} finally {
			BitlyStandIn.start();
		}
		Intent intent = nextStarted();
		assertEquals(beachLink, intent.getStringExtra("linkSharePath"));
		ShareTwitter activity = Robolectric.buildActivity(ShareTwitter.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.twitter_edit)).setText("sea");
		assertEquals(String.valueOf(140 - beachLink.length() - 1 - 3),
				((TextView) activity.findViewById(R.id.twitter_edit_count)).getText().toString());
	}

	/** Without Wi-Fi or mobile data, sign-in doesn't start and the user is told why. */
	@Test
	public void noNetworkNoSignIn() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		ShareTwitter activity = Robolectric.buildActivity(ShareTwitter.class, shareIntent("http://bit.ly/xY12ab")).setup().get();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(app.getString(jp.co.zallanor.yubee.R.string.Wifi_disable), ShadowToast.getTextOfLatestToast());
		assertTrue(!activity.findViewById(R.id.upload_btn).isEnabled());
	}
}
