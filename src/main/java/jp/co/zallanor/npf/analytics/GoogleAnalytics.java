/*
 * Sends the current slideshow settings to Google Analytics as events and builds path-style labels
 * for photo sources. trackSlideShowSetting reads each setting through SettingController, turns its
 * enum or primitive value into a readable label, then sends one event per setting through the
 * shared static tracker. getPluginName turns an AppInfo into a label beginning with "/". It gives
 * three of this app's own activities fixed names and uses the app label for everything else.
 */
package jp.co.zallanor.npf.analytics;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.soldarix.lib.effect.EMotionEffectType;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.app.AppInfo;

import jp.co.zallanor.npf.ui.management.mail.NECPhotoListActivity;
import jp.co.zallanor.npf.ui.management.picasa.PicasaAccountIconListActivity;
import jp.co.zallanor.npf.ui.management.sdcard.SDCardAlbumActivity;
import jp.co.zallanor.yubee.controller.SettingController;
import jp.co.zallanor.yubee.data.common.EAspectRatioType;
import jp.co.zallanor.yubee.data.common.ESlideshowBGMType;
import jp.co.zallanor.yubee.data.common.ESlideshowColorEffect;
import jp.co.zallanor.yubee.data.common.ESlideshowEffect;
import jp.co.zallanor.yubee.data.common.ESlideshowMsgFontStyle;
import jp.co.zallanor.yubee.data.common.ESlideshowMsgFontType;
import jp.co.zallanor.yubee.data.common.ESlideshowOrder;
import jp.co.zallanor.yubee.data.common.ESlideshowStyle;

/**
 * Static helpers only; the one piece of shared state is the tracker field, which every call in
 * this class writes events to.
 */
public class GoogleAnalytics {
	private static final String TAG = "GoogleAnalytics";
	public static final String UA_NUMBER = "UA-00000000-0";
	/**
	 * Holds the singleton returned by getInstance, so events sent here go through the same tracker
	 * instance as any other code that calls GoogleAnalyticsTracker.getInstance().
	 */
	public static GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();

	/**
	 * Used as the event category for every event that trackSlideShowSetting sends; the constants
	 * below serve as the event action, naming which setting the label describes.
	 */
	public static final String PLAY_SLIDESHOW = "Play slideshow";
	public static final String SCREEN_TYPE = "Screen type";
	public static final String CHANGED_SETTING = "Changed setting";
	public static final String AUTO_SCROLL_MSG = "Auto scroll message";
	public static final String TRANSITION_EFFECT = "Transition effect";
	public static final String MOTION_EFFECT = "Motion effect";
	public static final String SLIDESHOW_INTERVAL = "Slideshow interval";

	public static final String COLOR_EFFECT = "Color effect";
	public static final String SLIDESHOW_BGM = "Slideshow BGM";
	public static final String ASPECT_RATIO_SETTING = "Aspect ratio setting";
	public static final String DISPLAY_MESSAGE = "Display message";
	public static final String MSG_FONT_STYLE = "Message font style";
	public static final String MSG_FONT_SIZE = "Message font size";
	public static final String THEME_SETTING = "Theme setting";
	public static final String PHOTO_FRAME_OBJ_SETTING = "PhotoFrame object setting";
	public static final String SLIDESHOW_SORT_ORDER = "Slideshow sort order";
	
