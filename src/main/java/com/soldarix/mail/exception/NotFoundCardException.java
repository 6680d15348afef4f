/*
 * Unchecked BaseException subtype; the two-argument constructor forwards code and message
 * unchanged.
 */
package com.soldarix.mail.exception;

public class NotFoundCardException extends BaseException {

	private static final long serialVersionUID = 1L;

	public NotFoundCardException()
	{
	}

	public NotFoundCardException(String code, String msg) {
		super(code, msg);
	}
}
