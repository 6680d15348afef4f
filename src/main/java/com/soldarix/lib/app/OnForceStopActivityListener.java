package com.soldarix.lib.app;

/**
 *<p><b>OnForceStopActivityListener listener for broadcast force stop activity</b></p>
 *<br>
 */
public interface OnForceStopActivityListener {
	/**
	 * Called on the main thread when a matching force-stop broadcast arrives.
	 */
	void onForceStopActivity();
}
