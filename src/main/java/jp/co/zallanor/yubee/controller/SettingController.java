/*
 * Reads slideshow and message settings from the app's shared preferences and turns each stored
 * string or boolean into a typed value for the rest of the app. Every getter takes the same path:
 * fetch the preferences through YubeePhotoFrame, return a fixed fallback when they are null, build
 * the preference key from a resource's entry name, read the stored text, and compare it in turn
 * against a string-array resource whose positions line up with the enum constants. The class keeps
 * no state beyond the log tag, so the getters can be called in any order. A missing or unmatched
 * value gives a per-setting default, which for some settings differs from the null-preferences
 * fallback.
 */
package jp.co.zallanor.yubee.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldarix.lib.effect.EMotionEffectType;
import com.soldarix.lib.util.Log;

import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.data.common.EAspectRatioType;
import jp.co.zallanor.yubee.data.common.ESlideshowBGMType;
import jp.co.zallanor.yubee.data.common.ESlideshowColorEffect;
import jp.co.zallanor.yubee.data.common.ESlideshowEffect;
import jp.co.zallanor.yubee.data.common.ESlideshowMsgFontStyle;
import jp.co.zallanor.yubee.data.common.ESlideshowMsgFontType;
import jp.co.zallanor.yubee.data.common.ESlideshowOrder;
import jp.co.zallanor.yubee.data.common.ESlideshowStyle;
import jp.co.zallanor.yubee.utils.YubeePhotoFrame;

/**
 * 
 * This class is controller class for UI Setting
 *
 */
public class SettingController {
	/**
	 * Log tag shared by the debug and error messages of every getter.
	 */
	private static String TAG = "SettingController";
	
	/**
	 * Returns the resource's entry name, not its text: for R.string.effect_setting the key is
	 * "effect_setting", so a saved preference is found under that name even if the string's
	 * displayed value changes. An unknown id throws Resources.NotFoundException.
	 */
	public static String getKeyFromRes(int key,Context context){
		String keyString = context.getResources().getResourceEntryName(key);
		return keyString;
	}
	
	/**
	 * Get value of Effect
	 * @param context
	 * @return enum effect value
	 */
	public static ESlideshowEffect getEffectValueSetting(Context context){
		SharedPreferences sp = YubeePhotoFrame.getYubeePFSharedPreference(context);
		// With no preferences the effect is FADE, whereas a missing or unrecognised stored value
		// later yields RANDOM.
		if(sp == null){
			Log.e(TAG, "getEffectValueSetting->YubeePhotoFrame.getYubeePFSharedPreference(context)->NULL");
			return ESlideshowEffect.FADE;
		}
		
		String key = getKeyFromRes(R.string.effect_setting,context);
		// A null default means an unset key skips every comparison and reaches the RANDOM
		// fallback.
		String text =  sp.getString(key, null);
		Log.d(TAG, "getEffectValueSetting->text="+text);
		// The array must hold at least nine entries, and a match at index i selects the constant
		// for that position; text that matches none of the earlier entries reads each index up to
		// 8, so a shorter array throws ArrayIndexOutOfBoundsException.
		String [] values = context.getResources().getStringArray(R.array.effect_setting_values);
		if (text !=null){
			// contentEquals is an exact comparison, so stored text that differs from an entry only
			// in letter case does not match it.
			if (text.contentEquals(values[0])) {
				return ESlideshowEffect.NONE;
			}
			// center_cross:
			else if (text.contentEquals(values[1])) {
				return ESlideshowEffect.CENTER_CROSS;
			}
			// 2: blind_vert
			else if (text.contentEquals(values[2])) {
				return ESlideshowEffect.BLIND_VERT;
			}
			// 3: blind_hori
			else if (text.contentEquals(values[3])) {
				return ESlideshowEffect.BLIND_HORI;
			}
			// 4: fade
			else if (text.contentEquals(values[4])) {
				return ESlideshowEffect.FADE;
			}
			// 5: wipe up/down
			else if (text.contentEquals(values[5])) {
				return ESlideshowEffect.WIPE_UP_DOWN;
			}

			// 6: wipe left/right
			else if (text.contentEquals(values[6])) {
				return ESlideshowEffect.WIPE_LEFT_RIGHT;
			}
			// 7: turn page
			else if (text.contentEquals(values[7])) {
				return ESlideshowEffect.TURN_PAGE;
			}
			// 8:random
			else if (text.contentEquals(values[8])) {
				return ESlideshowEffect.RANDOM;
			}
		}
		// Reached for an unset key or for text outside the array.
		return ESlideshowEffect.RANDOM;
	}

