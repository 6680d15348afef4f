/*
 * HTTPS hostname check, installed by Service.getConnection, that logs a mismatch between the
 * requested host and the session's peer host.
 */
package com.soldarix.dpf.twitter;

import com.soldarix.lib.util.Log;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HostnameVerifierImpl implements HostnameVerifier
{
	/**
	 * logs a peer host mismatch and delegates to the default verifier
	 */
	@Override
	public boolean verify(String hostname, SSLSession session)
	{
		// A mismatch only adds a log line; the result comes solely from the default verifier.
		if(!hostname.equals(session.getPeerHost()))
		{
			Log.d("HostnameVerifierImpl","Peer host "+session.getPeerHost()+" host name "+hostname);
		}
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
}
