/*
 * Builds the slideshow settings screen from a preference XML bound to a named shared preferences
 * file. For each list setting, initList reads the stored value, shows the matching display name as
 * the summary, and installs a change listener. When a list changes, the listener updates the
 * summary and value, opens the music list for one background music choice, reports the change to
 * analytics, and re-evaluates the aspect ratio item. The aspect ratio item is enabled only while
 * the motion effect is NONE. The two message check boxes are set from stored booleans.
 */
package jp.co.zallanor.npf.ui.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.Window;

import com.soldarix.lib.effect.EMotionEffectType;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.app.PreferenceUtil;

import jp.co.zallanor.npf.analytics.GoogleAnalytics;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.controller.SettingController;
import jp.co.zallanor.yubee.setting.PreferenceActivityCustomize;
import jp.co.zallanor.yubee.utils.YubeePhotoFrame;

/**
 * The slide show setting
 */
public class SlideShowSettingPreference extends PreferenceActivityCustomize {
	protected static final String TAG1 = "SlideShowSettingPreference";
	protected static final int MSG_FINISH_TIME = 0;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The window feature is requested before the content is set up, because Android rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// The file name is set before addPreferencesFromResource, so the preferences created from
		// the XML read and persist their values in this named file. If it were set afterwards,
		// they would be bound to the default file.
		getPreferenceManager().setSharedPreferencesName("jp.co.zallanor.photoframe_yubee_preferences");
		addPreferencesFromResource(R.xml.slideshow_object_setting);

		setTitle(jp.co.zallanor.yubee.R.string.text_slide_show_setting);

		// Summaries and listeners are installed first, and then every item is recolored.
		initList();

		// updateChangedMotionEffect runs after initTextColor, so its enabled state and gray or
		// normal color for the aspect ratio item override the color applied here.
		initTextColor();