	/**
	 * Get value of Motion Effect
	 * @param context
	 * @return enum motion effect value
	 */
	public static EMotionEffectType getMotionEffectValueSetting(Context context){
		SharedPreferences sp = YubeePhotoFrame.getYubeePFSharedPreference(context);
		// Null preferences give NONE, but an unset or unknown value falls through to RANDOM at the
		// end.
		if(sp == null){
			Log.e(TAG, "getMotionEffectValueSetting->YubeePhotoFrame.getYubeePFSharedPreference(context)->NULL");
			return EMotionEffectType.NONE;
		}
		String key = getKeyFromRes(R.string.motion_effect_setting,context);
		String text =  sp.getString(key, null);
		Log.d(TAG, "getMotionEffectValueSetting->text="+text);
		// Needs at least six entries, ordered so that index 0 maps to NONE and index 5 to RANDOM.
		String [] values = context.getResources().getStringArray(R.array.motion_effect_setting_values);
		if (text !=null){
			// 0: none
			if (text.contentEquals(values[0])) {
				return EMotionEffectType.NONE;
			}
			// 1: zoom_in
			else if (text.contentEquals(values[1])) {
				return EMotionEffectType.ZOOM_IN;
			}
			// 2: zoom_out
			else if (text.contentEquals(values[2])) {
				return EMotionEffectType.ZOOM_OUT;
			}
			// 3: random_pan
			else if (text.contentEquals(values[3])) {
				return EMotionEffectType.RANDOM_PAN_XY;
			}
			// 4: diagonal
			else if (text.contentEquals(values[4])) {
				return EMotionEffectType.RANDOM_PAN_DIAGONAL;
			}
			// 5: random
			else if (text.contentEquals(values[5])) {
				return EMotionEffectType.RANDOM;
			}
		}
		// Fallback for an unset key or text outside the array.
		return EMotionEffectType.RANDOM;
	}
	
	/**
	 * Get value of Aspect Ratio
	 * @param context
	 * @return enum Aspect Ratio value
	 */
	public static EAspectRatioType getAspectRatioValueSetting(Context context){
		SharedPreferences sp = YubeePhotoFrame.getYubeePFSharedPreference(context);
		// AUTO_FIT is returned here and also when the stored value is unset or unknown, so both
		// paths agree.
		if(sp == null){
			Log.e(TAG, "getMotionEffectValueSetting->YubeePhotoFrame.getYubeePFSharedPreference(context)->NULL");
			return EAspectRatioType.AUTO_FIT;
		}
		String key = getKeyFromRes(R.string.aspect_ratio_setting,context);
		String text =  sp.getString(key, null);
		Log.d(TAG, "getAspectRatioValueSetting->text="+text);
		// Needs at least four entries; index 3 maps to FULL_SCREEN.
		String [] values = context.getResources().getStringArray(R.array.aspect_ratio_values);	
		if (text !=null){
			// 0: original
			if (text.contentEquals(values[0])) {
				return EAspectRatioType.ORIGINAL;
			}
			// 1: auto_fit
			else if (text.contentEquals(values[1])) {
				return EAspectRatioType.AUTO_FIT;
			}
			// 2: fit_width
			else if (text.contentEquals(values[2])) {
				return EAspectRatioType.FIT_TO_WIDTH;
			}
			// 3: fill_screen
			else if (text.contentEquals(values[3])) {
				return EAspectRatioType.FULL_SCREEN;
			}
		}
		return EAspectRatioType.AUTO_FIT;
	}
	
