/*
 * Checked exception thrown when authorization data or request arguments are missing or invalid.
 */
package com.garrebex.mypocketsdk;

public class ApiClientException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public ApiClientException() {
		super();
	}
	
	public ApiClientException(String message) {
		super(message);
	}

}