	/**
	 * Reads twelve settings and sends twelve events, each in the form (PLAY_SLIDESHOW, setting
	 * name, value label, 1). The order of the events matches the order of the trackEvent calls
	 * below. The context is only passed on to SettingController.
	 */
	public static void trackSlideShowSetting(final Context ctx){
		Log.i(TAG, "start trackSlideShowSetting");
		/** Sort order */
		ESlideshowOrder sortOrder = SettingController.getSortOrderValueSetting(ctx);
		// Each setting starts with a default label equal to its first branch, so a value that
		// matches no branch, including null, is reported under that default. For example, an
		// ESlideshowOrder constant not listed here is reported as "Date modified descending".
		String strSortOrder = "Date modified descending";
		if(sortOrder == ESlideshowOrder.DEFAULT){
			strSortOrder = "Date modified descending";
		}else if(sortOrder == ESlideshowOrder.RANDOM){
			strSortOrder = "Random";
		}else if(sortOrder == ESlideshowOrder.FILE_NAME_ASC){
			strSortOrder = "File name ascending";
		}else if(sortOrder == ESlideshowOrder.FILE_NAME_DESC){
			strSortOrder = "File name descending";
		}
		
		/** Transition effect */
		ESlideshowEffect transitionEffect = SettingController.getEffectValueSetting(ctx);
		// Comparisons use == on enum constants, so a null returned by SettingController falls
		// through to "No effect" instead of throwing.
		String strTransitionEffect = "No effect";
		if(transitionEffect == ESlideshowEffect.NONE){
			strTransitionEffect = "No effect";
		}else if(transitionEffect == ESlideshowEffect.CENTER_CROSS){
			strTransitionEffect = "Center cross";
		}else if(transitionEffect == ESlideshowEffect.BLIND_VERT){
			strTransitionEffect = "Blind vertical";
		}else if(transitionEffect == ESlideshowEffect.BLIND_HORI){
			strTransitionEffect = "Blind horizontal";
		}else if(transitionEffect == ESlideshowEffect.FADE){
			strTransitionEffect = "Fade";
		}else if(transitionEffect == ESlideshowEffect.WIPE_UP_DOWN){
			strTransitionEffect = "Wipe (up->down)";
		}else if(transitionEffect == ESlideshowEffect.WIPE_LEFT_RIGHT){
			strTransitionEffect = "Wipe (left->right)";
		}else if(transitionEffect == ESlideshowEffect.TURN_PAGE){
			strTransitionEffect = "Turn page";
		}else if(transitionEffect == ESlideshowEffect.RANDOM){
			strTransitionEffect = "Random";
		}
		/** Motion effect */
		EMotionEffectType motionEffect = SettingController.getMotionEffectValueSetting(ctx);
		String strMotionEffect = "No effect";
		if(motionEffect == EMotionEffectType.NONE){
			strMotionEffect = "No effect";
		}else if(motionEffect == EMotionEffectType.ZOOM_IN){
			strMotionEffect = "Zoom in";
		}else if(motionEffect == EMotionEffectType.ZOOM_OUT){
			strMotionEffect = "Zoom out";
		}else if(motionEffect == EMotionEffectType.RANDOM_PAN_XY){
			strMotionEffect = "Pan Vertical-Horizontal";
		}else if(motionEffect == EMotionEffectType.RANDOM_PAN_DIAGONAL){
			strMotionEffect = "Pan Diagonal";
		}else if(motionEffect == EMotionEffectType.RANDOM){
			strMotionEffect = "Random";
		}
		/** Slideshow interval */
		long slideShowInterval = SettingController.getSlideShowIntervalValueSetting(ctx);		
		/** Screen type */
		ESlideshowStyle screenType = SettingController.getScreenTypeValueSetting(ctx);
		// The label "Multiple" is reported for ESlideshowStyle.MULTI; the other labels match their
		// constant names.
		String strScreenType = "Single";
		if (screenType == ESlideshowStyle.SINGLE) {
			strScreenType = "Single";
		} else if (screenType == ESlideshowStyle.MULTI) {
			strScreenType = "Multiple";
		} else if (screenType == ESlideshowStyle.CLOCK) {
			strScreenType = "Clock";
		} else if (screenType == ESlideshowStyle.CALENDAR) {
			strScreenType = "Calendar";
		} else if (screenType == ESlideshowStyle.MEMORIES) {
			strScreenType = "Memories";
		} else if (screenType == ESlideshowStyle.RANDOM) {
			strScreenType = "Random";
		}
		/** Color effect */
		ESlideshowColorEffect colorEffect = SettingController.getColorEffectValueSetting(ctx);
		// Only three colour effects are mapped; any other value is reported as "Color".
		String strColorEffect = "Color";
		if(colorEffect == ESlideshowColorEffect.COLOR){
			strColorEffect = "Color";
		}else if (colorEffect == ESlideshowColorEffect.SEPIA) {
			strColorEffect = "Sepia";
		} else if (colorEffect == ESlideshowColorEffect.MONOCHROME) {
			strColorEffect = "Monochrome";
		}
		/** Slideshow BGM */
		ESlideshowBGMType slideshowBGMType = SettingController.getSlideshowBMGValueSetting(ctx);
		String strSlideshowBGMType = "None";
		if(slideshowBGMType == ESlideshowBGMType.NONE){
			strSlideshowBGMType = "None";
		}else if(slideshowBGMType == ESlideshowBGMType.PRE_INSTALL){
			strSlideshowBGMType = "Pre-Install";
		}else if(slideshowBGMType == ESlideshowBGMType.SELECT_FROM_LIST){
			strSlideshowBGMType = "Select from list";
		}else if(slideshowBGMType == ESlideshowBGMType.RANDOM){
			strSlideshowBGMType = "Random";
		}
		/** Aspect ratio setting */
		EAspectRatioType aspectRatioType = SettingController.getAspectRatioValueSetting(ctx);
		String strAspectRatioType = "Original";
		if(aspectRatioType == EAspectRatioType.ORIGINAL){
			strAspectRatioType = "Original";
		}else if(aspectRatioType == EAspectRatioType.AUTO_FIT){
			strAspectRatioType = "Auto fit";
		}else if(aspectRatioType == EAspectRatioType.FIT_TO_WIDTH){
			strAspectRatioType = "Fit to width";
		}else if(aspectRatioType == EAspectRatioType.FULL_SCREEN){
			strAspectRatioType = "Full screen";
		}
		/** Display message */
		boolean messageDisplay = SettingController.getDisplayMessageStatusSetting(ctx);
		/** Auto scroll message */
		boolean autoScrollMessageDisplay = SettingController.getSlideshowAutoScrollValueSetting(ctx);
		/** Message font size */
		ESlideshowMsgFontType slideshowMsgFontType = SettingController.getSlideshowMsgFontType(ctx);
		// Despite the variable name, this value is sent under MSG_FONT_SIZE, not as a font style.
		String strSlideshowMsgFontType = "Large";
		if(slideshowMsgFontType == ESlideshowMsgFontType.LARGE){
			strSlideshowMsgFontType = "Large";
		}else if(slideshowMsgFontType == ESlideshowMsgFontType.MEDIUM){
			strSlideshowMsgFontType = "Medium";
		}else if(slideshowMsgFontType == ESlideshowMsgFontType.SMALL){
			strSlideshowMsgFontType = "Small";
		}
		/** Message font style */
		ESlideshowMsgFontStyle slideshowMsgFontStyle = SettingController.getSlideshowMsgFontStyle(ctx);
		// FONT0 to FONT8 are mapped by position to font names, so reordering those constants
		// changes which name is reported for a saved setting. An unmatched value is reported as
		// "MonoSpace".
		String strSlideshowMsgFontStyle = "MonoSpace";
		if(slideshowMsgFontStyle == ESlideshowMsgFontStyle.FONT0){
			strSlideshowMsgFontStyle = "MonoSpace";
		}else if(slideshowMsgFontStyle == ESlideshowMsgFontStyle.FONT1){
			strSlideshowMsgFontStyle = "San Serif";
		}else if(slideshowMsgFontStyle == ESlideshowMsgFontStyle.FONT2){
			strSlideshowMsgFontStyle = "Serif";
		}else if(slideshowMsgFontStyle == ESlideshowMsgFontStyle.FONT3){
			strSlideshowMsgFontStyle = "Carrington";
		}else if(slideshowMsgFontStyle == ESlideshowMsgFontStyle.FONT4){
			strSlideshowMsgFontStyle = "Chopin Script";
		}else if(slideshowMsgFontStyle == ESlideshowMsgFontStyle.FONT5){
			strSlideshowMsgFontStyle = "FreeBooter Script";
		}else if(slideshowMsgFontStyle == ESlideshowMsgFontStyle.FONT6){
			strSlideshowMsgFontStyle = "Chantelli Antiqua";
		}else if(slideshowMsgFontStyle == ESlideshowMsgFontStyle.FONT7){
			strSlideshowMsgFontStyle = "Tradition Arabic Bold";
		}else if(slideshowMsgFontStyle == ESlideshowMsgFontStyle.FONT8){
			strSlideshowMsgFontStyle = "Impact";
		}
		/** Track event */
		/** Slideshow sort order */
		tracker.trackEvent(PLAY_SLIDESHOW, SLIDESHOW_SORT_ORDER, strSortOrder, 1);
		// dispatch is called right after each trackEvent, so each setting's event is handed off
		// before the next one is queued, instead of all twelve going out as one batch at the end.
		tracker.dispatch();
		/** Transition effect */
		tracker.trackEvent(PLAY_SLIDESHOW, TRANSITION_EFFECT, strTransitionEffect, 1);
		tracker.dispatch();
		/** Motion effect */
		tracker.trackEvent(PLAY_SLIDESHOW, MOTION_EFFECT, strMotionEffect, 1);
		tracker.dispatch();
		/** Slideshow interval */
		tracker.trackEvent(PLAY_SLIDESHOW, SLIDESHOW_INTERVAL, slideShowInterval + "", 1);
		// The interval is sent as its decimal text, so a stored value of 5000 becomes the label
		// "5000"; no unit is added.
		tracker.dispatch();
		/** Screen type */
		tracker.trackEvent(PLAY_SLIDESHOW, SCREEN_TYPE, strScreenType, 1);
		tracker.dispatch();
		/** Color effect */
		tracker.trackEvent(PLAY_SLIDESHOW, COLOR_EFFECT, strColorEffect, 1);
		tracker.dispatch();
		/** Slideshow BGM */
		tracker.trackEvent(PLAY_SLIDESHOW, SLIDESHOW_BGM, strSlideshowBGMType, 1);
		tracker.dispatch();
		/** Aspect ratio setting */
		tracker.trackEvent(PLAY_SLIDESHOW, ASPECT_RATIO_SETTING, strAspectRatioType, 1);
		tracker.dispatch();
		/** Display message */
		tracker.trackEvent(PLAY_SLIDESHOW, DISPLAY_MESSAGE, messageDisplay + "", 1);
		tracker.dispatch();
		/** Auto scroll message */
		tracker.trackEvent(PLAY_SLIDESHOW, AUTO_SCROLL_MSG, autoScrollMessageDisplay + "", 1);
		tracker.dispatch();
		/** Message font size */
		tracker.trackEvent(PLAY_SLIDESHOW, MSG_FONT_SIZE, strSlideshowMsgFontType, 1);
		tracker.dispatch();
		/** Message font style */
		tracker.trackEvent(PLAY_SLIDESHOW, MSG_FONT_STYLE, strSlideshowMsgFontStyle, 1);
		tracker.dispatch();
		// The matching start and end log lines bracket the full run of reads and sends, so a
		// missing end line in the log means a call between them threw.
		Log.i(TAG, "end trackSlideShowSetting");
	}
	
	/**
	 * Returns a label for the source described by appInfo. A fixed name is returned only when both
	 * its package equals this app's package and its activity is one of the three listed classes.
	 * Any other AppInfo, including another app that uses one of those class names, gets "/" plus
	 * its label.
	 */
	public static String getPluginName(Context context, AppInfo appInfo) {
		// The package name and activity name are dereferenced with equals, so a null from either
		// getter throws a NullPointerException. The package check is repeated in each branch, so
		// it always runs before the activity check.
		if (appInfo.getPackageName().equals(context.getPackageName()) && 
				appInfo.getActivityName().equals(NECPhotoListActivity.class.getName())) {
			return "/Photo mail";
		} else if (appInfo.getPackageName().equals(context.getPackageName()) && 
				appInfo.getActivityName().equals(SDCardAlbumActivity.class.getName())) {
			return  "/Device";
		} else if (appInfo.getPackageName().equals(context.getPackageName()) && 
				appInfo.getActivityName().equals(PicasaAccountIconListActivity.class.getName())) {
			return "/Picasa";
		}
		// For an AppInfo whose label is "Album", this returns "/Album". A null label is turned
		// into the text "/null" by string concatenation, not an exception.
		return "/" + appInfo.getLabelApp();
	}
}
