/*
 * Shows a splash image and, after a fixed delay, routes the user either to a first-launch consent
 * dialog or directly to the top screen. onCreate posts a delayed STOPSPLASH message to
 * splashHandler, and the handler reads the first-launch flag from shared preferences. On a first
 * launch it sets the default notification values, schedules notifications and shows the dialog;
 * agreeing opens the top screen and clears the flag, while disagreeing, cancelling or pressing
 * back finishes the activity. finish() removes the pending message and sets isDestroy, so no
 * dialog or top screen appears after the user has left.
 */
package jp.co.zallanor.npf.ui.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.soldarix.lib.app.ActivityCustomize;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.Util;
import com.soldarix.mail.utils.PreferencesUtils;

import jp.co.zallanor.npf.controller.common.PhotoFrameNotificationManager;
import jp.co.zallanor.npf.ui.topscreen.TopScreenActivity;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.notification.NotificationYubeeManager;

public class InitSetting extends ActivityCustomize {
	private ImageView splash;
	/**
	 * Delay in milliseconds between onCreate and the handler's first-launch check.
	 */
	private static final long SPLASHTIME = 2000;
	private static final int STOPSPLASH = 0;
	private AlertDialog alertDialog;
	private final String TAG = "InitSetting";
	/**
	 * Set in finish() and checked in createInitialSettingDlg, so the dialog is not shown on an
	 * activity that is finishing.
	 */
	private boolean isDestroy = false;
	Context ctx;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("YPF Application", "###PhotoFrame application start###");
		Log.enabledLogcat(false);
		Log.debugRuntimeMemory();
		Util.showDeviceInfo("YubeePhotoFrame", this);
		PreferencesUtils.saveStatusCheckingMail(this, false);
		ctx = this;
		// hide title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cover);
		splash = (ImageView) findViewById(R.id.CaseMeastro);
		// Chooses the landscape or portrait cover image for the orientation at startup;
		// onConfigurationChanged repeats this when the orientation changes.
		updateLayout(getResources().getConfiguration().orientation);
		Message msg = new Message();
		msg.what = STOPSPLASH;
		try {
			// The message reaches splashHandler about 2000 ms later on the thread that created the
			// handler, unless finish() removes it first.
			splashHandler.sendMessageDelayed(msg, SPLASHTIME);
		} catch (Exception e) {

		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateLayout(newConfig.orientation);
	}

	private void updateLayout(int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			splash.setImageResource(R.drawable.cover_800x480);
		} else {
			splash.setImageResource(R.drawable.cover_480x800);
		}
	}

	public static boolean isTheFirstTimeOpenApp(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				"jp.co.zallanor.photoframe_yubee_preferences", Context.MODE_WORLD_READABLE);
		// Defaults to true when the key is absent, so a fresh install counts as a first launch
		// until saveTheFirstTimeOpenApp(context, false) runs.
		boolean isTheFirstTime = pref.getBoolean(KEY_FLAG_FIRST_TIME_OPEN, true);
		return isTheFirstTime;
	}

	public static void saveTheFirstTimeOpenApp(Context context, boolean isTheFirstTime) {
		SharedPreferences pref = context.getSharedPreferences(
				"jp.co.zallanor.photoframe_yubee_preferences", Context.MODE_WORLD_READABLE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(KEY_FLAG_FIRST_TIME_OPEN, isTheFirstTime);
		// commit() writes synchronously, so a later read from another activity, such as
		// NoOperationActivity, sees the new value.
		editor.commit();
	}

	private static final String KEY_FLAG_FIRST_TIME_OPEN = "key_flag_first_time";

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}

	public void createInitialSettingDlg() {
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getString(jp.co.zallanor.yubee.R.string.init_setting_title));
		alertDialog.setMessage(getString(jp.co.zallanor.yubee.R.string.init_setting_message));
		// The legacy setButton call sets the positive button, and setButton3 below sets the
		// neutral one.
		alertDialog.setButton(getString(jp.co.zallanor.yubee.R.string.agree_title), new OnAgreeListener());
		alertDialog.setButton3(getString(jp.co.zallanor.yubee.R.string.disagree_title), new OnDisagreeListener());
		// Dismissing the dialog with back or a touch outside it finishes the activity, as
		// disagreeing does.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		if (!isDestroy) {
			try {
				alertDialog.show();
				// The splash fades only after the dialog has been shown, so the cover stays
				// visible behind it until then.
				stopSplash();
			} catch (Exception e) {
				Log.printStackTrace(e);
			}
		}
	}

	private void stopSplash() {
		AlphaAnimation anim = new AlphaAnimation(1, 0);
		anim.setDuration(500);
		splash.startAnimation(anim);
		// The view is set to GONE right after the 500 ms fade starts.
		splash.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void startTopScreen() {
		Intent intent = new Intent(InitSetting.this, TopScreenActivity.class);
		startActivity(intent);
		// The flag is cleared only on this path, so after a disagreement or cancel the next launch
		// shows the dialog again.
		saveTheFirstTimeOpenApp(InitSetting.this, false);
	}

	private void showInitSettingDlg() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A non-null alertDialog means the dialog was already built, so a second
				// STOPSPLASH cannot stack another dialog.
				if (alertDialog == null) {
					createInitialSettingDlg();
				}
			}
		});
	}

	private class OnAgreeListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			startTopScreen();
		}
	}

	private class OnDisagreeListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}

	}

	@Override
	public void finish() {
		// Drops a pending STOPSPLASH so that pressing back during the splash does not open the top
		// screen or the dialog afterwards.
		splashHandler.removeMessages(STOPSPLASH);
		isDestroy = true;
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler does nothing once mIsDestroyed is set.
			if (!mIsDestroyed) {
				switch (msg.what) {
				case STOPSPLASH:
					boolean isTheFirstTime = isTheFirstTimeOpenApp(ctx);
					if (isTheFirstTime) {
						Log.d(TAG,
								"This is the first time we install app, start schedule notification for photomail now");
						// Enable notify now
						PhotoFrameNotificationManager.updateDefaultNotificationSettingValues(InitSetting.this);
						NotificationYubeeManager.schedule(InitSetting.this);
						// Show dialog message
						showInitSettingDlg();
						// Returns before super.handleMessage; the top screen opens only later,
						// from OnAgreeListener.
						return;
					} else {
						// On later launches the top screen is started from a new thread, and the
						// flag is written false again.
						Thread thr = new Thread(new Runnable() {

							@Override
							public void run() {
								startTopScreen();
							}
						});
						thr.start();
						Log.d("YPF Application", "stop Splash, start Top screen");
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}

		}
	};
}
