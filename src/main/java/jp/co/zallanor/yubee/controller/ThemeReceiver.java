/*
 * Lets subclasses react to theme changes delivered by broadcast. Creating an instance registers it
 * at once for THEME_ACTION_CHANGED with THEME_CATEGORY. notifyThemeChanged sends the matching
 * intent carrying the old and new ids. onReceive unpacks those ids and passes them to
 * onThemeChanged. Owners must call unRegistryReceiver when done, since nothing else unregisters
 * the receiver.
 */
package jp.co.zallanor.yubee.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.soldarix.lib.util.Log;

/**
 * ThemeReceiver should be extended by child classes in order to enable
 * notification on theme changes.
 */
public abstract class ThemeReceiver extends BroadcastReceiver {

	private static final String TAG = "ThemeReceiver";

	/**
	 * The context the receiver was registered on; unregistering must use this same context.
	 */
	private Context mContext = null;

	/**
	 * Tracks registration so a repeated unRegistryReceiver call does nothing.
	 */
	private boolean mIsRegistered = false;

	public static final String THEME_EXTRAS_KEY_OLD_THEME_ID = "THEME_EXTRAS_KEY_OLD_THEME_ID";

	public static final String THEME_EXTRAS_KEY_NEW_THEME_ID = "THEME_EXTRAS_KEY_NEW_THEME_ID";

	public static final String THEME_ACTION_CHANGED = "jp.co.zallanor.yubee.photoframe.theme.action.theme_changed";

	/**
	 * Extra category. If your ThemeReceiver need catch notify on Theme, please
	 * setup receiver to listen this category <code>THEME_CATEGORY</code>
	 */
	public static final String THEME_CATEGORY = "jp.co.zallanor.yubee.photoframe.theme.category.theme_category";

	public ThemeReceiver(Context context) {

		mContext = context;

		IntentFilter filter = new IntentFilter(THEME_ACTION_CHANGED);
		filter.addCategory(THEME_CATEGORY);

		mContext.registerReceiver(this, filter);

		mIsRegistered = true;
	}

	public void unRegistryReceiver() {
		if (mIsRegistered) {
			try {
				// The flag is cleared before unregistering, so an unregister that fails is not
				// retried.
				mIsRegistered = false;
				mContext.unregisterReceiver(this);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The category added here matches the one added to the filter in the constructor.
	 */
	public static void notifyThemeChanged(Context context, int oldTheme, int newTheme) {
		Intent broaDcastIntent = new Intent();
		broaDcastIntent.setAction(THEME_ACTION_CHANGED);
		broaDcastIntent.addCategory(THEME_CATEGORY);
		broaDcastIntent.putExtra(THEME_EXTRAS_KEY_OLD_THEME_ID, oldTheme);
		broaDcastIntent.putExtra(THEME_EXTRAS_KEY_NEW_THEME_ID, newTheme);
		context.sendBroadcast(broaDcastIntent);
	}

	@Override
	public void onReceive(Context context, Intent i) {
		Log.i(TAG, "Received broadcast intent");
		String action = i.getAction();
		Log.i(TAG, "Action is " + action);
		if (action != null && action.equals(THEME_ACTION_CHANGED)) {
			// Missing extras default to 1 for both ids.
			int oldThemeId = i.getIntExtra(THEME_EXTRAS_KEY_OLD_THEME_ID, 1);
			int newThemeId = i.getIntExtra(THEME_EXTRAS_KEY_NEW_THEME_ID, 1);
			onThemeChanged(oldThemeId, newThemeId);
		}
	}

	/**
	 * Runs on the thread that delivers the broadcast, which for a receiver registered this way is
	 * normally the main thread.
	 */
	public abstract void onThemeChanged(int oldThemeId, int newThemeId);
}
