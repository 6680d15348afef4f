/*
 * Lists the four aspect-ratio modes, in declaration order.
 */
package jp.co.zallanor.yubee.data.common;

public enum EAspectRatioType {
	ORIGINAL, AUTO_FIT,
	FIT_TO_WIDTH, FULL_SCREEN
}
