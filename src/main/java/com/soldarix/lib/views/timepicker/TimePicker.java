/*
 * Shows an hour spinner, a minute spinner and an AM/PM button, and keeps the time as a 24 hour
 * hour plus a minute. The hour spinner shows 1 to 12 in the 12 hour view and 0 to 23 in the 24
 * hour view. Its listener maps the shown value back to the 24 hour form using the AM/PM state, and
 * the button shifts the hour by 12. The setters push the stored values back into the spinners.
 * User changes and both time setters report to the one listener through onTimeChanged.
 */
package com.soldarix.lib.views.timepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.soldarix.lib.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Hour and minute spinners with an AM/PM button for the 12 hour view. Unlike the platform picker,
 * each spinner can show its unit ("hour", "minute") next to the value.
 */
public class TimePicker extends FrameLayout {

	/**
	 * Called on every change of hour or minute, whether from the user or from the setters.
	 */
	public interface OnTimeChangedListener {
		/**
		 * hourOfDay is in 24 hour form even in the 12 hour view, because it comes from
		 * getCurrentHour.
		 */
		void onTimeChanged(TimePicker view, int hourOfDay, int minute);
	}

	/**
	 * Hour of day in 24 hour form in either view; the hour spinner may show a converted value.
	 */
	private int mCurrentHour = 0;
	private int mCurrentMinute = 0;
	private boolean mIs24HourView = false;
	/**
	 * Comes from mCurrentHour in updateHourDisplay and is flipped by the button; the hour listener
	 * reads it to turn the shown 1 to 12 back into 0 to 23.
	 */
	private boolean mIsAm;

	private final NumberPicker mHourPicker;
	private final NumberPicker mMinutePicker;
	private final Button mAmPmButton;
	private final String mAmText;
	private final String mPmText;

	private OnTimeChangedListener mOnTimeChangedListener;

	public TimePicker(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.time_picker, this, true);

		mHourPicker = (NumberPicker) findViewById(R.id.hour);
		mHourPicker.setLabel(context.getString(R.string.hour));
		mHourPicker.setLabelVisible(false);
		mHourPicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
			@Override
			public void onChanged(NumberPicker picker, int oldVal, int newVal) {
				// With PM set, a shown 12 becomes 0 and then 12, and a shown 3 becomes 15; with AM
				// set, a shown 12 gives 0.
				mCurrentHour = newVal;
				if (!mIs24HourView) {
					// The 12 hour view shows 12 for hour 0, and PM adds 12.
					if (mCurrentHour == 12) {
						mCurrentHour = 0;
					}
					if (!mIsAm) {
						mCurrentHour += 12;
					}
				}
				onTimeChanged();
			}
		});

		mMinutePicker = (NumberPicker) findViewById(R.id.minute);
		mMinutePicker.setRange(0, 59);
		mMinutePicker.setTwoDigits(true);
		mMinutePicker.setLabel(context.getString(R.string.minute));
		mMinutePicker.setLabelVisible(false);
		mMinutePicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
			@Override
			public void onChanged(NumberPicker picker, int oldVal, int newVal) {
				mCurrentMinute = newVal;
				onTimeChanged();
			}
		});

		String[] amPmStrings = new DateFormatSymbols().getAmPmStrings();
		mAmText = amPmStrings[Calendar.AM];
		mPmText = amPmStrings[Calendar.PM];
		mAmPmButton = (Button) findViewById(R.id.amPm);
		mAmPmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				requestFocus();
				// The spinner keeps its shown value and only the stored hour moves by 12; for
				// example, 9 AM becomes 21 and 21 goes back to 9.
				if (mIsAm) {
					if (mCurrentHour < 12) {
						mCurrentHour += 12;
					}
				} else {
					if (mCurrentHour >= 12) {
						mCurrentHour -= 12;
					}
				}
				mIsAm = !mIsAm;
				mAmPmButton.setText(mIsAm ? mAmText : mPmText);
				onTimeChanged();
			}
		});

		// Starts at the current time, in the 12 hour view.
		Calendar cal = Calendar.getInstance();
		// mIs24HourView starts false, so the picker opens in the 12 hour view; the ranges are set
		// before the hour is placed in the spinner.
		mCurrentHour = cal.get(Calendar.HOUR_OF_DAY);
		mCurrentMinute = cal.get(Calendar.MINUTE);
		configurePickerRanges();
		updateHourDisplay();
		mMinutePicker.setCurrent(mCurrentMinute);
	}

	public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
		mOnTimeChangedListener = onTimeChangedListener;
	}

	/**
	 * @return the hour of day, 0 to 23
	 */
	public Integer getCurrentHour() {
		return mCurrentHour;
	}

	public void setCurrentHour(Integer currentHour) {
		// updateHourDisplay also sets mIsAm and the button text from the new hour.
		mCurrentHour = currentHour;
		updateHourDisplay();
		onTimeChanged();
	}

	public Integer getCurrentMinute() {
		return mCurrentMinute;
	}

	public void setCurrentMinute(Integer currentMinute) {
		mCurrentMinute = currentMinute;
		mMinutePicker.setCurrent(mCurrentMinute);
		onTimeChanged();
	}

	public void setIs24HourView(Boolean is24HourView) {
		// Only a real change reconfigures; the stored hour stays and is shown again in the new
		// form, and the listener is not called because the time does not change.
		if (mIs24HourView != is24HourView.booleanValue()) {
			mIs24HourView = is24HourView;
			configurePickerRanges();
			updateHourDisplay();
		}
	}

	public void setVisibleHourText(boolean visible) {
		mHourPicker.setLabelVisible(visible);
	}

	public void setVisibleMinuteText(boolean visible) {
		mMinutePicker.setLabelVisible(visible);
	}

	/**
	 * Also shows the AM/PM button only in the 12 hour view; minutes keep 0 to 59 in both.
	 */
	private void configurePickerRanges() {
		if (mIs24HourView) {
			mHourPicker.setRange(0, 23);
			mHourPicker.setTwoDigits(true);
			mAmPmButton.setVisibility(View.GONE);
		} else {
			mHourPicker.setRange(1, 12);
			mHourPicker.setTwoDigits(false);
			mAmPmButton.setVisibility(View.VISIBLE);
		}
	}

	private void updateHourDisplay() {
		// For example, 0 is shown as 12 AM, 12 as 12 PM, 13 as 1 PM and 23 as 11 PM; the 24 hour
		// view shows the hour unchanged.
		int currentHour = mCurrentHour;
		if (!mIs24HourView) {
			// 0 and 12 are both shown as 12.
			if (currentHour > 12) {
				currentHour -= 12;
			} else if (currentHour == 0) {
				currentHour = 12;
			}
		}
		mHourPicker.setCurrent(currentHour);
		mIsAm = mCurrentHour < 12;
		mAmPmButton.setText(mIsAm ? mAmText : mPmText);
	}

	private void onTimeChanged() {
		// Nothing is reported until a listener is set.
		if (mOnTimeChangedListener != null) {
			mOnTimeChangedListener.onTimeChanged(this, getCurrentHour(), getCurrentMinute());
		}
	}
}