	/**
	 * Get value of Sort Order
	 * @param context
	 * @return enum Sort Order value
	 */
	public static ESlideshowOrder getSortOrderValueSetting(Context context){
		SharedPreferences sp = YubeePhotoFrame.getYubeePFSharedPreference(context);
		if(sp == null){
			Log.e(TAG, "getSortOrderValueSetting->YubeePhotoFrame.getYubeePFSharedPreference(context)->NULL");
			// DEFAULT is used here, for an unset key and for unknown text alike.
			return ESlideshowOrder.DEFAULT;
		}
		String key = getKeyFromRes(R.string.slideshow_order_setting_key,context);
		String text =  sp.getString(key, null);
		Log.d(TAG, "getSortOrderValueSetting->text="+text);
		// Needs at least four entries, from DEFAULT at index 0 to FILE_NAME_DESC at index 3.
		String [] values = context.getResources().getStringArray(R.array.slide_show_order_setting_values);
		if (text !=null){
			// Unlike the contentEquals checks in the other getters, this match ignores letter
			// case, so text differing from an entry only in case still selects it.
			if(text.equalsIgnoreCase(values[0])){
				return ESlideshowOrder.DEFAULT;
			} else if(text.equalsIgnoreCase(values[1])){
				return ESlideshowOrder.RANDOM;
			} else if(text.equalsIgnoreCase(values[2])){
				return ESlideshowOrder.FILE_NAME_ASC;
			} else if(text.equalsIgnoreCase(values[3])){
				return ESlideshowOrder.FILE_NAME_DESC;
			}
		}
		return ESlideshowOrder.DEFAULT;
	}
	
	/**
	 * Get value of Color Effect
	 * @param context
	 * @return enum Color Effect value
	 */
	public static ESlideshowColorEffect getColorEffectValueSetting(Context context){
		SharedPreferences sp = YubeePhotoFrame.getYubeePFSharedPreference(context);
		if(sp == null){
			Log.e(TAG, "getColorEffectValueSetting->YubeePhotoFrame.getYubeePFSharedPreference(context)->NULL");
			return ESlideshowColorEffect.COLOR;
		}
		String key = getKeyFromRes(R.string.color_effect_setting_key,context);
		String text =  sp.getString(key, null);
		Log.d(TAG, "getColorEffectValueSetting->text="+text);
		// Needs at least three entries: COLOR, SEPIA and MONOCHROME in that order.
		String [] values = context.getResources().getStringArray(R.array.color_effect_setting_values);
		if (text !=null){
			// Case-insensitive match, as in the sort-order getter.
			if(text.equalsIgnoreCase(values[0])){
				return ESlideshowColorEffect.COLOR;
			} else if(text.equalsIgnoreCase(values[1])){
				return ESlideshowColorEffect.SEPIA;
			} else if(text.equalsIgnoreCase(values[2])){
				return ESlideshowColorEffect.MONOCHROME;
			}
		}
		// COLOR is the result for null preferences, an unset key or unknown text.
		return ESlideshowColorEffect.COLOR;
	}
	
	/**
	 * Get value of Slide Show Interval
	 * @param context
	 * @return Slide Show Interval in milliseconds
	 */
	public static long getSlideShowIntervalValueSetting(Context context){
		SharedPreferences sp = YubeePhotoFrame.getYubeePFSharedPreference(context);
		if(sp == null){
			Log.e(TAG, "getSlideShowIntervalValueSetting->YubeePhotoFrame.getYubeePFSharedPreference(context)->NULL");
			// Same ten-second fallback as the missing-key default below, given in milliseconds.
			return 10*1000;
		}
		String key = getKeyFromRes(R.string.slideshow_interval_setting,context);
		// The setting is stored as text holding a count of seconds; for example "15" becomes 15000
		// ms.
		String text =  sp.getString(key, "10");// 10s is default value
		Log.d(TAG, "getSlideShowIntervalValueSetting->text="+text);
		// Empty or non-numeric text throws NumberFormatException, which nothing here catches.
		int value = Integer.parseInt(text);
		// The product is computed as an int and only then widened to long, so it stays in range
		// only while the stored seconds are at most 2147483.
		return value * 1000;
	}
	
	/**
	 * Get value of Slide show auto scroll
	 * @param context
	 * @return true is auto scroll on
	 */
	public static boolean getSlideshowAutoScrollValueSetting(Context context){
		SharedPreferences sp = YubeePhotoFrame.getYubeePFSharedPreference(context);
		if(sp == null){
			Log.e(TAG, "getSlideshowAutoScrollValueSetting->YubeePhotoFrame.getYubeePFSharedPreference(context)->NULL");
			return false;
		}
		// Uses a literal key instead of getKeyFromRes, so it must match the exact name the setting
		// is saved under; an unset key reads as off.
		boolean status =  sp.getBoolean("display_message_auto_scroll", false);// disable is default
		return status;
	}
	
