/*
 * Base settings activity that places a custom title bar on top and a dismiss button at the bottom,
 * and opens preferences in private mode. It repaints the window with the theme background every
 * time preferences are loaded from a resource or a screen is set. The theme text color read in
 * onCreate is the color that changeColorText applies to a preference by key. The back key closes
 * the activity.
 */
package jp.co.zallanor.yubee.setting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.soldarix.lib.app.ActivityPreferenceCustomize;
import com.soldarix.lib.util.Log;

import jp.co.zallanor.yubee.R;
import jp.co.zallanor.yubee.controller.ThemeController;
import jp.co.zallanor.yubee.utils.CustomTitleBar;

public class PreferenceActivityCustomize extends ActivityPreferenceCustomize{
	
	protected int mTextColor = Color.WHITE;
	
	@Override
    protected void onCreate(Bundle icicle) {
    	super.onCreate(icicle);
    	
    	//setup preference mode
    	getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
    	
    	mTextColor = ThemeController.getThemeTextColor(this);
    }

	@Override
	public void addPreferencesFromResource(int preferencesResId) {
		super.addPreferencesFromResource(preferencesResId);
		setupView();
	}

	@Override
	public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
		super.setPreferenceScreen(preferenceScreen);
		setupView();
	}
	
	
    @Override
    protected void onBindCustomizeTitle() {
    	CustomTitleBar title =  new CustomTitleBar(this);
    	ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	getTopLayout().addView(title, param);
    }



    @Override
    protected void onBindTopAndBottomLayout() {
    	super.onBindTopAndBottomLayout();
    	onBindDismissButton();
    }

	protected void onBindDismissButton(){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	
    	params.gravity = Gravity.CENTER;
    	LinearLayout linear = getBottomLayout();

    	// Inflated without a parent, so its width and centering come from the params built above
    	// when it is added.
    	Button mDismissBtn = (Button) Button.inflate(this, R.layout.button_layout, null);
        mDismissBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onDismissBtnPressed();
			}
        });
        if(linear != null){
        	linear.addView(mDismissBtn, params);
        }
        linear.setBackgroundDrawable(null);
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	Log.d("ActivityPreferenceCustomize", "onKeyDown keyCode "+keyCode);
		switch (keyCode) {
			// Back always finishes and is consumed here; every other key goes to the base class.
			case KeyEvent.KEYCODE_BACK:
				Log.d("ActivityPreferenceCustomize", "onKeyDown-back");
				finish();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
	/**
	 * Returns the resource's entry name, so a resource declared as notification_check yields
	 * "notification_check", for use as a preference key.
	 */
	protected String getKeyFromRes(int Res) {
		final String key = getResources().getResourceEntryName(Res);
		return key;
	}
	
	protected void setupView(){
		//Change background
		Drawable drawable = ThemeController.getThemeBackground(this);
		getWindow().setBackgroundDrawable(drawable);
	}
	
	protected void changeColorText(String key){
		changeTextColor(key, mTextColor);	
	}

}
