package com.garrebex.mypocketsdk.common;

import android.content.Context;

/**
 * SDK settings: the API base address (release or staging) and the application's access key.
 * Each value can be set with a Java system property, so a run can point the SDK at another server.
 */
public class Environment {

    private static final String PROPERTY_BASE_URL = "mypocket.api.baseUrl";
    private static final String PROPERTY_STAGING_BASE_URL = "mypocket.api.stagingBaseUrl";
    private static final String PROPERTY_ACCESS_KEY = "mypocket.api.accessKey";

    private static final String DEFAULT_BASE_URL = "https://mypocket.garrebex.com";
    private static final String DEFAULT_STAGING_BASE_URL = "https://stg.mypocket.garrebex.com";
    // Placeholder: the real key is not part of the source.
    private static final String DEFAULT_ACCESS_KEY = "YOUR_ACCESS_KEY";

    private static Context context = null;
    private static boolean release = true;

    public static void setup(Context ctx) {
        context = ctx;
    }

    public static void useRelease(boolean useRelease) {
        release = useRelease;
    }

    /**
     * Base address without a trailing slash; request paths start with "/".
     */
    public static String getBaseUrl() {
        if (release) {
            return System.getProperty(PROPERTY_BASE_URL, DEFAULT_BASE_URL);
        }
        return System.getProperty(PROPERTY_STAGING_BASE_URL, DEFAULT_STAGING_BASE_URL);
    }

    public static String getAccessKey() {
        return System.getProperty(PROPERTY_ACCESS_KEY, DEFAULT_ACCESS_KEY);
    }

}
