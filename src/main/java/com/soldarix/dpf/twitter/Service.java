package com.soldarix.dpf.twitter;

import android.content.Context;

import com.soldarix.lib.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import oauth.signpost.basic.DefaultOAuthConsumer;

/**
 * Base for OAuth-signed HTTP requests; every request goes through mConsumer.
 */
public class Service
{

	/** log tag */
	private static final String TAG = "Service";
	/** stands for "User-Agent" header */
	public static final String HEADER_USER_AGENT = "User-Agent";
	/** stands for the context */
	protected Context mContext;
	/** the consumer to interact with server */
	protected DefaultOAuthConsumer mConsumer;

	/**
	 * Constructor, do initialization
	 * 
	 * @param context
	 *            the context to invoke api
	 * @param token
	 *            the token for connection
	 * @param tokenSecret
	 *            the token secret for connection
	 * @param ck
	 *            the consumer key for connection
	 * @param cs
	 *            the consumer secret for connection
	 */
	public Service(Context context, String token, String tokenSecret,
			String ck, String cs)
	{
		mContext = context;
		mConsumer = new DefaultOAuthConsumer(ck, cs);
		mConsumer.setTokenWithSecret(token, tokenSecret);
	}

	/**
	 * get the input stream from the uri
	 * 
	 * @param uri
	 *            the uri to get data from
	 * @return input stream
	 * @throws Exception
	 */
	public InputStream getInputStream(String uri) throws Exception
	{
		return getInputStream(uri, null);
	}

	/**
	 * get the input stream from the uri
	 * 
	 * @param uri
	 *            the uri to get data from
	 * @param headerValues
	 *            hashtable contains the values to set to http header
	 * @return input stream of data, null if no connection could be created
	 * @throws Exception
	 *             ResponseCodeException when the server returns a code != 200
	 */
	public InputStream getInputStream(String uri,
			Hashtable<String, String> headerValues) throws Exception
	{
		// Every request must be signed; without a consumer the call fails before any connection is
		// opened.
		if (mConsumer == null)
		{
			throw new Exception("consumer is null");
		}
		Log.d(TAG, "get input stream uri = " + uri);
		URLConnection conn = getConnection(uri);
		if (conn == null)
		{
			return null;
		}
		if (headerValues != null)
		{
			Set<String> keys = headerValues.keySet();
			String value;
			for (String key : keys)
			{
				value = headerValues.get(key);
				if (value != null)
					conn.setRequestProperty(key, value);
			}
		}
		// Headers must be set before signing and the request must be signed before the response
		// code is read, because reading the code sends the request.
		mConsumer.sign(conn);
		// 500 is the fallback when the connection is neither HTTP nor HTTPS, so such a connection
		// ends in ResponseCodeException.
		int responeCode = 500;
		if (conn instanceof HttpURLConnection)
		{

			responeCode = ((HttpURLConnection) conn).getResponseCode();
		} else if (conn instanceof HttpsURLConnection)
		{
			responeCode = ((HttpsURLConnection) conn).getResponseCode();
		}
		Log.d(TAG, "server return error code = " + responeCode);

		// Only 200 counts as success; a 201, 204 or redirect code still throws.
		if (responeCode != 200)
		{
			Log.e(TAG, "error code is != 200");
			throw new ResponseCodeException(responeCode);
		}
		
		return conn.getInputStream();
	}

	/**
	 * sign the http header
	 * 
	 * @param connection
	 *            the connection to set http header
	 * @throws Exception
	 */
	public void signRequest(HttpURLConnection connection) throws Exception
	{
		if (connection == null)
		{
			throw new Exception();
		}
		if (mConsumer == null)
		{
			throw new Exception("consumer is null");
		}
		mConsumer.sign(connection);
	}

	/** connection timeout in millisecond */
	private static final int CONNECT_TIMEOUT_DELAY = 15000;

	/**
	 * check if the uri is correct format
	 * 
	 * @param path
	 *            the uri needed to check format
	 * @return true if correct, else is false
	 */
	public static boolean checkUri(String path)
	{
		return (path != null) && (!path.equals("")) && ((path.indexOf("https://") >= 0) || (path.indexOf("http://") >= 0));
	}

	/**
	 * get connection to server
	 * 
	 * @param uri
	 *            uri to get information
	 * @return connection to server
	 * @throws Exception
	 */

	public static URLConnection getConnection(String uri) throws Exception
	{
		URLConnection conn = null;
		if ((uri == null) || (uri.equals("")))
		{
			Log.e(TAG, "uri is null or empty");
			throw new Exception();
		} else
		{
			// Chosen by the URI's scheme. "https" is tested first because "http"
			// is a prefix of it.
			int httpsIndex = "https".equals(new URL(uri).getProtocol()) ? 0 : -1;
			if (httpsIndex >= 0)
			{
				URL url = new URL(uri);
				
				HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
				conn = con;
				con.setConnectTimeout(CONNECT_TIMEOUT_DELAY);
				con.setReadTimeout(CONNECT_TIMEOUT_DELAY);
				// Timeouts and the verifier are set before the connection is used, because they
				// have no effect once connected.
				con.setHostnameVerifier(new HostnameVerifierImpl());
				
			} else if (uri.indexOf("http") >= 0)
			{
				URL url = new URL(uri);
				HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setConnectTimeout(CONNECT_TIMEOUT_DELAY);
				httpConnection.setReadTimeout(CONNECT_TIMEOUT_DELAY);
				conn = httpConnection;
			} else
			{
				throw new Exception();
			}
		}
		return conn;
	}

}
