/*
 * Unchecked error type whose two-argument form stores the code and message through BaseException.
 */
package com.soldarix.mail.exception;

public class DatabaseDeletedException extends BaseException {

	private static final long serialVersionUID = 1L;

	public DatabaseDeletedException() {

	}

	public DatabaseDeletedException(String code, String msg) {
		super(code, msg);
	}
}
