package jp.co.zallanor.npf.ui.management.picasa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.soldarix.dpf.picasa.controller.PicasaController;
import com.soldarix.dpf.picasa.data.PicasaAlbumInfo;
import com.soldarix.dpf.picasa.data.PicasaPhotoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import jp.co.zallanor.npf.ui.setting.TwitterAccountSettingActivity;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.utils.BitlyAndroidApi;
import standin.bitly.BitlyStandIn;
import standin.twitter.TwitterRestStandIn;
import standin.twitter.TwitterStandIn;
import jp.co.zallanor.photoframe.tools.AppTestRunner;

/**
 * Sharing a Picasa photo's link on Twitter: the link shortened as the Picasa list and detail screens do it, then
 * ShareTwitter with the intent they build; sign-in through the browser when needed, the status with its photo.
 */
@RunWith(AppTestRunner.class)
public class ShareTwitterTest {
	/** where picasa.TwitterService takes the photo it attaches, relative to the working folder */
	private static final File MEDIA = new File("mnt/sdcard/DCIM/100MEDIA/IMAG0001.jpg");
	private static boolean madeMedia;
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startStandIns() throws Exception {
		TwitterStandIn.serve("photo_sharer", "Photo Sharer");
		BitlyStandIn.start();
		if (!MEDIA.exists()) {
			MEDIA.getParentFile().mkdirs();
			Bitmap photo = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
			photo.eraseColor(Color.rgb(30, 120, 200));
			try (FileOutputStream out = new FileOutputStream(MEDIA)) {
				photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			madeMedia = true;
		}
	}

	@AfterClass
	public static void stopStandIns() {
		TwitterStandIn.stop();
		BitlyStandIn.stop();
		if (madeMedia) {
			for (File f = MEDIA; f != null && !f.getPath().equals("."); f = f.getParentFile()) {
				f.delete();
			}
		}
	}

	/** The link of a photo in a Picasa album, as PicasaPhotoListActivity and PicasaPhotoDetailActivity make it. */
	private static String photoLink(String album, String photoId) {
		PicasaAlbumInfo albumInfo = new PicasaAlbumInfo();
		albumInfo.setAlbumName(album);
		PicasaPhotoInfo photo = new PicasaPhotoInfo();
		photo.setPhotoID(photoId);
		photo.setAlbumInfo(albumInfo);
		return PicasaController.getPhotoLink("yubee.user", photo);
	}

	/** The intent of the Picasa screens' "upload to Twitter": the link shortened, or the long one if that fails. */
	private Intent shareIntent(String link) {
		Intent t = new Intent();
		t.setClass(app, ShareTwitter.class);
		try {
			BitlyAndroidApi bitlyShorter = new BitlyAndroidApi();
			bitlyShorter.setUp();
			link = bitlyShorter.GetShortUrlAsShouldBeUsed(link);
		} catch (Exception e) {
		}
		t.putExtra("linkSharePath", link);
		return t;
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

	@Test
	public void sharesShortLinkAfterSigningInThroughTheBrowser() throws Exception {
		String photo = photoLink("Holiday", "5712345678901234567");
		Intent intent = shareIntent(photo);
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
		assertArrayEquals(Files.readAllBytes(MEDIA.toPath()), status.media);

		HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(photo, c.getHeaderField("Location"));
	}

	/** Signed in from the settings, the text may only fill what the link and a space leave of 140 characters. */
	@Test
	public void messageWithLinkIsAtMost140Characters() throws Exception {
		ActivityController<TwitterAccountSettingActivity> account = Robolectric.buildActivity(
				TwitterAccountSettingActivity.class, new Intent(app, TwitterAccountSettingActivity.class)).setup();
		account.get().findViewById(R.id.twitter_icon).performClick();
		account.newIntent(browse(shadowOf(app).getNextStartedActivity()));

		Intent intent = shareIntent(photoLink("Garden", "5712345678901239999"));
		String link = intent.getStringExtra("linkSharePath");
		ShareTwitter activity = Robolectric.buildActivity(ShareTwitter.class, intent).setup().get();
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

	/** When the shortener can't be reached or refuses the link, the long Picasa link is shared and the room left shrinks. */
	@Test
	public void longLinkIsSharedWhenShorteningFails() throws Exception {
		String spaced = photoLink("Summer trip", "5712345678901230000");
		assertEquals(spaced, shareIntent(spaced).getStringExtra("linkSharePath"));

		String photo = photoLink("Beach", "5712345678901231111");
		BitlyStandIn.stop();
		Intent intent;
		try {
			intent = shareIntent(photo);
		} finally {
			BitlyStandIn.start();
		}
		assertEquals(photo, intent.getStringExtra("linkSharePath"));
		ShareTwitter activity = Robolectric.buildActivity(ShareTwitter.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.twitter_edit)).setText("sea");
		assertEquals(String.valueOf(140 - photo.length() - 1 - 3),
				((TextView) activity.findViewById(R.id.twitter_edit_count)).getText().toString());
	}

	/** Without Wi-Fi or mobile data, sign-in doesn't start and the user is told why. */
	@Test
	public void noNetworkNoSignIn() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		ShareTwitter activity = Robolectric.buildActivity(ShareTwitter.class, shareIntent(photoLink("Home", "1"))).setup().get();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(app.getString(jp.co.zallanor.yubee.R.string.Wifi_disable), ShadowToast.getTextOfLatestToast());
		assertTrue(!activity.findViewById(R.id.upload_btn).isEnabled());
	}
}
