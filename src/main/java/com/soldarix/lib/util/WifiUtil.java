/*
 * Reports whether a network is available by checking both the Wi-Fi and the mobile connection
 * through ConnectivityManager. The static overload builds a throwaway instance for one call.
 */
package com.soldarix.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WifiUtil {

	private Context mContext;
	
		public WifiUtil(Context context) {
			mContext = context;
		}
		
		public boolean checkWifi(){
			NetworkInfo wifiNetworkInfo = null;
			NetworkInfo mobileNetworkInfo = null;
			ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE); 
			 
			 try{
		        wifiNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		        mobileNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			 }catch(Exception e){
				 e.printStackTrace();
			 }
			 
	        // True if either type is available. An exception during lookup leaves the remaining
	        // infos null, and a null info counts as unavailable.
	        return (wifiNetworkInfo != null && wifiNetworkInfo.isAvailable())
	        		|| (mobileNetworkInfo != null && mobileNetworkInfo.isAvailable());
		}
		
		/**
		 * @return 检查WIFI或移动网络是否可用
		 */
		public static boolean checkWifi(Context ctx){
			return new WifiUtil(ctx).checkWifi();
			
		}
}
