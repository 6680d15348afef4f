// Stand-in for the tracker of the old Google Analytics SDK for Android v1 (libGoogleAnalytics.jar),
// which no registry serves. It sends nothing anywhere: every call is a no-op.
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private GoogleAnalyticsTracker() {
	}

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
	}

	public void stopSession() {
	}

	public void trackEvent(String category, String action, String label, int value) {
	}

	public void trackPageView(String pageUrl) {
	}

	/**
	 * Nothing is queued, so there is never anything to send.
	 */
	public boolean dispatch() {
		return false;
	}
}
