/*
 * ActivityGroup base with the same force-stop handling: a receiver is registered in onCreate,
 * finishes the group through onForceStopActivity, and is unregistered in onDestroy. It also offers
 * a non-cancelable progress dialog that callers toggle through showProgressDlg. mIsDestroyed stops
 * dialog work once onDestroy has run.
 */
package com.soldarix.lib.app;

import android.app.ActivityGroup;
import android.os.Bundle;

import com.soldarix.lib.dialog.ProgressDlg;
import com.soldarix.lib.util.Log;

/**
 *<p><b>customization progress dialog</b></p>
 *<br><br>
 *<p>1、<b>可以通过广播接收器来通知强制推出此activity，
 *ForceStopActivityReceiver
 *和OnForceStopActivityListener有关，
 *在onCreate()中注册此动作，this就是监听器</b></p>
 *<br>
 *<p>2、<b>对progress dialog处理；
 *showProgressDlg()
 *</b></p>
 *<br>
 */
public abstract class ActivityGroupCustomize extends ActivityGroup
implements OnForceStopActivityListener {
	public static final String TAG = "ActivityGroupCustomize";
	private ProgressDlg mProgressDlg;
	/**
	 * True from onDestroy until a later onResume; subclasses can check it before touching UI.
	 */
	protected boolean mIsDestroyed = false;

	private ForceStopActivityReceiver mForceStopActivityReceiver = null;

	@Override
	protected void onCreate(Bundle icicle) {
		Log.d(TAG, "onCreate");
		registryReceiver();
		super.onCreate(icicle);
		initProgressDlg();
	}

	private void registryReceiver() {
		mForceStopActivityReceiver = new ForceStopActivityReceiver(this);
		mForceStopActivityReceiver.registryForceStopEvent(this);
	}

	@Override
	public void onForceStopActivity() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsDestroyed = false;
		Log.d(TAG, "onResume");
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Raised before the dialog is dismissed, so a queued showProgressDlg runnable finds it and
		// returns early.
		mIsDestroyed = true;
		if (mProgressDlg != null && mProgressDlg.isShowing()) {
			mProgressDlg.dismiss();
		}
		if (mForceStopActivityReceiver != null) {
			mForceStopActivityReceiver.unRegistryNotifyListener();
		}
		super.onDestroy();
	}

	public void showProgressDlg(final boolean show) {
		Log.d(TAG, "showProgressDlg:" + show);
		// Public here, unlike the sibling base classes, so child activities can drive the group's
		// dialog. The work runs on the UI thread: the old dialog is dismissed and a new
		// non-cancelable one is shown, or only dismissed when show is false. Errors are swallowed.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (mIsDestroyed) {
						Log.w(TAG, "activity is destroyed, don't show dialog");
						return;
					}

					if (null == mProgressDlg) {
						initProgressDlg();
					}
					if (mProgressDlg.isShowing()) {
						mProgressDlg.dismiss();
					}

					// a fresh ProgressDlg is created every time
					initProgressDlg();
					if (mIsDestroyed) {
						Log.w(TAG, "activity is destroyed, don't show dialog");
						return;
					}

					if (show) {
						mProgressDlg.show();
					} else {
						mProgressDlg.dismiss();
					}
				} catch (Exception ex) {
				}
			}
		});
	}

	private void initProgressDlg() {
		mProgressDlg = new ProgressDlg(this);
		mProgressDlg.setCancelable(false);
	}
}
