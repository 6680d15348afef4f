/*
 * Fetches Twitter user profiles over the network and turns them into TwitterUserInfo objects. It
 * hands its constructor arguments to the Service superclass and opens each request with
 * getInputStream, then passes the JSON stream to TwitterParser. Both request methods return null
 * instead of throwing when anything fails, and close the stream in a finally block.
 */
package com.soldarix.dpf.twitter;

import android.content.Context;

import com.soldarix.lib.util.Log;

import java.io.InputStream;

public class TwitterService extends Service {
	public static final String TAG = "TwitterService";
	
	public TwitterService(Context context, String realm,
							String uri, String cKey,	String cSecret) {
		super(context, realm, uri, cKey, cSecret);
	}
	
	public TwitterUserInfo requestTwitterUser(String twitterId)
	{
		Log.d(TAG, "requestTwitterUser "+twitterId);
		// A null or empty id returns null before any request is made.
		if ( twitterId==null || twitterId.equals(""))	{
			return null;
		}
		TwitterUserInfo user=null;
		InputStream _stream = null;
		try {
			_stream = getInputStream("https://api.twitter.com/1/users/show.json?user_id="+twitterId);
			user = TwitterParser.parseTwitterUserInfo(_stream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Any exception from close is ignored so the method still returns its result. This
				// includes the case where no stream was opened and _stream is still null.
				_stream.close();
			} catch (Exception ee) {
			}
		}
		return user;
	}

	public TwitterUserInfo verifyingTwitterAccount() {
		InputStream _stream = null;
		try {
			_stream = getInputStream("https://api.twitter.com/1/account/verify_credentials.json");
			TwitterUserInfo twitterInfo = TwitterParser.parseTwitterUserInfo(_stream);
			if ( twitterInfo != null ) {
				String twitterid = twitterInfo.getTwitterId();
				Log.d(TAG, "Twitter id requested = "+twitterid);
				// A parsed reply with no id counts as a failed verification and falls through to
				// the null return.
				if ( twitterid!=null && !twitterid.equals("") )	{
					return twitterInfo;
				}
				Log.e(TAG, "verifying fail");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				_stream.close();
			} catch (Exception ee) {
			}
		}
		return null;
	}
}
