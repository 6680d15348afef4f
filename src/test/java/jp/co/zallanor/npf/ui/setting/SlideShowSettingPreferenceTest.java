/*
 * Opens the slideshow settings screen of a fresh install and checks that choices made there reach
 * the slideshow. Most checks pick a list entry through the preference's dialog and read the value
 * back through SettingController, using the screen activity as context. One test also plays a
 * slideshow from the top screen to see the chosen screen type in its views. Rows are addressed by
 * position in the screen's flattened list, so the constants below must follow the order in which
 * the screen declares its rows.
 */
package jp.co.zallanor.npf.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import com.soldarix.lib.effect.EMotionEffectType;

import jp.co.zallanor.npf.ui.slideshow.SlideshowSDCardActivity;
import jp.co.zallanor.npf.ui.topscreen.TopScreenActivity;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.controller.SettingController;
import jp.co.zallanor.yubee.data.common.EAspectRatioType;
import jp.co.zallanor.yubee.data.common.ESlideshowBGMType;
import jp.co.zallanor.yubee.data.common.ESlideshowColorEffect;
import jp.co.zallanor.yubee.data.common.ESlideshowEffect;
import jp.co.zallanor.yubee.data.common.ESlideshowMsgFontStyle;
import jp.co.zallanor.yubee.data.common.ESlideshowMsgFontType;
import jp.co.zallanor.yubee.data.common.ESlideshowOrder;
import jp.co.zallanor.yubee.data.common.ESlideshowStyle;
import jp.co.zallanor.photoframe.tools.AppTestRunner;

/**
 * Settings → "Slideshow setting": each item is stored where SettingController reads it for the
 * slideshow.
 */
@RunWith(AppTestRunner.class)
public class SlideShowSettingPreferenceTest {

	// positions in the screen's list
	private static final int ORDER = 0;
	private static final int EFFECT = 1;
	private static final int MOTION = 2;
	private static final int ASPECT = 3;
	private static final int INTERVAL = 4;
	private static final int SCREEN_TYPE = 5;
	private static final int COLOR = 6;
	private static final int BGM = 7;
	/**
	 * Position 8 has no constant and is never tapped here.
	 */
	private static final int DISPLAY_MESSAGE = 9;
	private static final int AUTO_SCROLL = 10;
	private static final int FONT_SIZE = 11;
	private static final int FONT_STYLE = 12;

	private TopScreenActivity mTop;
	private SlideShowSettingPreference mScreen;
	private Context mContext;

	@Before
	public void setUp() throws Exception {
		FreshInstall.reset();
		mTop = NewUser.startApp();
		PhotoFrameSetting setting = NewUser.openSettings(mTop);
		setting.findViewById(R.id.setting_sldieshow_id).performClick();
		mScreen = NewUser.follow();
		// The screen activity is the context through which SettingController reads the settings.
		mContext = mScreen;
	}

	/**
	 * Taps the row to open its single-choice dialog and picks the entry, which stores the value
	 * before the next read.
	 */
	private void choose(int position, int entry) throws Exception {
		NewUser.tapPreference(mScreen, position);
		NewUser.pickInDialog(entry);
	}

	private Preference preference(int position) {
		return (Preference) mScreen.getPreferenceScreen().getRootAdapter().getItem(position);
	}

	/** Chooses every entry of a list in turn and collects what the slideshow reads after each. */
	private List<Object> readEachEntry(int position, int entries, Callable<Object> read) throws Exception {
		// Entries are picked in order, and each read follows its pick, so the returned list checks
		// both the order of the dialog's entries and the value each one maps to; the last entry
		// stays chosen afterwards.
		List<Object> result = new ArrayList<Object>();
		for (int i = 0; i < entries; i++) {
			choose(position, i);
			result.add(read.call());
		}
		return result;
	}

	@Test
	public void screenTypeChosenHereIsTheStyleThePlayedSlideshowShows() throws Exception {
		// Entry 2 of the screen type list is the clock style, summarised as "With clock".
		choose(SCREEN_TYPE, 2);
		assertEquals("With clock", preference(SCREEN_TYPE).getSummary());

		// The slideshow played from the top screen shows the style view and hides the grid view
		// for this style.
		mTop.findViewById(R.id.topscreen_start_slideshow).performClick();
		Intent play = NewUser.nextStarted();
		SlideshowSDCardActivity slideshow = Robolectric.buildActivity(SlideshowSDCardActivity.class, play).setup().get();
		NewUser.settle();
		assertEquals(View.VISIBLE, slideshow.findViewById(R.id.slideshow_style).getVisibility());
		assertEquals(View.GONE, slideshow.findViewById(R.id.slideshow_grid).getVisibility());
	}

