package com.soldarix.lib.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * @note need WAKE_LOCK permission
 */

public class PowerUtil {
	
	private static final String TAG ="PowerUtil";
	
	private PowerManager.WakeLock mWakeLock = null;
	private Context mContext = null;
	
	public PowerUtil(Context context){
		mContext = context;
	}
	
	/**
	 * @Note If don't release lock, the flag can keeping unlimit, you should release lock in onResume, onPause, onStop, onDestroy method
	 */
	public void requireLockPower(){
		Log.d(TAG, "requireLockPower -> anti time out screen light");
		// ON_AFTER_RELEASE keeps the screen lit briefly after release instead of turning it off at
		// once.
		int flag = PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE;
		PowerManager powerManager = (PowerManager) mContext.getApplicationContext().getSystemService(Context.POWER_SERVICE);
		// Each call builds a new lock, so any previously acquired lock is released first.
		releaseLock();
		mWakeLock = powerManager.newWakeLock(flag, "acquire");
		// Not reference counted, so one release frees the lock however many times it was acquired.
		mWakeLock.setReferenceCounted(false);
		mWakeLock.acquire();
	}

	public void releaseLock(){
		Log.d(TAG, "releaseLock -> release time out keeping");
		if(mWakeLock != null){
			mWakeLock.release();
			mWakeLock = null;
		}
	}
}
