package com.soldarix.lib.tab;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.soldarix.lib.util.Log;

/**
 * Host of the tab screens. Every tab holds an ActivityTabGroup, which reaches this activity for
 * switching tabs, the shared options menu and the state of the tab bar.
 */
public abstract class TabActivityParent extends TabActivity {

	private static final String TAG = "TabActivityParent";

	private Menu mMenu = null;
	/** Child screen the last changeTabScreen call opened in its tab, null for a plain switch. */
	private Intent mChangeTabIntent = null;

	/**
	 * Makes clicks on the tab views go through changeTab, so the group of the tab being left hears
	 * onTabChangeBegin before the switch and the new one onTabChanged after it. Tabs added later
	 * need another call.
	 */
	public void registryTabClickListener() {
		getTabHost().setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				Activity current = getCurrentActivity();
				if (current instanceof ActivityTabGroup) {
					((ActivityTabGroup) current).onTabChanged(tabId);
				}
			}
		});

		TabWidget tabWidget = getTabWidget();
		int count = tabWidget.getTabCount();
		for (int i = 0; i < count; i++) {
			final int index = i;
			tabWidget.getChildTabViewAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeTab(index);
				}
			});
		}
	}

	/**
	 * @return the tab view at position, or null when there is none
	 */
	public View getTabViewAt(int position) {
		TabWidget tabWidget = getTabWidget();
		if (tabWidget == null || position < 0 || position >= tabWidget.getTabCount()) {
			return null;
		}
		return tabWidget.getChildTabViewAt(position);
	}

	public int getCurrentTabID() {
		return getTabHost().getCurrentTab();
	}

	public void changeTab(int tabId) {
		mChangeTabIntent = null;
		switchTab(tabId);
	}

	/**
	 * Switches to the tab and, when goToChild is set, opens childIntent as a child screen of that
	 * tab's group.
	 */
	public void changeTabScreen(int tabId, boolean goToChild, Intent childIntent) {
		mChangeTabIntent = goToChild ? childIntent : null;
		switchTab(tabId);

		if (mChangeTabIntent != null) {
			Activity current = getCurrentActivity();
			if (current instanceof ActivityTabGroup) {
				try {
					((ActivityTabGroup) current).updateContentView(mChangeTabIntent);
				} catch (Exception e) {
					Log.e(TAG, "can not open child screen of tab " + tabId, e);
				}
			}
		}
	}

	public Intent getChangeTabIntent() {
		return mChangeTabIntent;
	}

	private void switchTab(int tabId) {
		int currentTab = getCurrentTabID();
		if (currentTab == tabId) {
			return;
		}
		Activity current = getCurrentActivity();
		if (current instanceof ActivityTabGroup) {
			((ActivityTabGroup) current).onTabChangeBegin(currentTab, tabId);
		}
		getTabHost().setCurrentTab(tabId);
	}

	public Menu getMenu() {
		return mMenu;
	}

	public void setMenu(Menu menu) {
		mMenu = menu;
	}

	public void clearMenu() {
		if (mMenu != null) {
			mMenu.clear();
		}
	}

	public void setEnableTabs(boolean enabled) {
		getTabWidget().setEnabled(enabled);
	}

	public void setEnableTabId(int tabId, boolean enabled) {
		View v = getTabViewAt(tabId);
		if (v != null) {
			v.setEnabled(enabled);
		}
	}

	/**
	 * Shows or hides the tab bar.
	 */
	public void setTabVisibility(int visibility) {
		getTabWidget().setVisibility(visibility);
	}
}
