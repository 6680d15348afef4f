/*
 * Runs when a no-operation event arrives and always finishes, starting a slideshow only when none
 * is running and the first-launch setup is done. The first-launch flag is the same preference that
 * InitSetting clears once the user agrees. If the selected plugin's slideshow cannot start, it
 * falls back to the SD card album plugin and marks the intent as a no-operation slideshow.
 */
package jp.co.zallanor.npf.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.soldarix.lib.app.ForceStopActivityReceiver;
import com.soldarix.lib.util.Log;

import jp.co.zallanor.npf.ui.management.sdcard.SDCardAlbumActivity;
import jp.co.zallanor.yubee.plugin.PluginInfo;
import jp.co.zallanor.yubee.slideshow.SlideshowActivity;

/**
 * Handles a no-operation event: starts a slideshow, then finishes.
 */
public class NoOperationActivity extends Activity {

	private static final String TAG = "NoOperationActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log.d(TAG, "onCreate--No Operation even come, this class will check slideshow and abnormal acc");		
		// A slideshow that is already running is not restarted.
		if (SlideshowActivity.checkSlideshowRunning(NoOperationActivity.this)) {
			Log.e(TAG, "slideshow is running, we should return now");
			finish();
		} else {
			// Until the user has agreed in InitSetting, the flag stays true and no slideshow is
			// started.
			boolean isTheFirstTime = InitSetting.isTheFirstTimeOpenApp(this);
			if (isTheFirstTime) {
				Log.e(TAG, "No-Operation event, but user has not done init setting, return now");
				finish();
			} else {
				// finish() only requests closing, so the code below still runs and starts the
				// slideshow from this context.
				finish();
				ForceStopActivityReceiver.notifyForceStopActivity(this);
				try {
					SlideshowActivity.startNoOperationSlideshow(this);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "start slideshow fail cause of selected plugin is null, start sdcard default plugin");
					// On any exception, the slideshow intent is built from the SD card album
					// plugin, and the extra marks it as started by a no-operation event.
					PluginInfo plugin = SDCardAlbumActivity.buildSDCardPlugin(this);
					Intent intent = plugin.getSlideshowIntent();
					intent.putExtra("key_slideshow_no_operation", true);
					startActivity(intent);
				}
			}
		}

	}
}
