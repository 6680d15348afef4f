/*
 * Tells slideshow effects apart by sampling the drawn surface at fixed points of the 320x470 photo
 * area with SlideshowTestBase's surfacePixel, near and run helpers. halfWay sets a transition,
 * starts an all-photos slideshow, waits until every point is red, keeps each sampled frame that is
 * neither all red nor all green until all are green, and returns the middle one. moves compares
 * samples taken 2.5 s apart under a motion setting, and the colour test reads the shown pixel
 * under monochrome, sepia and colour.
 */
package jp.co.zallanor.npf.ui.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import jp.co.zallanor.yubee.data.common.ESlideshowMode;

/**
 * Transition, motion and colour effects, told apart by what they draw: the surface is sampled at a
 * few points while red gives way to green.
 */
public class SlideshowEffectTest extends SlideshowTestBase {

	// sample points on the 320x470 photo area
	private static final int[][] POINTS = { { 20, 235 }, { 300, 235 }, { 160, 20 }, { 160, 450 }, { 160, 235 },
			{ 10, 10 }, { 310, 460 }, { 5, 235 }, { 35, 235 }, { 160, 5 }, { 160, 35 } };
	/**
	 * Indexes into POINTS: LEFT and RIGHT lie at mid-height near the sides, TOP and BOTTOM at
	 * mid-width, and each STRIP pair sits at 5 and 35 along one axis through the centre line.
	 */
	private static final int LEFT = 0, RIGHT = 1, TOP = 2, BOTTOM = 3, CENTRE = 4, TOP_LEFT = 5, BOTTOM_RIGHT = 6,
			STRIP_X5 = 7, STRIP_X35 = 8, STRIP_Y5 = 9, STRIP_Y35 = 10;

	/**
	 * One colour per point, in POINTS order, read from the surface.
	 */
	private static int[] sample(SlideshowSDCardActivity activity) {
		int[] colours = new int[POINTS.length];
		for (int i = 0; i < POINTS.length; i++) {
			colours[i] = surfacePixel(activity, POINTS[i][0], POINTS[i][1]);
		}
		return colours;
	}

