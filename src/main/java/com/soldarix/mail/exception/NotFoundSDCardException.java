/*
 * Checked exception, unlike BaseException, so callers must catch or declare it; code and message
 * sit in public fields.
 */
package com.soldarix.mail.exception;

public class NotFoundSDCardException extends Exception {

	private static final long serialVersionUID = 1L;
	public String errCode;
	public String errMsg;

	public NotFoundSDCardException() {

	}

	public NotFoundSDCardException(String code, String msg) {
		this.errCode = code;
		this.errMsg = msg;

	}

}
