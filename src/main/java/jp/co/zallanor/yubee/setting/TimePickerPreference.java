/*
 * Stores a notification interval as an "hour:minute" string such as "1:30" and edits it in a
 * dialog holding a 24-hour TimePicker. The dialog starts from the persisted value, and
 * onTimeChanged records each pick. When the dialog closes, onDialogClosed raises picks below the
 * limit value to that limit, persists the result on OK, and only then notifies the change
 * listener. NotificationPluginCategory also calls the static summary and parsing helpers to show a
 * value it has already read.
 */
package jp.co.zallanor.yubee.setting;

import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import com.soldarix.lib.util.Log;
import com.soldarix.lib.views.timepicker.TimePicker;

import jp.co.zallanor.yubee.R;

/**
 * Dialog preference for choosing a notification interval as "hour:minute".
 */
public class TimePickerPreference extends DialogPreference implements TimePicker.OnTimeChangedListener{
	
	private static final String TAG = "TimePickerPreference";
	
	/**
	 * Each side is one digit, optionally preceded by more digits from 0-2 on the left and from 0-5
	 * on the right; "0:5" and "1:30" match, "1:75" does not.
	 */
	private static final String VALIDATION_EXPRESSION = "[0-2]*[0-9]:[0-5]*[0-9]";
	public static final String REGULAR_DOT_TIME = ":";
	
	private TimePicker mTimePicker = null;
	private TimePicker mTimePickerView;
	private String defaultValue = "0:5";
	private boolean mOkPressed = false;
	/**
	 * Last picked time. Only onTimeChanged sets it, so it keeps earlier values, 0:0 at first, when
	 * the dialog is closed without a change.
	 */
	private int mCurrentHour = 0;
	private int mCurrentMinute = 0;
	private PreferenceManager mPreferenceManager = null;
	private String mLimitValue = defaultValue;
	
	public void setPreferenceManager(PreferenceManager pre) {
		mPreferenceManager = pre;
	}

	@Override
	public PreferenceManager getPreferenceManager() {
		return mPreferenceManager != null ? mPreferenceManager : super.getPreferenceManager();
	}
	
	public TimePickerPreference(Context context) {
		this(context, null);
	}

