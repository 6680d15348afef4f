/*
 * Bridges the broadcast sent by NotificationYubeeManager.notifyNotificationCome to a single
 * listener. Setting a listener registers this receiver on the held context with an action and
 * category filter. onReceive unpacks the notification, binds its package context so the icon can
 * load, and hands it to the listener.
 */
package jp.co.zallanor.yubee.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.soldarix.lib.util.Log;

public class NotificationReceiver extends BroadcastReceiver {

	private static final String TAG = "NotificationReceiver";
	
	private Context mContext;
	private NotificationListener mNotificationListener;
	private boolean mIsRegistered;
	
	public NotificationReceiver (Context context) {
		this.mContext = context;
	}
	
	public void registryNotifyListener (NotificationListener listener) {
		mNotificationListener = listener;
		// Passing null also unregisters the receiver.
		if ( listener == null ) {
			unRegistryNotifyListener();
		} else {
			IntentFilter filter = new IntentFilter(NotificationYubeeManager.ACTION_NOTIFICATION_COME);
			filter.addCategory(NotificationYubeeManager.CATEGORY_NOTIFICATION);
			mContext.registerReceiver(this, filter);
			mIsRegistered = true;
		}
	}

	public void unRegistryNotifyListener () {
		if ( mIsRegistered ) {
			try {
				// The flag is cleared before the call, so a failing unregister still leaves it
				// false and a later call does nothing.
				mIsRegistered = false;
				mContext.unregisterReceiver(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		Log.i(TAG, "Received broadcast intent");

		String action = intent.getAction();
		Log.i(TAG, "Action is " + action);
		
		if(action.equals(NotificationYubeeManager.ACTION_NOTIFICATION_COME)){
			Log.i(TAG,"ACTION_NOTIFICATION_COME");
			NotificationInfo item = (NotificationInfo) intent.getParcelableExtra(NotificationYubeeManager.KEY_NOTIFICATION_ITEM);
			
			if(item != null) {
				item.createPackageContext(context);
				Log.d(TAG, "this is title of this notification "+item.getTitle());
			} else {
				Log.e(TAG, "Notification item is null");
			}
			
			// The listener is called even when the extra was missing, so it may receive null.
			if (mNotificationListener != null)
				mNotificationListener.onNotificationCome(item);
		}
	}

};
