package jp.co.zallanor.npf.ui.management.mypocket;

import android.content.Context;

import com.soldarix.lib.util.WifiUtil;

public class MyPocketUtils {

    /**
     * True when Wi-Fi or mobile data is available.
     */
    public static boolean isConnectedNetwork(Context context) {
        return WifiUtil.checkWifi(context);
    }
}
