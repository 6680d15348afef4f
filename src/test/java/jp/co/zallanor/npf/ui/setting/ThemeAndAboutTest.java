/*
 * Drives the settings screen through its theme picker and About dialog on Robolectric, starting
 * each test from a reset install with the settings activity opened from the top screen's setting
 * button. openThemes taps the theme row and returns the ThemeActivity that tap started, so
 * mSetting stays the screen a theme choice returns to. Picking a theme other than the stored one
 * and dismissing asks for confirmation in an AlertDialog. The main looper is idled after the
 * answer so the work it queued runs before the stored theme id and the restyled screens are
 * checked.
 */
package jp.co.zallanor.npf.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.co.zallanor.npf.ui.topscreen.TopScreenActivity;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.controller.ThemeController;
import jp.co.zallanor.photoframe.tools.AppTestRunner;

/** Settings → "Theme setting" (ThemeActivity) and "About". */
@RunWith(AppTestRunner.class)
public class ThemeAndAboutTest {

	/**
	 * Settings controller built in setUp; pausing and resuming it lets the theme name shown on it
	 * be checked after a change.
	 */
	private ActivityController<PhotoFrameSetting> mSetting;

	@Before
	public void setUp() throws Exception {
		// Order matters: the install state is reset before the app starts, and the settings
		// controller is taken from the tap on the top screen's setting button.
		FreshInstall.reset();
		NewUser.startApp().findViewById(R.id.topscreen_setting).performClick();
		mSetting = NewUser.followController();
	}

	private ThemeActivity openThemes() throws Exception {
		mSetting.get().findViewById(R.id.setting_theme_id).performClick();
		return NewUser.follow();
	}

	@Test
	public void chosenThemeIsSavedAndDressesTheScreens() throws Exception {
		ThemeActivity themes = openThemes();
		themes.findViewById(R.id.theme3).performClick();
		themes.findViewById(R.id.btn_dismiss).performClick();
		// Theme 3 differs from the current theme, so dismissing shows a confirmation; the positive
		// button is the one that saves it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the button click posted, so the finishing and saved id are checked after it
		// has taken effect.
		ShadowLooper.idleMainLooper();

		assertTrue(themes.isFinishing());
		assertEquals(3, ThemeController.getThemeId(themes));
		mSetting.pause().resume();
		// The settings screen names theme 3 "Summer"; a top screen built afterwards must use its
		// style, apps icon and window background.
		assertEquals("Summer", ((TextView) mSetting.get().findViewById(R.id.theme_name)).getText().toString());

		TopScreenActivity top = Robolectric.buildActivity(TopScreenActivity.class).setup().get();
		NewUser.settle();
		assertEquals(Integer.valueOf(R.style.Theme_Theme3), shadowOf(top).callGetThemeResId());
		assertEquals(R.drawable.ic_setting_apps_summer,
				shadowOf(((ImageView) top.findViewById(R.id.ic_setting_apps)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.theme3_bg, shadowOf(top.getWindow().getDecorView().getBackground()).getCreatedFromResId());
	}

	@Test
	public void answeringNoKeepsTheThemeAndAnUnchangedChoiceNeedsNoAnswer() throws Exception {
		ThemeActivity themes = openThemes();
		themes.findViewById(R.id.theme2).performClick();
		themes.findViewById(R.id.btn_dismiss).performClick();
		// The negative answer still closes the screen but keeps the stored id at 1, the theme of a
		// fresh install.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(themes.isFinishing());
		assertEquals(1, ThemeController.getThemeId(themes));

		// Forgets the earlier dialog, so the null check below only sees a dialog shown from here
		// on.
		ShadowAlertDialog.reset();
		themes = openThemes();
		// Theme 1 equals the stored id, so dismissing finishes at once with no dialog.
		themes.findViewById(R.id.theme1).performClick();
		themes.findViewById(R.id.btn_dismiss).performClick();
		assertTrue(themes.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aboutShowsTheVersionAndTheCompanyLink() throws Exception {
		mSetting.get().findViewById(R.id.setting_about_id).performClick();
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		assertEquals("About", shadowOf(about).getTitle().toString());

		// The About view holds the version text as its first child and the link text as its
		// second.
		ViewGroup content = (ViewGroup) shadowOf(about).getView();
		assertEquals("Version 1.0", ((TextView) content.getChildAt(0)).getText().toString());
		CharSequence link = ((TextView) content.getChildAt(1)).getText();
		URLSpan[] urls = ((Spanned) link).getSpans(0, link.length(), URLSpan.class);
		// The link text must carry exactly one URLSpan, so a tap on it opens the site.
		assertEquals(1, urls.length);
		assertEquals("http://www.zallanor.co.jp/", urls[0].getURL());
		// The positive button must have a label, so there is a visible way to close the dialog.
		assertFalse(about.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().isEmpty());
	}
}
