/*
 * Tab screen whose back key does nothing, and which can ask an ActivityTabGroupBottom parent to
 * show or hide one tab's progress bar.
 */
package com.soldarix.lib.tab;

public class ActivityTabElementBottom extends ActivityTabElement{

	@Override
	public void onBackEvent() {
		
	}

	protected void showTabProgressBar(int tabID, boolean isShow) {
		ActivityTabGroup activityTabGroup = getParentActivity();
		if (activityTabGroup != null && activityTabGroup instanceof ActivityTabGroupBottom) {

			((ActivityTabGroupBottom) activityTabGroup)
					.showTabProgressBar(tabID, isShow);
		}
	}
}
