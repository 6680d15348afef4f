package jp.co.zallanor.npf.ui.slideshow;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.util.ReflectionHelpers;

import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.data.common.ESlideshowMode;
import jp.co.zallanor.yubee.slideshow.SlideshowActivity;
import jp.co.zallanor.yubee.utils.YubeePhotoFrame;
import jp.co.zallanor.photoframe.tools.AppTestRunner;

/**
 * A mounted SD card with photos in the media store, slideshow settings written where the settings
 * screen writes them, and a slideshow that runs on Robolectric's clock: loaders decode on their own
 * threads while the clock moves on in small steps, and the photo switcher's surface keeps what it
 * draws (ShadowDrawingSurfaceView).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowDrawingSurfaceView.class)
public abstract class SlideshowTestBase {

	static final int RED = Color.rgb(220, 30, 30);
	static final int GREEN = Color.rgb(30, 200, 30);
	static final int BLUE = Color.rgb(30, 30, 220);

	protected Application app;
	protected ActivityController<? extends Activity> controller;

	@Before
	public void mountCardWithFastPlainSettings() {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FakeMediaStore.install();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> emulateInvalidStates(shadow));
		settings("motion_effect_setting", "none", "effect_setting", "none", "slideshow_interval_setting", "5");
	}

	@After
	public void closeSlideshow() {
		if (controller != null && !controller.get().isDestroyed()) {
			controller.pause().stop().destroy();
		}
		SlideshowActivity.clearPhotoListBackUp();
	}

	/**
	 * A player asked to start with nothing to play reports an error, as on a device (Robolectric
	 * would fail on it). Players that Robolectric's own MediaPlayer.create() builds keep the default:
	 * it sets their data source in a state the emulation rejects.
	 */
	static void emulateInvalidStates(ShadowMediaPlayer shadow) {
		for (StackTraceElement e : new Throwable().getStackTrace()) {
			if (e.getClassName().equals(ShadowMediaPlayer.class.getName()) && e.getMethodName().equals("create")) {
				return;
			}
		}
		shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
	}

	/** Stores slideshow settings (key, value, key, value...) as the settings screen does. */
	protected void settings(String... keyValues) {
		SharedPreferences.Editor editor = YubeePhotoFrame.getYubeePFSharedPreference(app).edit();
		for (int i = 0; i < keyValues.length; i += 2) {
			editor.putString(keyValues[i], keyValues[i + 1]);
		}
		editor.commit();
	}

	protected static Intent slideshowIntent(ESlideshowMode mode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlideshowSDCardActivity.class);
		intent.putExtra(SlideshowActivity.KEY_SLIDESHOW_NO_OPERATION, false);
		intent.putExtra(SlideshowActivity.KEY_SLIDESHOW_MODE, mode.ordinal());
		return intent;
	}

	/** Starts the slideshow the intent names and lets its surface know its size. */
	protected SlideshowSDCardActivity start(Intent intent) {
		controller = Robolectric.buildActivity(SlideshowSDCardActivity.class, intent).setup();
		SlideshowSDCardActivity activity = (SlideshowSDCardActivity) controller.get();
		ShadowLooper.idleMainLooper();
		surface(activity).layoutSurface();
		return activity;
	}

	protected SlideshowSDCardActivity start(ESlideshowMode mode) {
		return start(slideshowIntent(mode));
	}

	protected static ShadowDrawingSurfaceView surface(Activity activity) {
		View switcher = activity.findViewById(R.id.slideshow_switcher);
		return Shadow.extract(switcher);
	}

	/** Lets the clock move on by millis, giving the loader threads real time on the way. */
	protected static void run(long millis) {
		long end = SystemClock.uptimeMillis() + millis;
		while (SystemClock.uptimeMillis() < end) {
			ShadowLooper.idleMainLooper(Math.min(50, end - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
			sleep(3);
		}
	}

	/** Runs until the condition holds and returns the clock time it took; fails after maxMillis. */
	protected static long runUntil(String what, long maxMillis, BooleanSupplier condition) {
		long start = SystemClock.uptimeMillis();
		while (!condition.getAsBoolean()) {
			assertTrue("not seen within " + maxMillis + " ms: " + what, SystemClock.uptimeMillis() - start < maxMillis);
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			sleep(1);
		}
		return SystemClock.uptimeMillis() - start;
	}

	/** Lets the main looper and the background threads finish what is due now. */
	protected static void settle() {
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The colour the photo switcher shows at (x, y), or 0 before its first frame. */
	protected static int surfacePixel(Activity activity, int x, int y) {
		Bitmap b = surface(activity).getSurfaceBitmap();
		return b == null ? 0 : b.getPixel(x, y);
	}

	/** The colour in the middle of the photo switcher. */
	protected static int shown(Activity activity) {
		Bitmap b = surface(activity).getSurfaceBitmap();
		return b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** Runs until the middle of the photo switcher shows the colour; returns the clock time it took. */
	protected static long runUntilShown(Activity activity, int colour, long maxMillis) {
		return runUntil("photo " + Integer.toHexString(colour), maxMillis, () -> near(shown(activity), colour));
	}

	/**
	 * The screen as a device composes it: the window drawn over the photo switcher's surface, which
	 * shows through the hole the SurfaceView punches in the window once its surface has a frame.
	 */
	protected static Bitmap screenshot(Activity activity) {
		View root = activity.getWindow().getDecorView();
		View switcher = activity.findViewById(R.id.slideshow_switcher);
		Bitmap frame = surface(activity).getSurfaceBitmap();
		ReflectionHelpers.setField(switcher, "mDrawFinished", frame != null);
		Bitmap window = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(window));
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		canvas.drawColor(Color.BLACK);
		if (frame != null && switcher.isShown()) {
			int[] at = new int[2];
			switcher.getLocationInWindow(at);
			canvas.drawBitmap(frame, at[0], at[1], null);
		}
		canvas.drawBitmap(window, 0, 0, null);
		return screen;
	}

	/** True when the colours differ by little in every channel (JPEG keeps a solid colour close). */
	protected static boolean near(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) < 16 && Math.abs(Color.green(a) - Color.green(b)) < 16
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 16 && Color.alpha(a) == Color.alpha(b);
	}
}
