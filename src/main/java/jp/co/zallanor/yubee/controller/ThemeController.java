/*
 * Stores one integer theme id in a SharedPreferences file and turns it into everything that
 * depends on the theme: a style resource, tab icons, a background drawable or bitmap, and a
 * background type number. Reads and writes both go through the context from
 * YubeePhotoFrame.getYubeePhotoFrameContext. They fall back to the caller's context when that
 * lookup throws, so readers and writers normally reach the same file. Every getter reads the
 * preference again, so a value saved by addThemeId shows up on the next call. An id outside the
 * four theme constants gives the Theme1 style, null drawables and background type 2.
 */
package jp.co.zallanor.yubee.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.soldarix.lib.util.BitmapUtil;
import com.soldarix.lib.util.ImageOperation;
import com.soldarix.lib.util.ImageResolution;
import com.soldarix.lib.util.Log;

import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.utils.YubeePhotoFrame;

public class ThemeController {

	private static final String TAG = "ThemeController";

	/**
	 * Call this before views are inflated, because setTheme only affects views created after it.
	 */
	public static void applySharedTheme(Context act) {
		int mThemeId = getThemeResId(act);

		Log.d(TAG, "ThemeResID = " + String.valueOf(mThemeId));

		act.setTheme(mThemeId);
	}

	public static int getThemeResId(Context context) {
		int mThemeId = getThemeId(context);
		// The Theme1 resource is the starting value, so a stored id matching no case still yields
		// a usable style.
		int mResId = ThemeConstants.THEME_RESID_THEME1;// default is Theme1

		switch (mThemeId) {
		case ThemeConstants.THEME_ID_THEME1: {
			mResId = ThemeConstants.THEME_RESID_THEME1;
		}
			break;
		case ThemeConstants.THEME_ID_THEME2: {
			mResId = ThemeConstants.THEME_RESID_THEME2;
		}
			break;
		case ThemeConstants.THEME_ID_THEME3: {
			mResId = ThemeConstants.THEME_RESID_THEME3;
		}
			break;
		case ThemeConstants.THEME_ID_THEME4: {
			mResId = ThemeConstants.THEME_RESID_THEME4;
		}
			break;
		default:
			break;
		}
		return mResId;
	}

	/**
	 * Unlike getThemeId, this lets a failing frame-context lookup throw to the caller instead of
	 * falling back to the given context.
	 */
	public static int getThemeResIdFromYubeePhotoFrame(Context context) throws Exception {
		Context lContext = YubeePhotoFrame.getYubeePhotoFrameContext(context);
		return getThemeResId(lContext);
	}