	/**
	 * True only when every sample is near the colour; an empty array would also give true.
	 */
	private static boolean all(int[] colours, int colour) {
		for (int c : colours) {
			if (!near(c, colour)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Plays red then green full screen with the transition setting and returns the sampled frame half
	 * way between them, or null when green replaced red at once.
	 */
	private int[] halfWay(String effect) throws Exception {
		// Full screen so the photo covers every sample point, letting a frame be wholly red or
		// wholly green.
		settings("effect_setting", effect, "aspect_ratio_setting", "full_screen");
		SlideshowSDCardActivity slideshow = start(ESlideshowMode.ALL);
		runUntil("red full screen", 10000, () -> all(sample(slideshow), RED));
		// Frames that are neither all red nor all green, collected while waiting for green.
		List<int[]> between = new ArrayList<int[]>();
		runUntil("green full screen", 15000, () -> {
			int[] frame = sample(slideshow);
			if (!all(frame, RED) && !all(frame, GREEN)) {
				between.add(frame);
			}
			return all(frame, GREEN);
		});
		closeSlideshow();
		// The middle in-between frame, e.g. 7 collected frames gives index 3; none collected means
		// green replaced red in one frame.
		return between.isEmpty() ? null : between.get(between.size() / 2);
	}

	@Test
	public void eachTransitionSettingPlaysItsOwnEffect() throws Exception {
		// Red carries the later time taken; halfWay waits for red first and then for green.
		FakeMediaStore.addPhoto("trip", "a.jpg", RED, 2000);
		FakeMediaStore.addPhoto("trip", "b.jpg", GREEN, 1000);

		assertNull("cut", halfWay("none"));

		int[] fade = halfWay("fade");
		// Half way through a fade the centre is a mix, and the same mix shows at left, right, top
		// and centre.
		assertFalse("fade", near(fade[CENTRE], RED) || near(fade[CENTRE], GREEN));
		assertTrue("fade is even", near(fade[LEFT], fade[RIGHT]) && near(fade[TOP], fade[CENTRE]));

		int[] wipeLeftRight = halfWay("wipe_left_right");
		// Half way through a left-to-right wipe the left side is already green and the right still
		// red.
		assertTrue("wipe left to right", near(wipeLeftRight[LEFT], GREEN) && near(wipeLeftRight[RIGHT], RED));

		int[] wipeUpDown = halfWay("wipe_up_down");
		assertTrue("wipe top down", near(wipeUpDown[TOP], GREEN) && near(wipeUpDown[BOTTOM], RED));

		int[] blindVertical = halfWay("blind_vert");
		// Vertical blinds: along x the strip points differ, green at 5 and red at 35, while the
		// two y strip points agree.
		assertTrue("vertical blinds", near(blindVertical[STRIP_X5], GREEN) && near(blindVertical[STRIP_X35], RED)
				&& near(blindVertical[STRIP_Y5], blindVertical[STRIP_Y35]));

		int[] blindHorizontal = halfWay("blind_hori");
		assertTrue("horizontal blinds", near(blindHorizontal[STRIP_Y5], GREEN) && near(blindHorizontal[STRIP_Y35], RED)
				&& near(blindHorizontal[STRIP_X5], blindHorizontal[STRIP_X35]));

		int[] centreCross = halfWay("center_cross");
		// The centre cross turns the middle green first, with opposite corners still red.
		assertTrue("centre cross", near(centreCross[CENTRE], GREEN) && near(centreCross[TOP_LEFT], RED)
				&& near(centreCross[BOTTOM_RIGHT], RED));

		int[] turnPage = halfWay("turn_page");
		// The page turn shows green at the bottom right first while the top left is still red.
		assertTrue("turn page", near(turnPage[BOTTOM_RIGHT], GREEN) && near(turnPage[TOP_LEFT], RED));

		int[] random = halfWay("random");
		// Random must pick an effect with in-between frames, not a plain cut.
		assertTrue("random picks an animated effect", random != null);
	}

	/** A photo of four coloured quarters, so that a move or a zoom changes what a point shows. */
	private static Bitmap quarters() {
		Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		int[] colours = { RED, GREEN, BLUE, Color.WHITE };
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 320; x++) {
				// (y / 120) * 2 + x / 160 picks the quarter: e.g. pixel (200,130) gives 1 * 2 + 1
				// = 3, white; top left is red, top right green, bottom left blue.
				bitmap.setPixel(x, y, colours[(y / 120) * 2 + x / 160]);
			}
		}
		return bitmap;
	}

	/** Whether the photo moves on the screen while it is shown, with the motion setting. */
	private boolean moves(String motion) throws Exception {
		settings("motion_effect_setting", motion);
		SlideshowSDCardActivity slideshow = start(ESlideshowMode.ALL);
		// Waits until the shown pixel is non-zero and fully opaque before sampling.
		runUntil("photo", 10000, () -> shown(slideshow) != 0 && Color.alpha(shown(slideshow)) == 255);
		// Lets 300 ms pass first, then compares samples 2.5 s apart; any difference counts as
		// motion.
		run(300);
		int[] before = sample(slideshow);
		run(2500);
		int[] after = sample(slideshow);
		closeSlideshow();
		return !Arrays.equals(before, after);
	}

	@Test
	public void motionSettingsMoveOrZoomThePhotoWhileItIsShown() throws Exception {
		FakeMediaStore.addPhoto("trip", "q.jpg", quarters(), 1000);
		// Set once for all the motion runs below.
		settings("slideshow_interval_setting", "10");

		assertFalse("none", moves("none"));
		for (String motion : new String[] { "zoom_in", "zoom_out", "random_pan", "diagonal_pan", "random" }) {
			assertTrue(motion, moves(motion));
		}
	}

	@Test
	public void colourSettingTintsThePhoto() throws Exception {
		FakeMediaStore.addPhoto("trip", "a.jpg", BLUE, 1000);

		settings("color_effect_setting_key", "monochrome");
		SlideshowSDCardActivity slideshow = start(ESlideshowMode.ALL);
		runUntil("grey photo", 10000, () -> Color.alpha(shown(slideshow)) == 255 && shown(slideshow) != Color.BLACK);
		int grey = shown(slideshow);
		// Monochrome shows the blue photo with equal red, green and blue.
		assertTrue(Integer.toHexString(grey), Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
		closeSlideshow();

		settings("color_effect_setting_key", "sepia");
		SlideshowSDCardActivity sepiaShow = start(ESlideshowMode.ALL);
		runUntil("sepia photo", 10000, () -> Color.alpha(shown(sepiaShow)) == 255 && shown(sepiaShow) != Color.BLACK);
		int sepia = shown(sepiaShow);
		// Sepia shows red above green above blue.
		assertTrue(Integer.toHexString(sepia), Color.red(sepia) > Color.green(sepia) && Color.green(sepia) > Color.blue(sepia));
		closeSlideshow();

		settings("color_effect_setting_key", "color");
		SlideshowSDCardActivity colourShow = start(ESlideshowMode.ALL);
		runUntilShown(colourShow, BLUE, 10000);
		// The colour setting shows the blue photo with BLUE's alpha kept.
		assertEquals(Color.alpha(BLUE), Color.alpha(shown(colourShow)));
	}
}
