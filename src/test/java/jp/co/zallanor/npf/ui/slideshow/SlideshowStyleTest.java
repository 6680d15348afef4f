/*
 * Checks each screen style by what a device would show: screenshot composes the window over the
 * switcher's surface, and has samples that image for a colour. A style is chosen through the
 * screen type setting before start. The single, grid, clock, calendar and memories styles each get
 * a test, and one more test covers the message font. The memories tests write EXIF date and GPS
 * into a photo and record every URL sent to its page. Because the WebView loads nothing, these
 * tests call the page's client and its script bridge by hand.
 */
package jp.co.zallanor.npf.ui.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import com.soldarix.lib.views.CalendarView;
import com.soldarix.lib.views.ClockView;

import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.data.common.ESlideshowMode;
import jp.co.zallanor.yubee.data.common.ESlideshowMsgFontStyle;
import jp.co.zallanor.yubee.slideshow.MemoriesView;

/** The screen styles: one photo, a grid of four, and a clock, calendar or memories panel beside the photo. */
public class SlideshowStyleTest extends SlideshowTestBase {

	/**
	 * Yellow differs from red, green and blue by far more than near's tolerance of 16 in at least
	 * one channel, so no two grid colours can be confused.
	 */
	private static final int YELLOW = 0xffe0e020;

