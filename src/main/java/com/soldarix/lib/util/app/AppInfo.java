/*
 * Describes one launchable activity or service: its app and component labels and icons, its
 * package and class names, and the action and category used to start it. The data comes either
 * from a ResolveInfo read through a PackageManager or from the constructors and setters. getIntent
 * turns the package and class names into an explicit launch Intent unless one was set directly.
 * Equality and hashCode both rest on the package and class names alone.
 */
package com.soldarix.lib.util.app;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Drawable;

import com.soldarix.lib.util.Log;

public class AppInfo {
	private static final String TAG = "AppInfo";

	private int id;
	private String labelApp;
	private String labelActivity;
	private ResolveInfo resolveInfo;
	private Drawable iconApp;
	private String packageName;
	private String activityName;
	private Drawable iconActivity;
	/**
	 * With these defaults getIntent builds a launcher-style Intent.
	 */
	private String action = Intent.ACTION_MAIN;
	private String category = Intent.CATEGORY_LAUNCHER;
	private Intent intent = null;

	/**
	 * Only this constructor fills labels, icons and names from the ResolveInfo; the one-argument
	 * form passes no PackageManager, so it keeps the ResolveInfo but leaves those fields null.
	 */
	public AppInfo(final ResolveInfo resolveInfo, final PackageManager packageManager) {
		setResolveInfo(resolveInfo, packageManager);
	}

	public AppInfo(final String label, final Drawable currentIcon) {
		this.iconApp = currentIcon;
		this.labelApp = label;
		this.labelActivity = label;
	}

	public AppInfo(final String label, final Drawable currentIcon, final String packname, final String activityname) {
		this.iconApp = currentIcon;
		this.labelApp = label;
		this.labelActivity = label;
		this.packageName = packname;
		this.activityName = activityname;
	}

	public AppInfo() {
		this(null);
	}

	public AppInfo(final ResolveInfo resolveInfo) {
		this(resolveInfo, null);
	}

	public void setResolveInfo(final ResolveInfo resolveInfo) {
		setResolveInfo(resolveInfo, null);
	}

	/**
	 * When both are present activityInfo wins, so serviceInfo is read only for service query
	 * results.
	 */
	public void setResolveInfo(final ResolveInfo resolveInfo, final PackageManager packageManager) {
		this.resolveInfo = resolveInfo;
		if (resolveInfo != null) {
			final ServiceInfo serviceInfo = resolveInfo.serviceInfo;
			final ActivityInfo activityInfo = resolveInfo.activityInfo;
			if (activityInfo != null) {
				setComponentInfo(packageManager, activityInfo);
			} else if (serviceInfo != null) {
				setComponentInfo(packageManager, serviceInfo);
			}
		}
	}

	public void setComponentInfo(final PackageManager packageManager, final ComponentInfo componentInfo) {
		// Without a PackageManager nothing can be loaded, so the fields keep their current values.
		if (componentInfo == null || packageManager == null) {
			return;
		}
		if (componentInfo.applicationInfo != null) {
			this.iconApp = componentInfo.applicationInfo.loadIcon(packageManager);
			// The label is converted to a plain String, so styled labels lose their styling.
			this.labelApp = componentInfo.applicationInfo.loadLabel(packageManager).toString();
		}

		labelActivity = componentInfo.loadLabel(packageManager).toString();
		iconActivity = componentInfo.loadIcon(packageManager);
		packageName = componentInfo.packageName;
		activityName = componentInfo.name;
		// fall back to the application label
		if (labelActivity == null) {
			labelActivity = labelApp;
		}
	}

	public ActivityInfo getActivityInfo() {
		return (resolveInfo == null) ? null : resolveInfo.activityInfo;
	}

	public ApplicationInfo getApplicationInfo() {
		// Read only from activityInfo, so entries built from a service give null here and from
		// getActivityInfo.
		return (resolveInfo == null || resolveInfo.activityInfo == null) ? null : resolveInfo.activityInfo.applicationInfo;
	}

	/**
	 * @return the label
	 */
	public String getLabelActivity() {
		return labelActivity;
	}

	/**
	 * @param label the label to set
	 */
	public void setLabelActivity(final String label) {
		labelActivity = label;
	}

	/**
	 * @return the resolveInfo
	 */
	public ResolveInfo getResolveInfo() {
		return resolveInfo;
	}

	public String getLabelApp() {
		return labelApp;
	}

	public void setLabelApp(final String label) {
		labelApp = label;
	}

	public void setIconApp(final Drawable iconApp) {
		this.iconApp = iconApp;
	}

	public Drawable getIconApp() {
		return iconApp;
	}

	public void setPackagename(final String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setActivityname(final String activityName) {
		this.activityName = activityName;
	}

	public String getActivityName() {
		return activityName;
	}

	public ComponentName getComponentName() {
		ComponentName componentName = null;
		// An empty name counts as missing: the error is logged and null is returned, which
		// getIntent passes on as a null Intent.
		if (packageName != null && !packageName.equals("")) {
			if (activityName != null && !activityName.equals("")) {
				componentName = new ComponentName(getPackageName(), getActivityName());
			} else {
				Log.e(TAG, "getComponentName->activityName is null");
			}
		} else {
			Log.e(TAG, "getComponentName->packageName is null");
		}

		return componentName;
	}

	public Intent getIntent() {
		Intent i = null;
		if (intent != null) {
			// A directly set Intent is returned as that same instance.
			i = intent;
		} else {
			final ComponentName component = getComponentName();
			// Otherwise a new Intent is built on each call, for example with action MAIN, category
			// LAUNCHER and the component from getComponentName; with no component the result is
			// null.
			i = (component == null) ? null : new Intent(action);
			if (i != null) {
				i.addCategory(category);
				i.setComponent(component);
			}
		}

		return i;
	}

	public void setIntent(final Intent intent) {
		this.intent = intent;
	}

	public Intent getIntent(final int flags) {
		final Intent i = getIntent();
		if (i != null) {
			// setFlags replaces all flags, and when setIntent was used it changes that stored
			// Intent itself.
			i.setFlags(flags);
		}
		return i;
	}

	public void setAction(final String action) {
		this.action = action;
	}

	public String getAction() {
		return action;
	}

	public void setCategory(final String category) {
		this.category = category;
	}

	public String getCategory() {
		return category;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof AppInfo)) {
			return false;
		}

		final AppInfo that = (AppInfo) o;
		// Entries missing either name are never equal to anything but themselves. hashCode is
		// derived from the same two names.
		if (packageName == null
			|| that.getPackageName() == null
			|| activityName == null
			|| that.getActivityName() == null
		) {
			return false;
		} else {
			return (activityName.equals(that.getActivityName())
							&& packageName.equals(that.getPackageName()));
		}
	}

	@Override
	public int hashCode() {
		final int result = (packageName == null) ? 0 : packageName.hashCode();
		// Example: with both names null the hash is 31 * 0 + 0 = 0; entries that equals accepts
		// have the same two names, so they share a hash.
		return 31 * result + ((activityName == null) ? 0 : activityName.hashCode());
	}

	/**
	 * A plain stored number that nothing else in this class uses.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setIconActivity(Drawable iconActivity) {
		this.iconActivity = iconActivity;
	}

	public Drawable getIconActivity() {
		return iconActivity;
	}

}