	public static int getThemeId(Context context) {
		Context lContext = context;
		// If the lookup fails, the exception is only printed and the caller's own context is used,
		// whose preference file may differ from the frame's.
		try {
			lContext = YubeePhotoFrame.getYubeePhotoFrameContext(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Mode 1 is Context.MODE_WORLD_READABLE; the file name and key must stay identical to
		// those in addThemeId or saved themes will not be found.
		SharedPreferences lPreferences = lContext.getSharedPreferences("jp.co.zallanor.yubee.photoframe_preference_theme",
		    1);

		// A missing key yields 1.
		int mThemeId = lPreferences.getInt("key_theme_id", 1);
		Log.d(TAG, "get ThemeID = " + mThemeId);

		return mThemeId;
	}

	/**
	 * Saving sends no notification to listeners; ThemeReceiver.notifyThemeChanged has to be called
	 * separately.
	 */
	public static void addThemeId(Context context, int themeID) {

		Log.d(TAG, "Add ThemeID = " + String.valueOf(themeID));

		Context lContext = context;
		try {
			lContext = YubeePhotoFrame.getYubeePhotoFrameContext(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		SharedPreferences lPreferences = lContext.getSharedPreferences("jp.co.zallanor.yubee.photoframe_preference_theme",
		    1);
		// Save the selected theme ID.
		SharedPreferences.Editor prefsEditor = lPreferences.edit();
		prefsEditor.putInt("key_theme_id", themeID);
		// commit writes synchronously, so a getThemeId call right after this sees the new id.
		prefsEditor.commit();
	}

	/**
	 * Ignores both the context and the stored theme, so every theme gets white text.
	 */
	public static int getThemeTextColor(Context context) {
		return Color.WHITE;
	}

	/**
	 * Returns null for an id outside the four constants, so callers must check the result before
	 * using it.
	 */
	public static Drawable getThemeSlideshowIcon(Context context) {
		Drawable mDrawable = null;
		int mThemeId = getThemeId(context);
		switch (mThemeId) {
		case ThemeConstants.THEME_ID_THEME1: {
			mDrawable = context.getResources().getDrawable(R.drawable.ic_tab_play_autumn);
		}
			break;
		case ThemeConstants.THEME_ID_THEME2: {
			mDrawable = context.getResources().getDrawable(R.drawable.ic_tab_play_winter);
		}
			break;
		case ThemeConstants.THEME_ID_THEME3: {
			mDrawable = context.getResources().getDrawable(R.drawable.ic_tab_play_summer);
		}
			break;
		case ThemeConstants.THEME_ID_THEME4: {
			mDrawable = context.getResources().getDrawable(R.drawable.ic_tab_play_sakura);
		}
			break;
		default:
			break;
		}
		return mDrawable;
	}

	public static Drawable getThemeAddMoreIcon(Context context) {
		Drawable mDrawable = null;
		int mThemeId = getThemeId(context);
		switch (mThemeId) {
		case ThemeConstants.THEME_ID_THEME1: {
			mDrawable = context.getResources().getDrawable(R.drawable.ic_add_more_apps_autumn);
		}
			break;
		case ThemeConstants.THEME_ID_THEME2: {
			mDrawable = context.getResources().getDrawable(R.drawable.ic_add_more_apps_winter);
		}
			break;
		case ThemeConstants.THEME_ID_THEME3: {
			mDrawable = context.getResources().getDrawable(R.drawable.ic_add_more_apps_summer);
		}
			break;
		case ThemeConstants.THEME_ID_THEME4: {
			mDrawable = context.getResources().getDrawable(R.drawable.ic_add_more_apps_sakura);
		}
			break;
		default:
			break;
		}
		return mDrawable;
	}

	public static Drawable getThemeSettingIcon(Context context) {
		Drawable mDrawable = null;
		int mThemeId = getThemeId(context);
		switch (mThemeId) {
		case ThemeConstants.THEME_ID_THEME1: {
			mDrawable = context.getResources().getDrawable(R.drawable.ic_setting_apps_autumn);
		}
			break;
		case ThemeConstants.THEME_ID_THEME2: {
			mDrawable = context.getResources().getDrawable(R.drawable.ic_setting_apps_winter);
		}
			break;
		case ThemeConstants.THEME_ID_THEME3: {
			mDrawable = context.getResources().getDrawable(R.drawable.ic_setting_apps_summer);
		}
			break;
		case ThemeConstants.THEME_ID_THEME4: {
			mDrawable = context.getResources().getDrawable(R.drawable.ic_setting_apps_sakura);
		}
			break;
		default:
			break;
		}
		return mDrawable;
	}

	/**
	 * Each load catches OutOfMemoryError as well as exceptions, so a background too large to load
	 * yields null instead of crashing.
	 */
	public static Drawable getThemeBackground(Context context) {
		Drawable mDrawable = null;
		int mThemeId = getThemeId(context);
		switch (mThemeId) {
		case ThemeConstants.THEME_ID_THEME1: {
			try {
				mDrawable = context.getResources().getDrawable(R.drawable.theme1_bg);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {

				e.printStackTrace();
			}
		}
			break;
		case ThemeConstants.THEME_ID_THEME2: {
			try {
				mDrawable = context.getResources().getDrawable(R.drawable.theme2_bg);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {

				e.printStackTrace();
			}
		}
			break;
		case ThemeConstants.THEME_ID_THEME3: {
			try {
				mDrawable = context.getResources().getDrawable(R.drawable.theme3_bg);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {

				e.printStackTrace();
			}
		}
			break;
		case ThemeConstants.THEME_ID_THEME4: {
			try {
				mDrawable = context.getResources().getDrawable(R.drawable.theme4_bg);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {

				e.printStackTrace();
			}
		}
			break;
		default:
			break;
		}
		return mDrawable;
	}

	/**
	 * First tries to decode the theme background straight to a Bitmap, then falls back to drawing
	 * the theme Drawable; the result can still be null.
	 */
	public static Bitmap getBackgroundBitmapSlideShow(Context context) {

		Bitmap mBitmap = null;
		try {
			int mThemeId = getThemeId(context);

			switch (mThemeId) {
			case ThemeConstants.THEME_ID_THEME1: {
				mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.theme1_bg);
			}
				break;
			case ThemeConstants.THEME_ID_THEME2: {
				mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.theme2_bg);
			}
				break;
			case ThemeConstants.THEME_ID_THEME3: {
				mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.theme3_bg);
			}
				break;
			case ThemeConstants.THEME_ID_THEME4: {
				mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.theme4_bg);
			}
				break;
			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();

		} catch (OutOfMemoryError e) {
			e.printStackTrace();

		}

		// maybe it is xml drawble type
		if (mBitmap == null) {
			// try to deal with OutOfMemoryError
			Log.w(TAG, "getBackgroundBitmapSlideShow->it is null,maybe it is xml drawble type, convert it to bitmap");

			// Reached when decoding returned null or threw, for example for a resource
			// BitmapFactory cannot decode or after an OutOfMemoryError.
			Drawable mBackgroundDrawable = getThemeBackground(context);
			if (mBackgroundDrawable == null) {
				Log.e(TAG, "Theme background drawable is null");
			} else {

				Rect mOldBounds = mBackgroundDrawable.getBounds();

				// Math.abs keeps an inverted Rect from producing a negative size.
				int width = Math.abs(mOldBounds.right - mOldBounds.left);
				int height = Math.abs(mOldBounds.bottom - mOldBounds.top);

				// A freshly loaded drawable may have empty bounds. For example, bounds (0,0,0,0)
				// give a width of 0, so the drawable is sized to the display (such as 1080x1920)
				// before it is drawn. This changes the bounds on this Drawable instance.
				if (width <= 0 || height <= 0) {
					ImageResolution resolution = ImageOperation.getDefaultDisplayResolution(context);
					mBackgroundDrawable.setBounds(0, 0, resolution.width, resolution.height);
				}
				mBitmap = BitmapUtil.convertDrawableToBitmap(mBackgroundDrawable);
			}
		}

		return mBitmap;
	}

	/**
	 * Uses fixed numbers: Theme1 gives 2, Theme2 gives 3, Theme3 gives 1 and Theme4 gives 0. Any
	 * other id gives 2, the same as Theme1.
	 */
	public static int getTypeBackground(Context context) {
		int type = 0;
		int mThemeId = getThemeId(context);
		switch (mThemeId) {
		case ThemeConstants.THEME_ID_THEME1: {
			type = 2;
		}
			break;
		case ThemeConstants.THEME_ID_THEME2: {
			type = 3;
		}
			break;
		case ThemeConstants.THEME_ID_THEME3: {
			type = 1;
		}
			break;
		case ThemeConstants.THEME_ID_THEME4: {
			type = 0;
		}
			break;
		default:
			type = 2;
			break;
		}
		return type;
	}
}
