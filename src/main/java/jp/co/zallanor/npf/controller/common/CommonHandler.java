/*
 * Android Handler subclass that posts empty messages with fixed codes: a timeout code delayed by
 * 15 seconds, and immediate search, search-error, login-error and finish codes. It does not
 * override handleMessage, so what each code does is decided by whoever processes these messages.
 */
package jp.co.zallanor.npf.controller.common;

import android.os.Handler;

public class CommonHandler extends Handler {

	/**
	 * Delay in milliseconds, 15 seconds, after which sendMSG delivers the TIME_MSG code.
	 */
	public static final int TIME = 15000;
	public static final int TIME_MSG = 0;
	public static final int MSG_SEARCH = TIME_MSG + 1;
	public static final int MSG_ERROR_SEARCH = TIME_MSG + 2;
	public static final int MSG_REQUEST_TOKEN = TIME_MSG + 3;
	public static final int MSG_ERROR_LOGIN = TIME_MSG + 3;
	public static final int MSG_FINISH = TIME_MSG + 4;

	public void sendMSG() {
		this.sendEmptyMessageDelayed(TIME_MSG, TIME);
	}

	public void sendMSGSearch() {
		this.sendEmptyMessage(MSG_SEARCH);
	}

	public void sendMSGErrorSearch() {
		this.sendEmptyMessage(MSG_ERROR_SEARCH);
	}

	public void sendMSGErrorLogin() {
		this.sendEmptyMessage(MSG_ERROR_LOGIN);
	}

	public void sendFinish() {
		this.sendEmptyMessage(MSG_FINISH);
	}
}
