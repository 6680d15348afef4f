package com.soldarix.lib.network.util;

import android.os.Build;

import com.soldarix.lib.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class HttpUtils {
	// Set the timeout in milliseconds until a connection is established.
	// The default value is zero, that means the timeout is not used.
	private static final int TIMEOUT_CONNECTION = 15000;

	/**
	 * Returns null when the URL is malformed or cannot be opened; a null URL throws straight away.
	 */
	public static URLConnection getHttpConnection(String url) {
		if (url == null) {
			throw new IllegalArgumentException("'url' must not be null.");
		}
		URLConnection conn = null;
		try {
			disableConnectionReuseIfNecessary();
			URL tmp = new URL(url);
			if (url.startsWith("https://")){
				conn = (HttpsURLConnection) tmp.openConnection();
			} else {
				conn = (HttpURLConnection) tmp.openConnection();
			}
			// Asks for the body without compression so that the bytes are stored exactly as they
			// were sent.
			conn.setRequestProperty("Accept-Encoding", "identity");
			// Set the timeout in milliseconds until a connection is established.
			// The default value is zero, that means the timeout is not used.
			conn.setConnectTimeout(TIMEOUT_CONNECTION);
			conn.setUseCaches(false);
		} catch (Exception e) {
			Log.e("HttpUtils", e.getMessage());
		}
		return conn;
	}

	public static String getLastName(String url) {
		String value = null;
		if (url != null) {
			int index = url.lastIndexOf("/");
			if (index >= 0) {
				value = url.substring(index + 1, url.length());
			} else {
				value = url;
			}
		} else {
			value = null;
		}
		return value;
	}
	
	public static void disableConnectionReuseIfNecessary() {
	    // Disable HTTP keep-alive on Froyo and earlier.
	    if (Integer.parseInt(Build.VERSION.SDK) <= Build.VERSION_CODES.FROYO) {
	        System.setProperty("http.keepAlive", "false");
	    }
	}
}
