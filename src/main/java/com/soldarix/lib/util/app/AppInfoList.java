/*
 * ArrayList of AppInfo whose get and remove return null instead of throwing, plus lookups by
 * package name, with or without the activity name.
 */
package com.soldarix.lib.util.app;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * To store List of Application 
 */

public class AppInfoList extends ArrayList<AppInfo>{

	private static final long serialVersionUID = 1L;

	public AppInfoList() {
		super();
	}
	
	public AppInfoList(final Collection<? extends AppInfo> collection) {
		super(collection);
	}

	@Override
	public AppInfo get(int location) {
		AppInfo val = null;
		// Any exception, such as an index out of range, is printed and turned into null (remove
		// does the same), so null can mean a bad index as well as a stored null entry.
		try {
			 val = super.get(location);
		} catch (Exception e) {
			val = null;
			e.printStackTrace();
		}
		return val;
	}

	@Override
	public AppInfo remove(int index) {
		AppInfo val = null;
		try {
			val = super.remove(index);
		} catch (Exception e) {
			val = null;
			e.printStackTrace();
		}
		
		return val;
	}

	@Override
	public void clear() {
		super.clear();
	}

	/**
	 * Returns the first entry whose package and activity names both match; it returns null if
	 * either argument is null or empty or nothing matches. Entries with a null or empty name are
	 * skipped.
	 */
	public AppInfo searchAppInfo(String packageName, String activityName) {
		boolean isValid = true;
		if (packageName == null || packageName.equals("")) {
			isValid = false;
		}

		if (activityName == null || activityName.equals("")) {
			isValid = false;
		}
		
		if (isValid) {
			Iterator<AppInfo> itr = this.iterator();
			while (itr.hasNext()) {
				AppInfo item = itr.next();
				String targetPack = item.getPackageName();
				if (targetPack != null && !targetPack.equals("")) {
					String activityNameSecond = item.getActivityName();
					if (activityNameSecond != null
							&& !activityNameSecond.equals("")) {
						if (packageName.equals(targetPack)
								&& activityName.equals(activityNameSecond)) {
							return item;
						}
					}
				}
			}
		}
		
		return null;
	}

	public AppInfoList searchAppInfo(String packageName) {
		// Never null: a null or empty package name, or no match, gives an empty list.
		AppInfoList rtnAppList = new AppInfoList();
		boolean isValid = true;
		if (packageName == null || packageName.equals("")) {
			isValid = false;
		}

		if (isValid) {
			Iterator<AppInfo> itr = this.iterator();
			while (itr.hasNext()) {
				AppInfo item = itr.next();
				String targetPack = item.getPackageName();
				if (targetPack != null && !targetPack.equals("")) {
					if (packageName.equals(targetPack)) {
						rtnAppList.add(item);
					}
				}
			}
		}

		return rtnAppList;
	}
	
}
