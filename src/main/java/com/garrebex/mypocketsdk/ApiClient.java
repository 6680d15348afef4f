/*
 * Holds an Authorization and a RequestCallback, and builds requests that carry the bearer token
 * and access key headers from that authorization. setup and useRelease only forward to
 * Environment. getAuthorizedRequest falls back to the cached Authorization when none was set, so
 * either setAuth or an earlier authorization that stored the cache must come first.
 */
package com.garrebex.mypocketsdk;

import android.content.Context;

import com.garrebex.mypocketsdk.common.Environment;
import com.garrebex.mypocketsdk.common.Request;
import com.garrebex.mypocketsdk.common.RequestCallback;

public class ApiClient {

	private Authorization auth = null;
	private RequestCallback callback = null;
	
	public void setup(Context context)
	{
		Environment.setup(context);
	}
	
	public void useRelease()
	{
		useRelease(true);
	}
	
	public void useRelease(boolean release)
	{
		Environment.useRelease(release);
	}
	
	/**
	 * Fails with ApiClientException when there is no authorization, token or access key. The
	 * current callback, which is null unless setCallback was called, is attached as it is.
	 */
	protected Request getAuthorizedRequest() throws ApiClientException {
		if (getAuth() == null) {
			setAuth(Authorization.getCache());
		}
		if (getAuth() == null) {
			throw new ApiClientException("No Authorization Exists");
		}
		if (getAuth().getAccessToken() == null) {
			throw new ApiClientException("No Access Token exists");
		}
		if (getAuth().getAccessKey() == null) {
			throw new ApiClientException("Access Key Not Specified");
		}
		Request req = new Request();
		req.addHeader("Authorization", "Bearer " + auth.getAccessToken());
		req.addHeader("X-Authorization", "AccessKey=\"" + auth.getAccessKey() + "\"");
		// add callback here
		req.addCallback(getCallback());

		return req;
	}
	
	public Authorization getAuth() {
		return auth;
	}
	
	public void setAuth(Authorization auth) {
		this.auth = auth;
	}
	
	public RequestCallback getCallback() {
		return callback;
	}
	
	public void setCallback(RequestCallback callback) {
		this.callback = callback;
	}
	
}
