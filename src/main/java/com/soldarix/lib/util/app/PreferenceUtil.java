/*
 * Recolors a Preference's title and summary by wrapping each in a SpannableString with one
 * ForegroundColorSpan over its whole length; a null title or summary is left unchanged, and a null
 * Preference only logs an error.
 */
package com.soldarix.lib.util.app;

import android.preference.Preference;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.soldarix.lib.util.Log;

public class PreferenceUtil {
	private static final String TAG = "PreferenceUtil";
	
	public static void changeTextColor(Preference preference, int color) {
		if (preference == null) {
			Log.e(TAG, "changeTextColor is fail, Preference is null");
		} else {
			{
				CharSequence ti = preference.getTitle();
				if (ti != null) {
					SpannableString title = new SpannableString(ti);
					if (title != null) {
						// The span runs from 0 to the length, so every character takes the color.
						title.setSpan(new ForegroundColorSpan(color), 0, title
								.length(), 0);
						preference.setTitle(title);
					}
				}
			}
			
			{
				CharSequence sum = preference.getSummary();
				if (sum != null) {
					SpannableString summary = new SpannableString(sum);
					if (summary != null) {
						summary.setSpan(new ForegroundColorSpan(color), 0, summary
								.length(), 0);
						preference.setSummary(summary);
					}
				}	
			}
		}

	}
}
