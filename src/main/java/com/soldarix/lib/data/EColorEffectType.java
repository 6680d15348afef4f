/*
 * Lists the colour treatments an image can be given.
 */
package com.soldarix.lib.data;

public enum EColorEffectType {
	COLOR,
	GRAY,
	SEPIA,
}
