/*
 * Checked exception storing a code and message in public fields; getMessage() is left null.
 */
package com.soldarix.mail.exception;

public class OverMemoryException extends Exception {

	private static final long serialVersionUID = 1L;
	public String errCode;
	public String errMsg;

	public OverMemoryException()
	{
	}

	public OverMemoryException(String code, String msg)
	{
		this.errCode = code;
		this.errMsg = msg;
	}

}
