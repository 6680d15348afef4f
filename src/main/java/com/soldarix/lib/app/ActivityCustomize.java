/*
 * Base activity that closes itself when a force-stop broadcast arrives, and offers helpers for a
 * blocking progress dialog, a short toast and a one-button alert. onCreate registers a
 * ForceStopActivityReceiver with this activity as its listener, and onDestroy unregisters it. The
 * receiver calls onForceStopActivity, which finishes the activity. mIsDestroyed is set in
 * onDestroy and cleared in onResume, and the dialog helpers check it so nothing is shown once
 * teardown has begun.
 */
package com.soldarix.lib.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.soldarix.lib.dialog.ProgressDlg;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.views.ToastMini;

/**
 *<p><b>customization progress dialog, toast，dialog</b></p>
 *<br><br>
 *<p>1、<b>可以通过广播接收器来通知强制推出此activity，
 *ForceStopActivityReceiver
 *和OnForceStopActivityListener有关，
 *在onCreate()中注册此动作，this就是监听器</b></p>
 *<br>
 *<p>2、<b>对progress dialog, toast，dialog处理；
 *showProgressDlg(); showToastMsg(); showAlertDialog()</b></p>
 *<br>
 */
public abstract class ActivityCustomize extends Activity
implements OnForceStopActivityListener {
	private static final String TAG = "ActivityCustome";
	private ProgressDlg mProgressDlg;
	private ToastMini mToastMini;
	protected boolean mIsDestroyed = false;

	private ForceStopActivityReceiver mForceStopActivityReceiver = null;

	@Override
	protected void onCreate(Bundle icicle) {
		Log.d(TAG, "onCreate");
		// Paired with unRegistryNotifyListener in onDestroy, so the receiver stays registered for
		// exactly the activity's lifetime.
		registryReceiver();
		super.onCreate(icicle);
		initProgressDlg();
		// A single ToastMini is reused so that onPause and showToastMsg can cancel whatever
		// message it is currently showing.
		mToastMini = new ToastMini(this);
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
		mToastMini.cancel();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Set before anything else, so a showProgressDlg runnable still queued on the UI thread
		// returns without showing a dialog.
		mIsDestroyed = true;
		if (mProgressDlg != null && mProgressDlg.isShowing()) {
			mProgressDlg.dismiss();
		}
		if (mForceStopActivityReceiver != null) {
			mForceStopActivityReceiver.unRegistryNotifyListener();
		}
		super.onDestroy();
	}

	protected void showProgressDlg(final boolean show) {
		Log.d(TAG, "showProgressDlg:" + show);
		// Posted to the UI thread, so it may be called from worker threads. Any visible dialog is
		// dismissed and replaced by a fresh one. With show false, that dismissal is what hides it.
		// Exceptions inside are caught and dropped.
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
		// Non-cancelable, so the back key does not close it; it is closed by
		// showProgressDlg(false) or onDestroy.
		mProgressDlg.setCancelable(false);
	}

	protected void showToastMsg(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null message is ignored. Otherwise the current toast is cancelled first, so
				// the new text replaces it.
				if (null != msg) {
					mToastMini.cancel();
					mToastMini.show(msg, Toast.LENGTH_LONG);
				}
			}
		});
	}

	/**
	 * Unlike the helpers above, this runs on the caller's thread and builds a new dialog on each
	 * call. A null title leaves the dialog untitled, and OK only dismisses it.
	 */
	protected void showAlertDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		if (null != title) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		AlertDialog alertDialog = builder.create();
		if (!alertDialog.isShowing()) {
			if (mIsDestroyed) {
				Log.e(TAG, "activity is destroyed, don't show dialog");
				return;
			}

			alertDialog.show();
		}
	}
}
