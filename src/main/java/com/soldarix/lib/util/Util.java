package com.soldarix.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

public class Util {

	/**
	 * versionName of the application package; "" when it cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Util", "can not get version name", e);
			return "";
		}
	}

	/**
	 * Logs the device, OS version and display metrics under the given tag.
	 */
	public static void showDeviceInfo(String tag, Context context) {
		Log.i(tag, "Device: " + Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.DEVICE + ")");
		Log.i(tag, "OS: Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		Log.i(tag, "Display: " + dm.widthPixels + "x" + dm.heightPixels + ", density=" + dm.density
				+ ", dpi=" + dm.densityDpi);
	}
}
