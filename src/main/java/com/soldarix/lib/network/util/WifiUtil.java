/*
 * Reports whether the Wi-Fi or the mobile network is available by asking ConnectivityManager about
 * each type; the static overload wraps a new instance around the given Context.
 */
package com.soldarix.lib.network.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.soldarix.lib.util.Log;

public class WifiUtil {
	private Context mContext;
	
	public WifiUtil(Context context){
		this.mContext = context;
	}
	
	public boolean checkWifi() {
		 NetworkInfo info = null;
		 NetworkInfo info2 = null;
		 ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		 try {
		  // If a lookup throws, any info not yet fetched stays null, and that type then counts as
		  // unavailable.
		  info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		  info2 = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		 } catch (Exception e) {
			 Log.printStackTrace(e);
		 }
		 
		 // a missing network type (e.g. no mobile radio) counts as unavailable
		 if((info == null || !info.isAvailable()) && (info2 == null || !info2.isAvailable())){
			  // False only when neither type is available; one available type is enough for true.
			  return false;
		 }
		 return true;
	}
	
	public static boolean checkWifi(Context context) {
		WifiUtil util = new WifiUtil(context);
		return util.checkWifi();
	}
}
