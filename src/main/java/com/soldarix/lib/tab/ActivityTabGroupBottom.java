package com.soldarix.lib.tab;

/**
 * The Class ActivityTabGroupBottom.
 */
public class ActivityTabGroupBottom extends ActivityTabGroup {
	
	/**
	 * Show progress bar at the tab label
	 * @param tabID the tab ID
	 * @param flag the flag
	 */
	protected void showTabProgressBar(final int tabID, final boolean flag) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TabActivityParent parent = getTabActivityParent();
				// Only a TabActivityBottom parent can show a per-tab progress bar; other parents
				// are ignored.
				if (parent != null && parent instanceof TabActivityBottom) {
					((TabActivityBottom)parent).showTabProgressBar(tabID, flag);
				}
			}
		});
	}



	@Override
	protected boolean onKeyBackEvent() {
		//back key is not handled here
		return false;
	}
	
}
