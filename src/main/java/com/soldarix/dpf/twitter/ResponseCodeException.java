package com.soldarix.dpf.twitter;

/**
 * Thrown when the server answers a signed request with a status code other than 200; the code is
 * kept in the message.
 */
public class ResponseCodeException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ResponseCodeException(int responseCode)
	{
		super("server returned response code " + responseCode);
	}
}
