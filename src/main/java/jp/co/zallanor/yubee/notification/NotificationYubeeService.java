/*
 * Base class for a plugin service that the alarm from NotificationYubeeManager starts. On creation
 * it looks up its own interval setting and, only if that is positive, runs the subclass's
 * onStartService on a new thread. A second thread then stops the service once a fixed wait has
 * passed.
 */
package jp.co.zallanor.yubee.notification;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.soldarix.lib.util.Log;

public abstract class NotificationYubeeService extends Service {


	private final IBinder mBinder = new Binder() {
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			return super.onTransact(code, data, reply, flags);
		}
	};
	
	
	private static final String TAG = "NotificationYubeeService";
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "--OnCreate--");		
		onPreStartService();
		Thread thr = new Thread(null, mTask, "AlarmService_Service");
		thr.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Created when the service object is constructed, so it is bound to that thread's looper;
	 * subclasses can post to it from their work thread.
	 */
	protected Handler mHandler = new Handler();
	// keeps the service alive for 15 seconds, then stops it
	Runnable mTask = new Runnable() {

		public void run() {
			long endTime = System.currentTimeMillis() + 15 * 1000;
			// Waiting in a loop on the remaining time means an early wake-up only resumes the wait
			// until the deadline has passed.
			while (System.currentTimeMillis() < endTime) {
				synchronized (mBinder) {
					try {
						mBinder.wait(endTime - System.currentTimeMillis());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			stopSelf();
		}
	};
	
	protected void onPreStartService(){
		long interval = getNotificationIntervalTime();
		Log.d(TAG, "startService: interval :" + interval + ",will cancel service if interval time < 0");
		// A zero interval, meaning off or unset, skips the work, but the timer thread started in
		// onCreate still stops the service.
		if(interval > 0){
			new Thread(new Runnable() {
				public void run() {
					try {
						onStartService();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	/**
	 * Must return the class name the settings were stored under, because the interval lookup keys
	 * on this package name and this string.
	 */
	public abstract String getServiceClassName();

	public long getNotificationIntervalTime() {
		return NotificationYubeeManager.getNotificationIntervalTimeSetting(this, this.getPackageName(), getServiceClassName(), "0:0");
	}

	protected abstract void onStartService() throws Exception;
	
	
	
	
}
