package jp.co.zallanor.photoframe.picasa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.soldarix.dpf.picasa.controller.PicasaController;
import com.soldarix.dpf.picasa.data.PicasaAccount;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import standin.picasa.PicasaStandIn;
import jp.co.zallanor.npf.controller.common.ThreadUploading;
import jp.co.zallanor.photoframe.tools.AppTestRunner;

/**
 * The Picasa stand-in with two accounts: alice (password "alice-pw") with the public albums Trip (two photos, the
 * first with a place) and Home (one photo) and the private album Secret (one photo), and bob (password "bob-pw")
 * with no albums, and the public sample user yubee.photo.album the account list adds on its first run.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class PicasaTestBase {
	protected static final Date MAY_2012 = PicasaStandIn.utc("2012-05-01T10:00:00.000Z");
	protected static PicasaStandIn server;
	protected static PicasaStandIn.Album trip;
	protected static PicasaStandIn.Album home;
	protected static PicasaStandIn.Album secret;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new PicasaStandIn();
		server.addAccount("alice", "alice-pw", "Alice");
		trip = server.addAlbum("alice", "Trip", "Summer trip", "public", MAY_2012);
		server.addPhoto("alice", trip.id, "beach.jpg", "At the beach", PicasaStandIn.drawPhoto(64, 48, 0x2266aa),
				later(MAY_2012, 1), "35.6895 139.6917");
		server.addPhoto("alice", trip.id, "hill.jpg", "", PicasaStandIn.drawPhoto(48, 64, 0x22aa66),
				later(MAY_2012, 2), null);
		home = server.addAlbum("alice", "Home", "", "public", MAY_2012);
		server.addPhoto("alice", home.id, "cat.jpg", "Our cat", PicasaStandIn.drawPhoto(64, 48, 0xaa6622),
				later(MAY_2012, 3), null);
		secret = server.addAlbum("alice", "Secret", "", "private", MAY_2012);
		server.addPhoto("alice", secret.id, "diary.jpg", "", PicasaStandIn.drawPhoto(64, 48, 0x777777),
				later(MAY_2012, 4), null);
		server.addAccount("bob", "bob-pw", "Bob");
		server.addAccount("yubee.photo.album", "sample-pw", "Yubee Photo Album");
		server.listen();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUpDevice() throws InterruptedException {
		File root = new File(jp.co.zallanor.yubee.utils.Def.PATH_ROOT);
		root.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(root.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// LocalActivityManager (the album group's child screens) goes through ActivityThread's SDK-sandbox check,
		// which Robolectric's package manager cannot answer: the check's platform flag is turned off.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(
				ReflectionHelpers.<FeatureFlags>getStaticField(Flags.class, "FEATURE_FLAGS"));
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		// The slideshow may start its music player before the music is chosen; a device answers that with an
		// error callback, Robolectric's player by default goes on and fails.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(
				ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		// An upload an earlier test started ends before this test, so its notifications do not land here.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof ThreadUploading) {
				thread.join(30000);
			}
		}
	}

	protected static Date later(Date date, int hours) {
		return new Date(date.getTime() + hours * 3600000L);
	}

	/** Stores a friend's account, found on the stand-in, as the one shown (what the setting screen does). */
	protected static PicasaAccount addSelectedFriend(String user) throws Exception {
		PicasaController c = new PicasaController(RuntimeEnvironment.getApplication());
		PicasaAccount account = c.searchFriends(user);
		account.setUserName(user);
		account.setSelected(true);
		c.addFriendAccount(account);
		return account;
	}

	/** Signs the owner in and stores the account as the one shown (what the setting screen's login does). */
	protected static PicasaAccount addMyAccount(String user, String password) throws Exception {
		PicasaController c = new PicasaController(RuntimeEnvironment.getApplication());
		String auth = c.getAuthenticationString(user, password);
		PicasaAccount account = c.searchFriends(user);
		account.setAuth(auth);
		account.setUserName(user);
		account.setPassWord(password);
		account.setSelected(true);
		account.setSelectedForUserList(true);
		c.addUserAccount(account);
		return account;
	}

	/** A small JPEG on the SD card, as a camera leaves it. */
	protected static File writeJpeg(File file, int color) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Lets background work (AsyncTasks, threads) run and its results reach the main thread. */
	protected static void settle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(30);
		}
		ShadowLooper.idleMainLooper();
	}

	protected static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(30);
		}
		ShadowLooper.idleMainLooper();
	}

	/** The screen shown on top inside an ActivityGroup (its newest child, or the group itself). */
	protected static Activity current(ActivityGroup group) {
		Activity child = group.getLocalActivityManager().getCurrentActivity();
		return child != null ? child : group;
	}

	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) throws Exception {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return activity;
	}
}
