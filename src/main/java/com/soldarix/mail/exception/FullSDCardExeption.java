/*
 * Unchecked error type; code and message land in the inherited BaseException fields.
 */
package com.soldarix.mail.exception;

public class FullSDCardExeption extends BaseException{

	private static final long serialVersionUID = 1L;

	public FullSDCardExeption()
	{
		
	}
	
	public FullSDCardExeption(String code, String msg) {
		super(code, msg);
	}
}