	/** True when the screenshot has the colour somewhere (sampled every 4 pixels). */
	private static boolean has(Bitmap shot, int colour) {
		// Stepping by four in both directions reads one pixel in sixteen; a patch narrower than
		// four pixels may be missed.
		for (int y = 0; y < shot.getHeight(); y += 4) {
			for (int x = 0; x < shot.getWidth(); x += 4) {
				if (near(shot.getPixel(x, y), colour)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * With no colours given, the result is true.
	 */
	private static boolean hasAll(Bitmap shot, int... colours) {
		for (int colour : colours) {
			if (!has(shot, colour)) {
				return false;
			}
		}
		return true;
	}

	/** Runs until a screenshot (taken every quarter second) passes the check. */
	private void runUntilScreen(SlideshowSDCardActivity activity, String what, java.util.function.Predicate<Bitmap> check) {
		// The check runs before each step, so a screen that already passes returns at once;
		// otherwise up to 120 steps of 250 ms give about 30 seconds of clock before the test
		// fails.
		for (int i = 0; !check.test(screenshot(activity)); i++) {
			assertTrue("not seen on screen: " + what, i < 120);
			run(250);
		}
	}

	private View sidePanel(SlideshowSDCardActivity activity) {
		return activity.findViewById(R.id.slideshow_style);
	}

	@Test
	public void singleStyleDrawsThePhotoOnTheScreen() throws Exception {
		FakeMediaStore.addPhoto("trip", "a.jpg", RED, 1000);
		SlideshowSDCardActivity slideshow = start(ESlideshowMode.ALL);
		runUntilShown(slideshow, RED, 10000);

		Bitmap shot = screenshot(slideshow);
		// The PNG is written under target for a person to look at; FileOutputStream throws if that
		// folder is missing.
		try (FileOutputStream out = new FileOutputStream("target/slideshow-screenshot.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// In the single style the photo fills the centre of the screen and the side panel stays
		// hidden.
		assertTrue(near(shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2), RED));
		assertFalse(sidePanel(slideshow).isShown());
	}

	@Test
	public void gridStyleShowsFourPhotosRoundAfterRound() throws Exception {
		FakeMediaStore.addPhoto("trip", "a.jpg", RED, 4000);
		FakeMediaStore.addPhoto("trip", "b.jpg", GREEN, 3000);
		FakeMediaStore.addPhoto("trip", "c.jpg", BLUE, 2000);
		FakeMediaStore.addPhoto("trip", "d.jpg", YELLOW, 1000);
		// "multi" selects the four-photo grid.
		settings("screen_type_setting", "multi");
		SlideshowSDCardActivity slideshow = start(ESlideshowMode.ALL);

		runUntilScreen(slideshow, "four photos", shot -> hasAll(shot, RED, GREEN, BLUE, YELLOW));
		// Waiting for red to disappear and then for all four to return proves a second round, not
		// one long display.
		runUntilScreen(slideshow, "grid emptied for the next round", shot -> !has(shot, RED));
		runUntilScreen(slideshow, "four photos again", shot -> hasAll(shot, RED, GREEN, BLUE, YELLOW));
		// The single-photo switcher layout is hidden while the grid is used.
		assertFalse(slideshow.findViewById(R.id.slideshow_switcher_layout).isShown());
	}

	@Test
	public void clockStyleShowsTheTimeBesideThePhoto() throws Exception {
		FakeMediaStore.addPhoto("trip", "a.jpg", RED, 1000);
		settings("screen_type_setting", "clock");
		SlideshowSDCardActivity slideshow = start(ESlideshowMode.ALL);
		runUntilShown(slideshow, RED, 10000);

		ClockView clock = slideshow.findViewById(R.id.clockView);
		assertTrue(clock.isShown());
		// The clock's child at index 1 must hold the current hour and minute in 24-hour form.
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), ((TextView) clock.getChildAt(1)).getText().toString());
		View switcher = slideshow.findViewById(R.id.slideshow_switcher);
		int[] at = new int[2];
		switcher.getLocationInWindow(at);
		// The switcher starts at or right of the panel's width, so the panel is on the left and
		// the photo beside it; the switcher's centre in the screenshot must be red.
		assertTrue(at[0] >= sidePanel(slideshow).getWidth());
		Bitmap shot = screenshot(slideshow);
		assertTrue(near(shot.getPixel(at[0] + switcher.getWidth() / 2, at[1] + switcher.getHeight() / 2), RED));
	}

	@Test
	public void calendarStyleShowsThisMonthWithTodayMarked() throws Exception {
		FakeMediaStore.addPhoto("trip", "a.jpg", RED, 1000);
		settings("screen_type_setting", "calendar");
		SlideshowSDCardActivity slideshow = start(ESlideshowMode.ALL);
		runUntilShown(slideshow, RED, 10000);

		View panel = sidePanel(slideshow);
		// The calendar is the first child of the panel's first child.
		View calendar = ((ViewGroup) ((ViewGroup) panel).getChildAt(0)).getChildAt(0);
		assertTrue(calendar instanceof CalendarView && calendar.isShown());
		Bitmap shot = screenshot(slideshow);
		// Takes a strip from the left edge, as wide as the panel, so the today-cell colour is
		// searched only inside the panel.
		Bitmap panelShot = Bitmap.createBitmap(shot, 0, 0, panel.getWidth(), shot.getHeight());
		assertTrue("today's cell", has(panelShot, 0xffffe08a));
		assertTrue(has(shot, RED));
	}

	@Test
	public void messageFontSettingLoadsItsFontFromTheAssets() throws Exception {
		FakeMediaStore.addPhoto("trip", "a.jpg", RED, 1000);
		settings("slideshow_message_font_style_setting", "font8");
		SlideshowSDCardActivity slideshow = start(ESlideshowMode.ALL);

		Typeface title = ((TextView) slideshow.findViewById(R.id.slideshow_msg_title)).getTypeface();
		// assertNotSame compares references, so the title needs a Typeface object other than the
		// default one.
		assertNotSame(Typeface.DEFAULT, title);
		// each asset font the setting offers is there (a missing one falls back to the default)
		for (ESlideshowMsgFontStyle style : ESlideshowMsgFontStyle.values()) {
			// Styles before FONT3 are skipped and not checked against the assets.
			if (style.ordinal() >= ESlideshowMsgFontStyle.FONT3.ordinal()) {
				assertNotSame(style.name(), Typeface.DEFAULT, ESlideshowMsgFontStyle.getMessagesFontStyle(style, app));
			}
		}
	}

	/** A photo whose EXIF gives the date and, unless null, the place ("35/1,30/1,0/1" = 35 degrees 30'). */
	private static File photoTakenAt(String name, int colour, String exifDate, String latNorth, String lngEast) throws Exception {
		// EXIF dates use colons in the date part; GPS values are rationals for degrees, minutes
		// and seconds, and the references are always north and east.
		File file = FakeMediaStore.addPhoto("trip", name, colour, 1000);
		ExifInterface exif = new ExifInterface(file.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_DATETIME, exifDate);
		// With a null latitude no GPS tag is written at all, and lngEast is ignored.
		if (latNorth != null) {
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latNorth);
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, lngEast);
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
		}
		exif.saveAttributes();
		return file;
	}

	private static MemoriesView memories(SlideshowSDCardActivity activity) {
		// The memories view is the first child of the side panel.
		return (MemoriesView) ((ViewGroup) activity.findViewById(R.id.slideshow_style)).getChildAt(0);
	}

	/** Keeps every URL the page is sent: the search may come before or after the page has loaded. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		/**
		 * Static, so the list outlives a test; each test that uses it clears it first.
		 */
		static final List<String> urls = new ArrayList<>();

		@Implementation
		@Override
		protected void loadUrl(String url) {
			// The URL is recorded before delegating, so the list keeps the calls in order.
			urls.add(url);
			super.loadUrl(url);
		}
	}

