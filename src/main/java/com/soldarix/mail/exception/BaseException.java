/*
 * Unchecked base exception carrying a code and message in public fields, not in getMessage().
 */
package com.soldarix.mail.exception;

public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	public String errCode;
	public String errMsg;

	public BaseException() {
	};

	public BaseException(String code, String msg) {
		this.errCode = code;
		this.errMsg = msg;
	}

}
