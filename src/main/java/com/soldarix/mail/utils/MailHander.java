/*
 * A Handler that only posts status codes. Any thread can call a notify method, and the message is
 * delivered on the looper this handler was created with. Only notifyMailReceived carries a
 * payload, a MailInfo in msg.obj. The other methods send an empty message holding just the code.
 * This class does not react to the codes itself.
 */
package com.soldarix.mail.utils;

import android.os.Handler;

import com.soldarix.mail.data.MailInfo;

/**
 * provide action and finish flow received mail
 * 
 */

public class MailHander extends Handler {
	/**
	 * The codes run in order from 8192 to 8205. Receivers switch on msg.what, so any new code must
	 * not reuse one of these values.
	 */
	public static final int MSG_ERROR_FULL_SDCARD = 8192;
	public static final int MSG_ERROR_OVER_MEMORY = 8193;
	public static final int MSG_ERROR_CONNECT_FALS = 8194;
	public static final int MSG_ERROR_DOWNLOAD_FALS = 8195;
	public static final int MSG_ERROR_NOT_FOUND_SDCARD = 8196;
	public static final int MSG_MAIL_RECEIVED = 8197;
	public static final int MSG_ERROR_FALTA = 8198;
	public static final int MSG_AUTHENTICATION_FALS = 8199;
	public static final int MSG_RESTART_CHECK_MAIL = 8200;
	public static final int MSG_AUTHENTICATION_ERROR = 8201;
	public static final int MSG_AUTHENTICATION_SUCCESS = 8202;
	public static final int MSG_TERMINAL_CHECKMAIL = 8203;
	public static final int MSG_FINISH_CHECKMAIL = 8204;
	public static final int MSG_WRONG_USERNAME_PASSWORD = 8205;

	public void notifyWrongPassword() {
		sendEmptyMessage(MSG_WRONG_USERNAME_PASSWORD);
	}

	public void notifyNotFoundSDCard() {
		sendEmptyMessage(MSG_ERROR_NOT_FOUND_SDCARD);
	}

	public void notifyFullSDCard() {
		sendEmptyMessage(MSG_ERROR_FULL_SDCARD);
	}

	public void notifyOverMemory() {
		sendEmptyMessage(MSG_ERROR_OVER_MEMORY);
	}

	public void notifyDownloadFalse() {
		sendEmptyMessage(MSG_ERROR_DOWNLOAD_FALS);
	}

	public void notifyConnectFalse() {
		sendEmptyMessage(MSG_ERROR_CONNECT_FALS);
	}

	public void notifyFaltaError() {
		sendEmptyMessage(MSG_ERROR_FALTA);
	}

	public void notifyTerminalAuthenticationError() {
		sendEmptyMessage(MSG_AUTHENTICATION_ERROR);
	}

	public void notifyTerminalAuthenticationFalse() {
		sendEmptyMessage(MSG_AUTHENTICATION_FALS);
	}

	public void notifyRestartCheckMail() {
		sendEmptyMessage(MSG_RESTART_CHECK_MAIL);
	}

	public void notifyMailReceived(MailInfo necMailInfo) {
		// obtainMessage takes a Message from the pool and sets what and obj before it is queued.
		this.sendMessage(this.obtainMessage(MSG_MAIL_RECEIVED, necMailInfo));
	}

	public void notifyTerminalAuthenticationSuccess() {
		sendEmptyMessage(MSG_AUTHENTICATION_SUCCESS);
	}

	public void notifyTerminalCheckMail() {
		sendEmptyMessage(MSG_TERMINAL_CHECKMAIL);
	}

	public void notifyFinishCheckMail() {
		sendEmptyMessage(MSG_FINISH_CHECKMAIL);
	}

}