	/**
	 * Get value of Screen Type
	 * @param context
	 * @return enum Screen Type value
	 */
	public static ESlideshowStyle getScreenTypeValueSetting(Context context){
		SharedPreferences sp = YubeePhotoFrame.getYubeePFSharedPreference(context);
		if(sp == null){
			Log.e(TAG, "getScreenTypeValueSetting->YubeePhotoFrame.getYubeePFSharedPreference(context)->NULL");
			return ESlideshowStyle.SINGLE;
		}
		String key = getKeyFromRes(R.string.screen_type_setting,context);
		// The default comes from a string resource, so an unset key is matched against the array
		// like a stored value; if that default matches no entry, the result is SINGLE.
		String text =  sp.getString(key, context.getString(R.string.screen_type_setting_default));
		Log.d(TAG, "getScreenTypeValueSetting->text="+text);
		// Needs at least six entries, index 0 SINGLE through index 5 RANDOM.
		String [] values = context.getResources().getStringArray(R.array.screen_type_setting_values);
		
		if (text !=null){
			// single
			if (text.contentEquals(values[0])) {
				return ESlideshowStyle.SINGLE;
			}
			// multi:
			else if (text.contentEquals(values[1])) {
				return ESlideshowStyle.MULTI;
			}
			// 2: clock
			else if (text.contentEquals(values[2])) {
				return ESlideshowStyle.CLOCK;
			}
			// 3: calendar
			else if (text.contentEquals(values[3])) {
				return ESlideshowStyle.CALENDAR;
			}
			// 4: memories
			else if (text.contentEquals(values[4])) {
				return ESlideshowStyle.MEMORIES;
			}
			// 5: random
			else if (text.contentEquals(values[5])) {
				return ESlideshowStyle.RANDOM;
			}
		}
		return ESlideshowStyle.SINGLE;
	}
	
	/**
	 * Get value of Slide Show BMG
	 * @param context
	 * @return enum Slide Show BMG value
	 */
	public static ESlideshowBGMType getSlideshowBMGValueSetting(Context context){
		SharedPreferences sp = YubeePhotoFrame.getYubeePFSharedPreference(context);
		if(sp == null){
			Log.e(TAG, "getSlideshowBMGValueSetting->YubeePhotoFrame.getYubeePFSharedPreference(context)->NULL");
			return ESlideshowBGMType.NONE;
		}
		String key = getKeyFromRes(R.string.slideshow_bmg_setting,context);
		// An unset key takes the resource default and goes through the same comparisons.
		String text =  sp.getString(key, context.getString(R.string.slideshow_bmg_setting_default));
		Log.d(TAG, "getSlideshowBMGValueSetting->text="+text);
		// Needs at least four entries; index 0 means no background music.
		String [] values = context.getResources().getStringArray(R.array.slideshow_bmg_values);
				
		if (text !=null){
			// 0:off
			if (text.contentEquals(values[0])) {
				return ESlideshowBGMType.NONE;
			}
			// 1:preInstall
			else if (text.contentEquals(values[1])) {
				return ESlideshowBGMType.PRE_INSTALL;
			}
			// 2:select_from_list
			else if (text.contentEquals(values[2])) {
				return ESlideshowBGMType.SELECT_FROM_LIST;
			}
			// 3:Random
			else if (text.contentEquals(values[3])) {
				return ESlideshowBGMType.RANDOM;
			}			
		}
		
		// Unknown text yields NONE, the same as missing preferences.
		return ESlideshowBGMType.NONE;
	}
	
