/*
 * Lets the user pick one of four themes and asks whether to save the pick on leaving. onCreate
 * reads the stored theme into themeIdCurrent, and setIconTheme gives that theme's icon a glow and
 * its background. Each icon click moves the glow and background and records the pick in
 * themeIdChanged. The dismiss button and the Back key both compare the two ids; when they differ,
 * a yes/no dialog handled by mClickListener either saves the pick through ThemeController and
 * reports it to analytics, or discards it. updateLayout sizes the spacer lines from the screen
 * size at creation and on each configuration change.
 */
package jp.co.zallanor.npf.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarix.lib.app.ActivityCustomize;
import com.soldarix.lib.util.Log;

import jp.co.zallanor.npf.analytics.GoogleAnalytics;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.controller.ThemeController;
import jp.co.zallanor.yubee.utils.YubeeUtils;

/**
 * theme setting activity
 * 
 */
public class ThemeActivity extends ActivityCustomize implements
		View.OnClickListener {

	/**
	 * Outermost layout; its background is swapped for the selected theme's background drawable.
	 */
	private View themeSettingLayout;
	private ImageView miTheme1, miTheme4, miTheme3, miTheme2;
	private TextView theme1Txt, theme2Txt, theme3Txt, theme4Txt;
	/**
	 * Background drawable of the last shown selection. It starts at 0 as an int field, and
	 * setIconTheme keeps it unchanged for an id outside 1 to 4.
	 */
	private int bgId;
	/**
	 * themeIdCurrent is fixed at creation and themeIdChanged follows clicks, so there is an
	 * unsaved change exactly when the two differ.
	 */
	private int themeIdCurrent, themeIdChanged;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("DEBUG1", "onCreate");
		// Must run before any content is added, because requestWindowFeature throws once the
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// get current theme
		themeIdCurrent = ThemeController.getThemeId(this);

		// theme id changed is current
		themeIdChanged = themeIdCurrent;
		setContentView(R.layout.theme_setting);
		// Runs after setContentView so that the overridden setTitle can find the custom title bar
		// text view.
		setTitle(getString(jp.co.zallanor.yubee.R.string.text_theme_setting));
		// outermost theme setting layout
		themeSettingLayout = findViewById(R.id.theme_setting);

		// main theme menu items
		miTheme1 = (ImageView) findViewById(R.id.theme1);
		miTheme4 = (ImageView) findViewById(R.id.theme4);
		miTheme3 = (ImageView) findViewById(R.id.theme3);
		miTheme2 = (ImageView) findViewById(R.id.theme2);

		// initial images for main menu items
		miTheme2.setImageBitmap(BitmapFactory.decodeResource(this
				.getResources(), jp.co.zallanor.yubee.R.drawable.theme2));
		miTheme3.setImageBitmap(BitmapFactory.decodeResource(this
				.getResources(), jp.co.zallanor.yubee.R.drawable.theme3));
		miTheme4.setImageBitmap(BitmapFactory.decodeResource(this
				.getResources(), jp.co.zallanor.yubee.R.drawable.theme4));
		miTheme1.setImageBitmap(BitmapFactory.decodeResource(this
				.getResources(), jp.co.zallanor.yubee.R.drawable.theme1));

		// background for main menu items
		miTheme2.setBackgroundDrawable(null);
		miTheme3.setBackgroundDrawable(null);
		miTheme4.setBackgroundDrawable(null);
		miTheme1.setBackgroundDrawable(null);

		// initial text for main menu items
		theme1Txt = (TextView) findViewById(R.id.lbl_theme1);
		theme2Txt = (TextView) findViewById(R.id.lbl_theme2);
		theme3Txt = (TextView) findViewById(R.id.lbl_theme3);
		theme4Txt = (TextView) findViewById(R.id.lbl_theme4);
		theme1Txt.setTextColor(Color.WHITE);
		theme2Txt.setTextColor(Color.WHITE);
		theme3Txt.setTextColor(Color.WHITE);
		theme4Txt.setTextColor(Color.WHITE);

		// Needs the icon views and themeSettingLayout looked up above, since it writes to both.
		this.setIconTheme(themeIdCurrent);

		// main theme menu items clicked
		miTheme1.setOnClickListener(this);
		miTheme4.setOnClickListener(this);
		miTheme3.setOnClickListener(this);
		miTheme2.setOnClickListener(this);

		// cancel setting button
		View btnDismiss = findViewById(jp.co.zallanor.yubee.R.id.btn_dismiss);
		btnDismiss.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Same check as the Back key in onKeyDown. Both dialog buttons are routed to
				// mClickListener.
				if (themeIdCurrent != themeIdChanged) {
					Log.d(getClass().getName(), "back button pressed");
					AlertDialog lDlg = new AlertDialog.Builder(
							ThemeActivity.this).create();
					lDlg
							.setTitle(jp.co.zallanor.yubee.R.string.confirm_apply_new_theme);
					lDlg
							.setMessage(getString(jp.co.zallanor.yubee.R.string.confirm_apply_new_theme_msg));
					lDlg.setButton(DialogInterface.BUTTON_POSITIVE,
							getString(jp.co.zallanor.yubee.R.string.btn_yes),
							mClickListener);
					lDlg.setButton(DialogInterface.BUTTON_NEGATIVE,
							getString(jp.co.zallanor.yubee.R.string.btn_no),
							mClickListener);
					lDlg.show();
				} else {
					ThemeActivity.this.finish();
				}
			}
		});

		// Check device orientation to update layout
		Configuration config = getResources().getConfiguration();
		// Applies the current screen size at start-up; onConfigurationChanged repeats this for
		// later changes.
		updateLayout(config.orientation);
	}

	/**
	 * Also mirrors the title into the layout's own title bar text. The null check covers layouts
	 * that lack that view.
	 */
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		TextView text = (TextView) findViewById(R.id.titlebar_text_left);
		if (text != null) {
			text.setText(title);
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateLayout(newConfig.orientation);
	}

	/**
	 * update layout for main menu
	 * 
	 * @param orienation
	 */
	protected void updateLayout(int orienation) {
		// update vertical margin
		int height = YubeeUtils.getScreenHeight(this) / 4;
		LinearLayout centerLine = (LinearLayout) findViewById(R.id.theme_setting_center_line);
		centerLine.getLayoutParams().height = height;

		// update horizontal margin
		int width = YubeeUtils.getScreenWidth(this) / 4;
		LinearLayout vertical1 = (LinearLayout) findViewById(R.id.theme_setting_vertical_center_line1);
		vertical1.getLayoutParams().width = width;
		LinearLayout vertical2 = (LinearLayout) findViewById(R.id.theme_setting_vertical_center_line2);
		vertical2.getLayoutParams().width = width;
	}

	protected void onDestroy() {
		Log.d("DEBUG1", "onDestroy");
		super.onDestroy();
		// Drops this activity's references to the views after the base class has finished
		// destroying it.
		miTheme1 = null;
		miTheme4 = null;
		miTheme3 = null;
		miTheme2 = null;
		themeSettingLayout = null;
	    System.gc();
	}

	/**
	 * Maps theme ids 1 to 4 to a background drawable and a glow on the matching icon. For any
	 * other id, bgId keeps its value; on the first call that value is 0, and
	 * setBackgroundResource(0) removes the background.
	 */
	private void setIconTheme(int themeId) {
		switch (themeId) {
		case 1:
			bgId = R.drawable.theme1_bg;
			miTheme1
					.setBackgroundResource(jp.co.zallanor.photoframe.R.drawable.glow_white);
			break;
		case 2:
			bgId = R.drawable.theme2_bg;
			miTheme2
					.setBackgroundResource(jp.co.zallanor.photoframe.R.drawable.glow_white);
			break;
		case 3:
			bgId = R.drawable.theme3_bg;
			miTheme3
					.setBackgroundResource(jp.co.zallanor.photoframe.R.drawable.glow_white);
			break;
		case 4:
			bgId = R.drawable.theme4_bg;
			miTheme4
					.setBackgroundResource(jp.co.zallanor.photoframe.R.drawable.glow_white);
			break;

		default:
			break;
		}
		themeSettingLayout.setBackgroundResource(bgId);
	}

	/**
	 * @param v
	 * click event for main menu items
	 */
	public void onClick(View v) {
		// Each case clears the other three icons before setting the glow, so only one icon stays
		// highlighted. This is the only place themeIdChanged is set. Unknown ids fall to default
		// and just reapply the current bgId.
		switch (v.getId()) {

		case R.id.theme1:
			bgId = R.drawable.theme1_bg;
			miTheme2.setBackgroundDrawable(null);
			miTheme3.setBackgroundDrawable(null);
			miTheme4.setBackgroundDrawable(null);
			miTheme1
					.setBackgroundResource(jp.co.zallanor.photoframe.R.drawable.glow_white);
			themeIdChanged = 1;
			break;
		case R.id.theme2:
			bgId = R.drawable.theme2_bg;
			miTheme1.setBackgroundDrawable(null);
			miTheme3.setBackgroundDrawable(null);
			miTheme4.setBackgroundDrawable(null);
			miTheme2
					.setBackgroundResource(jp.co.zallanor.photoframe.R.drawable.glow_white);
			themeIdChanged = 2;
			break;
		case R.id.theme3:
			bgId = R.drawable.theme3_bg;
			miTheme1.setBackgroundDrawable(null);
			miTheme2.setBackgroundDrawable(null);
			miTheme4.setBackgroundDrawable(null);
			miTheme3
					.setBackgroundResource(jp.co.zallanor.photoframe.R.drawable.glow_white);
			themeIdChanged = 3;
			break;
		case R.id.theme4:
			bgId = R.drawable.theme4_bg;
			miTheme1.setBackgroundDrawable(null);
			miTheme2.setBackgroundDrawable(null);
			miTheme3.setBackgroundDrawable(null);
			miTheme4
					.setBackgroundResource(jp.co.zallanor.photoframe.R.drawable.glow_white);
			themeIdChanged = 4;
			break;
		default:
			break;
		}
		themeSettingLayout.setBackgroundResource(bgId);
	}

	/**
	 * dialog on click listener
	 */
	private DialogInterface.OnClickListener mClickListener = new DialogInterface.OnClickListener() {

		// No finishes without saving. Yes saves themeIdChanged, sends an event whose label is the
		// theme id and whose value is 1, dispatches it at once, then finishes. For example,
		// switching from theme 1 to theme 3 sends the label "3".
		public void onClick(DialogInterface aDialog, int aWhich) {
			switch (aWhich) {
			case DialogInterface.BUTTON_NEGATIVE:
				Log.d(getClass().getName(), "Do not apply new theme");
				ThemeActivity.this.finish();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				Log.d(getClass().getName(), "Apply new theme");
				ThemeController.addThemeId(ThemeActivity.this,themeIdChanged);
				Log.d("ThemeActivity",
						"Tracking Start/Close setting (with information of which setting is changed) => ThemeSetting");
				Log.d("ThemeActivity", "selected theme=>" + themeIdChanged);
				GoogleAnalytics.tracker.trackEvent("Changed setting",
						"Theme setting", themeIdChanged + "", 1);
				GoogleAnalytics.tracker.dispatch();
				ThemeActivity.this.finish();
				break;
			}

		}

	};

	/**
	 * Back with an unsaved change opens the confirm dialog and consumes the key. Back with no change
	 * closes the screen before passing the key on; any other key is only passed on.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("DEBUG1", "onDestroy");
		boolean handled;

		// The confirm dialog is shown only for Back with a pending change; the key is consumed so
		// the base class does not act on it as well.
		if (keyCode == KeyEvent.KEYCODE_BACK && themeIdCurrent != themeIdChanged) {

			Log.d(getClass().getName(), "back button pressed");
			AlertDialog lDlg = new AlertDialog.Builder(this).create();
			lDlg.setTitle(jp.co.zallanor.yubee.R.string.confirm_apply_new_theme);
			lDlg
					.setMessage(getString(jp.co.zallanor.yubee.R.string.confirm_apply_new_theme_msg));
			lDlg.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(jp.co.zallanor.yubee.R.string.btn_yes),
					mClickListener);
			lDlg.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(jp.co.zallanor.yubee.R.string.btn_no),
					mClickListener);
			lDlg.show();
			handled = true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// With no pending change, Back closes the screen before the key is passed on.
				finish();
			}
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
