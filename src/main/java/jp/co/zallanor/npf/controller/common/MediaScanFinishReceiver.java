/*
 * Broadcast receiver whose onReceive stores the context in a field and starts a new thread; that
 * thread builds a ThumbnailCacheDB from the context and calls sycCacheData on it, so the database
 * work runs off the receiving thread.
 */
package jp.co.zallanor.npf.controller.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soldarix.lib.util.Log;

import jp.co.zallanor.yubee.database.ThumbnailCacheDB;

/**
 * Receives the media scan complete event and synchronizes the thumbnail
 * cache data on a background thread.
 */
public class MediaScanFinishReceiver extends BroadcastReceiver {

	private static final String TAG = "MediaScanFinishReceiver";
	private Context mContext = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "onReceive");
		this.mContext = context;

		// onReceive returns right after start; nothing waits for or joins this thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				syncThumbnailCacheData(mContext);
			}
		}).start();
	}

	private void syncThumbnailCacheData(Context c) {
		Log.i(TAG, "syncThumbnailCacheData");
		ThumbnailCacheDB database = new ThumbnailCacheDB(c);
		database.sycCacheData();
	}
}
