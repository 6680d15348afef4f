package com.garrebex.mypocketsdk;

import com.garrebex.mypocketsdk.common.Environment;
import com.garrebex.mypocketsdk.common.Request;
import com.garrebex.mypocketsdk.common.RequestCallback;
import com.garrebex.mypocketsdk.common.Response;

import java.util.ArrayList;
import java.util.List;

public class Authorization extends ApiClient {
	
	public static final int MODE_GENERAL = 0;
	public static final int MODE_CONTRACT = 1;
	public static final int USER_NAME_TYPE_COCOA_ID = 0;
	public static final int USER_NAME_TYPE_MY_COCOA_ID = 1;
	
	private static Authorization cachedInstance = null;
	
	private String accessKey = null;
	private int accessMode = -1;
	private String accessToken = null;
	private String accessTokenIssued = null;
	
	/**
	 * Calls authorization API with specified username and password in general mode.
	 * @param userName
	 * @param password
	 * @return Request
	 * @throws ApiClientException
	 */
	public Request authorize(String userName, String password) throws ApiClientException {
		return this.authorize(userName, password, MODE_GENERAL);
	}
	
	/**
	 * Calls authorization API with specified username and password.<br>
	 * Sends a sequence of two requests in the specified mode, first with the Cocoa ID
	 * user name type, then with the MyCocoa ID user name type.
	 * @param userName
	 * @param password
	 * @param mode Authorization mode. Currently you may only specify MODE_GENERAL or MODE_CONTRACT
	 * @return Request
	 * @throws ApiClientException
	 */
	public Request authorize(String userName, String password, int mode) throws ApiClientException {
		if (!(mode == MODE_GENERAL || mode == MODE_CONTRACT)) {
			throw new ApiClientException("Invalid Authorization Mode");
		}
		Request req = new Request();
		List<Request> seq = new ArrayList<Request>();
		seq.add(getAuthorizeRequest(userName, password, mode, USER_NAME_TYPE_COCOA_ID));
		seq.add(getAuthorizeRequest(userName, password, mode, USER_NAME_TYPE_MY_COCOA_ID));
		req.setSequentialRequests(seq);
		return req.send();
	}

	/**
	 * Calls authorization API with specified username and password, authorization mode and username type.<br>
	 * No multiple usernametype attempts will be sequentially executed, only with specified parameters.
	 * @param userName Cocoa ID or MyCocoa ID, matching the User Name Type.
	 * @param password
	 * @param mode Authorization mode. Currently you may only specify MODE_GENERAL or MODE_CONTRACT
	 * @param userNameType User Name Type.
	 * @return Request
	 * @throws ApiClientException
	 */
	public Request authorize(String userName, String password, int mode, int userNameType) throws ApiClientException {
		if (!(mode == MODE_GENERAL || mode == MODE_CONTRACT)) {
			throw new ApiClientException("Invalid Authorization Mode");
		}
		Request request = getAuthorizeRequest(userName, password, mode, userNameType);
		return request.send();
	}

	protected Request getAuthorizeRequest(String userName,
			String password, int mode, int userNameType)
			throws ApiClientException {
		setAccessMode(mode);
		if (mode == MODE_GENERAL) {
			clearCache();
		}
		if (getAccessKey() == null) {
			setAccessKey(Environment.getAccessKey());
		}
		Request req = new Request();
		req.setPath("/rest/users/v1/token");
		req.setRequestMethod("GET");
		req.addParam("mode", mode);
		req.addHeader("X-WSSE", getWsseToken(userName, password, userNameType));
		RequestCallback innerCallback = new RequestCallback() {
			@Override
			public void onSuccess(Response res) {
				accessToken = res.getJsonStringValue("token");
				accessTokenIssued = res.getJsonStringValue("issued");
				if (getAccessMode() == MODE_GENERAL) {
					storeCache();
				}
			}		
			@Override
			public void onProgress(long bytesWritten, long totalSize) {	
			}			
			@Override
			public void onFailure(Response res) {
			}			
		};
		req.addCallback(innerCallback);
		req.retain(innerCallback);
		// add callback here
		req.addCallback(getCallback());
		return req;
	}

	protected String getWsseToken(String userName, String password, int userNameType) throws ApiClientException {
		if (getAccessKey() == null) {
			throw new ApiClientException("Access Key Not Specified");
		}
		String format = "UsernameToken Username=\"%s\", PasswordText=\"%s\", AccessKey=\"%s\", UsernameType=\"%d\"";
		return String.format(format, userName, password, getAccessKey(), userNameType);
	}

	public static Authorization getCache() {
		return cachedInstance;
	}
	
	public void storeCache() {
		cachedInstance = this;
	}
	
	public static void clearCache() {
		cachedInstance = null;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessKey() {
		if (accessKey == null) {
			accessKey = Environment.getAccessKey();
		}
		return accessKey;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	public int getAccessMode() {
		return accessMode;
	}

	public void setAccessMode(int accessMode) {
		this.accessMode = accessMode;
	}

	public String getAccessTokenIssued() {
		return accessTokenIssued;
	}

	public void setAccessTokenIssued(String accessTokenIssued) {
		this.accessTokenIssued = accessTokenIssued;
	}
	
}