	@Test
	public void everyEntryOfEveryListIsReadBackAsItsOwnValue() throws Exception {
		// The anonymous readers below need a final local.
		final Context c = mContext;
		assertEquals(Arrays.asList(ESlideshowOrder.DEFAULT, ESlideshowOrder.RANDOM, ESlideshowOrder.FILE_NAME_ASC,
				ESlideshowOrder.FILE_NAME_DESC), readEachEntry(ORDER, 4, new Callable<Object>() {
					public Object call() {
						return SettingController.getSortOrderValueSetting(c);
					}
				}));
		assertEquals(Arrays.asList(ESlideshowEffect.NONE, ESlideshowEffect.CENTER_CROSS, ESlideshowEffect.BLIND_VERT,
				ESlideshowEffect.BLIND_HORI, ESlideshowEffect.FADE, ESlideshowEffect.WIPE_UP_DOWN,
				ESlideshowEffect.WIPE_LEFT_RIGHT, ESlideshowEffect.TURN_PAGE, ESlideshowEffect.RANDOM),
				readEachEntry(EFFECT, 9, new Callable<Object>() {
					public Object call() {
						return SettingController.getEffectValueSetting(c);
					}
				}));
		// This loop ends with RANDOM chosen, the last entry, which is why motion is set back to
		// NONE before the aspect ratio loop.
		assertEquals(Arrays.asList(EMotionEffectType.NONE, EMotionEffectType.ZOOM_IN, EMotionEffectType.ZOOM_OUT,
				EMotionEffectType.RANDOM_PAN_XY, EMotionEffectType.RANDOM_PAN_DIAGONAL, EMotionEffectType.RANDOM),
				readEachEntry(MOTION, 6, new Callable<Object>() {
					public Object call() {
						return SettingController.getMotionEffectValueSetting(c);
					}
				}));
		choose(MOTION, 0); // the aspect ratio can only be chosen without motion effect
		assertEquals(Arrays.asList(EAspectRatioType.ORIGINAL, EAspectRatioType.AUTO_FIT, EAspectRatioType.FIT_TO_WIDTH,
				EAspectRatioType.FULL_SCREEN), readEachEntry(ASPECT, 4, new Callable<Object>() {
					public Object call() {
						return SettingController.getAspectRatioValueSetting(c);
					}
				}));
		// Intervals in milliseconds: 5 s, 10 s, 15 s, 30 s, 1 min and 5 min.
		assertEquals(Arrays.asList(5000L, 10000L, 15000L, 30000L, 60000L, 300000L),
				readEachEntry(INTERVAL, 6, new Callable<Object>() {
					public Object call() {
						return SettingController.getSlideShowIntervalValueSetting(c);
					}
				}));
		assertEquals(Arrays.asList(ESlideshowStyle.SINGLE, ESlideshowStyle.MULTI, ESlideshowStyle.CLOCK,
				ESlideshowStyle.CALENDAR, ESlideshowStyle.MEMORIES, ESlideshowStyle.RANDOM),
				readEachEntry(SCREEN_TYPE, 6, new Callable<Object>() {
					public Object call() {
						return SettingController.getScreenTypeValueSetting(c);
					}
				}));
		assertEquals(Arrays.asList(ESlideshowColorEffect.COLOR, ESlideshowColorEffect.SEPIA,
				ESlideshowColorEffect.MONOCHROME), readEachEntry(COLOR, 3, new Callable<Object>() {
					public Object call() {
						return SettingController.getColorEffectValueSetting(c);
					}
				}));
		assertEquals(Arrays.asList(ESlideshowBGMType.NONE, ESlideshowBGMType.PRE_INSTALL,
				ESlideshowBGMType.SELECT_FROM_LIST, ESlideshowBGMType.RANDOM), readEachEntry(BGM, 4, new Callable<Object>() {
					public Object call() {
						return SettingController.getSlideshowBMGValueSetting(c);
					}
				}));
		assertEquals(Arrays.asList(ESlideshowMsgFontType.LARGE, ESlideshowMsgFontType.MEDIUM, ESlideshowMsgFontType.SMALL),
				readEachEntry(FONT_SIZE, 3, new Callable<Object>() {
					public Object call() {
						return SettingController.getSlideshowMsgFontType(c);
					}
				}));
		// All nine font styles in declaration order, so adding a constant to that enum without a
		// matching list entry, or reordering either one, fails here.
		assertEquals(Arrays.asList((Object[]) ESlideshowMsgFontStyle.values()), readEachEntry(FONT_STYLE, 9,
				new Callable<Object>() {
					public Object call() {
						return SettingController.getSlideshowMsgFontStyle(c);
					}
				}));
	}

	@Test
	public void messageCheckboxesStartAsTheSlideshowDefaultsAndAreReadBack() throws Exception {
		// Fresh-install defaults: message display on and auto scroll off, and the controller
		// agrees before any tap.
		assertTrue(((CheckBoxPreference) preference(DISPLAY_MESSAGE)).isChecked());
		assertFalse(((CheckBoxPreference) preference(AUTO_SCROLL)).isChecked());
		assertTrue(SettingController.getDisplayMessageStatusSetting(mContext));

		// Each tap toggles its checkbox, and the controller then reads both new values.
		NewUser.tapPreference(mScreen, DISPLAY_MESSAGE);
		NewUser.tapPreference(mScreen, AUTO_SCROLL);

		assertFalse(SettingController.getDisplayMessageStatusSetting(mContext));
		assertTrue(SettingController.getSlideshowAutoScrollValueSetting(mContext));
	}

	@Test
	public void aspectRatioCanOnlyBeChosenWithoutMotionEffect() throws Exception {
		// The aspect row starts disabled, so the default motion effect is not NONE; entry 0 (NONE)
		// enables it and entry 1 (ZOOM_IN) disables it again.
		assertFalse(preference(ASPECT).isEnabled());
		choose(MOTION, 0);
		assertTrue(preference(ASPECT).isEnabled());
		choose(MOTION, 1);
		assertFalse(preference(ASPECT).isEnabled());
	}

	@Test
	public void onlySelectFromListOpensTheMusicList() throws Exception {
		// Drops a started intent left over from setup, so the checks below see only what the music
		// setting starts.
		NewUser.nextStarted();
		// Entry 3 (RANDOM) starts nothing, while entry 2 (SELECT_FROM_LIST) starts the music list
		// activity.
		choose(BGM, 3);
		assertNull(NewUser.nextStarted());
		choose(BGM, 2);
		assertEquals(MusicListActivity.class.getName(), NewUser.nextStarted().getComponent().getClassName());
	}
}
