package com.soldarix.lib.tab;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldarix.lib.R;
import com.soldarix.lib.util.Log;

import java.util.ArrayList;

/**
 * The Class TabActivityBottom. This class is parent activity for switch between sub-screen especially using with tab.
 */
public class TabActivityBottom extends TabActivityParent  {
	
	private static final String TAG = "TabBottomActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
        // Must be requested before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_main);
        setEnableTabs(true);
        registryTabClickListener();
	}
	
	
	@Override
	protected void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onkeydown "+keyCode);
		switch (keyCode) {
		// Back is not consumed here so the active child group can handle it.
		case KeyEvent.KEYCODE_BACK:
			//do nothing, implemented on child
			break;
		// Directional keys are swallowed so D-pad input never moves focus between tabs.
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return true;
		case KeyEvent.KEYCODE_DPAD_UP:
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns null when there is no tab at that position or its view is not a TabIndicator.
	 */
	public TabIndicator getTabIndicatorAt(int position) {
		TabIndicator indicator = null;
		View v = getTabViewAt(position);
		if (v == null) {
			indicator = null;
		} else {
			if (v instanceof TabIndicator) {
				indicator = (TabIndicator) v;
			} else {
				indicator = null;
			}
		}
		return indicator;
	}
	
	/**
	 * Gets the tabs indicator.
	 * 
	 * @return the tabs
	 */
	public ArrayList<TabIndicator> getTabsIndicator() {
		ArrayList<TabIndicator> tabs = new ArrayList<TabIndicator>();
		int count = getTabWidget().getChildCount();
		//loop all tab;
		for (int i = 0; i < count; i++) {
			View v = getTabWidget().getChildAt(i);
			// Tab views that are not TabIndicator instances are skipped, so the list can be
			// shorter than the tab count.
			if (v != null && v instanceof TabIndicator) {
				tabs.add((TabIndicator)v);
			}
		}
		return tabs;
	}
	
	/**
	 * Setup tabs label size.
	 * 
	 * @param size the size
	 */
	public void setupTabsLabelSize(float size) {
		ArrayList<TabIndicator> tabs = getTabsIndicator();
		for (TabIndicator tabIndicator : tabs) {
			tabIndicator.labelView.setTextSize(size);
		}
	}
	
	/**
	 * Show tab progress bar.
	 * 
	 * @param tabID the tab id
	 * @param flag the flag
	 */
	public void showTabProgressBar(int tabID, boolean flag) {
		// tabID is used as a tab position; an out-of-range value or a tab without the progress bar
		// view is ignored.
		View v = getTabViewAt(tabID);
		if (v != null) {
			ProgressBar progress = (ProgressBar) v.findViewById(R.id.tab_progress_bar);
			if (progress != null) {
				if (flag) {
					progress.setVisibility(View.VISIBLE);
				} else {
					progress.setVisibility(View.GONE);
				}
			}
		}
		
	}
	
	
	/**
	 * The Class TabIndicator.
	 */
	protected static class TabIndicator extends LinearLayout {
		
		private TextView labelView;
		private ImageView iconView;
		
		/**
		 * Instantiates a new tab indicator.
		 * 
		 * @param ctx the ctx
		 * @param icon the icon
		 * @param text the text
		 */
		public TabIndicator(Context ctx, int icon, String text) {
			super(ctx);
			// Inflates with this as the root and attaches, so the lookups below find the icon and
			// label inside this layout.
			LayoutInflater.from(ctx).inflate(R.layout.tab_indicator, this, true);
			iconView = (ImageView) findViewById(R.id.tab_icon);
			iconView.setImageResource(icon);
			labelView = (TextView) findViewById(R.id.tab_label);
			labelView.setText(text);
			setBackgroundResource(R.drawable.tab_indicator);
		}
		
		/**
		 * Sets the visibility of label view.
		 * 
		 * @param visibility the new visibility label view
		 */
		public void setVisibilityLabelView(int visibility) {
			labelView.setVisibility(visibility);
		}
		
		/**
		 * Sets the icon image resource.
		 * 
		 * @param id the new icon image resource
		 */
		public void setIconImageResource(int id) {
			iconView.setImageResource(id);
		}
		
		/**
		 * Gets the label view.
		 * 
		 * @return the label view
		 */
		public TextView getLabelView() {
			return labelView;
		}
		
		/**
		 * Gets the icon view.
		 * 
		 * @return the icon view
		 */
		public ImageView getIconView() {
			return iconView;
		}
		
	}
	
}
