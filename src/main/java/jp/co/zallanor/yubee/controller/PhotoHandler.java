/*
 * Carries photo-list load results to the thread whose looper this Handler was created on; finish
 * and missing SD card go as empty messages, and failure goes with its text as obj. Callers on any
 * thread use the notify methods, and the receiving side tells the outcomes apart by what: 0, 1 or
 * 2.
 */
package jp.co.zallanor.yubee.controller;

import android.os.Handler;
import android.os.Message;

public class PhotoHandler extends Handler {
	/**
	 * 0:LOAD_PHOTO_FAILED
	 */
	public static final int MSG_LOAD_PHOTO_LIST_FAIL = 0;
	/**
	 * 1:LOAD_PHOTO_FINISH
	 */
	public static final int MSG_LOAD_PHOTO_LIST_FINISH = 1;
	/**
	 * 2:MSG_ERROR_NO_SDCARD
	 */
	public static final int MSG_ERROR_NO_SDCARD = 2;

	/**
	 * Notifies that loading the photo list has finished.
	 */
	public void notifyLoadPhotoListFinish() {
		sendEmptyMessage(MSG_LOAD_PHOTO_LIST_FINISH);
	}

	/**
	 * @param message
	 */
	public void notifyLoadPhotoListFail(String message) {
		Message msg = obtainMessage(MSG_LOAD_PHOTO_LIST_FAIL, message);
		sendMessage(msg);
	}

	/**
	 * notifyNoSDCard
	 */
	public void notifyNoSDCard() {
		sendEmptyMessage(MSG_ERROR_NO_SDCARD);
	}
}
