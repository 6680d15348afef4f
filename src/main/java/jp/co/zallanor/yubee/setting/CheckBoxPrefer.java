/*
 * Subclasses the checkbox preference only to make its protected persistBoolean callable from
 * outside, under the name persisBoolean.
 */
package jp.co.zallanor.yubee.setting;

import android.content.Context;
import android.preference.CheckBoxPreference;

/**
 * Customize checkboxPreference
 */
public class CheckBoxPrefer extends CheckBoxPreference {

	public CheckBoxPrefer(Context context) {
		super(context);
	}
	
	public boolean persisBoolean(boolean value){
		return super.persistBoolean(value);
	}

}