		//Set Motion effect
		updateChangedMotionEffect();
	}

	/**
	 * initialize text color of each item
	 */
	private void initTextColor() {
		final String sort_etting = getKeyFromRes(R.string.slideshow_order_setting_key);
		changeColorText(sort_etting);
		final String effect_etting = getKeyFromRes(R.string.effect_setting);
		changeColorText(effect_etting);
		final String motion_effect_etting = getKeyFromRes(R.string.motion_effect_setting);
		changeColorText(motion_effect_etting);
		final String slideshow_interval_setting = getKeyFromRes(R.string.slideshow_interval_setting);
		changeColorText(slideshow_interval_setting);
		final String screen_type_setting = getKeyFromRes(R.string.screen_type_setting);
		changeColorText(screen_type_setting);
		final String color_effect_setting = getKeyFromRes(R.string.color_effect_setting_key);
		changeColorText(color_effect_setting);
		final String slideshow_bmg_setting = getKeyFromRes(R.string.slideshow_bmg_setting);
		changeColorText(slideshow_bmg_setting);

		final String aspect_ratio_setting = getKeyFromRes(R.string.aspect_ratio_setting);
		changeColorText(aspect_ratio_setting);

		final String slideshow_msg_font_size_key = getKeyFromRes(R.string.slideshow_message_font_setting);
		changeColorText(slideshow_msg_font_size_key);
		final String slideshow_msg_font_style_key = getKeyFromRes(R.string.slideshow_message_font_style_setting);
		changeColorText(slideshow_msg_font_style_key);
		final String display_message_check = getKeyFromRes(R.string.display_message_check);
		changeColorText(display_message_check);
		// As in initList, the auto-scroll key comes from the yubee resource class rather than the
		// photoframe one.
		final String display_message_auto_scroll = getKeyFromRes(jp.co.zallanor.yubee.R.string.display_message_auto_scroll);
		changeColorText(display_message_auto_scroll);
	}

	/**
	 * initialize List Settings
	 */
	private void initList() {
		//Slide show order setting
		String key = getKeyFromRes(R.string.slideshow_order_setting_key);
		// The value is null when nothing is stored under the key. In that case searchNameIndex
		// finds no match and the summary is set to null.
		String value = getValueFromSharePre(key);

		// The value and name arrays are paired by index. The name array needs at least as many
		// entries as the value array, or a match near the end would index past it.
		String[] valueArr = getResources().getStringArray(R.array.slide_show_order_setting_values);
		String[] nameArr = getResources().getStringArray(jp.co.zallanor.yubee.R.array.slide_show_order_setting_names);

		//init
		initListSetting(key, value, valueArr, nameArr);

		//Effect setting
		key = getKeyFromRes(R.string.effect_setting);
		value = getValueFromSharePre(key);	
		valueArr = getResources().getStringArray(R.array.effect_setting_values);
		nameArr = getResources().getStringArray(jp.co.zallanor.yubee.R.array.effect_setting_names);

		//init 
		initListSetting(key, value, valueArr, nameArr);

		//Motion effect settings
		key = getKeyFromRes(R.string.motion_effect_setting);
		value = getValueFromSharePre(key);
		valueArr = getResources().getStringArray(R.array.motion_effect_setting_values);
		nameArr = getResources().getStringArray(jp.co.zallanor.yubee.R.array.motion_effect_setting_names);

		//init 
		initListSetting(key, value, valueArr, nameArr);

		//Slide show interval time
		key = getKeyFromRes(R.string.slideshow_interval_setting);
		value = getValueFromSharePre(key);
		valueArr = getResources().getStringArray(jp.co.zallanor.yubee.R.array.slideshow_interval_setting_values);
		nameArr = getResources().getStringArray(jp.co.zallanor.yubee.R.array.slideshow_interval_setting_names);

		//init 
		initListSetting(key, value, valueArr, nameArr);

		//Screen type setting
		key = getKeyFromRes(R.string.screen_type_setting);
		value = getValueFromSharePre(key);
		valueArr = getResources().getStringArray(R.array.screen_type_setting_values);
		nameArr = getResources().getStringArray(jp.co.zallanor.yubee.R.array.screen_type_setting_names);

		//init
		initListSetting(key, value, valueArr, nameArr);

		//Color effect setting
		key = getKeyFromRes(R.string.color_effect_setting_key);
		value = getValueFromSharePre(key);
		valueArr = getResources().getStringArray(R.array.color_effect_setting_values);
		nameArr = getResources().getStringArray(jp.co.zallanor.yubee.R.array.color_effect_setting_names);

		//init
		initListSetting(key, value, valueArr, nameArr);

		//Background Music
		key = getKeyFromRes(R.string.slideshow_bmg_setting);
		value = getValueFromSharePre(key);
		valueArr = getResources().getStringArray(R.array.slideshow_bmg_values);
		nameArr = getResources().getStringArray(jp.co.zallanor.yubee.R.array.slideshow_bmg_names);

		//init
		initListSetting(key, value, valueArr, nameArr);

		//Aspect Ratio
		key = getKeyFromRes(R.string.aspect_ratio_setting);
		value = getValueFromSharePre(key);
		valueArr = getResources().getStringArray(R.array.aspect_ratio_values);
		nameArr = getResources().getStringArray(jp.co.zallanor.yubee.R.array.aspect_ratio_names);

		//init
		initListSetting(key, value, valueArr, nameArr);

		//Message Font size
		key = getKeyFromRes(R.string.slideshow_message_font_setting);
		value = getValueFromSharePre(key);
		valueArr = getResources().getStringArray(R.array.slideshow_msg_font_size_values);
		nameArr = getResources().getStringArray(jp.co.zallanor.yubee.R.array.slideshow_msg_font_size_names);

		//init
		initListSetting(key, value, valueArr, nameArr);

		//Message Font Style
		key = getKeyFromRes(R.string.slideshow_message_font_style_setting);
		value = getValueFromSharePre(key);
		valueArr = getResources().getStringArray(R.array.slideshow_msg_font_style_values);
		nameArr = getResources().getStringArray(jp.co.zallanor.yubee.R.array.slideshow_msg_font_style_names);

		//init
		initListSetting(key, value, valueArr, nameArr);

		//Message Display
		key = getKeyFromRes(R.string.display_message_check);

		//init
		initDisplayMessageCheck(key);

		//Auto Scroll
		key = getKeyFromRes(jp.co.zallanor.yubee.R.string.display_message_auto_scroll);

		//init
		initDisplayMessageCheck(key);
	}

	/*
	 * This method searches an element in the given value array and returns its corresponding name to display. 
	 */
	private String searchNameIndex(final String[] valueArr, final String value, final String[] nameArr) {
		// Scans in order and returns the name at the first matching index, so duplicate values
		// resolve to the earlier name. For example, values {"0","1","2"} with names {"A","B","C"}
		// and value "1" give "B". A null value or no match gives null.
		for(int i = 0; i < valueArr.length; i++) {
			if(value != null && value.contentEquals(valueArr[i])) {
				return nameArr[i];
			}
		}
		return null;
	}

	private String getValueFromSharePre(final String key) {
		final SharedPreferences sharedPref = YubeePhotoFrame.getYubeePFSharedPreference(this);
		return sharedPref.getString(key, null);
	}
	
	private boolean getCheckedValueFromSharePre(final String key) {
		final SharedPreferences sharedPref = YubeePhotoFrame.getYubeePFSharedPreference(this);
		return sharedPref.getBoolean(key, false);
	}
	/*
	 * This method initialize all the Listing object. 
	 * It uses the findPreference(key) method to search the corresponding Listing object.
	 */
	private void initListSetting(final String key, final String value, final String[] valueArr, final String[] nameArr) {
		// findPreference returns null when the XML has no item with this key. In that case the
		// summary is computed but nothing is attached.
		final ListPreference listPre = (ListPreference) getPreferenceScreen().findPreference(key);
		/*
		 *  Search the name by the id
		 *  It is used to display the value in the list
		 */
		final String firstSummaryText = searchNameIndex(valueArr, value, nameArr);

		if(listPre != null) {
			listPre.setSummary(firstSummaryText);
			// Each call creates its own listener. The listener captures that call's key and
			// arrays, so every list resolves names from its own arrays.
			listPre.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				/*
				 * This method is called when there is a change that occurred in Listing object. 
				 */
				@Override
				public boolean onPreferenceChange(final Preference preference, final Object newValue) {
					Log.d("ActivityPreferenceCustomize", "onPreferenceChange newValue=" + newValue);

					// newValue is the string the ListPreference is about to store, one of the
					// entries of its value array.
					final String value = newValue.toString();
					// Because of the && short-circuit, valueArr[2] is read only for the background
					// music list. So only that list needs at least three values, and lists with
					// fewer entries are never indexed there. When the chosen value equals the
					// trimmed third value, the music list is opened. The choice is still stored
					// and summarized below.
					final String bgmKey = getKeyFromRes(R.string.slideshow_bmg_setting);

					//check bgm value custom
					if(key.equals(bgmKey) && (value.equals(valueArr[2].toString().trim()))) {
						final Intent intent = new Intent(SlideShowSettingPreference.this, MusicListActivity.class);
						startActivity(intent);
					}

					final String summaryText = searchNameIndex(valueArr, value, nameArr);

					listPre.setSummary(summaryText);
					// The value is set explicitly, and returning true also lets the framework
					// accept it. Either way, the stored value and the summary agree before the
					// screen is re-evaluated.
					listPre.setValue(value);
					changeColorText(key);
					// This is called after a change to any list, not only the motion effect one.
					// The aspect ratio item's state is then refreshed no matter which setting
					// changed.
					updateChangedMotionEffect();

					//GO GA
					Log.d("ActivityPreferenceCustomize", "Tracking Start/Close setting (with information of which setting is changed) => SlideShowSetting");
					Log.d("ActivityPreferenceCustomize", "cus key = " + listPre.getKey());
					Log.d("ActivityPreferenceCustomize", "cus value = " + value);
					Log.d("ActivityPreferenceCustomize", "cus summary = " + summaryText);
					// Each change is reported as one event. The event uses the preference key as
					// its action and the new value as its label, and it is dispatched right away.
					GoogleAnalytics.tracker.trackEvent("Changed setting", listPre.getKey(), value, 1);
					GoogleAnalytics.tracker.dispatch();
					
					return true;
				}
			});
		}
	}
	
	/*
	 * This method initializes a check box item.
	 * It uses the findPreference(key) method to search the corresponding check box, and sets its checked state from the shared preferences.
	 */
	private void initDisplayMessageCheck(final String key) {
		// This key must exist in the loaded XML. Unlike initListSetting, this method does not
		// check the result for null.
		final CheckBoxPreference checkPre = (CheckBoxPreference) getPreferenceScreen().findPreference(key);
		// A key with no stored boolean reads as false, so the box starts unchecked.
		boolean realStatus = getCheckedValueFromSharePre(key);
		checkPre.setChecked(realStatus);
	}

	/**
	 * update the motion effect
	 */
	private void updateChangedMotionEffect() {
		//check motion effect status
		final EMotionEffectType motion = SettingController.getMotionEffectValueSetting(this);
		// The aspect ratio item must exist in the XML, because it is used without a null check.
		final Preference aspectRefer = findPreference(getKeyFromRes(R.string.aspect_ratio_setting));
		
		Log.d("ActivityPreferenceCustomize", "updateChangedMotionEffect-> motion=" + motion);
			
		// Any motion effect other than NONE disables the aspect ratio item and grays its text. For
		// example, changing the motion effect back to NONE re-enables the item and restores the
		// inherited text color mTextColor.
		if(motion == EMotionEffectType.NONE) {			
			aspectRefer.setEnabled(true);
			PreferenceUtil.changeTextColor(aspectRefer, mTextColor);
		} else {
			aspectRefer.setEnabled(false);
			PreferenceUtil.changeTextColor(aspectRefer, Color.GRAY);
		}
	}
}