	@Test
	@Config(shadows = RecordingWebView.class)
	public void memoriesStyleShowsWhenAndWhereThePhotoWasTaken() throws Exception {
		RecordingWebView.urls.clear();
		// 35/1,30/1,0/1 is 35 degrees 30 minutes, or 35.5, and 139/1,45/1,0/1 is 139.75; the
		// searchLatLng call must carry these two numbers.
		photoTakenAt("a.jpg", RED, "2011:05:03 10:20:30", "35/1,30/1,0/1", "139/1,45/1,0/1");
		settings("screen_type_setting", "memories");
		SlideshowSDCardActivity slideshow = start(ESlideshowMode.ALL);
		MemoriesView memories = memories(slideshow);
		WebView page = memories.findViewById(R.id.memories_webview);
		// The first URL the view is sent is its asset page.
		assertEquals("file:///android_asset/WebAPIJavaScript.html", RecordingWebView.urls.get(0));
		// the page loads from the app's assets (Robolectric's WebView loads nothing: tell its client)
		shadowOf(page).getWebViewClient().onPageFinished(page, RecordingWebView.urls.get(0));

		runUntilShown(slideshow, RED, 10000);
		settle();

		// The EXIF date 2011:05:03 comes out with slashes, and the time is unchanged.
		assertEquals("2011/05/03 10:20:30",
				((TextView) memories.findViewById(R.id.memories_taken_date_txt)).getText().toString());
		assertTrue(RecordingWebView.urls.contains("javascript:searchLatLng(35.5,139.75)"));
		// the page answers through its bridge once it shows the place
		((MemoriesView.JSBridge) shadowOf(page).getJavascriptInterface("JSBridge")).onFinishedSearchOk();
		settle();
		// After the bridge reports success, the page is visible and the loading text is gone.
		assertEquals(View.VISIBLE, page.getVisibility());
		assertFalse(memories.findViewById(R.id.memories_loading_txt).isShown());

		try (InputStream in = app.getAssets().open("WebAPIJavaScript.html")) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html.contains("function searchLatLng(") && html.contains("function setEnabledLocationOnMap("));
			// The asset page must not contain the text http anywhere.
			assertFalse(html.contains("http"));
		}
	}

	@Test
	public void memoriesStyleSaysSoWhenThePhotoHasNoPlace() throws Exception {
		// The date is written but no GPS tags, so the photo has no place.
		photoTakenAt("a.jpg", RED, "2011:05:03 10:20:30", null, null);
		settings("screen_type_setting", "memories");
		SlideshowSDCardActivity slideshow = start(ESlideshowMode.ALL);
		runUntilShown(slideshow, RED, 10000);
		settle();

		TextView message = memories(slideshow).findViewById(R.id.memories_loading_txt);
		assertTrue(message.isShown());
		// The loading text is reused to show the no-location message.
		assertEquals(app.getString(R.string.msg_no_location), message.getText().toString());
	}
}
