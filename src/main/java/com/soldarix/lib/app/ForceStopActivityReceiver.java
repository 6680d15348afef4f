/*
 * BroadcastReceiver that forwards a force-stop broadcast to a single listener. The owner
 * constructs it with a context, calls registryForceStopEvent to register for one action and
 * category pair, and calls unRegistryNotifyListener when done. The static notifyForceStopActivity
 * sends that broadcast, and every receiver registered with a matching filter reacts to it.
 */
package com.soldarix.lib.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.soldarix.lib.util.Log;

/**
 *<p><b>class for reveie force stop activity broadcast, then the registered listener is notified</b></p>
 *<br>
 */
public class ForceStopActivityReceiver extends BroadcastReceiver {
	private static final String TAG = "NotificationReceiver";

	public static final String ACTION_FORCE_STOP_ACTIVITY =
	        "com.soldarix.lib.action.force_stop_activity";
	public static final String CATEGORY_NOTIFICATION =
	        "com.soldarix.lib.category.notification";

	private OnForceStopActivityListener mForceStopListener;
	/**
	 * Default action and category; the setters fall back to these when given null or an empty
	 * string.
	 */
	private String mAction = ACTION_FORCE_STOP_ACTIVITY;
	private String mCategory = CATEGORY_NOTIFICATION;

	private Context mContext;

	/**
	 * Tracks whether unregisterReceiver is needed, so repeated unregistration is a no-op.
	 */
	private boolean mIsRegistered;

	public ForceStopActivityReceiver(Context context) {
		mContext = context;
	}

	public ForceStopActivityReceiver(Context context, String action, String category) {
		mContext = context;
		setActionForceStop(action);
		setCategoryForceStop(category);
	}

	public void registryForceStopEvent(OnForceStopActivityListener listener) {
		mForceStopListener = listener;

		// Passing null acts as an unregister request.
		if (null == listener) {
			unRegistryNotifyListener();
			return;
		}

		IntentFilter forceStopIntetnet = new IntentFilter(mAction);
		forceStopIntetnet.addCategory(mCategory);
		// The filter is built from the action and category current at this moment; changing them
		// later does not affect an existing registration.
		mContext.registerReceiver(this, forceStopIntetnet);
		mIsRegistered = true;
	}

	public void unRegistryNotifyListener() {
		if (mIsRegistered) {
			try {
				// Cleared before the call, so a failing unregister is not retried.
				mIsRegistered = false;
				mContext.unregisterReceiver(this);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public static void notifyForceStopActivity(Context context) {
		notifyForceStopActivity(context, ACTION_FORCE_STOP_ACTIVITY, CATEGORY_NOTIFICATION);
	}

	public static void notifyForceStopActivity(Context context, String action, String category) {
		Intent broadcastIntent = new Intent();
		// Only null falls back to the defaults here; an empty string is sent as is.
		broadcastIntent.setAction(null == action ? ACTION_FORCE_STOP_ACTIVITY : action);
		broadcastIntent.addCategory(null == category ? CATEGORY_NOTIFICATION : category);
		context.sendBroadcast(broadcastIntent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "Received broadcast intent");
		String action = intent.getAction();
		Log.i(TAG, "Action is " + action);

		// Only the action is checked here; matching the category is left to the registered filter.
		if (action.equals(mAction) && null != mForceStopListener) {
			mForceStopListener.onForceStopActivity();
		}
	}

	public void setActionForceStop(String action) {
		mAction = action;

		if ((null == mAction) || mAction.equals("")) {
			mAction = ACTION_FORCE_STOP_ACTIVITY;
		}
	}

	public String getActionForceStop() {
		return mAction;
	}

	public void setCategoryForceStop(String category) {
		mCategory = category;

		if ((null == mCategory) || mCategory.equals("")) {
			mCategory = CATEGORY_NOTIFICATION;
		}
	}

	public String getCategoryForceStop() {
		return mCategory;
	}
}