	public TimePickerPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TimePickerPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}
	private void initialize(){
		String dfaultValue = getContext().getString(R.string.new_notification_interval_setting_default);
		setDefaultValue(dfaultValue);
		setLimitValue(dfaultValue);
		
		if(getPositiveButtonText() == null || getPositiveButtonText().equals("")){
			setPositiveButtonText(android.R.string.ok);
		}
		if(getNegativeButtonText() == null || getNegativeButtonText().equals("")){
			setNegativeButtonText(android.R.string.cancel);
		}
		if(getDialogTitle() == null || getDialogTitle().equals("")){
			setDialogTitle(R.string.new_notification_interval);
		}
		setTimeIntervalSummary();
	}
	
	public void showDialog(){
		onClick();
	}
	
	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);
	}
	
	@Override
	public void setKey(String key) {
		super.setKey(key);
		// The summary is re-read because the persisted value is looked up by key.
		setTimeIntervalSummary();
	}

	@Override
	protected View onCreateDialogView() {

		//get default value save in preferences
		String value = getPersistedString(defaultValue);
		
		//load time picker view
		mTimePicker = new TimePicker(getContext());
		mTimePicker.setIs24HourView(true);
		mTimePicker.setVisibleHourText(true);
		mTimePicker.setVisibleMinuteText(true);
		
		mTimePicker.setOnTimeChangedListener(this);
		
		int[] tmp = convertStringToTime(value);
		int h = tmp[0];
		int m = tmp[1];
		// A stored negative part, as in "-1:5", leaves the picker at its own initial time.
		if(h >= 0 && m >= 0){
			mTimePicker.setCurrentHour(h);
			mTimePicker.setCurrentMinute(m);
		}
		
		return mTimePicker;
	}

	public void setTimeIntervalSummary(){
		String value = getPersistedString(defaultValue);//default value
		setTimeIntervalSummary(getContext(), this, value);
		
	}
	
	/**
	 * Throws when preference is null and uses the resource default when values is null. Hours
	 * appear only when above zero and minutes always: "1:30" gives "1 " + hour unit + "  30 " +
	 * minute unit, with two spaces between the parts, and "0:5" gives " 5 " + minute unit with a
	 * leading space.
	 */
	public static void setTimeIntervalSummary(Context context, Preference preference, String values){
		if(preference == null){
			Log.e(TAG, "setTimeIntervalSummary->fail, preference is null");
			throw new RuntimeException( "setTimeIntervalSummary->fail, preference is null");
		}
		
		if(values == null) {
			values = context.getString(R.string.new_notification_interval_setting_default);
		}
		
		int[] time = convertStringToTime(values);
		
		String summary = "";
		int hour = time[0];
		if(hour > 0){
			String hour_unit = context.getString(R.string.unit_interval_notification_hour);
			summary += hour+" "+hour_unit+" ";
		}
		
		// minute
		int minute = time[1];
		String minute_unit = context.getString(R.string.unit_interval_notification_min);
		summary += " "+minute+" "+minute_unit;
		
		preference.setSummary(summary);
	}
	
	/**
	 * Returns {0, 0} for null, empty or colon-free input and parses each side on its own, keeping
	 * 0 for a side that fails: "x:7" gives {0, 7}, "3:" gives {0, 0} because split drops the empty
	 * tail, and "1:2:3" gives {1, 2}.
	 */
	public static int[] convertStringToTime(String value){
		//default
		int[] time = new int[2];
		time[0] = 0;
		time[1] = 0;
		
		if(value != null && !value.equals("")){
			String[] tmp = value.split(":");
			if (tmp != null && tmp.length > 1) {
				try{
					time[0] = Integer.parseInt(tmp[0]);
				}catch(Exception ex){
					ex.printStackTrace();
				}
				try{
					time[1] = Integer.parseInt(tmp[1]);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
		return time;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hour, int minute) {
		Log.d(TAG, "onTimeChanged hour = " + hour + " ,minute = " + minute + " , OK: "+mOkPressed);

		mTimePickerView = view;
		mCurrentHour = hour;
		mCurrentMinute = minute;
	}

	@Override
	public void setDefaultValue(Object defaultValue) {
		super.setDefaultValue(defaultValue);
		
		// default value must be "hour:minute"
		if(defaultValue instanceof String && ((String)defaultValue).matches(VALIDATION_EXPRESSION)){
			this.defaultValue = (String) defaultValue;
			setTimeIntervalSummary();
		}
	}

	public void setLimitValue(String values){
		mLimitValue = values;
	}
	
	public String getDefaultValue(){
		return defaultValue;
	}

	@Override
	public void onDialogClosed(boolean positiveResult) {

		String result = null;
		// With limit "0:5", a pick of 0:3 is stored as "0:5", while a pick of 1:20 fails the test
		// and the picker's own time is stored; an unparseable limit yields -1, so the picker's
		// time is used.
		if (mCurrentHour <= getLimitHour() && mCurrentMinute < getLimitMinute()) {
			mCurrentMinute = getLimitMinute();
			mCurrentHour = getLimitHour();
			result = mCurrentHour + REGULAR_DOT_TIME + mCurrentMinute;
		}else {
			result = mTimePicker.getCurrentHour() + REGULAR_DOT_TIME + mTimePicker.getCurrentMinute();
		}
		
		Log.d(TAG, "onDialogClosed :" + result);
		if (positiveResult) {
			if (isPersistent()) {
				persistString(result);
			}
			// The value is persisted before the listener runs and the listener's return value is
			// ignored, so the listener cannot reject it.
			callChangeListener(result);
			
			mOkPressed = true;
			
			onTimeChanged(mTimePickerView, mCurrentHour, mCurrentMinute);
		}
	}


	/**
	 * Both limit getters return -1 when the limit is null or does not match the pattern; the
	 * default getters below do the same for the default value.
	 */
	public int getLimitHour() {
		return (mLimitValue != null && mLimitValue.matches(VALIDATION_EXPRESSION)) ? Integer.valueOf(mLimitValue.split(REGULAR_DOT_TIME)[0]) : -1;
	}

	public int getLimitMinute() {
		return (mLimitValue != null && mLimitValue.matches(VALIDATION_EXPRESSION)) ? Integer.valueOf(mLimitValue.split(REGULAR_DOT_TIME)[1]) : -1;
	}

	public int getDefaultHour() {
		return (defaultValue != null && defaultValue.matches(VALIDATION_EXPRESSION)) ? Integer.valueOf(defaultValue.split(REGULAR_DOT_TIME)[0]) : -1;
	}

	public int getDefaultMinute() {
		return (defaultValue != null && defaultValue.matches(VALIDATION_EXPRESSION)) ? Integer.valueOf(defaultValue.split(REGULAR_DOT_TIME)[1]) : -1;
	}

	/**
	 * persistString reports false and stores nothing when the preference cannot persist, for
	 * example before it has a key or is attached.
	 */
	public void setValues(String values) {
		boolean result = persistString(values);
		Log.d(TAG, "setValues = " + values+", result="+result);
	}
}
