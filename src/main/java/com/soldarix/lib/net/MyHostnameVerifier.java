/*
 * Checks a host name against the TLS session by passing both to the platform's default
 * HttpsURLConnection hostname verifier and returning its answer.
 */
package com.soldarix.lib.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class MyHostnameVerifier implements HostnameVerifier {  
    public boolean verify(String hostname, SSLSession session) {  
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);  
    }  
}
