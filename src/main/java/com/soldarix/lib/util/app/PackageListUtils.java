/*
 * Asks the PackageManager for every activity or service that matches an action and a category, and
 * wraps each result in an AppInfo built with that PackageManager, so labels, icons and names are
 * loaded up front. getPackageListLauncher is the MAIN plus LAUNCHER case, which lists launchable
 * apps.
 */
package com.soldarix.lib.util.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.soldarix.lib.util.Log;

import java.util.List;

public class PackageListUtils {
	private final static String TAG = "PackageListUtils";

	public static AppInfoList getPackageListLauncher(final PackageManager pkageManager) {
		return getPackageList(pkageManager, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
	}

	public static AppInfoList getServiceList(
			final PackageManager pkageManager,
			final String intentActionFilter,
			final String categoryFilter
	) {
		final AppInfoList menuItemList = new AppInfoList();
		AppInfo menuItem;
		// A null PackageManager gives an empty list and a logged error instead of an exception.
		if (pkageManager == null) {
			Log.e(TAG, "getServiceList error, package manager is null");
			return menuItemList;
		} else {
			Log.i(TAG, "Start Get services List with action=" + intentActionFilter + ", category=" + categoryFilter);
			final List<ResolveInfo> action = getResolveServiceList(pkageManager, intentActionFilter, categoryFilter);
			for (final ResolveInfo currentInfo : action) {
				// Service results carry no activityInfo, so AppInfo takes its data from
				// serviceInfo.
				menuItem = new AppInfo(currentInfo, pkageManager);
				menuItemList.add(menuItem);
			}
			Log.i(TAG, "End Get services List have size=" + menuItemList.size());
		}
		return menuItemList;
	}

	public static AppInfoList getPackageList(
			final PackageManager pkageManager,
			final String intentActionFilter,
			final String categoryFilter
	) {
		final AppInfoList menuItemList = new AppInfoList();
		AppInfo menuItem;
		if (pkageManager == null) {
			Log.e(TAG, "getPackageList error, package manager is null");
			return menuItemList;
		} else {
			Log.i(TAG, "Start Get package List with action=" + intentActionFilter + ", category=" + categoryFilter);
			final List<ResolveInfo> action = getResolvePackageList(pkageManager, intentActionFilter, categoryFilter);
			for (final ResolveInfo currentInfo : action) {
				// Each entry loads its icons and labels here, so the cost grows with the number of
				// matches.
				menuItem = new AppInfo(currentInfo, pkageManager);
				menuItemList.add(menuItem);
			}
			Log.i(TAG, "End Get package List have size=" + menuItemList.size());
		}
		return menuItemList;
	}

	public static List<ResolveInfo> getResolvePackageList(final PackageManager pkageManager,
																												final String intentActionFilter,
																												final String categoryFilter) {
		// Unlike the list builders above, these queries do not check the PackageManager for null,
		// so passing null throws NullPointerException.
		Intent mainIntent = new Intent(intentActionFilter, null);
		mainIntent.addCategory(categoryFilter);
		return pkageManager.queryIntentActivities(mainIntent, 0);
	}

	public static List<ResolveInfo> getResolveServiceList(PackageManager pkageManager, final String intentActionFilter, final String categoryFilter) {
		Intent mainIntent = new Intent(intentActionFilter, null);
		mainIntent.addCategory(categoryFilter);
		// Same Intent as above, but matched against services instead of activities.
		return pkageManager.queryIntentServices(mainIntent, 0);
	}
}
