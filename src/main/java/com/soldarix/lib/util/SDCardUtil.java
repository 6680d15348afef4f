/*
 * Watches external storage mount and eject broadcasts and forwards them to one SDCardListener.
 * registryMediaReceiver stores the listener and registers two receivers, each filtered on one
 * action with the file data scheme. Passing null unregisters instead. The mIsRegisteredMedia flag
 * makes unregistering do nothing when nothing is registered. checkSDCardMounted is a static query
 * of the current storage state.
 */
package com.soldarix.lib.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

public class SDCardUtil {

	protected final static String TAG = "SDCardUtil";

	public static boolean checkSDCardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public SDCardUtil(Context context) {
		mContext = context;
	}

	/**
	 * 注册SDCard接收器，用于监听SDCard的挂载与移除；listener为null时取消注册
	 * 
	 * @param listener
	 */
	public void registryMediaReceiver(SDCardListener listener) {

		// Stored before either branch, so passing null also stops any later broadcast from
		// reaching the old listener.
		mSDCardListener = listener;

		if (listener == null) {
			unRegistryMediaReceiver();
		} else {
			IntentFilter ejectFilter = new IntentFilter(
					Intent.ACTION_MEDIA_EJECT);
			IntentFilter mountedFilter = new IntentFilter(
					Intent.ACTION_MEDIA_MOUNTED);
			// These media broadcasts carry a file: URI as data, and a filter without a matching
			// data scheme would not receive them.
			ejectFilter.addDataScheme("file");
			mountedFilter.addDataScheme("file");

			mContext.registerReceiver(mMediaUnMountedReceiver, ejectFilter);
			mContext.registerReceiver(mMediaMountedReceiver, mountedFilter);
			mIsRegisteredMedia = true;
		}
	}

	// 取消订阅Media的事件
	public void unRegistryMediaReceiver() {
		if (mIsRegisteredMedia) {
			try {
				mContext.unregisterReceiver(mMediaUnMountedReceiver);
				mContext.unregisterReceiver(mMediaMountedReceiver);
				// Cleared only if both unregister calls succeed; an exception is printed and
				// leaves the flag set.
				mIsRegisteredMedia = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private Context mContext;
	private SDCardListener mSDCardListener;
	private boolean mIsRegisteredMedia = false;

	private BroadcastReceiver mMediaUnMountedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "Received broadcast intent");
			String action = intent.getAction();
			Log.i(TAG, "Action is " + action);
			if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
				Log.i(TAG, "SDCard is unmounted");
				if (mSDCardListener != null)
					mSDCardListener.onSDCardUnMounted();
			}
		}
	};

	private BroadcastReceiver mMediaMountedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "Received broadcast intent");
			String action = intent.getAction();
			Log.i(TAG, "Action is " + action);
			if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
				Log.i(TAG, "SDCard is mounted");
				if (mSDCardListener != null)
					mSDCardListener.onSDCardMounted();
			}
		}
	};
}
