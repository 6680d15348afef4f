/*
 * Exercises the Twitter account screen reached from the settings, against a server started once
 * before all tests and stopped after them. Each test opens the settings, taps the account row and
 * builds the account activity from the very intent that tap started. signIn taps the Twitter icon,
 * takes the authorize page URL from the browser intent, lets browse read the page's redirect, and
 * hands the callback URI back to the running activity through newIntent, optionally with another
 * verifier. Assertions then read the shown name and avatar, toasts, the stored preference keys and
 * ShareTwitter.checkSigninTwitter.
 */
package jp.co.zallanor.npf.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import jp.co.zallanor.npf.ui.management.picasa.ShareTwitter;
import jp.co.zallanor.photoframe.R;
import standin.twitter.TwitterStandIn;
import jp.co.zallanor.photoframe.tools.AppTestRunner;

/** The Twitter account screen from the settings: OAuth sign-in through the browser, name and avatar, sign-out. */
@RunWith(AppTestRunner.class)
public class TwitterAccountSettingActivityTest {
	/**
	 * Used to read strings and preferences and, through its shadow, the intents activities
	 * started.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<TwitterAccountSettingActivity> controller;

	@BeforeClass
	public static void startStandIn() throws Exception {
		// The name given here is the one the sign-in tests expect in the username field,
		// frame_owner.
		TwitterStandIn.serve("frame_owner", "Frame Owner");
	}

	@AfterClass
	public static void stopStandIn() {
		TwitterStandIn.stop();
	}

	/** Opens the settings as the top screen does and taps the account row. */
	@Before
	public void openAccountScreen() {
		PhotoFrameSetting setting = Robolectric.buildActivity(PhotoFrameSetting.class,
				new Intent(app, PhotoFrameSetting.class)).setup().get();
		setting.findViewById(R.id.setting_acc_id).performClick();
		// The row must start TwitterAccountSettingActivity; building the controller from that
		// intent passes along whatever the settings put in it.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(TwitterAccountSettingActivity.class.getName(), next.getComponent().getClassName());
		// A second call, as in the token test, replaces this controller with a fresh activity.
		controller = Robolectric.buildActivity(TwitterAccountSettingActivity.class, next).setup();
	}

	/** Taps the Twitter icon; the authorize page opens in the browser, which is sent back with the given verifier. */
	private void signIn(String verifier) throws Exception {
		controller.get().findViewById(R.id.twitter_icon).performClick();
		// Runs the main-looper work queued by the tap, so the browser intent has been started
		// before it is read.
		ShadowLooper.idleMainLooper();
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The Location of the page's 302 is the app's callback URI, carrying the oauth_token and
		// the verifier the server issued.
		Uri callback = Uri.parse(browse(browser.getData().toString()));
		// With a verifier given, the query is rebuilt to keep the oauth_token and swap in that
		// verifier, e.g. not-the-verifier in the refusal test; null keeps the callback as
		// received.
		if (verifier != null) {
			callback = callback.buildUpon().clearQuery()
					.appendQueryParameter("oauth_token", callback.getQueryParameter("oauth_token"))
					.appendQueryParameter("oauth_verifier", verifier).build();
		}
		// The callback reaches the existing activity as a new intent, as a browser returning to
		// the app would; idling then runs what the activity posted.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, callback));
		ShadowLooper.idleMainLooper();
	}

	/** What the browser does with the authorize page: it follows the page's redirect, here to the app's callback. */
	static String browse(String page) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
		// Redirects are not followed, so the 302 status and its Location header can be read from
		// this connection.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		String location = c.getHeaderField("Location");
		c.disconnect();
		return location;
	}

	@Test
	public void logInShowsNameAndAvatarAndLogOutClearsThem() throws Exception {
		TextView name = (TextView) controller.get().findViewById(R.id.twitter_username);
		ImageView avatar = (ImageView) controller.get().findViewById(R.id.twitter_avatar);
		// Before any sign-in the name field shows the login prompt string.
		assertEquals(app.getString(jp.co.zallanor.yubee.R.string.Twitter_notify_login), name.getText().toString());

		signIn(null);
		assertEquals("frame_owner", name.getText().toString());
		// The avatar must now be a bitmap 48 pixels wide rather than the default icon resource.
		assertEquals(48, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
		assertEquals(app.getString(jp.co.zallanor.yubee.R.string.press_to_logout_twitter),
				((TextView) controller.get().findViewById(R.id.twitter_text_instructor)).getText().toString());

		// A tap on the icon while signed in signs out: name, icon and toast are reset and the
		// stored sign-in check turns false.
		controller.get().findViewById(R.id.twitter_icon).performClick();
		// Compared with this literal text, not with the login prompt resource checked before
		// sign-in.
		assertEquals("You have to login..", name.getText().toString());
		assertEquals(R.drawable.twitter_default_icon, shadowOf(avatar.getDrawable()).getCreatedFromResId());
		assertEquals(app.getString(jp.co.zallanor.yubee.R.string.signout_success), ShadowToast.getTextOfLatestToast());
		assertFalse(ShareTwitter.checkSigninTwitter(app));
	}

	/** The access token handed out is kept with the app's consumer key; a later visit fetches and shows the account. */
	@Test
	public void tokensAreKeptAndReadBackOnTheNextVisit() throws Exception {
		signIn(null);
		// Read from the preference file ShareTwitter.PREFER_NAME: the consumer pair must equal the
		// app's constants, the access pair only be non-empty.
		SharedPreferences prefs = app.getSharedPreferences(ShareTwitter.PREFER_NAME, Context.MODE_PRIVATE);
		assertEquals(ShareTwitter.CONSUMER_KEY, prefs.getString("consumer_key", null));
		assertEquals(ShareTwitter.CONSUMER_SECRET, prefs.getString("consumer_secret", null));
		assertTrue(prefs.getString("access_key", "").length() > 0);
		assertTrue(prefs.getString("access_secret", "").length() > 0);

		// A new visit builds a fresh activity, which has to load the account from the stored
		// tokens alone.
		openAccountScreen();
		TextView name = (TextView) controller.get().findViewById(R.id.twitter_username);
		// The name arrives some time after setup, so this polls up to 100 times 50 ms, about 5
		// seconds, idling the looper each round to deliver results.
		for (int i = 0; i < 100 && !"frame_owner".contentEquals(name.getText()); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("frame_owner", name.getText().toString());
	}

	/** A verifier the server does not accept leaves the user signed out with a message. */
	@Test
	public void refusedVerifierStoresNothing() throws Exception {
		// The server does not accept this verifier, so the token exchange fails and nothing may be
		// stored.
		signIn("not-the-verifier");
		assertEquals(app.getString(jp.co.zallanor.yubee.R.string.Twitter_authentication_fails), ShadowToast.getTextOfLatestToast());
		assertFalse(ShareTwitter.checkSigninTwitter(app));
		assertEquals(app.getString(jp.co.zallanor.yubee.R.string.Twitter_notify_login),
				((TextView) controller.get().findViewById(R.id.twitter_username)).getText().toString());
	}
}
