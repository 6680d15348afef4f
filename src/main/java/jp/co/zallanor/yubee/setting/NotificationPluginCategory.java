/*
 * Builds one settings category per plugin app. It holds a checkbox that turns the plugin's
 * notification on or off and a time picker for its notification interval, both keyed through
 * NotificationYubeeManager for that plugin. The constructor only creates the two children, and
 * addToPreferenceScreen must then be called to attach them and sync them with stored values.
 * Whenever either setting changes, the listeners reschedule the plugin's notification. The
 * checkbox listener also sets the picker's enabled state and text color: grey when notifications
 * are off, the theme color otherwise.
 */
package jp.co.zallanor.yubee.setting;

import android.content.Context;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.app.AppInfo;
import com.soldarix.lib.util.app.PreferenceUtil;

import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.controller.ThemeController;
import jp.co.zallanor.yubee.notification.NotificationYubeeManager;

/**
 * A {@link PreferenceCategory} which latch other preferences into.
 * 
 */
public class NotificationPluginCategory extends PreferenceCategory {
	private AppInfo mPluginInfo;
	private CheckBoxPrefer mCheckBoxPrefer;
	private TimePickerPreference mTimePickerPrefer;
	/**
	 * Theme text color used for the picker while it is enabled; white only until the constructor
	 * reads the theme.
	 */
	private int mColor = Color.WHITE;

	public NotificationPluginCategory(Context context, AppInfo pluginInfo) {
		super(context);
		this.mPluginInfo = pluginInfo;
		this.mColor = ThemeController.getThemeTextColor(context);
		setTitle(mPluginInfo.getLabelActivity());
		prepareCategory();
	}

	/**
	 * preparing preferences under the category
	 */
	private void prepareCategory() {
		initCheckBoxPreference();
		initTimePickerPreference();
	}

	public CheckBoxPreference getCheckBoxPreference() {
		return mCheckBoxPrefer;
	}

	public TimePickerPreference getTimePickerPreference() {
		return mTimePickerPrefer;
	}

	public void addToPreferenceScreen(PreferenceScreen root) {
		if (root == null)
			return;

		// The category is added to the screen before its children, because a preference group
		// hands its own preference manager to each child it adds and has none until it is attached
		// itself; attaching the checkbox also loads its stored checked state, which the lines
		// below read.
		root.addPreference(this);

		// add child to this category
		addPreference(mCheckBoxPrefer);
		addPreference(mTimePickerPrefer);

		// upgrate for checkbox from preferences file
		mTimePickerPrefer.setEnabled(mCheckBoxPrefer.isChecked());

		// Reads the stored interval under the same key the picker uses, falling back to the
		// picker's default such as "0:5", and writes it back through setValues so the value is
		// stored under that key.
		String key = NotificationYubeeManager.getKeyOfNotificationIntervalTimeSetting(getContext(), mPluginInfo);
		String values = NotificationYubeeManager.getNotificationIntervalTimeString(getContext(), key, mTimePickerPrefer.getDefaultValue());

		// default values for intervaltime preference setting
		mTimePickerPrefer.setValues(values);

		// upgrate display string and color for the preference which is
		// displayed in the configuration menu
		TimePickerPreference.setTimeIntervalSummary(getContext(), mTimePickerPrefer, values);

		// grey out that preference item if necessary.
		if (!mCheckBoxPrefer.isChecked()) {
			PreferenceUtil.changeTextColor(mTimePickerPrefer, Color.GRAY);
		} else {
			PreferenceUtil.changeTextColor(mTimePickerPrefer, mColor);
		}
	}

	private void initCheckBoxPreference() {

		mCheckBoxPrefer = new CheckBoxPrefer(getContext());
		mCheckBoxPrefer.setTitle(getContext().getString(R.string.notification_check));

		String key = NotificationYubeeManager.getKeyOfNotificationStatusSetting(getContext(), mPluginInfo);
		mCheckBoxPrefer.setKey(key);
		mCheckBoxPrefer.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean value = (Boolean) newValue;

				// Saves the new state immediately so it is already stored when kickNotification
				// runs; returning true then lets the framework save the same value again.
				mCheckBoxPrefer.persisBoolean(value);

				// the interval setting is only editable while notification
				// is enabled
				mTimePickerPrefer.setEnabled(value);

				// change text's color of time picker preference depend on
				// checkbox values
				if (!value) {
					PreferenceUtil.changeTextColor(mTimePickerPrefer, Color.GRAY);
				} else {
					PreferenceUtil.changeTextColor(mTimePickerPrefer, mColor);
				}

				kickNotification();

				return true; // update is allowed
			}
		});

	}

	private void initTimePickerPreference() {
		mTimePickerPrefer = new TimePickerPreference(getContext());
		mTimePickerPrefer.setTitle(getContext().getString(R.string.new_notification_interval));

		String key = NotificationYubeeManager.getKeyOfNotificationIntervalTimeSetting(getContext(), mPluginInfo);

		mTimePickerPrefer.setKey(key);

		mTimePickerPrefer.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// TimePickerPreference persists the new value before it calls this listener, so
				// the summary re-read from storage already shows it, and returning false does not
				// undo the change.
				mTimePickerPrefer.setTimeIntervalSummary();
				PreferenceUtil.changeTextColor(mTimePickerPrefer, mColor);
				kickNotification();
				return false;
			}
		});
	}

	protected void kickNotification() {
		// Called after every change to either setting, passing this plugin to the scheduler.
		Log.d("Notification", "kick notification of "+mPluginInfo.getLabelActivity());
		NotificationYubeeManager.schedule(getContext(), mPluginInfo);
	}

}
