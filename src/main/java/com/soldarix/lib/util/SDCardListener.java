/*
 * Callback pair that SDCardUtil invokes when external storage is mounted or ejected.
 */
package com.soldarix.lib.util;

public interface SDCardListener {
	public void onSDCardMounted();
	public void onSDCardUnMounted();
}