	/**
	 * Get value of Slide Show Message Font Type
	 * @param context
	 * @return enum Slide Show Font Type
	 */
	public static ESlideshowMsgFontType getSlideshowMsgFontType(Context context){
		SharedPreferences sp = YubeePhotoFrame.getYubeePFSharedPreference(context);
		if(sp == null){
			Log.e(TAG, "getSlideshowMsgFontType->YubeePhotoFrame.getYubeePFSharedPreference(context)->NULL");
			return ESlideshowMsgFontType.MEDIUM;
		}
		String key = getKeyFromRes(R.string.slideshow_message_font_setting,context);
		// The stored key name and the default's resource name differ, so each must be kept right
		// separately when either is renamed.
		String text =  sp.getString(key, context.getString(R.string.slideshow_msg_font_size_default));
		Log.d(TAG, "getSlideshowMsgFontType->text="+text);
		// Needs at least three entries in large, medium, small order.
		String [] values = context.getResources().getStringArray(R.array.slideshow_msg_font_size_values);
				
		if (text !=null){
			// 0:large
			if (text.contentEquals(values[0])) {			
				return  ESlideshowMsgFontType.LARGE;
			}
			// 1:Medium
			else if (text.contentEquals(values[1])) {
				return ESlideshowMsgFontType.MEDIUM;
			}
			// 2:small
			else if (text.contentEquals(values[2])) {
				return ESlideshowMsgFontType.SMALL;
			}
		}
		
		// MEDIUM is used for null preferences and for unmatched text.
		return ESlideshowMsgFontType.MEDIUM;
	}
	
	/**
	 * Get value of Slide show Font Style
	 * @param context
	 * @return enum Slide show Font Style
	 */
	public static ESlideshowMsgFontStyle getSlideshowMsgFontStyle(Context context){
		SharedPreferences sp = YubeePhotoFrame.getYubeePFSharedPreference(context);
		
		if(sp == null){
			Log.e(TAG, "getSlideshowMsgFontStyle->YubeePhotoFrame.getYubeePFSharedPreference(context)->NULL");
			return ESlideshowMsgFontStyle.FONT0;
		}
		String key = getKeyFromRes(R.string.slideshow_message_font_style_setting,context);
		// An unset key falls back to the default style string from resources before matching.
		String text =  sp.getString(key, context.getString(R.string.slideshow_msg_font_style_default));
		Log.d(TAG, "getSlideshowMsgFontStyle->text="+text);
		// Needs at least nine entries, with index i selecting FONT i for i from 0 to 8.
		String [] values = context.getResources().getStringArray(R.array.slideshow_msg_font_style_values);
		if (text !=null){
			// 0: font0
			if (text.contentEquals(values[0])) {
				return ESlideshowMsgFontStyle.FONT0;
			}
			// 1: font 1
			else if (text.contentEquals(values[1])) {
				return ESlideshowMsgFontStyle.FONT1;
			}
			// 2: font 2
			else if (text.contentEquals(values[2])) {
				return ESlideshowMsgFontStyle.FONT2;
			}
			// 3: font 3
			else if (text.contentEquals(values[3])) {
				return ESlideshowMsgFontStyle.FONT3;
			}
			// 4: font 4
			else if (text.contentEquals(values[4])) {
				return ESlideshowMsgFontStyle.FONT4;
			}

			// 5: font 5
			else if (text.contentEquals(values[5])) {
				return ESlideshowMsgFontStyle.FONT5;
			}
			// 6: font 6
			else if (text.contentEquals(values[6])) {
				return ESlideshowMsgFontStyle.FONT6;
			}
			// 7: font 7
			else if (text.contentEquals(values[7])) {
				return ESlideshowMsgFontStyle.FONT7;
			}

			// 8: font 8
			else if (text.contentEquals(values[8])) {
				return ESlideshowMsgFontStyle.FONT8;
			}
		}
		
		// FONT0 is the result for null preferences and for unmatched text.
		return ESlideshowMsgFontStyle.FONT0;
	}
	
	/**
	 * Get value of Display Message Status
	 * @param context
	 * @return value of Display Message Status: true means display message.
	 */
	public static boolean getDisplayMessageStatusSetting(Context context){
		SharedPreferences sp = YubeePhotoFrame.getYubeePFSharedPreference(context);
		if(sp == null){
			Log.e(TAG, "getDisplayMessageStatusSetting->YubeePhotoFrame.getYubeePFSharedPreference(context)->NULL");
			// Messages are shown by default, both when preferences are missing and when the key
			// was never stored.
			return true;
		}
		String key = getKeyFromRes(R.string.display_message_check,context);
		// The key comes from the resource entry name, unlike the auto-scroll getter's literal key.
		boolean status =  sp.getBoolean(key, true);// enable is default
		Log.d(TAG, "getDisplayMessageStatusSetting->status=" + status);
		return status;
	}
}
